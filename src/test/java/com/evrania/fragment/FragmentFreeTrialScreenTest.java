/*
 * Opens the free trial plan from the drawer, checks its title, back button and plan name, shows
 * that tapping purchase leaves the same fragment in front, and checks that back returns to the
 * free user info screen.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentFreeTrialScreenTest {

    @Test
    public void showsTheFreeTrialPlanAndItsPurchaseDoesNothing() throws Exception {
        MainActivity main = Screens.logInNewUser("freetrial");
        main.mRelativeLayoutFreeTrial.performClick();
        FragmentFreeTrialScreen trial = Screens.awaitFront(main, FragmentFreeTrialScreen.class);
        assertEquals("Free Trial", main.mTextViewTitle.getText().toString());
        assertEquals(View.VISIBLE, main.mImageViewBackMain.getVisibility());
        assertEquals("FREE TRIAL PLAN", ((TextView) trial.getView().findViewById(R.id.fragment_free_trial_tv_plan_name)).getText().toString());

        trial.getView().findViewById(R.id.fragment_free_trial_tv_purchase).performClick();
        // assertSame checks the very same fragment instance is still in front, so purchase opened
        // nothing.
        assertSame(trial, Screens.front(main));
        main.mImageViewBackMain.performClick();
        Screens.awaitFront(main, FragmentFreeUserInforScreen.class);
    }
}
