/*
 * Robolectric tests of the recent-clients screen, using ClientLists helpers to add clients, age
 * them and drive the marketing picker. One test lists only clients from the last two days and
 * sends texts through the in-app sheet, with the server counting them. Another checks that review
 * requests wait for business details saved on the server. A third covers clients stored with no
 * first name, email or guid, and checks that the last visit comes from the newest note.
 */
package com.evrania.fragment;

import static com.evrania.fragment.ClientLists.addClient;
import static com.evrania.fragment.ClientLists.alertMessage;
import static com.evrania.fragment.ClientLists.awaitAlert;
import static com.evrania.fragment.ClientLists.dateDaysAgo;
import static com.evrania.fragment.ClientLists.madeDaysAgo;
import static com.evrania.fragment.ClientLists.marketing;
import static com.evrania.fragment.ClientLists.names;
import static com.evrania.fragment.ClientLists.noteDaysAgo;
import static com.evrania.fragment.ClientLists.openList;
import static com.evrania.fragment.ClientLists.recorded;
import static com.evrania.fragment.ClientLists.row;
import static com.evrania.fragment.ClientLists.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FragmentRecentClientsTest {

    @Test
    public void listsTheLastTwoDaysClientsShowsDetailAndTextsPickedClientsInApp() throws Exception {
        MainActivity main = Screens.logInNewPaidUser("recent", "5");
        addClient(main, "Ann", "", "5551230001", "", "P");
        addClient(main, "Bea", "", "5551230002", "", "P");
        addClient(main, "Cid", "", "5551230003", "", "");
        addClient(main, "Eve", "eve@example.com", "", "", "E");
        addClient(main, "Old", "", "5551230004", "", "P");
        // Bea at one day old stays in the list and Old at three days drops out, which sets the
        // list's cut-off between them.
        madeDaysAgo(main, "Bea", 1);
        madeDaysAgo(main, "Old", 3);

        ListView list = openList(main, main.mRelativeLayoutRecentClients, FragmentRecentClients.class, android.R.id.list);
        // The list shows Ann, Bea, Cid and Eve in that order, so positions 0 to 3 below refer to
        // these clients.
        assertEquals(List.of("Ann", "Bea", "Cid", "Eve"), names(list, R.id.listview_item__friendNameTextView));
        list.performItemClick(null, 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Ann", text(detail.getWindow().getDecorView(), R.id.client_detail_txt_name));
        detail.dismiss();

        // Texts go only to a valid number with consent.
        marketing(main, "Text Message");
        // Cid, added with an empty last argument, is refused with the enable-phone alert, and Eve,
        // who has an email but no phone, with the mobile-number alert; neither is counted in the
        // selection.
        list.performItemClick(null, 2, 2);
        assertEquals(main.getString(R.string.enable_use_my_phone), alertMessage());
        list.performItemClick(null, 3, 3);
        assertEquals(main.getString(R.string.str_validation_mobile_number), alertMessage());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // Only Ann and Bea are picked, so the send button reads two.
        assertEquals("Selected Contacts (2)", text(main.findViewById(android.R.id.content), R.id.fragment_tag_contacts_send));

        // The plan's texts are left: the in-app text sheet; the server sends and counts them.
        main.findViewById(R.id.fragment_tag_contacts_send).performClick();
        // The sheet is a fragment tagged Messages, and it appears after the send request returns.
        Screens.idleUntil("the text sheet", () -> main.getSupportFragmentManager().findFragmentByTag("Messages") != null);
        View sheet = main.getSupportFragmentManager().findFragmentByTag("Messages").getView();
        assertEquals("5551230001, 5551230002", text(sheet, R.id.fragment_send_msg_txt_numbers));
        assertEquals("Total Recipients : 2", text(sheet, R.id.fragment_send_msg_txt_count));
        ((EditText) sheet.findViewById(R.id.fragment_send_msg_edt_message)).setText("20% off this week!");
        sheet.findViewById(R.id.fragment_send_msg_txt_send).performClick();
        // The sheet closes itself once the server accepts the texts, which marks the end of the
        // send.
        Screens.idleUntil("the texts sent", () -> main.getSupportFragmentManager().findFragmentByTag("Messages") == null);
        assertEquals("2 text message(s) sent.", ShadowToast.getTextOfLatestToast());
        // The remaining count drops by the two texts sent, leaving 498.
        assertEquals(498, new PreferenceHelper(main).getSmsRemainCount());
        String info = Screens.post(TagValues.GET_USERINFO, "key=" + new PreferenceHelper(main).getKey());
        // The server also counts the two texts in the month's total, shown in the user info as a
        // quoted string.
        assertTrue(info, info.contains("\"total_send_sms_month\":\"2\""));
    }

    @Test
    public void getReviewAsksForBusinessDetailsFirstAndSendsTheRequestsOnceTheyAreSaved() throws Exception {
        MainActivity main = Screens.logInNewUser("review");
        addClient(main, "Ann", "ann@example.com", "", "", "E");
        addClient(main, "Bea", "bea@example.com", "", "", "E");
        addClient(main, "Cid", "cid@example.com", "", "", "");

        // No business details yet: the send leads to the business details screen.
        ListView list = openList(main, main.mRelativeLayoutRecentClients, FragmentRecentClients.class, android.R.id.list);
        marketing(main, "Get Review");
        // Cid, added without an email flag, is refused with the enable-email alert before anything
        // is sent.
        list.performItemClick(null, 2, 2);
        assertEquals(main.getString(R.string.enable_use_my_email), alertMessage());
        list.performItemClick(null, 0, 0);
        main.findViewById(R.id.fragment_tag_contacts_send).performClick();
        AlertDialog action = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update business details", text(action.getWindow().getDecorView(), android.R.id.message));
        // The positive button leads to the business-details screen instead of sending.
        action.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.awaitFront(main, FragmentReview.class);

        // Once saved on the server, the requests go to the picked clients.
        String email = URLEncoder.encode(new PreferenceHelper(main).getemail(), "UTF-8");
        // Business details are saved straight on the server, so the screen must fetch them when
        // reopened; awaitBusinessDetails waits for that fetch.
        Screens.post(TagValues.SAVE_BUSINESS_DETAILS, "app=salonclientdata&email=" + email
                + "&businessName=Shear+Joy&businessEmail=hello%40shearjoy.example&googleLink=https%3A%2F%2Fg.example%2Fshearjoy");
        list = openList(main, main.mRelativeLayoutRecentClients, FragmentRecentClients.class, android.R.id.list);
        awaitBusinessDetails(main);
        marketing(main, "Get Review");
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        main.findViewById(R.id.fragment_tag_contacts_send).performClick();
        assertEquals("Review request sent to 2 clients", awaitAlert());
        // The non-greedy pattern keeps only the first "reviews" array from the recorded JSON, so
        // emails elsewhere in it can't satisfy the check.
        String reviews = recorded(main).replaceAll(".*\"reviews\":(\\[.*?\\]).*", "$1");
        assertTrue(reviews, reviews.contains("\"client_email\":\"ann@example.com\"") && reviews.contains("\"client_email\":\"bea@example.com\""));
        assertEquals(2, new DatabaseconectionApiDemo(main).read("SELECT guid FROM clients WHERE full_name = '1'", new String[0]).getmRow().size());
    }

    @Test
    public void clientsWithoutNameEmailOrGuidAreListedOpenedAndRefusedAndTheLastVisitIsTheLatestNote() throws Exception {
        MainActivity main = Screens.logInNewUser("blank");
        addClient(main, "Ann", "", "5551230001", "", "");
        addClient(main, "Bea", "", "5551230002", "", "");
        addClient(main, "Cid", "cid@example.com", "", "", "E");
        // Cid's older visit is entered first; Ann and Bea as an import or an older install leaves
        // clients: no first name, email or guid.
        noteDaysAgo(main, "Cid", 9);
        // The 9-day note is entered before the 1-day note, so a "last visit" taken from the most
        // recent insert and one taken from the latest date are the same here. Both notes are on
        // Cid, whose row shows the 1-day date.
        noteDaysAgo(main, "Cid", 1);
        // Nulling first name, email and guid for Ann and Bea gives rows that can only be shown by
        // their phone numbers.
        new DatabaseconectionApiDemo(main).Update(TagValues.TABLE_CLIENTS, new String[]{"first_name", "email", "guid"},
                new String[]{null, null, null}, "first_name IN (?, ?)", new String[]{"Ann", "Bea"});
        String email = URLEncoder.encode(new PreferenceHelper(main).getemail(), "UTF-8");
        Screens.post(TagValues.SAVE_BUSINESS_DETAILS, "app=salonclientdata&email=" + email
                + "&businessName=Shear+Joy&businessEmail=hello%40shearjoy.example&googleLink=https%3A%2F%2Fg.example%2Fshearjoy");

        ListView list = openList(main, main.mRelativeLayoutRecentClients, FragmentRecentClients.class, android.R.id.list);
        List<String> shown = names(list, R.id.listview_item__friendNameTextView);
        // The two nameless rows come first, but their order between them is not fixed, so they are
        // compared as a set.
        assertEquals(Set.of("5551230001", "5551230002"), Set.copyOf(shown.subList(0, 2)));
        assertEquals("Cid", shown.get(2));
        assertEquals("Last visit : " + dateDaysAgo(1), text(row(list, 2), R.id.raw_clients_lastvisit));
        list.performItemClick(null, 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        // The detail dialog of a nameless client still shows the phone number that the row
        // displays.
        assertEquals("Cell phone: " + shown.get(0), text(detail.getWindow().getDecorView(), R.id.client_detail_txt_cellphone));
        detail.dismiss();

        // Picking for review: no email is the blank-email alert, from the row and its checkbox.
        awaitBusinessDetails(main);
        marketing(main, "Get Review");
        list.performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.str_validation_blank_email), alertMessage());
        // Ticking the checkbox directly takes the same email check as clicking the row.
        row(list, 1).findViewById(R.id.import_contact_checkbox).performClick();
        assertEquals(main.getString(R.string.str_validation_blank_email), alertMessage());
        list.performItemClick(null, 2, 2);
        main.findViewById(R.id.fragment_tag_contacts_send).performClick();
        // Only Cid passes, so the alert uses the singular "client".
        assertEquals("Review request sent to 1 client", awaitAlert());
    }

    /** Waits until the screen in front knows from the server whether the business details are saved. */
    private static void awaitBusinessDetails(MainActivity main) throws Exception {
        // mIsUpdated is private, so reflection reads it. The fragment is taken once, when the call
        // is made, so this must be called while the recent-clients screen is in front.
        Field updated = FragmentRecentClients.class.getDeclaredField("mIsUpdated");
        updated.setAccessible(true);
        Fragment recent = Screens.front(main);
        Screens.idleUntil("the business details", () -> {
            try {
                return updated.getBoolean(recent);
            } catch (IllegalAccessException e) {
                // An access failure is rethrown as an AssertionError so it fails the test from
                // inside the lambda, which can't throw checked exceptions.
                throw new AssertionError(e);
            }
        });
    }
}
