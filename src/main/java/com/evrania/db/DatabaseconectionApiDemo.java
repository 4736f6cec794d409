/*
 * Wraps a prebuilt SQLite file shipped in the app's assets: createDataBase copies it into the
 * databases folder when it cannot be opened there, and the helper's version check then adds the
 * newer client columns in onUpgrade. Reads and writes on the instance methods go through one
 * static connection shared by every instance, which openDataBase opens on demand and the emptied
 * close never shuts. Query results come back as DataHolder rows of column-name-to-string maps, or
 * as a raw Cursor. The operations need the file at DB_PATH + DB_NAME, which createDataBase puts
 * there.
 */
package com.evrania.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.evrania.helper.TagValues;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseconectionApiDemo extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    static String DB_PATH = "";

    static String DB_NAME = "client_assist.sqlite";

    private static SQLiteDatabase db;

    private final Context myContext;

    ArrayList<String> labels1;

    /**
     * Constructor Takes and keeps a reference of the passed context in order
     * to access to the application assets and resources.
     */
    public DatabaseconectionApiDemo(Context context) {

        // Version 30 is compared with the file's stored version; opening a lower one through
        // getReadableDatabase or getWritableDatabase runs onUpgrade.
        super(context, DB_NAME, null, 30);
        this.myContext = context;

        // The app's databases folder, as the framework gives it.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    public void createDataBase() throws IOException {

        // A file that already opens is kept as is, so an installed database is not overwritten by
        // the asset.
        boolean dbExist = checkDataBase();

        if (dbExist) {
            // do nothing - database alreadyexist

        } else {

            try {
                // Has the helper create an empty database at the target path before the copy
                // writes over it; any failure here is ignored.
                this.getReadableDatabase();
            } catch (Exception e) {
            }

            try {
                copyDataBase();

            } catch (IOException e) {
                // An asset copy failure becomes an unchecked Error, so callers catching
                // IOException do not see it.
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[2048];
        int length;
        // read returns -1 at end of stream and the > 0 test also stops on a zero-byte read; each
        // chunk of up to 2048 bytes is written with its real length.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + DB_NAME;
            // Succeeds only if a database file already exists and opens read/write; only
            // SQLiteException is treated as absent.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            // Opening through the helper also applies the version check, so an existing older file
            // is upgraded here.
            checkDB = this.getWritableDatabase();

        } catch (SQLiteException e) {

            // database does't exist yet.

        }

        if (checkDB != null) {

            checkDB.close();

        }

        // True only when both opens above succeeded.
        return checkDB != null ? true : false;
    }

    /**
     * Left empty because the tables come from the copied asset file, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // From API 26 on, write-ahead logging is turned off, so changes go straight into the
        // single .sqlite file with no -wal side file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.print("----- oldv " + oldVersion);
        // Four columns are added, each in its own try, so one that already exists does not keep
        // the others out.
        for (String column : new String[]{TagValues.KEY_USE_MY_PHONE, TagValues.KEY_USE_MY_EMAIL,
                TagValues.KEY_PHONE_AGREEMENT_DATE, TagValues.KEY_EMAIL_AGREEMENT_DATE}) {
            try {
                // Each column is added as TEXT with no default, so existing rows get NULL in it.
                db.execSQL("ALTER TABLE " + TagValues.TABLE_CLIENTS + " ADD COLUMN "
                        + column + " TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the shared static connection only when none is open; a failure is printed and
     * swallowed, leaving db null or closed for the caller's next statement.
     */
    public void openDataBase() throws SQLException {
        try {
            if (db == null || !db.isOpen()) {
                String myPath = DB_PATH+ DB_NAME;
                db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
        } catch (Exception e) {
            System.out.println("-----db no database connected to close");
        }

    }

    /**
     * Does nothing, so the close() calls after each operation keep the shared connection open for
     * the next one, and the helper's own handles are not closed here either.
     */
    @Override
    public synchronized void close() {


    }

    /**
     * Runs a statement through execSQL, which returns no rows; SQL errors are printed, not thrown.
     */
    public void ReadUsingRawQery(String sql) {
        openDataBase();
        try {
            db.execSQL(sql);
        } catch (Exception er) {
            System.out.println(er.toString());
        }

        close();
    }

    public int Update(String Tbname, String[] columnNames,
                      String[] ColoumnValue, String whereClause, String[] whereArgs) {
        openDataBase();
        // Column and value arrays are paired by index; the result is the count of rows changed.
        int n = db.update(Tbname, getContentValues(columnNames, ColoumnValue),
                whereClause, whereArgs);
        close();
        return n;
    } /* update */

    // ////INSERT////////////////////////////////
    public int insertwithreturnid(String Table_Name, String columName[],
                                  String columnValue[]) {
        openDataBase();
        // insert gives the new rowid or -1 on error; the int cast wraps any rowid beyond the int
        // range.
        int n = (int) db.insert(Table_Name, null,
                getContentValues(columName, columnValue));
        close();
        return n;
    } /* insert */

    public int insertContentValuewithreturnid(String Table_Name,
                                              ContentValues values) {
        openDataBase();
        int n = (int) db.insert(Table_Name, null, values);
        close();
        return n;
    }

    public int delete(String Table_Name, String where_key, String[] where_values) {
        int n = 0;

        openDataBase();
        // A null where_key deletes every row; the result is the number of rows removed.
        n = db.delete(Table_Name, where_key, where_values);
        close();

        return n;
    } /* delete */

    public void deleteUsingQuery(String tbl_name, String[] columns,
                                 String selection, String[] selectionArgs) {
        openDataBase();
        // Deletes the rows the selection matches; columns are not needed for a delete.
        db.delete(tbl_name, selection, selectionArgs);
        close();
    } /* deleteUsingQuery */

    // ////SELECT////////////////////////////////
    public DataHolder readFromTableName(String tbl_name, String[] columns,
                                        String[] where_field_value, String limit) {
        Cursor cur = null;
        int i = 0;
        int no_of_coloumn = 0;
        openDataBase();
        // Only where_field_value[0] is used, as a literal WHERE clause with no bound arguments; a
        // null first element selects all rows.
        cur = db.query(tbl_name, columns, where_field_value[0], null, null,
                null, null);
        if (cur != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty DataHolder is returned.
            cur.moveToFirst();
            DataHolder data = new DataHolder();
            while (cur.isAfterLast() == false) {
                no_of_coloumn = cur.getColumnCount();
                data.CreateRow();
                for (i = 0; i < no_of_coloumn; i++) {
                    // Every value is read as a string and SQL NULL becomes null; for example, two
                    // rows of three columns give two maps of three entries each, in column order.
                    data.setmColoumn(cur.getColumnName(i), cur.getString(i));

                } /* for(i=0;i<no_of_column;i++) */

                data.AddRow();

                cur.moveToNext();

            }
            cur.close();
            close();
            return data;

        } /* if */
        cur.close();
        close();
        return null;
    } /* readFromTableName */

    public boolean InsertByValue(String Table_Name, ContentValues values) {
        boolean flag = false;

        try {
            openDataBase();
            // insertOrThrow throws instead of returning -1, and the catch turns that into false.
            db.insertOrThrow(Table_Name, null, values);
            flag = true;
            Log.d("InsertByValue", "Data Insert");
        } catch (Exception e) {
            flag = false;
            Log.d("InsertByValue", e.toString());
            e.printStackTrace();
        }

        return flag;
    }

    public DataHolder read(String sql) {
        return read(sql, null);
    }

    /** The rows of the query, with args bound to its '?' placeholders in order. */
    public DataHolder read(String sql, String[] args) {
        Cursor cur = null;
        int i = 0;
        int no_of_coloumn = 0;
        openDataBase();
        cur = db.rawQuery(sql, args);
        if (cur != null) {
            // The cursor starts before the first row, so this first moveToNext lands on row one,
            // the same as moveToFirst.
            cur.moveToNext();
            DataHolder data = new DataHolder();
            while (cur.isAfterLast() == false) {
                no_of_coloumn = cur.getColumnCount();
                data.CreateRow();
                for (i = 0; i < no_of_coloumn; i++) {
                    data.setmColoumn(cur.getColumnName(i), cur.getString(i));

                } /* for(i=0;i<no_of_column;i++) */

                data.AddRow();

                cur.moveToNext();

            }
            cur.close();
            close();
            return data;

        } /* if */

        close();
        return null;
    } /* read */

    /**
     * The cursor is handed back open; the caller must iterate and close it.
     */
    public Cursor readReturnCursor(String sql) {
        Cursor cur = null;
        openDataBase();
        cur = db.rawQuery(sql, null);
        return cur;
    }

    // ////////////////////// all purpose/////////

    public ContentValues getContentValues(String columnName[],
                                          String ColoumnValue[]) {
        ContentValues values = new ContentValues();

        // Example: {"name","phone"} with {"A","1"} gives name=A, phone=1; a shorter value array
        // throws ArrayIndexOutOfBoundsException and extra values are ignored.
        for (int i = 0; i < columnName.length; i++) {
            values.put(columnName[i], ColoumnValue[i]);
        }
        return values;
    }

    public boolean isTableExists(String tableName) {

        try {
            // Makes sure the file is copied and the shared connection is open before the lookup.
            createDataBase();
            openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try
        {
            // Matches sqlite_master rows whose tbl_name is the given table, so the table itself or
            // any of its indexes or triggers makes the count positive.
            Cursor cursor = db.rawQuery("select DISTINCT name from sqlite_master where tbl_name = ?", new String[]{tableName});
            if(cursor!=null) {
                if(cursor.getCount()>0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached when no row matched or the query threw.
        return false;
    }

}
