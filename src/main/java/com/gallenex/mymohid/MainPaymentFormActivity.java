/*
 * Collects card details for a donation, fundraiser ticket or program fee, confirms them in a
 * dialog and posts them as a form-encoded request. The intent's fragment_type picks which payment
 * fragment fills the container and which extras and preferences are copied into fields. The pay
 * button opens the confirmation dialog only when the required card fields are filled. Submitting
 * routes by the stored donation_type preference to one of four senders, each starting from
 * populateBasicParams and ending in postURLdata. processTransactionResult then turns the reply
 * text into the dialog's final message and an Answers purchase event.
 */
package com.gallenex.mymohid;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.cardform.view.CardForm;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.gallenex.mymohid.Donation.DonationPaymentFragment;
import com.gallenex.mymohid.FR.FRPaymentFragment;
import com.gallenex.mymohid.PR.PRPaymentFragment;
import com.gallenex.mymohid.Utils.HttpPOSTHelper;
import com.gallenex.mymohid.Utils.MyMV;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog views are held in fields because showConfirmationDialog, sendPayment and
 * processTransactionResult all change the same open dialog across separate calls.
 */
public class MainPaymentFormActivity extends AppCompatActivity {

    private CardForm cardForm;
    private Button mainPaymentBtn;
    private ImageButton ccPayBtn, paypalPayBtn, scanPayBtn;
    private TextView transDetailsTxt, transDetailHeader;
    private AlertDialog transDetailsDialog;
    private Button cancelBtn, submitBtn;
    private CircularProgressView waitBar;
    private View waitSep;

    private Typeface robotoCond, robotoCondB, robotoThin, robotoMed;

    /**
     * Recurring month count for donations, sent as number_of_months only when paymentType is
     * MyMV.MULTIPLE_PAYMENT.
     */
    protected int numMonths = 0;
    /**
     * Compared with MyMV.MULTIPLE_PAYMENT by every sender to decide between a single and a
     * recurring request.
     */
    private int paymentType = 0;
    private String donorName = "", donorEmail = "", donorPhone = "", studentName="", studentGender="", studentAge="";
    /**
     * Amount is kept as the exact string placed in the request's amount field.
     */
    private String amount = "", category = "", category_id = "0";
    private String frTicketFinalOrder = "";

    private int numMonthsPR = 0;
    /**
     * Program-fee values from the intent; amountPR of exactly "0" switches the screen to a
     * registration-only confirm button.
     */
    private String amountPR = "", isRecurringPR = "N", monthlyFeePR = "";
    private String progTitle = "", progId = "";

    private int currentBtn = 0;
    /**
     * HTML shown in the confirmation dialog, rendered with Html.fromHtml.
     */
    private String confirmStr = "";
    private ScrollView mainSV;
    private TableRow pMethodsRow;

    /**
     * Set from the intent in updateFragment and used only to word the success message; request
     * routing uses the donation_type preference instead.
     */
    private int fragment_type = 0;

    private String frTitle = "";
    private String fr_id = "";
    private String frDonation_category = "";
    private String frDonation_category_id = "";

    /**
     * Indexed by the value getCType returns: 0 Visa, 1 Mastercard, 2 Discover, 3 Amex, 4 the
     * fallback, which reuses the Visa image.
     */
    private int[] ccCardImageArray = {
            R.drawable.visa_card,
            R.drawable.master_card,
            R.drawable.discover_card,
            R.drawable.amex_card,
            R.drawable.visa_card

    };
    /**
     * Same index order as ccCardImageArray, so one getCType index gives both the image and the
     * code that populateBasicParams sends as cc_type.
     */
    private String[] cardTypesArray = {
            "V",
            "M",
            "D",
            "X",
            "DINERSCLUB"
    };

    /**
     * Looks up the views used later by onResume and the dialog code; the card form itself is
     * configured on each resume, not here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Payment");

        // Tints the back arrow with colorAccent; SRC_ATOP keeps the arrow's shape and replaces
        // only its colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        robotoCond = Typeface.createFromAsset(getAssets(),"RobotoCondensed-Regular.ttf");
        robotoCondB = Typeface.createFromAsset(getAssets(),"RobotoCondensed-Bold.ttf");
        robotoThin = Typeface.createFromAsset(getAssets(),"Roboto-Thin.ttf");
        robotoMed = Typeface.createFromAsset(getAssets(),"Roboto-Medium.ttf");

        mainPaymentBtn =  findViewById(R.id.paymentBtn);
        ccPayBtn = findViewById(R.id.ccPayButton);
        paypalPayBtn = findViewById(R.id.paypalPayButton);
        scanPayBtn =  findViewById(R.id.scanBtn);

        mainSV = (ScrollView) findViewById(R.id.main_payment_view);
        // Scrolls the page to its bottom once, 1000 ms after creation.
        mainSV.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainSV.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 1000);

        pMethodsRow = (TableRow)findViewById(R.id.paymentMethodsTR);

    }

    /**
     * Does nothing when the intent has no fragment_type extra, leaving fragment_type at its
     * previous value, 0 on first run.
     */
    private void updateFragment(){
        if (getIntent().hasExtra("fragment_type")) {
            fragment_type = getIntent().getExtras().getInt("fragment_type");

            // Both donation types share one handler, so a fundraiser donation reads the same
            // payment_* extras as a plain donation.
            switch (fragment_type) {
                case MyMV.FG_TYPE_DONATION:
                case MyMV.FG_TYPE_FR_DONATION:
                    getSupportActionBar().setSubtitle("Donation");
                    updateDonationInfo();
                    break;
                case MyMV.FG_TYPE_FR_TICKET:
                    getSupportActionBar().setSubtitle("Ticket Purchase");
                    updateFRticketInfo();
                    break;
                case MyMV.FG_TYPE_PR_FEE:
                    getSupportActionBar().setSubtitle("Program Fee Payment");
                    updatePRInfo();
                    break;
                default:
                    getSupportActionBar().setSubtitle("");
                    break;
            }
        }
    }

    /**
     * Reads the stored fundraiser JSON for title and category, then shows the ticket payment
     * fragment and copies donor data from preferences.
     */
    private void updateFRticketInfo() {
        String frDetails = PreferenceManager.getDefaultSharedPreferences(this).getString("fr_details", "");
        // The fragment swap and the donor fields all sit inside the try, so a missing
        // fundraiser_details, fr_title, cat or cat_id key skips all of them.
        try {
            JSONObject th = new JSONObject(frDetails);
            JSONObject det = th.getJSONObject("fundraiser_details");
            frTitle = det.getString("fr_title");

            frDonation_category = det.getString("cat");

            frDonation_category_id = det.getString("cat_id");


            Fragment newPayFragment = new FRPaymentFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, newPayFragment);
            ft.commit();

            // Kept from the intent as received; the ticket request itself is built from the
            // quantity_* and ticket_fee_* preferences.
            frTicketFinalOrder = getIntent().getStringExtra("final_order");

            donorName = PreferenceManager.getDefaultSharedPreferences(this).getString("user_name", "");
            donorEmail = PreferenceManager.getDefaultSharedPreferences(this).getString("user_email", "");
            donorPhone = PreferenceManager.getDefaultSharedPreferences(this).getString("user_phone", "");
            fr_id = PreferenceManager.getDefaultSharedPreferences(this).getString("fr_event_id", "");


            // The float extra is turned into text by concatenation, so an order_total of 25f
            // becomes "25.0"; with no extra the amount stays empty.
            amount = (getIntent().getExtras().containsKey("order_total")) ? getIntent().getExtras().getFloat("order_total") + "" : "";


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies donation extras into fields and passes months, type, amount and category to the
     * donation fragment as arguments.
     */
    private void updateDonationInfo() {
        Bundle b = new Bundle();
        Fragment newPayFragment = new DonationPaymentFragment();

        numMonths = getIntent().getIntExtra("payment_months", 0);
        paymentType = getIntent().getIntExtra("payment_type", 0);
        donorName = getIntent().getStringExtra("payment_name");
        donorEmail = getIntent().getStringExtra("payment_email");
        donorPhone = getIntent().getStringExtra("payment_phone");
        amount = getIntent().getStringExtra("payment_amount");
        category = getIntent().getStringExtra("payment_category");
        category_id = getIntent().getStringExtra("payment_category_id");

        // Mirrors the category into the fundraiser fields because sendFRDonation reads
        // frDonation_category and frDonation_category_id, not category.
        frDonation_category = category;
        frDonation_category_id = category_id;

        b.putInt("payment_months", numMonths);
        b.putInt("payment_type", paymentType);
        b.putString("payment_amount", amount);
        b.putString("payment_category", category);

        newPayFragment.setArguments(b);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, newPayFragment);
        ft.commit();
    }

    /**
     * Copies program-fee and student extras into fields and hands the fee figures and program
     * title to the program fragment.
     */
    private void updatePRInfo() {
        Bundle b = new Bundle();

        Fragment newPayFragment = new PRPaymentFragment();

        numMonthsPR = getIntent().getIntExtra("payment_months", 0);
        paymentType = getIntent().getIntExtra("payment_type", 0);
        donorName = getIntent().getStringExtra("payment_name");
        donorEmail = getIntent().getStringExtra("payment_email");
        donorPhone = getIntent().getStringExtra("payment_phone");
        amountPR = getIntent().getStringExtra("payment_amount");
        isRecurringPR = getIntent().getStringExtra("is_rec");
        monthlyFeePR = getIntent().getStringExtra("rec_amnt");
        progTitle = getIntent().getStringExtra("prog_title");
        progId = getIntent().getStringExtra("prog_id");
        studentName = getIntent().getStringExtra("student_name");
        studentAge = getIntent().getStringExtra("student_age");
        studentGender = getIntent().getStringExtra("student_gender");

        b.putInt("payment_months", numMonthsPR);
        b.putInt("payment_type", paymentType);
        b.putString("payment_amount", amountPR);
        b.putString("rec_amount", monthlyFeePR);
        b.putString("program_title", progTitle);

        newPayFragment.setArguments(b);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, newPayFragment);
        ft.commit();

        // Only the exact string "0" counts as free: the payment methods row is hidden and the main
        // button is relabelled, while "0.00" keeps the normal layout.
        if(amountPR.equals("0")){
            pMethodsRow.setVisibility(View.GONE);
            mainPaymentBtn.setVisibility(View.VISIBLE);
            mainPaymentBtn.setText("CONFIRM REGISTRATION");
        }

    }

    /**
     * Runs on every resume. The card form is set up first, which also resets the holder name to
     * the stored user_name. The intent's fragment then replaces the one shown, and its data are
     * applied.
     */
    public void onResume(){
        super.onResume();

        initializePaymentView();
        updateFragment();

    }

    /**
     * Stores the HTML that the next showConfirmationDialog renders; if it is never set, the dialog
     * body is empty.
     */
    public void setConfirmStr(String mStr){
        confirmStr = mStr;

    }

    /**
     * Runs on every resume, so the form settings and both click listeners are applied again each
     * time and replace the earlier ones.
     */
    private void initializePaymentView(){
        cardForm = (CardForm)findViewById(R.id.card_form);
        // Card number, expiry, CVV and holder name are marked required in the form; postal code
        // and mobile number are not asked for.
        cardForm.cardRequired(true)
                .expirationRequired(true)
                .cvvRequired(true)
                .cardholderName(CardForm.FIELD_REQUIRED)
                .postalCodeRequired(false)
                .mobileNumberRequired(false)
                .actionLabel("Pay")
                .setup(this);


        // Any click on the card form scrolls the page to its bottom after one second, the same
        // delayed scroll as in onCreate.
        cardForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainSV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainSV.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 1000);

            }
        });

        mainPaymentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmationDialog();

            }
        });


        cardForm.getCardholderNameEditText().setText(PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getString("user_name", ""));


        // Puts the cursor in the card number field so entry starts there after each resume.
        cardForm.getCardEditText().requestFocus();
    }

    /**
     * Inflates a fresh dialog view on each call and stores its buttons, header, spinner and
     * separator in fields for sendPayment and processTransactionResult.
     */
    private void showConfirmationDialog(){
        // Create the inflater and inflate the view
        LayoutInflater inflater = getLayoutInflater();
        View mView = inflater.inflate(R.layout.confirm_dialog, null);

        cancelBtn = mView.findViewById(R.id.transDetailCancelBtn);
        submitBtn = mView.findViewById(R.id.transDetailsSubmitBtn);
        transDetailHeader = mView.findViewById(R.id.confirmHeaderTxt);
        waitBar = mView.findViewById(R.id.waitTransaction);
        // The spinner starts hidden; sendPayment shows it and processTransactionResult hides it
        // again.
        waitBar.setVisibility(View.GONE);

        waitSep = mView.findViewById(R.id.transSep);

        // Cancel leaves the payment screen for HomeActivity and finishes this activity; after a
        // result the same button is relabelled "OK" and keeps this action.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transDetailsDialog.dismiss();
                Intent i = new Intent(MainPaymentFormActivity.this.getBaseContext(), HomeActivity.class);
                startActivity(i);
                finish();

            }
        });


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPayment();

            }
        });

        // Listeners are wired before validation, but the dialog is built and shown only when
        // checkPaymentEntries passes; otherwise its toast is the only feedback.
        if(checkPaymentEntries()) {
            transDetailsTxt = mView.findViewById(R.id.transDetailTxt);
            transDetailsTxt.setTypeface(robotoCond);
            transDetailsTxt.setText(Html.fromHtml(confirmStr));

            transDetailsDialog = new AlertDialog.Builder(MainPaymentFormActivity.this)
                    .setView(mView)
                    .create();

            // Touches outside the dialog do not dismiss it, so it stays up while a request is in
            // flight.
            transDetailsDialog.setCanceledOnTouchOutside(false);
            transDetailsDialog.show();
        }

    }

    /**
     * Puts the dialog into a waiting state by hiding both buttons and the separator and showing
     * the spinner, then picks a sender.
     */
    private void sendPayment() {

        transDetailHeader.setText("Please Wait");
        transDetailsTxt.setText("Processing transaction ...");
        waitBar.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.GONE);

        submitBtn.setVisibility(View.GONE);
        waitSep.setVisibility(View.GONE);


        // Routing reads the donation_type preference with 0 as default; a type matching none of
        // the four cases only shows a toast.
        int type = PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getInt("donation_type", 0);

        switch (type){
            case MyMV.FG_TYPE_DONATION: {
                try {
                    sendDonation();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
            case MyMV.FG_TYPE_FR_DONATION:{
                sendFRDonation();
                break;
            }
            case MyMV.FG_TYPE_FR_TICKET:{
                sendFRTicket();

                break;
            }
            case MyMV.FG_TYPE_PR_FEE:{
                sendPRRegistration();

                break;
            }
            default:
                Toast.makeText(this, "Invalid Transaction Type !!!", Toast.LENGTH_LONG).show();
                break;
        }


    }

    /**
     * Builds the program registration request: the common card fields plus program, student and
     * fee data, sent as a single full payment unless recurring.
     */
    private void sendPRRegistration() {
        ContentValues nameValuePairs = populateBasicParams();

        // Today's date is formatted with the device's default locale and time zone; it is used
        // only as recurring_start_date.
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate = df.format(c);

        nameValuePairs.put("program_id", progId);
        nameValuePairs.put("category_id", category_id);
        nameValuePairs.put("is_recurrent", "N");
        nameValuePairs.put("recurring_start_date", "");
        nameValuePairs.put("number_of_months","");
        nameValuePairs.put("is_partial_payment", "N");
        nameValuePairs.put("program_fee", amountPR);
        nameValuePairs.put("partial_amount", "0");
        nameValuePairs.put("remarks", "");
        nameValuePairs.put("quantity", "1");
        // Keys ending in [] go into the body literally, because postURLdata encodes values but not
        // keys.
        nameValuePairs.put("registrant[]", studentName);
        nameValuePairs.put("gender[]", studentGender);
        nameValuePairs.put("age[]", studentAge);
        nameValuePairs.put("registrant_email[]","");
        nameValuePairs.put("total_program_fee", amountPR);
        // Overwrites the memo that populateBasicParams read from preferences with the program
        // title.
        nameValuePairs.put("memo", progTitle);


        // For a multiple payment the single-payment defaults above are replaced: recurring,
        // starting today, over numMonthsPR months, with monthlyFeePR as the partial amount.
        if(paymentType == MyMV.MULTIPLE_PAYMENT) {
            nameValuePairs.put("is_recurrent", "Y");
            nameValuePairs.put("recurring_start_date", formattedDate);
            nameValuePairs.put("number_of_months", numMonthsPR);
            nameValuePairs.put("partial_amount", monthlyFeePR);
            nameValuePairs.put("is_partial_payment", "Y");

        }


        postURLdata(nameValuePairs);
    }

    /**
     * Builds the ticket purchase request from the common card fields, the order total and the
     * per-type quantities and fees stored in preferences.
     */
    private void sendFRTicket() {
        ContentValues nameValuePairs = populateBasicParams();

        nameValuePairs.put("amount", amount);

        nameValuePairs.put("event_id", fr_id);
        // Each quantity_* and ticket_fee_* value is copied from the preference of the same name,
        // defaulting to an empty string.
        nameValuePairs.put("quantity_I", PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getString("quantity_I", ""));
        nameValuePairs.put("quantity_F", PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getString("quantity_F", ""));
        nameValuePairs.put("quantity_C",  PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getString("quantity_C", ""));
        nameValuePairs.put("quantity_T", PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getString("quantity_T", ""));
        nameValuePairs.put("ticket_fee_I", PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getString("ticket_fee_I", ""));
        nameValuePairs.put("ticket_fee_F",PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getString("ticket_fee_F", ""));
        nameValuePairs.put("ticket_fee_C",  PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getString("ticket_fee_C", ""));
        nameValuePairs.put("ticket_fee_T",  PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getString("ticket_fee_T", ""));

        nameValuePairs.put("memo", frTitle);


        postURLdata(nameValuePairs);


    }

    /**
     * Builds a fundraiser donation request with the fundraiser's event id, category and title as
     * memo.
     */
    private void sendFRDonation() {
        ContentValues nameValuePairs = populateBasicParams();

        // The event id is read from preferences again here, so it holds whatever fr_event_id is
        // stored at submit time.
        fr_id = PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getString("fr_event_id", "");

        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate = df.format(c);

        nameValuePairs.put("amount", amount);
        nameValuePairs.put("category_id", frDonation_category_id);
        nameValuePairs.put("category", frDonation_category);
        nameValuePairs.put("event_id", fr_id);
        nameValuePairs.put("is_recurrent", "N");
        nameValuePairs.put("memo", frTitle);

        Log.d("MMHD", frDonation_category_id+":"+fr_id);

        // Recurring donations add today's start date and numMonths; amount is written again with
        // the same value.
        if(paymentType == MyMV.MULTIPLE_PAYMENT) {
            nameValuePairs.put("is_recurrent", "Y");
            nameValuePairs.put("recurring_start_date", formattedDate);
            nameValuePairs.put("number_of_months", numMonths);
            nameValuePairs.put("amount", amount);

        }

        postURLdata(nameValuePairs);
    }

    /**
     * Builds a plain donation request: common card fields plus amount and category id, recurring
     * only for a multiple payment.
     */
    private void sendDonation() throws UnsupportedEncodingException {
        ContentValues nameValuePairs = populateBasicParams();

        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate = df.format(c);

        nameValuePairs.put("amount", amount);
        nameValuePairs.put("category_id", category_id);
        nameValuePairs.put("is_recurrent", "N");


        if(paymentType == MyMV.MULTIPLE_PAYMENT) {
            nameValuePairs.put("is_recurrent", "Y");
            nameValuePairs.put("recurring_start_date", formattedDate);
            nameValuePairs.put("number_of_months", numMonths);
            nameValuePairs.put("amount", amount);

        }

        postURLdata(nameValuePairs);
    }

    /**
     * Collects the card, holder name and donor fields shared by all four request types; callers
     * add their own keys and may overwrite memo.
     */
    private ContentValues populateBasicParams(){
        ContentValues nameValuePairs = new ContentValues();

        // Memo defaults to "Mobile App Transaction" when no memo preference is stored.
        String memoStr = PreferenceManager.getDefaultSharedPreferences(this).getString("memo", "Mobile App Transaction");
        String expYear = cardForm.getExpirationYear();

        String expMonth = cardForm.getExpirationMonth();
        String ccNum = cardForm.getCardNumber();


        // Card type comes from the number's prefix and length, tried in order; a 15-digit number
        // starting 34 or 37 gives "X", 16 digits starting 4 give "V", and a number matching no
        // pattern leaves cc_type empty.
        String ccType = "";
        if(ccNum.matches("^3[47][0-9]{13}$") ){ //American Express
            ccType = "X";
        }else if(ccNum.matches("^4[0-9]{12}(?:[0-9]{3})?$") ){ //Visa
            ccType = "V";
        }else if(ccNum.matches("^5[1-5][0-9]{14}$") ){ //Mastercard
            ccType = "M";
        }else if(ccNum.matches("^6(?:011|5[0-9]{2})[0-9]{12}$") ){ //Discover
            ccType = "D";
        }else if(ccNum.matches("^3(?:0[0-5]|[68][0-9])[0-9]{11}$") ){ //Diners Club
            ccType = "DINERSCLUB";
        }


        String fullName = "";
        String lName = "";
        String mName = "";
        String ccHolder = cardForm.getCardholderName();
        // The holder name is split on single whitespace characters, and at most three words are
        // used, each with every non-alphanumeric character removed.
        String[] names = ccHolder.split("\\s");
        String fName = names[0];
        fName = fName.replaceAll("[^a-zA-Z0-9]+","");

        // Three or more words give first, middle and last: "Alpha B. Gamma" becomes first "Alpha",
        // middle "B" and last "Gamma"; any fourth word is dropped.
        if(names.length > 2) {
            lName = names[2];
            lName = lName.replaceAll("[^a-zA-Z0-9]+","");
            mName = names[1];
            mName = mName.replaceAll("[^a-zA-Z0-9]+","");

        }else if(names.length == 1){
            lName = fName;
            fName = "";
        }
        else{
            lName = names[1];
            lName = lName.replaceAll("[^a-zA-Z0-9]+","");
            mName = "";
        }
        // Joined as last, first, middle with single spaces, so "Alpha B. Gamma" gives "Gamma Alpha
        // B" and "Alpha Gamma" gives "Gamma Alpha " with a trailing space.
        fullName = lName + " " + fName + " " + mName;

        String kioskKey = PreferenceManager.getDefaultSharedPreferences(this).getString("key", "");


        nameValuePairs.put("name", fullName);
        nameValuePairs.put("first_name", fName);
        nameValuePairs.put("last_name", lName);
        nameValuePairs.put("middle_name", mName);
        nameValuePairs.put("cc_swipe_data", "");
        nameValuePairs.put("email", donorEmail);
        nameValuePairs.put("phone", donorPhone);
        nameValuePairs.put("cc_type", ccType);
        nameValuePairs.put("credit_card_no", ccNum);
        nameValuePairs.put("expiry_month", expMonth);
        nameValuePairs.put("expiry_year", expYear);
        // The card's CVV is sent under the key pin.
        nameValuePairs.put("pin", cardForm.getCvv());
        nameValuePairs.put("kiosk_key", kioskKey);
        // transaction_type and payment_method are fixed values sent with every request built here.
        nameValuePairs.put("transaction_type", "D");
        nameValuePairs.put("payment_method", "3");
        nameValuePairs.put("memo", memoStr);



        return nameValuePairs;
    }

    /**
     * Encodes the request as key=value pairs and hands the endpoint URL and body to
     * HttpPOSTHelper.
     */
    private void postURLdata(ContentValues nameValuePairs){
        String str = "", frta = "", prfa = "", donap = "", baseUrl = "";

        frta = PreferenceManager.getDefaultSharedPreferences(this).getString("frta", "");
        prfa = PreferenceManager.getDefaultSharedPreferences(this).getString("prfa", "");
        donap = PreferenceManager.getDefaultSharedPreferences(this).getString("donap", "");
        // baseUrl defaults to "NONE", so a missing or empty stored base URL stops before any
        // request is built.
        baseUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("baseUrl", "NONE");
        int type = PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getInt("donation_type", 0);

        if(baseUrl.equals("NONE") || baseUrl.equals("")){
            Toast.makeText(this, "[ERROR 10] Cannot communicate with server", Toast.LENGTH_LONG).show();
            return;
        }

        // Every pair becomes key=URL-encoded value followed by "&", so the body always ends in
        // "&"; pairs follow the order valueSet returns them.
        for (Map.Entry<String, Object> entry : nameValuePairs.valueSet()) {
            // Gets the value
            String key = entry.getKey();
            String value = entry.getValue().toString();

            try {
                value = (value == null) ? "" : value;
                str += key+"="+ URLEncoder.encode(value, "UTF-8");
                str += "&";

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        // The helper is given this activity and the value 2; the body string is passed as the
        // second element next to the URL.
        HttpPOSTHelper httpPostHelper = new HttpPOSTHelper(MainPaymentFormActivity.this, 2);

        // The stored path suffix is appended to baseUrl with no separator: frta for tickets, prfa
        // for program fees and donap for both donation types and anything else.
        if(type == MyMV.FG_TYPE_FR_TICKET)
            httpPostHelper.execute(new String[]{baseUrl + frta, str});
        else if(type == MyMV.FG_TYPE_PR_FEE)
            httpPostHelper.execute(new String[]{baseUrl +prfa, str});
        else if(type == MyMV.FG_TYPE_FR_DONATION)
            httpPostHelper.execute(new String[]{baseUrl + donap, str});
        else
            httpPostHelper.execute(new String[]{baseUrl + donap, str});

    }

    /**
     * Turns the reply text into the dialog's final state by plain substring checks; the dialog's
     * only remaining button then leads home.
     */
    public void processTransactionResult(final String result) {
        Log.d("MMHD","TRANSACTION RESULT:"+result);

        // Submit stays hidden so a request cannot be sent twice; cancel comes back as "OK".
        submitBtn.setVisibility(View.GONE);
        waitBar.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.VISIBLE);
        waitSep.setVisibility(View.VISIBLE);
        cancelBtn.setText("OK");

        // When rememberInfo is false, stored name, email and phone are cleared after every result;
        // the preference defaults to true, which keeps them.
        if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("rememberInfo", true)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("user_name", "").commit();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("user_email", "").commit();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("user_phone", "").commit();
        }
        // Checks run in order, so a reply containing both "SUCCESS" and "FAILED" counts as a
        // success.
        if(result.contains("SUCCESS") || result.contains("UPDATE") ) {
            Log.d("MMHD", "TRANSACTIONS SUCCESSFUL");
            String dialogText = "";

            // The wording is chosen by fragment_type from the intent: ticket and program titles
            // for those types, the category for everything else.
            if(fragment_type == MyMV.FG_TYPE_FR_TICKET)
                dialogText = donorName + "\nYour transaction for:\n\"" + frTitle + "\"\nhas been successfully completed";
            else if(fragment_type == MyMV.FG_TYPE_PR_FEE)
                dialogText = donorName + "\nYour Registration for \n\"" + progTitle + "\"\nhas been successfully completed";
            else
                dialogText = donorName + "\nYour transaction for \n\"" + category + "\"\nhas been successfully completed";

            // The receipt line is added only when the donor email is not empty.
            if (!donorEmail.equals(""))
                dialogText += "\nReceipt has been sent to: " + donorEmail;

            transDetailHeader.setText("Processing Completed");
            transDetailsTxt.setText(dialogText);
            updateAnswers(true);

        }else if(result.contains("FAILED")){

            transDetailHeader.setText("Processing Failed");
            transDetailsTxt.setText("Please try again");

            String failMessage = "Transaction has Failed" + "\n" + result;
            Log.d("MMHD","TRANSACTIONS FAILED:"+failMessage);
            updateAnswers(false);

        }

        else if(result.contains("Sorry all seats have been filled" ) ){
            Log.d("MMHD","SEATS FULL");
            transDetailHeader.setText("Registration Limit Reached");
            transDetailsTxt.setText("Sorry all spots have been filled");
            updateAnswers(false);

        }

        else{
            transDetailHeader.setText("Network Connection Error");
            transDetailsTxt.setText("Please try again");

            String failMessage = "No Connection to MOHID server could be established.";
            Log.d("MMHD","TRANSACTIONS FAILED:"+failMessage);

        }

    }

    /**
     * Logs one Answers purchase event whose item type and name follow the donation_type
     * preference; all four known types use the key string resource as item id.
     */
    private void updateAnswers(boolean result) {
        String item_name = "", item_type = "", item_id = "";

        int type = PreferenceManager.getDefaultSharedPreferences(MainPaymentFormActivity.this).getInt("donation_type", 0);
        switch (type) {
            case MyMV.FG_TYPE_DONATION:
                item_type  = "DONATION";
                item_name = category;
                item_id = getString(R.string.key);
                break;
            case MyMV.FG_TYPE_FR_DONATION:
                item_type = "FR DONATION";
                item_name = frTitle;
                item_id = getString(R.string.key);
                break;
            case MyMV.FG_TYPE_FR_TICKET:
                item_type = "FR TICKET PURCHASE";
                item_name = frTitle;
                item_id = getString(R.string.key);
                break;
            case MyMV.FG_TYPE_PR_FEE:
                item_type = "REGISTRATION";
                item_name = progTitle;
                item_id = getString(R.string.key);
                break;
            default:
                item_type = "";
                item_name = "";
                item_id = "";
                break;
        }

        // The success flag is recorded unchanged, so failures and full registrations are logged as
        // unsuccessful purchases.
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemId(item_id)
                .putItemName(item_name)
                .putItemType(item_type)
                .putSuccess(result));
    }


    /**
     * Checks only that holder name, card number and CVV are non-empty; expiry and number format
     * are not checked here.
     */
    private boolean checkPaymentEntries() {
        String errorMsg = "";
        if (cardForm.getCardholderNameEditText().getText().toString().equals("") )
            errorMsg = errorMsg + "Credit Card Holder Name" + "\n";

        if( cardForm.getCardEditText().getText().toString().equals("") )
            errorMsg = errorMsg + "Card Number" + "\n";

        if(cardForm.getCvvEditText().getText().toString().equals("") )
            errorMsg = errorMsg + "CVV Code (from back of card)" + "\n";

        // With nothing missing the dialog may open; otherwise every missing field is listed, one
        // per line, in a single long toast.
        if(errorMsg.equals("")){
            return true;

        }

        // For example an empty card number and CVV give "Required fields missing:" followed by
        // "Card Number" and the CVV label on separate lines.
        Toast.makeText(this, "Required fields missing:"+"\n"+errorMsg, Toast.LENGTH_LONG).show();
        return false;


    }

    /**
     * Maps a card number to the shared index of ccCardImageArray and cardTypesArray, with the same
     * patterns as populateBasicParams; unmatched numbers and Diners Club both give 4.
     */
    private int getCType(String ccNum) {
        int cType = 4;
        if(ccNum.matches("^3[47][0-9]{13}$") ){ //American Express
            cType = 3;
        }else if(ccNum.matches("^4[0-9]{12}(?:[0-9]{3})?$") ){ //Visa
            cType = 0;
        }else if(ccNum.matches("^5[1-5][0-9]{14}$") ){  //Mastercard
            cType = 1;
        }else if(ccNum.matches("^6(?:011|5[0-9]{2})[0-9]{12}$") ){ //Discover
            cType = 2;
        }else if(ccNum.matches("^3(?:0[0-5]|[68][0-9])[0-9]{11}$") ){ //Diners Club
            cType = 4;
        }

       return cType;


    }

    /**
     * Groups typed card digits in fours by inserting a space each time the text reaches a length
     * that is a multiple of five.
     */
    public static class FourDigitCardFormatWatcher implements TextWatcher {

        // Change this to what you want... ' ', '-' etc..
        private static final char space = ' ';

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * A separator at such a boundary is first removed, then a digit there gets a space
         * inserted before it, so typing "12345" leaves "1234 5".
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Remove spacing char
            if (s.length() > 0 && (s.length() % 5) == 0) {
                final char c = s.charAt(s.length() - 1);
                if (space == c) {
                    s.delete(s.length() - 1, s.length());
                }
            }
            // Insert char where needed.
            if (s.length() > 0 && (s.length() % 5) == 0) {
                char c = s.charAt(s.length() - 1);
                // Only if its a digit where there should be a space we insert a space
                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                    s.insert(s.length() - 1, String.valueOf(space));
                }
            }
        }
    }

}
