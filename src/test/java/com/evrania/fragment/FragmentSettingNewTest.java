/*
 * Robolectric tests for the settings screen. They cover the absent-days choice saved in
 * preferences and read by the absent clients list, the profile and plan entries, and the terms
 * link. They also cover how feedback is sent on a free plan (Gmail only) and on a paid plan
 * (in-app mail dialog). Each test reaches settings through openSettings and waits on
 * Screens.awaitFront for the next screen, so taps happen only once a fragment's view exists.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingNewTest {

    /**
     * Taps the settings entry in the main activity and returns the settings fragment once it is in
     * front.
     */
    private static FragmentSettingNew openSettings(MainActivity main) throws InterruptedException {
        main.mRelativeLayoutSettings.performClick();
        return Screens.awaitFront(main, FragmentSettingNew.class);
    }

    @Test
    public void absentDaysAreKeptAndUsedByTheAbsentList() throws Exception {
        MainActivity main = Screens.logInNewUser("absentdays");
        Spinner days = openSettings(main).getView().findViewById(R.id.spinner);
        // Item 1 of the spinner is the 60-day choice, and the preference stores just the number.
        days.setSelection(1);
        // Running the main looper delivers the spinner's posted selection callback before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60", new PreferenceHelper(main).getAbsentDays());

        main.mRelativeLayoutAbsentClient.performClick();
        FragmentAbsentClient absent = Screens.awaitFront(main, FragmentAbsentClient.class);
        // The absent list's header uses the stored number of days.
        assertTrue(((TextView) absent.getView().findViewById(R.id.header_textview)).getText().toString().contains("over 60 days"));
        days = openSettings(main).getView().findViewById(R.id.spinner);
        // Reopening settings selects the stored value again rather than the default first item.
        assertEquals("60 days", days.getSelectedItem());
    }

    @Test
    public void entriesOpenProfileAndPlansTheTermsLinkOpensAndFreePlanFeedbackGoesByGmail() throws Exception {
        MainActivity main = Screens.logInNewUser("settings");
        FragmentSettingNew settings = openSettings(main);
        settings.getView().findViewById(R.id.fragment_setting_profile).performClick();
        TextView name = Screens.awaitFront(main, FragmentProfile.class).getView().findViewById(R.id.fragment_profile_txt_first_name);
        // Waiting for a non-empty first name shows the profile loaded its data before the test
        // goes back.
        Screens.idleUntil("the profile", () -> name.length() > 0);
        main.onBackPressed();
        Screens.awaitFront(main, FragmentSettingNew.class).getView().findViewById(R.id.fragment_setting_payment).performClick();
        TextView counts = Screens.awaitFront(main, FragmentPaymentDetail.class).getView().findViewById(R.id.fragment_payment_txt_sms_detail);
        // The plan counts arrive later, so the test waits for the text containing "Total".
        Screens.idleUntil("the plans", () -> counts.getText().toString().contains("Total"));
        main.onBackPressed();
        settings = Screens.awaitFront(main, FragmentSettingNew.class);

        TextView terms = settings.getView().findViewById(R.id.fragment_signup_txt_terms);
        // The terms text carries its link as a URLSpan, and the first span is clicked directly.
        URLSpan link = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class)[0];
        link.onClick(terms);
        assertEquals("https://evrania.example/terms", shadowOf(main).getNextStartedActivity().getDataString());

        // The free plan sends feedback through Gmail only: without it, a toast says so.
        TextView feedback = settings.getView().findViewById(R.id.fragment_setting_feedback);
        feedback.performClick();
        // With no app for the Gmail send intent, the click only shows this toast and starts
        // nothing.
        assertEquals("No activity found for this action", ShadowToast.getTextOfLatestToast());
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        // Registers a Gmail compose activity for a plain-text ACTION_SEND so the package manager
        // can resolve it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);
        feedback.performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
        // The feedback mail is addressed to the support address only.
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void paidPlanFeedbackOpensTheInAppMailDialog() throws Exception {
        String email = Screens.newEmail("paidfeedback");
        String key = JsonParser.parseString(Screens.createAccount(email, "secret1")).getAsJsonObject().get("key").getAsString();
        // Records a paid plan for the account on the server before the app starts, so the login
        // sees the paid plan.
        Screens.post(TagValues.SAVE_USERPAYMENTDETAILS_NEW, "key=" + key + "&plan_id=2&transaction_receipt=GPA.paid-1");
        MainActivity main = Screens.launchApp();
        android.view.View login = Screens.awaitFront(main, FragmentLogin.class).getView();
        ((TextView) login.findViewById(R.id.fragment_login_username)).setText(email);
        ((TextView) login.findViewById(R.id.fragment_login_password)).setText("secret1");
        login.findViewById(R.id.fragment_login_btn_login).performClick();
        // Logging in through the form shows the app reaches the dashboard for this user.
        Screens.idleUntil("the paid user's dashboard", () -> Screens.front(main) instanceof FragmentHome);

        openSettings(main).getView().findViewById(R.id.fragment_setting_feedback).performClick();
        // On a paid plan the same feedback entry opens a dialog fragment tagged "Mail" instead of
        // starting Gmail.
        Screens.idleUntil("the mail dialog", () -> main.getSupportFragmentManager().findFragmentByTag("Mail") != null);
        DialogFragment mail = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Mail");
        assertTrue(mail instanceof FragmentDailogMailSend && mail.getDialog().isShowing());
    }
}
