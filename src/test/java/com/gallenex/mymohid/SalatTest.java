/*
 * Checks the prayer-time screen and UpdateHelper's iqamah handling against the data firstStart
 * syncs. It covers the rows that MainSalatActivity lists, the row marked after an AlarmReceiver
 * mute, the list coming back after the UpdateHelper singleton is cleared, and which schedule
 * changes raise a notification.
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallenex.mymohid.Utils.AlarmReceiver;
import com.gallenex.mymohid.Utils.MyMV;
import com.gallenex.mymohid.salat.MainSalatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SalatTest extends AppTestBase {

    /**
     * Renders the adapter's view at one position with no recycled view. It returns that row's
     * title, adhan and iqamah texts, in that order.
     */
    private static String[] row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return new String[]{((TextView) row.findViewById(R.id.salatTitle)).getText().toString(),
                ((TextView) row.findViewById(R.id.salatAdhan)).getText().toString(),
                ((TextView) row.findViewById(R.id.salatIqamah)).getText().toString()};
    }

    @Test
    public void prayerTimesAreListedAndTheCurrentPrayerMarked() throws Exception {
        firstStart();
        MainSalatActivity salat = open(MainSalatActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainSalatActivity.class));
        ListView list = salat.findViewById(R.id.salatList);
        assertEquals(9, list.getAdapter().getCount());
        String[] fajr = row(list, 0);
        assertEquals("Fajr", fajr[0]);
        assertEquals("05:45 AM", fajr[1]);
        assertEquals("06:15 AM", fajr[2]);
        // Row 3's iqamah is a sunset offset followed by a computed clock time, so only its shape
        // is checked. Row 5 shows a name where the other rows show a time.
        assertTrue(row(list, 3)[2].matches("Sunset \\+ 5 min \\(\\d\\d:\\d\\d [AP]M\\)"));
        assertEquals("Sh. Yusuf", row(list, 5)[2]);

        // The mute alarm for ASR is handed straight to onReceive. Afterwards, the list that is
        // already open marks the ASR row and not the ZUHR row, whose ColorDrawable color is 0.
        // MyMV.ASR and MyMV.ZUHR serve both as alarm indexes and as adapter positions, so these
        // constants must follow the row order.
        Intent asrMute = new Intent(RuntimeEnvironment.getApplication(), AlarmReceiver.class);
        asrMute.putExtra("ALARM_TYPE", MyMV.ALARM_TYPE_MUTE);
        asrMute.putExtra("SALAT_IDX", MyMV.ASR);
        asrMute.putExtra("SALAT_TITLE", "Asr");
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), asrMute);
        int marked = salat.getResources().getColor(R.color.markedRow);
        assertEquals(marked, ((ColorDrawable) list.getAdapter().getView(MyMV.ASR, null, list).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) list.getAdapter().getView(MyMV.ZUHR, null, list).getBackground()).getColor());
    }

    @Test
    public void prayerTimesComeBackFromStoredTimingsAfterARestart() throws Exception {
        firstStart();
        // Clearing the static instance drops the in-memory UpdateHelper that firstStart filled.
        // The opened screen is then tested against timings that are loaded again.
        UpdateHelper.instance = null;
        MainSalatActivity salat = open(MainSalatActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainSalatActivity.class));
        assertEquals("Fajr", row(salat.findViewById(R.id.salatList), 0)[0]);
    }

    @Test
    public void iqamahScheduleUpdatesTheListAndNotifiesOnlyChanges() throws Exception {
        firstStart();
        UpdateHelper uh = UpdateHelper.getInstance(RuntimeEnvironment.getApplication());
        // Entries are title*iqamah*adhan, joined by "|". Only Fajr and Isha are notified, so the
        // other three entries must equal the synced times, and a changed entry gets one line each.
        String schedule = "Iqamah Time Change?Fajr*06:30 AM*05:45 AM|Dhuhr*12:45 PM*12:15 PM|Asr*03:15 PM*02:45 PM"
                + "|Maghrib*Sunset + 5 min*Sunset|Isha*07:45 PM*06:15 PM";
        clearNotifications();
        uh.updateSalatInfo(schedule);
        assertEquals("06:30 AM", uh.getSalatList().get(MyMV.FAJAR).getSalat_time());
        assertEquals("07:45 PM", uh.getSalatList().get(MyMV.ISHA).getSalat_time());
        assertEquals("Fajr\t\t-\t\t06:30 AM\nIsha\t\t-\t\t07:45 PM\n", notified());

        // Applying the identical schedule a second time changes nothing, so nothing is notified.
        clearNotifications();
        uh.updateSalatInfo(schedule);
        assertNull(notified());

        // With salatTimeChangeNotification off, a real change from 06:30 AM to 06:40 AM is still
        // stored, but it is not notified.
        prefs.edit().putBoolean("salatTimeChangeNotification", false).commit();
        uh.updateSalatInfo(schedule.replace("06:30 AM", "06:40 AM"));
        assertEquals("06:40 AM", uh.getSalatList().get(MyMV.FAJAR).getSalat_time());
        assertNull(notified());
    }
}
