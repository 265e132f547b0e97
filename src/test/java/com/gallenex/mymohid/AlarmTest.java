/*
 * Tests alarm scheduling and AlarmReceiver with Robolectric, using AppTestBase helpers such as
 * firstStart, prefs, waitFor and notified. scheduled reads the shadow AlarmManager and keys each
 * alarm by "ALARM_TYPE:SALAT_IDX" from its saved intent. The tests cover alarms created by a sync,
 * parsing under a foreign device locale, and the Friday rules for alerts. They also cover timed
 * ringer muting and placing times today or tomorrow.
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.gallenex.mymohid.Utils.AlarmHelper;
import com.gallenex.mymohid.Utils.AlarmReceiver;
import com.gallenex.mymohid.Utils.MyMV;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmTest extends AppTestBase {

    /**
     * Application context shared by AlarmHelper, AlarmReceiver and the shadow system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Scheduled alarms by "type:index", with their trigger times. */
    private Map<String, Long> scheduled() {
        Map<String, Long> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms with the same type and index map to one key, and the one read later wins.
            // Missing extras give 0 and -1.
            alarms.put(intent.getIntExtra("ALARM_TYPE", 0) + ":" + intent.getIntExtra("SALAT_IDX", -1), alarm.triggerAtTime);
        }
        return alarms;
    }

    private static String clock(long millis) {
        // Uses the "hh:mm aa" pattern that AlarmHelper parses, so assertions read as wall-clock
        // times and the output can be passed back as an alarm time.
        return new SimpleDateFormat("hh:mm aa").format(new Date(millis));
    }

    /**
     * Builds the extras AlarmHelper puts on its intents, plus SALAT_TIME, so onReceive can be
     * driven directly without waiting for an alarm to fire.
     */
    private Intent alarm(int type, int idx, String title, String time) {
        Intent intent = new Intent(app, AlarmReceiver.class);
        intent.putExtra("ALARM_TYPE", type);
        intent.putExtra("SALAT_IDX", idx);
        intent.putExtra("SALAT_TITLE", title);
        intent.putExtra("SALAT_TIME", time);
        return intent;
    }

    @Test
    public void syncSchedulesPrayerAndExpiryAlarms() throws Exception {
        firstStart();
        Map<String, Long> alarms = scheduled();
        assertEquals("06:15 AM", clock(alarms.get(MyMV.ALARM_TYPE_MUTE + ":" + MyMV.FAJAR)));
        // The Fajr alert is expected 20 minutes before its mute time.
        assertEquals("05:55 AM", clock(alarms.get(MyMV.ALARM_TYPE_ALERT + ":" + MyMV.FAJAR)));
        assertEquals("12:10 PM", clock(alarms.get(MyMV.ALARM_TYPE_ALERT + ":" + MyMV.FRIDAY_1_TIME)));
        // No mute alarm is expected under the FRIDAY_1_TITLE index, while FRIDAY_1_TIME does get
        // an alert.
        assertNull(alarms.get(MyMV.ALARM_TYPE_MUTE + ":" + MyMV.FRIDAY_1_TITLE));
        assertEquals("01/31/2027", new SimpleDateFormat("MM/dd/yyyy").format(new Date(alarms.get(MyMV.ALARM_TYPE_PR_EXPIRY + ":0"))));
        // Exactly three program expiry alarms are expected, one key per program index.
        assertEquals(3, alarms.keySet().stream().filter(k -> k.startsWith(MyMV.ALARM_TYPE_PR_EXPIRY + ":")).count());

        // Once pr_details is removed, expiring program 0 must write it again; waitFor polls
        // because the receiver finishes asynchronously.
        prefs.edit().remove("pr_details").commit();
        new AlarmReceiver().onReceive(app, alarm(MyMV.ALARM_TYPE_PR_EXPIRY, 0, "Weekend Quran School", null));
        waitFor(() -> prefs.contains("pr_details"));
    }

    @Test
    public void prayerAlarmsAreSetUnderAnyDeviceLanguage() throws Exception {
        Locale device = Locale.getDefault();
        // KOREA formats AM/PM differently from English; AlarmHelper parses with Locale.US, so Fajr
        // must still count as a time and get a mute alarm.
        Locale.setDefault(Locale.KOREA);
        try {
            firstStart();
            assertEquals(false, UpdateHelper.getInstance(app).getSalatList().get(MyMV.FAJAR).getIsText());
            assertTrue(scheduled().containsKey(MyMV.ALARM_TYPE_MUTE + ":" + MyMV.FAJAR));
        } finally {
            // Restored in finally so a failure cannot leave the changed locale for later tests.
            Locale.setDefault(device);
        }
    }

    @Test
    public void alertSkipsDhuhrOnFridayAndJummahOnOtherDays() {
        // The expected result depends on the day the test runs: on Friday the Dhuhr alert is
        // silent and Jummah notifies, and on other days the reverse.
        boolean friday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
        new AlarmReceiver().onReceive(app, alarm(MyMV.ALARM_TYPE_ALERT, MyMV.ZUHR, "Dhuhr", "12:45 PM"));
        assertEquals(friday ? null : "Dhuhr Jamat:12:45 PM", notified());
        clearNotifications();
        new AlarmReceiver().onReceive(app, alarm(MyMV.ALARM_TYPE_ALERT, MyMV.FRIDAY_1_TIME, "Jummah 1", "12:30 PM"));
        assertEquals(friday ? "Jummah 1 Jamat:12:30 PM" : null, notified());
    }

    @Test
    public void muteAlarmMutesOnlyWhenThatPrayersSwitchIsOnAndRestores() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Only Dhuhr's "zuhr" switch is on, so the Fajr mute below must leave the ringer alone.
        // "mute_time" of "2" gives the two-minute mute checked next.
        prefs.edit().putBoolean("zuhr", true).putString("mute_time", "2").commit();
        new AlarmReceiver().onReceive(app, alarm(MyMV.ALARM_TYPE_MUTE, MyMV.FAJAR, "Fajr", null));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        new AlarmReceiver().onReceive(app, alarm(MyMV.ALARM_TYPE_MUTE, MyMV.ZUHR, "Dhuhr", null));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // At 90 seconds the ringer is still on vibrate; 31 more seconds make 121, past the two
        // minutes, and the ringer is back to normal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Starting from silent, the ringer must still be silent once the mute period is over.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        new AlarmReceiver().onReceive(app, alarm(MyMV.ALARM_TYPE_MUTE, MyMV.ZUHR, "Dhuhr", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void alarmTimesFallTodayOrTomorrowAndTextTimesAreSkipped() {
        AlarmHelper helper = new AlarmHelper();
        long now = System.currentTimeMillis();
        long minute = 60_000L;
        // later and earlier lie two hours either side of now, and results are compared in whole
        // minutes because clock keeps no seconds. At 10:30, the Asr mute lands at 12:30 today,
        // while Isha's 08:30 has passed and moves to 08:30 tomorrow, which is 24 * 60 minutes
        // after earlier.
        long later = now + 2 * 60 * minute;
        long earlier = now - 2 * 60 * minute;
        helper.addMuteAlarm(app, clock(later), MyMV.ASR, "Asr");
        helper.addMuteAlarm(app, clock(earlier), MyMV.ISHA, "Isha");
        PendingIntent alert = helper.addAlertAlarm(app, clock(later), MyMV.ASR, "Asr", 20);
        Map<String, Long> alarms = scheduled();
        assertEquals(later / minute, alarms.get(MyMV.ALARM_TYPE_MUTE + ":" + MyMV.ASR) / minute);
        assertEquals(earlier / minute + 24 * 60, alarms.get(MyMV.ALARM_TYPE_MUTE + ":" + MyMV.ISHA) / minute);
        // The alert comes 20 minutes before its time, so a 12:30 time fires at 12:10.
        assertEquals(later / minute - 20, alarms.get(MyMV.ALARM_TYPE_ALERT + ":" + MyMV.ASR) / minute);
        // "Sunset" is not an "hh:mm aa" time and "soon" is not a month/day/year date, so both
        // calls return null.
        assertNull(helper.addMuteAlarm(app, "Sunset", MyMV.MAGHRIB, "Maghrib"));
        assertNull(helper.addPrExpiryAlarm(app, "soon", 0, "T", "1"));

        // deleteAlarm cancels the alarm and its PendingIntent, so the Asr alert no longer appears
        // in scheduled.
        helper.deleteAlarm(app, alert);
        assertNull(scheduled().get(MyMV.ALARM_TYPE_ALERT + ":" + MyMV.ASR));
    }
}
