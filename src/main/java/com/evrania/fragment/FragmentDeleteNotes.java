/*
 * Lets the user pick a date and, after a yes/no confirmation, deletes each locally stored note for
 * the current account key whose day value falls on or before that date. Each removed note's GUID
 * is recorded in the deleted-files table and added to a comma-separated list, which is posted to
 * the sync URL when a connection is available. The sync response comes back through the listener
 * field, which applies the server's own delete list and clears the deleted-files rows for the same
 * notes. The listener reads those notes from mDataHolder, so that field must still hold the rows
 * from the click handler when the response arrives.
 */
package com.evrania.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.MyApplication;
import com.evrania.R;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.vo.SynchData;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FragmentDeleteNotes extends Fragment {
    // print log TAG
    private String TAG = "----- FragmentDeleteNotes ";
    private MainActivity mMainActivity;
    /**
     * Replaced by the query result in the confirm handler and read again by the sync listener to
     * know which deleted-files rows to remove.
     */
    private DataHolder mDataHolder;
    /**
     * Opened in onCreate and then used for the notes query, the row deletes and the deleted-files
     * inserts and deletes.
     */
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    private TextView mTextViewDelete;
    private DatePicker date_picker;
    private PreferenceHelper prefs;
    /**
     * Root view kept so the listener can show its success snackbar on it.
     */
    View createview;
    /**
     * Empty result object handed to the background task, then reassigned to the parsed response in
     * the listener.
     */
    private SynchData mSynchData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the host is MainActivity, whose header fields and print method are used
        // later.
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        // createDataBase runs before openDataBase; if either throws IOException the trace is
        // printed and the fragment carries on with the helper as it is.
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        createview = inflater.inflate(R.layout.fragment_delete_notes, container, false);
        // hideOtherField reads mMainActivity, so it relies on onCreate having run first.
        hideOtherField();
        date_picker = (DatePicker) createview.findViewById(R.id.datePicker);
        mTextViewDelete = (TextView) createview.findViewById(R.id.mImageViewBdaySend);

        final Calendar c = Calendar.getInstance();
        int yy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH);
        int dd = c.get(Calendar.DAY_OF_MONTH);
        // The picker starts on today's date; with a null listener, the chosen date is only read
        // when yes is pressed.
        date_picker.init(yy, mm, dd, null);

        mTextViewDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                // set title
                alertDialogBuilder.setTitle("Delete");
                // Not cancelable, so back or an outside tap cannot close the dialog; only yes or
                // no can.
                alertDialogBuilder.setCancelable(false);
                // set dialog message
                alertDialogBuilder
                        .setMessage("Are you sure want to delete notes?")
                        .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                String date = "";
                                // getInstance carries the current time of day. Setting day + 1
                                // relies on the lenient calendar rolling over: picking 31 January
                                // gives 1 February, and 31 December gives 1 January of the
                                // following year.
                                Calendar cutoffCalendar = Calendar.getInstance();
                                cutoffCalendar
                                        .set(
                                                date_picker.getYear(),
                                                date_picker.getMonth(),
                                                (date_picker.getDayOfMonth() + 1));
                                // Formatting to dd/MM/yyyy and parsing back drops the time of day.
                                // That leaves midnight at the start of the day after the picked
                                // date, in the device time zone.
                                DateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                long cutoffMillis = cutoffCalendar.getTimeInMillis();
                                date = mDateFormat.format(new Date(cutoffMillis));
                                String dateinmilli = "";
                                try {
                                    Date mDate = mDateFormat.parse(date);
                                    long timeInMilliseconds = mDate.getTime();
                                    // Dividing by 1000 turns milliseconds into whole seconds for
                                    // the query bound; for example, 1700006400000 becomes
                                    // "1700006400".
                                    dateinmilli = "" + (timeInMilliseconds / 1000);
                                } catch (Exception e) {

                                }
                                // Selects the current key's notes whose KEY_DAYS_MILLI is at or
                                // below that bound, so the day + 1 shift makes the picked day
                                // itself included.
                                mDataHolder = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_NOTES + " where " + TagValues.KEY_KEY + " = '" + prefs.getKey() + "' AND " + TagValues.KEY_DAYS_MILLI + " <= " + dateinmilli + "");
                                if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {

                                    // Each GUID is prefixed with n and the GUIDs are joined by
                                    // commas, so GUIDs A and B give "nA,nB". The empty check
                                    // decides whether a comma goes first.
                                    String deletelist = "";
                                    for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                                        if (deletelist.equalsIgnoreCase("")) {
                                            deletelist += "n" + mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID);
                                        } else {
                                            deletelist += ",n" + mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID);
                                        }
                                        // delete old row from table
                                        mDatabaseconectionApi.delete(TagValues.TABLE_NOTES, TagValues.KEY_ID + " = ?", new String[]{mDataHolder.getmRow().get(i).get(TagValues.KEY_ID)});

                                        // Each deleted GUID is written to the deleted-files table
                                        // with type "n" until the server has it, so a later sync
                                        // reports it if the request below is not made or fails.
                                        String[] mDeletedFilesKey = {TagValues.KEY_KEY, TagValues.KEY_DELETE_ITEM, TagValues.KEY_TYPE};
                                        String[] mDeletedFilesValue = {prefs.getKey(), mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID), "n"};
                                        mDatabaseconectionApi.insertwithreturnid(TagValues.TABLE_DELETED_FILES, mDeletedFilesKey, mDeletedFilesValue);
                                    }
                                    print("deleted item list " + deletelist);
                                    JSONObject jObj = new JSONObject();
                                    // The application object supplies the version sent as appVer.
                                    MyApplication mApp = (MyApplication) mMainActivity.getApplication();
                                    List<NameValuePair> mPostMethodForListView = new ArrayList<NameValuePair>();
                                    mPostMethodForListView.add(new BasicNameValuePair("email", prefs.getemail()));

                                    mPostMethodForListView.add(new BasicNameValuePair("clients", ""));
                                    mPostMethodForListView.add(new BasicNameValuePair("notes", ""));
                                    mPostMethodForListView.add(new BasicNameValuePair("todos", ""));
                                    mPostMethodForListView.add(new BasicNameValuePair("appointments", ""));
                                    mPostMethodForListView.add(new BasicNameValuePair("deletelist", deletelist));
                                    mPostMethodForListView.add(new BasicNameValuePair("getall", "0"));
                                    mPostMethodForListView.add(new BasicNameValuePair("lastsync", prefs.getLastSyncTime()));
                                    mPostMethodForListView.add(new BasicNameValuePair("app", "salonclientdata"));
                                    mPostMethodForListView.add(new BasicNameValuePair("appVer", mApp.getmStringVersion()));
                                    mPostMethodForListView.add(new BasicNameValuePair("key", prefs.getKey()));


                                    // Offline, the deleted-files rows wait for the next sync.
                                    if (PostParseGet.isInternetOncheck(mMainActivity)) {
                                        // A fresh SynchData is passed as the object for the task
                                        // to fill; the success snackbar for this path is shown by
                                        // the listener.
                                        mSynchData = new SynchData();
                                        GetWebData(TagValues.SYNC_URL, "", mPostMethodForListView, mSynchData, true);
                                    } else {
                                        CustomeDialog.Snakbar(mMainActivity, "notes deleted successfull");
                                    }

                                } else {
                                    // Reached when the holder is null or has no rows; nothing is
                                    // deleted, recorded or sent.
                                    CustomeDialog.Snakbar(mMainActivity, "No notes available for selected dates");
                                }
                            }
                        }).setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        return createview;
    }


    /*
         * hidevisibility of layout and change title
         */
    public void hideOtherField() {
        // Sets up the shared header for this screen: the title, drawer icon and header are shown
        // and the other header controls are hidden.
        mMainActivity.mTextViewTitle.setText(R.string.delete_notes);
        mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);
    }

    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(final String strFROM, final Object response) {
            // Returns at once if the fragment is no longer attached, since getResources and
            // createview need an attached fragment.
            if (!isAdded()) return;
            if (response != null) {
                mSynchData = (SynchData) response;
                if (mSynchData != null) {
                    // remove locally the items the server reports as deleted
                    if (mSynchData != null && mSynchData != null && mSynchData.getLastsync() != null && !mSynchData.getLastsync().equalsIgnoreCase("") &&
                            mSynchData.getdeletelist() != null && mSynchData.getdeletelist().size() > 0) {
                        // The server's list goes to MainActivity, which removes the matching local
                        // items.
                        mMainActivity.deleteUsingId(mSynchData.getdeletelist());
                    }
                    // The server has the deleted notes: their deleted-files rows go.
                    if (mSynchData.getLastsync() != null && !mSynchData.getLastsync().equalsIgnoreCase("")) {
                        // Removes, for each row from the click handler, the deleted-files row that
                        // matches key, type n and GUID. If the last-sync value is empty, these
                        // rows stay for a later sync.
                        for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                            mDatabaseconectionApi.delete(TagValues.TABLE_DELETED_FILES, TagValues.KEY_KEY + " = ? AND " + TagValues.KEY_TYPE + " = ? AND "
                                    + TagValues.KEY_DELETE_ITEM + " = ?", new String[]{prefs.getKey(), "n", mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID)});
                        }
                    }
                    // The success snackbar shows whenever a SynchData came back, even when its
                    // last-sync value was empty.
                    CustomeDialog.SnakbarOk(createview, "note deleted successfull");
                } else {
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
                }
            } else {
                // A null response shows the data-not-found dialog; the local deletes already made
                // and their deleted-files rows stay as they are.
                CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
            }
        }
    };

    /*
     * Background Async task to get data from URl
     */
    public void GetWebData(final String mAppnedURL, final String mRelatedTag, final List<NameValuePair> mPostMethodForListView, final Object response, final boolean isArrayornot) {
        try {
            // The task gets the listener, the URL, the pairs and the result object, and the
            // listener receives its outcome. A NullPointerException thrown here is caught and
            // dropped with no message to the user.
            new ThreadAsyncTask(listener, mMainActivity, response, mRelatedTag, mAppnedURL, mPostMethodForListView, false, "").execute("");
        } catch (final NullPointerException e) {
        }
    }


    // print data
    public void print(String msg) {
        // Prefixes this fragment's TAG and passes the text to MainActivity's print.
        mMainActivity.print(TAG + msg);
    }
}
