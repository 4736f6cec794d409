package com.evrania.fragment;

import static com.evrania.fragment.FragmentViewNotesTest.pick;
import static com.evrania.fragment.FragmentViewNotesTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.InternalStorageContentProvider;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentDailogImgDescTest {

    /** Writes a small picture (or, for a video, some bytes) where the test's picker or camera puts it. */
    static void writeMedia(OutputStream out, boolean video) throws Exception {
        try (OutputStream o = out) {
            if (video) {
                o.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } else {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
        }
    }

    /**
     * From the client's detail sheet: Add photo (or video), Camera or Gallery, the picker's answer
     * (a file the test writes), then the title and description in FragmentDailogImgDesc, saved.
     */
    public static void addMedia(MainActivity main, android.app.Dialog detail, boolean video, boolean camera, String title,
                         String description) throws Exception {
        detail.findViewById(video ? R.id.client_detail_btn_add_video : R.id.client_detail_btn_add_photo).performClick();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pick(camera ? "Camera" : "Gallery");
        Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pickIntent.getAction());
            Uri output = pickIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // As a camera writes: through the file the provider opens (closing only the stream).
            writeMedia(new FileOutputStream(main.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor()), false);
        } else {
            File file = new File(main.getCacheDir(), title + (video ? ".mp4" : ".jpg"));
            writeMedia(new FileOutputStream(file), video);
            answer.setData(Uri.fromFile(file));
        }
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, answer);
        settle();
        FragmentDailogImgDesc sheet = (FragmentDailogImgDesc) main.getSupportFragmentManager()
                .findFragmentByTag(video ? "Videos" : "Images");
        ((EditText) sheet.getView().findViewById(R.id.fragment_img_des_edt_title)).setText(title);
        ((EditText) sheet.getView().findViewById(R.id.fragment_img_des_edt_desc)).setText(description);
        sheet.getView().findViewById(R.id.fragment_img_des_img_save).performClick();
        settle();
    }

    public static List<LinkedHashMap<String, String>> mediaRows(MainActivity main) {
        return new DatabaseconectionApiDemo(main).read("SELECT * FROM " + TagValues.TABLE_MEDIA + " WHERE "
                + TagValues.KEY_KEY + " = ? ORDER BY " + TagValues.KEY_ID, new String[]{new PreferenceHelper(main).getKey()}).getmRow();
    }

    @Test
    public void photosAndAVideoAreStoredForTheClientAndUploaded() throws Exception {
        MainActivity main = Screens.logInNewUser("media");
        android.app.Dialog detail = FragmentViewNotesTest.addClientAndOpenDetail(main, "Mia");
        addMedia(main, detail, false, false, "Before", "Dark roots");
        addMedia(main, detail, false, true, "After", "Copper");
        addMedia(main, detail, true, false, "Blowdry", "Round brush");
        List<LinkedHashMap<String, String>> rows = mediaRows(main);
        assertEquals(3, rows.size());
        String guid = new DatabaseconectionApiDemo(main).read("SELECT " + TagValues.KEY_GUID + " FROM " + TagValues.TABLE_CLIENTS
                + " WHERE " + TagValues.KEY_FIRST_NAME + " = 'Mia'", null).getmRow().get(0).get(TagValues.KEY_GUID);
        String[][] expected = {{"0", "Before", "Dark roots"}, {"0", "After", "Copper"}, {"1", "Blowdry", "Round brush"}};
        for (int i = 0; i < 3; i++) {
            LinkedHashMap<String, String> row = rows.get(i);
            assertEquals(expected[i][0], row.get(TagValues.KEY_TYPE));
            assertEquals(expected[i][1], row.get(TagValues.KEY_NAME));
            assertEquals(expected[i][2], row.get(TagValues.KEY_DESCRIPTION));
            assertEquals("Mia Client", row.get(TagValues.KEY_USER_NAME));
            assertEquals(guid, row.get(TagValues.KEY_GUID));
            assertEquals("true", row.get(TagValues.KEY_IS_SYNCH));
            String url = row.get(TagValues.KEY_URL);
            File uploaded = new File(System.getProperty("evrania.s3.bucket"), url.substring(url.indexOf(".com/") + 5));
            assertTrue(uploaded.isFile());
            assertEquals(new File(row.get(TagValues.KEY_LOCAL_URL)).length(), uploaded.length());
        }
    }

    @Test
    public void theEditSheetStillSavesAfterThePhoneIsTurned() throws Exception {
        MainActivity main = Screens.logInNewUser("mediaturn");
        android.app.Dialog detail = FragmentViewNotesTest.addClientAndOpenDetail(main, "Gia");
        addMedia(main, detail, true, false, "Blowdry", "Round brush");
        main.mRelativeLayoutMediaGallery.performClick();
        Screens.awaitFront(main, FragmentTabGallery.class);
        settle();
        settle();
        FragmentMediaGalleryTest.strip(main, false).getChildAt(0).performClick();
        ActivityController<VideoViewActivity> video = Robolectric.buildActivity(VideoViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        video.get().findViewById(R.id.fragment_full_img_edit).performClick();
        settle();

        video.recreate();
        settle();
        FragmentDailogImgDesc sheet = (FragmentDailogImgDesc) video.get().getSupportFragmentManager().findFragmentByTag("Videos");
        ((EditText) sheet.getView().findViewById(R.id.fragment_img_des_edt_desc)).setText("Round brush, curls");
        sheet.getView().findViewById(R.id.fragment_img_des_img_save).performClick();
        settle();
        assertEquals("Round brush, curls", mediaRows(main).get(0).get(TagValues.KEY_DESCRIPTION));
    }
}
