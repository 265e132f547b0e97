/*
 * Checks HomeActivity after the first sync. It covers the drawer header filled from the synced
 * masjid details, each drawer row and bottom navigation item opening its screen, the header's
 * contact taps, and the fundraiser row's check of fr_details. Drawer rows are reached through the
 * row helper, and started intents are read with the base class's started().
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gallenex.mymohid.Announcements.AnnouncementActivity;
import com.gallenex.mymohid.Donation.DonationCategoriesActivity;
import com.gallenex.mymohid.FR.MainFRActivity;
import com.gallenex.mymohid.PR.ProgramActivity;
import com.gallenex.mymohid.salat.MainSalatActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

    /**
     * findViewHolderForAdapterPosition returns null for positions not yet laid out. Scrolling and
     * idling first makes the holder exist.
     */
    private static View row(HomeActivity home, int position) {
        RecyclerView nav = home.findViewById(R.id.nav_recycler);
        nav.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return nav.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void drawerShowsTheMasjidAndOpensEachScreen() throws Exception {
        // Recreating the screen right after it opens checks that a turned device still shows
        // exactly one child in home_container.
        HomeActivity home = turn(open(HomeActivity.class, firstStart()));
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.home_container)).getChildCount());
        View header = row(home, 0);
        assertEquals("Sandbox Masjid", ((TextView) header.findViewById(R.id.m_name_slider)).getText().toString());
        assertEquals("info@sandbox-masjid.example", ((TextView) header.findViewById(R.id.email)).getText().toString());
        assertEquals("100 Main St Suite 1 Chicago IL USA 60601", ((TextView) header.findViewById(R.id.masjidAddress)).getText().toString());

        // The array is indexed by position - 1. The null at row 5 marks the entry that only shows
        // the coming-soon toast and starts nothing.
        Class<?>[] screens = {DonationCategoriesActivity.class, ProgramActivity.class, MainFRActivity.class,
                MainSalatActivity.class, null, AnnouncementActivity.class, SettingsPref.class};
        for (int position = 1; position <= 7; position++) {
            row(home, position).performClick();
            if (screens[position - 1] == null) {
                assertEquals("COMING SOON ....", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(home).getNextStartedActivity());
            } else {
                Intent intent = started(home, screens[position - 1]);
                // Row 7 opens settings with the prefs XML as its menu_type.
                if (position == 7) assertEquals(R.xml.prefs, intent.getIntExtra("menu_type", 0));
            }
        }

        BottomNavigationView bottomNav = home.findViewById(R.id.bottom_nav);
        // Setting the selected item runs the same listener a tap would, so each item starts its
        // screen.
        bottomNav.setSelectedItemId(R.id.nav_programs);
        started(home, ProgramActivity.class);
        bottomNav.setSelectedItemId(R.id.nav_donate);
        started(home, DonationCategoriesActivity.class);
        bottomNav.setSelectedItemId(R.id.nav_prayer);
        started(home, MainSalatActivity.class);

        // The home button opens the drawer. Idling for a second lets its opening animation run,
        // and the window is drawn once before the start drawer's visibility is read.
        shadowOf(home).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void headerTapsOpenSiteMailDialerAndMap() throws Exception {
        HomeActivity home = open(HomeActivity.class, firstStart());
        View header = row(home, 0);
        header.findViewById(R.id.m_name_slider).performClick();
        assertEquals("https://sandbox-masjid.example", shadowOf(home).getNextStartedActivity().getDataString());
        header.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@sandbox-masjid.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        header.findViewById(R.id.masjidPhone).performClick();
        assertEquals("tel:630-555-0100", shadowOf(home).getNextStartedActivity().getDataString());

        // With nothing able to handle a geo link, the address tap starts no activity.
        header.findViewById(R.id.masjidAddress).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Registering an activity with a VIEW filter for the geo scheme makes the same tap start a
        // geo intent. The intent carries the address URL-encoded in q.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(maps, geo);
        header.findViewById(R.id.masjidAddress).performClick();
        assertEquals("geo:0,0?q=100%20Main%20St%20Suite%201%20Chicago%20IL%20USA%2060601", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void fundraiserRowNeedsAnEvent() throws Exception {
        HomeActivity home = open(HomeActivity.class, firstStart());
        // An empty fr_details gives the no-fundraiser toast and opens nothing.
        prefs.edit().putString("fr_details", "").commit();
        row(home, 3).performClick();
        assertEquals("No Fundraiser found !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        prefs.edit().putString("fr_details", "No Event:none?").commit();
        // Resetting the toasts lets a null latest toast prove that the No Event value shows
        // nothing at all.
        ShadowToast.reset();
        row(home, 3).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
