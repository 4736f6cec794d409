/*
 * Robolectric tests for the profile screen, reached from the drawer's settings after Screens logs
 * in a fresh user. They check that the server's user fills the form and that a save sends names,
 * birthday and an uploaded photo. They check that validation and server errors keep the screen
 * open, and that offline edits stay only in preferences. Each test reads the outcome from three
 * places: the server through userInfo, PreferenceHelper, and MainActivity's own fields.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.amazonaws.services.s3.AmazonS3Client;
import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentProfileTest {

    /** Logs in a new user and opens the profile from the drawer's settings. */
    private static FragmentProfile openProfile(MainActivity main) throws InterruptedException {
        // Tapping settings and then the profile row is the only route used here, so every test
        // starts from a logged-in MainActivity with the drawer already built.
        main.mRelativeLayoutSettings.performClick();
        Screens.awaitFront(main, FragmentSettingNew.class).getView().findViewById(R.id.fragment_setting_profile).performClick();
        return Screens.awaitFront(main, FragmentProfile.class);
    }

    private static EditText field(FragmentProfile profile, int id) {
        // Looks up inside the fragment's view, not the activity, so it only works once awaitFront
        // has returned an attached fragment.
        return profile.getView().findViewById(id);
    }

    /** The server's view of the user, read as the app reads it. */
    static JsonObject userInfo(MainActivity main) throws Exception {
        // Posts the stored session key to the user-info endpoint and parses the reply, so
        // assertions compare against what the server saved rather than what the form shows.
        return JsonParser.parseString(Screens.post(TagValues.GET_USERINFO, "key=" + new PreferenceHelper(main).getKey())).getAsJsonObject();
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Screens.collectTexts walks the view tree and appends every text it finds, so the list
        // can be searched for an error message without knowing which view shows it.
        Screens.collectTexts(root, texts);
        return texts;
    }

    static String latestDialogText() {
        // Joins all texts of the newest dialog with newlines; callers use contains, so the alert's
        // title and buttons don't disturb the match.
        return String.join("\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** Picks the item of the "Upload Photo" dialog and answers the picker with the image, then crops it. */
    private static void pickPhoto(MainActivity main, FragmentProfile profile, int item) throws Exception {
        // Item 0 of the dialog is the camera and item 1 the gallery; the branches below depend on
        // that order.
        profile.getView().findViewById(R.id.fragment_profile_txt_upload_img).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click starts the picker for a result, which Robolectric records instead of
        // launching, so the next call can fetch that intent.
        choose.getListView().performItemClick(null, item, item);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The camera writes where it is asked to; the gallery answers with a picture's uri.
        Uri image = item == 0 ? (Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                : Uri.fromFile(new File(main.getCacheDir(), "picked.png"));
        // A camera answer carries no data because the app already knows where it asked the camera
        // to write; a gallery answer must carry the uri.
        Intent answer = item == 0 ? new Intent() : new Intent().setData(image);
        try (OutputStream out = new java.io.FileOutputStream(image.getPath())) {
            // A real 300×200 PNG is written to the uri, so the cropper has an image it can decode.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeding the result back makes the app start the cropper, whose request is read next.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        Intent cropRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        // The cropper is built as a real activity from the app's request, so the app's crop
        // options are the ones that take effect.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        crop.getWindow().getDecorView().findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT);
        ((Button) buttons.get(0)).performClick();
        // Returns the crop's own result code and intent to MainActivity, which then uploads the
        // cropped file.
        shadowOf(main).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // strUserProfileUrl contains the bucket path; adding the 11 characters of "hairassist/" to
        // its index gives the object key, and the wait ends only when the S3 client holds that
        // object as a file.
        Screens.idleUntil("photo uploaded", () -> AmazonS3Client.objectFile("hairassist",
                main.strUserProfileUrl.substring(main.strUserProfileUrl.indexOf("hairassist/") + 11)).isFile());
    }

    @Test
    public void loadsTheUserThenSavesNamesBirthdayAndPhoto() throws Exception {
        MainActivity main = Screens.logInNewUser("profile");
        // Granting camera and storage permissions up front keeps the app from opening permission
        // prompts that would block the photo flow.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // As on a phone, the shared storage is there, so the camera writes into the app's files folder.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        FragmentProfile profile = openProfile(main);
        EditText first = field(profile, R.id.fragment_profile_txt_first_name);
        // The form is filled asynchronously from the server; for a newly logged-in user it holds
        // Sam Stylist.
        Screens.idleUntil("the user from the server", () -> first.getText().toString().equals("Sam"));
        assertEquals("Stylist", field(profile, R.id.fragment_profile_txt_last_name).getText().toString());

        first.setText("Samantha");
        field(profile, R.id.fragment_profile_txt_last_name).setText("Cutter");
        field(profile, R.id.fragment_profile_txt_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: 4 is May, so the field shows 17/05/1990 and the server later
        // stores 1990-5-17 without zero padding.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date listener write the field before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("17/05/1990", field(profile, R.id.fragment_profile_txt_birthday).getText().toString());

        // The gallery upload is done first and its URL kept, so the camera upload that follows
        // must produce a different URL.
        pickPhoto(main, profile, 1);
        String galleryUrl = main.strUserProfileUrl;
        pickPhoto(main, profile, 0);
        assertNotEquals(galleryUrl, main.strUserProfileUrl);

        main.mImageViewSave.performClick();
        // A successful save returns to the settings screen; waiting for it ensures the save
        // request has finished before the server is queried.
        Screens.awaitFront(main, FragmentSettingNew.class);
        JsonObject user = userInfo(main);
        assertEquals("Samantha", user.get("firstname").getAsString());
        assertEquals("Cutter", user.get("lastname").getAsString());
        assertEquals("1990-5-17", user.get("birthday").getAsString());
        assertEquals(main.strUserProfileUrl, user.get("profile_image_url").getAsString());
        PreferenceHelper prefs = new PreferenceHelper(main);
        assertEquals("Samantha Cutter", prefs.getUsername());
        // The saved profile image is also kept as a local file whose path is stored in
        // preferences.
        assertTrue(new File(prefs.getProfileLocalUrl()).isFile());
        assertEquals("Samantha Cutter", main.mTextViewProfileName.getText().toString());
    }

    @Test
    public void saveRefusesAnEmptyFirstNameAndMissingPasswordsAndShowsTheServersWrongPasswordError() throws Exception {
        MainActivity main = Screens.logInNewUser("profilecheck");
        FragmentProfile profile = openProfile(main);
        EditText first = field(profile, R.id.fragment_profile_txt_first_name);
        Screens.idleUntil("the user from the server", () -> first.getText().toString().equals("Sam"));

        // Each save below is refused by a different check in turn, and the checks run in order:
        // first name, then old password, then new password once the password box is ticked.
        first.setText("");
        main.mImageViewSave.performClick();
        assertTrue(latestDialogText().contains("Please enter first name"));
        first.setText("Sam");
        ((CheckBox) profile.getView().findViewById(R.id.fragment_add_client_cb_password)).setChecked(true);
        main.mImageViewSave.performClick();
        assertTrue(latestDialogText().contains("Please enter old password"));
        field(profile, R.id.fragment_profile_txt_old_pass).setText("wrong");
        main.mImageViewSave.performClick();
        assertTrue(latestDialogText().contains("Please enter new password"));

        field(profile, R.id.fragment_profile_txt_new_pass).setText("secret2");
        // With both passwords filled the save reaches the server; a wrong old password comes back
        // as text shown in the activity and the profile stays in front.
        main.mImageViewSave.performClick();
        Screens.idleUntil("the server's error", () -> texts(main.getWindow().getDecorView()).contains("Old password is incorrect"));
        assertTrue(Screens.front(main) instanceof FragmentProfile);

        field(profile, R.id.fragment_profile_txt_old_pass).setText("secret1");
        main.mImageViewSave.performClick();
        Screens.awaitFront(main, FragmentSettingNew.class);
        String email = new PreferenceHelper(main).getemail();
        // Logging in with secret2 proves the change reached the server, and that secret1 was the
        // account's password.
        assertTrue(Screens.post(TagValues.LOGIN_URL, "email=" + email + "&pass=secret2").contains("\"success\""));
    }

    @Test
    public void offlineTheEditsAreKeptOnThePhone() throws Exception {
        MainActivity main = Screens.logInNewUser("profileoffline");
        PreferenceHelper prefs = new PreferenceHelper(main);
        FragmentProfile profile = openProfile(main);
        // Waiting on the stored last name confirms the server's user reached preferences, which
        // the offline reopen must read from.
        Screens.idleUntil("the user from the server", () -> "Stylist".equals(prefs.getLastName()));
        main.onBackPressed();
        // Clearing the active network makes the app treat itself as offline for the rest of the
        // test.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screens.awaitFront(main, FragmentSettingNew.class).getView().findViewById(R.id.fragment_setting_profile).performClick();
        profile = Screens.awaitFront(main, FragmentProfile.class);
        // The form is filled from preferences, as the server can no longer be reached.
        assertEquals("Sam", field(profile, R.id.fragment_profile_txt_first_name).getText().toString());

        field(profile, R.id.fragment_profile_txt_first_name).setText("Offline");
        ((CheckBox) profile.getView().findViewById(R.id.fragment_add_client_cb_password)).setChecked(true);
        field(profile, R.id.fragment_profile_txt_old_pass).setText("secret1");
        field(profile, R.id.fragment_profile_txt_new_pass).setText("secret3");
        main.mImageViewSave.performClick();
        Screens.awaitFront(main, FragmentSettingNew.class);

        assertEquals("Offline", prefs.getFirstName());
        assertEquals("Offline Stylist", main.mTextViewProfileName.getText().toString());
        // Offline password changes are kept in the app's private preferences under old_pass and
        // new_pass.
        android.content.SharedPreferences stored = main.getSharedPreferences("evrania_prefs", Context.MODE_PRIVATE);
        assertEquals("secret1", stored.getString("old_pass", ""));
        assertEquals("secret3", stored.getString("new_pass", ""));
        // The server still has Sam, proving the offline save never reached it.
        assertEquals("Sam", userInfo(main).get("firstname").getAsString());
    }

    @Test
    public void offlineASaveWithoutPickingADateKeepsTheBirthday() throws Exception {
        MainActivity main = Screens.logInNewUser("profilebirthday");
        PreferenceHelper prefs = new PreferenceHelper(main);
        FragmentProfile profile = openProfile(main);
        Screens.idleUntil("the user from the server", () -> "Stylist".equals(prefs.getLastName()));
        field(profile, R.id.fragment_profile_txt_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // This first save happens online and stores the birthday in preferences in the server's
        // format.
        main.mImageViewSave.performClick();
        Screens.awaitFront(main, FragmentSettingNew.class);
        assertEquals("1990-5-17", prefs.getBirthdate());

        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screens.awaitFront(main, FragmentSettingNew.class).getView().findViewById(R.id.fragment_setting_profile).performClick();
        Screens.awaitFront(main, FragmentProfile.class);
        // The offline save happens without touching the birthday field; the stored birthday must
        // not be overwritten with an empty or reformatted value.
        main.mImageViewSave.performClick();
        Screens.awaitFront(main, FragmentSettingNew.class);
        assertEquals("1990-5-17", prefs.getBirthdate());
    }
}
