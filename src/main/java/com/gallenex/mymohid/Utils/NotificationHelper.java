/*
 * Posts the app's single notification with a title and text; tapping it opens SignInActivity.
 * sendNotification_O is for API 26 and later and registers a channel first; sendNotification_N
 * builds the notification without a channel. Both pass their builder through fill and post it
 * under MyMV.NOTIFICATION_ID, so a new notification replaces the one already showing.
 */
package com.gallenex.mymohid.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.gallenex.mymohid.R;
import com.gallenex.mymohid.SignInActivity;

/**
 * Shows one notification under MyMV.NOTIFICATION_ID; tapping it opens the app.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "masjid_updates";

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void sendNotification_O(Context ctx, String text, String title) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every send; creating a channel whose id already exists does not reset the user's
        // settings for it.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, ctx.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(MyMV.NOTIFICATION_ID, fill(new Notification.Builder(ctx, CHANNEL_ID), ctx, text, title).build());
    }

    public static void sendNotification_N(Context ctx, String text, String title) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(MyMV.NOTIFICATION_ID, fill(new Notification.Builder(ctx), ctx, text, title).build());
    }

    private static Notification.Builder fill(Notification.Builder builder, Context ctx, String text, String title) {
        Intent open = new Intent(ctx, SignInActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP drops the
        // activities above an existing SignInActivity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent, which is updated in place.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // BigTextStyle lets long text expand past one line. Auto-cancel dismisses the notification
        // when it is tapped.
        return builder.setSmallIcon(R.drawable.app_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
    }
}
