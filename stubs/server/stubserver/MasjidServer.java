// Stand-in for the masjid's server, which can't be had here. It serves the app's own bundled data
// (src/main/res/raw) and the yearly timings under stubs/server/data, and takes the payment and push
// registration posts that the app builds. The app reaches it through the JVM's plain-http proxy
// setting (useAsProxy), so requests arrive in absolute form with the account in the host and path.
// Run alone: java -cp target/test-classes stubserver.MasjidServer PORT (from the project folder).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class MasjidServer {
    private final HttpServer server;
    private final Path root;
    private final Properties seats = new Properties();
    private int nextTransactionId = 1001;

    /** The route of every request; every accepted payment, with its route and id; every stored push token. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> transactions = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> pushRegistrations = Collections.synchronizedList(new ArrayList<>());

    public MasjidServer(Path root, int port) throws IOException {
        this.root = root;
        try (Reader reader = Files.newBufferedReader(root.resolve("stubs/server/data/seats.properties"))) {
            seats.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public MasjidServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends the JVM's plain-http requests, for any host, to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost()
                : exchange.getRequestHeaders().getFirst("Host");
        byte[] reply = answer(host, exchange.getRequestURI(), body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /**
     * The path is [state/region/masjid/]masjid/plus/mymohid/ROUTE/...; the key is built as the app
     * builds it, from the host's first label and the account segments.
     */
    synchronized String answer(String host, URI uri, String body) throws IOException {
        List<String> segments = new ArrayList<>();
        for (String segment : uri.getPath().split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        int at = segments.indexOf("mymohid");
        if (host == null || at < 2 || at + 1 >= segments.size()) return "NOT FOUND";
        StringBuilder key = new StringBuilder(host.split("\\.")[0]);
        for (String part : segments.subList(0, at - 2)) key.append(part);
        List<String> rest = segments.subList(at + 2, segments.size());
        requests.add(segments.get(at + 1));
        switch (segments.get(at + 1)) {
            case "uapi":
                if (rest.isEmpty() || !rest.get(0).equals(key.toString().toUpperCase())) return "NOT AUTHORIZED";
                return read("src/main/res/raw/get_categories.json");
            case "frapi":
                return read("src/main/res/raw/get_ticket_details.json");
            case "prapi":
                return read("src/main/res/raw/get_programs_details.json");
            case "get_prayer_timings_full_year":
                return read("stubs/server/data/get_prayer_timings_full_year.json");
            case "donapi":
            case "frdonapi":
                return donation(form(body));
            case "frfeeapi":
                return tickets(form(body));
            case "prregapi":
                return registration(form(body));
            case "store_reg_id":
                pushRegistrations.add(form(body));
                return "SUCCESS";
            default:
                return "NOT FOUND";
        }
    }

    private String donation(Map<String, String> form) {
        if (number(form.get("amount")) <= 0) return "FAILED: invalid amount";
        return charge("donap", form);
    }

    private String tickets(Map<String, String> form) {
        double sum = 0;
        for (String kind : Arrays.asList("I", "F", "C", "T")) {
            sum += number(form.get("quantity_" + kind)) * number(form.get("ticket_fee_" + kind));
        }
        if (sum <= 0 || Math.abs(sum - number(form.get("amount"))) > 0.005) return "FAILED: amount does not match the tickets";
        return charge("frta", form);
    }

    private String registration(Map<String, String> form) {
        String programId = form.getOrDefault("program_id", "");
        if (!seats.containsKey(programId)) return "FAILED: unknown program";
        int free = Integer.parseInt(seats.getProperty(programId));
        if (free <= 0) return "Sorry all seats have been filled";
        String reply = number(form.get("program_fee")) == 0 ? record("prfa", form) : charge("prfa", form);
        if (reply.startsWith("SUCCESS")) seats.setProperty(programId, Integer.toString(free - 1));
        return reply;
    }

    private String charge(String route, Map<String, String> form) {
        if (!luhn(form.getOrDefault("credit_card_no", ""))) return "FAILED: invalid card number";
        int month = (int) number(form.get("expiry_month"));
        int year = (int) number(form.get("expiry_year"));
        if (year < 100) year += 2000;
        if (month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now())) return "FAILED: card expired";
        if (!form.getOrDefault("pin", "").matches("\\d{3,4}")) return "FAILED: invalid CVV";
        return record(route, form);
    }

    private String record(String route, Map<String, String> form) {
        String id = Integer.toString(nextTransactionId++);
        Map<String, String> transaction = new HashMap<>(form);
        transaction.put("route", route);
        transaction.put("transaction_id", id);
        transactions.add(transaction);
        return "SUCCESS: transaction " + id;
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static double number(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private String read(String file) throws IOException {
        return new String(Files.readAllBytes(root.resolve(file)), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        MasjidServer server = new MasjidServer(Paths.get(""), Integer.parseInt(args[0])).start();
        System.out.println("Masjid server stand-in on 127.0.0.1:" + server.port());
    }
}
