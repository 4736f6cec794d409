/*
 * Robolectric tests for the business details screen: saving the form, the order in which its
 * checks refuse a save, and picking a logo that is cropped, uploaded and sent with the details.
 * Each test logs in a fresh user and opens the screen through open. It fills the six fields in
 * FIELDS order and taps the action bar's save, then waits on the latest dialog's message. The logo
 * test drives the camera or gallery request and the cropper through pickLogo. It reads the upload
 * folder and the server's stored details to check the result.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amazonaws.services.s3.AmazonS3Client;
import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentReviewTest {

    /**
     * Form fields in the order fill and the FIELDS index lookups expect: name, email, mobile,
     * Facebook, Yelp, Google.
     */
    private static final int[] FIELDS = {R.id.fragment_review_txt_business_name, R.id.fragment_review_txt_email,
            R.id.fragment_review_txt_mobile, R.id.fragment_review_txt_facebook, R.id.fragment_review_txt_yelp,
            R.id.fragment_review_txt_google};

    @Test
    public void savesTheDetailsWithFullLinksAndLoadsThemBack() throws Exception {
        MainActivity main = Screens.logInNewUser("business");
        View screen = open(main);
        fill(screen, "Shear Bliss", "hello@shearbliss.com", "5551234567", "facebook.com/shearbliss", "", "http://g.co/shearbliss");
        main.mTextViewActionBarSave.performClick();
        // The save finishes asynchronously, so the test waits until the latest dialog carries the
        // success message instead of asserting at once.
        Screens.idleUntil("saved", () -> "Business details saved".equals(Screens.message(ShadowDialog.getLatestDialog())));
        assertEquals(View.VISIBLE, main.mTextViewActionBarSave.getVisibility());
        assertEquals("https://facebook.com/shearbliss", text(screen, R.id.fragment_review_txt_facebook));

        // Opening the screen again builds a fresh view, so its values can only come from loading
        // the saved details back.
        View again = open(main);
        Screens.idleUntil("loaded", () -> "Shear Bliss".equals(text(again, R.id.fragment_review_txt_business_name)));
        assertEquals("hello@shearbliss.com 5551234567 https://facebook.com/shearbliss  http://g.co/shearbliss",
                text(again, FIELDS[1]) + " " + text(again, FIELDS[2]) + " " + text(again, FIELDS[3]) + " "
                        + text(again, FIELDS[4]) + " " + text(again, FIELDS[5]));
    }

    @Test
    public void saveChecksTheFieldsInOrder() throws Exception {
        MainActivity main = Screens.logInNewUser("checks");
        View screen = open(main);
        // Each row holds name, email, mobile and the expected message. Each row clears the
        // previous row's error, so the rows prove the order of the checks. For example, nine
        // digits are refused as invalid and ten pass, and with every social link blank the last
        // check still refuses.
        String[][] steps = {
                {"", "", "", main.getString(R.string.str_validation_business_name)},
                {"Salon", "", "", main.getString(R.string.str_validation_blank_email)},
                {"Salon", "salon@", "", main.getString(R.string.str_invalid_email)},
                {"Salon", "a@salon.com", "", main.getString(R.string.str_validation_mobile_number)},
                {"Salon", "a@salon.com", "555123456", main.getString(R.string.str_invalid_mobile_number)},
                {"Salon", "a@salon.com", "5551234567", main.getString(R.string.str_validation_social_link)}};
        for (String[] step : steps) {
            fill(screen, step[0], step[1], step[2], "", "", "");
            main.mTextViewActionBarSave.performClick();
            // The refusal shows synchronously, so the latest dialog can be read straight after the
            // click without idling.
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals(step[3], Screens.message(alert));
            // Dismissing the alert keeps the next step's getLatestDialog from reading a stale
            // message.
            alert.dismiss();
            // A refused save leaves the save button visible so the user can retry.
            assertEquals(View.VISIBLE, main.mTextViewActionBarSave.getVisibility());
        }
    }

    @Test
    public void logoFromCameraOrGalleryIsCroppedUploadedAndSaved() throws Exception {
        // A device's shared storage is mounted: the camera writes into the app's external files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Screens.logInNewUser("logo");
        View screen = open(main);
        String email = new PreferenceHelper(main).getemail();
        // Folder that receives objects uploaded to the hairassist bucket under the user's email.
        // Its entry count tells how many logos have arrived.
        File bucket = AmazonS3Client.objectFile("hairassist", email);
        pickLogo(main, screen, 0);
        // list() returns null until the folder exists, hence the null check before the first
        // upload.
        Screens.idleUntil("camera logo uploaded", () -> bucket.list() != null && bucket.list().length == 1);
        String cameraLogo = bucket.list()[0];
        pickLogo(main, screen, 1);
        Screens.idleUntil("gallery logo uploaded", () -> bucket.list().length == 2);
        // File.list gives no order, so the gallery logo is whichever of the two entries is not the
        // camera one.
        String galleryLogo = bucket.list()[bucket.list()[0].equals(cameraLogo) ? 1 : 0];
        assertTrue(galleryLogo, galleryLogo.endsWith(".jpg")); // the PNG went through callCompressImage

        // Save sends the last logo's URL with the details.
        fill(screen, "Shear Bliss", "hello@shearbliss.com", "5551234567", "", "yelp.com/shearbliss", "");
        main.mTextViewActionBarSave.performClick();
        Screens.idleUntil("saved", () -> "Business details saved".equals(Screens.message(ShadowDialog.getLatestDialog())));
        // Reads the details back from the server with the email URL-encoded, to check what the
        // save actually sent.
        JSONObject data = new JSONObject(Screens.post(TagValues.GET_BUSINESS_DETAILS,
                "app=salonclientdata&email=" + URLEncoder.encode(email, "UTF-8"))).getJSONObject("data");
        // The last picked logo wins. The @ of the email appears percent-encoded twice (%2540) in
        // the object URL.
        assertEquals("https://s3.amazonaws.com/hairassist/" + email.replace("@", "%2540") + "/" + galleryLogo,
                data.getString("business_logo"));
        assertEquals("https://yelp.com/shearbliss", data.getString("yelp_link"));
    }

    /**
     * Taps the logo and the dialog's item (0 camera, 1 gallery), answers with a picture as the
     * camera or gallery app would and crops it in the cropper (request 203).
     */
    private static void pickLogo(MainActivity main, View screen, int item) throws Exception {
        // Tapping the round logo image opens a chooser dialog whose list items are camera and
        // gallery.
        screen.findViewById(R.id.fragment_review_civ_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Running the main looper lets the chosen item start its activity before the test reads it
        // from the shadow.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The camera writes to the file named in EXTRA_OUTPUT, so the test writes its picture
        // there. For the gallery it writes any file the test can point a URI at.
        File picture = item == 0 ? new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(main.getCacheDir(), "gallery.png");
        assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, pick.getAction());
        // The camera's target folder may not exist yet, so it is created before writing.
        picture.getParentFile().mkdirs();
        try (OutputStream out = new java.io.FileOutputStream(picture)) {
            // A 40 by 30 PNG keeps the input small. Being PNG, it also lets the caller check that
            // the upload was converted to .jpg.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A camera result carries no data because the app reads back its own output file. A
        // gallery result carries the picked file's URI.
        Intent answer = item == 0 ? null : new Intent().setData(Uri.fromFile(picture));
        shadow.receiveResult(pick, Activity.RESULT_OK, answer);

        // Any result from either source leads the app to start the cropper with request code 203.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The cropper runs as a real activity so that its own Crop button produces the result the
        // app expects.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        List<View> buttons = new ArrayList<>();
        collect(cropper.getWindow().getDecorView(), buttons);
        // The Crop button is found by its label among every button in the cropper's window, since
        // the test does not refer to it by id.
        for (View button : buttons) {
            if ("Crop".contentEquals(((Button) button).getText())) {
                button.performClick();
            }
        }
        // The cropper's result code and intent are handed back to the main activity as if the
        // cropper had finished, which starts the upload.
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Depth-first walk that adds each Button to the list and descends only into ViewGroups.
     */
    private static void collect(View view, List<View> buttons) {
        if (view instanceof Button) {
            buttons.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    /**
     * Taps the business details entry and returns the screen's root view once FragmentReview is in
     * front and its view exists.
     */
    private static View open(MainActivity main) throws InterruptedException {
        main.mRelativeLayoutBusinessDetails.performClick();
        Screens.idleUntil("business details", () -> Screens.front(main) instanceof FragmentReview
                && Screens.front(main).getView() != null);
        return Screens.front(main).getView();
    }

    /**
     * values needs at least FIELDS.length entries in FIELDS order, or the loop fails with an index
     * error.
     */
    private static void fill(View screen, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    /**
     * Reads any TextView, including the EditText fields, as a plain string.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}
