/*
 * Drives the app's login screen under Robolectric through four checks: the two field-check
 * dialogs, the server's refusal of a wrong password, a good login that stores the session in
 * PreferenceHelper, and the Facebook sign-in from a cancel to a new account. Screens creates
 * accounts, launches the app and idles the looper until a condition holds. shows reads the texts
 * on screen. The @After hook clears the Facebook test account after every test.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.PreferenceHelper;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void resetSignIn() {
        // The Facebook cancel case expects no test account on its first click, so an account set
        // by an earlier test must not be left behind.
        LoginManager.setTestAccount(null, null, null);
    }

    /** The texts of the latest dialog, or of the window (snackbars included). */
    static boolean shows(MainActivity main, boolean inDialog, String text) {
        // Needs a shown dialog when inDialog is true, since the latest dialog is read without a
        // null check. Snackbars sit in the window's decor view, so inDialog false finds them.
        List<String> texts = new ArrayList<>();
        Screens.collectTexts(inDialog ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
                : main.getWindow().getDecorView(), texts);
        // List.contains compares whole texts with equals, so a message must match exactly; a
        // substring is not enough.
        return texts.contains(text);
    }

    @Test
    public void loginChecksBothFieldsShowsTheServersRefusalThenStoresTheSession() throws Exception {
        // The account with password "secret1" must exist before the app starts, so that the later
        // click with that password can succeed.
        String email = Screens.newEmail("login");
        Screens.createAccount(email, "secret1");
        MainActivity main = Screens.launchApp();
        View screen = Screens.awaitFront(main, FragmentLogin.class).getView();
        EditText user = screen.findViewById(R.id.fragment_login_username);
        EditText pass = screen.findViewById(R.id.fragment_login_password);
        View login = screen.findViewById(R.id.fragment_login_btn_login);

        // With both fields empty, the username message comes first. The username is checked before
        // the password.
        login.performClick();
        assertTrue(shows(main, true, "Please enter Username"));
        user.setText(email);
        login.performClick();
        assertTrue(shows(main, true, "Please enter Password"));
        pass.setText("wrong");
        login.performClick();
        // The refusal comes back from the server after the click, so the looper is idled until the
        // window shows it. It appears outside a dialog, unlike the field checks.
        Screens.idleUntil("the refusal", () -> shows(main, false, "Invalid email or password"));
        // A refused login must leave the stored login flag false.
        assertFalse(new PreferenceHelper(main).getIsLogin());

        pass.setText("secret1");
        login.performClick();
        // A fresh PreferenceHelper is read after the next screen appears, so the values checked
        // are the ones the login stored.
        Screens.awaitFront(main, FragmentFreeUserInforScreen.class);
        PreferenceHelper prefs = new PreferenceHelper(main);
        assertTrue(prefs.getIsLogin());
        assertEquals(email, prefs.getemail());
        // The stored name is not the typed email, so it comes from the login's answer.
        assertEquals("Sam Stylist", prefs.getUsername());
        assertFalse(prefs.getKey().isEmpty());
    }

    @Test
    public void facebookCancelledShowsTheMessageAndANewAccountSignsUpToTheDashboard() throws Exception {
        MainActivity main = Screens.launchApp();
        View facebook = Screens.awaitFront(main, FragmentLogin.class).getView().findViewById(R.id.fragment_signup_img_facebook);
        // No test account is set yet, so this click ends in the cancel message in the window.
        facebook.performClick();
        Screens.idleUntil("the cancel message", () -> shows(main, false, "Facebook Request Cancel"));

        String email = Screens.newEmail("facebook");
        // The id is "fb-" plus the email, which is the id the later signup post sends again. A new
        // Facebook account lands on FragmentHome, not on the screen the password login opens.
        LoginManager.setTestAccount("fb-" + email, "Fay Book", email);
        facebook.performClick();
        Screens.awaitFront(main, FragmentHome.class);
        PreferenceHelper prefs = new PreferenceHelper(main);
        assertTrue(prefs.getIsLogin());
        assertEquals(email, prefs.getemail());
        assertEquals("Fay Book", prefs.getUsername());
        // The server knows the account now: the same sign-in again is a known user's ("cont").
        assertTrue(Screens.post(com.evrania.helper.TagValues.SIGNUP_URL, "type=2&id=fb-" + email + "&email=" + email)
                .contains("\"action\":\"cont\""));
    }
}
