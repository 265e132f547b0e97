/*
 * Fills the expanded part of a program card from a PRInfo: days offered, fee text and extra
 * details, with headings in headingsFont. Its register button starts PRAttendeeActivity with the
 * program's title, id, times and fee terms as extras. Its share button sends a plain-text summary
 * through the system chooser. progDetails must be set before the card's views are built, because
 * setupInnerViewElements reads it without a null check.
 */
package com.gallenex.mymohid.PR;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gallenex.mymohid.R;

import it.gmariotti.cardslib.library.internal.CardExpand;

public class CustomExpandCard  extends CardExpand {

    public PRInfo progDetails;
    public Typeface headingsFont;

    Context cntxt;

    public CustomExpandCard(Context context) {

        super(context, R.layout.programs_inner_expand);
        this.cntxt = context;
    }


    @Override
    public void setupInnerViewElements(final ViewGroup parent, final View view) {

        // Nothing is bound when no view is supplied.
        if (view == null) return;

        ImageButton shareText = (ImageButton) view.findViewById(R.id.shareProgDetails);
        final String masjidName = cntxt.getResources().getString(R.string.masjid_name);

        Button registerProgram = (Button) view.findViewById(R.id.prRegBtn);

        TextView daysOffered = (TextView) view.findViewById(R.id.daysOfferedTextView);
        TextView fee = (TextView) view.findViewById(R.id.feeDetailsText);

        TextView daysOfferedTitle = (TextView) view.findViewById(R.id.daysOfferedTitleText);
        daysOfferedTitle.setTypeface(headingsFont);

        final String pr_days = progDetails.pr_days;
        daysOffered.setText(pr_days);

        daysOfferedTitle = (TextView) view.findViewById(R.id.daysOfferedTitleText);
        daysOfferedTitle.setTypeface(headingsFont);

        // With pr_fee "100", is_rec "y", rec_amount "20" and rec_months "6" the text is "$100 (One
        // Time)\nOR\n$20/month for 6 months". An is_rec other than Y in any case leaves only the
        // first line.
        String fee_txt = "$" + progDetails.pr_fee + " (One Time)";

         if(progDetails.is_rec.equalsIgnoreCase("Y")){
             fee_txt+="\nOR\n$"+ progDetails.rec_amount + "/month for " + progDetails.rec_months + " months" ;
         }

        fee.setText(fee_txt);

        TextView detailsHeadingText = (TextView) view.findViewById(R.id.detailsHeadingText);
        detailsHeadingText.setTypeface(headingsFont);

        TextView detailsTextView = (TextView) view.findViewById(R.id.detailsTextView);
        detailsTextView.setText(progDetails.pr_adl_info);

        View.OnClickListener regButtonListener = new View.OnClickListener() {
            // Opens the student registration form
            public void onClick(View v) {

                // These extra keys are the ones PRAttendeeActivity reads. num_months travels as a
                // string and is parsed there with Integer.parseInt.
                Intent intent = new Intent(getContext(), PRAttendeeActivity.class);
                intent.putExtra("prog_title", progDetails.prog_title);
                intent.putExtra("prog_id", progDetails.prog_id);
                intent.putExtra("start_time", progDetails.start_time.replace("-", ":"));
                intent.putExtra("end_time", progDetails.end_time.replace("-", ":"));
                intent.putExtra("prog_fee_one_time", progDetails.pr_fee);
                intent.putExtra("prog_fee_monthly", progDetails.rec_amount);
                intent.putExtra("num_months", progDetails.rec_months);
                intent.putExtra("rec_allowed", progDetails.is_rec);
                getContext().startActivity(intent);
            }

        };


        // Built once when the views are bound, so the shared text carries the fee text and days
        // shown at that moment.
        final String sharingDetails = masjidName + ":" + "\n" + progDetails.prog_title + ":Timing [" + progDetails.start_time + " to " + progDetails.end_time + "]" + "\nDays [" + pr_days + "]" + "\nFee [" + fee_txt + "]";

        shareText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String progName = progDetails.prog_title;
                String emailSubject = masjidName + ":" + progName;
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharingDetails);
                cntxt.startActivity(Intent.createChooser(sendIntent, "Share via"));

            }

        });
        registerProgram.setOnClickListener(regButtonListener);


    }}
