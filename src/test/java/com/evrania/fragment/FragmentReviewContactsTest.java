/*
 * Robolectric tests of the Get Review screen, which picks clients by checkbox and sends review
 * requests. The first test saves business details through the app's own screen when asked, and
 * checks that the sent marks survive a reopen. The second saves the details on the server first,
 * lists clients with missing data, and checks that a sent mark goes only to the exact address
 * picked. Rows are found by the name text, and each interaction idles the main looper before
 * reading the result.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class FragmentReviewContactsTest {

    @Test
    public void asksForBusinessDetailsFirstThenSendsReviewRequestsAndMarksTheClients() throws Exception {
        MainActivity main = Screens.logInNewUser("review");
        addClient(main, "Ann", "Lee", "", "ann@example.com", true);
        addClient(main, "Bob", "Stone", "", "bob@example.com", true);
        addClient(main, "Cara", "Moss", "", "cara@example.com", false);

        // Without business details, Send leads to the business-details screen.
        ListView list = openGetReview(main);
        // With no business details the tick still succeeds; the check for details comes only at
        // send.
        assertTrue(tick(list, "Ann Lee"));
        send(main);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update business details", Screens.message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View details = Screens.awaitFront(main, FragmentReview.class).getView();
        ((EditText) details.findViewById(R.id.fragment_review_txt_business_name)).setText("Shear Bliss");
        ((EditText) details.findViewById(R.id.fragment_review_txt_email)).setText("hello@shearbliss.com");
        ((EditText) details.findViewById(R.id.fragment_review_txt_mobile)).setText("5551234567");
        ((EditText) details.findViewById(R.id.fragment_review_txt_google)).setText("g.co/shearbliss");
        // The screen saves through the action bar's save button, and the wait ends on the
        // confirmation dialog.
        main.mTextViewActionBarSave.performClick();
        Screens.idleUntil("details saved", () -> "Business details saved".equals(Screens.message(ShadowDialog.getLatestDialog())));

        // A client who has not agreed to email cannot be picked; the others get the request.
        list = openGetReview(main);
        awaitBusinessDetails(main);
        // Cara was added without email consent, so the tick is undone and an alert explains why.
        assertFalse(tick(list, "Cara Moss"));
        assertEquals(main.getString(R.string.enable_use_my_email), Screens.message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(tick(list, "Ann Lee"));
        assertTrue(tick(list, "Bob Stone"));
        send(main);
        Screens.idleUntil("sent", () -> "Review request sent to 2 clients".equals(Screens.message(ShadowDialog.getLatestDialog())));
        // After the send the row's sent icon becomes visible in the list that is still open.
        assertEquals(View.VISIBLE, sentMark(list, "Ann Lee"));

        // The marks are kept: the screen shows them again when opened anew.
        ListView again = openGetReview(main);
        assertEquals(View.VISIBLE, sentMark(again, "Ann Lee"));
        assertEquals(View.VISIBLE, sentMark(again, "Bob Stone"));
        assertEquals(View.GONE, sentMark(again, "Cara Moss"));
    }

    @Test
    public void clientsWithoutNameOrEmailAreListedAndRefusedAndOnlyThePickedClientIsMarkedSent() throws Exception {
        MainActivity main = Screens.logInNewUser("marks");
        Screens.post(TagValues.SAVE_BUSINESS_DETAILS, "app=salonclientdata&email=" + URLEncoder.encode(new PreferenceHelper(main).getemail(), "UTF-8")
                + "&businessName=Shear+Bliss&businessEmail=hello%40shearbliss.com&googleLink=g.co%2Fshearbliss");
        addClient(main, "Ann", "Lee", "", "joann@example.com", true);
        addClient(main, "Jo", "Ray", "", "ann@example.com", true);
        addClient(main, "Kim", "", "5551230001", "", false);
        addClient(main, "Lou", "", "5551230002", "", false);
        // Waiting for the sync to stop keeps it from overwriting the direct database edits below.
        Screens.idleUntil("the sync", () -> !main.isSyncServiceRunning);
        // Ann's older visit is entered first; Kim and Lou as an import or an older install leaves
        // clients: no first name, no email.
        ClientLists.noteDaysAgo(main, "Ann", 9);
        ClientLists.noteDaysAgo(main, "Ann", 2);
        // Nulling first name and email for Kim and Lou leaves rows named by phone number with no
        // address to send to.
        new DatabaseconectionApiDemo(main).Update(TagValues.TABLE_CLIENTS, new String[]{"first_name", "email"},
                new String[]{null, null}, "first_name IN (?, ?)", new String[]{"Kim", "Lou"});

        // Four rows are expected, as all four clients are listed even with missing data.
        ListView list = openGetReview(main, 4);
        awaitBusinessDetails(main);
        assertEquals("Last visit : " + ClientLists.dateDaysAgo(2),
                ((TextView) row(list, "Ann Lee").findViewById(R.id.raw_clients_lastvisit)).getText().toString());
        assertFalse(tick(list, "5551230001"));
        assertEquals(main.getString(R.string.str_validation_blank_email), Screens.message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        // Jo's address lies inside Ann's: only Ann, who was picked, is marked sent.
        assertTrue(tick(list, "Ann Lee"));
        send(main);
        Screens.idleUntil("sent", () -> "Review request sent to 1 client".equals(Screens.message(ShadowDialog.getLatestDialog())));
        assertEquals(View.VISIBLE, sentMark(list, "Ann Lee"));
        assertEquals(View.GONE, sentMark(list, "Jo Ray"));
    }

    /** Adds a client through the app's add-client sheet. */
    static void addClient(MainActivity main, String first, String last, String cellphone, String email, boolean agreesToEmail) {
        // Passing null opens the sheet for a new client rather than editing one.
        main.showBottomSheetAddEdit(null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_first_name)).setText(first);
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_last_name)).setText(last);
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_cellphone)).setText(cellphone);
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_email)).setText(email);
        ((CheckBox) sheet.findViewById(R.id.add_edit_client_cb_use_my_email)).setChecked(agreesToEmail);
        sheet.findViewById(R.id.add_edit_client_txt_save).performClick();
        // The sheet closes only when the save is accepted, so a still-open sheet means the client
        // was rejected.
        assertFalse(sheet.isShowing());
    }

    private static ListView openGetReview(MainActivity main) throws InterruptedException {
        // Three rows are the default, matching the three clients of the first test.
        return openGetReview(main, 3);
    }

    private static ListView openGetReview(MainActivity main, int clients) throws InterruptedException {
        main.mRelativeLayoutGetReview.performClick();
        View screen = Screens.awaitFront(main, FragmentReviewContacts.class).getView();
        ListView list = screen.findViewById(android.R.id.list);
        // Rows load asynchronously, so the wait ends only when exactly the expected number of rows
        // is attached.
        Screens.idleUntil("clients listed", () -> list.getChildCount() == clients);
        return list;
    }

    /** Waits until the screen knows from the server that the business details are saved. */
    private static void awaitBusinessDetails(MainActivity main) throws Exception {
        // The screen is captured before waiting, so this must run while the Get Review screen is
        // in front.
        FragmentReviewContacts screen = (FragmentReviewContacts) Screens.front(main);
        java.lang.reflect.Field updated = FragmentReviewContacts.class.getDeclaredField("mIsUpdated");
        updated.setAccessible(true);
        Screens.idleUntil("business details known", () -> {
            try {
                // Polls the private mIsUpdated flag through reflection until the server's reply
                // has set it.
                return updated.getBoolean(screen);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Taps the client's checkbox; returns whether it stays ticked. */
    private static boolean tick(ListView list, String name) {
        CheckBox box = row(list, name).findViewById(R.id.import_contact_checkbox);
        box.performClick();
        // Idling lets any refusal alert and un-tick run, so isChecked reflects the app's final
        // decision.
        shadowOf(Looper.getMainLooper()).idle();
        return box.isChecked();
    }

    private static int sentMark(ListView list, String name) {
        return row(list, name).findViewById(R.id.row_item_contact_iv_sent).getVisibility();
    }

    private static View row(ListView list, String name) {
        // Idle first so pending list updates are applied; only attached children are searched, so
        // the row must be on screen.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.listview_item__friendNameTextView)).getText().toString())) {
                return row;
            }
        }
        // A missing row fails the test here rather than with a null pointer later.
        throw new AssertionError("no row " + name);
    }

    private static void send(MainActivity main) {
        // The send button is looked up in whichever fragment is in front, so this is called only
        // while the review screen is shown.
        Screens.front(main).getView().findViewById(R.id.fragment_tag_contacts_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
