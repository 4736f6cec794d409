/*
 * Checks the messaging service in two situations. With no screen of the app up, a data message
 * becomes one system notification whose tap intent opens MainActivity. With MainActivity up, the
 * same message shows as an in-app dialog with its title and body, delivered by a broadcast bound
 * to the app's package, and no second notification is posted. A separate test checks that a new
 * token lands in preferences.
 */
package com.evrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrania.fragment.FragmentLogin;
import com.evrania.helper.PreferenceHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * The title and body travel in the message's data map, which is what the service reads.
     */
    private static final RemoteMessage MESSAGE = new RemoteMessage("sender",
            Map.of("title", "New feature", "body", "Send birthday wishes in one tap."), null, null);

    @Test
    public void aNewTokenIsStored() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", new PreferenceHelper(RuntimeEnvironment.getApplication()).getPREF_DeviceToken());
    }

    @Test
    public void aDataMessageIsANotificationThatOpensTheAppOrShownByTheAppInFront() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(MESSAGE);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Send birthday wishes in one tap.", shadowOf(posted.get(0)).getContentText().toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Building MainActivity from the notification's saved intent shows that the tap opens a
        // working screen; no account signed in here, so it lands on login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Screens.awaitFront(main, FragmentLogin.class);

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(MESSAGE);
        // The dialog is shown through the main looper, so the looper is idled before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new java.util.ArrayList<>();
        Screens.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("New feature") && shown.contains("Send birthday wishes in one tap."));
        // The message reaches the app's own screen only, not other apps listening for the action.
        Intent broadcast = shadowOf((android.app.Application) app).getBroadcastIntents().stream()
                .filter(sent -> MainActivity.BROADCAST_NOTIFICATION.equals(sent.getAction())).findFirst().get();
        assertEquals(app.getPackageName(), broadcast.getPackage());
        // Still one: the message received while MainActivity was up added no notification.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
