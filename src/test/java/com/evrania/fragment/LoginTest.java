package com.evrania.fragment;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void goodLoginStoresTheSessionAndOpensTheFreeUserScreen() throws Exception {
        String email = Screens.newEmail("login");
        Screens.createAccount(email, "secret1");
        MainActivity main = Screens.launchApp();
        FragmentLogin login = Screens.awaitFront(main, FragmentLogin.class);
        ((EditText) login.getView().findViewById(R.id.fragment_login_username)).setText(email);
        ((EditText) login.getView().findViewById(R.id.fragment_login_password)).setText("secret1");
        login.getView().findViewById(R.id.fragment_login_btn_login).performClick();
        Screens.awaitFront(main, FragmentFreeUserInforScreen.class);
        assertTrue(new PreferenceHelper(main).getIsLogin());
    }
}
