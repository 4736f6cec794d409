/*
 * Shows and edits the signed-in user's profile inside MainActivity. onCreateView fills the form
 * either from preferences or from a GET_USERINFO request, and the activity's save icon either
 * posts an UPDATE_USER request or, when offline, writes the edits straight into preferences. Both
 * requests go through GetWebData, and their results come back to the shared listener, which tells
 * them apart by tag. A new profile picture comes from a camera or gallery intent, passes through
 * onActivityResult into the crop screen, and then reaches MainActivity's compress and upload
 * helpers. The fragment takes over MainActivity's header widgets in hideOtherField and gives back
 * the drawer and save icon in onDestroyView.
 */
package com.evrania.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.InternalStorageContentProvider;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.vo.ProfileDetail;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form's working values (strBirthDate, strLocalFilePath, mImageCaptureUri,
 * mProfileDetail) in fields, so they outlive the listeners, picker dialogs and activity round
 * trips that set and read them.
 */
public class FragmentProfile extends Fragment {
    /**
     * Request codes for startActivityForResult. onActivityResult switches on these, on CropImage's
     * code and on 5, so each one must stay distinct from the others.
     */
    public static final int CAMERA_REQUEST = 61;
    public static final int PICTURE_TAKEN_FROM_GALLERY = 62;
    /**
     * takePicture replaces this with "IMG_" plus the current time in milliseconds plus ".jpg", so
     * each capture gets a new file name.
     */
    public String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * These flags are static, so every instance shares them for the life of the process. The
     * verify methods only ever set them to true, and the upload link opens the picture dialog only
     * when both are true.
     */
    public static boolean IsStorageOn = false;
    public static boolean IsCameraOn = false;
    AlertDialog.Builder dailogTakePicture;
    /**
     * Labels of the picture-source dialog. Its click handler matches on these exact strings, so
     * renaming one here needs the same change there.
     */
    CharSequence[] items = {"Camera", "Gallery", "Cancel"};
    private View createview;
    private MainActivity mMainActivity;
    private Intent imageEditorIntent;
    private EditText mEditTextFirstName, mEditTextLastName, mEditTextBirthdate, mEditTextOldPass, mEditTextNewPass;
    private LinearLayout mLayoutPass;
    private ScrollView mScrollView;
    private CheckBox mCheckBoxIsChangepass;
    /**
     * Shared by the birthdate click handler, which seeds it from the stored date, and the picker
     * callback, which writes the chosen day into it. As a result, the picker reopens on the last
     * date chosen.
     */
    Calendar myCalendarFrom = Calendar.getInstance();
    /**
     * Birthday as sent to the server and saved to preferences. It stays empty until it is loaded
     * from the server or preferences, or picked in the date dialog.
     */
    String strBirthDate = "";
    String strBirthDayDay = "", strBirthDayMonth = "", strBirthDayYear = "";
    private File mFileTemp;
    private TextView mTextViewEmail, mTextViewUploadPic;
    /**
     * Set by takePicture and read back when CAMERA_REQUEST returns. The CAMERA_REQUEST branch
     * decodes the photo from this Uri, not from the result intent.
     */
    private Uri mImageCaptureUri;
    private ImageView mImageViewProfilePic;
    private Uri imagePath;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_CODE_MODIFY_IMAGE = 63;
    private PreferenceHelper prefs;
    /**
     * Path of a newly chosen picture, set only by request code 5 in onActivityResult. When
     * non-empty, it takes priority over the stored local path in the preview dialog and is saved
     * as the profile local URL after a save.
     */
    String strLocalFilePath = "";
    private String TAG = "----- FragmentProfile ";
    /**
     * Before each request, this is replaced with a fresh empty object that is passed to the
     * request. The listener then replaces it again with the result. The preview dialog also reads
     * its remote image URL from here.
     */
    private ProfileDetail mProfileDetail;
    private CardView mCardViewPassword;

    /**
     * Receives every ThreadAsyncTask result started by GetWebData. A null result shows the
     * data-not-found dialog. Otherwise the tag decides between filling the form (GET_USERINFO) and
     * finishing a save (UPDATE_USER); any other tag is ignored.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String tag, Object result) {
            if (result != null) {
                if (tag.equalsIgnoreCase(TagValues.GET_USERINFO)) {
                    mProfileDetail = (ProfileDetail) result;
                    if (mProfileDetail != null) {
                        // A server field overwrites the edit field and its preference only when
                        // non-empty. A blank server value keeps the field's current text and the
                        // stored preference.
                        if (mProfileDetail.getFirstname() != null && !mProfileDetail.getFirstname().equalsIgnoreCase("")) {
                            mEditTextFirstName.setText(mProfileDetail.getFirstname());
                            prefs.setFirstName(mProfileDetail.getFirstname());
                        }

                        if (mProfileDetail.getLastname() != null && !mProfileDetail.getLastname().equalsIgnoreCase("")) {
                            mEditTextLastName.setText(mProfileDetail.getLastname());
                            prefs.setLastName(mProfileDetail.getLastname());
                        }

                        // "0000-00-00" is treated the same as an empty birthday, so it leaves the
                        // field, strBirthDate and the stored birthdate untouched.
                        if (mProfileDetail.getBirthday() != null && !mProfileDetail.getBirthday().equalsIgnoreCase("") && !mProfileDetail.getBirthday().equalsIgnoreCase("0000-00-00")) {
                            mEditTextBirthdate.setText(mProfileDetail.getBirthday());
                            strBirthDate = mProfileDetail.getBirthday();
                            prefs.setBirthdate(mProfileDetail.getBirthday());
                        }
                        // The user name is built from the edit fields rather than the server
                        // values, so a blank server name falls back to whatever the field already
                        // held.
                        prefs.setUsername(mEditTextFirstName.getText().toString() + " " + mEditTextLastName.getText().toString());
                        // Missing counts are passed as 0. Only the first two counts set isSet: for
                        // example, a response holding just the two send counts leaves isSet false,
                        // and MainActivity's counts are not updated at all.
                        int smsmonth = 0, totalpurchased = 0, sendsmsmonth = 0, totalpurchasedsend = 0;
                        boolean isSet = false;
                        if (mProfileDetail.getTotalSMSMonth() != null && !mProfileDetail.getTotalSMSMonth().equalsIgnoreCase("")) {
                            smsmonth = Integer.parseInt(mProfileDetail.getTotalSMSMonth());
                            isSet = true;
                        }
                        if (mProfileDetail.getTotal_purchased_sms() != null && !mProfileDetail.getTotal_purchased_sms().equalsIgnoreCase("")) {

                            totalpurchased = Integer.parseInt(mProfileDetail.getTotal_purchased_sms());
                            isSet = true;
                        }
                        if (mProfileDetail.getTotal_send_sms_month() != null && !mProfileDetail.getTotal_send_sms_month().equalsIgnoreCase("")) {
                            sendsmsmonth = Integer.parseInt(mProfileDetail.getTotal_send_sms_month());
                        }
                        if (mProfileDetail.getTotal_purchased_sms_send() != null && !mProfileDetail.getTotal_purchased_sms_send().equalsIgnoreCase("")) {
                            totalpurchasedsend = Integer.parseInt(mProfileDetail.getTotal_purchased_sms_send());
                        }
                        if (isSet)
                            mMainActivity.setLatestSmsCounts(smsmonth, totalpurchased, sendsmsmonth, totalpurchasedsend);

                        // The network load runs only when the server URL is non-empty and differs
                        // from the stored one. That URL is then stored and copied into
                        // MainActivity.strUserProfileUrl so a later save sends it. In every other
                        // case, and when the network load fails, the stored local file is shown
                        // instead.
                        if (mProfileDetail.getProfile_image_url() != null && !mProfileDetail.getProfile_image_url().equalsIgnoreCase("") && !mProfileDetail.getProfile_image_url().equalsIgnoreCase(prefs.getProfileUrl())) {
                            print("profile url userinfo " + mProfileDetail.getProfile_image_url());
                            prefs.setProfileUrl(mProfileDetail.getProfile_image_url());
                            mMainActivity.strUserProfileUrl = mProfileDetail.getProfile_image_url();
                            Picasso.with(mMainActivity)
                                    .load(mProfileDetail.getProfile_image_url())
                                    .fit().centerCrop()
                                    .error(R.drawable.girlhair3)
                                    .placeholder(R.drawable.girlhair3)
                                    .into(mImageViewProfilePic, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            showLocalFile();
                                        }
                                    });
                        } else
                            showLocalFile();

                        // Runs on every non-null user-info result after the preferences above are
                        // written, so MainActivity's profile display picks up the new values.
                        mMainActivity.setProfileData();
                    } else {
                        showLocalFile();
                    }
                } else if (tag.equalsIgnoreCase(TagValues.UPDATE_USER)) {
                    mProfileDetail = (ProfileDetail) result;
                    if (mProfileDetail != null) {
                        // Status "1" marks success. Any other status, including null, shows the
                        // server's error message, or "Profile update fail" when there is none.
                        if (mProfileDetail != null && mProfileDetail.getStatus() != null && mProfileDetail.getStatus().equalsIgnoreCase("1")) {
                            String Message = "";
                            if (mProfileDetail.getMessage() != null && !mProfileDetail.getMessage().equalsIgnoreCase("")) {

                                Message = mProfileDetail.getMessage();
                            } else
                                Message = "Profile update successfull";

                            CustomeDialog.SnakbarOk(createview, Message);
                            // The edit fields, strBirthDate and the current profile URL are
                            // written to preferences only after the server confirms the save. The
                            // offline branch of the save click writes the same set of values.
                            prefs.setFirstName(mEditTextFirstName.getText().toString());
                            prefs.setLastName(mEditTextLastName.getText().toString());
                            prefs.setBirthdate(strBirthDate);
                            prefs.setUsername(mEditTextFirstName.getText().toString() + " " + mEditTextLastName.getText().toString());
                            prefs.setProfileUrl(mMainActivity.strUserProfileUrl);
                            print("profile url update " + mMainActivity.strUserProfileUrl);
                            if (strLocalFilePath != null && !strLocalFilePath.equalsIgnoreCase(""))
                                prefs.setProfileLocalUrl(strLocalFilePath);
                            mMainActivity.setProfileData();
                            mMainActivity.hideKeyboard(createview);
                            // Leaves the profile screen. The upload service is started afterwards,
                            // and only when the user is logged in.
                            mMainActivity.onBackPressed();
                            if (prefs.getIsLogin())
                                mMainActivity.StartUploadService();
                        } else {
                            String Message = "";
                            if (mProfileDetail.getError() != null && mProfileDetail.getError().getMessage() != null && !mProfileDetail.getError().getMessage().equalsIgnoreCase(""))
                                Message = mProfileDetail.getError().getMessage();
                            else
                                Message = "Profile update fail";
                            CustomeDialog.SnakbarOk(createview, Message);
                        }
                    } else
                        CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
                }
            } else
                CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));

        }
    };

    /**
     * Both verify methods request this whole array, so a missing camera permission also prompts
     * for storage, and the other way round.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    };


    /**
     * Checks if the app has permission to write to device storage
     * <p/>
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Returns the static flag rather than the check result. When the permission is missing, it
        // starts the system prompt and returns whatever IsStorageOn already holds, which is false
        // unless an earlier call found the permission granted. A grant made in the prompt is only
        // seen by a later call.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            IsStorageOn = true;
        }
        return IsStorageOn;
    }

    /**
     * Same pattern as verifyStoragePermissions, but checks CAMERA and sets IsCameraOn.
     */
    public static boolean verifyCAMERAPermissions(Activity activity) {
        // Check if we have camera permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            IsCameraOn = true;
        }
        return IsCameraOn;
    }

    private boolean isPermissionDenied = false;

    /**
     * Handles only REQUEST_EXTERNAL_STORAGE. It sets isPermissionDenied and leaves IsStorageOn and
     * IsCameraOn unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            isPermissionDenied = true;
                            break;
                        }
                    }
                }

                return;
        }
    }


    /**
     * Undoes hideOtherField's drawer lock and save-icon display. Those widgets belong to
     * MainActivity and stay on screen after this view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        print("onDestroyView");
        mMainActivity.unlockDrawer();
        mMainActivity.mImageViewSave.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment must be hosted by MainActivity; any other host makes it
        // throw ClassCastException here.
        mMainActivity = (MainActivity) getActivity();

        prefs = new PreferenceHelper(mMainActivity);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createview = inflater.inflate(R.layout.fragment_profile, container, false);
        // Seeded from preferences before anything else. The save request sends this value, so a
        // save without a new picture keeps the stored URL.
        mMainActivity.strUserProfileUrl = prefs.getProfileUrl();
        // Relies on mMainActivity, which onCreate sets, so it must not run before onCreate.
        hideOtherField();
        mEditTextFirstName = (EditText) createview.findViewById(R.id.fragment_profile_txt_first_name);
        mEditTextLastName = (EditText) createview.findViewById(R.id.fragment_profile_txt_last_name);
        mEditTextBirthdate = (EditText) createview.findViewById(R.id.fragment_profile_txt_birthday);
        mEditTextOldPass = (EditText) createview.findViewById(R.id.fragment_profile_txt_old_pass);
        mEditTextNewPass = (EditText) createview.findViewById(R.id.fragment_profile_txt_new_pass);
        mLayoutPass = (LinearLayout) createview.findViewById(R.id.fragment_profile_pass_ll);
        mCheckBoxIsChangepass = (CheckBox) createview.findViewById(R.id.fragment_add_client_cb_password);
        mScrollView = (ScrollView) createview.findViewById(R.id.fragment_profile_scrollview);

        mTextViewEmail = (TextView) createview.findViewById(R.id.fragment_profile_txt_email);
        mImageViewProfilePic = (ImageView) createview.findViewById(R.id.fragment_profile_img);
        mTextViewUploadPic = (TextView) createview.findViewById(R.id.fragment_profile_txt_upload_img);
        mCardViewPassword = (CardView) createview.findViewById(R.id.fragment_profile_card_pass);

        // Called here only for their side effect: the static flags they set decide later whether
        // the upload link opens the picture dialog.
        verifyStoragePermissions(mMainActivity);
        verifyCAMERAPermissions(mMainActivity);
        // A non-empty stored password marks an email-registered account, and only those accounts
        // see the password card. Its fields stay hidden until the checkbox is ticked.
        if (!prefs.getpass().equalsIgnoreCase("")) {
            mCardViewPassword.setVisibility(View.VISIBLE);
            mLayoutPass.setVisibility(View.GONE);
        } else
            mCardViewPassword.setVisibility(View.GONE);


        // The preview dialog picks its image in this order: the picture chosen in this session,
        // then the stored local file, then the server URL. If none exists, the dialog opens with
        // an empty image view.
        mImageViewProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(mMainActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dailog_imageview);
                dialog.setCancelable(true);
                ImageView mImageViewDailog = (ImageView) dialog.findViewById(R.id.dailog_Imageview);
                if (strLocalFilePath != null && !strLocalFilePath.equalsIgnoreCase("")) {
                    Picasso.with(mMainActivity)
                            .load(new File(strLocalFilePath))
                            .error(R.drawable.girlhair3)
                            .placeholder(R.drawable.girlhair3)
                            .into(mImageViewDailog);
                } else if (prefs.getProfileLocalUrl() != null && !prefs.getProfileLocalUrl().equalsIgnoreCase("")) {
                    Picasso.with(mMainActivity)
                            .load(new File(prefs.getProfileLocalUrl()))
                            .error(R.drawable.girlhair3)
                            .placeholder(R.drawable.girlhair3)
                            .into(mImageViewDailog);
                } else if (mProfileDetail != null && mProfileDetail.getProfile_image_url() != null && !mProfileDetail.getProfile_image_url().equalsIgnoreCase("")) {

                    Picasso.with(mMainActivity)
                            .load(mProfileDetail.getProfile_image_url())
                            .error(R.drawable.girlhair3)
                            .placeholder(R.drawable.girlhair3)
                            .into(mImageViewDailog);
                }
                dialog.show();
            }
        });
        mTextViewEmail.setText(prefs.getemail());
        mCheckBoxIsChangepass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEditTextOldPass.setEnabled(true);
                    mEditTextNewPass.setEnabled(true);
                    mLayoutPass.setVisibility(View.VISIBLE);
                    // Posted so the scroll runs after the newly visible password layout has been
                    // measured; scrolling straight away would stop short of it.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    mEditTextOldPass.setEnabled(false);
                    mEditTextNewPass.setEnabled(false);
                    mLayoutPass.setVisibility(View.GONE);
                }
            }
        });
        mTextViewUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both static flags must already be true to open the dialog. Otherwise the click
                // re-runs the checks, which may prompt for permissions, and toasts the current
                // state, so the user has to tap again after granting.
                if (IsCameraOn && IsStorageOn)
                    dailogTakePicture.show();
                else {
                    boolean isStorage = verifyStoragePermissions(mMainActivity);
                    if (isStorage)
                        Toast.makeText(mMainActivity.getApplicationContext(), "Storage Permission granted", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(mMainActivity.getApplicationContext(), "Storage Permission not granted", Toast.LENGTH_LONG).show();

                    boolean takePhoto = verifyCAMERAPermissions(mMainActivity);
                    if (takePhoto)
                        Toast.makeText(mMainActivity.getApplicationContext(), "Camera Permission granted", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(mMainActivity.getApplicationContext(), "Camera Permission not granted", Toast.LENGTH_LONG).show();
                }

            }
        });
        mEditTextBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the stored birthday on every click and resets the field's text to it;
                // strBirthDate keeps any earlier pick. A yyyy-MM-dd value seeds the picker's
                // calendar, and a parse failure leaves the calendar at its last value.
                if (prefs.getBirthdate() != null && !prefs.getBirthdate().equalsIgnoreCase("") && !prefs.getBirthdate().equalsIgnoreCase("0000-00-00")) {
                    mEditTextBirthdate.setText(prefs.getBirthdate());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Date date = null;
                    try {
                        date = sdf.parse(mEditTextBirthdate.getText().toString().trim());
                        myCalendarFrom.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                DatePickerDialog alertDialog1 = new DatePickerDialog(mMainActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Example: picking 5 March 1990 gives monthOfYear 2, because months are
                        // 0-based. The field then shows "05/03/1990", while strBirthDate becomes
                        // "1990-3-5" with no zero padding, and that is the value the save request
                        // sends.
                        myCalendarFrom.set(Calendar.YEAR, year);
                        myCalendarFrom.set(Calendar.MONTH, monthOfYear);
                        myCalendarFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        mEditTextBirthdate.setText(sdf.format(myCalendarFrom.getTime()));
                        strBirthDayDay = "" + dayOfMonth;
                        strBirthDayMonth = "" + (monthOfYear + 1);
                        strBirthDayYear = "" + year;
                        strBirthDate = strBirthDayYear + "-" + strBirthDayMonth + "-" + strBirthDayDay;
                        print("month day year " + strBirthDayDay + " " + strBirthDayMonth + " " + strBirthDayYear);
                    }
                },
                        myCalendarFrom.get(Calendar.YEAR), myCalendarFrom.get(Calendar.MONTH),
                        myCalendarFrom.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at the current time, so a future birthday can't be chosen.
                alertDialog1.getDatePicker().setMaxDate(System.currentTimeMillis());

                alertDialog1.show();
            }
        });
        // The save icon belongs to MainActivity. Each onCreateView installs this listener again,
        // replacing whichever one it held before.
        mMainActivity.mImageViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first name is the only required field; last name and birthday may be left
                // empty.
                if (mEditTextFirstName.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter first name");
                    return;
                } else {
                    List<NameValuePair> param = new ArrayList<NameValuePair>();
                    JSONObject jObject = new JSONObject();
                    try {
                        jObject.put("email", prefs.getemail());
                        jObject.put("fname", mEditTextFirstName.getText().toString());
                        jObject.put("lname", mEditTextLastName.getText().toString());
                        jObject.put("app", "salonclientdata");
                        jObject.put("key", prefs.getKey());
                        // Password fields are checked and sent only for email-registered accounts
                        // (non-empty stored password) with the checkbox ticked. Other accounts
                        // send RegisterFromEmail "0" and no password keys.
                        if (!prefs.getpass().equalsIgnoreCase("")) {
                            jObject.put("RegisterFromEmail", "1");
                            if (mCheckBoxIsChangepass.isChecked()) {
                                if (mEditTextOldPass.getText().toString().equalsIgnoreCase("")) {
                                    CustomeDialog.dispDialog(mMainActivity, "Please enter old password");
                                    return;
                                }
                                if (mEditTextNewPass.getText().toString().equalsIgnoreCase("")) {
                                    CustomeDialog.dispDialog(mMainActivity, "Please enter new password");
                                    return;
                                }
                                jObject.put("change_password", "1");
                                jObject.put("old_password", mEditTextOldPass.getText().toString());
                                jObject.put("new_password", mEditTextNewPass.getText().toString());
                            } else {
                                jObject.put("changePasswors", "0");
                            }
                        } else {
                            jObject.put("RegisterFromEmail", "0");
                        }
                        jObject.put("birthday", strBirthDate);
                        jObject.put("profile_image_url", mMainActivity.strUserProfileUrl);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The sync flag is cleared before either branch runs, so it is false after
                    // both an online and an offline save.
                    prefs.setIsProfileSync(false);
                    // Online, the result arrives in the listener's UPDATE_USER branch, which
                    // writes preferences only on success. Offline, the edits go straight into
                    // preferences and the screen closes as if the save had gone through.
                    if (PostParseGet.isInternetOncheck(mMainActivity)) {
                        mProfileDetail = new ProfileDetail();
                        GetWebData(TagValues.UPDATE_USER, jObject.toString(), param, mProfileDetail, true);

                    } else {
                        // The offline branch runs its own password checks because they apply to
                        // any account with the box ticked. It keeps both passwords in preferences
                        // instead of sending them.
                        if (mCheckBoxIsChangepass.isChecked()) {
                            if (mEditTextOldPass.getText().toString().equalsIgnoreCase("")) {
                                CustomeDialog.dispDialog(mMainActivity, "Please enter old password");
                                return;
                            }
                            if (mEditTextNewPass.getText().toString().equalsIgnoreCase("")) {
                                CustomeDialog.dispDialog(mMainActivity, "Please enter new password");
                                return;
                            }
                            prefs.setOldPass(mEditTextOldPass.getText().toString());
                            prefs.setNewPass(mEditTextNewPass.getText().toString());
                        }
                        prefs.setFirstName(mEditTextFirstName.getText().toString());
                        prefs.setLastName(mEditTextLastName.getText().toString());
                        prefs.setBirthdate(strBirthDate);
                        prefs.setUsername(mEditTextFirstName.getText().toString() + " " + mEditTextLastName.getText().toString());
                        prefs.setProfileUrl(mMainActivity.strUserProfileUrl);
                        if (strLocalFilePath != null && !strLocalFilePath.equalsIgnoreCase(""))
                            prefs.setProfileLocalUrl(strLocalFilePath);
                        CustomeDialog.SnakbarOk(createview,"Profile update successfull");
                        mMainActivity.setProfileData();
                        mMainActivity.hideKeyboard(createview);
                        mMainActivity.onBackPressed();
                    }
                }
            }
        });
        // Built once per view and shown from the upload link. The chosen index is mapped back to
        // the items labels to pick the action.
        dailogTakePicture = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
        dailogTakePicture.setTitle("Upload Photo");
        dailogTakePicture.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Camera")) {
                    dialog.dismiss();
                    takePicture();
                } else if (items[item].equals("Gallery")) {
                    dialog.dismiss();
                    openGallery();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });


        // Shows the stored local picture right away, before the network answer can replace it.
        showLocalFile();
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("email", prefs.getemail());
            jObject.put("key", prefs.getKey());
            jObject.put("app", "salonclientdata");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Online, the fields are filled later by the listener's GET_USERINFO branch. Offline, they
        // are filled now from preferences, using the same empty and "0000-00-00" rules.
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mProfileDetail = new ProfileDetail();
            GetWebData(TagValues.GET_USERINFO, jObject.toString(), param, mProfileDetail, true);

        } else {
            if (prefs.getFirstName() != null && !prefs.getFirstName().equalsIgnoreCase(""))
                mEditTextFirstName.setText(prefs.getFirstName());

            if (prefs.getLastName() != null && !prefs.getLastName().equalsIgnoreCase(""))
                mEditTextLastName.setText(prefs.getLastName());

            if (prefs.getBirthdate() != null && !prefs.getBirthdate().equalsIgnoreCase("") && !prefs.getBirthdate().equalsIgnoreCase("0000-00-00")) {
                mEditTextBirthdate.setText(prefs.getBirthdate());
                strBirthDate = prefs.getBirthdate();
            }
            print("profile local url " + prefs.getProfileLocalUrl());
        }

        return createview;
    }

    /**
     * Sets up MainActivity's shared header for this screen: it closes search, locks the drawer,
     * shows the back and save icons, and hides the other action icons. onActivityResult calls it
     * again, so the header is restored after the camera, gallery or crop screen.
     */
    public void hideOtherField() {
        if (mMainActivity.searchView.isSearchOpen())
            mMainActivity.searchView.closeSearch();
        mMainActivity.lockDrawer();
        mMainActivity.mImageViewSave.setVisibility(View.VISIBLE);
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mTextViewTitle.setText(R.string.profile);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBackMain.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);

    }

    /**
     * Deletes any file with the same name first. The target Uri is a file Uri in the app's
     * external files directory when storage is mounted, and the internal content provider's Uri
     * otherwise. If no app handles the capture intent, the ActivityNotFoundException is caught and
     * nothing happens.
     */
    private void takePicture() {
        TEMP_PHOTO_FILE_NAME = "IMG_" + new Date().getTime() + ".jpg";
        File root = new File((mMainActivity.getExternalFilesDir(null) + "/ClientAssist/"));
        mFileTemp = new File(root, TEMP_PHOTO_FILE_NAME);
        if (mFileTemp.exists())
            mFileTemp.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);

            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, CAMERA_REQUEST);
        } catch (ActivityNotFoundException e) {

        }

    }

    /**
     * The chooser's result returns as PICTURE_TAKEN_FROM_GALLERY, with the picked image's Uri in
     * data.getData().
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICTURE_TAKEN_FROM_GALLERY);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before the result code is checked, so cancelled results restore the header too.
        hideOtherField();
        // Because of this early return, the resultCode checks inside the branches below always
        // hold.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {

            // Code 5 carries a file path in its "path" extra. The path becomes strLocalFilePath
            // and is shown in the image view, with one retry that adds the error drawable if the
            // first load fails. It is then handed to MainActivity.uploadImages.
            case 5: {
                try {
                    strLocalFilePath = data.getStringExtra("path");
                } catch (Exception e) {

                }
                Picasso.with(mMainActivity).load(new File(strLocalFilePath))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.girlhair3).into(mImageViewProfilePic, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        print("onError ");
                        Picasso.with(mMainActivity).load(new File(strLocalFilePath))
                                .fit()
                                .centerCrop()
                                .error(R.drawable.girlhair3)
                                .placeholder(R.drawable.girlhair3).into(mImageViewProfilePic);
                    }
                });

                mMainActivity.uploadImages(data.getStringExtra("path"), true, true);
                break;
            }

            // The break sits inside the if, but since the early return makes that if always true,
            // this case never falls through into CAMERA_REQUEST. The picked image is decoded into
            // MainActivity.bitmap, and the crop is started from the activity, so the crop result
            // goes to MainActivity's onActivityResult.
            case PICTURE_TAKEN_FROM_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (data.getData() != null) {
                            Uri imageUri = data.getData();
                            InputStream imageStream = mMainActivity.getContentResolver().openInputStream(imageUri);
                            mMainActivity.bitmap = BitmapFactory.decodeStream(imageStream);
                            imageStream.close();
                            CropImage.activity(data.getData())
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setCropShape(mMainActivity.cropShape)
                                    .start(mMainActivity);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            case CAMERA_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri imageUri = mImageCaptureUri;
                        InputStream imageStream = mMainActivity.getContentResolver().openInputStream(imageUri);
                        mMainActivity.bitmap = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        // Scales to exactly 256 by 256 without keeping the aspect ratio; for
                        // example, a 4000 by 3000 photo is squeezed to 256 by 256. The false
                        // argument turns off filtering.
                        mMainActivity.bitmap = Bitmap.createScaledBitmap(mMainActivity.bitmap, 256, 256, false);

                        CropImage.activity(mImageCaptureUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setCropShape(mMainActivity.cropShape)
                                .start(mMainActivity);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                break;

            // Loads the cropped Uri into MainActivity.bitmap and records both the resolved real
            // path and the Uri's own path. Compression runs only when the real path is non-empty.
            // Any exception is only printed.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        CropImage.ActivityResult result = CropImage.getActivityResult(data);
                        Uri resultUri = result.getUri();
                        mMainActivity.bitmap = MediaStore.Images.Media.getBitmap(mMainActivity.getContentResolver(), resultUri);
                        mMainActivity.mStringPicturePath = mMainActivity.getRealPathFromURI(resultUri.toString());
                        mMainActivity.mStringPicturePathFILEPATH = resultUri.getPath();
                        if (!mMainActivity.mStringPicturePath.equalsIgnoreCase(""))
                            mMainActivity.callCompressImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }


    }

    /**
     * Starts one ThreadAsyncTask per call, which sends json under the given tag. The result
     * returns to listener with the same tag, which is how GET_USERINFO and UPDATE_USER results are
     * told apart. A NullPointerException while starting the task is swallowed, and no result
     * arrives.
     */
    public void GetWebData(String mTagValue, String json,
                           List<NameValuePair> param, Object mVo, boolean isApp) {
        try {
            new ThreadAsyncTask(listener, mMainActivity, mVo, json, mTagValue, param, false, "").execute("");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Loads the stored local picture file only when a path is recorded; with none, the image view
     * keeps whatever it shows. It serves as the startup image and as the fallback when the server
     * picture is unchanged or fails to load.
     */
    public void showLocalFile() {
        if (prefs.getProfileLocalUrl() != null && !prefs.getProfileLocalUrl().equalsIgnoreCase("")) {
            Picasso.with(mMainActivity).load(new File(prefs.getProfileLocalUrl()))
                    .fit()
                    .centerCrop()
                    .error(R.drawable.girlhair3)
                    .placeholder(R.drawable.girlhair3).into(mImageViewProfilePic);
        }
    }

    /**
     * Routes log lines through MainActivity.print, prefixed with TAG.
     */
    public void print(String msg) {
        mMainActivity.print(TAG + msg);
    }

}
