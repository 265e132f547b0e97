/*
 * Shows the fee summary for one program registration, using values read from the fragment's
 * argument bundle: the program title, a payment-type description and a dollar amount. It then
 * builds an HTML-tagged confirmation string from the same values and passes it to the hosting
 * activity, which must be a MainPaymentFormActivity. All of this runs inside onCreateView, after
 * the layout has been inflated into v.
 */
package com.gallenex.mymohid.PR;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallenex.mymohid.MainPaymentFormActivity;
import com.gallenex.mymohid.R;
import com.gallenex.mymohid.Utils.MyMV;

public class PRPaymentFragment extends Fragment {
    private View v;
    public PRPaymentFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // v must be assigned before initializePRPaymentUI runs, because every view lookup there
        // goes through it.
        v = inflater.inflate(R.layout.program_fee_payment_fragment, container, false);
        initializePRPaymentUI();
        return v;
    }

    private void initializePRPaymentUI(){
        TextView purTxt  = (TextView) v.findViewById(R.id.feePurchaseTitle);
        String progTitle = getArguments().getString("program_title");
        purTxt.setText(progTitle);

        // The payment type decides which amount key is read: payment_amount for a single payment,
        // rec_amount for any other value.
        int pType = getArguments().getInt("payment_type");
        String paymentInfo, classFeeTxt ;
        if (pType == MyMV.SINGLE_PAYMENT){//single payment
            paymentInfo = "Single Payment";
            classFeeTxt = "$" + getArguments().getString("payment_amount");
            ((TextView) v.findViewById(R.id.classFee)).setText(classFeeTxt);
            ((TextView) v.findViewById(R.id.classFeeTotalTxt)).setText(classFeeTxt);
        } else {//recurring payment
            int recMonths = getArguments().getInt("payment_months");
            // The line break puts the month count on its own line, e.g. 6 months gives "Monthly
            // for" then "6 months"; the same text ends the confirmation string.
            paymentInfo = "Monthly for\n" + recMonths + " months";
            classFeeTxt = "$" + getArguments().getString("rec_amount");
            ((TextView) v.findViewById(R.id.classFee)).setText(classFeeTxt);
            ((TextView) v.findViewById(R.id.classFeeTotalTxt)).setText(classFeeTxt);
        }
        ((TextView) v.findViewById(R.id.paymentTypeTxt)).setText(paymentInfo);
        //create confirm text and hand it to the Activity
        String confirmText = "Registration for <br/><b>" + progTitle + "</b><br/>" + classFeeTxt + " " + paymentInfo;
        ((MainPaymentFormActivity)getActivity()).setConfirmStr(confirmText);
    }
}
