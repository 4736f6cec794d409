/*
 * Shows a help screen that fills a name, email and image from a GET_PETER_DETAILS request and lets
 * the user send a support message with a copy of the app's database. The contact flow runs in a
 * fixed order. First the dialog validates subject and message and copies client_assist.sqlite to
 * external storage. Next, makeUrlFromFile uploads that copy to S3 and records its URL. On
 * completion UploadListenerFile calls sendDBService, which posts the URL, subject, message and
 * device details to SEND_CONTACTUS_DB. dialogUpload is shown when the upload starts and dismissed
 * on upload error or when the final request returns.
 */
package com.evrania.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.helper.ThreadAsyncTaskWithoutProgressBar;
import com.evrania.utils.Util;
import com.evrania.vo.PeterDetails;
import com.evrania.vo.SendContactDb;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentHelp extends Fragment {

    private static final String TAG = "---FragmentHelp";
    private MainActivity mMainActivity;

    private TextView mTvNext;

    private TextView mTvEmail;

    private PeterDetails mPeterDetails;

    private TextView mTvMessage;

    private CircleImageView mCivPic;

    private TextView mTvName;
    /**
     * S3 upload helper from Util, created once in onCreate and used by makeUrlFromFile for each
     * contact upload.
     */
    private TransferUtility transferUtility;
    /**
     * Subject and message from the contact dialog. They are stored only after the database copy
     * succeeds and are read later by sendDBService from the upload callback.
     */
    private String mStringSubject = "";
    private String mStringMessage = "";
    private PreferenceHelper prefs;
    private SendContactDb mSendContactDb;
    /**
     * Holds the full S3 URL briefly, then the object key cut from it that is passed to the upload.
     */
    private String strUrlPath = "";
    /**
     * Full S3 URL of the uploaded copy. makeUrlFromFile sets it and sendDBService sends it as
     * db_url, so the upload must start before that request.
     */
    private String strFinalUrl = "";
    /**
     * Spinner covering the whole upload-and-send sequence. It is created in makeUrlFromFile and
     * dismissed in UploadListenerFile.onError or in listenerDbBackup, so neither may run before
     * makeUrlFromFile.
     */
    private ProgressDialog dialogUpload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        transferUtility = Util.getTransferUtility(mMainActivity);
        prefs = new PreferenceHelper(mMainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View createview = inflater.inflate(R.layout.fragment_free_user_info, container, false);
        hideOtherField();
        mTvNext = (TextView) createview.findViewById(R.id.fragment_free_user_info_tv_next);
        mTvMessage = (TextView) createview.findViewById(R.id.fragment_free_user_info_tv_des);
        mTvEmail = (TextView) createview.findViewById(R.id.fragment_free_user_info_tv_email);
        mCivPic = (CircleImageView) createview.findViewById(R.id.fragment_free_user_info_pic);
        mTvName = (TextView) createview.findViewById(R.id.fragment_free_user_info_tv_name);
        // The layout is shared with the free-user screen, so the message view is hidden and the
        // bottom button is relabelled to open the contact dialog.
        mTvMessage.setVisibility(View.GONE);
        mTvNext.setText(getResources().getString(R.string.contact_us));

        mTvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getResources().getString(R.string.contactemailhelp), null));
                startActivity(Intent.createChooser(emailIntent, "Send Email..."));
            }
        });

        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactUsDialog();
            }
        });

        // No parameters are added; the details request is identified by its url tag alone.
        ArrayList<NameValuePair> nvp = new ArrayList<>();

        mPeterDetails = new PeterDetails();
        if (mMainActivity.isInternetOncheck()) {
            GetWebData(TagValues.GET_PETER_DETAILS, "", nvp, mPeterDetails, true);
        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }

        return createview;
    }

    /**
     * Builds a new dialog from fragment_db_contact_us on each call. Nothing is copied or sent
     * unless both fields are filled.
     */
    private void openContactUsDialog() {
        Dialog mDialog = new Dialog(mMainActivity, R.style.AppTheme);
        mDialog.setContentView(R.layout.fragment_db_contact_us);
        ImageView mIvBack = (ImageView) mDialog.findViewById(R.id.fragment_db_contact_us_img_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        TextView mTvSend = (TextView) mDialog.findViewById(R.id.fragment_db_contact_us_tv_send);
        final EditText mEditTextSubject = (EditText) mDialog.findViewById(R.id.fragment_db_contact_us_tv_subject);
        final EditText mEditTextMessage = (EditText) mDialog.findViewById(R.id.fragment_db_contact_us_tv_des);
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run subject first, and only the first empty field is reported. Text is
                // not trimmed, so whitespace alone passes.
                if (mEditTextSubject.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.str_validation_subject));
                } else if (mEditTextMessage.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.str_validation_message));
                } else {
                    mDialog.dismiss();
                    try {
                        // Copying happens only when external storage is writable. Otherwise the
                        // dialog is already dismissed and nothing is uploaded or sent.
                        File sd = Environment.getExternalStorageDirectory();
                        File data = Environment.getDataDirectory();

                        if (sd.canWrite()) {
                            String currentDBPath = "//data//" + mMainActivity.getPackageName() + "//databases//client_assist.sqlite";
                            String backupDBPath = "client_assist.sqlite";
                            // The app's database file (data/data/<package>/databases on a device), copied out for the upload.
                            File currentDB = mMainActivity.getDatabasePath(backupDBPath);
                            File backupDB = new File(sd, backupDBPath);
                            // Try-with-resources closes both channels even if the transfer fails.
                            // transferFrom copies src.size() bytes from position 0, and
                            // FileOutputStream first truncates an earlier copy of the same name.
                            // Exceptions here or in makeUrlFromFile reach the catch below and show
                            // as a long toast.
                            try (FileChannel src = new FileInputStream(currentDB).getChannel(); FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                                dst.transferFrom(src, 0, src.size());
                            }
                            // Captured here because sendDBService runs later, from the upload
                            // callback, and reads these fields instead of the dialog.
                            mStringSubject = mEditTextSubject.getText().toString();
                            mStringMessage = mEditTextMessage.getText().toString();
                            makeUrlFromFile(backupDB);
                        }
                    } catch (Exception e) {
                        Toast.makeText(mMainActivity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        mDialog.show();
    }

    /**
     * Shows the spinner and builds a unique S3 key of the form <email>/<uuid>_<millis>.<extension>
     * from the saved email. It then starts a private upload of the file and attaches
     * UploadListenerFile to continue the flow.
     */
    public void makeUrlFromFile(File file) {
        dialogUpload = new ProgressDialog(mMainActivity);
        dialogUpload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogUpload.setCancelable(false);
        dialogUpload.setMessage("Please wait..");
        dialogUpload.show();
        // A random UUID joined with the current time in milliseconds gives each upload its own
        // key, even for repeated sends from one account.
        String id = UUID.randomUUID().toString() + "_" + Calendar.getInstance().getTimeInMillis();
        PreferenceHelper helper = new PreferenceHelper(mMainActivity);
        String email = helper.getemail();
        String temp = email + "/" + id;
        strUrlPath = "https://s3.amazonaws.com/hairassist/" + temp + (file.getName().contains(".") ? "." + file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()) : "");
        strFinalUrl = strUrlPath;
        System.out.println("File Url:" + strFinalUrl);
        try {
            // Drops everything up to and including "hairassist/", which is 10 letters plus the
            // slash, hence +11. That leaves the object key, e.g. <email>/<uuid>_<millis>.sqlite.
            strUrlPath = strUrlPath.substring(strUrlPath.indexOf("hairassist") + 11);
        } catch (Exception e) {
            e.printStackTrace();
            if (dialogUpload != null)
                dialogUpload.dismiss();

            Toast.makeText(mMainActivity, "error", Toast.LENGTH_SHORT).show();
        }
        TransferObserver observer = transferUtility.upload(
                "hairassist",  //this is the bucket name on S3
                strUrlPath, //this is the path and name
                file, //path to the file locally
                CannedAccessControlList.Private //the file stays private to the bucket's owner
        );

        // The flow continues only when this listener sees the COMPLETED state.
        observer.setTransferListener(new UploadListenerFile());
    }

    /**
     * Sends the contact request once the upload has finished, using strFinalUrl, the captured
     * subject and message, and the saved email and device token. The version stays an empty string
     * when the package lookup fails.
     */
    private void sendDBService() {
        String versionName = "";
        try {
            PackageInfo packageInfo = mMainActivity.getPackageManager().getPackageInfo(
                    mMainActivity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Pads the version according to MainActivity.characterCount. A count of 0 appends ".0.0",
        // 1 appends ".0", and any other count leaves it unchanged.
        if (mMainActivity.characterCount(versionName) == 0) {
            versionName += ".0.0";
        } else if (mMainActivity.characterCount(versionName) == 1) {
            versionName += ".0";
        }
        List<NameValuePair> nvp = new ArrayList<NameValuePair>();
        nvp.add(new BasicNameValuePair("email", prefs.getemail()));
        // Each @ in the URL, such as the one in the email path, becomes %2540. One round of URL
        // decoding turns that into %40, and a second turns it into @.
        nvp.add(new BasicNameValuePair("db_url", strFinalUrl.replaceAll("@", "%2540")));
        nvp.add(new BasicNameValuePair("device_type", "1"));
        nvp.add(new BasicNameValuePair("device_token", prefs.getPREF_DeviceToken()));
        nvp.add(new BasicNameValuePair("subject", mStringSubject));
        nvp.add(new BasicNameValuePair("message", mStringMessage));
        nvp.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        nvp.add(new BasicNameValuePair("app_name", "salonclientdata"));
        nvp.add(new BasicNameValuePair("app_version", versionName));
        mSendContactDb = new SendContactDb();
        // dialogUpload, still showing from makeUrlFromFile, serves as the progress indicator here;
        // listenerDbBackup receives the result and closes it.
        sendContactUsDBBackup(TagValues.SEND_CONTACTUS_DB, "", nvp, mSendContactDb, false);
    }

    /**
     * Receives callbacks for the upload started in makeUrlFromFile. Only COMPLETED moves the flow
     * on; other states and progress are just logged.
     */
    private class UploadListenerFile implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
            Log.d(TAG, "onStateChanged: " + id + ", " + state);

            if (state == TransferState.COMPLETED) {
                // Success
                sendDBService();
            }

        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, bytesTotal, bytesCurrent));
        }

        @Override
        public void onError(int id, Exception ex) {
            // Handle errors
            Log.e(TAG, "Error during upload: " + id, ex);
            // On failure the spinner closes and the error is logged. Nothing is shown to the user
            // and sendDBService does not run.
            dialogUpload.dismiss();
        }

    }

    /**
     * Ends the contact flow by closing the upload spinner. It then shows a success snackbar for a
     * non-null response, or a data_not_found dialog when the response is null.
     */
    private ThreadAsyncTaskWithoutProgressBar.OnTaskCompleted listenerDbBackup = new ThreadAsyncTaskWithoutProgressBar.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String tag, Object response) {
            dialogUpload.dismiss();
            if (response != null) {
                CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.mail_sent_successfully));
            } else {
                CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
            }
        }
    };


    /**
     * Fills the profile views from a response whose success is "1". Null, empty or "null" fields
     * keep the layout defaults, and the greeting-prefixed message goes to the view hidden on this
     * screen.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String tag, Object response) {
            // Returns when detached, since getResources() in the image load would throw once the
            // fragment has left its activity.
            if (!isAdded()) return;
            if (response != null) {
                if (tag.equalsIgnoreCase(TagValues.GET_PETER_DETAILS)) {
                    mPeterDetails = (PeterDetails) response;
                    if (mPeterDetails != null) {
                        if (mPeterDetails.getSuccess().equalsIgnoreCase("1")) {

                            if (mPeterDetails.getEmail() != null && !mPeterDetails.getEmail().equalsIgnoreCase("null") && !mPeterDetails.getEmail().equalsIgnoreCase("")) {
                                mTvEmail.setText(mPeterDetails.getEmail());
                            }

                            if (mPeterDetails.getName() != null && !mPeterDetails.getName().equalsIgnoreCase("null") && !mPeterDetails.getName().equalsIgnoreCase("")) {
                                mTvName.setText(mPeterDetails.getName());
                            }

                            if (mPeterDetails.getMessage() != null && !mPeterDetails.getMessage().equalsIgnoreCase("null") && !mPeterDetails.getMessage().equalsIgnoreCase("")) {
                                String bulelineText = "Hello User,";
                                String str = "Hello User,\n\n" + mPeterDetails.getMessage();
                                Spannable spannableText = new SpannableStringBuilder(str);
                                spannableText.setSpan(new ForegroundColorSpan(Color.WHITE), str.indexOf(bulelineText), str.indexOf(bulelineText) + bulelineText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mTvMessage.setText(spannableText);
                            }

                            if (mPeterDetails.getImage() != null && !mPeterDetails.getImage().equalsIgnoreCase("null") && !mPeterDetails.getImage().equalsIgnoreCase(""))
                                Picasso.with(mMainActivity).load(mPeterDetails.getImage()).error(R.drawable.person1).resize(getResources().getInteger(R.integer.integer_480), getResources().getInteger(R.integer.integer_480)).onlyScaleDown().centerInside().placeholder(R.drawable.person1).into(mCivPic);

                        }
                    }
                }
            }
        }
    };


    /**
     * Keeps MainActivity's header and drawer button visible with the help title, while hiding
     * search, back and every action icon.
     */
    public void hideOtherField() {
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mTextViewTitle.setText(R.string.help);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);
    }

    /**
     * url is also the tag the listener matches, and response is the object the task fills. A
     * NullPointerException while starting the task is caught and ignored.
     */
    public void GetWebData(String url, String json, List<NameValuePair> pairs, Object response, boolean isShowProgress) {
        try {
            new ThreadAsyncTask(listener, mMainActivity, response, json, url, pairs, isShowProgress, "").execute("");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Starts the SEND_CONTACTUS_DB request with listenerDbBackup as its callback, filling the
     * given response object. A NullPointerException while starting is caught and ignored.
     */
    public void sendContactUsDBBackup(String url, String json, List<NameValuePair> pairs, Object response, boolean isjsonArrayTrue) {
        try {
            new ThreadAsyncTaskWithoutProgressBar(listenerDbBackup, mMainActivity, response, json, url, pairs, false, "").execute("");
        } catch (NullPointerException e) {
        }
    }
}
