/*
 * Drives the app's drawer end to end under Robolectric. Each test signs a fresh account in through
 * the Facebook button on the login screen and waits for the dashboard. It then works the drawer's
 * rows and the Back action, and checks which fragment sits in the main container and what the
 * stored session holds. The After method sets the LoginManager test account back to nulls, so a
 * later test does not start with this one's account.
 */
package com.evrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.evrania.fragment.FragmentHelp;
import com.evrania.fragment.FragmentHome;
import com.evrania.fragment.FragmentLogin;
import com.evrania.fragment.FragmentSettingNew;
import com.evrania.helper.PreferenceHelper;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void resetSignIn() {
        LoginManager.setTestAccount(null, null, null);
    }

    /** Launches the app and signs a new account in with Facebook from the login screen: the dashboard shows. */
    private static MainActivity signInToTheDashboard() throws Exception {
        String email = Screens.newEmail("drawer");
        LoginManager.setTestAccount("fb-" + email, "Dee Drawer", email);
        MainActivity main = Screens.launchApp();
        // The Facebook image on the login screen signs in with the account set just above; no
        // password is typed.
        Screens.awaitFront(main, FragmentLogin.class).getView().findViewById(R.id.fragment_signup_img_facebook).performClick();
        Screens.awaitFront(main, FragmentHome.class);
        return main;
    }

    @Test
    public void logoutFromTheDrawerClearsTheSessionAndShowsLogin() throws Exception {
        MainActivity main = signInToTheDashboard();
        // The drawer icon has to open the menu before its rows can be clicked.
        main.mImageViewDrawer.performClick();
        assertTrue(main.slidingMenu.isMenuShowing());
        main.mRelativeLayoutLogout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.awaitFront(main, FragmentLogin.class);
        PreferenceHelper prefs = new PreferenceHelper(main);
        assertFalse(prefs.getIsLogin());
        // The key reads as an empty string, not null, after logout.
        assertEquals("", prefs.getKey());
        assertFalse(main.slidingMenu.isMenuShowing());
    }

    @Test
    public void theDrawerOpensScreensAndBackReturnsToTheDashboard() throws Exception {
        MainActivity main = signInToTheDashboard();
        main.mImageViewDrawer.performClick();
        // Back with the drawer open closes the drawer and leaves the dashboard in front.
        main.onBackPressed();
        assertFalse(main.slidingMenu.isMenuShowing());
        assertTrue(Screens.front(main) instanceof FragmentHome);

        main.mImageViewDrawer.performClick();
        main.mRelativeLayoutSettings.performClick();
        Screens.awaitFront(main, FragmentSettingNew.class);
        assertFalse(main.slidingMenu.isMenuShowing());
        // The drawer marks the row of the screen it opened as activated; opening Help moves that
        // mark away from Settings.
        assertTrue(main.mRelativeLayoutSettings.isActivated());
        main.mImageViewDrawer.performClick();
        main.mRelativeLayoutHelp.performClick();
        Screens.awaitFront(main, FragmentHelp.class);
        assertFalse(main.mRelativeLayoutSettings.isActivated());
        // The drawer's screens do not pile up: Back leads to the dashboard.
        main.onBackPressed();
        Screens.awaitFront(main, FragmentHome.class);
    }
}
