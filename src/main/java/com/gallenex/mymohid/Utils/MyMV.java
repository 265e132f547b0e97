/*
 * Holds shared constants for the app: request and fetch type codes, salat-time slot indexes,
 * payment, alarm and notification identifiers, and update status strings. It also has two helpers.
 * isText checks whether a value reads as a clock time. loadRawData reads four bundled raw JSON
 * resources into a list.
 */
package com.gallenex.mymohid.Utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMV  {

    /**
     * Topic name used by the Firebase message code named below.
     */
    public static final String TOPIC_GLOBAL = "global";

    public static final String SHARED_PREF = "ah_firebase";

    // Update types
    public static final int UPDATE_TYPE_ANNOUNCEMENT=1;
    public static final int UPDATE_TYPE_FR=2;
    public static final int UPDATE_TYPE_ALL=3;
    public static final int UPDATE_TYPE_PR=4;
    public static final int UPDATE_TYPE_CAT=5;
    public static final int UPDATE_TYPE_YEARLY_TIMES=9;

    // API Fetch types
    public static final int FETCH_TYPE_DEMO=6;
    public static final int FETCH_TYPE_SUBSCRIBE=7;
    /**
     * HttpPOSTHelper only looks for FETCH_TYPE_SUBSCRIBE, which makes it split the body into an
     * Authorization code and a JSON body.
     */
    public static final int FETCHSALAT_TIMINGS_API=8;
    // Update failure states
    public static final String UPDATE_SUCCESS="UPDATE_SUCCESS";
    public static final String UPDATE_FAILURE="UPDATE_FAILURE";
    public static final String UPDATE_FAILURE_INCOMPLETE="UPDATE_FAILURE_INCOMPLETE";
    public static final String UPDATE_FAILURE_EMPTY="UPDATE_FAILURE_EMPTY";
    public static final String UPDATE_FAILURE_TIMEOUT="UPDATE_FAILURE_TIMEOUT";

    public static final int FG_TYPE_DONATION=1;
    public static final int FG_TYPE_FR_DONATION=2;
    public static final int FG_TYPE_FR_TICKET=3;
    public static final int FG_TYPE_PR_FEE=4;

    // Salat times codes
    public static final int FAJAR=0;
    public static final int ZUHR=1;
    public static final int ASR=2;
    public static final int MAGHRIB=3;
    public static final int ISHA=4;

    // Friday times codes
    public static final int FRIDAY_1_TITLE=5;
    public static final int FRIDAY_1_TIME=6;
    public static final int FRIDAY_2_TITLE=7;
    public static final int FRIDAY_2_TIME=8;
    public static final int FRIDAY_3_TITLE=9;
    public static final int FRIDAY_3_TIME=10;

    // Other salat times codes
    public static final int OTHER_SALAT_1=11;
    public static final int OTHER_SALAT_2=12;
    public static final int OTHER_SALAT_3=13;

    /**
     * Equals OTHER_SALAT_3 + 1, which is the size an array needs to hold every slot code above.
     */
    public static final int SALAT_COUNT=14;

    public static final int REQUEST_CODE_BRAINTREE = 2;

    // Payment types
    public static final int SINGLE_PAYMENT = 1;
    public static final int MULTIPLE_PAYMENT = 2;

    // Returns true when the value is not a time in "hh:mm aa" format
    public static Boolean isText(String time){
        Boolean isText = false;
        SimpleDateFormat fm = new SimpleDateFormat("hh:mm aa", Locale.US);
        try {
            fm.parse(time);
        } catch (ParseException e) {
            isText = true;
            Log.d("MMHD", "Time is not formated !!!!");
        }

        return isText;
    }

    // Card scan results
    public static final int MY_SCAN_REQUEST_CODE = 1;

    public static final int CARD_TYPE_FR=1;
    public static final int CARD_TYPE_PR=2;

    // Notifications
    public static final int NOTIFICATION_ID=1001;
    public static final int NOTIFICATION_ID_BIG_IMAGE=1011;
    // Firebase message types
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    // Alarms
    public static final int ALARM_TYPE_MUTE=1;
    public static final int ALARM_TYPE_ALERT=2;
    public static final int ALARM_TYPE_PR_EXPIRY=3;
    public static final int ALARM_TYPE_ADHAN_UPDATE=4;

    // Home activity posting announcements

    public static final int ANNOUNCEMENT_LIMIT=10;

    /**
     * Mutable static flag that is shared by the whole process rather than stored per instance.
     */
    public static Boolean HOME_ACTIVITY_DESTROYED=false;

    public static ArrayList<JSONObject> loadRawData(Context ctx) throws IOException {
        // Each name must match a file in res/raw, because it is looked up as a raw resource by
        // name.
        String[] urls = {"get_categories", "get_ticket_details", "get_programs_details", "get_masajid"};
        ArrayList<JSONObject> rawData = new ArrayList<JSONObject>();

        for (String url : urls) {
            // getIdentifier returns 0 for a missing name, and opening resource 0 fails outside the
            // try, so the exception goes to the caller.
            int rawFileId = ctx.getResources().getIdentifier(url, "raw",
                    ctx.getPackageName());
            InputStream inputStream = ctx.getResources().openRawResource(
                    rawFileId);
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(
                        inputStream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                // A file that is not valid JSON is logged and skipped, so the result can have
                // fewer than four entries; when all four parse they keep the order of urls.
                JSONObject jObject = new JSONObject(writer.toString());
                rawData.add(jObject);
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed even after a caught failure, and an IOException from close
                // is passed to the caller as the method declares.
                inputStream.close();
            }
        }

        return rawData;
    }
}
