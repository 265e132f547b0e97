/*
 * Collects a student's registration for a program and hands it to MainPaymentFormActivity.
 * onCreate only sets up the action bar and scrolls the form to its bottom. onResume calls
 * initializePRattendeeUI, which reads the program's title, id, times and fee terms from the
 * launching intent, fills the views and wires the buttons. The payment buttons set paymentType and
 * amount, and checkEntries validates the form and captures its values into fields. sendRegData
 * then stores the contact details in preferences and starts the payment screen, going through
 * showNameDialog first when no user name is stored.
 */
package com.gallenex.mymohid.PR;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gallenex.mymohid.MainPaymentFormActivity;
import com.gallenex.mymohid.R;
import com.gallenex.mymohid.Utils.MyMV;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vi.swipenumberpicker.SwipeNumberPicker;

import java.math.BigDecimal;

public class PRAttendeeActivity extends AppCompatActivity {

    private ScrollView prAttnScroll;
    /**
     * 0 means no payment option has been chosen yet, which checkEntries rejects; the buttons set
     * MyMV.SINGLE_PAYMENT or MyMV.MULTIPLE_PAYMENT.
     */
    private int paymentType = 0;
    private int numMonths = 0;
    private String regName = "";
    private String regEmail = "";
    private String regPhone = "";
    /**
     * Payment amount passed on as a string: the one-time fee, or the monthly fee times numMonths.
     */
    private String amount = "";
    private String sname = "";
    private String sage = "";
    private String sgender = "";
    private String isRec = "";
    private String prog_fee_rec = "";
    private String prog_fee = "";
    private TextView studentName;
    private TextView uEmail;
    private TextView uPhone;
    private String progTitle = "";
    private String progId = "";
    private String recAllowed = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_attendee_form);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Student Registration");
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.colorAccent),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        prAttnScroll = (ScrollView) findViewById(R.id.prAttendeeScroll);

        // post waits until the layout has run, so the scroll works on measured heights.
        prAttnScroll.post(new Runnable() {
            @Override
            public void run() {

                prAttnScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

    }

    /**
     * Runs on every onResume, so the intent values are read again and the listeners attached again
     * each time the screen comes back.
     */
    private void initializePRattendeeUI(){

        final FloatingActionButton enterPayment = (FloatingActionButton) findViewById(R.id.prgRegBtn);
        String startTime = getIntent().getStringExtra("start_time");
        String endTime = getIntent().getStringExtra("end_time");

        prog_fee = getIntent().getStringExtra("prog_fee_one_time");
        prog_fee_rec = getIntent().getStringExtra("prog_fee_monthly");
        recAllowed = getIntent().getStringExtra("rec_allowed");
        uEmail = (TextView) findViewById(R.id.programRegEmailTxt);
        uPhone = (TextView) findViewById(R.id.programRegPhoneTxt);

        Bundle extras = getIntent().getExtras();
        // A missing or non-numeric month count leaves numMonths at its earlier value, 0 on the
        // first run; the exception is only printed.
        if (extras != null && extras.containsKey("num_months")) {

            try {
                numMonths = Integer.parseInt(getIntent().getStringExtra("num_months"));

            }
            catch(Exception e){e.printStackTrace();}
        }

        uEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls the form to its bottom one second after the email field is tapped.
                prAttnScroll.postDelayed(new Runnable() {
                    public void run() {
                        prAttnScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 1000);
            }

        });

        SwipeNumberPicker numberPicker = (SwipeNumberPicker) findViewById(R.id.prog_number_picker);
        final Button oneTimePayment = (Button) findViewById(R.id.prog_one_time_btn);
        final Button recPayment = (Button) findViewById(R.id.prog_rec_btn);
        final TableRow recNumRow = (TableRow) findViewById(R.id.prog_recNumRow);
        studentName = (TextView) findViewById(R.id.programStudentNameTxt);

        // When recurring payment is not offered, the one-time option is chosen up front and
        // locked, so the user need not tap it. A fee of "0" hides that button too, while
        // paymentType stays set so that checkEntries still passes.
        if(recAllowed.equalsIgnoreCase("N")){
            recPayment.setVisibility(View.GONE);
            paymentType = MyMV.SINGLE_PAYMENT;
            oneTimePayment.setBackgroundTintList(getResources().getColorStateList(R.color.color_selector) );
            oneTimePayment.setTextColor(Color.WHITE);
            oneTimePayment.setClickable(false);
            amount = prog_fee;
            if(amount.equals("0"))
            oneTimePayment.setVisibility(View.GONE);
        }
        // The months row appears only after the recurring option is picked; the picker just
        // displays numMonths and cannot be changed.
        recNumRow.setVisibility(View.INVISIBLE);
        numberPicker.setValue(numMonths, false);
        numberPicker.setEnabled(false);
        numberPicker.setArrowColor(getResources().getColor(R.color.colorAccent));
        progTitle = getIntent().getStringExtra("prog_title");
        progId = getIntent().getStringExtra("prog_id");
        enterPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkEntries loads regName from preferences, so this test sees the stored user
                // name, and the name dialog appears only when none is stored.
                if (checkEntries()) {

                    if (regName.equals(""))
                        showNameDialog();
                    else sendRegData();
                }
            }

        });

        TextView progTitleTextView  = (TextView) findViewById(R.id.progAttendeeTitle);
        progTitleTextView.setText(progTitle);
        TextView timingTextView  = (TextView) findViewById(R.id.prog_timmings);
        timingTextView.setText(startTime + "\nto\n" + endTime);
        String feeTxt = "";

        // With fees "100" and "20" this shows "$100 Single Payment\nOR\n$20 Monthly Payments";
        // otherwise it shows "Fee:\n$100".
        if (recAllowed.equalsIgnoreCase("Y")) {
            feeTxt = "$"+prog_fee+" Single Payment\nOR\n$"+prog_fee_rec + " Monthly Payments";        }
        else{
            feeTxt = "Fee:\n$"+prog_fee;        }

        TextView progFeeTextView  = (TextView) findViewById(R.id.prog_fee);
        progFeeTextView.setText(feeTxt);

        populateSignInInfo();

        oneTimePayment.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                // The two options are exclusive: each click marks its own button as selected and
                // clears the other.
                oneTimePayment.setSelected(true);
                recPayment.setSelected(false);
                recNumRow.setVisibility(View.INVISIBLE);
                paymentType = MyMV.SINGLE_PAYMENT;
                amount = prog_fee;

            }

        });

        recPayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view){
                recPayment.setSelected(true);
                oneTimePayment.setSelected(false);
                recNumRow.setVisibility(View.VISIBLE);
                paymentType = MyMV.MULTIPLE_PAYMENT;


                // The monthly fee times the months, kept exact: "20" × 3 months gives "60" and
                // "20.50" × 3 gives "61.50".
                amount = new BigDecimal(prog_fee_rec).multiply(new BigDecimal(numMonths)).toPlainString();

            } });

    }

    /**
     * An empty name on CONFIRM opens a fresh dialog instead of going on to payment. Tapping
     * outside the dialog does not dismiss it.
     */
    private void showNameDialog() {

        View nameDialogView = getLayoutInflater().inflate(R.layout.name_alert, null);

        final EditText nameEntryText = (EditText) nameDialogView.findViewById(R.id.nameEntry);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(nameDialogView).setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameEntryText.getText().toString();

                if (!name.equals("")) {
                    regName = name;
                    // Stored before sendRegData, which writes the same value again along with
                    // email and phone.
                    PreferenceManager.getDefaultSharedPreferences(PRAttendeeActivity.this).edit().putString("user_name", regName).commit();
                    sendRegData();
                } else
                    showNameDialog();
            }

        }).create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    /**
     * Saving email and phone here lets populateSignInInfo prefill them on the next registration.
     * Student name, age and gender come from the fields captured by checkEntries, so that method
     * must run first.
     */
    private void sendRegData(){

        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("user_name", regName).commit();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("user_email", regEmail).commit();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("user_phone", regPhone).commit();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("donation_type", MyMV.FG_TYPE_PR_FEE).commit();

        Intent intent = new Intent(getBaseContext(), MainPaymentFormActivity.class);
        intent.putExtra("fragment_type", MyMV.FG_TYPE_PR_FEE);
        intent.putExtra("payment_months", numMonths);
        intent.putExtra("payment_type", paymentType);
        intent.putExtra("payment_name", regName);
        intent.putExtra("payment_email", regEmail);
        intent.putExtra("payment_phone", regPhone);
        intent.putExtra("payment_amount", amount);
        intent.putExtra("is_rec", recAllowed);
        intent.putExtra("rec_amnt", prog_fee_rec);
        intent.putExtra("prog_title", progTitle);
        intent.putExtra("prog_id", progId);
        intent.putExtra("student_name", sname);
        intent.putExtra("student_age", sage);
        intent.putExtra("student_gender", sgender);
        startActivity(intent);

    }

    /**
     * Reads every form value into the fields that sendRegData sends, then builds one message
     * listing all problems; any problem shows that message as a long toast and returns false. A
     * missing student name plus both contacts missing gives "Student Name is missing\nPhone Number
     * or Email Address missing". Either a phone or an email alone satisfies the contact check.
     */
    private boolean checkEntries() {

        regName = PreferenceManager.getDefaultSharedPreferences(this).getString("user_name", "");
        regEmail = uEmail.getText().toString();
        regPhone = uPhone.getText().toString();
        sname = studentName.getText().toString();

        TextView ageTextView = (TextView) findViewById(R.id.programAttendeeAgeTxt);
        sage = ageTextView.getText().toString();
        Spinner sgenderSpinner = (Spinner) findViewById(R.id.programAttendeeGenderSpinner);
        sgender = sgenderSpinner.getSelectedItem().toString();

        String messg = "";

        if (sname.equals("")) {
            messg += "Student Name is missing";
        }

        if ((regPhone.equals("")) && (regEmail.equals(""))) {
            messg += "\nPhone Number or Email Address missing";

        }

        // When no payment option is picked, the form scrolls now and again after a second, so the
        // option buttons at its end come into view.
        if (paymentType==0){

            prAttnScroll.smoothScrollTo(0,prAttnScroll.getBottom());
            messg += "\nSelect One-Time or Recurring Payment";
            prAttnScroll.postDelayed(new Runnable() {
                public void run() {
                    prAttnScroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 1000);
        }

        if (!messg.equals("")) {
            Toast.makeText(this, messg, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;


    }

    /**
     * Prefills the contact fields from the values sendRegData saved last time; they stay empty
     * when none are stored.
     */
    private void populateSignInInfo(){
        uEmail.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("user_email", ""));
        uPhone.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("user_phone", ""));

    }

    @Override
    public void onResume() {
        super.onResume();
        initializePRattendeeUI();

    }

}
