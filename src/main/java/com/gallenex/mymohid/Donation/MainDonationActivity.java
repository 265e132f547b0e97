/*
 * Hosts the donation amount screen. It enables the up button, tints the back arrow and sets the
 * action bar title and subtitle. When the intent carries both the donation_category and
 * category_id extras, it shows the category and stores the category, its id and the donation
 * fragment type in default shared preferences. DonationAmountFragment later reads donation_cat and
 * donation_cat_id from there to build the payment extras.
 */
package com.gallenex.mymohid.Donation;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gallenex.mymohid.R;
import com.gallenex.mymohid.Utils.MyMV;

public class MainDonationActivity extends AppCompatActivity {

    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button otBtn;
    private Button rBtn;
    private EditText othrTxt;

    private String category = "";
    private String categoryId = "";


    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donation_amount_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Your Donation");
        getSupportActionBar().setSubtitle("Payment");
        Drawable icon = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        icon.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(icon);

        // Both extras must be present. Otherwise nothing is written, and the preferences keep
        // whatever an earlier launch stored.
        if (getIntent().hasExtra("donation_category") && getIntent().hasExtra("category_id")) {
            category = getIntent().getExtras().getString("donation_category");
            categoryId = getIntent().getExtras().getString("category_id");
            ((TextView) findViewById(R.id.donationCategoryTitle)).setText(category);
            // Each commit writes synchronously, so the values are stored before the fragment's
            // donate button can read them.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("donation_cat", category).commit();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("donation_cat_id", categoryId).commit();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("donation_type", MyMV.FG_TYPE_DONATION).commit();

        }
    }

}
