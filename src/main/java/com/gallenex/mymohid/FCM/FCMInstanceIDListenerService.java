/*
 * Runs when Firebase reports a new registration token. It reads the current token, posts it with
 * the stored API key to the server's store_reg_id endpoint, and saves the token under GCM_TOKEN in
 * default shared preferences. GCM_TOKEN_SENT is set to true when these steps finish without an
 * exception. If any step throws, the failure is logged to Crashlytics and the flag is set to
 * false.
 */
package com.gallenex.mymohid.FCM;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.gallenex.mymohid.Utils.HttpPOSTHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = FCMInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "Refreshed token");
            sendRegistrationToServer(token);
            sharedPreferences.edit().putString("GCM_TOKEN", token).apply();

            sendRegistrationToServer(token);
            // This runs only after the posts above returned without throwing; any exception skips
            // it, and the catch stores false instead.
            sharedPreferences.edit().putBoolean("GCM_TOKEN_SENT", true).apply();
        }catch(Exception e){
           Crashlytics.log("Failed to complete token refresh:"+e);
            sharedPreferences.edit().putBoolean("GCM_TOKEN_SENT", false).apply();
        }
    }

    private void sendRegistrationToServer(String token) {
        Log.i(TAG, "Sending to MOHID");
        // The endpoint name is appended directly to baseUrl, so the stored base must already end
        // with its own separator.
        String MOHID_URL = PreferenceManager.getDefaultSharedPreferences(this).getString("baseUrl", "");
        String key = PreferenceManager.getDefaultSharedPreferences(this).getString("key", "");
        String data = "";
        try {
            // Every value is URL-encoded so that an '&' or '=' in the key or token cannot split a
            // field. With key "k" and token "t" the body is
            // "mmh_api_key=k&reg_id=t&platform=android&driver=fcm&", trailing '&' included.
            data = "mmh_api_key=" + URLEncoder.encode(key, "UTF-8") + "&";
            data += "reg_id" + "=" + URLEncoder.encode(token, "UTF-8") + "&";
            data += "platform" + "=" + URLEncoder.encode("android", "UTF-8") + "&";
            data += "driver" + "=" + URLEncoder.encode("fcm", "UTF-8") + "&";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpPOSTHelper httpPOSTHelper = new HttpPOSTHelper(this, 5);
        String[] loginArr = {MOHID_URL + "store_reg_id", data};
        httpPOSTHelper.execute(loginArr);

    }

}
