package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service whose
 * {@link #onNewToken} and {@link #onMessageReceived} the app overrides. No push service delivers
 * here; a test calls them with a token or a {@link RemoteMessage} it builds.
 */
public class FirebaseMessagingService extends Service {

    /** Called with a new registration token. */
    public void onNewToken(String token) {
    }

    /** Called with a message that arrived. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
