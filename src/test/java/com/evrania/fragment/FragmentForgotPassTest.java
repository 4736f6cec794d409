/*
 * Checks the forgot-password screen against a newly created account: an empty field, an address
 * with no at sign and an unregistered address each show their message, while the registered
 * address returns to login and confirms the password was sent.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentForgotPassTest {

    @Test
    public void forgotPasswordChecksTheEmailThenTheServerMailsItAndLoginShows() throws Exception {
        String email = Screens.newEmail("forgot");
        Screens.createAccount(email, "secret1");
        MainActivity main = Screens.launchApp();
        Screens.awaitFront(main, FragmentLogin.class).getView().findViewById(R.id.fragment_login_forgot_password).performClick();
        View screen = Screens.awaitFront(main, FragmentForgotPass.class).getView();
        EditText field = screen.findViewById(R.id.fragment_forgot_pass_username);
        View send = screen.findViewById(R.id.fragment_forgot_pass_btn_getpass);

        send.performClick();
        // The empty and malformed cases show at once, while the server cases below are waited for
        // with idleUntil.
        assertTrue(LoginTest.shows(main, true, "Please enter Email-id"));
        field.setText("forgot.example.com");
        send.performClick();
        assertTrue(LoginTest.shows(main, true, "Please enter valid Email-id"));
        // Prefixing "nobody." keeps the address well formed but unregistered.
        field.setText("nobody." + email);
        send.performClick();
        Screens.idleUntil("the refusal", () -> LoginTest.shows(main, false, "This email is not registered"));
        // A refusal keeps the user on this screen.
        assertTrue(Screens.front(main) instanceof FragmentForgotPass);

        field.setText(email);
        send.performClick();
        // Login comes to the front before the confirmation text arrives.
        Screens.awaitFront(main, FragmentLogin.class);
        Screens.idleUntil("the reply", () -> LoginTest.shows(main, false, "Password sent to " + email));
    }
}
