package com.evrania.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.evrania.R;

/**
 * Static helpers the screens share.
 */
public class Util {

    /** Opens the app's page in the Play Store app, or in the browser where the store is missing. */
    public static void openPlayStoreApp(Activity activity) {
        // The "market:" scheme is tried first because it opens the Play Store app. If no app takes
        // it, startActivity throws ActivityNotFoundException and the web page is tried next.
        String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            // This fallback has no catch of its own, so on a device where nothing takes it either,
            // the exception reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /** Shows an alert with OK; an empty title shows none. cancelable: back or an outside tap closes it. */
    public static void openAlertDialog(Context context, String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        // null and "" both leave the title unset.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /** The S3 upload helper of the app's media bucket. */
    public static TransferUtility getTransferUtility(Context context) {
        // The application context is handed over, so the helper holds nothing of the calling
        // screen.
        return new TransferUtility(getS3Client(context), context.getApplicationContext());
    }

    /** The S3 client of the app's media bucket. */
    public static AmazonS3 getS3Client(Context context) {
        // The context is not used, and each call builds a new client.
        return new AmazonS3Client();
    }
}
