/*
 * Shows a fundraising event read from the JSON string stored under the "fr_details" preference.
 * The screen uses a tab layout with a Donate tab and, when the event lists tickets, a Ticket tab,
 * both backed by FRFragmentPagerAdapter. onCreate builds the tabs and pager, then calls
 * initializeFRUI, which fills the header views and copies the event's category, category id and
 * event id into preferences. The "donation_type" preference follows the selected tab, switching
 * between the fundraising-donation and ticket types. findMinIndex picks the cheapest ticket price
 * for the ticket label.
 */
package com.gallenex.mymohid.FR;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.gallenex.mymohid.R;
import com.gallenex.mymohid.Utils.MyMV;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFRActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private String frTitle = "";
    public float orderTotal = 0;
    private String FR_Category = "";
    private String FR_CategoryId = "";
    private String frEventId = "";
    public String frAddress = "";

    public String frDetails = "";
    public String frTarget = "";
    /**
     * Parsed ticket list, set by initializeFRUI; like the other public event fields here, it stays
     * at its default until that parse succeeds.
     */
    public JSONArray ticket_Details;
    public String[] tktArray;

    public String getFrTitle(){return frTitle;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fr_main_layout);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Fundraising Event Details");
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.colorAccent),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        tabLayout = (TabLayout) findViewById(R.id.frslidingtabs);
        tabLayout.addTab(tabLayout.newTab().setText("Donate"));
        // Donate is tab 0 and is selected first, so the stored type starts as a fundraising
        // donation; the tab listener rewrites it on each later selection.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("donation_type", MyMV.FG_TYPE_FR_DONATION).apply();


        tabLayout.setTabTextColors(Color.parseColor("#BDBDBD"), Color.parseColor("#ffffff"));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorAccent));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String fr_details = sharedPreferences.getString("fr_details","");

        // If the stored string is empty, is not valid JSON or lacks "ticket_details", the
        // JSONException skips the pager, the tab listener and initializeFRUI, leaving only the tab
        // strip.
        try {
            JSONObject jobj = new JSONObject(fr_details);
            JSONArray tktDet = jobj.getJSONArray("ticket_details");
            int numTickets = tktDet.length();
            if (numTickets > 0) {
                tabLayout.addTab(tabLayout.newTab().setText("Ticket"));
            }
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            final ViewPager viewPager = (ViewPager) findViewById(R.id.fr_viewpager);
            // The adapter is sized from the tab count, so it gets 1 page without tickets and 2
            // with them.
            final FRFragmentPagerAdapter adapter = new FRFragmentPagerAdapter(getSupportFragmentManager(),
                    tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            // Swiping the pager moves the tab indicator; the tab listener below does the reverse,
            // which keeps both in step.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));



            tabLayout.setOnTabSelectedListener(
                    new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {

                            // Position 0 is Donate and 1 is Ticket, matching the order the tabs
                            // were added.
                            if(tab.getPosition()==0) {
                                PreferenceManager.getDefaultSharedPreferences(MainFRActivity.this).edit().putInt("donation_type", MyMV.FG_TYPE_FR_DONATION).apply();
                            }

                            else
                                if (tab.getPosition()==1) {
                                PreferenceManager.getDefaultSharedPreferences(MainFRActivity.this).edit().putInt("donation_type", MyMV.FG_TYPE_FR_TICKET).apply();
                            }
                            viewPager.setCurrentItem(tab.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });

            // The listener is registered before this select, so it runs, stores the ticket type
            // and moves the pager: an event with tickets opens on the Ticket tab.
            if (tabLayout.getTabCount() == 2) {
                if(tabLayout.getTabAt(1)!=null)
                    tabLayout.getTabAt(1).select();
            }

            initializeFRUI();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initializeFRUI() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String fr_details = sharedPreferences.getString("fr_details","");

        try {
            JSONObject jobj = new JSONObject(fr_details);
            JSONObject jobj2 = jobj.getJSONObject("fundraiser_details");

            frTitle= jobj2.getString("fr_title");
            frEventId =jobj2.getString("event_id");
            String fr_date = jobj2.getString("fr_date");
            String fr_time = jobj2.getString("fr_time");
            String spkr = jobj2.getString("fr_speaker");
            frAddress = jobj2.getString("fr_address");
            frDetails = jobj2.getString("fr_details");
            frTarget = "$" + jobj2.getString("fr_target");
            FR_Category = jobj2.getString("cat");
            FR_CategoryId = jobj2.getString("cat_id");
            // commit writes synchronously, so these values are saved before the method goes on.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("donation_cat",FR_Category).commit();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("donation_cat_id",FR_CategoryId).commit();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("fr_event_id",frEventId).commit();


            ArrayList<Float> tktPrices = new ArrayList<>();

            TextView fr_tkt = (TextView) findViewById(R.id.frloTktText);
            // Shows "$0.0" until the cheapest ticket price replaces it below.
            fr_tkt.setText("$"+0.0f);
            TextView fr_title = (TextView) findViewById(R.id.frloHeaderTxt);
            fr_title.setText(frTitle);
            TextView fr_dateTime = (TextView) findViewById(R.id.frloDateTimeText);
            fr_dateTime.setText(fr_date + " " + fr_time);
            TextView fr_spkr = (TextView) findViewById(R.id.frloSpkrText);
            fr_spkr.setText(spkr);

            ticket_Details = jobj.getJSONArray("ticket_details");

            if (ticket_Details.length() > 0) {
                for (int i = 0; i < ticket_Details.length(); i++) {
                    JSONObject item = ticket_Details.getJSONObject(i);

                    String price = item.getString("price");
                    // Empty or "0.00" prices count as 0; others parse as float, so "15.50" becomes
                    // 15.5 and shows as "$15.5".
                    if (!price.equals("") && !price.equals("0.00"))
                        tktPrices.add(Float.parseFloat(price));
                    else tktPrices.add(0f);

                }

                // The ticket list is non-empty here, so the index is never -1. For prices [25.0,
                // 10.0, 10.0] it is 1, and the label reads "$10.0".
                int minIndx = findMinIndex(tktPrices);
                Float amnt = tktPrices.get(minIndx);

                fr_tkt.setText("$" + amnt);
                // A free cheapest ticket selects the Ticket tab, which exists because tickets were
                // found.
                if (amnt==0f)
                tabLayout.getTabAt(1).select();
            }
            else{
                // Without tickets there is no second tab
                if (tabLayout.getTabAt(1) != null)
                    tabLayout.getTabAt(1).select();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the index of the smallest element, or -1 for an empty list. It walks a ListIterator,
     * where previousIndex() after next() is the index of the element just read. The strict < keeps
     * the first of equal minima, so [3, 1, 1] gives 1.
     */
    public static <T extends Comparable<T>> int findMinIndex(List<T> elements) {
        int minIdx = -1;
        if (!elements.isEmpty()) {
            ListIterator<T> iter = elements.listIterator();
            T min = iter.next();
            minIdx = iter.previousIndex();
            while (iter.hasNext()) {
                T next = iter.next();
                if (next.compareTo(min) < 0) {
                    min = next;
                    minIdx = iter.previousIndex();
                }
            }
        }
        return minIdx;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen starts the order total at zero.
        orderTotal = 0.0f;
         }

}
