/*
 * Handles scheduled alarms and picks a handler from the ALARM_TYPE extra. A mute alarm switches a
 * ringing phone to vibrate for the number of minutes in the mute_time setting, but only if that
 * prayer's mute setting is on. It also posts a sticky SALAT_UPDATE event. An alert alarm may send
 * a jamat-time notification, skipping Zuhr on Fridays and the three Friday times on other days.
 * The program-expiry alarm asks UpdateHelper to refresh program data, and the adhan-update alarm
 * rebroadcasts UPDATE_ADHAN.
 */
package com.gallenex.mymohid.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.gallenex.mymohid.BuildConfig;
import com.gallenex.mymohid.FCM.FCMEvent;
import com.gallenex.mymohid.R;
import com.gallenex.mymohid.UpdateHelper;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * The field is static so the restore countdown outlives this receiver instance; each mute
     * alarm assigns a new timer.
     */
    private static CountDownTimer waitTimer;
    private AudioManager audioManager;
    /**
     * Indexed by SALAT_IDX, and only when that index is at most MyMV.ISHA.
     */
    private String[] muteBtnPrefKeyArray = {"fajar", "zuhr", "asr", "maghrib", "isha"};
    /**
     * Set at the start of onReceive, before any handler runs; every handler and the timer read
     * preferences and services through it.
     */
    private Context cntxt;

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getExtras().getInt("ALARM_TYPE");
        cntxt = context;
        switch (type){
            case MyMV.ALARM_TYPE_MUTE:
                handleMuteAlarm(intent);
                break;
            case MyMV.ALARM_TYPE_ALERT:
                handleAlertAlarm(intent);
                break;
            case MyMV.ALARM_TYPE_PR_EXPIRY:
                handlePrExpiryAlarm(intent);
                break;
            case MyMV.ALARM_TYPE_ADHAN_UPDATE: //Check for ADHAN time update
                Log.d("MMHD","----------> Received ADHAN UPDATE Alarm <----------");
                // Other components that listen for UPDATE_ADHAN do the actual refresh.
                context.sendBroadcast(new Intent("UPDATE_ADHAN"));
                break;
            default :
                Log.d("MMHD", "----------> Received UNKNOWN Alarm <----------");
        }
    }

    private void handlePrExpiryAlarm(Intent intent){
        UpdateHelper uh = UpdateHelper.getInstance(cntxt);
        uh.updatePrData();
    }

    private void handleMuteAlarm(Intent intent){
        int idx = intent.getExtras().getInt("SALAT_IDX");
        String title = intent.getExtras().getString("SALAT_TITLE");
        audioManager = (AudioManager) cntxt.getSystemService(Context.AUDIO_SERVICE);
        // The timer is rebuilt before the checks so it uses the current mute_time, even if no mute
        // then happens.
        initializeTimer();
        if (idx <= MyMV.ISHA){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntxt);
            // The default is false, so a prayer is muted only after its setting has been switched
            // on.
            if (prefs.getBoolean(muteBtnPrefKeyArray[idx], false)){
                Log.d("MMHD","****** MUTE ALARM TRIGGERED ******* ["+ idx +"]["+ title+"]");
                // Only a ringing phone is muted. On vibrate or silent nothing changes and no
                // restore timer starts, so the user's setting stays.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    waitTimer.start();
                }
            }
        }
        FCMEvent event = new FCMEvent("SALAT_UPDATE");
        // The event is posted for every index from FAJAR to ISHA, whether or not the ringer
        // changed. A sticky post lets a subscriber that registers later still receive it.
        if(idx >= MyMV.FAJAR && idx <= MyMV.ISHA) {
            event.setIdx(idx);
            EventBus.getDefault().postSticky(event);
        }

    }
    private void handleAlertAlarm(Intent intent){
        int idx = intent.getExtras().getInt("SALAT_IDX");
        String title = intent.getExtras().getString("SALAT_TITLE");
        String time = intent.getExtras().getString("SALAT_TIME");
        Calendar c = Calendar.getInstance();
        Log.d("MMHD", "----> ALERT ALARM TRIGGERED -----> [" + idx + "]["+ title+"]");
        // On Friday the Zuhr alert is skipped in favour of the Friday times; on other days the
        // Friday times are skipped, so only one set alerts each day.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY){ //Jummah TIME
            if (idx == MyMV.ZUHR) //Dhuhr time
                return;
        } else { //Non Friday
            if (idx == MyMV.FRIDAY_1_TIME || idx == MyMV.FRIDAY_2_TIME || idx == MyMV.FRIDAY_3_TIME)//Check for jummah salat times
                return;
        }
        //send notification
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntxt);
        // Notifications default to on when the setting has never been saved.
        if (prefs.getBoolean("dailySalatNotification", true)) {
            String app_name = cntxt.getString(R.string.app_name);

            // For this application id, the notification title comes from the m_short_name setting,
            // falling back to the app name.
            if (BuildConfig.APPLICATION_ID.equals("com.gallenex.mymohid.masjidconnect")){
                app_name = PreferenceManager.getDefaultSharedPreferences(cntxt)
                        .getString("m_short_name", cntxt.getString(R.string.app_name));
            }
            // For example, title "Asr" and time "5:30" give "Asr Jamat:5:30".
            String msgStr = title + " Jamat:" + time;
            sendNotification(msgStr, app_name);
        }
    }

    public void sendNotification(String msg, String appName){
        // Android O and later need the notification-channel path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.sendNotification_O(cntxt, msg, appName);
        } else {
            NotificationHelper.sendNotification_N(cntxt, msg, appName);
        }
    }

    private void initializeTimer(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntxt);
        // The setting is stored as text minutes: "15" gives 15 * 60 * 1000 = 900000 ms. A
        // non-numeric value makes parseInt throw.
        int millis = Integer.parseInt(prefs.getString("mute_time", "15")) * 60 * 1000;
        // The one-second ticks do nothing; only onFinish matters.
        waitTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                // This sets normal mode without checking what the ringer is at that moment.
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
        };
    }
}
