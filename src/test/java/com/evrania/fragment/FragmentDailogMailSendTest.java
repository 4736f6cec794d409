/*
 * Drives the in-app mail sheet under Robolectric, finding it each time by its fragment tag "Mail".
 * openMailSheet logs the setup path shared by both tests: one client with an email address is
 * added, picked in Recent Clients in Email mode, and the contacts send button opens the sheet. The
 * first test walks the send checks in the order they fire: empty message, empty Bcc, no network,
 * then a Bcc the server refuses. The second rotates the activity and checks that a send still
 * completes and that the typed text is recorded.
 */
package com.evrania.fragment;

import static com.evrania.fragment.ClientLists.addClient;
import static com.evrania.fragment.ClientLists.alertMessage;
import static com.evrania.fragment.ClientLists.awaitAlert;
import static com.evrania.fragment.ClientLists.marketing;
import static com.evrania.fragment.ClientLists.openList;
import static com.evrania.fragment.ClientLists.recorded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentDailogMailSendTest {

    @Test
    public void sendRefusesAnEmptyMessageOrBccOrNoNetworkAndShowsTheServersRefusal() throws Exception {
        MainActivity main = Screens.logInNewPaidUser("mailchecks", "5");
        openMailSheet(main);
        View sheet = main.getSupportFragmentManager().findFragmentByTag("Mail").getView();
        EditText bcc = sheet.findViewById(R.id.fragment_img_des_edt_bcc);
        View send = sheet.findViewById(R.id.fragment_img_des_txt_send);

        // Nothing is typed yet, so the message body is the first check to fail.
        send.performClick();
        assertEquals("Please enter some text in message box.", alertMessage());
        ((EditText) sheet.findViewById(R.id.fragment_img_des_edt_desc)).setText("See you soon.");
        // With a body set, an empty Bcc now fails, which shows the body is checked before Bcc.
        bcc.setText("");
        send.performClick();
        assertEquals("Please enter bcc email address.", alertMessage());

        // A lone comma is not empty, so it passes the local Bcc check; clicking offline then stops
        // the send at the network check.
        bcc.setText(",");
        ClientLists.clickOffline(send);
        assertEquals(main.getString(R.string.internet_not_available), alertMessage());

        // The server refuses a Bcc without an address; the sheet says so and stays open.
        send.performClick();
        // awaitAlert is used because this refusal comes back from a server request, not straight
        // from the click.
        assertEquals("Please enter an email address", awaitAlert());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Mail"));
    }

    @Test
    public void theMailSheetStillSendsAfterThePhoneIsTurned() throws Exception {
        MainActivity main = Screens.logInNewPaidUser("mailturn", "5");
        openMailSheet(main);

        // turn returns a new activity, so the sheet is looked up again in that activity's fragment
        // manager rather than reused from main.
        MainActivity turned = FragmentMediaGalleryTest.turn(main);
        View sheet = turned.getSupportFragmentManager().findFragmentByTag("Mail").getView();
        ((EditText) sheet.findViewById(R.id.fragment_img_des_edt_desc)).setText("See you soon.");
        sheet.findViewById(R.id.fragment_img_des_txt_send).performClick();
        // Success is only known once the send finishes, so the latest toast is polled.
        Screens.idleUntil("the mail sent", () -> "Email sent success.".equals(ShadowToast.getTextOfLatestToast()));
        // Checking the recorded mail for the body shows the typed text, not just a toast, went out
        // after the turn.
        assertTrue(recorded(turned).contains("See you soon."));
    }

    /** Picks a client with email consent in Recent Clients and opens the in-app mail sheet. */
    private static void openMailSheet(MainActivity main) throws Exception {
        // The only client, with an email address but no phone, so she sits at row 0 of Recent
        // Clients.
        addClient(main, "Ann", "ann@example.com", "", "", "E");
        ListView list = openList(main, main.mRelativeLayoutRecentClients, FragmentRecentClients.class, android.R.id.list);
        marketing(main, "Email");
        // Row 0 is selected after Email mode is chosen, so the send button opens the mail sheet.
        list.performItemClick(null, 0, 0);
        main.findViewById(R.id.fragment_tag_contacts_send).performClick();
        Screens.idleUntil("the mail sheet", () -> main.getSupportFragmentManager().findFragmentByTag("Mail") != null);
    }
}
