/*
 * A cardslib card that shows one announcement with its date. Callers set the public announcement,
 * date and announcementFont fields before the library binds the card, because
 * setupInnerViewElements reads them when it fills the two text views.
 */
package com.gallenex.mymohid.CustomCards;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallenex.mymohid.R;

import it.gmariotti.cardslib.library.internal.Card;

public class AnnouncementCard extends Card {

    public String announcement;
    private Context contxt;
    public String date;
    public Typeface announcementFont;


    public AnnouncementCard(Context context) {
        // Cards built with only a context use the standard announcement card layout.
        this(context, R.layout.announcements_card_layout);
    }

    public AnnouncementCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        TextView announceTxt = (TextView) view.findViewById(R.id.announceTxt);
        TextView dateTxt = (TextView) view.findViewById(R.id.announceDateTxt);
        announceTxt.setTypeface(announcementFont);

        // Every hyphen in the text is shown as a colon, so "Starts 5-30 PM" appears as "Starts
        // 5:30 PM".
        announceTxt.setText(announcement.replaceAll("-", ":" ));
        dateTxt.setText(date);

    }

}
