/*
 * Opens a preference screen chosen by the caller. onCreate copies the "menu_type" resource id from
 * the intent into PrefsFragment's arguments, and the fragment inflates that XML when it is
 * created. Without the extra, R.xml.prefs is used.
 */
package com.gallenex.mymohid;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the preference screen named by the "menu_type" extra.
 */
public class SettingsPref extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");
        Drawable icon = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        icon.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(icon);

        PrefsFragment fragment = new PrefsFragment();
        Bundle args = new Bundle();
        // Passed through arguments rather than a field, so a fragment recreated by the framework
        // still inflates the same screen.
        args.putInt("menu_type", getIntent().getIntExtra("menu_type", R.xml.prefs));
        fragment.setArguments(args);
        // android.R.id.content makes the fragment the activity's whole content, so no layout is
        // set. The platform FragmentManager is used because PreferenceFragment is a platform
        // fragment.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    public static class PrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(getArguments().getInt("menu_type"));
        }
    }
}
