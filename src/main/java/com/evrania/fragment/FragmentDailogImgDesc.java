/*
 * Shows a bottom sheet where the user gives a title and description to a picked media item,
 * prefilled from a row map passed under the "DATA" argument when one exists. The caller hands over
 * the callback, uri and media kind through init; onCreate opens the local database, and
 * onCreateView binds the views, fills the fields and wires the back and save buttons. On save, a
 * present map first has its media row updated with the sync flag set to false; then the sheet is
 * cancelled and the callback gets the entered text, the uri and the kind. The sheet is held
 * expanded, and the back key is swallowed through onKey.
 */
package com.evrania.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrania.R;
import com.evrania.com.salcon.view.ProgressHUD;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.UpdateDescription;
import com.evrania.vo.SynchData;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Acts as its own key listener so that the root view, the description field and the name label all
 * route keys to onKey.
 */
public class FragmentDailogImgDesc extends BottomSheetDialogFragment implements View.OnKeyListener {

    ImageView mImageViewBack, imageViewEdit;
    TextView mTextViewName;
    TextView mEditTextTitle;

    EditText mEditTextDesc;
    View createview;
    public UpdateDescription updateDescription;
    Uri uri;
    boolean isImage = false;
    BottomSheetDialog mBottomSheetDialogMain;
    /**
     * Stays null for a new item; it is only set from the "DATA" argument, and whether it is null
     * decides if save writes to the database.
     */
    LinkedHashMap<String, String> DataHolderMap;
    private Activity mMainActivity;
    SynchData mSynchData;
    ProgressHUD mProgressHUDUploadImage;
    /**
     * Pattern for the default title: two-digit month, two-digit day and four-digit year joined by
     * hyphens.
     */
    public String myFormatNote = "MM-dd-yyyy";
    ScrollView mScrollViewMain;
    PreferenceHelper prefs;
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    private DataHolder mDataHolder;

    /**
     * Hands over the caller's callback, uri and media kind; onCreate takes the activity from the
     * host, so a sheet the system recreates without this call still has it.
     */
    public void init(Activity mMainActivity, UpdateDescription updateDescription, Uri uri,boolean isImage) {
        this.mMainActivity = mMainActivity;
        this.updateDescription = updateDescription;
        this.isImage=isImage;
        this.uri = uri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any activity given to init with the host activity of this fragment.
        mMainActivity = getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        // The database must be created before it is opened; an IOException from either step is
        // printed and creation carries on.
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException mIOException) {
            mIOException.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mBottomSheetDialogMain = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Turns off dismissal by outside touch and by back, so the sheet closes only through the
        // cancel calls in the button handlers.
        mBottomSheetDialogMain.setCancelable(false);
        mBottomSheetDialogMain.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the container the Material library puts the sheet content
                // in; its behavior controls the expanded state.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Keep the sheet expanded whatever state it is moved to
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {

                    }
                });
            }
        });

        return mBottomSheetDialogMain;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        createview = inflater.inflate(R.layout.fragment_img_desc, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("DATA")) {
                // The argument must be a LinkedHashMap of strings stored under the key "DATA"; any
                // other argument leaves the map null.
                DataHolderMap = (LinkedHashMap<String, String>) getArguments().getSerializable("DATA");
            }
        }

        mImageViewBack = (ImageView) createview.findViewById(R.id.fragment_img_des_back);
        imageViewEdit = (ImageView) createview.findViewById(R.id.fragment_img_des_img_save);
        mEditTextTitle = (TextView) createview.findViewById(R.id.fragment_img_des_edt_title);
        mEditTextDesc = (EditText) createview.findViewById(R.id.fragment_img_des_edt_desc);
        mScrollViewMain = (ScrollView) createview.findViewById(R.id.fragment_img_des_scrollview);
        mTextViewName = (TextView) createview.findViewById(R.id.fragment_img_des_txt);


        mEditTextDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls the field into view, then posts the focus request so it runs after this
                // click handler returns.
                mScrollViewMain.smoothScrollTo(0, mEditTextDesc.getTop());
                mScrollViewMain.post(new Runnable() {
                    @Override
                    public void run() {
                        mEditTextDesc.requestFocus();
                    }
                });
            }
        });

        mEditTextDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                System.out.println("----- onFocusChange " + hasFocus);
                if (hasFocus) {
                    // Repeats the click handling whenever focus arrives by any other route, such
                    // as the keyboard's next action.
                    mScrollViewMain.smoothScrollTo(0, mEditTextDesc.getTop());
                    mScrollViewMain.post(new Runnable() {
                        @Override
                        public void run() {
                            mEditTextDesc.requestFocus();
                        }
                    });
                }
            }
        });

        // Let the description field scroll on its own while it is being touched
        mEditTextDesc.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Masking drops the pointer index bits, so a lift of the finger gives the scroll
                // view back its touch handling.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the EditText still handle the touch itself, for caret
                // placement and selection.
                return false;
            }
        });



        // The listener is bound to this fragment's lifecycle; when the keyboard hides, the view
        // scrolls back up to the title.
        KeyboardVisibilityEvent.setEventListener(
                getActivity(), this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen) {

                        } else {
                            mScrollViewMain.smoothScrollTo(0, mEditTextTitle.getTop());
                            mScrollViewMain.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                });

        // Locale.US keeps the date digits and separators the same whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat(myFormatNote, Locale.US);
        Calendar c = Calendar.getInstance();

        if (DataHolderMap != null) {
            // An absent or empty name falls back to the current date; equalsIgnoreCase("") matches
            // only the empty string.
            if (DataHolderMap.get(TagValues.KEY_NAME) != null && !DataHolderMap.get(TagValues.KEY_NAME).equalsIgnoreCase("")) {
                mEditTextTitle.setText(DataHolderMap.get(TagValues.KEY_NAME));
            } else {
                mEditTextTitle.setText(format.format(c.getTime()));
            }

            // Description and user name are only set when the map holds them; otherwise the
            // layout's own text stays.
            if (DataHolderMap.get(TagValues.KEY_DESCRIPTION) != null) {
                mEditTextDesc.setText(DataHolderMap.get(TagValues.KEY_DESCRIPTION));
            }
            if (DataHolderMap.get(TagValues.KEY_USER_NAME) != null) {
                mTextViewName.setText(DataHolderMap.get(TagValues.KEY_USER_NAME));
            }

        } else {
            mEditTextTitle.setText(format.format(c.getTime()));
        }

        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the sheet without calling the callback, so nothing is saved.
                mBottomSheetDialogMain.cancel();
            }
        });


        imageViewEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both branches cancel the sheet and call the callback the same way; only an
                // existing row gets the database write.
                if (DataHolderMap != null) {

                    // Stores false as the sync flag, so the edited row reads as not yet synced.
                    UpdateSyncData(false);

                    if (mBottomSheetDialogMain != null) {
                        mBottomSheetDialogMain.cancel();
                    }

                    if (updateDescription != null) {
                        // The first argument is always true; uri and isImage are the values from
                        // init, or null and false when init was not called.
                        updateDescription.onUpdateDescription(true, mEditTextDesc.getText().toString(), mEditTextTitle.getText().toString(), uri,isImage);
                    }
                } else {
                    if (mBottomSheetDialogMain != null) {
                        mBottomSheetDialogMain.cancel();
                    }

                    if (updateDescription != null) {
                        updateDescription.onUpdateDescription(true, mEditTextDesc.getText().toString(), mEditTextTitle.getText().toString(), uri,isImage);
                    }
                }
            }
        });

        return createview;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the root view gets focus back and keeps receiving key events,
        // including the back key for onKey.
        createview.setFocusableInTouchMode(true);
        createview.requestFocus();
        createview.setOnKeyListener(this);
        mEditTextDesc.setOnKeyListener(this);
        mTextViewName.setOnKeyListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void UpdateAllDataSyncTrue() {
        // A null where clause applies the update to every row of the media table, setting the sync
        // flag to the text "true".
        mDatabaseconectionApi.Update(TagValues.TABLE_MEDIA, new String[]{TagValues.KEY_IS_SYNCH}, new String[]{"true"}, null, null);
    }

    public void UpdateSyncData(boolean mIs_synch) {
        // Writes the edited title, description and the given sync flag to the media row whose id
        // is the one in DataHolderMap. It needs DataHolderMap to be set, and the flag is stored as
        // the text "true" or "false".
        mDatabaseconectionApi.Update(TagValues.TABLE_MEDIA, new String[]{TagValues.KEY_NAME, TagValues.KEY_DESCRIPTION, TagValues.KEY_IS_SYNCH}, new String[]{mEditTextTitle.getText().toString(), mEditTextDesc.getText().toString(), mIs_synch + ""}, TagValues.KEY_ID + "=?", new String[]{DataHolderMap.get(TagValues.KEY_ID)});
    }

    // Consumes the back key so it does not close the sheet
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key is consumed; every other key returns false so typing in the fields
            // still works.
            flag = true;
        }
        return flag;
    }
}
