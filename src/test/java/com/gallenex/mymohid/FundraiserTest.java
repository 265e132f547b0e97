/*
 * Covers the fundraiser screen built from the fr_details that the first sync saves: its header
 * texts, ticket rows and tabs, the ticket order handed to the payment form, and the donate tab.
 * Tests either use the synced event as it is or rewrite fr_details in the preferences before
 * opening MainFRActivity. They then post through DonationTest.pay and check the server's recorded
 * transaction field by field. The donation_type preference is read back to see which tab or event
 * kind set it.
 */
package com.gallenex.mymohid;

import static com.gallenex.mymohid.DonationTest.pay;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallenex.mymohid.FR.MainFRActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FundraiserTest extends AppTestBase {

    private MainFRActivity fundraiser() throws InterruptedException {
        firstStart();
        return open(MainFRActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainFRActivity.class));
    }

    @Test
    public void ticketsAreOrderedAndPaid() throws Exception {
        MainFRActivity fr = fundraiser();
        View screen = fr.getWindow().getDecorView();
        assertEquals("Annual Fundraising Dinner", shown(screen, R.id.frloHeaderTxt));
        assertEquals("01/16/2027 06:30 PM", shown(screen, R.id.frloDateTimeText));
        assertEquals("Sh. Omar", shown(screen, R.id.frloSpkrText));
        assertEquals("$10.0", shown(screen, R.id.frloTktText));
        // With tickets on offer, the ticket tab at position 1 opens selected and stores
        // donation_type 3.
        assertEquals(1, ((TabLayout) fr.findViewById(R.id.frslidingtabs)).getSelectedTabPosition());
        assertEquals(3, prefs.getInt("donation_type", 0));
        assertEquals("Adult", shown(screen, R.id.frTt1));
        assertEquals("$10.0", shown(screen, R.id.frTp2));
        // The synced event has two ticket types, so the third row stays invisible rather than
        // gone.
        assertEquals(View.INVISIBLE, fr.findViewById(R.id.frRow3).getVisibility());

        // With no quantity chosen, the purchase first asks for contact details. Confirming the
        // dialog then yields the quantity toast; idling runs the work the button click posted.
        fr.findViewById(R.id.frTktPrchsBtn).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) info.findViewById(R.id.unameEntry)).setText("Amina Khan");
        ((EditText) info.findViewById(R.id.uemailEntry)).setText("amina@mail.example");
        ((EditText) info.findViewById(R.id.uphoneEntry)).setText("630-555-0199");
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select a quantity", ShadowToast.getTextOfLatestToast());

        // Three taps on the first quantity control and one on the second give 3 Adult at 25 = 75
        // and 1 Child at 10 = 10.
        for (int i = 0; i < 3; i++) fr.findViewById(R.id.tktQty1).performClick();
        fr.findViewById(R.id.tktQty2).performClick();
        fr.findViewById(R.id.frTktPrchsBtn).performClick();
        Intent toPay = started(fr, MainPaymentFormActivity.class);
        // The order string always has four slots; unused ones keep an empty title and 0.0. The
        // float total is 75 + 10 = 85.
        assertEquals("Adult:75.0|Child:10.0|:0.0|:0.0|", toPay.getStringExtra("final_order"));
        assertEquals(85.0f, toPay.getFloatExtra("order_total", 0), 0.001);

        MainPaymentFormActivity payment = open(MainPaymentFormActivity.class, toPay);
        View summary = payment.getWindow().getDecorView();
        assertEquals("$75.0", shown(summary, R.id.frtamnt1));
        // The summary hides rows beyond the ordered types with GONE.
        assertEquals(View.GONE, payment.findViewById(R.id.frtpr3).getVisibility());
        assertEquals("$85.0", shown(summary, R.id.frtotalT));
        assertEquals("Processing Completed", shown(pay(payment, "Amina Khan", "4111111111111111"), R.id.confirmHeaderTxt));
        Map<String, String> sent = server.transactions.get(0);
        assertEquals("frta", sent.get("route"));
        assertEquals("85.0", sent.get("amount"));
        // quantity_I and ticket_fee_I describe the first shown ticket row. event_id 501 comes from
        // the synced event.
        assertEquals("3", sent.get("quantity_I"));
        assertEquals("25.00", sent.get("ticket_fee_I"));
        assertEquals("501", sent.get("event_id"));
    }

    @Test
    public void feesFollowTheShownRowsWhenAFreeTicketIsSkipped() throws Exception {
        firstStart();
        // Saved contact details let the purchase go straight to the payment form without the
        // dialog. A free Toddler ticket is put first in ticket_details by editing the stored JSON
        // text.
        prefs.edit().putString("user_name", "Amina Khan").putString("user_email", "amina@mail.example").putString("user_phone", "630-555-0199")
                .putString("fr_details", prefs.getString("fr_details", "").replace("\"ticket_details\": [",
                        "\"ticket_details\": [{\"title\": \"Toddler\", \"price\": \"0.00\"},")).commit();
        MainFRActivity fr = open(MainFRActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainFRActivity.class));
        // The free ticket is not given a row, so Adult still fills row 1.
        assertEquals("Adult", shown(fr.getWindow().getDecorView(), R.id.frTt1));
        fr.findViewById(R.id.tktQty1).performClick();
        fr.findViewById(R.id.frTktPrchsBtn).performClick();
        started(fr, MainPaymentFormActivity.class);
        assertEquals("1", prefs.getString("quantity_I", ""));
        assertEquals("25.00", prefs.getString("ticket_fee_I", ""));
        assertEquals("10.00", prefs.getString("ticket_fee_F", ""));
    }

    @Test
    public void donateTabPostsAnEventDonation() throws Exception {
        MainFRActivity fr = fundraiser();
        ((TabLayout) fr.findViewById(R.id.frslidingtabs)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("donation_type", 0));
        // The third preset amount, sent as 100. The event's own event_id and category_id 3 are
        // attached to the donation.
        fr.findViewById(R.id.donate_btn3).performClick();
        fr.findViewById(R.id.one_time_btn).performClick();
        ((TextView) fr.findViewById(R.id.uname)).setText("Amina Khan");
        ((TextView) fr.findViewById(R.id.phoneText)).setText("630-555-0199");
        fr.findViewById(R.id.donate_button).performClick();
        MainPaymentFormActivity payment = open(MainPaymentFormActivity.class, started(fr, MainPaymentFormActivity.class));
        assertEquals("Processing Completed", shown(pay(payment, "Amina Khan", "4111111111111111"), R.id.confirmHeaderTxt));
        Map<String, String> sent = server.transactions.get(0);
        assertEquals("donap", sent.get("route"));
        assertEquals("100", sent.get("amount"));
        assertEquals("501", sent.get("event_id"));
        assertEquals("3", sent.get("category_id"));
    }

    @Test
    public void eventWithoutTicketsDonatesAndLowestPriceRules() {
        // An event with an empty ticket list, written directly so no sync is needed.
        prefs.edit().putInt("donation_type", 1).putString("fr_details", "{\"fundraiser_details\":{\"fr_title\":\"Iftar\","
                + "\"event_id\":\"7\",\"fr_date\":\"\",\"fr_time\":\"\",\"fr_speaker\":\"\",\"fr_address\":\"\",\"fr_details\":\"\","
                + "\"fr_target\":\"0\",\"cat\":\"Iftar\",\"cat_id\":\"9\"},\"ticket_details\":[]}").commit();
        MainFRActivity fr = open(MainFRActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainFRActivity.class));
        // With no tickets only the donate tab exists. Its category comes from the event's cat_id,
        // and the price text falls back to $0.0.
        assertEquals(1, ((TabLayout) fr.findViewById(R.id.frslidingtabs)).getTabCount());
        assertEquals(2, prefs.getInt("donation_type", 0));
        assertEquals("9", prefs.getString("donation_cat_id", ""));
        assertEquals("$0.0", shown(fr.getWindow().getDecorView(), R.id.frloTktText));

        // findMinIndex returns the first index of the smallest value on a tie, so 3, 1, 1 gives 1.
        // An empty list gives -1.
        assertEquals(1, MainFRActivity.findMinIndex(Arrays.asList(3f, 1f, 1f)));
        assertEquals(-1, MainFRActivity.findMinIndex(Collections.<Float>emptyList()));
    }
}
