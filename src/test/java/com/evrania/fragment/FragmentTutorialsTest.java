/*
 * Opens the Tutorials screen and, for each of the seven entries, checks that the tap starts
 * TutorialVideoViewActivity, that the activity built from that intent puts the matching link on
 * its VideoView and starts it, and that the link itself answers over HTTP with an MP4 content
 * type.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.TagValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class FragmentTutorialsTest {

    @Test
    public void eachEntryPlaysItsVideo() throws Exception {
        MainActivity main = Screens.logInNewUser("tutorials");
        main.mRelativeLayoutTutorials.performClick();
        FragmentTutorials tutorials = Screens.awaitFront(main, FragmentTutorials.class);
        // Entries and links are parallel arrays: entry i must play link i.
        int[] entries = {R.id.fragment_tutorial_sign_up, R.id.fragment_tutorial_dashboard, R.id.fragment_tutorial_import_contanct,
                R.id.fragment_tutorial_email_marketing, R.id.fragment_tutorial_text_marketing, R.id.fragment_tutorial_get_help,
                R.id.fragment_tutorial_business_deals};
        String[] links = {TagValues.SIGNING_UP_LINK, TagValues.DASHBOARD_LINK, TagValues.IMPORT_CONTANCT_LINK,
                TagValues.EMAIL_MARKETING_LINK, TagValues.TEXT_MARKETING_LINK, TagValues.HELP_AND_SETTINGS_LINK,
                TagValues.LEAVE_REVIEW_LINK};
        for (int i = 0; i < entries.length; i++) {
            tutorials.getView().findViewById(entries[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(TutorialVideoViewActivity.class.getName(), started.getComponent().getClassName());
            // The intent is only recorded, not launched, so the test builds the player activity
            // from it to check what it plays.
            TutorialVideoViewActivity player = Robolectric.buildActivity(TutorialVideoViewActivity.class, started).setup().get();
            ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.play_video_texture));
            assertEquals(links[i], video.getVideoPath());
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            // A real network request; the content type comes from the server's reply.
            HttpURLConnection link = (HttpURLConnection) new URL(links[i]).openConnection();
            assertEquals("video/mp4", link.getContentType());
            // Finishes each player before the next entry is tapped.
            player.finish();
        }
    }
}
