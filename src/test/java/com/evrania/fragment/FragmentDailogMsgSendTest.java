/*
 * Tests the text-message sheet, whose sends are capped by a count of texts left kept on the
 * server. A paid user gets two clients with phone numbers, the server's count is spent by a direct
 * request, and both clients are sent to from the "Messages" sheet. It checks the local message and
 * network alerts, the server's refusal with none left, a partial send after buying one text, and
 * that with a local count of zero the send button starts the device's SMS app instead.
 */
package com.evrania.fragment;

import static com.evrania.fragment.ClientLists.addClient;
import static com.evrania.fragment.ClientLists.alertMessage;
import static com.evrania.fragment.ClientLists.awaitAlert;
import static com.evrania.fragment.ClientLists.marketing;
import static com.evrania.fragment.ClientLists.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentDailogMsgSendTest {

    @Test
    public void sendChecksTheMessageAndNetworkAndFollowsTheServersCountOfTextsLeft() throws Exception {
        MainActivity main = Screens.logInNewPaidUser("textchecks", "5");
        addClient(main, "Ann", "", "5551230001", "", "P");
        addClient(main, "Bea", "", "5551230002", "", "P");
        // Request prefix shared by the two direct server calls below, built from the logged-in
        // user's key.
        String key = "app=salonclientdata&key=" + new PreferenceHelper(main).getKey();
        // Another device has used up the month's 500 texts since the login.
        Screens.post(TagValues.SEND_MSG_URL, key + "&message=Hi&numbers=" + "5550000000,".repeat(500));

        ListView list = openList(main, main.mRelativeLayoutRecentClients, FragmentRecentClients.class, android.R.id.list);
        marketing(main, "Text Message");
        list.performItemClick(null, 0, 0);
        // Both rows are selected, so the sheet sends to two numbers.
        list.performItemClick(null, 1, 1);
        main.findViewById(R.id.fragment_tag_contacts_send).performClick();
        Screens.idleUntil("the text sheet", () -> main.getSupportFragmentManager().findFragmentByTag("Messages") != null);
        View sheet = main.getSupportFragmentManager().findFragmentByTag("Messages").getView();
        View send = sheet.findViewById(R.id.fragment_send_msg_txt_send);

        // The empty message is checked before the network.
        send.performClick();
        assertEquals(main.getString(R.string.str_validation_message), alertMessage());
        ((EditText) sheet.findViewById(R.id.fragment_send_msg_edt_message)).setText("Open late on Friday.");
        ClientLists.clickOffline(send);
        assertEquals(main.getString(R.string.internet_not_available), alertMessage());

        // None left on the server: its refusal shows and the sheet stays.
        send.performClick();
        // This alert is awaited because it is the server's reply; a refusal leaves the sheet
        // attached.
        assertEquals("No text messages left; please buy more", awaitAlert());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Messages"));

        // One bought: one sent, one not; the server's counts leave none here.
        Screens.post(TagValues.PURCHASE_MSG_URL, key + "&totalpurchasesms=1");
        send.performClick();
        // The sheet detaching is the sign that the send finished.
        Screens.idleUntil("the text sent", () -> main.getSupportFragmentManager().findFragmentByTag("Messages") == null);
        assertEquals("1 text message(s) sent. 1 not sent: no text messages left.", ShadowToast.getTextOfLatestToast());
        // The count saved on the device from the server's reply is zero after the one text is
        // used.
        assertEquals(0, new PreferenceHelper(main).getSmsRemainCount());

        // With none left, texts go through the device's SMS app.
        marketing(main, "Text Message");
        // Only the second client, row 1, is picked this time, so the intent is addressed to that
        // number alone.
        list.performItemClick(null, 1, 1);
        main.findViewById(R.id.fragment_tag_contacts_send).performClick();
        // No sheet opens; the next started activity is the SMSTO intent for the device's messaging
        // app.
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551230002", sms.getDataString());
    }
}
