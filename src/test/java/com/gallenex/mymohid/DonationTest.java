/*
 * Drives the donation and card-payment screens end to end under Robolectric against the server the
 * base class starts, checking what the app shows and the fields the server records in its
 * transactions list. Most tests call firstStart so the sync has filled the preferences. They then
 * either walk the category list into the donation form or build a payment intent directly with the
 * extras that form would send. The shared pay helper fills the card form, confirms in the dialog
 * and waits until the answer is on screen. Preference values such as donation_type and baseUrl are
 * changed between payments to steer what the payment screen posts and where.
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.cardform.view.CardForm;
import com.gallenex.mymohid.Donation.DonationCategoriesActivity;
import com.gallenex.mymohid.Donation.MainDonationActivity;
import com.sun.net.httpserver.HttpServer;

import java.time.YearMonth;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DonationTest extends AppTestBase {

    /** Fills the card form, confirms and submits; returns the dialog's view once the server has answered. */
    static View pay(MainPaymentFormActivity payment, String holder, String number) throws InterruptedException {
        // Other test classes import this helper too, so it must work from any opened
        // MainPaymentFormActivity, not only ones reached through the donation form.
        CardForm form = payment.findViewById(R.id.card_form);
        form.getCardholderNameEditText().setText(holder);
        form.getCardEditText().setText(number);
        // Expiry is typed as MMYY, with December as the month and the year two ahead of the
        // current one. In 2025, for example, 25 + 2 gives 1227, so the date stays in the future
        // whenever the test runs.
        form.getExpirationDateEditText().setText(String.format("12%02d", YearMonth.now().getYear() % 100 + 2));
        form.getCvvEditText().setText("123");
        // Tapping pay opens a confirmation dialog, and its submit button starts the post. The
        // dialog is taken as the latest one shown, so nothing else may open a dialog between these
        // two steps.
        payment.findViewById(R.id.paymentBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.transDetailsSubmitBtn).performClick();
        // The cancel button becomes visible only once an answer has been processed, whether it
        // succeeded or failed. Waiting on it therefore covers both outcomes, and waitFor fails the
        // test after its 20 second limit.
        waitFor(() -> dialog.findViewById(R.id.transDetailCancelBtn).getVisibility() == View.VISIBLE);
        // Returning the decor view lets callers read the header and detail texts with shown().
        return dialog.getWindow().getDecorView();
    }

    private MainDonationActivity donationForm() throws InterruptedException {
        firstStart();
        DonationCategoriesActivity categories = open(DonationCategoriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DonationCategoriesActivity.class));
        ListView list = categories.findViewById(R.id.categoryList);
        // The synced data holds three categories. Position 1 is the one the later checks expect to
        // be Zakat, posted as category_id 2.
        assertEquals(3, list.getCount());
        // A null view is passed because the list's click handling uses only the position and id
        // here.
        list.performItemClick(null, 1, 1);
        MainDonationActivity donation = open(MainDonationActivity.class, started(categories, MainDonationActivity.class));
        assertEquals("Zakat", ((TextView) donation.findViewById(R.id.donationCategoryTitle)).getText().toString());
        return donation;
    }

    @Test
    public void donationFromCategoryToReceipt() throws Exception {
        MainDonationActivity donation = donationForm();
        // Picks the second preset amount, which the subtitle below shows to be 50.
        donation.findViewById(R.id.donate_btn2).performClick();
        donation.findViewById(R.id.one_time_btn).performClick();
        ((TextView) donation.findViewById(R.id.uname)).setText("Amina Khan");
        ((TextView) donation.findViewById(R.id.emailText)).setText("amina@mail.example");
        donation.findViewById(R.id.donate_button).performClick();
        MainPaymentFormActivity payment = open(MainPaymentFormActivity.class, started(donation, MainPaymentFormActivity.class));
        assertEquals("Single payment of $50", ((TextView) payment.findViewById(R.id.donationCatSubtitle)).getText().toString());
        // Pausing and resuming the payment screen must not add a second fragment, so the container
        // still holds exactly one child.
        comeBack(payment);
        assertEquals(1, ((ViewGroup) payment.findViewById(R.id.container)).getChildCount());
        // Returning to the donation form and submitting again starts a fresh payment intent. With
        // the one-time choice still selected, it carries payment_type 1. This second intent is
        // only checked; the payment screen already opened is the one used to pay.
        comeBack(donation);
        donation.findViewById(R.id.donate_button).performClick();
        assertEquals(1, started(donation, MainPaymentFormActivity.class).getIntExtra("payment_type", 0));

        View dialog = pay(payment, "Amina Khan", "4111111111111111");
        assertEquals("Processing Completed", shown(dialog, R.id.confirmHeaderTxt));
        // The server keeps posted forms in arrival order. Index 0 is this test's single payment,
        // and N for is_recurrent matches the one-time choice.
        Map<String, String> sent = server.transactions.get(0);
        assertEquals("donap", sent.get("route"));
        assertEquals("50", sent.get("amount"));
        assertEquals("2", sent.get("category_id"));
        assertEquals("N", sent.get("is_recurrent"));

        // Closing a completed dialog leads back to HomeActivity.
        dialog.findViewById(R.id.transDetailCancelBtn).performClick();
        started(payment, HomeActivity.class);
    }

    @Test
    public void donationFormNamesMissingFieldsAndSendsRecurringMonths() throws Exception {
        MainDonationActivity donation = donationForm();
        // Validation runs in two stages. With no amount, only the amount toast appears; once an
        // amount is typed, every missing field is listed in one newline-joined toast.
        donation.findViewById(R.id.donate_button).performClick();
        assertEquals("Select or Enter a Donation Amount", ShadowToast.getTextOfLatestToast());
        ((TextView) donation.findViewById(R.id.othrTxt)).setText("40");
        donation.findViewById(R.id.donate_button).performClick();
        assertEquals("Name missing\nPhone Number or Email Address missing\nSelect One-Time or Recurring Payment",
                ShadowToast.getTextOfLatestToast());

        donation.findViewById(R.id.rec_btn).performClick();
        assertEquals(View.VISIBLE, donation.findViewById(R.id.recNumRow).getVisibility());
        // Three clicks on the picker give the 3-month count that both the subtitle and
        // number_of_months show.
        for (int i = 0; i < 3; i++) donation.findViewById(R.id.number_picker).performClick();
        ((TextView) donation.findViewById(R.id.uname)).setText("Amina Khan");
        ((TextView) donation.findViewById(R.id.phoneText)).setText("630-555-0199");
        donation.findViewById(R.id.donate_button).performClick();
        MainPaymentFormActivity payment = open(MainPaymentFormActivity.class, started(donation, MainPaymentFormActivity.class));
        assertEquals("Monthly payment of $40 /month for 3 months",
                ((TextView) payment.findViewById(R.id.donationCatSubtitle)).getText().toString());
        pay(payment, "Amina Khan", "4111111111111111");
        assertEquals("Y", server.transactions.get(0).get("is_recurrent"));
        assertEquals("3", server.transactions.get(0).get("number_of_months"));
    }

    private MainPaymentFormActivity generalDonationPayment() throws InterruptedException {
        firstStart();
        // donation_type 1 selects the transaction type the payment screen posts with. Type 0 is
        // shown to be rejected in paymentChecksFieldsServerAddressAndType.
        prefs.edit().putInt("donation_type", 1).commit();
        // Skips the donation screens by building the same extras the donation form sends: a
        // one-time payment of 20 to category 1, with an email and an empty phone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPaymentFormActivity.class);
        intent.putExtra("fragment_type", 1);
        intent.putExtra("payment_type", 1);
        intent.putExtra("payment_name", "Amina Khan");
        intent.putExtra("payment_email", "amina@mail.example");
        intent.putExtra("payment_phone", "");
        intent.putExtra("payment_amount", "20");
        intent.putExtra("payment_category", "General Fund");
        intent.putExtra("payment_category_id", "1");
        return open(MainPaymentFormActivity.class, intent);
    }

    @Test
    public void cardTypeAndHolderNameAreSentAsTheServerExpects() throws Exception {
        MainPaymentFormActivity payment = generalDonationPayment();
        // Each row is: card number, expected cc_type, holder name as typed, then the expected
        // first, middle and last names. One word fills only last_name, two words leave middle_name
        // empty, and three words fill all three fields.
        String[][] cases = {
                {"4111111111111111", "V", "Mary Ann Smith", "Mary", "Ann", "Smith"},
                {"5555555555554444", "M", "Mary Smith", "Mary", "", "Smith"},
                {"6011111111111117", "D", "Cher", "", "", "Cher"},
                {"378282246310005", "X", "Ali Khan", "Ali", "", "Khan"},
                {"30569309025904", "DINERSCLUB", "Ali Khan", "Ali", "", "Khan"},
                {"99999999999993", "", "Ali Khan", "Ali", "", "Khan"}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            // The card number serves as the assertion message, so a failure names its row.
            assertEquals(c[0], "Processing Completed", shown(pay(payment, c[2], c[0]), R.id.confirmHeaderTxt));
            // Every loop pass posts once to the same server, so transaction i belongs to row i.
            Map<String, String> sent = server.transactions.get(i);
            assertEquals(c[1], sent.get("cc_type"));
            assertEquals(c[3], sent.get("first_name"));
            assertEquals(c[4], sent.get("middle_name"));
            assertEquals(c[5], sent.get("last_name"));
        }
        // This number differs from the first row only in its last digit, and the dialog ends as
        // Processing Failed.
        assertEquals("Processing Failed", shown(pay(payment, "Ali Khan", "4111111111111112"), R.id.confirmHeaderTxt));
    }

    @Test
    public void transactionResultsAreShownAndContactsForgottenWhenAsked() throws Exception {
        MainPaymentFormActivity payment = generalDonationPayment();
        View dialog = pay(payment, "Amina Khan", "4111111111111111");
        assertTrue(shown(dialog, R.id.transDetailTxt).endsWith("Receipt has been sent to: amina@mail.example"));
        // processTransactionResult is called directly with raw answer texts to check which header
        // each one maps to, reusing the dialog that is still open.
        payment.processTransactionResult("FAILED: card expired");
        assertEquals("Processing Failed", shown(dialog, R.id.confirmHeaderTxt));
        payment.processTransactionResult("Sorry all seats have been filled");
        assertEquals("Registration Limit Reached", shown(dialog, R.id.confirmHeaderTxt));
        payment.processTransactionResult("java.net.ConnectException: Connection refused");
        assertEquals("Network Connection Error", shown(dialog, R.id.confirmHeaderTxt));

        // With rememberInfo false, a successful result clears the saved user_name. The x default
        // tells an emptied value apart from a missing key.
        prefs.edit().putString("user_name", "Amina Khan").putBoolean("rememberInfo", false).commit();
        payment.processTransactionResult("SUCCESS: transaction 1");
        assertEquals("Processing Completed", shown(dialog, R.id.confirmHeaderTxt));
        assertEquals("", prefs.getString("user_name", "x"));
    }

    @Test
    public void paymentWhoseAnswerIsLostIsNotSentAgain() throws Exception {
        MainPaymentFormActivity payment = generalDonationPayment();
        AtomicInteger posts = new AtomicInteger();
        // proxyTo points the proxy port at this handler. The handler reads the body, counts the
        // post and closes without any reply, so the app's answer is lost.
        HttpServer dropping = proxyTo(exchange -> {
            exchange.getRequestBody().readAllBytes();
            posts.incrementAndGet();
            exchange.close();
        });
        try {
            assertEquals("Network Connection Error", shown(pay(payment, "Amina Khan", "4111111111111111"), R.id.confirmHeaderTxt));
            // A count of exactly one shows the payment was not posted a second time after the lost
            // answer.
            assertEquals(1, posts.get());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            dropping.stop(0);
        }
    }

    @Test
    public void paymentChecksFieldsServerAddressAndType() throws Exception {
        MainPaymentFormActivity payment = generalDonationPayment();
        // Pressing pay with an empty card form only shows the toast of missing fields; no dialog
        // is needed here.
        payment.findViewById(R.id.paymentBtn).performClick();
        assertEquals("Required fields missing:\nCredit Card Holder Name\nCard Number\nCVV Code (from back of card)\n",
                ShadowToast.getTextOfLatestToast());

        // donation_type 4 and 3 lead to different routes, read back as the last two request names
        // the server saw.
        prefs.edit().putInt("donation_type", 4).commit();
        pay(payment, "Ali Khan", "4111111111111111");
        prefs.edit().putInt("donation_type", 3).commit();
        pay(payment, "Ali Khan", "4111111111111111");
        assertEquals("prregapi", server.requests.get(server.requests.size() - 2));
        assertEquals("frfeeapi", server.requests.get(server.requests.size() - 1));

        // Snapshot of the request count. None of the three rejected attempts below may add to it.
        int requests = server.requests.size();
        // Type 0 is refused with a toast after the submit click, before any post is made.
        prefs.edit().putInt("donation_type", 0).commit();
        payment.findViewById(R.id.paymentBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.transDetailsSubmitBtn).performClick();
        assertEquals("Invalid Transaction Type !!!", ShadowToast.getTextOfLatestToast());
        // Both NONE and an empty baseUrl must give error 10 without contacting the server.
        for (String baseUrl : new String[]{"NONE", ""}) {
            prefs.edit().putInt("donation_type", 1).putString("baseUrl", baseUrl).commit();
            payment.findViewById(R.id.paymentBtn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.transDetailsSubmitBtn).performClick();
            assertEquals("[ERROR 10] Cannot communicate with server", ShadowToast.getTextOfLatestToast());
        }
        // The pause gives any background post time to reach the server before the count is
        // compared.
        Thread.sleep(200);
        assertEquals(requests, server.requests.size());
    }
}
