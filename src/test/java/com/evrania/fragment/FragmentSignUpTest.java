/*
 * Robolectric tests for the sign-up screen reached from the login screen. They cover a full
 * sign-up that logs the user in and opens the client tabs, and the order in which each field is
 * checked. They also cover Google sign-in, cancelled and then completed for an account the server
 * already knows. fill writes values into FIELDS in form order. Google sign-in is driven by
 * answering the started activity request and by the test account set through GoogleSignIn, which
 * resetSignIn clears after each test.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FragmentSignUpTest {

    /**
     * Sign-up fields in form order; fill writes values into them by position.
     */
    private static final int[] FIELDS = {R.id.fragment_signup_username, R.id.fragment_signup_last_name,
            R.id.fragment_signup_email, R.id.fragment_signup_address, R.id.fragment_signup_mobile,
            R.id.fragment_signup_password, R.id.fragment_signup_cinformpassword};

    @After
    public void resetSignIn() {
        // Clears any Google account a test set so it cannot carry into the next test.
        GoogleSignIn.setTestAccount(null, null, null);
    }

    /**
     * Taps sign-up on the login screen and returns the sign-up form's root view once it is in
     * front.
     */
    private static View openSignUp(MainActivity main) throws InterruptedException {
        Screens.awaitFront(main, FragmentLogin.class).getView().findViewById(R.id.fragment_login_btn_signup).performClick();
        return Screens.awaitFront(main, FragmentSignUp.class).getView();
    }

    /**
     * Fills only as many fields as values given; later fields keep whatever text they already had.
     */
    private static void fill(View screen, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    @Test
    public void signUpMakesTheAccountAndOpensTheClientTabs() throws Exception {
        MainActivity main = Screens.launchApp();
        View screen = openSignUp(main);
        String email = Screens.newEmail("form");
        fill(screen, "Sue", "Shears", email, "1 Main St", "5551234567", "secret9", "secret9");
        ((CheckBox) screen.findViewById(R.id.fragment_signup_checkbox)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.fragment_signup_checkbox_tcpa_policy)).setChecked(true);
        screen.findViewById(R.id.fragment_signup_btn_signup).performClick();
        // A successful sign-up leads to the client tabs screen.
        Screens.awaitFront(main, FragmentTabViewpager.class);
        PreferenceHelper prefs = new PreferenceHelper(main);
        assertTrue(prefs.getIsLogin());
        assertEquals(email, prefs.getemail());
        assertEquals("Sue Shears", prefs.getUsername());
        // The new account can log in on the server with the same password.
        assertTrue(Screens.post(TagValues.LOGIN_URL, "email=" + email + "&pass=secret9").contains("\"action\":\"success\""));
    }

    @Test
    public void signUpChecksEachFieldInItsOrder() throws Exception {
        MainActivity main = Screens.launchApp();
        View screen = openSignUp(main);
        // Each step adds one more field to the previous step; each value is valid except the email
        // "sue@" and the mismatched confirmation "secret8". Each step is paired with the message
        // at the same index.
        String[][] steps = {{}, {"Sue"}, {"Sue", "Shears"}, {"Sue", "Shears", "sue@"}, {"Sue", "Shears", "sue@example.com"},
                {"Sue", "Shears", "sue@example.com", "1 Main St"}, {"Sue", "Shears", "sue@example.com", "1 Main St", "5551234567"},
                {"Sue", "Shears", "sue@example.com", "1 Main St", "5551234567", "secret9"},
                {"Sue", "Shears", "sue@example.com", "1 Main St", "5551234567", "secret9", "secret8"},
                {"Sue", "Shears", "sue@example.com", "1 Main St", "5551234567", "secret9", "secret9"}};
        String[] messages = {"Please enter first name", "Please enter last name", "Please enter Email",
                "Please enter valid Email-id", "Please enter Address", "please enter Mobile Number", "Please enter Password",
                "Please enter Confirm Password", "Confirm password does not match", "Please accept terms and condition"};
        for (int i = 0; i < steps.length; i++) {
            fill(screen, steps[i]);
            screen.findViewById(R.id.fragment_signup_btn_signup).performClick();
            assertTrue(messages[i], LoginTest.shows(main, true, messages[i]));
        }
        ((CheckBox) screen.findViewById(R.id.fragment_signup_checkbox)).setChecked(true);
        screen.findViewById(R.id.fragment_signup_btn_signup).performClick();
        assertTrue(LoginTest.shows(main, true, "Please accept TCPA Policy"));
        // Every refused attempt leaves the user on the sign-up form.
        assertTrue(Screens.front(main) instanceof FragmentSignUp);
    }

    /** Google: cancelled, nothing happens; a known account continues ("cont") and keeps the local data of the same user. */
    @Test
    public void googleSignInCancelledThenAKnownAccountContinuesAndKeepsItsLocalData() throws Exception {
        String email = Screens.newEmail("google");
        // Creates the Google-linked account on the server first, so that the later sign-in meets a
        // known account.
        Screens.post(TagValues.SIGNUP_URL, "type=1&id=g-" + email + "&email=" + email + "&fname=Gina&lname=Google&package_id=1");
        MainActivity main = Screens.launchApp();
        // This account used the app last: its email is kept and a client of it is stored here.
        new PreferenceHelper(main).setemail(email);
        DatabaseconectionApiDemo db = new DatabaseconectionApiDemo(main);
        // A client row named after the email marks local data that must survive the sign-in.
        db.insertwithreturnid(TagValues.TABLE_CLIENTS, new String[]{TagValues.KEY_FIRST_NAME}, new String[]{email});
        View google = openSignUp(main).findViewById(R.id.fragment_signup_img_google_plus);

        // Without an account the sign-in is cancelled: the screen stays as it was, nothing left over it.
        google.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled result must leave the form in front with no dialog still showing.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Screens.front(main) instanceof FragmentSignUp);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        GoogleSignIn.setTestAccount("g-" + email, "Gina Google", email);
        google.performClick();
        signIn = shadowOf(main).getNextStartedActivityForResult();
        // The started intent is passed back as the result data, with the test account set just
        // before.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        // A known account continues to the free user information screen.
        Screens.awaitFront(main, FragmentFreeUserInforScreen.class);
        CountDownLatch queued = new CountDownLatch(1);
        // AsyncTask's serial executor runs tasks one at a time in order, so once this queued task
        // runs, all work queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        assertTrue(queued.await(15, TimeUnit.SECONDS));
        assertTrue(new PreferenceHelper(main).getIsLogin());
        assertEquals(email, new PreferenceHelper(main).getemail());
        // Exactly one matching client remains, so signing in as the same user neither cleared nor
        // duplicated local data.
        assertEquals(1, db.read("SELECT * FROM " + TagValues.TABLE_CLIENTS + " WHERE " + TagValues.KEY_FIRST_NAME + " = ?",
                new String[]{email}).getmRow().size());
    }
}
