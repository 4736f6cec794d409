/*
 * Tests a client's notes screen and offers helpers for reaching it. addClientAndOpenDetail opens
 * My Clients, adds a client through the add sheet, waits for the sync, then finds the client's row
 * anywhere in the window and taps it to open the detail sheet. The test then opens the notes from
 * there and adds, filters, edits and deletes notes, checking the list's texts through rows. settle
 * advances the main looper's fake clock one second after each step so posted and delayed screen
 * updates run before the next assertion; pick and save drive the dialogs.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FragmentViewNotesTest {

    /** Lets the posted and delayed work of the screens run (the fake clock moves on a second). */
    public static void settle() {
        // Moving the fake clock runs every task due within that second, including delayed reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Adds a client through the client list's add sheet and opens the client's detail sheet. */
    public static Dialog addClientAndOpenDetail(MainActivity main, String first) throws Exception {
        main.mRelativeLayoutClients.performClick();
        Screens.awaitFront(main, FragmentTabViewpager.class);
        settle();
        // Waits for the first sync so the add button and the list are ready.
        Screens.idleUntil("the first sync", () -> !main.isSyncServiceRunning);
        main.findViewById(R.id.add_new_client_img).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_first_name)).setText(first);
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_last_name)).setText("Client");
        sheet.findViewById(R.id.add_edit_client_txt_save).performClick();
        // The save starts a sync; the list is read only after it ends.
        Screens.idleUntil("the sync after the add", () -> !main.isSyncServiceRunning);
        settle();
        // Searches the whole window, since the client list belongs to whichever tab is showing.
        View row = findRow(main.getWindow().getDecorView(), first);
        assertNotNull("the client's row", row);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Passes the real row, its position and id, as a tap on the list would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** The shown list row under the view whose texts hold the text. */
    private static View findRow(View view, String text) {
        // Only direct, shown children of a ListView are rows; the test is a substring match on
        // their texts, so the first row in depth-first order whose text contains the name is
        // returned.
        if (view.getParent() instanceof ListView && view.isShown()) {
            List<String> texts = new ArrayList<>();
            Screens.collectTexts(view, texts);
            if (texts.toString().contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = findRow(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Taps the item with the text in the list of the latest (androidx) alert dialog. */
    public static void pick(String item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared by their string form; the first exact match is tapped.
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // Fails the test when the dialog has no such item.
        throw new AssertionError("no item " + item);
    }

    /** The texts of the shown rows of the notes list. */
    private static List<String> rows(FragmentViewNotes notes) {
        List<String> texts = new ArrayList<>();
        Screens.collectTexts(notes.getView().findViewById(R.id.note_list_recyclerview), texts);
        // Trimmed so padded texts in the rows compare equal to the expected strings.
        texts.replaceAll(String::trim);
        return texts;
    }

    /** In the add or edit sheet: picks the type (when given), writes the text and saves. */
    private static void save(Dialog sheet, String type, String text) {
        if (type != null) {
            // The type label opens a list dialog from which pick chooses.
            sheet.findViewById(R.id.add_note_type_txt).performClick();
            pick(type);
        }
        ((EditText) sheet.findViewById(R.id.add_view_notes_txt)).setText(text);
        sheet.findViewById(R.id.add_view_note_img).performClick();
        settle();
    }

    @Test
    public void notesOfAClientNewestFirstFilteredAddedEditedDeleted() throws Exception {
        MainActivity main = Screens.logInNewUser("notes");
        addClientAndOpenDetail(main, "Nora").findViewById(R.id.client_detail_btn_notes).performClick();
        settle();
        FragmentViewNotes notes = (FragmentViewNotes) main.getSupportFragmentManager().findFragmentByTag("FragmentViewNotes");
        View add = notes.getView().findViewById(R.id.note_list_add_notes);

        add.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Empty text must be refused with an alert rather than saved.
        save(sheet, null, "");
        assertEquals("Please enter some text for save note", String.valueOf(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText()));
        // Only the alert is dismissed; the add sheet stays open and is reused below.
        ShadowDialog.getLatestDialog().dismiss();
        save(sheet, "Personal", "Trim 2 cm - layered");
        assertEquals("Note Added successfully", ShadowToast.getTextOfLatestToast());
        // Waits for the wall-clock second to change so the second note gets a later timestamp and,
        // newest first, lands above the first.
        long second = System.currentTimeMillis() / 1000;
        Screens.idleUntil("the next second", () -> System.currentTimeMillis() / 1000 > second);
        add.performClick();
        save(ShadowDialog.getLatestDialog(), "Colors", "Copper 7.4");
        // Uses the activity's note date format, so the expected header matches what each row
        // shows.
        String today = new SimpleDateFormat(main.myFormatNoteSingleDate, Locale.US).format(new Date());
        // Each note contributes its date then its text, newest note first.
        assertEquals(List.of(today, "Copper 7.4", today, "Trim 2 cm - layered"), rows(notes));

        notes.getView().findViewById(R.id.add_notes_type_txt).performClick();
        pick("Colors");
        assertEquals(List.of(today, "Copper 7.4"), rows(notes));
        notes.getView().findViewById(R.id.add_notes_type_txt).performClick();
        pick("Hair cuts");
        // No note has this type, so the list is empty and the empty-state text shows instead.
        assertEquals(List.of(), rows(notes));
        assertTrue(notes.getView().findViewById(R.id.fragment_notes_empty_textView).isShown());
        notes.getView().findViewById(R.id.add_notes_type_txt).performClick();
        // Restores the unfiltered list before tapping items by position.
        pick("All notes");

        RecyclerView list = notes.getView().findViewById(R.id.note_list_recyclerview);
        // Child 1 is the second, older note; its edit sheet must show its current text.
        list.getChildAt(1).performClick();
        pick("Edit Note");
        assertEquals("Trim 2 cm - layered", String.valueOf(((EditText) ShadowDialog.getLatestDialog()
                .findViewById(R.id.add_view_notes_txt)).getText()).trim());
        save(ShadowDialog.getLatestDialog(), null, "Trim 3 cm");
        assertEquals("Note Updated successfully", ShadowToast.getTextOfLatestToast());
        // The edited note moves to the top, so editing updates its time as well as its text.
        assertEquals(List.of(today, "Trim 3 cm", today, "Copper 7.4"), rows(notes));

        // After the edit, child 1 is the other note, which is the one deleted.
        list.getChildAt(1).performClick();
        pick("Delete Note");
        assertEquals("Note deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(today, "Trim 3 cm"), rows(notes));
    }
}
