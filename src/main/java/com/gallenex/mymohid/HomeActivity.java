/*
 * Sets up the main screen and reacts to push messages. onCreate titles the action bar with the
 * stored masjid name and wires the drawer toggle and the drawer list. It also routes three
 * bottom-menu items to their screens and places an AnnouncementHomeScreenFragment in
 * home_container. While resumed, the activity is registered on the default EventBus as a sticky
 * subscriber, so onEvent also receives the last FCMEvent posted while it was away. An iqamah
 * change updates the stored prayer list and badges the prayer item with the number of changed
 * times. An announcement is stored with today's date, and then the fragment is rebuilt.
 */
package com.gallenex.mymohid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallenex.mymohid.Announcements.AnnouncementHomeScreenFragment;
import com.gallenex.mymohid.Announcements.AnnouncementInfo;
import com.gallenex.mymohid.Donation.DonationCategoriesActivity;
import com.gallenex.mymohid.FCM.FCMEvent;
import com.gallenex.mymohid.PR.ProgramActivity;
import com.gallenex.mymohid.Utils.BottomMenuHelper;
import com.gallenex.mymohid.salat.MainSalatActivity;
import com.gallenex.mymohid.salat.SalatInfo;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The main screen: the drawer, the announcements and the bottom menu. It takes the sticky push
 * events that FCMMsgListenerService posts while the screen is not showing.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Posters and subscribers must use this same default bus for events to arrive.
     */
    private EventBus eb = EventBus.getDefault();
    private ActionBarDrawerToggle drawerToggle;
    private BottomNavigationView bottomNav;
    private AnnouncementHomeScreenFragment announcementFragment;

    /**
     * In the order of NavDrawerAdapter's rows 1 to 7.
     */
    private String[] navTitles = {"Donations", "Programs", "Fundraiser", "Prayer Times", "Videos", "Announcements", "Settings"};
    /**
     * Must stay the same length and order as navTitles; index i of both arrays describes one
     * drawer row.
     */
    private int[] navIcons = {android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_agenda,
            android.R.drawable.ic_menu_today, android.R.drawable.ic_lock_idle_alarm, android.R.drawable.ic_media_play,
            android.R.drawable.ic_dialog_info, android.R.drawable.ic_menu_preferences};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the masjid_name string resource until "m_name" has been stored.
        getSupportActionBar().setTitle(prefs.getString("m_name", getString(R.string.masjid_name)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(drawerToggle);
        // Called after the listener is attached, so the drawer icon matches the drawer's current
        // open or closed state.
        drawerToggle.syncState();

        RecyclerView navList = (RecyclerView) findViewById(R.id.nav_recycler);
        navList.setLayoutManager(new LinearLayoutManager(this));
        // The contact strings default to "" when they have not been stored yet.
        navList.setAdapter(new NavDrawerAdapter(navTitles, navIcons, prefs.getString("m_name", ""),
                prefs.getString("m_email", ""), prefs.getString("m_phone", ""), prefs.getString("m_address", ""),
                R.drawable.app_logo, drawer));

        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_nav);
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.nav_prayer) {
                    // The badge is cleared before the prayer screen opens, because the user is
                    // about to see the changed times.
                    BottomMenuHelper.removeBadge(bottomNav, R.id.nav_prayer);
                    startActivity(new Intent(HomeActivity.this, MainSalatActivity.class));
                } else if (id == R.id.nav_programs) {
                    startActivity(new Intent(HomeActivity.this, ProgramActivity.class));
                } else if (id == R.id.nav_donate) {
                    startActivity(new Intent(HomeActivity.this, DonationCategoriesActivity.class));
                }
                // True is returned for every item, including unmatched ones, so each tapped item
                // is shown as selected.
                return true;
            }
        });

        announcementFragment = new AnnouncementHomeScreenFragment();
        // replace rather than add, so home_container holds this one fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, announcementFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the home button first and opens or closes the drawer; any other item
        // goes to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky delivers the most recent sticky FCMEvent right away, which is how a
        // message that arrived while paused still reaches onEvent.
        eb.registerSticky(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume so that the next resume can register again and
        // no events reach a paused screen.
        eb.unregister(this);
    }

    public void onEvent(FCMEvent event) {
        String message = event.getData();
        if (message.contains("Iqamah Time Change")) {
            UpdateHelper uh = UpdateHelper.getInstance(this);
            // Snapshot of the list taken before the update, compared position by position with the
            // list after it.
            ArrayList<SalatInfo> before = new ArrayList<>(uh.getSalatList());
            uh.updateSalatInfo(message);
            ArrayList<SalatInfo> after = uh.getSalatList();
            int changed = 0;
            // Counts the positions whose salat_time differs; if only Fajr and Isha moved, changed
            // is 2 and the badge reads "2". The loop assumes the updated list is at least as long
            // as the old one.
            for (int i = 0; i < before.size(); i++) {
                if (!before.get(i).getSalat_time().equals(after.get(i).getSalat_time())) changed++;
            }
            if (changed > 0) {
                BottomMenuHelper.showBadge(this, bottomNav, R.id.nav_prayer, Integer.toString(changed));
            }
            // Removed once handled, so the next registerSticky does not apply the same change
            // again.
            eb.removeStickyEvent(event);
        } else if (message.contains("ANNOUNCEMENT:")) {
            // Keeps the text after the first marker; "x ANNOUNCEMENT:Eid prayer at 8" yields "Eid
            // prayer at 8".
            String text = message.substring(message.indexOf("ANNOUNCEMENT:") + "ANNOUNCEMENT:".length());
            // Same month/day/year form as the stored announcement dates, using today's date.
            String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
            UpdateHelper.getInstance(this).pushAnnouncement(new AnnouncementInfo(text, today));
            // Rebuilt directly so the new card shows now rather than at the fragment's next
            // onResume.
            announcementFragment.initializeAnnouncements();
            // A message containing neither marker is not removed and stays sticky.
            eb.removeStickyEvent(event);
        }
    }
}
