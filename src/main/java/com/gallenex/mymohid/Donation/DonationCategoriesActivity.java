/*
 * Shows the donation categories saved in the default shared preferences under "categories" as a
 * JSON array. A tap passes the chosen category's name and id on to MainDonationActivity. onCreate
 * styles the action bar, parses the array into two parallel lists and then binds the names to a
 * ListView, so the list's row positions match the list indices.
 */
package com.gallenex.mymohid.Donation;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallenex.mymohid.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the synced "categories"; a tap opens MainDonationActivity for that category.
 */
public class DonationCategoriesActivity extends AppCompatActivity {

    /**
     * categories and categoryIds are filled side by side, one pair per JSON object, so index i of
     * each describes the same category; the click handler relies on this to pair a row with its
     * id.
     */
    private ArrayList<String> categories = new ArrayList<>();
    private ArrayList<String> categoryIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donation_categories);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Donations");
        // The back arrow is tinted with colorAccent; SRC_ATOP keeps the icon's shape and replaces
        // its colour.
        Drawable icon = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        icon.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(icon);

        try {
            // A missing key falls back to "[]", which gives an empty list rather than an error. A
            // JSONException is only printed, and the screen shows whatever was added before it.
            JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(this).getString("categories", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject category = array.getJSONObject(i);
                categories.add(category.getString("cat"));
                categoryIds.add(category.getString("cat_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView categoryList = (ListView) findViewById(R.id.categoryList);
        categoryList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categories));
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DonationCategoriesActivity.this, MainDonationActivity.class);
                // position indexes both lists, so these extras are the tapped row's name and its
                // matching id.
                intent.putExtra("donation_category", categories.get(position));
                intent.putExtra("category_id", categoryIds.get(position));
                startActivity(intent);
            }
        });
    }
}
