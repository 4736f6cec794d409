/*
 * Loads a business profile from the server when the view is built, fills the form with it and
 * shows the saved logo, downloading it into a local ClientAssist folder first if no copy exists
 * there. The user can pick a new logo by camera or gallery; the image then goes through a crop
 * screen, and a result with request code 5 carrying a "myuri" extra starts an upload to S3 through
 * TransferUtility. The Save button in the host activity's toolbar validates the form and posts the
 * details, including the logo URL. The logo URL in strUploadedFinalPaths is shared by the load
 * callback, the upload, the download and the save. Both server calls report back through one
 * ThreadAsyncTask listener that branches on the request tag.
 */
package com.evrania.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.InternalStorageContentProvider;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.utils.Util;
import com.evrania.vo.AddBusinessDetails;
import com.evrania.vo.GetBusinessDetails;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a MainActivity host, because it reads and drives that activity's toolbar views, bitmap and
 * picture-path fields.
 */
public class FragmentReview extends Fragment {

    private EditText mEditTextBusinessName, mEditTextEmail, mEditTextMobile, mEditTextFacebook, mEditTextYelp, mEditTextGoogle;
    /**
     * Replaced with a timestamped name on each camera capture, so the initial value only lasts
     * until the first photo.
     */
    public String TEMP_PHOTO_FILE_NAME = "Image.jpg";
    private CircleImageView mCivBusinessImage;
    private MainActivity mMainActivity;
    PreferenceHelper mPrefHelper;
    /**
     * A new builder is made on each tap of the logo, so no dialog state carries over between taps.
     */
    private AlertDialog.Builder dailogTakePicture;
    /**
     * Labels for the picture dialog, filled in onCreateView from string resources; the click
     * handler matches the chosen entry by comparing label text.
     */
    CharSequence[] items;
    private AddBusinessDetails mAddBusinessDetails;
    private GetBusinessDetails mGetBusinessDetails;
    private TransferUtility transferUtility;
    /**
     * file is the resolved local logo path, set by the load callback and by DownloadFile and then
     * read by showLocalFiles; mFileTemp is the camera target.
     */
    private File mFileTemp, file;
    private Uri mImageCaptureUri;
    private DownloadTask downloadTask;
    /**
     * Full logo URL, possibly with each '@' replaced by %2540; empty until a load or a picked
     * image sets it, and sent as businessLogo on save.
     */
    String strUploadedFinalPaths = "";
    /**
     * One-shot guard for the 403 retry in DownloadTask; it is never set back to true, so only one
     * retry happens for the life of this fragment.
     */
    boolean isCheckExecuted = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with a ClassCastException if the fragment is attached to any other
        // activity type.
        mMainActivity = (MainActivity) getActivity();
        mPrefHelper = new PreferenceHelper(mMainActivity);
        // The TransferUtility is built once here and reused for every logo upload.
        transferUtility = Util.getTransferUtility(mMainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, container, false);

        mEditTextBusinessName = (EditText) view.findViewById(R.id.fragment_review_txt_business_name);
        mEditTextEmail = (EditText) view.findViewById(R.id.fragment_review_txt_email);
        mEditTextMobile = (EditText) view.findViewById(R.id.fragment_review_txt_mobile);
        mEditTextFacebook = (EditText) view.findViewById(R.id.fragment_review_txt_facebook);
        mEditTextYelp = (EditText) view.findViewById(R.id.fragment_review_txt_yelp);
        mEditTextGoogle = (EditText) view.findViewById(R.id.fragment_review_txt_google);
        mCivBusinessImage = (CircleImageView) view.findViewById(R.id.fragment_review_civ_image);
        // The order matters: the dialog passes the index of the tapped row, and the handler looks
        // up the label at that index.
        items = new CharSequence[]{getResources().getString(R.string.str_camera),
                getResources().getString(R.string.str_gallery), getResources().getString(R.string.str_cancel)};


        mEditTextBusinessName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditTextBusinessName.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // The toolbar Save view belongs to the activity, so this replaces any click listener
        // another screen set on it while this fragment is shown.
        mMainActivity.mTextViewActionBarSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidation();
            }
        });

        mCivBusinessImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailogTakePicture = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                dailogTakePicture.setTitle(getResources().getString(R.string.str_upload_photo));
                dailogTakePicture.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Each label is compared by text. If two resources held the same text, the
                        // first matching branch would win.
                        if (items[item].equals(getResources().getString(R.string.str_camera))) {
                            dialog.dismiss();
                            takePicture();
                        } else if (items[item].equals(getResources().getString(R.string.str_gallery))) {
                            dialog.dismiss();
                            openGallery();
                        } else if (items[item].equals(getResources().getString(R.string.str_cancel))) {
                            dialog.dismiss();
                        }

                    }
                });
                dailogTakePicture.show();
            }
        });
        // The toolbar is set up before the load request goes out, so the Save button is visible
        // while the details are still loading.
        hideOtherField();
        getBusinessDetails();
        // This is assigned after getBusinessDetails returns. The callback that may execute it runs
        // later on the main thread, so the field is set by then. An AsyncTask runs only once, so
        // this instance serves a single download.
        downloadTask = new DownloadTask(mMainActivity);
        return view;
    }

    private void takePicture() {
        Intent mIntent;
        // Example: a capture at 1700000000000 ms gives IMG_1700000000000.jpg, so each capture
        // targets a new file.
        TEMP_PHOTO_FILE_NAME = "IMG_" + new Date().getTime() + ".jpg";
        mFileTemp = new File(new File(mMainActivity.getExternalFilesDir(null) + "/ClientAssist/"), TEMP_PHOTO_FILE_NAME);
        if (mFileTemp.exists())
            mFileTemp.delete();
        mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            // If external storage is mounted, the camera writes straight to the file. Otherwise it
            // is given the internal content provider URI, and mFileTemp goes unused.
            if (Environment.MEDIA_MOUNTED.equals(state))
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            else
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;

            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            mIntent.putExtra("return-data", true);

            // Request code 100 routes the result to the camera branch of onActivityResult. If no
            // camera app exists, the ActivityNotFoundException is swallowed and nothing happens.
            startActivityForResult(mIntent, 100);

        } catch (ActivityNotFoundException e) {

        }
    }

    private void openGallery() {
        Intent mIntent;
        mIntent = new Intent(Intent.ACTION_PICK);
        mIntent.setType("image/*");
        // Request code 200 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(mIntent, 200);
    }

    private void getBusinessDetails() {
        // The request body is the JSON string; this list stays empty and is passed only because
        // ThreadAsyncTask takes it.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            json.put("app", "salonclientdata");
            json.put("email", mPrefHelper.getemail());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a connection, only a snackbar is shown and the form stays empty; there is no
        // retry.
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mGetBusinessDetails = new GetBusinessDetails();
            // The empty GetBusinessDetails instance is given to ThreadAsyncTask as the object to
            // fill. The listener receives it, or null, under the GET_BUSINESS_DETAILS tag.
            saveBusinessDetails(TagValues.GET_BUSINESS_DETAILS, json.toString(), params, mGetBusinessDetails, false);

        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. Name, then email (blank and
     * then pattern), then mobile (blank and then exactly 10 characters), then at least one of the
     * three links. For example, a 9-character mobile number stops here with the invalid-number
     * alert.
     */
    private void checkValidation() {
        if (mEditTextBusinessName.getText().toString().equalsIgnoreCase(""))
            createAlert(getResources().getString(R.string.str_validation_business_name));
        else if (mEditTextEmail.getText().toString().equalsIgnoreCase(""))
            createAlert(getResources().getString(R.string.str_validation_blank_email));
        else if (!Patterns.EMAIL_ADDRESS.matcher(mEditTextEmail.getText().toString()).matches())
            createAlert(getResources().getString(R.string.str_invalid_email));
        else if (mEditTextMobile.getText().toString().equalsIgnoreCase(""))
            createAlert(getResources().getString(R.string.str_validation_mobile_number));
        else if (mEditTextMobile.getText().toString().length() != 10)
            createAlert(getResources().getString(R.string.str_invalid_mobile_number));
        else if (mEditTextFacebook.getText().toString().equalsIgnoreCase("") && mEditTextYelp.getText().toString().equalsIgnoreCase("")
                && mEditTextGoogle.getText().toString().equalsIgnoreCase(""))
            createAlert(getResources().getString(R.string.str_validation_social_link));
        else {
            if (!mEditTextFacebook.getText().toString().equalsIgnoreCase("") && !mEditTextFacebook.getText().toString().startsWith("http://") &&
                    !mEditTextFacebook.getText().toString().startsWith("https://")) {
                String strUrl = mEditTextFacebook.getText().toString();
                mEditTextFacebook.setText("https://" + strUrl);
            }
            if (!mEditTextGoogle.getText().toString().equalsIgnoreCase("") && !mEditTextGoogle.getText().toString().startsWith("http://") &&
                    !mEditTextGoogle.getText().toString().startsWith("https://")) {
                String strUrl = mEditTextGoogle.getText().toString();
                mEditTextGoogle.setText("https://" + strUrl);
            }
            if (!mEditTextYelp.getText().toString().equalsIgnoreCase("") && !mEditTextYelp.getText().toString().startsWith("http://") &&
                    !mEditTextYelp.getText().toString().startsWith("https://")) {
                String strUrl = mEditTextYelp.getText().toString();
                mEditTextYelp.setText("https://" + strUrl);
            }

            // This runs only after the links are rewritten, because addBusinessDetails reads them
            // straight from the fields.
            addBusinessDetails();
        }
    }

    private void createAlert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
        alert.setTitle("");
        alert.setCancelable(true);
        alert.setMessage(message);
        alert.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    private void addBusinessDetails() {
        // Every '@' in the logo URL becomes %2540 before sending. A URL that already holds %2540
        // is left as it is, so repeated saves do not encode it twice.
        strUploadedFinalPaths = strUploadedFinalPaths.replaceAll("@", "%2540");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            json.put("app", "salonclientdata");
            json.put("email", mPrefHelper.getemail());
            json.put("businessName", mEditTextBusinessName.getText().toString());
            json.put("businessEmail", mEditTextEmail.getText().toString());
            json.put("yelpLink", mEditTextYelp.getText().toString());
            json.put("facebookLink", mEditTextFacebook.getText().toString());
            json.put("googleLink", mEditTextGoogle.getText().toString());
            json.put("phoneNo", mEditTextMobile.getText().toString());
            // This may be an empty string if no logo was ever loaded or picked.
            json.put("businessLogo", strUploadedFinalPaths);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mAddBusinessDetails = new AddBusinessDetails();
            // Save is hidden while the request runs to block repeat submits. The
            // SAVE_BUSINESS_DETAILS branch of the listener shows it again whatever the outcome.
            mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
            saveBusinessDetails(TagValues.SAVE_BUSINESS_DETAILS, json.toString(), params, mAddBusinessDetails, false);

        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * Both the load and the save go through here. TAG picks the listener branch, pojo is the
     * response object to fill, and param is the JSON body. A NullPointerException while building
     * or starting the task is swallowed, and then no callback arrives.
     */
    public void saveBusinessDetails(final String TAG, final String param, final List<NameValuePair> params, final Object pojo, boolean isResponseHeader) {
        try {
            new ThreadAsyncTask(listener, mMainActivity, pojo, param, TAG,
                    params, isResponseHeader, "").execute("");
        } catch (NullPointerException e) {

        }
    }

    /**
     * Sets up the activity's shared toolbar for this screen. Header, drawer icon and Save are
     * shown; search, back and the other action icons are hidden; any open search is closed first.
     */
    public void hideOtherField() {
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.searchView.closeSearch();
        }
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mTextViewTitle.setText(R.string.businessdetails);
        mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewSave.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewCancel.setVisibility(View.GONE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);
    }

    /**
     * Runs when a ThreadAsyncTask finishes. Any tag other than SAVE_BUSINESS_DETAILS is handled as
     * the load response, so a new request type would fall into the load branch.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {

        @Override
        public void onTaskCompleted(String from, Object pojo) {
            if (from.equalsIgnoreCase(TagValues.SAVE_BUSINESS_DETAILS)) {
                mAddBusinessDetails = (AddBusinessDetails) pojo;
                // Save is shown again before the null check, so it comes back after both success
                // and failure.
                mMainActivity.mTextViewActionBarSave.setVisibility(View.VISIBLE);
                if (pojo != null) {
                    if (mAddBusinessDetails.getAction() != null && mAddBusinessDetails.getMsg() != null) {
                        // An action of "cont" means success: the drawer is toggled and the server
                        // message shown. Any other action shows only the message. Nothing is shown
                        // if action or msg is null.
                        if (mAddBusinessDetails.getAction().equalsIgnoreCase("cont")) {
                            mMainActivity.OpenCloseDrawer();
                            CustomeDialog.dispDialog(mMainActivity, mAddBusinessDetails.getMsg());
                        } else {
                            CustomeDialog.dispDialog(mMainActivity, mAddBusinessDetails.getMsg());
                        }
                    }
                } else {
                    // The check stops getResources() from being called once the fragment is
                    // detached.
                    if (!isAdded()) return;
                    Toast.makeText(mMainActivity, getResources().getString(R.string.str_server_connection_issue), Toast.LENGTH_SHORT).show();
                }
            } else {
                mGetBusinessDetails = (GetBusinessDetails) pojo;
                if (pojo != null) {
                    if (mGetBusinessDetails.getAction() != null && mGetBusinessDetails.getMsg() != null) {
                        if (mGetBusinessDetails.getAction().equalsIgnoreCase("cont")) {
                            if (mGetBusinessDetails != null &&
                                    mGetBusinessDetails.getData() != null) {
                                mMainActivity.print("getData:" + mGetBusinessDetails.getData().toString());
                                mEditTextBusinessName.setText(mGetBusinessDetails.getData().getBusiness_name());
                                mEditTextEmail.setText(mGetBusinessDetails.getData().getBusiness_email());
                                mEditTextMobile.setText(mGetBusinessDetails.getData().getPhone_no());
                                mEditTextFacebook.setText(mGetBusinessDetails.getData().getFacebook_link());
                                mEditTextYelp.setText(mGetBusinessDetails.getData().getYelp_link());
                                mEditTextGoogle.setText(mGetBusinessDetails.getData().getGoogle_link());
                                // An empty logo string leaves the current image and
                                // strUploadedFinalPaths unchanged.
                                if (!mGetBusinessDetails.getData().getBusiness_logo().equalsIgnoreCase("")) {
                                    strUploadedFinalPaths = mGetBusinessDetails.getData().getBusiness_logo();
                                    String Url = strUploadedFinalPaths;
                                    if (Url != null && Url.contains("/")) {
                                        // Only the part after the last '/' is used as the local
                                        // name. For example, ".../folder/abc.jpg" is stored as
                                        // ClientAssist/abc.jpg under the chosen files directory.
                                        Url = Url.substring(Url.lastIndexOf('/') + 1);
                                    }
                                    mMainActivity.print("download file name "+Url);
                                    final String state = Environment.getExternalStorageState();
                                    // The same mounted-storage check decides the folder in
                                    // DownloadTask and DownloadFile, so all three resolve the same
                                    // path.
                                    if (Environment.MEDIA_MOUNTED.equals(state))
                                        file = new File(mMainActivity.getExternalFilesDir(null) + "/ClientAssist/" + Url);
                                    else
                                        file = new File(mMainActivity.getFilesDir() + "/ClientAssist/" + Url);

                                    // A cached copy is shown at once. Otherwise the one
                                    // DownloadTask instance fetches it, and a second load callback
                                    // on the same instance would try to execute it again.
                                    if (file.exists()) {
                                        showLocalFiles();
                                    } else
                                        downloadTask.execute(strUploadedFinalPaths);
                                }
                            }
                        } else {
                            // When the action is not "cont", the form is left untouched and only
                            // the server message is shown.
                            CustomeDialog.dispDialog(mMainActivity, mGetBusinessDetails.getMsg());
                        }
                    }
                }
            }
        }
    };

    /**
     * Fetches the logo URL over HTTP into the local ClientAssist folder. The result string tells
     * onPostExecute what happened: null on success, an "HTTP <code> <message>" text for a non-200
     * reply, or the exception text on failure.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Only the first argument is used; any others are ignored.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // onPostExecute matches this exact text for a 403, so the match also relies on
                    // the server sending "Forbidden" as the message.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                // The local name comes from the field, not from sUrl[0]. So a retry with the other
                // '@' encoding still writes to the same local file.
                String Url = strUploadedFinalPaths;
                if (strUploadedFinalPaths != null && strUploadedFinalPaths.contains("/")) {
                    Url = strUploadedFinalPaths.substring(strUploadedFinalPaths.lastIndexOf('/') + 1);
                }
                final String state = Environment.getExternalStorageState();
                // FileOutputStream does not create the ClientAssist folder. If it is absent, the
                // open throws and the exception text becomes the result.
                if (Environment.MEDIA_MOUNTED.equals(state))
                    output = new FileOutputStream(mMainActivity.getExternalFilesDir(null) + "/ClientAssist/" + Url);
                else
                    output = new FileOutputStream(mMainActivity.getFilesDir() + "/ClientAssist/" + Url);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // A cancelled task returns early with a non-null marker. The finally block
                        // still closes the output and disconnects.
                        return "ffssff";
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {// only if total length is known
                        // Example: 8192 of 16384 bytes gives 8192*100/16384 = 50. The product is
                        // done in long, so large files do not overflow before dividing. A length
                        // of -1 means unknown and skips progress.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    // The write happens after the progress update, so the percentage counts bytes
                    // read, which may be slightly ahead of bytes written.
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    // Output is closed before input, and each is null-checked because an early
                    // failure may leave either one unopened.
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Progress is published but not shown anywhere; this only forwards to the base class.
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // on a 403, retry once with the '@' in the path encoded the other way
            if (result != null && result.equalsIgnoreCase("Server returned HTTP 403 Forbidden")) {
                // On a 403, the URL is retried once in the other '@' form: %2540 becomes '@', or
                // '@' becomes %2540. A fresh task is needed because an AsyncTask cannot run twice.
                // strUploadedFinalPaths itself is not changed, so the retry's result handling sees
                // the original form.
                if (strUploadedFinalPaths.contains("%2540")) {
                    if (isCheckExecuted) {
                        isCheckExecuted = false;
                        new DownloadTask(mMainActivity).execute(strUploadedFinalPaths.replaceAll("%2540", "@"));
                    }
                } else if (strUploadedFinalPaths.contains("@")) {
                    if (isCheckExecuted) {
                        isCheckExecuted = false;
                        new DownloadTask(mMainActivity).execute(strUploadedFinalPaths.replaceAll("@", "%2540"));
                    }
                } else
                    Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else {
                // Every result other than the 403 text lands here, including other error strings.
                // DownloadFile shows the image only if the local file exists.
                DownloadFile(strUploadedFinalPaths);
            }
        }
    }

    /**
     * Does not download anything. It recomputes the local path from the URL's last segment, stores
     * it in file, and shows it if present, but only while the activity reports a connection.
     */
    private void DownloadFile(final String s3DirectoryAndFileNames) {

        if (mMainActivity.isInternetOncheck()) {
            String Url = s3DirectoryAndFileNames;
            if (Url != null && Url.contains("/"))
                Url = Url.substring(Url.lastIndexOf('/') + 1);

            mMainActivity.print("download file name "+Url);
            final String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state))
                file = new File(mMainActivity.getExternalFilesDir(null) + "/ClientAssist/" + Url);
            else
                file = new File(mMainActivity.getFilesDir() + "/ClientAssist/" + Url);

            if (file.exists()) {
                showLocalFiles();
            }
        }
    }

    private void showLocalFiles() {
        // Loads the file resolved into the field, cropped to fill the circular view. The same
        // drawable serves as placeholder and as fallback when decoding fails.
        Picasso.with(mMainActivity)
                .load(file)
                .fit()
                .centerCrop()
                .error(R.drawable.girlhair3)
                .placeholder(R.drawable.girlhair3)
                .into(mCivBusinessImage);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results are dropped for every request code, so the later resultCode check in
        // the crop case always passes.
        if (resultCode != mMainActivity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                try {
                    // Reads back the capture through the URI given to the camera. If the camera
                    // did not write it, the open throws and the crop step is skipped.
                    InputStream imageStream = mMainActivity.getContentResolver().openInputStream(mImageCaptureUri);
                    mMainActivity.bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    if (mMainActivity.bitmap != null) {
                        // Scaling ignores the aspect ratio. For example, a 1024x768 photo becomes
                        // 256x256, stretched, with filtering off.
                        mMainActivity.bitmap = Bitmap.createScaledBitmap(mMainActivity.bitmap, 256, 256, false);
                    }
                    // The crop screen is started against the activity, with the activity's crop
                    // shape, using the same URI the photo was saved to.
                    CropImage.activity(mImageCaptureUri).setGuidelines(CropImageView.Guidelines.ON).setCropShape(mMainActivity.cropShape).start(mMainActivity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 200:
                try {
                    // data.getData() holds the picked image's URI. The full-size bitmap is stored
                    // on the activity unscaled, unlike the camera path.
                    InputStream imageStream = mMainActivity.getContentResolver().openInputStream(data.getData());
                    mMainActivity.bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    CropImage.activity(data.getData()).setGuidelines(CropImageView.Guidelines.ON).setCropShape(mMainActivity.cropShape).start(mMainActivity);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == mMainActivity.RESULT_OK) {
                    try {

                        Uri mUri = null;
                        CropImage.ActivityResult mResult = CropImage.getActivityResult(data);
                        mUri = mResult.getUri();
                        mMainActivity.bitmap = MediaStore.Images.Media.getBitmap(mMainActivity.getContentResolver(),
                                mUri);
                        // Compression starts only when a file path can be resolved from the crop
                        // URI. An empty path leaves the bitmap set but nothing compressed.
                        mMainActivity.mStringPicturePath = mMainActivity.getRealPathFromURI(mUri.toString());
                        mMainActivity.mStringPicturePathFILEPATH = mUri.getPath();
                        if (!mMainActivity.mStringPicturePath.equalsIgnoreCase(""))
                            mMainActivity.callCompressImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5:
                String imagePath = "";
                // Without a "myuri" extra, only the image-not-found toast is shown and nothing is
                // uploaded.
                if (data != null && (data.getStringExtra("myuri")) != null) {

                    try {
                        // A non-empty resolved path from getPath is preferred. Otherwise the raw
                        // extra string is used as the path, and any exception leaves imagePath
                        // empty.
                        if (mMainActivity.getPath(Uri.parse(data.getStringExtra("myuri"))) != null &&
                                !mMainActivity.getPath(Uri.parse(data.getStringExtra("myuri"))).equalsIgnoreCase(""))
                            imagePath = mMainActivity.getPath(Uri.parse(data.getStringExtra("myuri")));
                        else
                            imagePath = data.getStringExtra("myuri");
                    } catch (Exception e) {
                    }

                    if (!imagePath.equalsIgnoreCase("")) {
                        // This must run before UploadFile, because it sets strUploadedFinalPaths
                        // to the new URL that UploadFile turns into the S3 key.
                        makeUrlFromFile(imagePath);
                        if (mCivBusinessImage != null) {
                            Picasso.with(mMainActivity).load(new File(imagePath)).error(R.drawable.girlhair3).placeholder(R.drawable.girlhair3).into(mCivBusinessImage);
                            // The upload is started only while the image view exists. The new URL
                            // is then kept for the next save, though the upload outcome is only
                            // logged.
                            UploadFile(strUploadedFinalPaths, imagePath);
                        }

                    } else {
                        Toast.makeText(mMainActivity, getResources().getString(R.string.str_image_not_found), Toast.LENGTH_LONG).show();
                    }

                } else
                    Toast.makeText(mMainActivity, getResources().getString(R.string.str_image_not_found), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Turns the full URL into the object key by taking everything after "hairassist" plus 11
     * characters, the bucket name and its slash. If substring throws, the original string is used
     * as the key unchanged.
     */
    private void UploadFile(String s3KeyName, String path) {
        if (mMainActivity.isInternetOncheck()) {
            try {
                s3KeyName = s3KeyName.substring(s3KeyName.indexOf("hairassist") + 11);
            } catch (Exception e) {
            }
            // The object is uploaded with public-read access, so the plain URL built by
            // makeUrlFromFile can be fetched without signing. The transfer runs in the background,
            // and this method returns without waiting for it.
            TransferObserver transferObserver =
                    transferUtility.upload(
                            "hairassist",
                            s3KeyName,
                            new File(path),
                            CannedAccessControlList.PublicRead);
            transferObserver.setTransferListener(new UploadListener());
        }
    }

    /**
     * Builds the logo URL as "<email>/<random UUID>_<millis><extension>" under the bucket base,
     * and stores it in strUploadedFinalPaths. The key never reuses the picked file's name, so
     * uploads do not overwrite each other.
     */
    public void makeUrlFromFile(String path) {
        File file = new File(path);

        String UUID_Name = UUID.randomUUID().toString() + "_" + Calendar.getInstance().getTimeInMillis();
        String folder = mPrefHelper.getemail();
        String s3KeyName = folder + "/" + UUID_Name;
        String fileName = file.getName();
        String extension = "";
        String finalImageFullPathName = "";
        if (fileName.contains(".")) {
            // The extension is taken after the last dot. "photo.jpg" gives ".jpg", "a.tar.gz"
            // gives ".gz", and a name without a dot gives no extension.
            extension = "." + file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
        }
        finalImageFullPathName = "https://s3.amazonaws.com/hairassist/" + s3KeyName + extension;
        strUploadedFinalPaths = finalImageFullPathName;
    }

    /**
     * Logs transfer events only. Neither a failure nor completion changes the UI or
     * strUploadedFinalPaths.
     */
    private class UploadListener implements TransferListener {
        @Override
        public void onError(int id, Exception e) {
            // An error is only printed, so the saved URL can point to an object whose upload
            // failed.
            mMainActivity.print("----- error " + e.toString());
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            // Byte counts are logged on every progress event, with no percentage derived.
            mMainActivity.print("----- bytesCurrent " + bytesCurrent + " bytesTotal " + bytesTotal);

        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            // Each state change, including completion, is logged by its enum name only.
            mMainActivity.print("----- onStateChanged " + newState.name());
        }
    }


}
