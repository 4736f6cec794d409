package com.evrania.db;

import static com.evrania.helper.TagValues.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrania.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseconectionApiDemoTest {

    /** The client list's query (FragmentBirthday's, shortened): clients of the user with their notes' latest update. */
    private static List<LinkedHashMap<String, String>> clients(DatabaseconectionApiDemo db) {
        return db.read("SELECT c." + KEY_THEKEY + ",c." + KEY_GUID + "," + KEY_FIRST_NAME + "," + KEY_FULL_NAME + ",n."
                + KEY_LAST_UPDATED + "," + KEY_USE_MY_PHONE + " from " + TABLE_CLIENTS + " c LEFT JOIN " + TABLE_NOTES
                + " n ON c." + KEY_THEKEY + "=n." + KEY_CLIENT_ID + " where c." + KEY_KEY + " = 'K1' AND " + KEY_B_MONTH
                + " = 5 GROUP BY c." + KEY_THEKEY).getmRow();
    }

    @Test
    public void theShippedDatabaseKeepsClientsAndNotesThroughInsertReadUpdateAndDelete() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseconectionApiDemo db = new DatabaseconectionApiDemo(context);
        db.createDataBase();
        db.openDataBase();
        assertTrue(context.getDatabasePath("client_assist.sqlite").exists());

        int client = db.insertwithreturnid(TABLE_CLIENTS, new String[]{KEY_KEY, KEY_GUID, KEY_THEKEY, KEY_FIRST_NAME,
                KEY_B_MONTH, KEY_USE_MY_PHONE, KEY_IS_SYNCH}, new String[]{"K1", "g1", "100", "Ann", "5", "1", "false"});
        int note = db.insertwithreturnid(TABLE_NOTES, new String[]{KEY_THEKEY, KEY_CLIENT_ID, KEY_NOTES, KEY_NOTE_TYPE,
                KEY_LAST_UPDATED, KEY_GUID, KEY_KEY, KEY_DAYS_MILLI, KEY_IS_SYNCH},
                new String[]{"200", "100", "01/02/2024 - Cut", "1", "1700000000", "n1", "K1", "1700000000000", "false"});
        assertTrue(client > 0 && note > 0);
        // Opening again (every screen does) keeps the rows: the asset is copied only once.
        new DatabaseconectionApiDemo(context).createDataBase();
        List<LinkedHashMap<String, String>> rows = clients(db);
        assertEquals(1, rows.size());
        assertEquals("Ann", rows.get(0).get(KEY_FIRST_NAME));
        assertEquals("1700000000", rows.get(0).get(KEY_LAST_UPDATED));
        assertEquals("1", rows.get(0).get(KEY_USE_MY_PHONE));

        assertEquals(1, db.Update(TABLE_CLIENTS, new String[]{KEY_FULL_NAME}, new String[]{"1"}, KEY_GUID + "=?", new String[]{"g1"}));
        assertEquals("1", clients(db).get(0).get(KEY_FULL_NAME));
        assertEquals(1, db.Update(TABLE_NOTES, new String[]{KEY_NOTES}, new String[]{"01/02/2024 - Colour"}, KEY_ID + "=?",
                new String[]{String.valueOf(note)}));
        assertEquals("01/02/2024 - Colour", db.read("SELECT * from " + TABLE_NOTES + " where " + KEY_KEY + " = 'K1'  AND "
                + KEY_CLIENT_ID + " = '100'").getmRow().get(0).get(KEY_NOTES));

        assertEquals(1, db.delete(TABLE_NOTES, KEY_ID + " = ?", new String[]{String.valueOf(note)}));
        assertNull(clients(db).get(0).get(KEY_LAST_UPDATED));
        assertEquals(1, db.delete(TABLE_CLIENTS, KEY_KEY + " = ? AND " + KEY_GUID + " = ?", new String[]{"K1", "g1"}));
        assertEquals(0, clients(db).size());
    }

    @Test
    public void anOlderDatabaseThatHasTheFirstNewColumnGetsTheOthersOnUpgrade() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        java.io.File file = context.getDatabasePath("client_assist.sqlite");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE " + TABLE_CLIENTS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_KEY + " TEXT, "
                + KEY_FIRST_NAME + " TEXT, " + KEY_USE_MY_PHONE + " TEXT)");
        old.setVersion(29);
        old.close();
        Screens.forgetDatabaseConnection();

        try {
            // The app opens it as every screen does.
            DatabaseconectionApiDemo db = new DatabaseconectionApiDemo(context);
            db.createDataBase();
            db.openDataBase();
            assertTrue(db.insertwithreturnid(TABLE_CLIENTS, new String[]{KEY_KEY, KEY_FIRST_NAME, KEY_USE_MY_EMAIL, KEY_EMAIL_AGREEMENT_DATE},
                    new String[]{"K1", "Ann", "1", "2024-02-01"}) > 0);
            assertEquals("2024-02-01", db.read("SELECT " + KEY_EMAIL_AGREEMENT_DATE + " FROM " + TABLE_CLIENTS).getmRow().get(0)
                    .get(KEY_EMAIL_AGREEMENT_DATE));
        } finally {
            Screens.forgetDatabaseConnection();
        }
    }
}
