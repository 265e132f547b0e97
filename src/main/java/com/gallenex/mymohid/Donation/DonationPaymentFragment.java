/*
 * Shows the donation summary inside MainPaymentFormActivity. It reads payment_type,
 * payment_amount, payment_months and payment_category from the arguments and fills the header,
 * category and amount views. It then passes a confirmation string to the host through
 * setConfirmStr. Arguments must be set before the view is created, and the host must be a
 * MainPaymentFormActivity because of the cast.
 */
package com.gallenex.mymohid.Donation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallenex.mymohid.MainPaymentFormActivity;
import com.gallenex.mymohid.R;
import com.gallenex.mymohid.Utils.MyMV;

public class DonationPaymentFragment extends Fragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =
                inflater.inflate(R.layout.donation_payment_fragment, container, false);

        initializeDonationPaymentUI();

        return rootView;
    }

    private void initializeDonationPaymentUI()
    {
        int payType = getArguments().getInt("payment_type");
        String payment = getArguments().getString("payment_amount");
        int numMonths = getArguments().getInt("payment_months");
        String payCategory = getArguments().getString("payment_category");
        String header = "";

        TextView catTitle = (TextView) rootView.findViewById(R.id.donationCatTitle);
        catTitle.setText(payCategory);
        TextView catSubTitle = (TextView) rootView.findViewById(R.id.donationCatSubtitle);

        // With amount "50", single gives "Single payment of $50" and recurring for 3 months gives
        // "Monthly payment of $50 /month for 3 months". Any other type leaves the header empty.
        if(payType == MyMV.SINGLE_PAYMENT)
            header = "Single payment of $" + payment;
        else if(payType == MyMV.MULTIPLE_PAYMENT)
            header = "Monthly payment of $" + payment + " /month for " + numMonths + " months";

        catSubTitle.setText(header);
        // The two TextView variables are reused for the second set of views, which repeat the
        // category and amount.
        catTitle = (TextView) rootView.findViewById(R.id.donation_category);
        catTitle.setText(payCategory);
        catSubTitle = (TextView) rootView.findViewById(R.id.donation_amount);
        catSubTitle.setText("$" + payment);

        catSubTitle = (TextView) rootView.findViewById(R.id.total_donation_amount);
        catSubTitle.setText("$" + payment);

        // Wraps the category in bold tags between line-break tags, followed by the payment line,
        // to form the text handed to the host activity.
        header = "Donation for <br/><b>" + payCategory + "</b><br/>" + header;

        ((MainPaymentFormActivity)(getActivity())).setConfirmStr(header);


    }


}
