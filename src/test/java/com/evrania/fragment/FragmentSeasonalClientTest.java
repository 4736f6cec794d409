/*
 * Robolectric tests for the seasonal clients list: which stored clients it shows, the last-visit
 * line, and what picking a client does for the chosen marketing channel. Clients and notes are
 * added through ClientLists helpers, and the last helper argument decides whether a client is
 * listed. The paid test picks clients and sends them mail from the in-app sheet with a picture
 * attached. It then checks the mails the server recorded. The free-user test edits rows in the
 * database directly to reach cases the add form cannot make.
 */
package com.evrania.fragment;

import static com.evrania.fragment.ClientLists.addClient;
import static com.evrania.fragment.ClientLists.alertMessage;
import static com.evrania.fragment.ClientLists.dateDaysAgo;
import static com.evrania.fragment.ClientLists.marketing;
import static com.evrania.fragment.ClientLists.names;
import static com.evrania.fragment.ClientLists.noteDaysAgo;
import static com.evrania.fragment.ClientLists.openList;
import static com.evrania.fragment.ClientLists.recorded;
import static com.evrania.fragment.ClientLists.row;
import static com.evrania.fragment.ClientLists.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.TagValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentSeasonalClientTest {

    @Test
    public void listsSeasonalClientsPicksThemAndMailsThemInAppWithAPicture() throws Exception {
        // A paid login is needed for the in-app mail sheet used further down.
        MainActivity main = Screens.logInNewPaidUser("seasonal", "5");
        addClient(main, "Ann", "ann@example.com", "", "", "SE");
        addClient(main, "Bea", "bea@example.com", "", "", "SE");
        addClient(main, "Cid", "cid@example.com", "", "", "S");
        addClient(main, "Eve", "", "5551230005", "", "SP");
        addClient(main, "Dan", "dan@example.com", "", "", "E");
        // A note dated three days ago becomes Ann's last visit shown in the list.
        noteDaysAgo(main, "Ann", 3);

        ListView list = openList(main, main.mRelativeLayoutSeasonalClient, FragmentSeasonalClient.class, R.id.fragment_seasonal_client_listview);
        // Dan is left out of the list. The four others are shown with their name in the row's name
        // view.
        assertEquals(List.of("Ann", "Bea", "Cid", "Eve"), names(list, R.id.listview_item__friendNameTextView));
        assertEquals("Last visit : " + dateDaysAgo(3), text(row(list, 0), R.id.raw_clients_lastvisit));

        // Mail goes only to a client who agreed to it.
        marketing(main, "Email");
        // Cid is listed but is refused for email with the message asking to enable email use.
        list.performItemClick(null, 2, 2);
        assertEquals(main.getString(R.string.enable_use_my_email), alertMessage());
        // Eve has no email address, so picking her for email gives the blank email message.
        list.performItemClick(null, 3, 3);
        assertEquals(main.getString(R.string.str_validation_blank_email), alertMessage());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // The title counts picked clients, so only Ann and Bea were taken.
        assertEquals("Seasonal Clients (2)", main.mTextViewTitle.getText().toString());

        // A paid plan mails from the app: the in-app mail sheet, a picture attached, sent by the server.
        main.findViewById(R.id.mImageViewBdaySend).performClick();
        Screens.idleUntil("the mail sheet", () -> main.getSupportFragmentManager().findFragmentByTag("Mail") != null);
        View sheet = main.getSupportFragmentManager().findFragmentByTag("Mail").getView();
        // The BCC field joins the picked clients' emails with commas, in the order they were
        // picked.
        assertEquals("ann@example.com,bea@example.com", text(sheet, R.id.fragment_img_des_edt_bcc));
        assertEquals("Total Recipients : 2", text(sheet, R.id.fragment_send_mail_txt_count));
        File picture = new File(main.getCacheDir(), "offer.png");
        // The picture's content does not matter. Only its file name is shown and sent.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        sheet.findViewById(R.id.fragment_img_des_img_attach).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The attach button's request is answered as a gallery app would, with the file's URI.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("offer.png", text(sheet, R.id.fragment_send_mail_tv_img_name));
        ((EditText) sheet.findViewById(R.id.fragment_img_des_edt_subject)).setText("Spring is here");
        ((EditText) sheet.findViewById(R.id.fragment_img_des_edt_desc)).setText("Book your spring colour now.");
        sheet.findViewById(R.id.fragment_img_des_txt_send).performClick();
        // The sheet removes itself after a successful send, so its absence marks the end of the
        // send.
        Screens.idleUntil("the mail sent", () -> main.getSupportFragmentManager().findFragmentByTag("Mail") == null);
        assertEquals("Email sent success.", ShadowToast.getTextOfLatestToast());
        // Cuts the recorded request down to the first JSON array after "mails". The lazy match
        // stops at its first closing bracket.
        String mails = recorded(main).replaceAll(".*\"mails\":(\\[.*?\\]).*", "$1");
        // Each recipient gets an entry of its own carrying the same subject, body and attachment
        // name.
        for (String field : new String[]{"to\":\"ann@example.com", "to\":\"bea@example.com", "subject\":\"Spring is here",
                "body\":\"Book your spring colour now.", "filename\":\"offer.png"}) {
            assertTrue(mails, mails.contains("\"" + field + "\""));
        }
    }

    @Test
    public void listsClientsWithoutAFirstNameOrEmailAndTextsAValidHomeNumberOverAnInvalidCell() throws Exception {
        MainActivity main = Screens.logInNewUser("seasonalbare");
        addClient(main, "Ann", "", "5551230001", "", "SP");
        addClient(main, "Nox", "", "", "", "S");
        addClient(main, "Nyx", "", "", "", "S");
        // The older note is entered last: the latest one counts.
        noteDaysAgo(main, "Ann", 3);
        // Notes are not ordered by entry: the 40-day note is added last but the 3-day one is
        // shown.
        noteDaysAgo(main, "Ann", 40);
        // As an import may leave them: two clients with neither first name nor email, and Ann's
        // cell no number but her home phone one.
        DatabaseconectionApiDemo db = new DatabaseconectionApiDemo(main);
        // Sets first name and email to null for Nox and Nyx, which the add form would not allow.
        db.Update(TagValues.TABLE_CLIENTS, new String[]{TagValues.KEY_FIRST_NAME, TagValues.KEY_EMAIL}, new String[]{null, null},
                TagValues.KEY_FIRST_NAME + " IN (?, ?)", new String[]{"Nox", "Nyx"});
        // A two-digit cell number alongside a ten-digit home number sets up the fallback checked
        // at the end.
        db.Update(TagValues.TABLE_CLIENTS, new String[]{TagValues.KEY_CELLPHONE, TagValues.KEY_HOMEPHONE}, new String[]{"12", "5551230009"},
                TagValues.KEY_FIRST_NAME + " = ?", new String[]{"Ann"});

        ListView list = openList(main, main.mRelativeLayoutSeasonalClient, FragmentSeasonalClient.class, R.id.fragment_seasonal_client_listview);
        // Clients with no first name or email are still listed.
        assertEquals(3, list.getAdapter().getCount());
        // Ann is the last of the three rows, after the two nameless clients.
        assertEquals("Last visit : " + dateDaysAgo(3), text(row(list, 2), R.id.raw_clients_lastvisit));

        marketing(main, "Email");
        list.performItemClick(null, 0, 0);
        // Row 0 is a client without an email, so email picking refuses it.
        assertEquals(main.getString(R.string.str_validation_blank_email), alertMessage());

        marketing(main, "Text Message");
        list.performItemClick(null, 2, 2);
        main.findViewById(R.id.mImageViewBdaySend).performClick();
        // Ann's cell number is not used; the SMS goes to her home number instead.
        assertEquals("smsto:5551230009", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
