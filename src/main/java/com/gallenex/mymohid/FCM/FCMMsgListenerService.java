/*
 * Handles each incoming FCM message by the text of its "message" data entry. After every '=' is
 * turned into ':', the first matching branch of the if-chain runs. Depending on the branch, it
 * refreshes data through UpdateHelper, posts the message as a sticky EventBus event, shows a
 * notification from the notification payload's body and title, or does a mix of these. A message
 * with no data entry leaves msg empty, which matches no branch.
 */
package com.gallenex.mymohid.FCM;

import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.gallenex.mymohid.UpdateHelper;
import com.gallenex.mymohid.Utils.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.greenrobot.event.EventBus;

public class FCMMsgListenerService extends FirebaseMessagingService {


    private static final String TAG = FCMMsgListenerService.class.getSimpleName();
    public FCMMsgListenerService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage message){

        Log.e(TAG, "From: " + message.getFrom());
        if(message==null)return;
        String body = "", msg="", title="";
        if(message.getNotification()!=null) {
            body = message.getNotification().getBody();
            title = message.getNotification().getTitle();
        }
        if(message.getData().containsKey("message")) {
            msg = message.getData().get("message");
            Log.d("FHD_MMD","MESSAGE:"+msg);
            // The swap lets a sender use either separator: "ANNOUNCEMENT=Eid" becomes
            // "ANNOUNCEMENT:Eid" and takes the announcement branch.
            if(!msg.equals("")) msg = msg.replace('=', ':');
        }
        FCMEvent event = new FCMEvent(msg);
        // Branch order settles overlaps. The bare word must equal "UPDATE" exactly, so "UPDATE_FR"
        // falls through to its own branch further down.
        if(msg.equals("UPDATE") || msg.contains("UPDATE_PORTAL")){
            UpdateHelper.getInstance(this).updateData();
        }else if(msg.contains("Iqamah Time Change")){
            // The event is sticky, so a subscriber that registers later still receives the latest
            // one.
            EventBus.getDefault().postSticky(event);
        }else if(msg.contains("ANNOUNCEMENT:")){
            // The announcementNotification preference, true by default, only suppresses the
            // notification; the event is posted either way.
            boolean notify = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("announcementNotification",true);
            if(notify) sendNotification(body, title);
            EventBus.getDefault().postSticky(event);
        }else if(msg.contains("New Program:")){
            UpdateHelper.getInstance(this).updatePrData();
            sendNotification(body, title);
        }else if(msg.contains("UPDATE_PR")){
            UpdateHelper.getInstance(this).updatePrData();
        }else if(msg.contains("UPDATE_FR")){
            UpdateHelper.getInstance(this).updateFrData();
        }else if(msg.contains("New Event:")){
            UpdateHelper.getInstance(this).updateFrData();
            sendNotification(body, title);
        }else if(msg.contains("UPDATE_DONATION")){
            UpdateHelper.getInstance(this).updateCatData();
        }


    }

    public void sendNotification(String body,String title){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            NotificationHelper.sendNotification_O(this, body, title);
        else NotificationHelper.sendNotification_N(this, body, title);
    }

}
