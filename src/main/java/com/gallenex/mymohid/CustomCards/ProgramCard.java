/*
 * A cardslib card that summarises one program from a PRInfo. It shows a title in headerFont, the
 * start and end times, a date or date range, and a fee label. Callers set progInfo, pHeader and
 * headerFont before the library calls setupInnerViewElements. That method formats the
 * month/day/year date strings through the Months table and uses SingleDayProgram to choose between
 * a single date and a range.
 */
package com.gallenex.mymohid.CustomCards;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallenex.mymohid.PR.PRInfo;
import com.gallenex.mymohid.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;

public class ProgramCard extends Card {


    public PRInfo progInfo;
    public Typeface headerFont;
    private Context contxt;

    public String pHeader;
    public String prFee;
    /**
     * The month number minus one indexes this table, so month "3" gives "Mar".
     */
    String[] Months = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};

    public ProgramCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public ProgramCard(Context context) {
        this(context, R.layout.program_card_layout);
    }



    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        TextView  pTimeTxt, pDateTxt, headerTxt;

        // Tapping anywhere on the inner view toggles the card's expanded part.
        setViewToClickToExpand(ViewToClickToExpand.builder().setupView(view));
        prFee = progInfo.pr_fee;
        // Only an exact "" or "0" counts as free. "25" becomes "$25", and "0.00" becomes "$0.00".
        if(prFee.equals("") || prFee.equals("0"))
            prFee = "Free";
        else
            prFee = "$" + prFee;

        headerTxt = (TextView) view.findViewById(R.id.prgTitleText);
        pTimeTxt = (TextView) view.findViewById(R.id.prgTimeTxt);
        pDateTxt = (TextView) view.findViewById(R.id.prgDateTxt);
        headerTxt.setTypeface(headerFont);
        headerTxt.setText(pHeader);
        pTimeTxt.setText(" " + progInfo.start_time + " to " + progInfo.end_time);

        // dates are stored as month/day/year
        String[] startDateArr = progInfo.start_date.split("/");
        String[] endDateArr = progInfo.end_date.split("/");
        // With start 3/5/yyyy and end 3/7/yyyy this prints "Mar 5, yyyy to Mar 7, yyyy". Identical
        // dates print just "Mar 5, yyyy".
        if(!SingleDayProgram(progInfo.start_date, progInfo.end_date))
            pDateTxt.setText(Months[Integer.parseInt(startDateArr[0])-1] + " " + startDateArr[1] + ", " + startDateArr[2] + " to " + Months[Integer.parseInt(endDateArr[0])-1] + " " + endDateArr[1] + ", " + endDateArr[2]);
        else
            pDateTxt.setText(Months[Integer.parseInt(startDateArr[0])-1] + " " + startDateArr[1] + ", " + startDateArr[2]);


        TextView feeTxt = (TextView) view.findViewById(R.id.prFeeText);

        feeTxt.setText(prFee);



    }

    /**
     * Compares month, day and year as text, part by part, and is true only when all three match.
     * Because the comparison is textual, "03" and "3" count as different months.
     */
    private boolean SingleDayProgram(String sD, String eD)
    {


        String[] startDate = sD.split("/");
        String[] endDate = eD.split("/");
        if( startDate[0].equals(endDate[0]))
            if( startDate[1].equals(endDate[1]))
                if( startDate[2].equals(endDate[2]))
                    return true;
                else
                    return false;
            else
                return false;
        else
            return false;
    }

}
