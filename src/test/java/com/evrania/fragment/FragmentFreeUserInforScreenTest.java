/*
 * Checks that a newly logged-in free user lands on the free user info screen, that the support
 * contact's name and email fill in, and that next opens the payment detail screen.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentFreeUserInforScreenTest {

    @Test
    public void freeUserScreenShowsTheSupportContactAndNextOpensThePlans() throws Exception {
        MainActivity main = Screens.logInNewUser("free");
        View screen = Screens.awaitFront(main, FragmentFreeUserInforScreen.class).getView();
        TextView email = screen.findViewById(R.id.fragment_free_user_info_tv_email);
        // The email fills in after the screen shows, so it is awaited before the name is read.
        Screens.idleUntil("the contact", () -> email.getText().toString().equals("peter@evrania.example"));
        assertEquals("Peter", ((TextView) screen.findViewById(R.id.fragment_free_user_info_tv_name)).getText().toString());
        screen.findViewById(R.id.fragment_free_user_info_tv_next).performClick();
        Screens.awaitFront(main, FragmentPaymentDetail.class);
    }
}
