/*
 * Covers the first sync that SignInActivity runs: what firstStart leaves in preferences and in
 * UpdateHelper, the message shown when the server is stopped, and a single retry when only some
 * paths answer. It also tests how createAddress turns four parts into a base URL and key, and what
 * bundled JSON loadRawData returns. Any handler installed with proxyTo is stopped in a finally
 * block.
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gallenex.mymohid.Utils.MyMV;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppTestBase {

    @Test
    public void firstStartSyncsEverythingAndOpensHome() throws Exception {
        firstStart();
        // The key is the address parts upper-cased and joined. MOHIDSB, IL, CHICAGO and SBM give
        // MOHIDSBILCHICAGOSBM, the same parts that appear in the base URL.
        assertEquals("http://mohidsb.hosting.example/il/chicago/sbm/masjid/plus/mymohid/", prefs.getString("baseUrl", ""));
        assertEquals("MOHIDSBILCHICAGOSBM", prefs.getString("key", ""));
        assertEquals("Sandbox Masjid", prefs.getString("m_name", ""));
        UpdateHelper uh = UpdateHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(3, uh.getAnnouncementStack().size());
        assertEquals(3, uh.getPrInfoList().size());
        assertEquals(1, uh.getVideoInfoList().size());
        assertEquals(2, uh.getYearlySalatTimes().size());
        assertEquals("Fajr", uh.getSalatList().get(MyMV.FAJAR).getSalat_title());
        assertTrue(prefs.getString("fr_details", "").contains("Annual Fundraising Dinner"));
        assertTrue(prefs.getString("categories", "").contains("Zakat"));
    }

    @Test
    public void unreachableServerShowsTheSyncFailure() throws Exception {
        // The server is stopped before SignInActivity is built, and the sync must then end with
        // exactly this re-sync message.
        server.stop();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TextView progress = signIn.findViewById(R.id.detail);
        waitFor(() -> progress.getText().toString().equals("Sync Failure ... Please re-sync"));
    }

    @Test
    public void serverAnsweringSomeUrlsIsIncompleteAndRetriedOnce() throws Exception {
        AtomicInteger categoryRequests = new AtomicInteger();
        // Only paths containing /uapi/ get a 200 with the two-byte body {}; all others get a 404
        // with no body. The counter counts /uapi/ hits alone, so a count of 2 means that path was
        // fetched once and then once more on the retry.
        HttpServer partial = proxyTo(exchange -> {
            boolean answered = exchange.getRequestURI().getPath().contains("/uapi/");
            if (answered) categoryRequests.incrementAndGet();
            exchange.sendResponseHeaders(answered ? 200 : 404, answered ? 2 : -1);
            if (answered) exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        try {
            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
            TextView progress = signIn.findViewById(R.id.detail);
            // The wait needs both the second /uapi/ request and the failure text. The sleep then
            // gives any further retry time to arrive before the count is checked.
            waitFor(() -> categoryRequests.get() == 2 && progress.getText().toString().startsWith("Sync Failure"));
            Thread.sleep(300);
            waitFor(() -> true);
            assertEquals(2, categoryRequests.get());
        } finally {
            partial.stop(0);
        }
    }

    @Test
    public void createAddressBuildsEachAddressFormAndKey() {
        // create() stops before start and resume, unlike setup() in the other tests, and
        // createAddress is called directly.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).create().get();
        // With "us" first, the URL leaves it out and uses "mohiddemo" as host, while the key keeps
        // all four parts. "mohidtest" first gives the sandbox host with the other three parts in
        // the path. "us" followed by "il" gives the https cloud host.
        assertTrue(signIn.createAddress("us", "mohiddemo", "dupage", "abc"));
        assertEquals("http://mohiddemo.hosting.example/dupage/abc/masjid/plus/mymohid/", prefs.getString("baseUrl", ""));
        assertEquals("USMOHIDDEMODUPAGEABC", prefs.getString("key", ""));
        signIn.createAddress("mohidtest", "tx", "dallas", "xyz");
        assertEquals("http://mohidtest.sandbox.example/tx/dallas/xyz/masjid/plus/mymohid/", prefs.getString("baseUrl", ""));
        signIn.createAddress("us", "il", "chicago", "mcc");
        assertEquals("https://us.cloud.example/il/chicago/mcc/masjid/plus/mymohid/", prefs.getString("baseUrl", ""));
        assertEquals("USILCHICAGOMCC", prefs.getString("key", ""));

        // A NONE part makes createAddress return false and show a toast, and the baseUrl stored
        // before stays unchanged.
        assertFalse(signIn.createAddress("us", "il", "NONE", "mcc"));
        assertEquals("INVALID URL Settings", ShadowToast.getTextOfLatestToast());
        assertEquals("https://us.cloud.example/il/chicago/mcc/masjid/plus/mymohid/", prefs.getString("baseUrl", ""));
    }

    @Test
    public void bundledDataLoads() throws Exception {
        // The four objects are checked by position, so the bundled data must keep this order.
        ArrayList<JSONObject> raw = MyMV.loadRawData(RuntimeEnvironment.getApplication());
        assertEquals(4, raw.size());
        assertTrue(raw.get(0).has("masjid_details"));
        assertTrue(raw.get(1).has("fundraiser_details"));
        assertTrue(raw.get(2).has("program_details"));
        assertTrue(raw.get(3).has("masajid_details"));
    }
}
