/*
 * Fetches a mosque's data from a server and caches it through a single shared instance. The base
 * URL and key come from shared preferences, and the path parts come from a native library. Each
 * update method builds URLs and runs an HttpGETHelper with this object as its AsyncResponse
 * callback. The process callbacks turn failed, empty or partial results into FCMEvent outcomes on
 * the EventBus, sometimes retrying once. Otherwise they store the JSON in shared preferences and
 * rebuild the in-memory lists of salat times, announcements, videos and programs, scheduling
 * alarms along the way. getInstance must be called with a Context first, because every other
 * method reads the static context it sets.
 */
package com.gallenex.mymohid;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.gallenex.mymohid.Announcements.AnnouncementInfo;
import com.gallenex.mymohid.FCM.FCMEvent;
import com.gallenex.mymohid.PR.PRInfo;
import com.gallenex.mymohid.Utils.AlarmHelper;
import com.gallenex.mymohid.Utils.AsyncResponse;
import com.gallenex.mymohid.Utils.HttpGETHelper;
import com.gallenex.mymohid.Utils.MyMV;
import com.gallenex.mymohid.Utils.NotificationHelper;
import com.gallenex.mymohid.Videos.VideoInfo;
import com.gallenex.mymohid.salat.SalatInfo;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper implements AsyncResponse {
    private final String TAG = getClass().getSimpleName();
    /**
     * Static and replaced on every getInstance call, so all methods use the Context passed most
     * recently.
     */
    private static Context context;
    private EventBus eb = EventBus.getDefault();
    private SunriseSunsetCalculator calculator;
    private Location location;
    FCMEvent notification;
    /**
     * Stays null until processInfo or processCatInfo fills it with MyMV.SALAT_COUNT blank entries,
     * or until getSalatList creates it empty; updateSalatInfo adds to an empty list and replaces
     * entries by index otherwise.
     */
    private ArrayList<SalatInfo> salatList = null;
    /**
     * The single shared instance, created lazily by getInstance.
     */
    public static UpdateHelper instance;
    ArrayList<JSONObject> jsonObjects;
    private ArrayList<PRInfo> prInfoList = new ArrayList<>();
    private ArrayList<VideoInfo> videoInfoList = new ArrayList<>();
    private Stack<AnnouncementInfo> announcementStack = new Stack<>();
    private String m_address = "", m_zip_code = "", m_city = "", base = "", key = "";
    /**
     * One counter shared by every process callback: the first failure of a kind that retries sets
     * it to 1 and triggers a retry, the second resets it to 0 and gives up, and any success resets
     * it to 0.
     */
    private int retryCount = 0;
    /**
     * Holds one JSONArray per key of the yearly_timings object, in the order the keys iterator
     * returns them; it is rebuilt on each full update.
     */
    private ArrayList<JSONArray> yearlySalatTimes = new ArrayList<>();
    private String m_social_links = "";

    /**
     * Fills the list with MyMV.SALAT_COUNT empty SalatInfo objects so that updateSalatInfo takes
     * its replace-by-index path instead of appending; the caller must have created salatList
     * first.
     */
    private void initializeSalatInfoList() {
        for (int i = 0; i < MyMV.SALAT_COUNT; i++) {
            salatList.add(new SalatInfo());
        }
    }

    public String getM_social_links(){
        return m_social_links;
    }

    /**
     * Geocodes the zip_code preference written by parseCatInfo and returns today's official sunset
     * at that place, in the device time zone. It returns an empty string when no zip code is
     * stored. If geocoding throws or finds no match, lat and longi stay 0, and the sunset is
     * computed for that point.
     */
    public String calculateSunset() {

        String zip_code = PreferenceManager.getDefaultSharedPreferences(context).getString("zip_code", "");
        String timeDate = "";
        if (!zip_code.equals("")) {
            Geocoder coder = new Geocoder(context, Locale.getDefault());
            List<Address> address;
            double lat = 0d, longi = 0d;
            try {
                address = coder.getFromLocationName(zip_code, 1);
                Log.d("MMHD", "CALCULATING SUNSET ZIPCODE:" + m_zip_code);
                if (address.size() > 0) {

                    lat = address.get(0).getLatitude();
                    longi = address.get(0).getLongitude();
                    Log.d("FHD_SLT", "CALCULATING SUNSET LAT:" + lat);
                    Log.d("FHD_SLT", "CALCULATING SUNSET LONG:" + longi);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The location and calculator are built whether or not geocoding succeeded, so this
            // method always returns a formatted time once a zip code exists.
            location = new Location(lat, longi);
            calculator = new SunriseSunsetCalculator(location, Calendar.getInstance().getTimeZone());

            Calendar cal= calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance());
            // 12-hour clock with the English AM/PM marker the server's times use, e.g. "07:45 PM".
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
            timeDate = dateFormat.format(cal.getTime());
        }
        return timeDate;
    }

    /**
     * Queues a GET request to the public Al Adhan timings API on a new Volley queue; the success
     * listener only logs the response, and errors are ignored.
     */
    public void getLatLong(String zip_code) {
        long tstamp = System.currentTimeMillis() / 1000;
        String prfUrl = "http://api.aladhan.com/timings/?city=carol stream&country=USA";
        Log.d("FHD_SLT", "ADHAN API:" + prfUrl);
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, prfUrl, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("FHD_SLT", "ADHAN API RESULT:" + response.toString());

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });
        requestQueue.add(objectRequest);

    }
    public ArrayList<JSONArray> getYearlySalatTimes() {
        return yearlySalatTimes;
    }

    /**
     * Each call overwrites the static context even when the instance already exists, so a later
     * caller's Context becomes the one used for preferences, toasts and alarms.
     */
    public static UpdateHelper getInstance(Context ctx) {
        context = ctx;
        if (instance == null) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    static {
        System.loadLibrary("MyMohidData");
    }

    /**
     * The native getters return strings from the native library; the update methods use them as
     * URL path parts, a few are copied into preferences, and get_SHA_512_SecurePassword hashes the
     * one from getKey.
     */
    public native String getPApi();

    public native String getPrRegApi();

    public native String getFrApi();

    public native String getPrApi();

    public native String getKey();

    public native String getUApi();

    public native String getDonApi();

    public native String getFrFeeApi();

    public native String getFrDonApi();

    /**
     * Starts a full refresh that fetches four URLs in one helper run; processInfo reads the
     * results by position as category, FR, PR and yearly data, so the order of the execute
     * arguments must stay in step with it.
     */
    public void updateData() {

        // commit() writes synchronously, so these values are on disk before the request starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frta", getFrFeeApi()).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prfa", getPrRegApi()).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("donap", getDonApi()).commit();
        // base and key must already be in preferences; if either is missing, it defaults to an
        // empty string and the URLs are built from the native path parts alone.
        base = PreferenceManager.getDefaultSharedPreferences(context).getString("baseUrl", "");
        key = PreferenceManager.getDefaultSharedPreferences(context).getString("key", "");


        String uApi = getUApi();
        String prApi = getPrApi();
        String frApi = getFrApi();
        String donApi = getFrDonApi();
        HttpGETHelper httpGETHelper = new HttpGETHelper(this, MyMV.UPDATE_TYPE_ALL);
        String url = base + uApi + "/" + key;
        String prUrl = base + prApi;
        String frUrl = base + frApi;
        String yearlyUrl = base+"get_prayer_timings_full_year";
        Log.d("MMHD", "UPDATING DATA...");
        httpGETHelper.execute(url + "/j/", frUrl + "/j/", prUrl + "/j/", yearlyUrl+"/j");

    }

    /**
     * Refreshes only the category data, whose JSON processCatInfo parses; processCatInfo also
     * calls this method again for its single retry.
     */
    public void updateCatData() {

        base = PreferenceManager.getDefaultSharedPreferences(context).getString("baseUrl", "");
        key = PreferenceManager.getDefaultSharedPreferences(context).getString("key", "");


        String uApi = getUApi();
        HttpGETHelper httpGETHelper = new HttpGETHelper(this, MyMV.UPDATE_TYPE_CAT);
        String url = base + uApi + "/" + key + "/j/";
        Log.d("MMHD", "UPDATING CATEGORY DATA...");
        httpGETHelper.execute(url);

    }

    /**
     * Refreshes only the program data; processPrInfo calls this method again for its single retry,
     * after first storing the native PR registration string under "prfa".
     */
    public void updatePrData() {

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prfa", getPrRegApi()).commit();
        base = PreferenceManager.getDefaultSharedPreferences(context).getString("baseUrl", "");
        key = PreferenceManager.getDefaultSharedPreferences(context).getString("key", "");

        String prApi = getPrApi();
        HttpGETHelper httpGETHelper = new HttpGETHelper(this, MyMV.UPDATE_TYPE_PR);
        String prUrl = base + prApi;

        Log.d("MMHD", "UPDATING PR DATA ONLY...");
        httpGETHelper.execute(prUrl + "/j/");
    }

    /**
     * Refreshes only the FR data. Unlike the other URLs, this one has no "/j/" suffix added.
     */
    public void updateFrData() {

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frta", getFrFeeApi()).commit();
        base = PreferenceManager.getDefaultSharedPreferences(context).getString("baseUrl", "");
        key = PreferenceManager.getDefaultSharedPreferences(context).getString("key", "");

        String frApi = getFrApi();
        HttpGETHelper httpGETHelper = new HttpGETHelper(this, MyMV.UPDATE_TYPE_FR);
        String frUrl = base + frApi;

        Log.d("MMHD", "UPDATING FR DATA ONLY...");
        httpGETHelper.execute(frUrl);
    }

    @Override
    public void processAlAdhanApi(ArrayList<String> response) {
        String lat = "";
        String lng = "";
        if (!response.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(response.get(0));
                JSONObject data = obj.getJSONObject("data");
                String status = obj.getString("status");
                if (status.equals("OK")) {
                    lat = data.get("latitude").toString();
                    lng = data.get("longitude").toString();
                }
                Log.d("FHD_SLT", "RESULT ADHAN API STATUS:\n" + status + "\n");
                Log.d("FHD_SLT", "RESULT ADHAN API:\n" + lat + "\n" + lng);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void processInfo(ArrayList<String> response) {
        FCMEvent fcmEvent = new FCMEvent("UPDATE_SUCCESS");

        // The list is created with blank entries before any parsing, so updateSalatInfo treats
        // this as a refresh and replaces entries by index.
        if (salatList == null) {
            salatList = new ArrayList<>();
            initializeSalatInfoList();
        }

        if (response.isEmpty()) {
            Answers.getInstance().logCustom(new CustomEvent("Update Failure").putCustomAttribute("REASON", "Empty Results"));
            fcmEvent.setData("UPDATE_FAILURE_EMPTY");
            eb.postSticky(fcmEvent);
            Toast.makeText(context, "NO UPDATE RECEIVED!", Toast.LENGTH_LONG).show();
            return;
        }
        else  if(response.get(0).equals("TIMEOUT")|| response.get(0).equals("EXCEPTION")){
            Answers.getInstance().logCustom(new CustomEvent("Update Failure").putCustomAttribute("REASON", "Timeout"));
            fcmEvent.setData("UPDATE_FAILURE_TIMEOUT");
            EventBus.getDefault().post(fcmEvent);
            Toast.makeText(context, "UPDATE EXCEPTION!", Toast.LENGTH_LONG).show();
            return;
        }
        else if (response.size() < 4) {
            Answers.getInstance().logCustom(new CustomEvent("Update Failure").putCustomAttribute("REASON", "Incomplete Results"));
            fcmEvent.setData("UPDATE_FAILURE_INCOMPLETE");
            EventBus.getDefault().post(fcmEvent);
            retryCount += 1;
            if (retryCount > 1) {
                retryCount = 0;
            } else {
                Toast.makeText(context, "INCOMPLETE UPDATE\nRetrying Update...", Toast.LENGTH_SHORT).show();
                updateData();
            }
            return;
        }
        JSONObject obj = null;
        try {
            // The category JSON is parsed first, because parseCatInfo saves zip_code and
            // mohid_adhan_timmings, which updateSalatInfo and calculateSunset read during the same
            // parse.
            if (response.get(0) != null) {
                obj = new JSONObject(response.get(0));
                parseCatInfo(obj);
            }
            String frResponseStr = response.get(1);
            // The FR and PR strings are saved raw, even when empty; only a non-empty PR string
            // rebuilds the program list.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fr_details", frResponseStr).apply();
            String prResponseStr = response.get(2);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pr_details", prResponseStr).apply();
            if (!prResponseStr.equals("")) {
                initPrList(prResponseStr);
            }
            // Malformed yearly JSON throws here, after the earlier parts were already saved, so
            // the success event and counter reset are skipped while the stored category, FR and PR
            // data remain.
            JSONObject yearData = new JSONObject(response.get(3));
            parseYearlySalatInfo(yearData);
            Log.d("MMHD", "DATA UPDATED !!! \nFRDETAILS: " + frResponseStr + "\nPRDETAILS: " + prResponseStr);
            fcmEvent.setData("UPDATE_SUCCESS");

            EventBus.getDefault().post(fcmEvent);
            retryCount = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces yearlySalatTimes with the arrays under yearly_timings; a value that is not a
     * JSONArray fails the cast. If the key is missing, the list is left empty.
     */
    private void parseYearlySalatInfo(@NotNull JSONObject object) {
        JSONArray salat = null;
        yearlySalatTimes.clear();
        try {
            JSONObject tempData = object.getJSONObject("yearly_timings");
            Iterator<String> keys = tempData.keys();
            while (keys.hasNext()) {
                String currentKey = keys.next();
                salat = (JSONArray) tempData.get(currentKey);
                yearlySalatTimes.add(salat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("FHD_DBG", "YEARLY DATA NOT AVAILABLE.....");
        }
    }

    /**
     * Reads every required section before writing anything, so a missing key throws JSONException
     * before any preference is changed. Once all sections are read, it saves each value to
     * preferences and then rebuilds the announcement stack, the video list and, on KitKat and
     * above, the salat list.
     */
    private void parseCatInfo(JSONObject result) {
        try {
            if (result != null) {
                JSONObject masjidInfo = result.getJSONObject("masjid_details");
                JSONObject address = masjidInfo.getJSONObject("address");
                JSONObject social_links = result.getJSONObject("social_media_links");
                JSONObject mohid_azan_time = result.getJSONObject("azan_time");
                JSONArray announcements = result.getJSONArray("announcements");
                JSONArray categories = result.getJSONArray("donation_category");
                JSONArray prayer_details = result.getJSONArray("prayer_timing");
                JSONArray videos = result.getJSONArray("multimedia_videos");

                Log.d(TAG, "Get_Categories: masjid_Detials:\n " + masjidInfo.toString());
                Log.d(TAG, "Get_Categories: prayer_details:\n " + prayer_details.toString());
                Log.d(TAG, "Get_Categories: announcements:\n " + announcements.toString());
                Log.d(TAG, "Get_Categories: donation_category:\n " + categories.toString());
                Log.d(TAG, "Get_Categories: social_media_links:\n " + social_links.toString());
                Log.d(TAG, "Get_Categories: azan_time:\n " + mohid_azan_time.toString());
                String m_name = masjidInfo.getString("m_name");
                String m_address1 = address.getString("m_address1");
                String m_address2 = address.getString("m_address2");
                m_city = address.getString("m_city");
                String m_zip = address.getString("m_postal");
                String m_state = address.getString("m_state");
                String m_country = address.getString("m_country");
                m_address = m_address1 + " " + m_address2 + " " + m_city + " " + m_state + " " + m_country + " " + m_zip;
                String m_phone = masjidInfo.getString("m_phone");
                String m_email = masjidInfo.getString("m_email");
                String m_site = masjidInfo.getString("m_website");
                String use_m_azan_str = masjidInfo.getString("use_m_azan");
                String salat_timmings_str = prayer_details.toString();
                String mohid_azan_timmings_str = mohid_azan_time.toString();
                String announcements_str = announcements.toString();

                m_social_links = social_links.toString();
                String categories_str = categories.toString();
                // The postal code is stored as zip_code, the key calculateSunset geocodes, and as
                // m_zip. apply() updates the in-memory preferences at once, so updateSalatInfo
                // below already sees these values.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("zip_code",m_zip).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_zip",m_zip).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_city",m_city).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("salat_timmings", salat_timmings_str).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mohid_adhan_timmings", mohid_azan_timmings_str).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_name", m_name).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_address", m_address).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("announcements", announcements_str).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_email", m_email).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_phone", m_phone).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_site", m_site).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("use_mohid_azan_time",use_m_azan_str).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("categories", categories_str).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("social_links", m_social_links).apply();

                initAnnouncementStack(announcements_str);
                initVideos(videos);
                Log.d("MMHD", "DATA UPDATED !!!\nCATEGORIES:" + result);
                // updateSalatInfo requires API 19, so on older devices the salat list is not
                // rebuilt, though the timings string is still saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        updateSalatInfo(salat_timmings_str);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the video list from the multimedia_videos array, using each entry's default
     * thumbnail URL. A malformed entry stops the loop, and the entries parsed before it are kept.
     */
    private void initVideos(JSONArray videoArray) {
        if (videoInfoList == null) {
            videoInfoList = new ArrayList<VideoInfo>();
        } else {
            videoInfoList.clear();
        }

        if(videoArray.length()>0){
            try {
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject obj = (JSONObject) videoArray.get(i);
                    String title = obj.getString("v_title");
                    String link = obj.getString("v_link");
                    String desc = obj.getString("description");
                    JSONObject thumb = obj.getJSONObject("thumbnails");
                    JSONObject defaultT = thumb.getJSONObject("default");
                    String thumbUrl = defaultT.getString("url");
                    Log.d("FHD_DBG", "THUMB URL:"+thumbUrl);
                    String id = obj.getString("v_id");
                    String pub = obj.getString("v_published");
                    VideoInfo videoInfo = new VideoInfo(title, link, desc, thumbUrl, id,pub);
                    videoInfoList.add(videoInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears the stack and pushes each announcement in array order, so the last element ends up on
     * top. An empty string leaves the stack empty, and a parse error keeps only the entries pushed
     * before it.
     */
    private void initAnnouncementStack(String announcementsStr) {
        if (announcementStack == null) {
            announcementStack = new Stack<>();
        } else {
            announcementStack.clear();
        }
        Log.d("MMHD", "INITIALIZING ANNOUNCEMENT STACK ...");


        if (!announcementsStr.equals("")) {
            JSONArray announcements = null;
            try {
                announcements = new JSONArray(announcementsStr);
                Log.d("MMHD", "NUMBER OF ANNOUNCEMENTS:" + announcements.length());
                for (int i = 0; i < announcements.length(); i++) {
                    JSONObject element = (JSONObject) announcements.get(i);
                    String date = element.getString("an_date");
                    String description = element.getString("ann_desc");
                    AnnouncementInfo announcementInfo = new AnnouncementInfo(description, date);
                    pushAnnouncement(announcementInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void processFrInfo(ArrayList<String> response) {
        FCMEvent fcmEvent = new FCMEvent("UPDATE_SUCCESS");
        if (response.isEmpty()) {
            Answers.getInstance().logCustom(new CustomEvent("Update Failure").putCustomAttribute("REASON", "Empty Results"));
            fcmEvent.setData("UPDATE_FAILURE_EMPTY");
            EventBus.getDefault().post(fcmEvent);
            retryCount += 1;
            if (retryCount > 1) {
                retryCount = 0;
            } else {
                Toast.makeText(context, "INCOMPLETE UPDATE\nRetrying Update...", Toast.LENGTH_SHORT).show();
                updateFrData();
            }
            return;
        }
        else if(response.get(0).equals("TIMEOUT")|| response.get(0).equals("EXCEPTION")){
            Answers.getInstance().logCustom(new CustomEvent("Update Failure").putCustomAttribute("REASON", "Timeout"));
            fcmEvent.setData("UPDATE_FAILURE_TIMEOUT");
            EventBus.getDefault().post(fcmEvent);
            Toast.makeText(context, "UPDATE EXCEPTION!", Toast.LENGTH_LONG).show();
            return;
        }
        String frResponseStr = response.get(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fr_details", frResponseStr).commit();
        Log.d("MMHD", "FR DATA UPDATED !!!\nFRDETAILS:" + frResponseStr);
        fcmEvent.setData("UPDATE_SUCCESS");
        EventBus.getDefault().post(fcmEvent);
        retryCount = 0;
    }

    @Override
    public void processPrInfo(ArrayList<String> response) {
        FCMEvent fcmEvent = new FCMEvent("UPDATE_SUCCESS");
        if (response.isEmpty()) {
            Answers.getInstance().logCustom(new CustomEvent("Update Failure").putCustomAttribute("REASON", "Empty Results"));
            fcmEvent.setData("UPDATE_FAILURE_EMPTY");
            EventBus.getDefault().post(fcmEvent);
            retryCount += 1;
            if (retryCount > 1) {
                retryCount = 0;
            } else {
                updatePrData();
            }
            return;
        }
        else if(response.get(0).equals("TIMEOUT")|| response.get(0).equals("EXCEPTION")){
            Answers.getInstance().logCustom(new CustomEvent("Update Failure").putCustomAttribute("REASON", "Timeout"));
            fcmEvent.setData("UPDATE_FAILURE_TIMEOUT");
            EventBus.getDefault().post(fcmEvent);
            Toast.makeText(context, "UPDATE EXCEPTION!", Toast.LENGTH_LONG).show();
            return;
        }
        String prResponseStr = response.get(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pr_details", prResponseStr).commit();
        if (!prResponseStr.equals("")) {
            initPrList(prResponseStr);
        }
        Log.d("MMHD", "PR UPDATED !!!\nPRDETAILS:" + prResponseStr);
        fcmEvent.setData("UPDATE_SUCCESS");
        EventBus.getDefault().post(fcmEvent);
        retryCount = 0;
    }

    /**
     * Parses program_details into one string per program and builds a PRInfo for each, passing the
     * array index. It first cancels the expiry alarm of every existing PRInfo so that replaced
     * programs leave no pending alarms. If the JSON fails before the loop, the old list and its
     * alarms are kept.
     */
    private void initPrList(String prResponseStr) {
        AlarmHelper helper = new AlarmHelper();
        String[] programs = null;

        try {
            JSONObject programHeader = new JSONObject(prResponseStr);
            JSONArray program_details = programHeader.getJSONArray("program_details");
            programs = new String[program_details.length()];
            for (int i = 0; i < program_details.length(); i++) {
                programs[i] = program_details.get(i).toString();
            }

            if (prInfoList == null) {
                prInfoList = new ArrayList<PRInfo>();
            }
            else {
                for(PRInfo prInfo: prInfoList){
                    PendingIntent pendingIntent = prInfo.getExpiryIntent();
                    helper.deleteAlarm(context,pendingIntent);
                }
                prInfoList.clear();
            }
            if (programs != null) {
                for (int i = 0; i < programs.length; i++) {
                    prInfoList.add(new PRInfo(context, programs[i], i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs API 23 because hasPermission uses Context.checkSelfPermission.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean canAccessLocation() {
        return (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(perm));
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void updateSalatInfo(String salatInfoStr) {

        String text = "";
        boolean allowNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("salatTimeChangeNotification",true);
        try {

            JSONArray salatArray;
            // The text form looks like "Iqamah Time Change?Fajr*5:30 AM*5:00 AM|Zuhr*1:30 PM*1:00
            // PM". The part after the first '?' is split on '|' into entries, and each entry is
            // split on '*' into title, iqamah time and adhan time.
            boolean isSchedule = salatInfoStr.contains("Iqamah Time Change");
            if (isSchedule) {
                salatArray = new JSONArray();
                String[] namevalArr = salatInfoStr.split("\\?");
                String str = namevalArr[1];
                String[] salatInfoStrArr = str.split("\\|");
                for (String salatStr : salatInfoStrArr) {
                    JSONObject salatObj = new JSONObject();
                    String[] arr = salatStr.split("\\*");
                    salatObj.put("p_title", arr[0]);
                    salatObj.put("p_iqamah_time", arr[1]);
                    salatObj.put("p_adhan_time", arr[2]);
                    salatArray.put(salatObj);
                }

            } else {
                salatArray = new JSONArray(salatInfoStr);
            }
            boolean newList = salatList.isEmpty();
            int changeCount = 0;
            String adhan = "";
            SalatInfo salatInfo;
            // Also depends on mohid_adhan_timmings holding a JSON object with all five time keys;
            // if it is empty or a key is missing, this throws and the whole rebuild is skipped.
            String ad = PreferenceManager.getDefaultSharedPreferences(context).getString("mohid_adhan_timmings", "");
            JSONObject obj = new JSONObject(ad);
            String[] adhanArr = {obj.getString("fajar_time"), obj.getString("zuhr_time"), obj.getString("asr_time"), obj.getString("maghrib_time"), obj.getString("isha_time")};

            for (int i = 0; i < salatArray.length(); i++) {
                salatInfo = new SalatInfo();
                JSONObject element = salatArray.getJSONObject(i);
                if (element != null) {
                    String title = element.getString("p_title");
                    String time = element.getString("p_iqamah_time");
                    // Changes are counted only for entries that carry their own adhan time.
                    // Entries without one take the adhan at position i of the stored five-prayer
                    // array when i lies in the FAJAR..ISHA range, or keep the adhan value from the
                    // previous entry otherwise.
                    if (element.has("p_adhan_time")) {
                        adhan = element.getString("p_adhan_time");
                        // A new list has no earlier time, so nothing counts as changed.
                        String oldTimeStr = newList ? time : salatList.get(i).getSalat_time();
                        if (i != MyMV.MAGHRIB && !oldTimeStr.equals(time)) {
                            text += title + "\t\t-\t\t" + time + "\n";
                            changeCount += 1;
                        }
                    } else {
                        if (i >= MyMV.FAJAR && i <= MyMV.ISHA && adhanArr.length == 5) {
                            adhan = adhanArr[i];
                        }
                    }
                    salatInfo.setMhid_adhan_time(adhan);
                    salatInfo.setSalat_title(title);
                    // When Maghrib is given as text rather than a time, the text is kept for
                    // display, and the time becomes today's computed sunset, or an empty string if
                    // no zip code is stored.
                    if (i == MyMV.MAGHRIB && MyMV.isText(time)) {
                        salatInfo.setSalat_text_string(time);
                        time = calculateSunset();
                    }
                    salatInfo.setSalat_time(time);
                    Log.d("FHD_DBG", ">>>>>SETTING TIME FOR :" + title + "-" + time + "IN MEMORY");
                    salatInfo.setSalat_tag(i);
                    salatInfo.setIsText(MyMV.isText(time));
                } else {
                    salatInfo.setSalat_title("");
                    salatInfo.setSalat_time("");
                    salatInfo.setSalat_tag(i);
                    salatInfo.setIsText(true);
                }
                // Alarms are refreshed only for the five daily prayers and the three Friday slots,
                // whatever else the list holds.
                if ((i >= MyMV.FAJAR && i <= MyMV.ISHA) || i == MyMV.FRIDAY_1_TIME || i == MyMV.FRIDAY_2_TIME || i == MyMV.FRIDAY_3_TIME) {
                    refreshMuteAlarm(salatInfo, i);

                }
                /* Used to replace items */
                if (!newList) {
                    salatList.set(i, salatInfo);

                } else {
                    /* Used to add items*/
                    salatList.add(i, salatInfo);
                }
            }
            if(allowNotification && changeCount > 0) {
                sendNotification(text, "Iqamah Time Change");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the notification path by SDK level: the O variant on API 26 and above, the other one
     * below.
     */
    public void sendNotification(String text, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.sendNotification_O(context, text, title);
        } else {
            NotificationHelper.sendNotification_N(context, text, title);
        }
    }

    /**
     * Cancels the alert and mute alarms held by salatInfo, then schedules new ones from its time,
     * index and title. The alert offset in minutes comes from the alert_timer preference, default
     * "20", and a non-numeric value throws NumberFormatException. A new intent is stored only when
     * the helper returns one.
     */
    public void refreshMuteAlarm(SalatInfo salatInfo, int i) {
        PendingIntent muteIntent, alertIntent;
        AlarmHelper helper = new AlarmHelper();
        int alertTime = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("alert_timer", "20"));
        helper.deleteAlarm(context, salatInfo.getAlertIntent());
        helper.deleteAlarm(context, salatInfo.getMuteIntent());
        muteIntent = helper.addMuteAlarm(context, salatInfo.getSalat_time(), i, salatInfo.getSalat_title());
        alertIntent = helper.addAlertAlarm(context, salatInfo.getSalat_time(), i, salatInfo.getSalat_title(), alertTime);
        if (muteIntent != null) {
            salatInfo.setMuteIntent(muteIntent);
        }
        if (alertIntent != null) {
            salatInfo.setAlertIntent(alertIntent);
        }
    }

    /**
     * Returns the in-memory list, rebuilding it from the saved salat_timmings when it is empty.
     * With nothing saved, or below KitKat, the returned list stays empty.
     */
    public ArrayList<SalatInfo> getSalatList() {
        String str = PreferenceManager.getDefaultSharedPreferences(context).getString("salat_timmings", "");
        if (salatList == null) {
            Log.d("MMHD", "Instantiating SalatList...");
            salatList = new ArrayList<SalatInfo>();
        }

        if (salatList.isEmpty()) {
            Log.d("MMHD", "SALATLIST is EMPTY...");
            if (!str.equals("")) {
                Log.d("MMHD", "Re-populating SalatList...");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    updateSalatInfo(str);
                }
            } else {
                Log.d("MMHD", "Salat_timmings in Preference is also empty....");
            }
        }
        return salatList;
    }

    /**
     * Rebuilds the stack from the saved announcements string only when the stack is empty, so an
     * empty stack with stored data is refilled on first access.
     */
    public Stack<AnnouncementInfo> getAnnouncementStack() {
        String str = PreferenceManager.getDefaultSharedPreferences(context).getString("announcements", "");
        Log.d("MMHD", "ANNOUNCEMENT STR:" + str);
        Log.d("MMHD", "ANNOUNCEMENT STACK SIZE:" + announcementStack.size());
        if (!str.equals("") && announcementStack.size() == 0) {
            Log.d("MMHD", "Instantiating Announcement Stack again ....");
            initAnnouncementStack(str);
        }
        return announcementStack;
    }

    /**
     * Once the stack reaches MyMV.ANNOUNCEMENT_LIMIT, each push first removes index 0, the bottom
     * and oldest entry, so the size stays at the limit.
     */
    public void pushAnnouncement(AnnouncementInfo info) {

        if (announcementStack.size() == MyMV.ANNOUNCEMENT_LIMIT) {
            announcementStack.remove(0);
        }
        announcementStack.push(info);

    }

    public boolean isAnnouncementStackEmpty() {
        return announcementStack.isEmpty();
    }

    public ArrayList<VideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public boolean isVideoListEmpty() {
        return videoInfoList.isEmpty();
    }

    /**
     * Rebuilds the program list from the saved pr_details when the list is empty, which also
     * cancels no alarms because there are no old entries.
     */
    public ArrayList<PRInfo> getPrInfoList() {
        String str = PreferenceManager.getDefaultSharedPreferences(context).getString("pr_details", "");
        if (!str.equals("") && prInfoList.size() == 0) {
            Log.d("MMHD", "Instantiating Announcement Stack again ....");
            initPrList(str);
        }
        return prInfoList;
    }

    public void setPrInfoList(ArrayList<PRInfo> prInfoList) {
        this.prInfoList = prInfoList;
    }

    /**
     * Hashes the native key with SHA-512, writes the 64-byte digest as 128 lowercase hex
     * characters, and returns those characters Base64-encoded without line wraps. It returns null
     * if SHA-512 or UTF-8 is unavailable.
     */
    public String get_SHA_512_SecurePassword() {
        String l_key = getKey();
        String generatedPassword = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(l_key.getBytes("UTF-8"));
            String dummy = "";
            byte[] bytes = md.digest(dummy.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two; for
                // example, byte 0x0a becomes 10 + 256 = 266 = "10a", which gives "0a".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            generatedPassword = sb.toString();
            byte[] data = generatedPassword.getBytes("UTF-8");
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            return base64;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void processSubscribeList(ArrayList<String> result) {

    }

    @Override
    public void processDemoList(ArrayList<String> result) {

    }

    @Override
    public void processCatInfo(ArrayList<String> response) {
        FCMEvent fcmEvent = new FCMEvent("UPDATE_SUCCESS");

        if (salatList == null) {
            salatList = new ArrayList<>();
            initializeSalatInfoList();
        }

        if (response.isEmpty()) {
            Answers.getInstance().logCustom(new CustomEvent("Update Failure").putCustomAttribute("REASON", "Empty Results"));
            fcmEvent.setData("UPDATE_FAILURE_EMPTY");
            EventBus.getDefault().post(fcmEvent);
            retryCount += 1;
            if (retryCount > 1) {
                retryCount = 0;
            } else {
                updateCatData();
            }
            return;
        }
        else if(response.get(0).equals("TIMEOUT")|| response.get(0).equals("EXCEPTION")){
            Answers.getInstance().logCustom(new CustomEvent("Update Failure").putCustomAttribute("REASON", "Timeout"));
            fcmEvent.setData("UPDATE_FAILURE_TIMEOUT");
            EventBus.getDefault().post(fcmEvent);
            Toast.makeText(context, "UPDATE EXCEPTION!", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject(response.get(0));
            parseCatInfo(obj);
            fcmEvent.setData("UPDATE_SUCCESS");
            EventBus.getDefault().post(fcmEvent);
            retryCount = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processYearlyData(ArrayList<String> result) {

    }
}
