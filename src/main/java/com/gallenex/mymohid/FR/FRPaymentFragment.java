/*
 * Shows the ticket summary on the payment screen. The fundraiser title comes from the "fr_details"
 * preference JSON, and the order comes from the "final_order" and "order_total" intent extras set
 * by FRInfoFragment. Rows with a zero amount are hidden, and a confirmation string with the title
 * and total is passed to MainPaymentFormActivity.
 */
package com.gallenex.mymohid.FR;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallenex.mymohid.MainPaymentFormActivity;
import com.gallenex.mymohid.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FRPaymentFragment extends Fragment {

    private View v;
    private int[] frPurchasedTickets = new int[]{R.id.frtpt1,R.id.frtpt2,R.id.frtpt3,R.id.frtpt4};
    private int[] frPurchasedPrice = new int[]{R.id.frtamnt1,R.id.frtamnt2,R.id.frtamnt3,R.id.frtamnt4};
    private int[] frPurchasedRows = new int[]{R.id.frtpr1,R.id.frtpr2,R.id.frtpr3,R.id.frtpr4};

    public FRPaymentFragment() {
        // Required empty public constructor

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fr_ticket_payment_fragment, container, false);
        initializeFRPayment();
        return v;
    }

    private void initializeFRPayment(){
        String frDetailsJson = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("fr_details","");
        try {
            // A JSONException here skips the whole summary, including the title.
            String title = new JSONObject(frDetailsJson).getJSONObject("fundraiser_details").getString("fr_title");
            ((TextView)v.findViewById(R.id.frtktPurchaseTitle)).setText(title);

            // Without both extras, only the title is filled in.
            if(getActivity().getIntent().hasExtra("final_order") && getActivity().getIntent().hasExtra("order_total")) {
                String finalOrder = getActivity().getIntent().getExtras().getString("final_order");
                // '|' is a regex metacharacter, so it is escaped. "A:30.0|B:0.0|C:0.0|D:0.0|"
                // splits into four entries because the trailing empty one is dropped; the loop
                // needs at least four.
                String[] splitOrder = finalOrder.split("\\|");
                for(int i=0; i<4; i++){
                    float amount = Float.parseFloat(splitOrder[i].split(":")[1]);
                    ((TextView)v.findViewById(frPurchasedTickets[i])).setText(splitOrder[i].split(":")[0]);
                    // Amounts above zero are shown; a zero row is removed with GONE rather than
                    // left blank.
                    if(amount > 0.0) ((TextView)v.findViewById(frPurchasedPrice[i])).setText("$" + amount);
                    else v.findViewById(frPurchasedRows[i]).setVisibility(View.GONE);
                }
                ((TextView)v.findViewById(R.id.frtotalT)).setText("$" + getActivity().getIntent().getExtras().getFloat("order_total"));
                // The string carries HTML tags around the title and line breaks for the
                // confirmation text.
                String confirmText = "Ticket Purchase for <br/><b>"+title + "</b><br/>total price :$"+getActivity().getIntent().getExtras().getFloat("order_total");
                ((MainPaymentFormActivity)getActivity()).setConfirmStr(confirmText);
                Log.d("MMHD", "FINAL_ORDER:["+splitOrder.length+"]"+finalOrder);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
