/*
 * Exercises the program list, the attendee form and the payment step of program registration with
 * the three programs the sync provides. card builds a row directly from the list adapter;
 * attendeeForm expands it and taps register to open PRAttendeeActivity; submit fills the student
 * fields and opens the payment form. Checks cover list texts, expanding and collapsing, sharing,
 * and recurring and free registrations. They also cover a program the server refuses as full and
 * how PRInfo reads a program's JSON.
 */
package com.gallenex.mymohid;

import static com.gallenex.mymohid.DonationTest.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenex.mymohid.PR.PRAttendeeActivity;
import com.gallenex.mymohid.PR.PRInfo;
import com.gallenex.mymohid.PR.ProgramActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProgramTest extends AppTestBase {

    private ProgramActivity programs() throws InterruptedException {
        firstStart();
        return open(ProgramActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProgramActivity.class));
    }

    private static ViewGroup card(ProgramActivity programs, int index) {
        ViewGroup list = programs.findViewById(R.id.myList);
        // A null convertView makes the adapter build a fresh card on each call. Tests therefore
        // keep the returned card and act on that one view.
        return (ViewGroup) ((android.widget.ListView) list).getAdapter().getView(index, null, list);
    }

    /** Expands a program card and registers from it; returns the attendee form. */
    private PRAttendeeActivity attendeeForm(ProgramActivity programs, int index) {
        ViewGroup card = card(programs, index);
        // Child 0 is the card's header; tapping it opens the card before register is tapped, as a
        // user would.
        card.getChildAt(0).performClick();
        card.findViewById(R.id.prRegBtn).performClick();
        return open(PRAttendeeActivity.class, started(programs, PRAttendeeActivity.class));
    }

    private MainPaymentFormActivity submit(PRAttendeeActivity form) {
        ((TextView) form.findViewById(R.id.programStudentNameTxt)).setText("Yusuf");
        ((TextView) form.findViewById(R.id.programAttendeeAgeTxt)).setText("9");
        ((TextView) form.findViewById(R.id.programRegEmailTxt)).setText("parent@mail.example");
        // An email alone meets the phone-or-email rule.
        form.findViewById(R.id.prgRegBtn).performClick();
        return open(MainPaymentFormActivity.class, started(form, MainPaymentFormActivity.class));
    }

    @Test
    public void programsListShowsEachProgramAndExpands() throws Exception {
        ProgramActivity programs = programs();
        assertEquals(3, ((android.widget.ListView) programs.findViewById(R.id.myList)).getAdapter().getCount());
        ViewGroup card = card(programs, 0);
        assertEquals("Weekend Quran School", shown(card, R.id.prgTitleText));
        // The leading space is part of the shown time text.
        assertEquals(" 10:00 AM to 12:30 PM", shown(card, R.id.prgTimeTxt));
        assertEquals("Feb 06, 2027 to July 31, 2027", shown(card, R.id.prgDateTxt));
        assertEquals("$300", shown(card, R.id.prFeeText));
        ViewGroup free = card(programs, 1);
        assertEquals("Free", shown(free, R.id.prFeeText));
        assertEquals("Jan 22, 2027", shown(free, R.id.prgDateTxt));

        ImageView arrow = card.findViewById(R.id.prgExpandBtn);
        // Child 1 is the detail section, hidden until the header is tapped. The arrow's drawable
        // then switches to the down arrow.
        assertEquals(View.GONE, card.getChildAt(1).getVisibility());
        card.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, card.getChildAt(1).getVisibility());
        assertEquals(R.drawable.arrow_red_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals("Sat, Sun", shown(card, R.id.daysOfferedTextView));
        assertEquals("$300 (One Time)\nOR\n$50/month for 6 months", shown(card, R.id.feeDetailsText));
        assertEquals("Ages 6 to 14", shown(card, R.id.detailsTextView));
        // Each card expands on its own, so the free program's arrow turns too.
        free.getChildAt(0).performClick();
        assertEquals(R.drawable.arrow_red_down, shadowOf(((ImageView) free.findViewById(R.id.prgExpandBtn)).getDrawable()).getCreatedFromResId());

        card.findViewById(R.id.shareProgDetails).performClick();
        // Sharing starts a chooser, and the shared text is carried by the chooser's inner
        // EXTRA_INTENT.
        Intent share = shadowOf(programs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sandbox Masjid:\nWeekend Quran School:Timing [10:00 AM to 12:30 PM]\nDays [Sat, Sun]"
                + "\nFee [$300 (One Time)\nOR\n$50/month for 6 months]", share.getStringExtra(Intent.EXTRA_TEXT));

        // A second tap collapses the card and restores the right arrow.
        card.getChildAt(0).performClick();
        assertEquals(View.GONE, card.getChildAt(1).getVisibility());
        assertEquals(R.drawable.arrow_red_right, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recurringRegistrationAsksNameAndPaysMonthly() throws Exception {
        PRAttendeeActivity form = attendeeForm(programs(), 0);
        assertEquals("Weekend Quran School", shown(form.getWindow().getDecorView(), R.id.progAttendeeTitle));
        // Submitting the empty form lists every missing item in one toast.
        form.findViewById(R.id.prgRegBtn).performClick();
        assertEquals("Student Name is missing\nPhone Number or Email Address missing\nSelect One-Time or Recurring Payment",
                ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.prog_rec_btn).performClick();
        ((TextView) form.findViewById(R.id.programStudentNameTxt)).setText("Yusuf");
        ((TextView) form.findViewById(R.id.programRegEmailTxt)).setText("parent@mail.example");
        form.findViewById(R.id.prgRegBtn).performClick();
        // With no saved user_name, registering asks for a name in a dialog. The entry is stored in
        // the preferences before the payment form starts.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.nameEntry)).setText("Amina Khan");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toPay = started(form, MainPaymentFormActivity.class);
        // payment_amount carries the one-time fee of 300 even for the monthly choice. The monthly
        // share is sent as partial_amount 50.
        assertEquals("300", toPay.getStringExtra("payment_amount"));
        assertEquals("Amina Khan", prefs.getString("user_name", ""));

        MainPaymentFormActivity payment = open(MainPaymentFormActivity.class, toPay);
        assertEquals("Monthly for\n6 months", shown(payment.getWindow().getDecorView(), R.id.paymentTypeTxt));
        assertEquals("Processing Completed", shown(pay(payment, "Amina Khan", "4111111111111111"), R.id.confirmHeaderTxt));
        Map<String, String> sent = server.transactions.get(0);
        assertEquals("prfa", sent.get("route"));
        assertEquals("301", sent.get("program_id"));
        assertEquals("Y", sent.get("is_recurrent"));
        assertEquals("50", sent.get("partial_amount"));
        assertEquals("Yusuf", sent.get("registrant[]"));
    }

    @Test
    public void monthlyFeeWithCentsIsChargedForEveryMonth() {
        // A saved user_name means no name dialog appears here.
        prefs.edit().putString("user_name", "Amina Khan").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PRAttendeeActivity.class);
        intent.putExtra("prog_fee_one_time", "120");
        intent.putExtra("prog_fee_monthly", "20.50");
        intent.putExtra("num_months", "3");
        intent.putExtra("rec_allowed", "Y");
        PRAttendeeActivity form = open(PRAttendeeActivity.class, intent);
        form.findViewById(R.id.prog_rec_btn).performClick();
        ((TextView) form.findViewById(R.id.programStudentNameTxt)).setText("Yusuf");
        ((TextView) form.findViewById(R.id.programRegEmailTxt)).setText("parent@mail.example");
        form.findViewById(R.id.prgRegBtn).performClick();
        // The amount is the monthly fee times the months, 20.50 × 3 = 61.50, kept with two
        // decimals.
        assertEquals("61.50", started(form, MainPaymentFormActivity.class).getStringExtra("payment_amount"));
    }

    @Test
    public void freeProgramConfirmsAndFullProgramIsRefused() throws Exception {
        prefs.edit().putString("user_name", "Amina Khan").commit();
        ProgramActivity programs = programs();
        PRAttendeeActivity form = attendeeForm(programs, 1);
        // A free program offers no one-time choice.
        assertEquals(View.GONE, form.findViewById(R.id.prog_one_time_btn).getVisibility());
        MainPaymentFormActivity payment = submit(form);
        // The payment screen turns its button into a confirmation and hides the payment methods.
        // The number that ends as Processing Failed in DonationTest completes here.
        assertEquals("CONFIRM REGISTRATION", ((Button) payment.findViewById(R.id.paymentBtn)).getText().toString());
        assertEquals(View.GONE, payment.findViewById(R.id.paymentMethodsTR).getVisibility());
        assertEquals("Processing Completed", shown(pay(payment, "Amina Khan", "4111111111111112"), R.id.confirmHeaderTxt));

        // The third program is answered as full, and only the free registration is among the
        // recorded transactions.
        payment = submit(attendeeForm(programs, 2));
        assertEquals("Registration Limit Reached", shown(pay(payment, "Amina Khan", "4111111111111111"), R.id.confirmHeaderTxt));
        assertEquals(1, server.transactions.size());
    }

    @Test
    public void programAcceptsEitherInstructorKey() {
        // %s marks where an instructor key is inserted, so one template gives both variants.
        String program = "{\"pr_title\":\"T\",\"pr_id\":\"9\",\"reg_end\":\"01/31/2027\",\"pr_fee\":\"5\",\"is_rec\":\"N\","
                + "\"rec_months\":\"0\",\"rec_amnt\":\"0\",%s\"pr_venue\":\"Hall\",\"pr_adl_info\":\"\",\"pr_str_date\":\"1/2/2027\","
                + "\"pr_end_date\":\"1/2/2027\",\"pr_str_time\":\"10-00 AM\",\"pr_end_time\":\"11-00 AM\",\"pr_days\":\"Sat\"}";
        // With pr_inst present, its value lands in pr_instr and an expiry intent is built.
        PRInfo withInst = new PRInfo(RuntimeEnvironment.getApplication(), String.format(program, "\"pr_inst\":\"Br. A\","), 0);
        assertEquals("Br. A", withInst.pr_instr);
        assertEquals("Sat", withInst.pr_days);
        assertNotNull(withInst.getExpiryIntent());
        PRInfo withNeither = new PRInfo(RuntimeEnvironment.getApplication(), String.format(program, ""), 1);
        // Without either instructor key, pr_venue reads empty although the JSON holds a venue, and
        // no expiry intent is built.
        assertEquals("", withNeither.pr_venue);
        assertNull(withNeither.getExpiryIntent());
    }
}
