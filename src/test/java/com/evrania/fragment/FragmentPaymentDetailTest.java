/*
 * Robolectric tests of the plans screen: the plan texts and message counts loaded from the server,
 * and plan and message pack purchases through BillingProcessor's test purchase hook. They also
 * cover the database backup dialog's email checks and its recorded request, ending with contact
 * us. openPlans opens the screen from the drawer and waits for the server's counts. The @After
 * hook clears the test purchase, so one test's purchase cannot carry into another.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class FragmentPaymentDetailTest {

    /**
     * Buy buttons of the four plans and the five message packs; tapAll taps each one in this
     * order.
     */
    private static final int[] PLAN_BUTTONS = {R.id.fragment_setting_payment_199_pay, R.id.fragment_setting_payment_699_pay,
            R.id.fragment_setting_payment_2999_pay, R.id.fragment_setting_payment_7999_pay};
    private static final int[] SMS_BUTTONS = {R.id.fragment_setting_payment_299_pay, R.id.fragment_setting_payment_399_pay,
            R.id.fragment_setting_payment_499_pay, R.id.fragment_setting_payment_599_pay, R.id.fragment_setting_payment_699_sms_pay};

    /**
     * The test purchase is static state on BillingProcessor, so it would outlive the test without
     * this reset.
     */
    @After
    public void forgetTestPurchases() {
        BillingProcessor.setTestPurchase(null);
    }

    /** Opens the plans from the drawer and waits for the user's plan and counts from the server. */
    private static View openPlans(MainActivity main) throws InterruptedException {
        main.mRelativeLayoutPlans.performClick();
        View plans = Screens.awaitFront(main, FragmentPaymentDetail.class).getView();
        TextView counts = plans.findViewById(R.id.fragment_payment_txt_sms_detail);
        Screens.idleUntil("the user's plan and counts", () -> counts.getText().toString().contains("Total Remaining"));
        return plans;
    }

    /**
     * Taps every button and then idles the main looper once, so the work each tap posted has run
     * before anything is checked.
     */
    private static void tapAll(View plans, int[] buttons) {
        for (int id : buttons) {
            plans.findViewById(id).performClick();
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlansAndCountsAndTheUnpaidBillingLeavesThePlan() throws Exception {
        MainActivity main = Screens.logInNewUser("plans");
        View plans = openPlans(main);
        assertEquals("\"Starter Monthly ($2.99): cloud backup of your client book, 0 text messages a month.\"",
                text(plans, R.id.fragment_setting_payment_199_desc));
        assertTrue(text(plans, R.id.fragment_setting_payment_7999_desc).startsWith("\"Premium Yearly ($79.99)"));
        // A newly logged-in user on the free plan has every count at zero.
        assertEquals(" Total MonthlySms 0\n Total PurchasedSms 0\n Total Monthly SentSms 0\n Total Purchased SentSms 0\n Total Remaining 0",
                text(plans, R.id.fragment_payment_txt_sms_detail));
        // The message pack row is hidden on the free plan.
        assertEquals(View.GONE, plans.findViewById(R.id.fragment_payment_detail_rl_299).getVisibility());

        // With no test purchase set, none of these purchases completes, so plan index "1" stays
        // both locally and on the server.
        tapAll(plans, PLAN_BUTTONS);
        assertEquals("1", new PreferenceHelper(main).getPlanIndex());
        assertEquals("1", FragmentProfileTest.userInfo(main).get("current_package_id").getAsString());
    }

    @Test
    public void aConfirmedPurchaseSavesThePaymentAndChangesThePlanAndSmsPacksLikewise() throws Exception {
        MainActivity main = Screens.logInNewUser("buyer");
        View plans = openPlans(main);
        // Sets the product id the billing test hook reports as purchased for the next buy.
        BillingProcessor.setTestPurchase("com.client_assist.sms_799.yearly.plan");
        plans.findViewById(R.id.fragment_setting_payment_7999_pay).performClick();
        // The yearly product maps to plan index "8", which is written locally once the payment is
        // saved.
        Screens.idleUntil("the saved payment", () -> "8".equals(new PreferenceHelper(main).getPlanIndex()));
        JsonObject user = FragmentProfileTest.userInfo(main);
        assertEquals("8", user.get("current_package_id").getAsString());
        // The stored receipt is the test hook's "GPA.test-" prefix followed by the product id.
        assertEquals("GPA.test-com.client_assist.sms_799.yearly.plan", user.get("transactionreceipt").getAsString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog returns to the home screen.
        Screens.awaitFront(main, FragmentHome.class);

        // A paid plan offers the text message packs: unpaid they add nothing, bought they add theirs.
        plans = openPlans(main);
        // With a paid plan the message pack row is shown.
        assertEquals(View.VISIBLE, plans.findViewById(R.id.fragment_payment_detail_rl_299).getVisibility());
        tapAll(plans, SMS_BUTTONS);
        // Unpaid pack taps add nothing to the purchased count.
        assertEquals("0", FragmentProfileTest.userInfo(main).get("total_purchased_sms").getAsString());
        BillingProcessor.setTestPurchase("com.client_assist.sms_299.plan");
        plans.findViewById(R.id.fragment_setting_payment_299_pay).performClick();
        // userInfo throws checked exceptions, so each poll wraps them in AssertionError to fail
        // the test.
        Screens.idleUntil("the pack on the server", () -> {
            try {
                // The 299 pack adds 100 messages to the purchased total.
                return FragmentProfileTest.userInfo(main).get("total_purchased_sms").getAsString().equals("100");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void databaseBackupShowsTheServersClientsChecksTheEmailAndIsRecordedAndContactUsIsSent() throws Exception {
        MainActivity main = Screens.logInNewUser("backup");
        PreferenceHelper prefs = new PreferenceHelper(main);
        // Two clients and one note, for client k1, are pushed to the server first, so the backup
        // dialog has server data to count.
        String clients = "[{\"guid\":\"g1\",\"thekey\":\"k1\",\"firstname\":\"Ann\",\"lastname\":\"Bee\"},"
                + "{\"guid\":\"g2\",\"thekey\":\"k2\",\"firstname\":\"Cy\",\"lastname\":\"Dee\"}]";
        String notes = "[{\"guid\":\"n1\",\"client_id\":\"k1\",\"note\":\"Color\"}]";
        Screens.post(TagValues.SYNC_URL, "key=" + prefs.getKey() + "&clients=" + URLEncoder.encode(clients, "UTF-8")
                + "&notes=" + URLEncoder.encode(notes, "UTF-8"));
        View plans = openPlans(main);

        plans.findViewById(R.id.fragment_setting_payment_db_backup_pay).performClick();
        // Polls until the latest dialog is the backup details dialog, which may not exist yet or
        // may be another dialog.
        Screens.idleUntil("the backup's details", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_view_db_details_tv_total_clients) != null);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("2", text(details.getWindow().getDecorView(), R.id.dialog_view_db_details_tv_total_clients));
        assertEquals("1", text(details.getWindow().getDecorView(), R.id.dialog_view_db_details_tv_total_notes));
        // The client names arrive after the totals, so they are waited for separately.
        Screens.idleUntil("the client names", () -> FragmentProfileTest.texts(details.getWindow().getDecorView()).contains("Cy Dee"));

        View confirm = details.findViewById(R.id.dialog_view_db_details_tv_purchase);
        confirm.performClick();
        // The email is checked in order: empty first, then malformed.
        assertTrue(FragmentProfileTest.latestDialogText().contains("Email is required."));
        EditText to = details.findViewById(R.id.dialog_view_db_details_et_email);
        to.setText("not-an-email");
        confirm.performClick();
        assertTrue(FragmentProfileTest.latestDialogText().contains("Please enter a valid email address."));
        to.setText("backup@example.com");
        confirm.performClick();
        // The free plan pays for the backup through the billing, which answers unpaid: the request stays unpaid.
        Screens.idleUntil("the recorded request", () -> {
            try {
                // The server's request list is fetched by the logged-in user's email until it
                // holds the backup address.
                return Screens.post(TagValues.BASE_URL + "requests", "email=" + prefs.getemail()).contains("backup@example.com");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(Screens.post(TagValues.BASE_URL + "requests", "email=" + prefs.getemail()).contains("awaiting payment"));
        // The details dialog is closed before contact us is tried from the plans screen.
        details.findViewById(R.id.dialog_view_db_details_img_back).performClick();

        FragmentHelpTest.contactUs(main, plans.findViewById(R.id.fragment_free_user_info_tv_contact_us));
    }
}
