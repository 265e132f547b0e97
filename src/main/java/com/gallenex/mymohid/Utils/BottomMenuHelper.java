/*
 * Adds or replaces a small text badge on one item of a bottom navigation bar by inflating a badge
 * layout into that item's view. The badge is recognised later only by the item's child count.
 */
package com.gallenex.mymohid.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.gallenex.mymohid.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomMenuHelper {

    /**
     * Removing first means repeated calls replace the badge instead of stacking several. The id
     * must name an item in this navigation view.
     */
    public static void showBadge(Context context, BottomNavigationView
            bottomNavigationView, @IdRes int itemId, String value) {
        removeBadge(bottomNavigationView, itemId);
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        View badge = LayoutInflater.from(context)
                .inflate(R.layout.layout_bottomnav_badge, bottomNavigationView, false);
        TextView text = badge.findViewById(R.id.badge_text_view);
        text.setText(value);
        itemView.addView(badge);
    }

    public static void removeBadge(BottomNavigationView bottomNavigationView,
                             @IdRes int itemId) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        // A third child is taken to be the badge added by showBadge; with any other count nothing
        // is removed.
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }
}
