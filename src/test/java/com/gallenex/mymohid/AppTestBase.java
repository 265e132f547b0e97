package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.gallenex.mymohid.Utils.MyMV;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.MasjidServer;

/**
 * Starts the masjid server stand-in for each test and reaches it the way the start does: through
 * the JVM's plain-http proxy setting. Resets the app's singletons between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MasjidServer server;
    protected SharedPreferences prefs;
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = new MasjidServer(Paths.get(""), 0).start();
        server.useAsProxy();
        UpdateHelper.instance = null;
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        controllers.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, letting AsyncTasks finish on their threads, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            Thread.sleep(10);
        }
    }

    /** The next activity that the given one started, checked for its class. */
    public static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The launcher's first start, waited for until the sync opens HomeActivity. */
    protected Intent firstStart() throws InterruptedException {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return started(signIn, HomeActivity.class);
    }

    /** The text shown by the TextView with this id under root. */
    public static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the app's notification, or null when none is showing. */
    public static String notified() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(MyMV.NOTIFICATION_ID);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    public static void clearNotifications() {
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Opens an activity with the intent another one started, as the host would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Pauses and resumes an opened activity, as a return to it from another screen does. */
    public static void comeBack(Activity activity) {
        controllers.get(activity).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recreates an opened activity, as turning the device does; returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turn(T activity) {
        ActivityController<T> controller = ((ActivityController<T>) controllers.get(activity)).recreate();
        shadowOf(Looper.getMainLooper()).idle();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** A server in place of the masjid's, reached through the same proxy setting; the caller stops it. */
    public static HttpServer proxyTo(HttpHandler handler) throws IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", handler);
        other.start();
        System.setProperty("http.proxyPort", Integer.toString(other.getAddress().getPort()));
        return other;
    }
}
