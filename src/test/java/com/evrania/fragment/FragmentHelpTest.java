/*
 * Tests the help screen and the contact-us dialog, which is driven by the package-visible
 * contactUs so other tests can open it from their own contact view. contactUs checks that subject
 * and then message are required, sends, and waits for the success text. It then fetches the
 * server's record for the user's email and compares the uploaded database with the app's local
 * SQLite file byte for byte. The test here also waits for the support contact to load before
 * opening the dialog.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FragmentHelpTest {

    /**
     * Fills the contact-us dialog the contact view opens, checking that subject and message are
     * required, sends it, and returns the request the server recorded (its db_url's file in the S3
     * bucket checked against the app's database).
     */
    static JsonObject contactUs(MainActivity main, View contact) throws Exception {
        contact.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View send = dialog.findViewById(R.id.fragment_db_contact_us_tv_send);
        // With both fields empty, the subject error comes first, so subject is checked before
        // message.
        send.performClick();
        assertTrue(FragmentProfileTest.latestDialogText().contains("Please enter a subject."));
        ((EditText) dialog.findViewById(R.id.fragment_db_contact_us_tv_subject)).setText("Lost notes");
        send.performClick();
        assertTrue(FragmentProfileTest.latestDialogText().contains("Please enter a message."));
        ((EditText) dialog.findViewById(R.id.fragment_db_contact_us_tv_des)).setText("My notes of May are gone.");
        send.performClick();
        Screens.idleUntil("the server's answer", () -> FragmentProfileTest.texts(main.getWindow().getDecorView())
                .contains("Email sent successfully."));

        String email = new PreferenceHelper(main).getemail();
        // Asks the requests endpoint for this user's records by email and takes the contact array
        // from the JSON reply.
        JsonArray recorded = JsonParser.parseString(Screens.post(TagValues.BASE_URL + "requests", "email=" + email))
                .getAsJsonObject().getAsJsonArray("contact");
        // A new user has exactly one contact request, the one just sent.
        assertEquals(1, recorded.size());
        JsonObject request = recorded.get(0).getAsJsonObject();
        assertEquals("Lost notes", request.get("subject").getAsString());
        assertEquals("My notes of May are gone.", request.get("message").getAsString());
        // The stored URL carries the email's at sign escaped; turning it back into @ makes the
        // path match the stored object's key.
        String url = request.get("db_url").getAsString().replace("%2540", "@");
        // Everything after "hairassist/", whose 11 characters are skipped, is the object key
        // looked up in the bucket.
        File uploaded = AmazonS3Client.objectFile("hairassist", url.substring(url.indexOf("hairassist/") + 11));
        // Byte-for-byte equality shows the upload is the app's current database file.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("client_assist.sqlite").toPath()), Files.readAllBytes(uploaded.toPath()));
        return request;
    }

    @Test
    public void showsTheSupportContactAndContactUsSendsTheDatabaseToTheServer() throws Exception {
        MainActivity main = Screens.logInNewUser("help");
        main.mRelativeLayoutHelp.performClick();
        View help = Screens.awaitFront(main, FragmentHelp.class).getView();
        // The help screen reuses the free user info layout's view ids.
        TextView name = help.findViewById(R.id.fragment_free_user_info_tv_name);
        Screens.idleUntil("the support contact", () -> name.getText().toString().equals("Peter"));
        assertEquals("peter@evrania.example", ((TextView) help.findViewById(R.id.fragment_free_user_info_tv_email)).getText().toString());

        // On this screen the view with the next id opens contact us.
        contactUs(main, help.findViewById(R.id.fragment_free_user_info_tv_next));
    }
}
