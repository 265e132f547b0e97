/*
 * Picks a masjid on first launch and then syncs its data before opening the home screen. onCreate
 * checks whether a "baseUrl" preference is saved. If not, builds with the masjidconnect
 * application id fetch the subscribed-masjid list over HTTP, and other builds build the address
 * from string resources. Fetched lists come back through the AsyncResponse callbacks, which show a
 * selection dialog whose SUBMIT button stores the address through createAddress and starts
 * syncData. Sync progress arrives as FCMEvent messages on the default EventBus, which this
 * activity is registered on only between onResume and onPause.
 */
package com.gallenex.mymohid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.gallenex.mymohid.FCM.FCMEvent;
import com.gallenex.mymohid.Utils.AsyncResponse;
import com.gallenex.mymohid.Utils.HttpGETHelper;
import com.gallenex.mymohid.Utils.MyMV;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity implements AsyncResponse {
    private static final int RC_SIGN_IN = 9001;

    private static final String TAG = "MMHD";

    /**
     * Default greenrobot EventBus instance; onEvent receives FCMEvent posts only while registered
     * between onResume and onPause.
     */
    private EventBus eb = EventBus.getDefault();

    private ProgressDialog mProgressDialog;

    private CircularProgressView waitView;
    private ArrayList<JSONObject> jsonObjects;
    private TextView progressText;
    private String gSignInText = "";

    /**
     * Counts empty fetch results and is shared by the demo and subscribed fetch paths, so together
     * they allow one automatic retry before the count resets.
     */
    private int retryCount = 0;

    /**
     * Backs the sandbox spinner in processDemoList and is cleared before each rebuild.
     */
    private List<MasjidInfo> masjidList = new ArrayList<>();
    private String[] masajidArray;
    private TextView skipSignInTxt;
    private AlertDialog masajidListDialog;

    /**
     * Maps a display country name to a colon-joined list of uppercase state names, with one entry
     * per masjid, so a state can appear more than once.
     */
    private Hashtable<String, String> countries_hash = new Hashtable<>();
    /**
     * Maps an uppercase state name to a colon-joined list of masjid full names; states with the
     * same name in different countries share one entry.
     */
    private Hashtable<String, String> states_hash = new Hashtable<>();
    /**
     * Maps a masjid full name to its JSON record as a string; a later record with the same name
     * replaces the earlier one.
     */
    private Hashtable<String, String> masjid_hash = new Hashtable<>();

    /**
     * Written by the masjid spinner listener and parsed by the SUBMIT handler of the
     * subscribed-masjid dialog.
     */
    private String selectedMasjidInfoStr = "";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A true "on_boot" extra sends the task to the background, so the sync below runs without
        // bringing the screen forward.
        if (getIntent().hasExtra("on_boot") && (getIntent().getExtras().getBoolean("on_boot"))) {
            moveTaskToBack(true);
        }
        setContentView(R.layout.activity_signin);
        Fabric.with(this, new Crashlytics());
        Crashlytics.setString("Masjid Name", getString(R.string.masjid_name));
        Crashlytics.setString("App Version Name", "6.0");
        Crashlytics.setInt("App Version Number", 60);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(this, this.getClass().getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        waitView = (CircularProgressView) findViewById(R.id.waitPb);
        progressText = (TextView) findViewById(R.id.detail);

        progressText.setText("Syncing Data ... Please wait");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Masjid selection runs only when no base URL has been saved; once createAddress has
        // stored one, later launches go straight to syncing.
        if (sharedPref.getString("baseUrl", "").equals("")) {
            if (BuildConfig.APPLICATION_ID.equals("com.gallenex.mymohid.masjidconnect")) {
                fetchSubscribedMasajid();
            } else {
                // Non-masjidconnect builds take country, state, region and masjid from resources,
                // so no dialog is shown.
                createAddress(getString(R.string.country), getString(R.string.state), getString(R.string.region), getString(R.string.masjid));
                registerGCM();
            }
        }
        // Runs on every launch, including before the user has chosen a masjid in the dialog;
        // SUBMIT starts another sync after the address is stored.
        syncData();

    }

    private void fetchSubscribedMasajid() {
        String url = null;
        // The hashed key from UpdateHelper, stripped of '=' characters, becomes a URL path
        // segment.
        String key = UpdateHelper.getInstance(this).get_SHA_512_SecurePassword().replace("=", "");
        if (key != null) {
            // Differs from the demo request only by the trailing "/j" segment; the fetch type
            // passed to HttpGETHelper distinguishes the two requests.
            url = "http://test.sandbox.example/demo/demorgn/meq/masjid/plus/mymohid/get_masajid/" + key + "/j";
            HttpGETHelper asyncTask = new HttpGETHelper(this, MyMV.FETCH_TYPE_SUBSCRIBE);
            asyncTask.execute(url);
        }
    }


    private void fetchDemoMasajid() {
        String url = null;
        String key = UpdateHelper.getInstance(this).get_SHA_512_SecurePassword().replace("=", "");
        if (key != null) {
            // Same key segment as the subscribed fetch, without the "/j" suffix, and tagged with
            // the demo fetch type.
            url = "http://test.sandbox.example/demo/demorgn/meq/masjid/plus/mymohid/get_masajid/" + key;
            HttpGETHelper asyncTask = new HttpGETHelper(this, MyMV.FETCH_TYPE_DEMO);
            asyncTask.execute(url);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        eb.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        eb.register(this);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows the progress indicator and message, then asks UpdateHelper to update; the outcome is
     * reported through onEvent.
     */
    private void syncData() {
        waitView.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText("Syncing Data ... Please wait");
        UpdateHelper.getInstance(this).updateData();
    }

    /**
     * Invoked by EventBus for FCMEvent posts. An exact "UPDATE_SUCCESS" opens HomeActivity and
     * finishes this activity. Any message starting with "UPDATE_FAILURE" leaves the user here with
     * a re-sync prompt. Other messages change nothing.
     */
    public void onEvent(FCMEvent event) {
        String message = event.getData();
        Log.d(TAG, "SIGNIN_ACTIVITY:MESSAGE:" + message);
        if (message.equals("UPDATE_SUCCESS")) {
            waitView.setVisibility(View.GONE);
            startActivity(new Intent(this, HomeActivity.class));
            progressText.setVisibility(View.GONE);
            finish();
        } else if (message.startsWith("UPDATE_FAILURE")) {
            progressText.setText("Sync Failure ... Please re-sync");
            waitView.setVisibility(View.GONE);
        }
    }

    @Override
    public void processPrInfo(ArrayList<String> result) {

    }

    @Override
    public void processCatInfo(ArrayList<String> result) {
    }

    @Override
    public void processFrInfo(ArrayList<String> result) {

    }

    @Override
    public void processInfo(ArrayList<String> result) {

    }

    @Override
    public void processAlAdhanApi(ArrayList<String> result) {
    }

    @Override
    public void processYearlyData(ArrayList<String> result) {

    }

    @Override
    public void processDemoList(ArrayList<String> result) {

        // An empty result list counts as a failed fetch. First empty result: retryCount goes 0→1,
        // which is not above 1, so the fetch is retried. Second: 1→2, the count resets to 0 and no
        // further retry happens.
        if (result.isEmpty()) {
            Answers.getInstance().logCustom(new CustomEvent("Fetch Failure").putCustomAttribute("REASON", "Empty Results"));
            retryCount++;
            if (retryCount > 1) {
                retryCount = 0;
            } else {
                Toast.makeText(this, "INCOMPLETE DATA SYNC\nRetrying Sync...", Toast.LENGTH_SHORT).show();
                fetchDemoMasajid();
            }

        } else if (result.get(0).equals("TIMEOUT") || result.get(0).equals("EXCEPTION")) {
            Answers.getInstance().logCustom(new CustomEvent("Fetch Failure").putCustomAttribute("REASON", "Timeout"));
            Toast.makeText(this, "DATA SYNC EXCEPTION!", Toast.LENGTH_LONG).show();
        } else {
            String demoListResult = result.get(0);
            try {
                JSONObject mainJsonObject = new JSONObject(demoListResult);
                // Expects a "masajid_details" array; a missing key or malformed JSON ends in the
                // catch below, and no dialog is shown.
                JSONArray jsonArray = mainJsonObject.getJSONArray("masajid_details");
                View demoMsjSelectorView = getLayoutInflater().inflate(R.layout.demo_masjid_selector, null);
                final Spinner demoMsjList = (Spinner) demoMsjSelectorView.findViewById(R.id.demoMasjidSpinner);
                masjidList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String shortName = jsonObject.getString("m_short_name");
                    // Only these five short names are offered. Each label is uppercased, so "msa"
                    // with country "us" is shown as "SANDBOX- MSA US".
                    if (shortName.equals("msa") || shortName.equals("muf") || shortName.equals("mug") || shortName.equals("mea") || shortName.equals("meq")) {
                        String masjidName = "SANDBOX- " + shortName + " " + jsonObject.getString("m_country");
                        masjidName = masjidName.toUpperCase();
                        masjidList.add(new MasjidInfo(jsonObject.toString(), masjidName));
                    }
                }
                demoMsjList.setAdapter(new ArrayAdapter<MasjidInfo>(this, android.R.layout.simple_spinner_item, masjidList));
                masajidListDialog = new AlertDialog.Builder(this)
                        .setView(demoMsjSelectorView)
                        .setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The selected MasjidInfo carries the full JSON record, which
                                    // is parsed again here to get the address fields.
                                    MasjidInfo msjInfo = (MasjidInfo) demoMsjList.getSelectedItem();
                                    JSONObject jsonObject = new JSONObject(msjInfo.getMasjidInfo());
                                    // The address is stored before registerGCM and syncData run,
                                    // because syncData starts a new update right away.
                                    createAddress(jsonObject.getString("m_country"), jsonObject.getString("m_state"), jsonObject.getString("m_region"), jsonObject.getString("m_short_name"));
                                    Crashlytics.setString("Masjid Name", jsonObject.getString("m_short_name"));
                                    TextView masjidNameTxt = (TextView) findViewById(R.id.title_text);
                                    masjidNameTxt.setText(jsonObject.getString("m_full_name"));
                                    registerGCM();
                                    syncData();
                                } catch (JSONException jEx) {
                                    jEx.printStackTrace();
                                }
                            }
                        }).setTitle("Select a Sandbox Account").create();

                // Touching outside does not dismiss the dialog, so a masjid has to be submitted to
                // move on.
                masajidListDialog.setCanceledOnTouchOutside(false);
                masajidListDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void processSubscribeList(ArrayList<String> result) {
        if (result.isEmpty()) {
            Answers.getInstance().logCustom(new CustomEvent("Fetch Failure").putCustomAttribute("REASON", "Empty Results"));
            retryCount++;
            if (retryCount > 1) {
                retryCount = 0;
            } else {
                Toast.makeText(this, "INCOMPLETE DATA SYNC\nRetrying Sync...", Toast.LENGTH_SHORT).show();
                fetchSubscribedMasajid();
            }

        } else if (result.get(0).equals("TIMEOUT") || result.get(0).equals("EXCEPTION")) {
            Answers.getInstance().logCustom(new CustomEvent("Fetch Failure").putCustomAttribute("REASON", "Timeout"));
            Toast.makeText(this, "DATA SYNC EXCEPTION!", Toast.LENGTH_LONG).show();
        } else if (result.get(0).equals("*") || result.get(0).equals("")) {
            Answers.getInstance().logCustom(new CustomEvent("Empty Subscribed List").putCustomAttribute("REASON", "No Subscriptions"));
            Toast.makeText(this, "No Subscribed Masjid Found!", Toast.LENGTH_LONG).show();
        } else {
            // Fills the three lookup tables that the cascading spinners below read. The tables are
            // not cleared first, so entries from an earlier call would remain.
            populateDataStructures(result.get(0));
            final View subscribedMsjView = getLayoutInflater().inflate(R.layout.subscribe_masjid_selector, null);

            final Spinner countrySpinner = (Spinner) subscribedMsjView.findViewById(R.id.countrySpinner);
            final Spinner sSpinner = (Spinner) subscribedMsjView.findViewById(R.id.stateSpinner);
            final Spinner mSpinner = (Spinner) subscribedMsjView.findViewById(R.id.masjidSpinner);
            // Countries appear in Hashtable enumeration order, not sorted, with a blank entry
            // first so that nothing is chosen up front.
            ArrayList<String> countries = Collections.list(countries_hash.keys());
            countries.add(0, "");
            countrySpinner.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,
                    countries));
            countrySpinner.setSelection(0, false);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing the blank entry hides the state row. Choosing a country rebuilds
                    // the state spinner from countries_hash.
                    String selectedCntry = parent.getItemAtPosition(position).toString();
                    if (selectedCntry.equals("")) {
                        RelativeLayout stateRL = (RelativeLayout) subscribedMsjView.findViewById(R.id.stateRL);
                        stateRL.setVisibility(RelativeLayout.INVISIBLE);
                    } else {
                        RelativeLayout stateRL = (RelativeLayout) subscribedMsjView.findViewById(R.id.stateRL);
                        stateRL.setVisibility(RelativeLayout.VISIBLE);
                        String states_str = countries_hash.get(selectedCntry);
                        // The state string holds one token per masjid. For example, "TX:TX:CA"
                        // becomes the unique sorted list ["", "CA", "TX"].
                        String[] tokens = states_str.split(":");
                        List<String> statesList = new ArrayList<>();
                        for (int i = 0; i < tokens.length; i++) {
                            if (!statesList.contains(tokens[i])) {
                                statesList.add(tokens[i]);
                            }
                        }
                        Collections.sort(statesList);
                        statesList.add(0, "");
                        ArrayAdapter<String> states_adapter = new ArrayAdapter<String>(view.getContext(),
                                android.R.layout.simple_spinner_item,
                                statesList);
                        sSpinner.setAdapter(states_adapter);
                        sSpinner.setSelection(0, false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            sSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String selectedState = parent.getItemAtPosition(position).toString();
                    if (selectedState.equals("")) {
                        RelativeLayout masjidRL = (RelativeLayout) subscribedMsjView.findViewById(R.id.masjidRL);
                        masjidRL.setVisibility(RelativeLayout.INVISIBLE);
                    } else {
                        RelativeLayout masjidRL = (RelativeLayout) subscribedMsjView.findViewById(R.id.masjidRL);
                        masjidRL.setVisibility(RelativeLayout.VISIBLE);
                        // Masjid names are split and sorted but not deduplicated; the state name
                        // is the only key, so states with the same name in other countries show
                        // their masjids too.
                        String masjids_str = states_hash.get(selectedState);
                        List<String> masjids = new ArrayList<String>(Arrays.asList(masjids_str.split(":")));

                        Collections.sort(masjids);
                        ArrayAdapter<String> states_adapter = new ArrayAdapter<String>(view.getContext(),
                                android.R.layout.simple_spinner_item,
                                masjids);
                        // The blank entry is added after the adapter is built. This still works
                        // because ArrayAdapter uses this same list, so the blank shows first.
                        masjids.add(0, "");
                        mSpinner.setAdapter(states_adapter);
                        mSpinner.setSelection(0, false);
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The blank masjid entry disables SUBMIT. A real choice looks up its JSON in
            // masjid_hash and enables the button.
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String selectedMasjid = parent.getItemAtPosition(position).toString();
                    if (selectedMasjid.equals("")) {
                        // Reads the shared masajidListDialog field, which refers to the dialog
                        // created below by the time the user can pick an item.
                        masajidListDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        selectedMasjidInfoStr = masjid_hash.get(selectedMasjid);
                        masajidListDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            masajidListDialog = new AlertDialog.Builder(this)
                    .setView(subscribedMsjView)
                    .setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                // Parses the JSON stored by the masjid spinner; SUBMIT is enabled
                                // only after a non-blank choice has set it.
                                JSONObject jsonObject = new JSONObject(selectedMasjidInfoStr);
                                createAddress(jsonObject.getString("m_country"), jsonObject.getString("m_state"), jsonObject.getString("m_region"), jsonObject.getString("m_short_name"));
                                Crashlytics.setString("Masjid Name", jsonObject.getString("m_full_name"));
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Stores the uppercase short name with a synchronous commit,
                                // alongside the baseUrl and key written by createAddress.
                                editor.putString("m_short_name", jsonObject.getString("m_short_name").toUpperCase()).commit();
                                TextView masjidNameTxt = (TextView) findViewById(R.id.title_text);
                                masjidNameTxt.setText(jsonObject.getString("m_full_name"));
                                registerGCM();
                                syncData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).setTitle("Select your Masjid").create();
            masajidListDialog.setCanceledOnTouchOutside(false);
            masajidListDialog.show();
            // AlertDialog buttons exist only after show(), so disabling SUBMIT has to come after
            // it; the masjid spinner enables it again.
            masajidListDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        }
    }

    /**
     * Builds the three lookup tables unless the response contains "NOT AUTHORIZED". Example: two
     * records in country "us", state "tx", named A and B, give USA→"TX:TX", TX→"A:B", and A and B
     * each mapped to their own JSON. A parse error leaves the records handled so far in the
     * tables.
     */
    private void populateDataStructures(String result) {
        if (!result.contains("NOT AUTHORIZED")) {
            try {
                JSONObject mainJsonObject = new JSONObject(result);
                JSONArray jsonArray = mainJsonObject.getJSONArray("masajid_details");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String country = jsonObject.getString("m_country");
                    String state = jsonObject.getString("m_state").toUpperCase();
                    String masjid = jsonObject.getString("m_full_name");
                    // The country codes "us" and "ca" (any letter case) become "USA" and "CANADA".
                    // Other codes are kept as given and used directly as spinner labels.
                    if (country.equalsIgnoreCase("us")) {
                        country = "USA";
                    } else if (country.equalsIgnoreCase("CA")) {
                        country = "CANADA";
                    }
                    if (countries_hash.containsKey(country)) {
                        String states = countries_hash.get(country) + ":" + state;
                        countries_hash.put(country, states);
                    } else {
                        countries_hash.put(country, state);
                    }
                    if (states_hash.containsKey(state)) {
                        String masjids = states_hash.get(state) + ":" + masjid;
                        states_hash.put(state, masjids);
                    } else {
                        states_hash.put(state, masjid);
                    }

                    masjid_hash.put(masjid, jsonObject.toString());


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the base URL and lookup key for a masjid and saves them as the "baseUrl" and "key"
     * preferences. It returns false, with a toast and without writing anything, when state, region
     * or masjid is "NONE".
     */
    public Boolean createAddress(String country, String state, String region, String masjid) {
        if (state.equals("NONE") || region.equals("NONE") || masjid.equals("NONE")) {
            Toast.makeText(this, "INVALID URL Settings", Toast.LENGTH_LONG).show();
            return false;
        }
        // Sandbox and test accounts are served from different hosts than live ones
        String address;
        // The state is checked first. A "mohiddemo" or "mohidtest" state uses the state as the
        // host label and leaves the country out of the path, whatever the country is.
        if (state.equals("mohiddemo") || state.equals("mohidtest")) {
            address = "http://" + state + ".hosting.example/" + region + "/" + masjid + "/masjid/plus/mymohid/";
        } else if (country.equals("mohidsb") || country.equals("mohidsbca")) {
            address = "http://" + country + ".hosting.example/" + state + "/" + region + "/" + masjid + "/masjid/plus/mymohid/";
        } else if (country.equals("mohidtest")) {
            address = "http://" + country + ".sandbox.example/" + state + "/" + region + "/" + masjid + "/masjid/plus/mymohid/";
        } else {
            // All other countries use https, with the country as host label and state, region and
            // masjid as path segments.
            address = "https://" + country + ".cloud.example/" + state + "/" + region + "/" + masjid + "/masjid/plus/mymohid/";
        }
        // The key joins the four parts in uppercase with no separator. For example, "us", "tx",
        // "north", "abc" give "USTXNORTHABC".
        String key = country.toUpperCase() + state.toUpperCase() + region.toUpperCase() + masjid.toUpperCase();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each value is written in its own editor with a synchronous commit, so both are saved
        // before this method returns.
        prefs.edit().putString("baseUrl", address).commit();
        prefs.edit().putString("key", key).commit();
        return true;
    }

    private boolean checkPlayServices() {


        return true;
    }


    private void registerGCM() {

    }

}
