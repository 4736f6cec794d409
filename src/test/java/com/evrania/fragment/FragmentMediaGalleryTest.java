/*
 * Robolectric tests of the media gallery. A client's images and videos are seeded through
 * FragmentDailogImgDescTest's helpers, and the gallery is opened from the drawer. The tests check
 * each tab's strip, the full-screen image viewer, and VideoViewActivity's playback, navigation,
 * edit and delete. They also check that the gallery shows the same items after MainActivity is
 * recreated. strip locates the tab page currently in the pager, turn swaps in the recreated
 * activity, yes confirms the latest dialog, and openVideo replays the intent a strip tap started.
 */
package com.evrania.fragment;

import static com.evrania.fragment.FragmentDailogImgDescTest.addMedia;
import static com.evrania.fragment.FragmentDailogImgDescTest.mediaRows;
import static com.evrania.fragment.FragmentViewNotesTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.TagValues;
import com.malmstein.fenster.controller.SimpleMediaFensterPlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentMediaGalleryTest {

    /** The Images (or Videos) tab's strip of the client's items, as the gallery's pager shows it. */
    static RecyclerView strip(MainActivity main, boolean images) {
        ViewPager pager = Screens.front(main).getView().findViewById(R.id.pager);
        // Copied into a new list so that addAll does not touch the manager's own list.
        List<androidx.fragment.app.Fragment> pages = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        pages.addAll(Screens.front(main).getChildFragmentManager().getFragments());
        for (androidx.fragment.app.Fragment f : pages) {
            // Relies on every FragmentMediaGallery carrying arguments with the isImage flag that
            // tells the two tabs apart.
            if (f instanceof FragmentMediaGallery && f.getArguments().getBoolean("isImage") == images
                    && f.getView() != null && f.getView().getParent() == pager) {
                RecyclerView rows = f.getView().findViewById(R.id.my_recycler_view);
                assertEquals(1, rows.getChildCount());
                assertEquals("Gia Client", ((TextView) rows.getChildAt(0).findViewById(R.id.credit_card_person_name)).getText().toString());
                return rows.getChildAt(0).findViewById(R.id.recycler_view_list);
            }
        }
        throw new AssertionError("no tab");
    }

    /**
     * Collects the strip's texts through Screens.collectTexts, in the order that helper walks the
     * views.
     */
    private static List<String> names(RecyclerView strip) {
        List<String> texts = new ArrayList<>();
        Screens.collectTexts(strip, texts);
        return texts;
    }

    /** Turns the phone: the activity is made again from its saved state; returns the new one. */
    static MainActivity turn(MainActivity main) {
        main.recreate();
        settle();
        for (android.app.Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }
        throw new AssertionError("no MainActivity after the turn");
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Robolectric only records the activity a strip tap starts. Its intent is replayed through
     * buildActivity(...).setup(), which creates, starts and resumes the VideoViewActivity. The
     * index counts child views of the videos strip.
     */
    private static VideoViewActivity openVideo(MainActivity main, int index) {
        strip(main, false).getChildAt(index).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    /**
     * The shadow reports the path last set on the VideoView, which shows which file is playing.
     */
    private static String playing(VideoViewActivity video) {
        VideoView view = video.findViewById(R.id.play_video_texture);
        return shadowOf(view).getVideoPath();
    }

    @Test
    public void imagesAndVideosOfTheClientOpenEditAndDelete() throws Exception {
        MainActivity main = Screens.logInNewUser("gallery");
        Dialog detail = FragmentViewNotesTest.addClientAndOpenDetail(main, "Gia");
        addMedia(main, detail, false, false, "Cut1", "Before");
        addMedia(main, detail, false, false, "Cut2", "After");
        addMedia(main, detail, true, false, "Clip1.mp4", "Wash");
        addMedia(main, detail, true, false, "Clip2.mp4", "Style");
        // Rows 2 and 3 are taken below to be Clip1 and Clip2, so the assertions rely on mediaRows
        // keeping the order the items were added.
        List<LinkedHashMap<String, String>> rows = mediaRows(main);

        main.mRelativeLayoutMediaGallery.performClick();
        Screens.awaitFront(main, FragmentTabGallery.class);
        settle();
        settle();
        // Settled twice so the pager's pages and their lists exist before strip searches for them.
        RecyclerView images = strip(main, true);
        assertEquals(List.of("Cut1", "Cut2"), names(images));
        ImageView thumbnail = images.getChildAt(1).findViewById(R.id.row_media_img);
        // Waits until Picasso has put its own drawable in the thumbnail, which shows the image
        // load reached the view.
        Screens.idleUntil("the thumbnail", () -> thumbnail.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // An image: full screen at the tapped one, swipe, edit the description, delete.
        images.getChildAt(1).performClick();
        settle();
        // The full-screen viewer is shown as a fragment tagged "Image", opened at the tapped item,
        // Cut2.
        FragmentDailogFullImage full = (FragmentDailogFullImage) main.getSupportFragmentManager().findFragmentByTag("Image");
        TextView name = full.getView().findViewById(R.id.add_client_txt_editclient);
        assertEquals("Cut2", name.getText().toString());
        ((ViewPager) full.getView().findViewById(R.id.pager)).setCurrentItem(0);
        // Moving the pager to item 0 updates the title, so the edit and delete below act on Cut1.
        assertEquals("Cut1", name.getText().toString());
        full.getView().findViewById(R.id.fragment_full_img_edit).performClick();
        settle();
        // The description editor is tagged "Images" when opened from the gallery and "Videos" when
        // opened from the video screen.
        FragmentDailogImgDesc edit = (FragmentDailogImgDesc) main.getSupportFragmentManager().findFragmentByTag("Images");
        ((EditText) edit.getView().findViewById(R.id.fragment_img_des_edt_desc)).setText("Before, dry");
        edit.getView().findViewById(R.id.fragment_img_des_img_save).performClick();
        settle();
        assertEquals("Before, dry", mediaRows(main).get(0).get(TagValues.KEY_DESCRIPTION));
        // Saving the new description leaves the row's sync flag at "false".
        assertEquals("false", mediaRows(main).get(0).get(TagValues.KEY_IS_SYNCH));
        full.getView().findViewById(R.id.fragment_full_img_delete).performClick();
        yes();
        assertEquals("Image delete success", ShadowToast.getTextOfLatestToast());
        // The delete acts on the viewer's current item, Cut1, leaving only Cut2 in the images
        // strip.
        assertEquals(List.of("Cut2"), names(strip(main, true)));

        // A video: plays, previous and next walk the client's videos, edit.
        VideoViewActivity video = openVideo(main, 0);
        // Strip index 0 plays Clip1, the third row added.
        assertEquals(rows.get(2).get(TagValues.KEY_LOCAL_URL), playing(video));
        SimpleMediaFensterPlayerController controller = video.findViewById(R.id.play_video_controller);
        controller.mPrevButton.performClick();
        // Previous on the first video only shows a toast; next then moves to Clip2.
        assertEquals("No more videos available", ShadowToast.getTextOfLatestToast());
        controller.mNextButton.performClick();
        assertEquals(rows.get(3).get(TagValues.KEY_LOCAL_URL), playing(video));
        // The title shows the name without its ".mp4" extension.
        assertEquals("Clip2", ((TextView) video.findViewById(R.id.add_client_txt_editclient)).getText().toString());
        video.findViewById(R.id.fragment_full_img_edit).performClick();
        settle();
        FragmentDailogImgDesc editVideo = (FragmentDailogImgDesc) video.getSupportFragmentManager().findFragmentByTag("Videos");
        ((EditText) editVideo.getView().findViewById(R.id.fragment_img_des_edt_desc)).setText("Style, curls");
        editVideo.getView().findViewById(R.id.fragment_img_des_img_save).performClick();
        settle();
        // After saving, the new description appears in the screen's date view.
        assertEquals("Style, curls", ((TextView) video.findViewById(R.id.full_image_view_date)).getText().toString());
        // Finished before the next video is opened from the gallery.
        video.finish();

        // The second video, opened from the gallery, is the one deleted.
        video = openVideo(main, 1);
        // Index 1 of the strip still opens Clip2.
        assertEquals(rows.get(3).get(TagValues.KEY_LOCAL_URL), playing(video));
        video.findViewById(R.id.fragment_video_delete).performClick();
        yes();
        assertEquals("Video deleted success", ShadowToast.getTextOfLatestToast());
        // Deleting the video also finishes its screen.
        assertTrue(video.isFinishing());
        List<String> left = new ArrayList<>();
        for (LinkedHashMap<String, String> row : mediaRows(main)) {
            left.add(row.get(TagValues.KEY_NAME));
        }
        // The stored names keep the extension given to addMedia, and the order of addition.
        assertEquals(List.of("Cut2", "Clip1.mp4"), left);
    }

    @Test
    public void theGalleryShowsTheItemsAfterTurningThePhoneAndComingBack() throws Exception {
        MainActivity main = Screens.logInNewUser("galleryturn");
        Dialog detail = FragmentViewNotesTest.addClientAndOpenDetail(main, "Gia");
        addMedia(main, detail, false, false, "Cut1", "Before");

        // Turned while the gallery is still setting up its tabs.
        main.mRelativeLayoutMediaGallery.performClick();
        Screens.awaitFront(main, FragmentTabGallery.class);
        // Turned right after the gallery reaches the front, while its tab pages may still be
        // building.
        main = turn(main);
        settle();
        assertEquals(List.of("Cut1"), names(strip(main, true)));

        // Away to the dashboard, turned there, and back to the gallery.
        main.mRelativeLayoutDashboard.performClick();
        Screens.awaitFront(main, FragmentHome.class);
        main = turn(main);
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // After the turn on the dashboard, no gallery page may be restored into the activity.
            assertFalse("a gallery page left behind", f instanceof FragmentMediaGallery);
        }
        main.mRelativeLayoutMediaGallery.performClick();
        Screens.awaitFront(main, FragmentTabGallery.class);
        settle();
        settle();
        // Reopening the gallery in the recreated activity shows the same single image.
        assertEquals(List.of("Cut1"), names(strip(main, true)));
    }
}
