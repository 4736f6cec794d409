package com.evrania.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Uploads what is not yet in the S3 bucket: the media rows whose is_synch is not "true" (their
 * local file goes to the object their URL names in {@link #MEDIA_BUCKET}, then the row is marked
 * "true") and the user's profile photo while it is not synced (to its URL in
 * {@link #PROFILE_BUCKET}). Started by MainActivity.StartUploadService and by UploadJobService; it
 * stops when the last upload has ended. Also holds the URL scheme and upload call the app shares.
 */
public class UploadService extends Service {

    /** The bucket of the profile photo (and the other files the screens upload). */
    public static final String PROFILE_BUCKET = "hairassist";
    /** The bucket of the clients' photos and videos. */
    public static final String MEDIA_BUCKET = "example-media-bucket";

    /** Told when an upload has ended: ok when the file is in the bucket. */
    public interface UploadDone {
        void onUploadDone(boolean ok);
    }

    /**
     * Uploads started and not yet ended. It is only touched on the main thread: onStartCommand and
     * the upload callbacks.
     */
    private int pending;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while uploads are still going adds nothing: they would be sent twice.
        if (pending == 0) {
            if (PostParseGet.isInternetOncheck(this)) {
                uploadPending();
            }
            // Nothing was started (offline, no database, nothing to send), so stop now. Otherwise
            // the last upload's callback stops the service.
            if (pending == 0) {
                stopSelf();
            }
        }
        // Not restarted after being killed; the next start reads again whatever is still unsynced.
        return START_NOT_STICKY;
    }

    private void uploadPending() {
        final PreferenceHelper prefs = new PreferenceHelper(this);
        final DatabaseconectionApiDemo db = new DatabaseconectionApiDemo(this);
        try {
            db.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is counted, so onStartCommand stops the service.
            return;
        }
        // The IS NULL test is needed because in SQL "NULL != 'true'" is not true, so NULL rows
        // would otherwise be skipped.
        DataHolder rows = db.read("SELECT * FROM " + TagValues.TABLE_MEDIA + " WHERE " + TagValues.KEY_IS_SYNCH
                + " IS NULL OR " + TagValues.KEY_IS_SYNCH + " != 'true'");
        if (rows != null) {
            for (LinkedHashMap<String, String> row : rows.getmRow()) {
                final String url = row.get(TagValues.KEY_URL);
                String local = row.get(TagValues.KEY_LOCAL_URL);
                // Rows outside the media bucket, or whose local file is gone, are skipped and stay
                // unsynced.
                if (url == null || !url.contains(MEDIA_BUCKET + "/") || local == null || !new File(local).isFile()) {
                    continue;
                }
                // A failed upload leaves the row unsynced, so the next start tries it again.
                start(MEDIA_BUCKET, url, new File(local), ok -> {
                    if (ok) {
                        // Matched on url, so every row with this URL is marked.
                        db.Update(TagValues.TABLE_MEDIA, new String[]{TagValues.KEY_IS_SYNCH}, new String[]{"true"},
                                TagValues.KEY_URL + "=?", new String[]{url});
                    }
                });
            }
        }
        final String profileUrl = prefs.getProfileUrl();
        if (!prefs.getIsProfileSync() && profileUrl.contains(PROFILE_BUCKET + "/")
                && new File(prefs.getProfileLocalUrl()).isFile()) {
            start(PROFILE_BUCKET, profileUrl, new File(prefs.getProfileLocalUrl()), ok -> {
                // A photo saved again meanwhile stays unsynced for the next run.
                if (ok && profileUrl.equals(prefs.getProfileUrl())) {
                    prefs.setIsProfileSync(true);
                }
            });
        }
    }

    private void start(String bucket, String url, File file, final UploadDone done) {
        // Counted before the upload starts, so the count cannot reach zero while this upload is
        // still running.
        pending++;
        upload(this, bucket, url, file, ok -> {
            done.onUploadDone(ok);
            // The last upload to end stops the service, whether it succeeded or failed.
            if (--pending == 0) {
                stopSelf();
            }
        });
    }

    /**
     * The public URL a file will have in the bucket: "https://s3.amazonaws.com/bucket/email/uuid_ms.ext"
     * (the file's extension kept), as the screens build theirs.
     */
    public static String makeUrl(String bucket, String email, File file) {
        String name = file.getName();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        return "https://s3.amazonaws.com/" + bucket + "/" + email + "/" + UUID.randomUUID() + "_"
                + System.currentTimeMillis() + extension;
    }

    /**
     * Uploads the file, public, to the object its URL names (the part after "bucket/"); done (may be
     * null) is told on the main thread when the upload has ended.
     */
    public static void upload(Context context, String bucket, String url, File file, final UploadDone done) {
        // Example: ".../hairassist/EMAIL/x.jpg" with bucket "hairassist" gives key "EMAIL/x.jpg".
        // Callers first check that the URL contains "bucket/"; without it indexOf returns -1 and
        // the key is cut from the wrong place.
        String key = url.substring(url.indexOf(bucket + "/") + bucket.length() + 1);
        Util.getTransferUtility(context).upload(bucket, key, file, CannedAccessControlList.PublicRead)
                .setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Only COMPLETED and FAILED end an upload; states such as in progress or
                        // waiting are passed over.
                        if (done != null && (state == TransferState.COMPLETED || state == TransferState.FAILED)) {
                            done.onUploadDone(state == TransferState.COMPLETED);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        // Errors are only logged here; done is told when the FAILED state arrives.
                        ex.printStackTrace();
                    }
                });
    }
}
