/*
 * Checks that media added while offline is uploaded once the scheduled UploadJobService runs, and
 * that a file that vanished first leaves its row unsynced. It also checks that an unsynced profile
 * photo is uploaded when the app starts. Uploads end up as files under AmazonS3Client.objectFile,
 * so inBucket turns a stored URL into that file. runStarted runs the next started service itself,
 * because Robolectric only records services that are started. It then settles the looper, where
 * the upload callbacks are posted.
 */
package com.evrania.services;

import static com.evrania.fragment.FragmentDailogImgDescTest.addMedia;
import static com.evrania.fragment.FragmentDailogImgDescTest.mediaRows;
import static com.evrania.fragment.FragmentViewNotesTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrania.MainActivity;
import com.evrania.Screens;
import com.evrania.fragment.FragmentViewNotesTest;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.amazonaws.services.s3.AmazonS3Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    private static File inBucket(String bucket, String url) {
        return AmazonS3Client.objectFile(bucket, url.substring(url.indexOf(bucket + "/") + bucket.length() + 1));
    }

    /** Runs the service the intent starts, as the system does, and lets its uploads end. */
    private static void runStarted(MainActivity main, Class<?> service) {
        // getNextStartedService removes the intent it returns, so each call sees the next start.
        // If nothing was started, the next line fails.
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // UploadService is always built here. The service argument is only checked against the
        // intent.
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
        settle();
    }

    @Test
    public void whatWasAddedOfflineGoesUpWithTheJobAndAtTheAppsStart() throws Exception {
        MainActivity main = Screens.logInNewUser("upload");
        Dialog detail = FragmentViewNotesTest.addClientAndOpenDetail(main, "Una");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is kept so it can be restored later; null makes the app see itself as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        addMedia(main, detail, false, false, "Offline1", "");
        addMedia(main, detail, false, false, "Offline2", "");
        // Row 0 is the first photo added ("Offline1"), which is the order the later checks rely
        // on.
        List<LinkedHashMap<String, String>> rows = mediaRows(main);
        assertEquals("false", rows.get(0).get(TagValues.KEY_IS_SYNCH));
        assertFalse(inBucket(UploadService.MEDIA_BUCKET, rows.get(0).get(TagValues.KEY_URL)).exists());
        JobScheduler scheduler = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The offline add must have scheduled a job for UploadJobService.
        assertEquals(UploadJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        // The second photo's file is gone before the upload: its row stays unsynced.
        assertTrue(new File(rows.get(1).get(TagValues.KEY_LOCAL_URL)).delete());

        // Online again, the system runs the job: it starts the upload service, schedules itself again
        // and is done (nothing left running that would hold the job).
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Cancelling every job first means the count of 1 after onStartJob can only be the job
        // scheduling itself again.
        scheduler.cancelAll();
        assertFalse(Robolectric.buildService(UploadJobService.class).create().get().onStartJob(null));
        assertEquals(1, scheduler.getAllPendingJobs().size());
        runStarted(main, UploadService.class);
        rows = mediaRows(main);
        // Row 0 is now marked synced and its file is in the media bucket. Row 1 stays "false"
        // because its local file was deleted.
        assertEquals("true", rows.get(0).get(TagValues.KEY_IS_SYNCH));
        assertTrue(inBucket(UploadService.MEDIA_BUCKET, rows.get(0).get(TagValues.KEY_URL)).isFile());
        assertEquals("false", rows.get(1).get(TagValues.KEY_IS_SYNCH));

        // A profile photo saved offline (as the profile screen leaves it) goes up when the app starts.
        PreferenceHelper prefs = new PreferenceHelper(main);
        // The synced photo's local file is reused as the profile photo.
        String photo = rows.get(0).get(TagValues.KEY_LOCAL_URL);
        // The URL is built from the profile bucket, so inBucket can find its key.
        String url = UploadService.makeUrl(UploadService.PROFILE_BUCKET, prefs.getemail(), new File(photo));
        prefs.setProfileUrl(url);
        prefs.setProfileLocalUrl(photo);
        prefs.setIsProfileSync(false);
        // The fresh launch must start UploadService, which runStarted asserts, and that run
        // uploads the profile photo.
        MainActivity again = Screens.launchApp();
        runStarted(again, UploadService.class);
        assertTrue(prefs.getIsProfileSync());
        // Equal lengths show that the whole file reached the bucket.
        assertEquals(new File(photo).length(), inBucket(UploadService.PROFILE_BUCKET, url).length());
    }
}
