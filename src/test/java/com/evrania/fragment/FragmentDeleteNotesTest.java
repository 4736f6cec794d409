/*
 * Tests the screen that deletes every note up to a picked day, counting the three places a note
 * can be: the server, the local notes table, and the deleted_files table where deletions wait for
 * the server. Helpers add a client with notes through the notes screen, count each place for the
 * logged-in user's key, and drive the date picker and the confirm dialog. The first test syncs two
 * notes up, deletes up to yesterday and finds nothing, then up to today, and expects every count
 * at zero. The second makes each network request fail mid-delete and expects the note gone locally
 * with its deletion left waiting.
 */
package com.evrania.fragment;

import static com.evrania.fragment.FragmentViewNotesTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentDeleteNotesTest {

    /** The number of the user's notes the server holds. */
    private static int serverNotes(MainActivity main) throws Exception {
        PreferenceHelper prefs = new PreferenceHelper(main);
        // A full fetch (getall=1) with empty lastsync and empty client, note and deletion lists;
        // the size of the reply's notes array is the count.
        String reply = Screens.post(TagValues.SYNC_URL, "app=salonclientdata&getall=1&lastsync=&deletelist=&clients=&notes=&email="
                + prefs.getemail() + "&key=" + prefs.getKey());
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("notes").size();
    }

    private static int localNotes(MainActivity main) {
        // Filters on the key column so only this user's notes are counted in the shared database.
        return new DatabaseconectionApiDemo(main).read("SELECT * FROM " + TagValues.TABLE_NOTES + " WHERE "
                + TagValues.KEY_KEY + " = ?", new String[]{new PreferenceHelper(main).getKey()}).getmRow().size();
    }

    /** The user's deleted notes that wait in deleted_files for the server. */
    private static int waitingDeletions(MainActivity main) {
        // Type 'n' limits the count to note deletions in the shared deleted_files table.
        return new DatabaseconectionApiDemo(main).read("SELECT * FROM " + TagValues.TABLE_DELETED_FILES + " WHERE " + TagValues.KEY_KEY
                + " = ? AND " + TagValues.KEY_TYPE + " = 'n'", new String[]{new PreferenceHelper(main).getKey()}).getmRow().size();
    }

    /** Adds a client with the notes through the client's notes screen, and goes back. */
    private static void addNotes(MainActivity main, String client, String... texts) throws Exception {
        FragmentViewNotesTest.addClientAndOpenDetail(main, client).findViewById(R.id.client_detail_btn_notes).performClick();
        // settle lets the fragment transaction finish before the notes screen is looked up by tag.
        settle();
        FragmentViewNotes notes = (FragmentViewNotes) main.getSupportFragmentManager().findFragmentByTag("FragmentViewNotes");
        for (String text : texts) {
            notes.getView().findViewById(R.id.note_list_add_notes).performClick();
            // Each add opens a new dialog, so the latest one belongs to this text.
            Dialog sheet = ShadowDialog.getLatestDialog();
            ((EditText) sheet.findViewById(R.id.add_view_notes_txt)).setText(text);
            sheet.findViewById(R.id.add_view_note_img).performClick();
        }
        // Going back leaves the notes screen so the caller starts from the previous screen.
        notes.getView().findViewById(R.id.note_list_img_back).performClick();
    }

    /** Picks the day (days from today) and confirms the delete; returns the texts on the screen. */
    private static List<String> deleteUpTo(MainActivity main, FragmentDeleteNotes screen, int days) {
        Calendar day = Calendar.getInstance();
        // days = -1 picks yesterday and 0 picks today; Calendar.MONTH is zero-based, as
        // DatePicker.updateDate expects.
        day.add(Calendar.DATE, days);
        ((DatePicker) screen.getView().findViewById(R.id.datePicker))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        screen.getView().findViewById(R.id.mImageViewBdaySend).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        List<String> texts = new ArrayList<>();
        // Gathers every text in the window so callers can look for the empty-state message.
        Screens.collectTexts(main.getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void notesUpToThePickedDayGoHereAndOnTheServer() throws Exception {
        MainActivity main = Screens.logInNewUser("delnotes");
        addNotes(main, "Dora", "Balayage", "Fringe");
        // Syncing first puts both notes on the server, so the later delete has something to remove
        // there.
        main.mRelativeLayoutSync.performClick();
        Screens.idleUntil("the sync", () -> !main.isSyncServiceRunning);
        assertEquals(2, serverNotes(main));

        main.mRelativeLayoutDeleteNotes.performClick();
        FragmentDeleteNotes screen = Screens.awaitFront(main, FragmentDeleteNotes.class);
        // Today's notes end at tomorrow's midnight: up to yesterday there are none.
        assertTrue(deleteUpTo(main, screen, -1).contains("No notes available for selected dates"));
        // The empty pick removed nothing locally.
        assertEquals(2, localNotes(main));
        // Today as the end day covers both notes made today.
        deleteUpTo(main, screen, 0);
        assertEquals(0, localNotes(main));
        Screens.idleUntil("the server's answer", () -> {
            // Settles on each poll because the server's answer only shows once the UI thread runs.
            settle();
            List<String> texts = new ArrayList<>();
            Screens.collectTexts(main.getWindow().getDecorView(), texts);
            return texts.contains("note deleted successfull");
        });
        assertEquals(0, serverNotes(main));
        // A successful answer leaves no note deletion queued.
        assertEquals(0, waitingDeletions(main));
    }

    @Test
    public void notesDeletedWhenTheSyncRequestFailsWaitForTheNextSync() throws Exception {
        MainActivity main = Screens.logInNewUser("delnotesfail");
        // No sync here, so the note exists only locally.
        addNotes(main, "Ella", "Trim");
        main.mRelativeLayoutDeleteNotes.performClick();
        FragmentDeleteNotes screen = Screens.awaitFront(main, FragmentDeleteNotes.class);
        // The device says it is online, but the connection drops: every request fails.
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Throwing from select makes each request that consults the default selector fail.
                throw new IllegalStateException("the connection dropped");
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // Today's notes go; the user opens the shopping list before the failed request answers.
            screen.getView().findViewById(R.id.mImageViewBdaySend).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            main.mRelativeLayoutShoppingList.performClick();
            // Nothing on screen marks the failed answer, so a fixed two-second wall-clock wait
            // gives it time to arrive.
            long end = System.currentTimeMillis() + 2000;
            Screens.idleUntil("the failed request's answer", () -> System.currentTimeMillis() > end);
        } finally {
            ProxySelector.setDefault(network);
        }
        assertEquals(0, localNotes(main));
        // The note is gone locally, and exactly one deletion waits for the next sync.
        assertEquals(1, waitingDeletions(main));
    }
}
