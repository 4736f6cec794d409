/*
 * Shows one client's notes in an expanded bottom sheet, read from the local notes table and
 * optionally filtered by note type, and lets the user add, edit or delete a note in a second
 * bottom sheet. The row menu and the editor fill shared fields (strId, strGuid, strTheKey,
 * strClientId, strTimeStamp, strNoteType, isUpdateClient, isDelete) before calling
 * InsertDataLocally, which reads those fields to delete, update or insert and then reloads the
 * list through setAdapterData. Server results from GetWebData come back through listener, which
 * stores the last sync time and calls InsertDataLocally again with isApiHit true. The host must be
 * MainActivity, whose header views and date formats this code reads and changes.
 */
package com.evrania.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.vo.SynchData;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Bottom sheet fragment whose onCreate casts getActivity() to MainActivity, so it cannot be hosted
 * by any other activity.
 */
public class FragmentViewNotes extends BottomSheetDialogFragment {
    /**
     * Result of the most recent query; setAdapterData replaces it and the row adapter keeps its
     * own reference to the holder it was built with.
     */
    private DataHolder mDataHolder;
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    /**
     * Prefix that print adds before every message it forwards to MainActivity.print.
     */
    private String TAG = "----- FragmentViewNotes ";
    RecyclerView mRecyclerView;
    SynchData mSynchData;
    TextView mTextViewEmpty, mTextViewNotesType, mTextViewCreateNotes;
    ImageView mImageViewAddNotes, mImageViewAddNewNotes, mImageViewBack, mImageViewBackAddnote;
    BottomSheetDialog mBottomSheetDialogAddNote, mBottomSheetDialogMain;
    /**
     * An empty string means "not set": on save, an empty strTheKey or strGuid is generated and an
     * empty strId leads to an insert instead of an update; strClientId scopes every query to one
     * client.
     */
    String strTheKey = "", strGuid = "", strClientId = "", strId = "", strTimeStamp = "", strLastUpdate = "";

    PreferenceHelper prefs;
    private MainActivity mMainActivity;
    /**
     * isUpdateClient picks Update over insert, and isDelete picks the delete branch; both keep
     * their value until changed again, and the sync listener reads isDelete as well.
     */
    private boolean isUpdateClient = false, isDelete = false;
    EditText mEditTextAddNotes;
    TextView mTextViewNoteType, mTextViewDate;
    String[] mStringsNotesTypes,mStringsNotesTypesSkin;
    /**
     * Note type index kept as a string, such as "1", because it is stored and queried as text;
     * each editor opening resets it to "0".
     */
    String strNoteType = "";
    DatePickerDialog.OnDateSetListener mFromDate;
    /**
     * Final and shared by every editor session, so the date picker reopens at the last picked date
     * even after the editor was closed and reopened.
     */
    final Calendar myCalendarFrom = Calendar.getInstance();

    /**
     * Builds the preference helper, holder and database helper, then calls createDataBase before
     * openDataBase; an IOException is only printed, so the fragment goes on with whatever state
     * the helper is in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        print("flavor = client_assist");
        // The position of each entry is its stored type value: "Personal" is "0" and "Hair cuts"
        // is "3", while the last entry, "All notes", is handled by the filter as no filter.
        mStringsNotesTypesSkin=mStringsNotesTypes = new String[]{"Personal", "Colors", "Others", "Hair cuts", "All notes"};

    }
    /**
     * Makes the sheet non-cancelable so back or an outside touch leaves it open; the back image
     * calls cancel() to close it.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mBottomSheetDialogMain = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        mBottomSheetDialogMain.setCancelable(false);
        mBottomSheetDialogMain.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the Material sheet container; setting STATE_EXPANDED
                // opens it at full height instead of its peek height.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return mBottomSheetDialogMain;
    }
    /**
     * Sets up MainActivity's header for notes, binds the list views, installs the type filter and
     * loads data only when arguments were supplied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notes_list, container, false);
        // onDestroy sets the title back to the client screen title, so these header changes last
        // only while this sheet exists.
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);
        mMainActivity.mTextViewTitle.setText(R.string.notes);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);

        mRecyclerView = rootView.findViewById(R.id.note_list_recyclerview);
        mTextViewEmpty = rootView.findViewById(R.id.fragment_notes_empty_textView);
        mImageViewAddNotes = rootView.findViewById(R.id.note_list_add_notes);
        mImageViewBack = rootView.findViewById(R.id.note_list_img_back);
        mTextViewNotesType = rootView.findViewById(R.id.add_notes_type_txt);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mMainActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mTextViewNotesType.setText("All notes");
        mTextViewNotesType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                mBuilder.setTitle("Note Type");
                mBuilder.setItems(mStringsNotesTypesSkin, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mTextViewNotesType.setText(mStringsNotesTypesSkin[which]);
                        // the last entry is "All notes" and clears the filter
                        if (mStringsNotesTypesSkin.length==which+1){
                            setAdapterData(null);
                        }else {
                            // The picked index doubles as the stored type value; for example,
                            // picking "Colors" (index 1) calls setAdapterData("1"), which adds the
                            // condition note type = '1'.
                            setAdapterData("" + which);
                        }
                    }
                });
                mBuilder.show();
            }
        });

        // Without arguments no list is loaded and strClientId stays empty; with arguments but no
        // client_id, all notes are loaded for an empty client id.
        if (getArguments() != null) {
            if (getArguments().getString("client_id") != null) {
                strClientId = getArguments().getString("client_id");
            }
            setAdapterData(null);
        }

        mImageViewAddNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheetDetail(null);
            }
        });

        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialogMain.cancel();
            }
        });

        // The flag is cleared before the tour starts, so the showcase runs once per stored
        // preference and not on later openings.
        if (prefs.getIsShowCaseNote()) {
            prefs.setIsShowCaseNote(false);
            ShowcaseViewDailog();
        }
        return rootView;
    }

    /**
     * A null or empty type returns every note for the current key and client, and any other value
     * also matches note type; rows come newest first by timestamp, and an empty or null result
     * clears the adapter and shows the empty text.
     */
    public void setAdapterData(String mNoteType) {
        if (mNoteType!=null && !mNoteType.equalsIgnoreCase("")) {
            mDataHolder = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_NOTES + " where " + TagValues.KEY_KEY + " = '" + prefs.getKey() + "'  AND " + TagValues.KEY_CLIENT_ID + " = '" + strClientId + "'  AND " + TagValues.KEY_NOTE_TYPE + " = '" + mNoteType + "'  ORDER BY " + TagValues.KEY_TIMESTAMP + " DESC");
        } else {
            mDataHolder = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_NOTES + " where " + TagValues.KEY_KEY + " = '" + prefs.getKey() + "'  AND " + TagValues.KEY_CLIENT_ID + " = '" + strClientId + "'  ORDER BY " + TagValues.KEY_TIMESTAMP + " DESC");
        }
        if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
            mTextViewEmpty.setVisibility(View.GONE);
            RecyclerAdapter adapter = new RecyclerAdapter(mDataHolder);
            mRecyclerView.setAdapter(adapter);
        } else {
            mRecyclerView.setAdapter(null);
            mTextViewEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds each row of a DataHolder, where a row is a map from column name to string value, and
     * opens the edit/delete menu on tap.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
        DataHolder dataholder;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view_notes_items, parent, false);
            return new RecyclerAdapter.MyViewHolder(itemView, viewType);
        }

        RecyclerAdapter(DataHolder mdataHolder) {
            this.dataholder = mdataHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // A numeric KEY_LAST_UPDATED is shown as a date, a value that fails to parse shows an
            // empty string, and a missing value shows " - ".
            String mStringDateCreated = "";
            if (dataholder.getmRow().get(position).get(TagValues.KEY_LAST_UPDATED) != null) {
                try {
                    // The column holds seconds, so it is multiplied by 1000 to get the
                    // milliseconds that Date expects.
                    mStringDateCreated = convertMilliSecToDateSingleDigit(Long.parseLong(dataholder.getmRow().get(position).get(TagValues.KEY_LAST_UPDATED)) * 1000);
                } catch (Exception e) {
                    mStringDateCreated = "";
                }
            } else {
                mStringDateCreated = " - ";
            }
            // stored notes are "<date> - <text>"; show only the text part
            String mStringNotes = dataholder.getmRow().get(position).get(TagValues.KEY_NOTES);
            // A limit of 2 splits only at the first hyphen, so hyphens inside the text stay; for
            // example "D - buy hair-dye" gives "D " and " buy hair-dye", and the title shows " buy
            // hair-dye".
            String[] mStringsSplit = mStringNotes.split("-", 2);
            if (mStringsSplit.length > 1) {
                holder.mTextViewTitle.setText(mStringsSplit[1]);
            } else {
                holder.mTextViewTitle.setText(mStringsSplit[0]);
            }

             holder.mTextViewDateItem.setText(mStringDateCreated);
        }

        @Override
        public int getItemCount() {
            return dataholder.getmRow().size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView mTextViewTitle, mTextViewDateItem;
            public CardView mCardViewItem;

            /**
             * The whole row view is the click target, and the viewType is kept as its tag.
             */
            public MyViewHolder(View view, int viewType) {
                super(view);
                mTextViewTitle = view.findViewById(R.id.row_view_notes_description);
                mTextViewDateItem = view.findViewById(R.id.row_view_notes_date);
                mCardViewItem = view.findViewById(R.id.fragment_add_client_card_name);
                view.setTag(viewType);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The adapter position is taken when the menu opens and used later when an option
                // is picked.
                final int mIntPosition = mRecyclerView.getChildLayoutPosition(v);
                final CharSequence[] items = {"Edit Note", "Delete Note", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Note");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // strId and strGuid are set for every choice, Cancel included, and the
                        // delete path reads both from these fields.
                        strId = dataholder.getmRow().get(mIntPosition).get(TagValues.KEY_ID);
                        strGuid = dataholder.getmRow().get(mIntPosition).get(TagValues.KEY_GUID);
                        if (items[position].equals("Edit Note")) {
                            showBottomSheetDetail(dataholder.getmRow().get(mIntPosition));
                        } else if (items[position].equals("Delete Note")) {
                            // isDelete stays true until a later save in the editor sets it back to
                            // false.
                            isDelete = true;
                            InsertDataLocally(false);
                        } else if (items[position].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * A null map opens an empty editor for a new note, while a row map fills the editor with that
     * note; the early return stops a second editor from stacking on one that is already showing.
     */
    public void showBottomSheetDetail(LinkedHashMap<String, String> linkedHashMap) {
        if (mBottomSheetDialogAddNote != null && mBottomSheetDialogAddNote.isShowing())
            return;
        // Default type index "0", which matches the "Personal" label set a few lines below.
        strNoteType = "0";
        mBottomSheetDialogAddNote = new BottomSheetDialog(mMainActivity);
        @SuppressLint("InflateParams")
        View mView = LayoutInflater.from(mMainActivity).inflate(R.layout.fragment_add_view_notes, null);
        mBottomSheetDialogAddNote.setContentView(mView);
        mBottomSheetDialogAddNote.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        mBottomSheetDialogAddNote.show();

        mImageViewBackAddnote = mBottomSheetDialogAddNote.findViewById(R.id.activity_main_img_back);
        mImageViewAddNewNotes = mBottomSheetDialogAddNote.findViewById(R.id.add_view_note_img);
        mTextViewCreateNotes = mBottomSheetDialogAddNote.findViewById(R.id.activity_main_txt_title);
        mTextViewNoteType = mBottomSheetDialogAddNote.findViewById(R.id.add_note_type_txt);
        mEditTextAddNotes = mBottomSheetDialogAddNote.findViewById(R.id.add_view_notes_txt);
        mTextViewDate = mBottomSheetDialogAddNote.findViewById(R.id.add_view_notes_date_txt);
        mTextViewNoteType.setText(mStringsNotesTypes[0]);
        // The editor starts with today's date in myFormatNote; on save this label becomes the
        // note's text prefix and, parsed back, its last updated value.
        SimpleDateFormat dateFormat = new SimpleDateFormat(mMainActivity.myFormatNote, Locale.US);
        Calendar calendar = Calendar.getInstance();
        mTextViewDate.setText(dateFormat.format(calendar.getTime()));

        mTextViewNoteType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                mBuilder.setTitle("Note Type");
                mBuilder.setItems(mStringsNotesTypes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        strNoteType = "" + which;
                        dialog.dismiss();
                        mTextViewNoteType.setText(mStringsNotesTypes[which]);
                    }
                });
                mBuilder.show();
            }
        });
        // Writes the chosen day into the shared myCalendarFrom and shows it in the same format as
        // the initial label.
        mFromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day_of_month) {
                myCalendarFrom.set(Calendar.YEAR, year);
                myCalendarFrom.set(Calendar.MONTH, month);
                myCalendarFrom.set(Calendar.DAY_OF_MONTH, day_of_month);
                SimpleDateFormat dateFormat = new SimpleDateFormat(mMainActivity.myFormatNote, Locale.US);
                mTextViewDate.setText(dateFormat.format(myCalendarFrom.getTime()));
            }
        };

        mTextViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(mMainActivity, mFromDate, myCalendarFrom.get(Calendar.YEAR),
                        myCalendarFrom.get(Calendar.MONTH), myCalendarFrom.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Copying the row's id, key and guid lets the save update the same row; strClientId is
        // also replaced with the row's own client id.
        if (linkedHashMap != null) {
            strTheKey = linkedHashMap.get(TagValues.KEY_THEKEY);
            strGuid = linkedHashMap.get(TagValues.KEY_GUID);
            strClientId = linkedHashMap.get(TagValues.KEY_CLIENT_ID);
            strId = linkedHashMap.get(TagValues.KEY_ID);

            if (linkedHashMap.get(TagValues.KEY_LAST_UPDATED) != null) {
                try {
                    // Formats with myFormatNote, the same pattern getLongTimeFromDate later
                    // parses, so an unchanged label is read back with that pattern when the note
                    // is saved.
                    String mString = convertMilliSecToDate(Long.parseLong(linkedHashMap.get(TagValues.KEY_LAST_UPDATED)) * 1000);
                    mTextViewDate.setText(mString);
                } catch (Exception e) {

                }
            }
            if (linkedHashMap.get(TagValues.KEY_NOTES) != null) {
                // Clears the field and then adds only the part after the first hyphen, dropping
                // the "<date> - " prefix that a save puts in front of the text.
                mEditTextAddNotes.setText("");
                if (!TextUtils.isEmpty(linkedHashMap.get(TagValues.KEY_NOTES))) {
                    String[] mStringsSplit = linkedHashMap.get(TagValues.KEY_NOTES).split("-", 2);
                    if (mStringsSplit.length > 1) {
                        mEditTextAddNotes.append(mStringsSplit[1]);
                    } else {
                        mEditTextAddNotes.append(mStringsSplit[0]);
                    }
                }
            }
            try {
                // A stored type is applied only when it parses as an index below the array length;
                // a non-numeric or out-of-range value is ignored and the label and strNoteType
                // stay at "0".
                if (linkedHashMap.get(TagValues.KEY_NOTE_TYPE) != null && !linkedHashMap.get(TagValues.KEY_NOTE_TYPE).equalsIgnoreCase("")) {
                    if (Integer.parseInt(linkedHashMap.get(TagValues.KEY_NOTE_TYPE)) < mStringsNotesTypes.length) {
                        mTextViewNoteType.setText(mStringsNotesTypes[Integer.parseInt(linkedHashMap.get(TagValues.KEY_NOTE_TYPE))]);
                        strNoteType = linkedHashMap.get(TagValues.KEY_NOTE_TYPE);
                    }
                }
            } catch (Exception e) {

            }
        } else {
            // Clearing the identity fields makes the save insert a new row with a fresh key and
            // guid; strClientId is kept so the note goes to the current client.
            strId = "";
            strTheKey = "";
            strGuid = "";
        }

        mImageViewBackAddnote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialogAddNote.dismiss();
            }
        });

        mImageViewAddNewNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is rejected with a dialog; text made only of
                // spaces is still saved.
                if (mEditTextAddNotes.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter some text for save note");
                } else {
                    isDelete = false;
                    // Current time in seconds; a new note with no key also takes this value as
                    // strTheKey.
                    strTimeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
                    if (strTheKey.equalsIgnoreCase("")) {
                        strTheKey = strTimeStamp;
                    }
                    // A non-empty strId means the editor was opened from an existing row, so the
                    // save becomes an update of that row.
                    if (strId.equalsIgnoreCase("")) {
                        isUpdateClient = false;
                    } else {
                        isUpdateClient = true;
                    }
                    if (strGuid.equalsIgnoreCase("")) {
                        strGuid = UUID.randomUUID().toString();
                    }
                    // false marks this as a local save, so KEY_IS_SYNCH is written as "false" and
                    // a delete is also logged in the deleted-files table.
                    InsertDataLocally(false);
                }
            }
        });
    }

    /**
     * Uses the default locale, while the editor label and getLongTimeFromDate use Locale.US with
     * the same myFormatNote pattern.
     */
    public String convertMilliSecToDate(long milliSec) {
        SimpleDateFormat output = new SimpleDateFormat(mMainActivity.myFormatNote);
        Date d = new Date(milliSec);
        return output.format(d);
    }

    /**
     * Formats with MainActivity's myFormatNoteSingleDate pattern, which the list rows use for
     * their date.
     */
    public String convertMilliSecToDateSingleDigit(long milliSec) {
        SimpleDateFormat output = new SimpleDateFormat(mMainActivity.myFormatNoteSingleDate);
        Date d = new Date(milliSec);
        return output.format(d);
    }

    /**
     * Handles the result of ThreadAsyncTask: a non-empty lastsync counts as success and is saved
     * to preferences, after which the current note is written again through
     * InsertDataLocally(true); without lastsync, the server message or "server response failed" is
     * shown as a toast.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String url, Object mObject) {
            if (mObject != null) {
                mSynchData = (SynchData) mObject;
                if (mSynchData != null) {
                    if (mSynchData.getLastsync() != null && !mSynchData.getLastsync().equalsIgnoreCase("")) {
                        print("lastsync time" + mSynchData.getLastsync());
                        prefs.setLastSyncTime(mSynchData.getLastsync());
                        // With isApiHit true, a delete does not log the guid again, and a save
                        // writes KEY_IS_SYNCH as "true" using the same shared fields as the local
                        // save.
                        InsertDataLocally(true);
                        if (isDelete) {
                            // Server deletions are passed to MainActivity.deleteUsingId only when
                            // this round was a delete and the list is not empty.
                            if (mSynchData.getdeletelist() != null && mSynchData.getdeletelist().size() > 0) {
                                mMainActivity.deleteUsingId(mSynchData.getdeletelist());
                            }
                        }
                        if (mSynchData.getMsg() != null && !mSynchData.getMsg().equalsIgnoreCase("")) {
                            String mError = mSynchData.getMsg();

                        }
                    } else {
                        String mError = "";
                        if (mSynchData.getMsg() != null && !mSynchData.getMsg().equalsIgnoreCase("")) {
                            mError = mSynchData.getMsg();
                        } else {
                            mError = "server response failed";
                        }
                        Toast.makeText(mMainActivity, "" + mError, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.data_not_found));
                }
            } else {
                CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.data_not_found));
            }
        }
    };

    /**
     * Starts a ThreadAsyncTask whose result reaches listener; a NullPointerException while
     * starting it is swallowed, so nothing is reported to the user.
     */
    public void GetWebData(String route, String mStringApiTagNotes, List<NameValuePair> mListName, Object mObjectClass, boolean isLoader) {
        try {
            new ThreadAsyncTask(listener, mMainActivity, mObjectClass, mStringApiTagNotes, route, mListName, isLoader, "").execute("");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Deletes or saves using the shared fields set by the row menu or the editor, then shows a
     * toast and reloads the unfiltered list.
     */
    public void InsertDataLocally(final boolean isApiHit) {
        String mSting = "";
        if (isDelete) {
            // Deletes by row id; only the local path logs the note's guid with type "n" in the
            // deleted-files table.
            mDatabaseconectionApi.delete(TagValues.TABLE_NOTES, TagValues.KEY_ID + " = ?", new String[]{strId});
            if (!isApiHit) {
                mDatabaseconectionApi.insertwithreturnid(TagValues.TABLE_DELETED_FILES, new String[]{TagValues.KEY_KEY, TagValues.KEY_DELETE_ITEM, TagValues.KEY_TYPE}, new String[]{prefs.getKey(), strGuid, "n"});
            }
            mSting = "Note deleted successfully";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            String mStringTimestampNext = "";
            // start of the day after the timestamp, in seconds
            if (!strTimeStamp.equalsIgnoreCase("")) {
                try {
                    long seconds = Long.parseLong(strTimeStamp);
                    // Formatting and then parsing with dd/MM/yyyy drops the time of day; for
                    // example, a timestamp at 15:30 becomes midnight of that day, one day is
                    // added, and the result is the next midnight in seconds, while a parse failure
                    // leaves the value empty.
                    Date date_startDateB = formatter.parse(formatter.format(new Date(seconds * 1000)));
                    Calendar calendarA = Calendar.getInstance();
                    calendarA.setTime(date_startDateB);
                    calendarA.add(Calendar.DATE, 1);
                    mStringTimestampNext = "" + calendarA.getTimeInMillis() / 1000;
                } catch (Exception e) {
                }


            }

            // Last updated comes from the date label, not from the save time, so a date picked in
            // the editor is what gets stored.
            strLastUpdate = "" + getLongTimeFromDate();

            if (isUpdateClient) {
                // Note text is stored as "<date label> - <text>", which the list and the editor
                // split at the first hyphen; KEY_UID and KEY_USERUID are written blank, and the
                // sync flag is the boolean written as "true" or "false".
                mDatabaseconectionApi.Update(TagValues.TABLE_NOTES, new String[]{TagValues.KEY_UID, TagValues.KEY_USERUID, TagValues.KEY_THEKEY, TagValues.KEY_CLIENT_ID, TagValues.KEY_NOTES, TagValues.KEY_NOTE_TYPE, TagValues.KEY_LAST_UPDATED, TagValues.KEY_TIMESTAMP, TagValues.KEY_GUID, TagValues.KEY_KEY, TagValues.KEY_DAYS_MILLI, TagValues.KEY_IS_SYNCH}, new String[]{"", "", strTheKey, strClientId, mTextViewDate.getText().toString() + " - " + mEditTextAddNotes.getText().toString(), strNoteType, strLastUpdate, strTimeStamp, strGuid, prefs.getKey(), mStringTimestampNext, "" + isApiHit}, TagValues.KEY_ID + "=?", new String[]{strId});
                mSting = "Note Updated successfully";
            } else {
                mDatabaseconectionApi.insertwithreturnid(TagValues.TABLE_NOTES, new String[]{TagValues.KEY_UID, TagValues.KEY_USERUID, TagValues.KEY_THEKEY, TagValues.KEY_CLIENT_ID, TagValues.KEY_NOTES, TagValues.KEY_NOTE_TYPE, TagValues.KEY_LAST_UPDATED, TagValues.KEY_TIMESTAMP, TagValues.KEY_GUID, TagValues.KEY_KEY, TagValues.KEY_DAYS_MILLI, TagValues.KEY_IS_SYNCH},
                        new String[]{"", "", strTheKey, strClientId, mTextViewDate.getText().toString() + " - " + mEditTextAddNotes.getText().toString(), strNoteType, strLastUpdate, strTimeStamp, strGuid, prefs.getKey(), mStringTimestampNext, "" + isApiHit});
                mSting = "Note Added successfully";
            }
            // Only the save path closes the editor; a delete is started from the row menu while no
            // editor is open.
            if (mBottomSheetDialogAddNote != null) {
                mBottomSheetDialogAddNote.dismiss();
            }
        }

        Toast.makeText(mMainActivity, "" + mSting, Toast.LENGTH_SHORT).show();
        // Reloads with no type filter, so every note for the client is shown after each change.
        setAdapterData(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMainActivity.mTextViewTitle.setText(R.string.myClient);
    }

    /**
     * Runs a three-step tour over the main sheet, 350 ms apart: the add button, the type filter,
     * and a final edit hint.
     */
    public void ShowcaseViewDailog() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(350);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(mMainActivity, TagValues.SHOWCASE_ID);

        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {

            }
        });
        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {

            }
        });

        sequence.setConfig(config);
        sequence.setBottomSheetDailog(mBottomSheetDialogMain);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity).setTarget(mImageViewAddNotes).setDismissText(getString(R.string.txt_tap_to_continue)).setDismissOnTouch(true).setContentText(getString(R.string.txt_info_add_notes)).withRectangleShape().setIsBottomSheetDailog(true).build());

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity).setTarget(mTextViewNotesType).setDismissText(getString(R.string.txt_tap_to_continue)).setDismissOnTouch(true).setContentText(getString(R.string.txt_info_filter_notes)).withRectangleShape().setIsBottomSheetDailog(true).build());

        // Targets a new TextView that is not in any layout, so this step shows the edit hint
        // without pointing at a list row.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity).setTarget(new TextView(mMainActivity)).setDismissText(getString(R.string.txt_tap_to_close)).setDismissOnTouch(true).setContentText(getString(R.string.txt_info_edit_notes)).withRectangleShape().setIsBottomSheetDailog(true).build());

        sequence.start();
    }

    /**
     * Parses the editor date label with myFormatNote to seconds, and a parse failure leaves 0; an
     * empty label instead returns the current time in milliseconds.
     */
    public Long getLongTimeFromDate() {
        Long mLong = 0L;
        if (!mTextViewDate.getText().toString().equalsIgnoreCase("")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(mMainActivity.myFormatNote,
                    Locale.US);
            try {
                mLong = dateFormat.parse(mTextViewDate.getText().toString()).getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            mLong = Calendar.getInstance().getTimeInMillis();
        }
        return mLong;
    }

    /**
     * Adds TAG in front of the message and passes it on to MainActivity.print.
     */
    public void print(String mMsg) {
        mMainActivity.print(TAG + mMsg);
    }

}
