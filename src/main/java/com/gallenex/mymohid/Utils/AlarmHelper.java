package com.gallenex.mymohid.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Schedules the AlarmReceiver alarms. Request codes keep them apart: a mute alarm uses the prayer
 * index, an alert alarm 100 + index and a program expiry alarm 1000 + index.
 */
public class AlarmHelper {

    /**
     * Mutes at the "hh:mm aa" time today, or tomorrow when it has passed. Null when the time is text.
     */
    public PendingIntent addMuteAlarm(Context ctx, String time, int idx, String title) {
        Calendar at = nextTime(time, 0);
        if (at == null) return null;
        return schedule(ctx, alarmIntent(ctx, MyMV.ALARM_TYPE_MUTE, idx, title), idx, at);
    }

    /**
     * Alerts the given minutes before the "hh:mm aa" time. Null when the time is text.
     */
    public PendingIntent addAlertAlarm(Context ctx, String time, int idx, String title, int minutes) {
        Calendar at = nextTime(time, minutes);
        if (at == null) return null;
        Intent intent = alarmIntent(ctx, MyMV.ALARM_TYPE_ALERT, idx, title);
        intent.putExtra("SALAT_TIME", time);
        return schedule(ctx, intent, 100 + idx, at);
    }

    /**
     * Fires on the month/day/year registration end date. Null when the date does not parse.
     */
    public PendingIntent addPrExpiryAlarm(Context ctx, String regEnd, int idx, String title, String id) {
        Calendar at = Calendar.getInstance();
        try {
            at.setTime(new SimpleDateFormat("MM/dd/yyyy").parse(regEnd));
        } catch (ParseException e) {
            return null;
        }
        return schedule(ctx, alarmIntent(ctx, MyMV.ALARM_TYPE_PR_EXPIRY, idx, title), 1000 + idx, at);
    }

    public void deleteAlarm(Context ctx, PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private Calendar nextTime(String time, int minutesBefore) {
        Calendar parsed = Calendar.getInstance();
        try {
            parsed.setTime(new SimpleDateFormat("hh:mm aa", Locale.US).parse(time));
        } catch (ParseException e) {
            return null;
        }
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
        at.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.MINUTE, -minutesBefore);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at;
    }

    private Intent alarmIntent(Context ctx, int type, int idx, String title) {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.putExtra("ALARM_TYPE", type);
        intent.putExtra("SALAT_IDX", idx);
        intent.putExtra("SALAT_TITLE", title);
        return intent;
    }

    private PendingIntent schedule(Context ctx, Intent intent, int requestCode, Calendar at) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), pendingIntent);
        return pendingIntent;
    }
}
