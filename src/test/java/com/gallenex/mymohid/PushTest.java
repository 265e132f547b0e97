/*
 * Drives the push listeners directly through Robolectric and checks what each push visibly
 * changes. Messages go to FCMMsgListenerService as built RemoteMessage objects, and onTokenRefresh
 * is called on FCMInstanceIDListenerService. The checks cover preferences rewritten by a refetch,
 * the text last notified, the sticky FCMEvent on the default EventBus, and the home screen's list
 * and badge. Each test begins with firstStart, so the synced data that SyncTest asserts is in
 * place before any push arrives.
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gallenex.mymohid.FCM.FCMEvent;
import com.gallenex.mymohid.FCM.FCMInstanceIDListenerService;
import com.gallenex.mymohid.FCM.FCMMsgListenerService;
import com.gallenex.mymohid.Utils.MyMV;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

    /**
     * Every push uses the sender "masjid" and a data map holding only a "message" entry. When
     * title and body are both null, RemoteMessage carries no notification; the iqamah-change
     * pushes below are sent that way. setupService makes a new service for each call.
     */
    private static void push(String message, String title, String body) {
        Robolectric.setupService(FCMMsgListenerService.class).onMessageReceived(
                new RemoteMessage("masjid", Collections.singletonMap("message", message), title, body));
    }

    /** Drops a synced preference, pushes the message and waits until the refetch stored it again. */
    private void refetched(String message, String key) throws InterruptedException {
        // The test uses commit rather than apply, so the key is gone before the push. Without
        // that, the contains check could pass on the old value.
        prefs.edit().remove(key).commit();
        push(message, "Masjid", message);
        // This passes only once the handler for this message text writes this same key again. Each
        // call therefore pairs a message with the preference its refetch stores.
        waitFor(() -> prefs.contains(key));
    }

    @Test
    public void eachMessageKindReachesItsRefetchOrEvent() throws Exception {
        firstStart();
        clearNotifications();
        refetched("UPDATE", "m_name");
        refetched("UPDATE_PORTAL", "announcements");
        refetched("UPDATE_PR", "pr_details");
        refetched("UPDATE_FR", "fr_details");
        refetched("UPDATE_DONATION", "categories");
        // The five bare commands refetch without notifying. The "New Program:" and "New Event:"
        // texts below refetch the same preferences as UPDATE_PR and UPDATE_FR, and they also
        // notify the whole message text.
        assertNull(notified());
        refetched("New Program: Tafseer class", "pr_details");
        assertEquals("New Program: Tafseer class", notified());
        refetched("New Event: Gala", "fr_details");
        assertEquals("New Event: Gala", notified());

        // No HomeActivity is opened in this test, so the iqamah change stays as a sticky FCMEvent
        // holding the raw text. In homeTakesIqamahChangesAndAnnouncements, where home is open, no
        // sticky event is left.
        push("Iqamah Time Change?Fajr*06:30 AM*05:45 AM", null, null);
        assertEquals("Iqamah Time Change?Fajr*06:30 AM*05:45 AM", EventBus.getDefault().getStickyEvent(FCMEvent.class).getData());
        // With announcementNotification off, an announcement shows no notification but is still
        // posted as a sticky event. Its data reads "ANNOUNCEMENT:" even though the push was sent
        // with "ANNOUNCEMENT=".
        prefs.edit().putBoolean("announcementNotification", false).commit();
        clearNotifications();
        push("ANNOUNCEMENT=Eid prayer at 8 AM", "Masjid", "Eid prayer at 8 AM");
        assertNull(notified());
        assertEquals("ANNOUNCEMENT:Eid prayer at 8 AM", EventBus.getDefault().getStickyEvent(FCMEvent.class).getData());
    }

    @Test
    public void failedRefetchIsRetriedOnce() throws Exception {
        firstStart();
        AtomicInteger requests = new AtomicInteger();
        // The handler given to proxyTo counts each request it receives and answers 404. A length
        // of -1 in sendResponseHeaders means no response body.
        HttpServer down = proxyTo(exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        try {
            push("UPDATE_FR", "Masjid", "UPDATE_FR");
            // One push leads to two requests: the failed refetch and one retry.
            waitFor(() -> requests.get() == 2);
            // The sleep leaves time for a third request to arrive before the count is asserted to
            // still be 2.
            Thread.sleep(300);
            waitFor(() -> true);
            assertEquals(2, requests.get());
        } finally {
            // stop(0) shuts the handler's server without a grace period, and the finally block
            // runs it even when an assertion fails.
            down.stop(0);
        }
    }

    @Test
    public void homeTakesIqamahChangesAndAnnouncements() throws Exception {
        // The intent from firstStart is opened as HomeActivity, so the pushes below reach a live
        // home screen.
        HomeActivity home = open(HomeActivity.class, firstStart());
        clearNotifications();
        push("Iqamah Time Change?Fajr*06:30 AM*05:45 AM|Dhuhr*01:00 PM*12:15 PM", null, null);
        // Idling the main looper runs whatever the push posted to the main thread before the list
        // and badge are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("06:30 AM", UpdateHelper.getInstance(home).getSalatList().get(MyMV.FAJAR).getSalat_time());
        // Each entry has the form title*time*time, and its first time becomes the stored iqamah:
        // Fajr goes from 06:15 AM to 06:30 AM. Each entry is notified as title, tab-dash-tab, time
        // and a newline. The badge reads 2, one for each of the two entries sent.
        assertEquals("Fajr\t\t-\t\t06:30 AM\nDhuhr\t\t-\t\t01:00 PM\n", notified());
        assertEquals("2", ((TextView) home.findViewById(R.id.badge_text_view)).getText().toString());
        assertNull(EventBus.getDefault().getStickyEvent(FCMEvent.class));

        // With home open, the announcement's body is notified and shows as row 0 of announceList,
        // and again no sticky event remains.
        push("ANNOUNCEMENT:Eid prayer at 8 AM", "Masjid", "Eid prayer at 8 AM");
        assertEquals("Eid prayer at 8 AM", notified());
        ListView announcements = home.findViewById(R.id.announceList);
        assertEquals("Eid prayer at 8 AM", ((TextView) announcements.getAdapter().getView(0, null, announcements)
                .findViewById(R.id.announceTxt)).getText().toString());
        assertNull(EventBus.getDefault().getStickyEvent(FCMEvent.class));

        // Opening the prayer tab removes the badge view, so findViewById returns null.
        home.findViewById(R.id.nav_prayer).performClick();
        assertNull(home.findViewById(R.id.badge_text_view));
    }

    @Test
    public void refreshedTokenIsStoredAndPosted() throws Exception {
        firstStart();
        // The stub FirebaseInstanceId keeps one token per process. The token read after the
        // refresh must therefore be the same one stored under GCM_TOKEN.
        Robolectric.setupService(FCMInstanceIDListenerService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs.getString("GCM_TOKEN", ""));
        // The test waits for two registrations but checks only the first. Its key field matches
        // the key that SyncTest expects firstStart to store.
        waitFor(() -> server.pushRegistrations.size() == 2);
        Map<String, String> stored = server.pushRegistrations.get(0);
        assertEquals(token, stored.get("reg_id"));
        assertEquals("MOHIDSBILCHICAGOSBM", stored.get("mmh_api_key"));
        assertEquals("android", stored.get("platform"));
        assertEquals("fcm", stored.get("driver"));
    }
}
