package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the AWS SDK's TransferUtility: an upload copies the file into the local bucket
 * folder of {@link AmazonS3Client} (as {@code <folder>/<bucket>/<key>}), then, on the main looper,
 * tells the observer's listener the progress (the whole file) and COMPLETED; a missing or
 * unreadable file gets onError and FAILED instead.
 */
public class TransferUtility {

    private static final AtomicInteger nextId = new AtomicInteger(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both arguments are ignored, unlike the SDK's.
     */
    public TransferUtility(AmazonS3 s3, Context context) {
    }

    public TransferObserver upload(final String bucket, final String key, final File file,
                                   CannedAccessControlList cannedAcl) {
        final TransferObserver observer = new TransferObserver(nextId.getAndIncrement());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int id = observer.getId();
                Exception error = null;
                try {
                    // A missing file fails later, through the listener; the SDK's upload throws
                    // IllegalArgumentException at once.
                    if (file == null || !file.isFile()) {
                        throw new FileNotFoundException("Invalid file: " + file);
                    }
                    File target = AmazonS3Client.objectFile(bucket, key);
                    target.getParentFile().mkdirs();
                    Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    error = e;
                }
                TransferListener listener = observer.getTransferListener();
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(id, error);
                    listener.onStateChanged(id, TransferState.FAILED);
                } else {
                    listener.onProgressChanged(id, file.length(), file.length());
                    listener.onStateChanged(id, TransferState.COMPLETED);
                }
            }
        });
        return observer;
    }
}
