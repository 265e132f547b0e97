/*
 * Shows the announcements screen. It sets the list layout and the action bar title, tints the back
 * arrow with the accent colour, and then puts an AnnouncementHomeScreenFragment into the
 * announce_container view, where the list itself is built.
 */
package com.gallenex.mymohid.Announcements;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.gallenex.mymohid.R;

public class AnnouncementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_list);
        getSupportActionBar().setTitle("Announcements");

            // SRC_ATOP paints the accent colour only over the arrow's opaque pixels, so the arrow
            // keeps its shape but changes colour.
            Drawable icon = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            icon.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(icon);

        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, such as one restored after a
        // configuration change, so the container holds exactly one home fragment.
        fragTransaction.replace(R.id.announce_container, new AnnouncementHomeScreenFragment());
        fragTransaction.commit();
    }
}
