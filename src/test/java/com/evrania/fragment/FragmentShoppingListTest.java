/*
 * Robolectric test walking through the shopping list screen: adding items through a sheet whose
 * checks refuse empty fields, and editing a row. It also covers ticking rows in selection mode,
 * sharing the ticked items' descriptions by email or SMS, and deleting after confirmation. The
 * save and share helpers click the sheet or chooser and return once the main looper is idle or the
 * started intent is recorded. Each step relies on the list state left by the step before it.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentShoppingListTest {

    @Test
    public void addEditSelectShareAndDeleteItems() throws Exception {
        MainActivity main = Screens.logInNewUser("shop");
        main.mRelativeLayoutShoppingList.performClick();
        View screen = Screens.awaitFront(main, FragmentShoppingList.class).getView();
        ListView list = screen.findViewById(R.id.fragment_seasonal_client_listview);
        // A new user starts with no items, so the empty-state text becomes visible.
        Screens.idleUntil("empty list", () -> screen.findViewById(R.id.empty_textview).getVisibility() == View.VISIBLE);

        // Add: an empty name, then an empty description, are refused with the code's messages.
        screen.findViewById(R.id.add_new_shoping_img).performClick();
        // A refused save leaves this sheet open, so the same dialog is reused for each attempt.
        Dialog sheet = ShadowDialog.getLatestDialog();
        save(sheet, "", "");
        // The name is checked before the description.
        assertEquals("Please enter name", ClientLists.alertMessage());
        save(sheet, "Shampoo", "");
        assertEquals("Please enter description", ClientLists.alertMessage());
        save(sheet, "Shampoo", "Two bottles");
        assertFalse(sheet.isShowing());
        assertEquals("Shopping Item  Added Successfully", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.add_new_shoping_img).performClick();
        save(ShadowDialog.getLatestDialog(), "Foils", "One box");
        // Rows load asynchronously, so the test waits until the adapter exists and holds both
        // items.
        Screens.idleUntil("two rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Edit: a tap opens the row's sheet, filled in; save updates it.
        list.performItemClick(null, 0, 0);
        sheet = ShadowDialog.getLatestDialog();
        // A tap on a row reuses the add sheet but titles it for an update and fills it with the
        // row's values.
        assertEquals("Update Shoping Item", ((TextView) sheet.findViewById(R.id.add_shoping_list_txt_title)).getText().toString());
        assertEquals("Two bottles", ((EditText) sheet.findViewById(R.id.add_shopping_edt_description)).getText().toString());
        save(sheet, "Shampoo", "Three bottles");
        assertEquals("Shopping Item Updated Successfully", ShadowToast.getTextOfLatestToast());
        // Updating changes the row in place and does not add a new one.
        assertEquals(2, list.getAdapter().getCount());

        // Select: a long press starts selection; taps tick rows and the title counts them.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals("Shoping List (2)", main.mTextViewTitle.getText().toString());

        // Share by email, then by text: the items' descriptions, numbered.
        String text = "1 --> Three bottles \n 2 --> One box \n ";
        Intent mail = share(main, screen, 0);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("My shopping list", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent sms = share(main, screen, 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS has no recipient; only the body carries the list.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));

        // Delete the first ticked row after the confirmation.
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.fragment_shopping_list_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion completes on the main looper, so it is run before the toast and count are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Shopping item delete successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Foils", ((TextView) row.findViewById(R.id.row_item_shopping_text_name)).getText().toString());
    }

    /**
     * Fills both sheet fields and taps save, then runs the main looper so toasts, dismissal and
     * list updates have happened on return.
     */
    private static void save(Dialog sheet, String name, String description) {
        ((EditText) sheet.findViewById(R.id.add_shopping_edt_name)).setText(name);
        ((EditText) sheet.findViewById(R.id.add_shopping_edt_description)).setText(description);
        sheet.findViewById(R.id.add_shoping_list_save_img).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Send, then the share dialog's item; returns the intent started. */
    private static Intent share(MainActivity main, View screen, int item) {
        // Tapping send shows a chooser whose item 0 is email and item 1 is text message.
        screen.findViewById(R.id.fragment_shopping_list_send).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getListView().performItemClick(null, item, item);
        return shadowOf(main).getNextStartedActivity();
    }
}
