/*
 * Robolectric tests of the contacts import screen, driven from MainActivity's drawer. The nested
 * provider is registered under the ContactsContract authority and serves seeded contacts from an
 * in-memory SQLite database. Each test seeds it, logs in a new user through Screens, opens the
 * import list and selects rows. It then taps the send image and reads the user's clients and notes
 * tables to check what was written. The first test also covers the permission dialog, the search
 * box and the selected count in the title; the second covers the duplicates dialog and both of its
 * answers.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentImportContactsTest {

    /**
     * The device's contacts. Robolectric has no contacts provider, so this one answers
     * ContactsContract's contacts, phones, emails and data queries from an in-memory database.
     */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Maps the positional values given to data() onto column names, so more than six values
         * would run past the array and throw. Example: the postal call data(id, type, null, null,
         * "1 Main St", "Springfield", "IL", "62701") puts the street in data4, the city in data7,
         * the state in data8 and the zip in data9.
         */
        private static final String[] DATA = {"data1", "data2", "data4", "data7", "data8", "data9"};
        /**
         * Set in onCreate, so add and data work only on a provider that has been created, such as
         * the one Robolectric.setupContentProvider returns.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so the seeded contacts live only as long as
            // this provider instance, and each test seeds its own.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            // contact_id is TEXT because data() stores String.valueOf(id), and queries filtering
            // on it compare against that string form.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id TEXT, mimetype TEXT, data1 TEXT, data2 TEXT,"
                    + " data4 TEXT, data7 TEXT, data8 TEXT, data9 TEXT)");
            return true;
        }

        /** A contact with its phone number (none for null); returns its id. */
        long add(String name, String phone) {
            ContentValues contact = new ContentValues();
            contact.put("display_name", name);
            // The returned rowid becomes the contact's _id, which data() records as contact_id to
            // tie each detail row to its contact.
            long id = db.insert("contacts", null, contact);
            if (phone != null) {
                // The number goes into data1, with the mobile type code in data2.
                data(id, Phone.CONTENT_ITEM_TYPE, phone, String.valueOf(Phone.TYPE_MOBILE));
            }
            return id;
        }

        /** A data row of the contact: its values are data1, data2, data4, data7, data8, data9 in order. */
        void data(long id, String mimetype, String... values) {
            ContentValues row = new ContentValues();
            row.put("contact_id", String.valueOf(id));
            row.put("mimetype", mimetype);
            // Columns past the given values stay unset, and null entries are stored as SQL NULL,
            // which lets the postal call skip data1 and data2.
            for (int i = 0; i < values.length; i++) {
                row.put(DATA[i], values[i]);
            }
            db.insert("data", null, row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> path = uri.getPathSegments();
            // Any URI whose first path segment is "contacts" reads the contacts table; every other
            // URI reads the data table.
            if (path.get(0).equals("contacts")) {
                return db.query("contacts", projection, selection, args, null, null, sortOrder);
            }
            String kind = path.size() < 2 ? null : path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
            // The caller's selection is wrapped in parentheses so an OR inside it cannot escape
            // the mimetype test. Example: "contact_id = ?" on the phones URI becomes "mimetype =
            // '<phone type>' AND (contact_id = ?)".
            String where = kind == null ? selection : "mimetype = '" + kind + "'" + (selection == null ? "" : " AND (" + selection + ")");
            return db.query("data", projection, where, args, null, null, sortOrder);
        }

        /**
         * Read-only provider: no MIME type, inserts return null, and deletes and updates report
         * zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void importsTheChosenContactsWithTheirDetailsAndNotes() throws Exception {
        // Registering under ContactsContract.AUTHORITY routes the app's ContentResolver queries on
        // the contacts URIs to this provider.
        DeviceContacts contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        long ann = contacts.add("Ann Lee", "555-111-2222");
        contacts.data(ann, Email.CONTENT_ITEM_TYPE, "ann@home.com");
        contacts.data(ann, Email.CONTENT_ITEM_TYPE, "ann@work.com");
        contacts.data(ann, Event.CONTENT_ITEM_TYPE, "1990-05-17", String.valueOf(Event.TYPE_BIRTHDAY));
        contacts.data(ann, StructuredPostal.CONTENT_ITEM_TYPE, null, null, "1 Main St", "Springfield", "IL", "62701");
        contacts.data(ann, Note.CONTENT_ITEM_TYPE, "Likes curls");
        contacts.add("Bob Stone", "5553334444");
        // A contact with an empty name and no number; the three-row list expected below shows it
        // is left out.
        contacts.add("", null);
        contacts.add("Cara Moss", "5559990000");
        MainActivity main = Screens.logInNewUser("import");

        // Without the contacts permission: the code's dialog, which leads to the app's settings.
        main.mRelativeLayoutImportContacts.performClick();
        // READ_CONTACTS has not been granted yet, so the click shows this dialog rather than the
        // list.
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please grant permission from settings", Screens.message(denied));
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the button run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.evrania", settings.getDataString());

        // With it: the contacts with a name or number, searchable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Three rows are expected: Ann, Bob and Cara.
        ListView list = openImport(main, 3);
        Toolbar header = main.findViewById(R.id.activity_main_toolbar);
        // The toolbar and the drawer icon must stay visible while the import list is shown.
        assertTrue(header.isShown() && main.mImageViewDrawer.isShown());
        header.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
        // The search view keeps its text field somewhere in its hierarchy; findEditText returns
        // the first one found depth-first.
        EditText query = findEditText(main.searchView);
        // Lower-case "lee" must match "Ann Lee", so the search is expected to ignore case.
        query.setText("lee");
        // The filtered count is polled rather than asserted at once, because the filter may apply
        // after setText returns.
        Screens.idleUntil("search", () -> list.getAdapter().getCount() == 1);
        assertEquals("Ann Lee 555-111-2222", rowText(list, 0));
        query.setText("");
        Screens.idleUntil("all again", () -> list.getAdapter().getCount() == 3);

        // Select all, untick Cara, import: the chosen ones become clients, with Ann's note.
        Screens.front(main).getView().findViewById(R.id.mImageViewSelectAll).performClick();
        // The title counts the selected rows: all three after select all.
        assertEquals("Import Contacts (3)", main.mTextViewTitle.getText().toString());
        // Position 2 is Cara, the third row. Clicking a selected row unticks it, so the count
        // drops to 2.
        list.performItemClick(null, 2, 2);
        assertEquals("Import Contacts (2)", main.mTextViewTitle.getText().toString());
        // None of these contacts are already clients, so the send goes straight through to
        // FragmentTabViewpager with no duplicates dialog.
        Screens.front(main).getView().findViewById(R.id.mImageViewBdaySend).performClick();
        Screens.awaitFront(main, FragmentTabViewpager.class);

        // clients() orders by first name, so Ann is at index 0 and Bob at index 1.
        List<LinkedHashMap<String, String>> clients = clients(main);
        assertEquals(2, clients.size());
        LinkedHashMap<String, String> a = clients.get(0);
        // The expected birthday is epoch seconds for midnight of that date in the default time
        // zone. It is computed with the same pattern rather than written as a literal, so the test
        // holds in any zone.
        String birthday = String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-17").getTime() / 1000);
        // The display name is split at the space into first and last name. The first email fills
        // KEY_EMAIL and the second KEY_WORKEMAIL, and postal data4, data7, data8 and data9 become
        // the address, city, state and zip.
        assertEquals("Ann|Lee|555-111-2222|ann@home.com|ann@work.com|" + birthday + "|1 Main St|Springfield|IL|62701",
                String.join("|", a.get(TagValues.KEY_FIRST_NAME), a.get(TagValues.KEY_LAST_NAME), a.get(TagValues.KEY_CELLPHONE),
                        a.get(TagValues.KEY_EMAIL), a.get(TagValues.KEY_WORKEMAIL), a.get(TagValues.KEY_B_TIMESTAMP),
                        a.get(TagValues.KEY_ADDRESS), a.get(TagValues.KEY_CITY), a.get(TagValues.KEY_STATE), a.get(TagValues.KEY_ZIP)));
        assertEquals("Bob Stone 5553334444", clients.get(1).get(TagValues.KEY_FIRST_NAME) + " "
                + clients.get(1).get(TagValues.KEY_LAST_NAME) + " " + clients.get(1).get(TagValues.KEY_CELLPHONE));
        // Notes are read for the logged-in user's key only.
        List<LinkedHashMap<String, String>> notes = new DatabaseconectionApiDemo(main).read("SELECT * FROM " + TagValues.TABLE_NOTES
                + " WHERE " + TagValues.KEY_KEY + " = ?", new String[]{new PreferenceHelper(main).getKey()}).getmRow();
        assertEquals(1, notes.size());
        assertEquals("Likes curls", notes.get(0).get(TagValues.KEY_NOTES));
        // The note is tied to Ann through her client key, stored in the note's KEY_CLIENT_ID.
        assertEquals(a.get(TagValues.KEY_THEKEY), notes.get(0).get(TagValues.KEY_CLIENT_ID));
    }

    @Test
    public void aContactWithAClientsNameAndItsPhoneOrEmailIsADuplicate() throws Exception {
        DeviceContacts contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // Ann and Cara share a number, so Cara has a client's phone but not the client's name.
        contacts.add("Ann Lee", "5551112222");
        contacts.data(contacts.add("Dan Roe", "5557778888"), Email.CONTENT_ITEM_TYPE, "dan@example.com");
        contacts.add("Bob Stone", "5553334444");
        contacts.add("Cara Moss", "5551112222");
        // The permission is granted before login, so opening the import goes straight to the list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = Screens.logInNewUser("duplicates");
        FragmentReviewContactsTest.addClient(main, "Ann", "Lee", "5551112222", "", false);
        FragmentReviewContactsTest.addClient(main, "Dan", "Roe", "", "dan@example.com", false);
        FragmentReviewContactsTest.addClient(main, "Bob", "Stone", "5550000000", "bob@example.com", false);

        // Ann (name and phone) and Dan (name and email) are duplicates; Bob (name only) and Cara (phone only) are not.
        openImport(main, 4);
        // The same screen view is used on both passes because the negative answer leaves the
        // import screen in front.
        View screen = Screens.front(main).getView();
        screen.findViewById(R.id.mImageViewSelectAll).performClick();
        // Cancels first and then confirms; each pass taps send again and waits for the same
        // dialog.
        for (int answer : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            screen.findViewById(R.id.mImageViewBdaySend).performClick();
            // The message is formatted with "4" selected contacts and "2" duplicates: Ann and Dan.
            Screens.idleUntil("duplicates dialog", () -> main.getString(R.string.alert_multiple_duplicat_contacts, "4", "2")
                    .equals(Screens.message(ShadowDialog.getLatestDialog())));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (answer == DialogInterface.BUTTON_NEGATIVE) {
                assertTrue(Screens.front(main) instanceof FragmentImportContacts1);
                // Cancelling writes nothing, so only the three clients added above exist.
                assertEquals(3, clients(main).size());
            }
        }
        Screens.awaitFront(main, FragmentTabViewpager.class);
        // Confirming imports all four selected contacts, duplicates included: 3 + 4 = 7.
        assertEquals(7, clients(main).size());
    }

    /**
     * Waits until the adapter exists and holds exactly rows entries, since the list may be shown
     * before the contacts are loaded.
     */
    private static ListView openImport(MainActivity main, int rows) throws InterruptedException {
        main.mRelativeLayoutImportContacts.performClick();
        ListView list = Screens.awaitFront(main, FragmentImportContacts1.class).getView()
                .findViewById(R.id.fragment_import_contacts_listview);
        Screens.idleUntil("contacts listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Reads all client rows of the logged-in user, ordered by first name so positions are
     * predictable.
     */
    private static List<LinkedHashMap<String, String>> clients(MainActivity main) {
        return new DatabaseconectionApiDemo(main).read("SELECT * FROM " + TagValues.TABLE_CLIENTS + " WHERE " + TagValues.KEY_KEY
                + " = ? ORDER BY " + TagValues.KEY_FIRST_NAME, new String[]{new PreferenceHelper(main).getKey()}).getmRow();
    }

    /**
     * Builds a fresh row view through the adapter with no recycled view, so it works for rows not
     * yet laid out. It returns the name and phone joined by a space.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.listview_item__friendNameTextView)).getText() + " "
                + ((TextView) row.findViewById(R.id.import_contact_phonenumber)).getText();
    }

    /**
     * Depth-first search returning the first EditText under view, or null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
