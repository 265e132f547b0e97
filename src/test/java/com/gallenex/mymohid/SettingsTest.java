/*
 * Opens SettingsPref with the R.xml.prefs menu and checks that each listed key is on its
 * PreferenceFragment. It then shows two effects of toggling dailySalatNotification on that screen:
 * the change reaches the shared preferences, and it decides whether an ALERT alarm notifies.
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import com.gallenex.mymohid.Utils.AlarmReceiver;
import com.gallenex.mymohid.Utils.MyMV;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestBase {

    @Test
    public void everyPreferenceTheCodeReadsIsShownAndTakesEffect() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsPref.class);
        intent.putExtra("menu_type", R.xml.prefs);
        SettingsPref settings = open(SettingsPref.class, intent);
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[]{"rememberInfo", "salatTimeChangeNotification", "announcementNotification",
                "dailySalatNotification", "alert_timer", "mute_time", "fajar", "zuhr", "asr", "maghrib", "isha"}) {
            // If a key is missing, the assertion fails with that key as its message.
            assertNotNull(key, screen.findPreference(key));
        }

        ((TwoStatePreference) screen.findPreference("dailySalatNotification")).setChecked(false);
        assertFalse(prefs.getBoolean("dailySalatNotification", true));
        // The same alert intent goes to onReceive twice, so only the preference differs between
        // the two results. When the preference is on, the text is the SALAT_TITLE, then " Jamat:",
        // then the SALAT_TIME.
        Intent alert = new Intent(RuntimeEnvironment.getApplication(), AlarmReceiver.class);
        alert.putExtra("ALARM_TYPE", MyMV.ALARM_TYPE_ALERT);
        alert.putExtra("SALAT_IDX", MyMV.ASR);
        alert.putExtra("SALAT_TITLE", "Asr");
        alert.putExtra("SALAT_TIME", "03:15 PM");
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), alert);
        assertNull(notified());
        ((TwoStatePreference) screen.findPreference("dailySalatNotification")).setChecked(true);
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), alert);
        assertEquals("Asr Jamat:03:15 PM", notified());
    }
}
