/*
 * Collects a donation amount, a one-time or recurring choice, a month count and the donor's
 * contact details, then opens MainPaymentFormActivity. The view is inflated once in onCreateView.
 * Each onResume runs initializeDonateUI, which looks up the views, attaches the listeners and
 * refills contact fields from default shared preferences. The donate button runs checkEntries,
 * which copies the inputs into the fields. On success it saves the contact details back to
 * preferences and sends everything as extras, with the donation_cat and donation_cat_id values
 * that MainDonationActivity stored.
 */
package com.gallenex.mymohid.Donation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallenex.mymohid.MainPaymentFormActivity;
import com.gallenex.mymohid.R;
import com.gallenex.mymohid.Utils.MyMV;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vi.swipenumberpicker.OnValueChangeListener;
import com.vi.swipenumberpicker.SwipeNumberPicker;

public class DonationAmountFragment extends Fragment {

    private ScrollView donationView;
    private TableRow recNumRow;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private EditText othrTxt;
    private Button otBtn;
    private Button rBtn;
    private TextView uName;
    private TextView uEmail;
    private TextView uPhone;
    private SwipeNumberPicker swipeNumberPicker;
    /**
     * Month count for recurring donations, taken from the swipe picker.
     */
    private int numMonths = 0;
    /**
     * 0 means neither payment button has been chosen. Otherwise it holds MyMV.SINGLE_PAYMENT or
     * MyMV.MULTIPLE_PAYMENT.
     */
    private int paymentType = 0;
    private String donorName = "";
    private String donorEmail= "";
    private String donorPhone = "";
    /**
     * Amount as typed in othrTxt, with no dollar sign.
     */
    private String amount = "";
    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public DonationAmountFragment() {

    }
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =
                inflater.inflate(R.layout.donate_fragment, container, false);


        // No views are wired here; that happens in onResume, after the view exists.
        return rootView;
    }

    /**
     * Runs on every onResume, so each return to this screen clears the entered state except the
     * payment choice the buttons still show, finds the views again and reattaches the listeners.
     * Contact fields are then refilled from preferences.
     */
    private void initializeDonateUI()
    {
        numMonths = 0;
        paymentType = 0;
        donorName = "";
        donorEmail= "";
        donorPhone = "";
        amount = "";

        uName = (TextView) rootView.findViewById(R.id.uname);
        uEmail = (TextView) rootView.findViewById(R.id.emailText);
        uPhone = (TextView) rootView.findViewById(R.id.phoneText);
        donationView = (ScrollView) rootView.findViewById(R.id.donationPaymentView);
        recNumRow = (TableRow) rootView.findViewById(R.id.recNumRow);
        swipeNumberPicker = (SwipeNumberPicker) rootView.findViewById(R.id.number_picker);

        // INVISIBLE hides the month row but keeps its space, so showing it later does not shift
        // the layout.
        recNumRow.setVisibility(View.INVISIBLE);
        btn1 = (Button) rootView.findViewById(R.id.donate_btn1);
        btn2 = (Button) rootView.findViewById(R.id.donate_btn2);
        btn3 = (Button) rootView.findViewById(R.id.donate_btn3);
        btn4 = (Button) rootView.findViewById(R.id.donate_btn4);

        othrTxt = (EditText) rootView.findViewById(R.id.othrTxt);

        otBtn = (Button) rootView.findViewById(R.id.one_time_btn);
        rBtn = (Button) rootView.findViewById(R.id.rec_btn);
        // The buttons keep their selection across a return to this screen, so the choice is read
        // back from them.
        if (rBtn.isSelected()) {
            recNumRow.setVisibility(View.VISIBLE);
            paymentType = MyMV.MULTIPLE_PAYMENT;
        } else if (otBtn.isSelected()) paymentType = MyMV.SINGLE_PAYMENT;

        // Posting defers the scroll until pending layout work, such as the keyboard opening, has
        // run, so the form scrolls to its true bottom.
        View.OnClickListener scrollToBottomListener = new View.OnClickListener(){
            public void onClick(View v) {
                donationView.post(new Runnable() {
                    public void run() {
                        donationView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        };
        uName.setOnClickListener(scrollToBottomListener);
        uEmail.setOnClickListener(scrollToBottomListener);
        uPhone.setOnClickListener(scrollToBottomListener);

        otBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two payment buttons act as a radio pair: selecting one clears the other and
                // sets the month row's visibility and paymentType to match.
                otBtn.setSelected(true);
                rBtn.setSelected(false);
                recNumRow.setVisibility(View.INVISIBLE);
                paymentType = MyMV.SINGLE_PAYMENT;

            }
        });
        rBtn.setOnClickListener( new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rBtn.setSelected(true);
                otBtn.setSelected(false);
                recNumRow.setVisibility(View.VISIBLE);
                paymentType = MyMV.MULTIPLE_PAYMENT;
            }
        });

        othrTxt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetDonationButton();
            }
        });

        // hasFocus is ignored, so the preset highlight is cleared both when the field gains focus
        // and when it loses focus.
        othrTxt.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                resetDonationButton();

            }
        });

        // preset amount buttons: highlight the chosen one and copy its amount into the text field
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDonationButton();
                // The cast holds because this listener is attached only to the four preset
                // buttons.
                Button button = (Button) v;
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(R.drawable.selected_amount);
                // A preset labelled "$50" puts "50" in the field, which checkEntries then reads as
                // the amount.
                othrTxt.setText(button.getText().toString().replace("$", ""));
            }
        };


        // The new value is echoed into the picker's own text and stored. Returning true lets the
        // picker accept the change.
        swipeNumberPicker.setOnValueChangeListener( new OnValueChangeListener() {
            @Override
            public boolean onValueChange(SwipeNumberPicker view, int oldValue, int newValue) {

                String monthSelection = Integer.toString(newValue);
                view.setText(monthSelection);
                numMonths = newValue;
                return true;
            }
        });

        btn1.setOnClickListener(listener);
        btn2.setOnClickListener(listener);
        btn3.setOnClickListener(listener);
        btn4.setOnClickListener(listener);


        final FloatingActionButton donateBtn = (FloatingActionButton) rootView.findViewById(R.id.donate_button);
        donateBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(checkEntries())
                {
                    // commit writes synchronously, so the next populateSignInInfo finds these
                    // values even if the app is closed from the payment form.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("user_name", donorName).commit();
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("user_email", donorEmail).commit();
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("user_phone", donorPhone).commit();
                    Intent intent = new Intent(getContext(), MainPaymentFormActivity.class);

                    intent.putExtra("fragment_type", MyMV.FG_TYPE_DONATION);
                    intent.putExtra("payment_type", paymentType);
                    intent.putExtra("payment_name", donorName);
                    intent.putExtra("payment_email", donorEmail);
                    intent.putExtra("payment_phone", donorPhone);
                    intent.putExtra("payment_amount", amount);
                    intent.putExtra("payment_months", numMonths);
                    // An empty string is sent when no category has been stored yet.
                    intent.putExtra("payment_category", PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("donation_cat", ""));
                    intent.putExtra("payment_category_id", PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("donation_cat_id", ""));

                    getContext().startActivity(intent);
                }
            }

        });


        // Runs after the listeners are attached. Setting text does not fire the click listeners,
        // so the form does not scroll.
        populateSignInInfo();

    }

    /**
     * Reads all inputs into the fields and builds one error message. A missing amount is reported
     * on its own. Otherwise the method checks the name, at least one of phone or email, and the
     * payment choice. It returns true only when no message was built, and a failed check shows the
     * message as a long toast.
     */
    private boolean checkEntries()
    {

        String errMsg = "";
        amount = othrTxt.getText().toString();
        donorName = uName.getText().toString();
        donorEmail= uEmail.getText().toString();
        donorPhone = uPhone.getText().toString();
        // The picker's current value replaces any month count recorded by its change listener.
        numMonths = swipeNumberPicker.getValue();

        if(amount.equals("")) {
            errMsg = "Select or Enter a Donation Amount";
        }
        else {
            if(donorName.equals("")) {
                errMsg += "Name missing";
            }

            if(donorPhone.equals("") && donorEmail.equals("")){
                errMsg += "\nPhone Number or Email Address missing";
            }

            if(paymentType==0) {
                errMsg += "\nSelect One-Time or Recurring Payment";
                // The scroll to the payment buttons runs on the UI thread 1000 ms later, while the
                // toast is showing.
                donationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // This method will be executed once the timer is over
                        donationView.fullScroll(ScrollView.FOCUS_DOWN);


                    }
                }, 1000);
            }
        }

        if(!errMsg.equals("")) {
            // If the name is present, the message starts with a newline.
            Toast.makeText(getActivity(),errMsg, Toast.LENGTH_LONG).show();
            return false;
        }else
            return true;


    }


    /**
     * Each field falls back to an empty string when nothing has been saved yet.
     */
    private void populateSignInInfo()
    {
        uPhone.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_phone", ""));
        uName.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_name", ""));
        uEmail.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_email", ""));
    }

    /**
     * Returns all four preset buttons to a transparent background and black text, undoing the
     * highlight that the preset listener applies.
     */
    private void resetDonationButton()
    {
        btn1.setBackground(this.getResources().getDrawable(R.color.transparent));
        btn2.setBackground(this.getResources().getDrawable(R.color.transparent));
        btn3.setBackground(this.getResources().getDrawable(R.color.transparent));
        btn4.setBackground(this.getResources().getDrawable(R.color.transparent));
        btn1.setTextColor(Color.parseColor("#000000"));
        btn2.setTextColor(Color.parseColor("#000000"));
        btn3.setTextColor(Color.parseColor("#000000"));
        btn4.setTextColor(Color.parseColor("#000000"));
    }

    @Override
    public void onResume() {


        super.onResume();

        // Rebuilding here resets the amount, contact and month state on every return to this
        // screen.
        initializeDonateUI();
    }

}
