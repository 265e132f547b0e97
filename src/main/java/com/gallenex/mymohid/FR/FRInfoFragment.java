/*
 * Builds the fundraiser ticket page inside MainFRActivity, reading its ticket_Details, frDetails
 * and frTarget through casts. Priced tickets fill up to four rows, and each row's quantity picker
 * stores a "title:subtotal|" string in finalOrderArr at its row index. The purchase button first
 * makes sure a name, email and phone are saved in preferences, asking for them in a dialog if not.
 * It then sums the rows, saves quantities and fees, and opens MainPaymentFormActivity with the
 * joined order and total. Share and map buttons use the "fr_details" preference JSON.
 */
package com.gallenex.mymohid.FR;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallenex.mymohid.MainPaymentFormActivity;
import com.gallenex.mymohid.R;
import com.gallenex.mymohid.Utils.MyMV;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vi.swipenumberpicker.OnValueChangeListener;
import com.vi.swipenumberpicker.SwipeNumberPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRInfoFragment extends Fragment {

    private View v;
    /**
     * The four id arrays are parallel: index k names the title, price, row and quantity views of
     * visible row k.
     */
    private int[] frTitleIdArray = new int[]{R.id.frTt1, R.id.frTt2, R.id.frTt3, R.id.frTt4};
    private int[] frPriceIdArray = new int[]{R.id.frTp1, R.id.frTp2, R.id.frTp3, R.id.frTp4};
    /**
     * Price strings for each visible row, read later by populateFrTicketPrefs.
     */
    private String[] frTktPriceStrArray = new String[4];
    private int[] frRowArray = new int[]{R.id.frRow1, R.id.frRow2, R.id.frRow3, R.id.frRow4};
    private int[] frQtyArray = new int[]{R.id.tktQty1, R.id.tktQty2, R.id.tktQty3,R.id.tktQty4};
    /**
     * One "title:subtotal|" entry per row, written only by that row's picker listener;
     * calculateTicketAndSend parses and joins all four in row order.
     */
    private String[] finalOrderArr = new String[4];
    private String finalOrder = "";
    public FRInfoFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fr_main_fragment, container, false);
        // With no ticket data, the purchase button and details block are hidden and
        // initializeFRTicketUI is skipped, so no listeners are attached.
        if(((MainFRActivity)getActivity()).ticket_Details==null || ((MainFRActivity)getActivity()).ticket_Details.length()==0) {
            v.findViewById(R.id.frTktPrchsBtn).setVisibility(View.GONE);
            v.findViewById(R.id.frDetailsRL).setVisibility(View.GONE);
        }else initializeFRTicketUI();
        return v;
    }

    /**
     * Fills the rows and wires the pickers, the purchase button and the share and map buttons. It
     * reads v, so it can only run after onCreateView has inflated it.
     */
    private void initializeFRTicketUI() {
        // Rows start INVISIBLE, which keeps their layout space; only rows with a real price are
        // made visible below.
        initializeTicketRows();
        JSONArray ticket_details = ((MainFRActivity)getActivity()).ticket_Details;
        String tktPrice, tktTitle;
        int k=0;
        // ticket_Details must hold at most four entries, or these fixed arrays are indexed past
        // their end. Prices are stored by visible row k, as the quantities are; a skipped
        // ticket's price is overwritten by the next shown one.
        for(int i=0; i < ticket_details.length(); i++){
            try {
                JSONObject pObject = (JSONObject) ticket_details.get(i);
                tktPrice = pObject.getString("price");
                frTktPriceStrArray[k] = tktPrice;
                tktTitle = pObject.getString("title");
                // An empty price or "0.00" marks a ticket as not on sale: its row stays hidden and
                // k does not advance. For prices "10.00", "0.00" and "5", slot 1 of
                // frTktPriceStrArray first takes "0.00" and then "5", and rows 0 and 1 show $10.0
                // and $5.0.
                if(!tktPrice.equals("") && !tktPrice.equals("0.00")) {
                    v.findViewById(frRowArray[k]).setVisibility(View.VISIBLE);
                    ((TextView)v.findViewById(frTitleIdArray[k])).setText(tktTitle);
                    ((TextView)v.findViewById(frPriceIdArray[k])).setText("$"+Float.parseFloat(tktPrice));
                    k++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Listeners go on all four pickers, including rows that stay hidden.
        for (int i=0; i<4; i++){
            final SwipeNumberPicker s = v.findViewById(frQtyArray[i]);
            // The tag carries the row index into the shared listener code.
            s.setTag(i);
            s.setOnValueChangeListener(new OnValueChangeListener() {
                @Override
                public boolean onValueChange(SwipeNumberPicker view, int oldValue, int newValue) {
                    int index = Integer.parseInt(view.getTag().toString());
                    String ticketTitle = ((TextView)v.findViewById(frTitleIdArray[index])).getText().toString();
                    String ticketPriceStr = ((TextView)v.findViewById(frPriceIdArray[index])).getText().toString();
                    // The unit price is read back from the displayed label. For a row showing "T"
                    // at "$10.0" with a new value of 3, the entry becomes "T:30.0|".
                    float ticketPrice = Float.parseFloat(ticketPriceStr.replace("$",""));
                    view.setText(Integer.toString(newValue));
                    String orderDetail = ticketTitle + ":" + ticketPrice*newValue +"|";
                    finalOrderArr[index] = orderDetail;
                    Log.d("MMHD","Ticket ["+index+"]:"+finalOrderArr[index]);
                    return  true;
                }
            });
        }
        FloatingActionButton purchaseButton = v.findViewById(R.id.frTktPrchsBtn);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When user data is missing, checkUserData opens the dialog, and the dialog's
                // confirm button calls calculateTicketAndSend itself.
                if(checkUserData()) calculateTicketAndSend();
            }
        });

        ScrollView sv = v.findViewById(R.id.fr_detail);
        sv.fullScroll(View.FOCUS_DOWN);

        ImageButton share = v.findViewById(R.id.frShareBtn);
        ImageButton location = v.findViewById(R.id.frLocationButton);
        final String m_name = getActivity().getResources().getString(R.string.masjid_name);

        final String frDetailsJson = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("fr_details","");
        final String tempfrTitle,tempfrDate,tempfrSpeaker,tempfrAddress;
        try {
            // fr_details must hold a fundraiser_details object with all four string fields. If any
            // is missing, the JSONException skips the share and map listeners and leaves the
            // details and target text unset.
            JSONObject frObj = new JSONObject(frDetailsJson).getJSONObject("fundraiser_details");
            tempfrTitle = frObj.getString("fr_title");
            tempfrDate = frObj.getString("fr_date");
            tempfrSpeaker = frObj.getString("fr_speaker");
            tempfrAddress = frObj.getString("fr_address");
            // The ticket link is baseUrl with "plus/kiosk" replaced by "online/ticketing". A base
            // without that part is used unchanged, and a missing base gives "NONE".
            final String ticketLink = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("baseUrl","NONE").replace("plus/kiosk","online/ticketing");
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, m_name+":"+tempfrTitle);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, m_name+":"+tempfrTitle+"\n"+tempfrDate +"\nSPEAKER: "+tempfrSpeaker+"\nClick to purchase ticket\n" + ticketLink);
                    // The share text puts the masjid name with the title, then the date, speaker
                    // and ticket link, each on its own line.
                    getActivity().startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            });

            location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A geo URI with 0,0 and a q parameter asks the map app to search for the
                    // encoded address; setPackage limits the intent to Google Maps.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(tempfrAddress));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
            });

            String frDetails = ((MainFRActivity)getActivity()).frDetails;
            String frTarget = ((MainFRActivity)getActivity()).frTarget;
            ((TextView)v.findViewById(R.id.frDetailsTxt)).setText(frDetails);
            ((TextView)v.findViewById(R.id.frTargetTxt)).setText(frTarget);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean checkUserData(){
        String name = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name","");
        String email = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_email","");
        String phone = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_phone","");
        // All three stored values must be non-empty for the purchase to go ahead without the
        // dialog.
        if(!name.equals("") && !email.equals("") && !phone.equals("")) return true;
        else{
            showUserInfoDialog();
            return false;
        }
    }

    private void showUserInfoDialog(){
        // The dialog's fields are filled with whatever is already saved, so only the missing
        // values need typing.
        View infoLayout = getActivity().getLayoutInflater().inflate(R.layout.user_info_alert,null);
        final EditText nameEntryText = infoLayout.findViewById(R.id.unameEntry);
        final EditText emailEntryText = infoLayout.findViewById(R.id.uemailEntry);
        final EditText phoneEntryText = infoLayout.findViewById(R.id.uphoneEntry);
        nameEntryText.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name",""));
        emailEntryText.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_email",""));
        phoneEntryText.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_phone",""));
        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setView(infoLayout)
                .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEntryText.getText().toString();
                        String email = emailEntryText.getText().toString();
                        String phone = phoneEntryText.getText().toString();
                        // commit() writes synchronously, so the values are saved before the order
                        // is sent. If a field is empty, the button has already dismissed the
                        // dialog, so a new one is shown, filled from the saved preferences.
                        if(!name.equals("") && !email.equals("") && !phone.equals("")){
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("user_name",name).commit();
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("user_email",email).commit();
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("user_phone",phone).commit();
                            calculateTicketAndSend();
                        }else{
                            Toast.makeText(getActivity(),"All fields are required",Toast.LENGTH_SHORT).show();
                            showUserInfoDialog();
                        }
                    }
                })
                .create();
        // Touching outside cannot close the dialog, but the back button still can, which drops the
        // purchase.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    private void calculateTicketAndSend(){
        // The string is cleared first so a repeated purchase does not append to an earlier order.
        finalOrder = "";
        float order_total = 0;
        for (int i=0; i < finalOrderArr.length; i++){
            // Each subtotal is the text after the first ':' with the '|' removed, so "T:30.0|"
            // adds 30.0. Titles must not contain ':', or the wrong part is parsed.
            order_total += Float.parseFloat(finalOrderArr[i].split(":")[1].replace("|", ""));
            finalOrder += finalOrderArr[i];
        }
        // A zero total means no quantity was chosen, so only a toast is shown.
        if(order_total > 0) {
            // The preference and the extra both mark the payment as fundraiser tickets.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("donation_type", MyMV.FG_TYPE_FR_TICKET).commit();
            Intent mainPay = new Intent(getContext(), MainPaymentFormActivity.class);
            mainPay.putExtra("fragment_type", MyMV.FG_TYPE_FR_TICKET);
            mainPay.putExtra("final_order", finalOrder);
            // The total is stored as a float extra, which FRPaymentFragment reads with getFloat.
            mainPay.putExtra("order_total", order_total);
            Log.d("MMHD", "TOTAL:"+order_total);
            // Quantities and fees are committed before the payment screen starts.
            populateFrTicketPrefs();
            getContext().startActivity(mainPay);
        }else Toast.makeText(getActivity(),"Please select a quantity",Toast.LENGTH_SHORT).show();
    }

    /**
     * The suffixes I, F, C and T map to slots 0 to 3 in order. Fees and quantities both come from
     * the visible row.
     */
    private void populateFrTicketPrefs(){
        // The pickers are looked up in the activity's view tree, not in v.
        String qtyI = "" + ((SwipeNumberPicker)getActivity().findViewById(frQtyArray[0])).getValue();
        String qtyF = "" + ((SwipeNumberPicker)getActivity().findViewById(frQtyArray[1])).getValue();
        String qtyC = "" + ((SwipeNumberPicker)getActivity().findViewById(frQtyArray[2])).getValue();
        String qtyT = "" + ((SwipeNumberPicker)getActivity().findViewById(frQtyArray[3])).getValue();

        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("quantity_I",qtyI).commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("quantity_F",qtyF).commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("quantity_C",qtyC).commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("quantity_T",qtyT).commit();

        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("ticket_fee_I",frTktPriceStrArray[0]).commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("ticket_fee_F",frTktPriceStrArray[1]).commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("ticket_fee_C",frTktPriceStrArray[2]).commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("ticket_fee_T",frTktPriceStrArray[3]).commit();
    }


    private void initializeTicketRows(){
        v.findViewById(R.id.frRow1).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.frRow2).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.frRow3).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.frRow4).setVisibility(View.INVISIBLE);
    }
    /**
     * This is called from onResume, so every picker reads 0 whenever the fragment resumes.
     */
    public void initializeSpinners() {
        for (int i=0; i<4; i++){
            ((SwipeNumberPicker)v.findViewById(frQtyArray[i])).setValue(0,true);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        initializeSpinners();
    }

}
