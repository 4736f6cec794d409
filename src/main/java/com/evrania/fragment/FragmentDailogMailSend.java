/*
 * Shows a bottom-sheet form for composing an email and posts it to the send-mail endpoint through
 * ThreadAsyncTask. The form has the stored sender address, comma-separated recipients, subject,
 * body and an optional gallery image. onCreateView wires the form; Send validates the input, shows
 * a ProgressHUD, builds name-value pairs (with a Base64 copy of any picked image) and hands them
 * to GetWebData. The task reports back to the listener field, which dismisses the HUD and then
 * either closes the sheet and drawer or shows an error dialog. The picked image path is kept in
 * mStringPicturePath, filled by onActivityResult after the chooser that GalleryImage starts.
 */
package com.evrania.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.com.salcon.view.ProgressHUD;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.helper.UpdateDescription;
import com.evrania.vo.MailData;
import com.evrania.vo.MsgDataNew;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class FragmentDailogMailSend extends BottomSheetDialogFragment implements OnKeyListener {

    View createview;
    File mFile;
    Bitmap bitmap = null;
    ImageView mImageViewBack, mImageViewAttach;
    TextView mTextViewSend, mTextViewName, mTextViewFrom, mTextViewTotalMailReceivers;
    ProgressHUD mProgressHUDUploadImage;
    PreferenceHelper prefs;
    Rect mReact;
    ScrollView mScrollViewMain;
    ObjectAnimator smoothScrolling;
    MailData mMailData;
    EditText mEditTextDesc, mEditTextBcc, mEditTextSubject;
    /**
     * Path of the picked image; the empty default means no attachment, because new File("") has an
     * empty path and Send then skips the filename and attachment pairs.
     */
    public String mStringPicturePath = "";
    TextView mTextViewShowSelectedImageName;
    /**
     * Recipient list taken from the "mail_ids" argument; it stays empty when the argument is
     * absent.
     */
    String strSelectedBcc = "";
    public Uri imageUri;
    BottomSheetDialog mBottomSheetDialogMain;

    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    private MainActivity mMainActivity;

    /**
     * Receives the result of every request that GetWebData starts; the result object is the
     * MsgDataNew instance that Send passed in as the target class.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String task, Object resultSet) {
            // The HUD is dismissed first so it never outlives the request, whatever the outcome.
            if (mProgressHUDUploadImage != null)
                mProgressHUDUploadImage.dismiss();

            if (resultSet == null) {
                // When the fragment is no longer attached, getResources() would fail, so the null
                // result is dropped silently.
                if (!isAdded()) return;
                CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
            } else {
                MsgDataNew mMsgDataNew = (MsgDataNew) resultSet;

                // Success is the string "1", compared ignoring case; a missing success value
                // counts as failure.
                if (mMsgDataNew != null && mMsgDataNew.getSuccess() != null && mMsgDataNew.getSuccess().equalsIgnoreCase("1")) {

                    String strMsg = "Email sent success.";
                    Toast.makeText(mMainActivity, "" + strMsg, Toast.LENGTH_SHORT).show();

                    // After the sheet closes, the activity's cancel view is clicked and its drawer
                    // is toggled, so the screen behind the sheet is reset as well.
                    dismiss();
                    mMainActivity.mTextViewCancel.performClick();
                    mMainActivity.OpenCloseDrawer();

                } else {
                    // The server's error message is preferred; a null chain or an empty message
                    // falls back to the fixed failure text.
                    String strMsg = mMsgDataNew != null && mMsgDataNew.geterror() != null && mMsgDataNew.geterror().getMessage() != null ? mMsgDataNew.geterror().getMessage() : "";
                    if (strMsg.equalsIgnoreCase("")) {
                        strMsg = "Message sent fail.";
                    }

                    CustomeDialog.dispDialog(mMainActivity, strMsg);
                }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is taken from the host, so a sheet the system recreates without the
        // FragmentDailogImgDesc call still has it for prefs and the listeners.
        mMainActivity = (MainActivity) getActivity();
        // prefs must exist before onCreateView, which reads the sender address from it.
        prefs = new PreferenceHelper(mMainActivity);
    }

    /**
     * onCreate sets mMainActivity from the host again.
     */
    public void init(MainActivity mainActivity, UpdateDescription mListener) {
        // Only the activity is stored; the listener argument is not kept.
        mMainActivity = mainActivity;
    }

    private static int getScreenHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    private static int getStatusBarHeight(Context context) {
        Resources myResources = context.getResources();
        // The system dimension is looked up by name; an identifier of 0 means it was not found,
        // and the fixed fallback is used.
        int idStatusBarHeight = myResources.getIdentifier("status_bar_height", "dimen", "android");
        if (idStatusBarHeight > 0) {
            return myResources.getDimensionPixelSize(idStatusBarHeight);
        } else {
            return 50;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mBottomSheetDialogMain = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Not cancelable means the back key and taps outside the sheet do not cancel it; the back
        // icon still closes it by calling cancel() directly.
        mBottomSheetDialogMain.setCancelable(false);

        // The window is not resized for the keyboard; the focus and keyboard listeners in
        // onCreateView scroll the form instead.
        mBottomSheetDialogMain.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        mBottomSheetDialogMain.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                // design_bottom_sheet is the material library's container for the sheet content;
                // its behavior controls expansion.
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Keep the sheet fully expanded whatever state it moves to
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });
            }
        });

        return mBottomSheetDialogMain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs after onCreate, so prefs is ready for the From line below.
        createview = inflater.inflate(R.layout.fragment_send_mail, container, false);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("mail_ids")) {
            strSelectedBcc = bundle.getString("mail_ids");
        }

        mImageViewBack = (ImageView) createview.findViewById(R.id.fragment_img_des_back);
        mImageViewAttach = (ImageView) createview.findViewById(R.id.fragment_img_des_img_attach);
        mTextViewSend = (TextView) createview.findViewById(R.id.fragment_img_des_txt_send);

        mTextViewFrom = (TextView) createview.findViewById(R.id.fragment_img_des_edt_title);
        mEditTextBcc = (EditText) createview.findViewById(R.id.fragment_img_des_edt_bcc);
        mEditTextSubject = (EditText) createview.findViewById(R.id.fragment_img_des_edt_subject);
        mEditTextDesc = (EditText) createview.findViewById(R.id.fragment_img_des_edt_desc);
        mTextViewName = (TextView) createview.findViewById(R.id.fragment_img_des_txt);
        mTextViewTotalMailReceivers = (TextView) createview.findViewById(R.id.fragment_send_mail_txt_count);
        mScrollViewMain = (ScrollView) createview.findViewById(R.id.fragment_img_des_scrollview);
        mTextViewShowSelectedImageName = (TextView) createview.findViewById(R.id.fragment_send_mail_tv_img_name);

        mImageViewAttach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryImage();
            }
        });


        // Setting the text here fires no watcher, since the watcher is added afterwards, so the
        // count is set by an explicit call next.
        mEditTextBcc.setText(strSelectedBcc);
        mTextViewFrom.setText("From : " + prefs.getemail());

        setTotalCountMsgReceivers();

        mEditTextBcc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit of the recipient field recounts the recipients.
                setTotalCountMsgReceivers();
            }
        });

        mReact = new Rect();
        mScrollViewMain.getHitRect(mReact);

        mScrollViewMain.setSmoothScrollingEnabled(true);

        mEditTextDesc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicking or focusing the body scrolls it to the top of the scroll view, because
                // the window does not adjust for the keyboard; focus is re-requested after the
                // scroll is posted.
                mScrollViewMain.smoothScrollTo(0, mEditTextDesc.getTop());
                mScrollViewMain.post(new Runnable() {
                    @Override
                    public void run() {
                        mEditTextDesc.requestFocus();
                    }
                });
            }
        });

        mEditTextDesc.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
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

        mEditTextDesc.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // While a finger is on the body, the ScrollView may not take the touch, so the
                // multi-line field can scroll its own text.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                int action = event.getAction();
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    // Allow ScrollView to intercept touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                // Returning false lets the EditText still handle the touch for cursor placement
                // and selection.
                return false;
            }
        });

        // The listener is tied to this fragment's lifecycle; when the keyboard hides, the form
        // scrolls back to the From line.
        KeyboardVisibilityEvent.setEventListener(getActivity(), this, new KeyboardVisibilityEventListener() {

            @Override
            public void onVisibilityChanged(boolean isOpen) {

                if (!isOpen) {
                    mScrollViewMain.smoothScrollTo(0, mTextViewFrom.getTop());
                    mScrollViewMain.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        });

        mImageViewBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mBottomSheetDialogMain.cancel();
            }
        });

        mTextViewSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String strMessage = mEditTextDesc.getText().toString();

                // Checks run in order: body, then recipients, then connectivity, and only the
                // first failing one shows a dialog.
                if (strMessage.equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter some text in message box.");
                } else if (mEditTextBcc.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter bcc email address.");
                } else if (mEditTextBcc.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter bcc email address.");
                } else

                    if (!mMainActivity.isInternetOncheck()) {
                        CustomeDialog.dispDialog(mMainActivity, getString(R.string.internet_not_available));
                    } else {

                        // A HUD is shown only if none is visible; GetWebData makes the same check,
                        // so a single HUD covers the request.
                        if (mProgressHUDUploadImage == null || !mProgressHUDUploadImage.isShowing()) {
                            mProgressHUDUploadImage = ProgressHUD
                                    .showDialog(mMainActivity, true, false, new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            if (mProgressHUDUploadImage != null) {
                                                mProgressHUDUploadImage.dismiss();
                                            }
                                        }
                                    });
                        }

                        // With no picked image this is new File(""), whose empty path skips the
                        // attachment pairs below.
                        mFile = new File(mStringPicturePath);
                        System.out.println("Alexaaaaa " + mFile.getPath());

                        MsgDataNew mMsgDataNew = new MsgDataNew();

                        List<NameValuePair> mListNameValuePairs = new ArrayList<>(2);
                        mListNameValuePairs.add(new BasicNameValuePair("from", prefs.getemail()));
                        mListNameValuePairs.add(new BasicNameValuePair("to", mEditTextBcc.getText().toString()));
                        mListNameValuePairs.add(new BasicNameValuePair("subject", mEditTextSubject.getText().toString()));
                        mListNameValuePairs.add(new BasicNameValuePair("body", strMessage));

                        // For a picked image, the file name and the whole file as Base64 are
                        // added; a read failure in getBase64FromPath sends an empty attachment.
                        if (mFile != null && mFile.getPath() != null && !mFile.getPath().equalsIgnoreCase("")) {
                            mListNameValuePairs.add(new BasicNameValuePair("filename", mFile.getName()));
                            mListNameValuePairs.add(new BasicNameValuePair("attachment", getBase64FromPath(mFile.getPath())));
                        }
                        // The stored key and the fixed app name are sent with every message after
                        // the optional attachment pairs.
                        mListNameValuePairs.add(new BasicNameValuePair("key", prefs.getKey()));
                        mListNameValuePairs.add(new BasicNameValuePair("app", "salonclientdata"));

                        GetWebData(TagValues.SEND_MSG_URL, "", mListNameValuePairs, mMsgDataNew, false);
                    }
            }

        });

        return createview;
    }

    /**
     * Returns the file's bytes as Base64, or "" when the file cannot be opened or read.
     */
    public static String getBase64FromPath(String path) {
        String base64 = "";
        try {
            File file = new File(path);
            // The buffer is sized from file.length() plus slack and filled by one read; only the
            // bytes that read returned are encoded.
            byte[] buffer = new byte[(int) file.length() + 100];
            FileInputStream in = new FileInputStream(file);
            int length = in.read(buffer);
            in.close();
            base64 = Base64.encodeToString(buffer, 0, length, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Shows the HUD if needed and starts ThreadAsyncTask with the URL, the pairs and the result
     * class; the result reaches the listener field.
     */
    public void GetWebData(String mURL, String uri, List<NameValuePair> mListNameValuePairs, Object mClassName, boolean isEncoding) {
        {
            if (mProgressHUDUploadImage == null || !mProgressHUDUploadImage.isShowing()) {
                mProgressHUDUploadImage = ProgressHUD
                        .showDialog(mMainActivity, true, false, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (mProgressHUDUploadImage != null) {
                                    mProgressHUDUploadImage.dismiss();
                                }
                            }
                        });
            }

            try
            {
                new ThreadAsyncTask(listener, mMainActivity, mClassName, uri, mURL, mListNameValuePairs, isEncoding, "").execute("");

            } catch (NullPointerException e) {
                if (mProgressHUDUploadImage != null)
                    mProgressHUDUploadImage.dismiss();
            }
        }

    }

    private void GalleryImage() {
        // Opens a chooser over the media store's image picker; request code 1 is the one
        // onActivityResult handles.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(
                Intent.createChooser(intent, getResources().getString(R.string.text_select_image_title)), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only request code 1, from GalleryImage, is handled; resultCode is not read, and a
            // missing intent or URI leaves the earlier selection unchanged.
            if (requestCode == 1) {

                if (data != null && data.getData() != null) {
                    InputStream imageStream = mMainActivity.getContentResolver().openInputStream(data.getData());
                    // The decoded bitmap is kept in the field; sending reads the file from
                    // mStringPicturePath, not this bitmap.
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    // The resolved path may be "", and Send then treats it as no attachment.
                    mStringPicturePath = getRealPathFromURI(data.getData());
                    mFile = new File(mStringPicturePath);
                    mTextViewShowSelectedImageName.setText(mFile.getName());
                    System.out.println("Alexaa.....file path" + mFile.getName());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        // With no cursor the URI's own path is used; otherwise the DATA column of the first row
        // gives the path, or "" (nothing to attach) when the provider has no such column or value.
        Cursor cursor = mMainActivity.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
            cursor.close();
            return path != null ? path : "";
        }
    }

    /**
     * Shows the number of comma-separated entries, for example "a@x,b@y" gives 2 and "a@x,,b@y"
     * gives 3, while "a@x,b@y," gives 2 because split drops trailing empty strings.
     */
    public void setTotalCountMsgReceivers() {

        String strBcc = mEditTextBcc.getText().toString();

        int totalCount = 0;

        // The empty check is needed because "".split(",") returns one empty element and would show
        // 1 instead of 0.
        if (!strBcc.equalsIgnoreCase("")) {

            String[] strArray = strBcc.split(",");
            totalCount = strArray.length;
        }

        mTextViewTotalMailReceivers.setText("Total Recipients : " + totalCount);
    }

    public void ShowcaseViewDailog() {
        ShowcaseConfig mShowcaseConfig = new ShowcaseConfig();
        // Each item in the sequence is shown after a 350 ms delay.
        mShowcaseConfig.setDelay(350);

        // The sequence is keyed by TagValues.SHOWCASE_ID, which the library uses to track whether
        // it has already been shown.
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

        sequence.setConfig(mShowcaseConfig);
        sequence.setBottomSheetDailog(mBottomSheetDialogMain);


        // The target is a new TextView that is not in the layout, so the single item carries only
        // the info text and no highlighted form view.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity).setTarget(new TextView(mMainActivity))
                .setDismissText(getString(R.string.txt_tap_to_close))
                .setDismissOnTouch(true).setContentText(getString(R.string.txt_info_mail_gun_alert))
                .withRectangleShape().setIsBottomSheetDailog(true).build());


        sequence.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view is made focusable and given focus so key events reach onKey; the body and
        // name views get the same listener so the back key is caught while they have focus.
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

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consume the back key so it does not close the sheet
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both the down and up events of the back key are consumed; every other key is passed
            // on for normal handling.
            return true;
        }
        return false;
    }

}
