/*
 * Lists the stored prayer times and highlights one of them. onResume rebuilds the list from
 * UpdateHelper and registers as a sticky subscriber, and onPause unregisters. A "SALAT_UPDATE"
 * event stores its index in markedIdx and rebuilds the list. Each row compares its entry's
 * salat_tag with markedIdx to pick its background, and entries with an empty title are left out.
 */
package com.gallenex.mymohid.salat;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallenex.mymohid.FCM.FCMEvent;
import com.gallenex.mymohid.R;
import com.gallenex.mymohid.UpdateHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The day's prayers: title, adhan and iqamah time, or the entry's text. The row of the prayer in
 * the latest SALAT_UPDATE event is marked.
 */
public class MainSalatActivity extends AppCompatActivity {

    private EventBus eb = EventBus.getDefault();
    private ListView salatListView;
    /**
     * -1 matches no row until a SALAT_UPDATE event sets it.
     */
    private int markedIdx = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salat_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Prayer Times");
        Drawable icon = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        icon.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(icon);
        salatListView = (ListView) findViewById(R.id.salatList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Built before registering, so the list shows even when no event is pending.
        showSalatList();
        // A sticky SALAT_UPDATE posted before the screen opened arrives here and marks its row. It
        // is not removed, so it marks the row again on each resume until a newer event replaces
        // it.
        eb.registerSticky(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        eb.unregister(this);
    }

    public void onEvent(FCMEvent event) {
        // Any other FCMEvent text is ignored here, including the messages HomeActivity handles.
        if (event.getData().equals("SALAT_UPDATE")) {
            markedIdx = event.getIdx();
            showSalatList();
        }
    }

    private void showSalatList() {
        ArrayList<SalatInfo> rows = new ArrayList<>();
        for (SalatInfo salatInfo : UpdateHelper.getInstance(this).getSalatList()) {
            // Because rows are skipped, adapter positions can differ from salat_tag; this is why
            // marking compares tags, not positions.
            if (!salatInfo.getSalat_title().equals("")) rows.add(salatInfo);
        }
        salatListView.setAdapter(new ArrayAdapter<SalatInfo>(this, R.layout.salat_row, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is ignored, so no recycled
                // row carries an old background.
                View row = getLayoutInflater().inflate(R.layout.salat_row, parent, false);
                SalatInfo salatInfo = getItem(position);
                // Maghrib keeps its text and shows the computed sunset beside it.
                String iqamah = salatInfo.getSalat_text_string().equals("") ? salatInfo.getSalat_time()
                        : salatInfo.getSalat_text_string() + " (" + salatInfo.getSalat_time() + ")";
                ((TextView) row.findViewById(R.id.salatTitle)).setText(salatInfo.getSalat_title());
                ((TextView) row.findViewById(R.id.salatAdhan)).setText(salatInfo.getMhid_adhan_time());
                ((TextView) row.findViewById(R.id.salatIqamah)).setText(iqamah);
                // With markedIdx 2, the row whose tag is 2 is coloured wherever it sits in the
                // list; every other row is set back to transparent.
                row.setBackgroundColor(salatInfo.getSalat_tag() == markedIdx ? getResources().getColor(R.color.markedRow) : Color.TRANSPARENT);
                return row;
            }
        });
    }
}
