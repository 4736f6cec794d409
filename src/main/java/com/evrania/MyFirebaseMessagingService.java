/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed token is stored through
 * PreferenceHelper, and each incoming message is routed by MyApplication.getActivitiesVisible.
 * When an activity is visible, the title and body reach it as an in-package broadcast built by
 * broadcastUpdate. When none is visible, sendNotification posts a system notification that opens
 * MainActivity.
 */
package com.evrania;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evrania.helper.PreferenceHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static String TAG = "MyFirebaseMessagingService";

    private PreferenceHelper mPref;

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        mPref = new PreferenceHelper(this);
        mPref.setPREF_DeviceToken(refreshedToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("","From: " + remoteMessage.getFrom());

        // A data payload is broadcast first whatever the visibility, so a message with both data
        // and notification parts, received while an activity is visible, produces two broadcasts.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            System.out.println("FCM Notification In Foreground...!!! : " + MyApplication.getActivitiesVisible());
            if (remoteMessage.getData() != null)
                broadcastUpdate(true, remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
            else Log.d("remote message", remoteMessage.toString());
        }

        if (remoteMessage.getNotification() != null)
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());


        // With no visible activity, the notification text is the data body, or the app name when
        // the data map is empty; the notification payload is not used on this path.
        if (MyApplication.getActivitiesVisible() == 0) {
            System.out.println("FCM Notification In Background...!!! : " + MyApplication.getActivitiesVisible());
            if (remoteMessage.getData().size() > 0)
                sendNotification(remoteMessage.getData().get("body"), false);
            else
                sendNotification(this.getResources().getString(R.string.app_name), false);
        } else {
            System.out.println("FCM Notification In Foreground...!!! : " + MyApplication.getActivitiesVisible());
            if (remoteMessage.getNotification() != null)
                broadcastUpdate(true, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            else Log.d("remote message", remoteMessage.toString());
        }
    }

    /**
     * setPackage limits delivery to receivers inside this app. The ISBACKGROUND extra carries
     * whatever the caller passes, and both callers here pass true.
     */
    private void broadcastUpdate(boolean isBackground, String title, String body) {
        Intent intent = new Intent("ALLASSIST_BROADCAST_NOTIFICATION");
        intent.putExtra("ALLASSIST_NOTI_ISBACKGROUND_NOTI", isBackground);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendNotification(String msg, boolean isBackground) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("ALLASSIST_NOTI_ISBACKGROUND_NOTI", isBackground);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced by the latest ones; ONE_SHOT lets it fire only once.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notiBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The second setDefaults call replaces the first and leaves only DEFAULT_LIGHTS; the
            // sound comes from the default notification ringtone passed to setSound.
            notiBuilder = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.app_name)).setContentText(msg)
                    .setTicker(getString(R.string.app_name)).setWhen(System.currentTimeMillis()).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND)
                    .setOnlyAlertOnce(true).setDefaults(Notification.DEFAULT_LIGHTS).setSound(soundUri).setContentIntent(pi);
            notiBuilder.setSmallIcon(R.drawable.ic_transparent_logo);
            notiBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ca_new_final_logo));
        } else {
            notiBuilder = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.app_name)).setContentText(msg)
                    .setTicker(getString(R.string.app_name)).setWhen(System.currentTimeMillis()).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND)
                    .setOnlyAlertOnce(true).setDefaults(Notification.DEFAULT_LIGHTS).setSound(soundUri).setContentIntent(pi);

            // Lollipop and later get the transparent small icon, while older versions use the full
            // logo as the small icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notiBuilder.setSmallIcon(R.drawable.ic_transparent_logo);
                notiBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ca_new_final_logo));
            } else {
                notiBuilder.setSmallIcon(R.drawable.ca_new_final_logo);
                notiBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ca_new_final_logo));
            }
        }
        Notification noti = notiBuilder.build();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The cast binds before the division, so the id is the millisecond clock truncated to int
        // and then divided by 1000; a new id posts a separate notification instead of replacing an
        // earlier one.
        int notificationId = (int) System.currentTimeMillis() / 1000;
        nm.notify(notificationId, noti);
    }
}
