package com.evrania.fragment;

import static com.evrania.fragment.ClientLists.addClient;
import static com.evrania.fragment.ClientLists.alertMessage;
import static com.evrania.fragment.ClientLists.dateDaysAgo;
import static com.evrania.fragment.ClientLists.madeDaysAgo;
import static com.evrania.fragment.ClientLists.marketing;
import static com.evrania.fragment.ClientLists.names;
import static com.evrania.fragment.ClientLists.noteDaysAgo;
import static com.evrania.fragment.ClientLists.openList;
import static com.evrania.fragment.ClientLists.row;
import static com.evrania.fragment.ClientLists.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.TagValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentAbsentClientTest {

    @Test
    public void listsAbsentClientsPicksThemAndTextsThroughTheDeviceSmsApp() throws Exception {
        MainActivity main = Screens.logInNewUser("absent");
        addClient(main, "Al", "", "5551230001", "", "P");
        addClient(main, "Bo", "", "5551230002", "", "P");
        addClient(main, "Ed", "", "5551230003", "", "");
        addClient(main, "Fay", "fay@example.com", "", "", "E");
        addClient(main, "Di", "", "5551230004", "", "P");
        noteDaysAgo(main, "Al", 40);
        for (String name : new String[]{"Bo", "Ed", "Fay"}) {
            madeDaysAgo(main, name, 40);
        }

        // Not heard from in over 30 days (the default): not Di, made today.
        ListView list = openList(main, main.mRelativeLayoutAbsentClient, FragmentAbsentClient.class, android.R.id.list);
        assertEquals("Haven't heard from these clients in over 30 days. Greet them.", text(main.findViewById(android.R.id.content), R.id.header_textview));
        assertEquals(List.of("Al", "Bo", "Ed", "Fay"), names(list, R.id.listview_item__friendNameTextView));
        assertEquals("Last visit : " + dateDaysAgo(40), text(row(list, 0), R.id.raw_clients_lastvisit));

        // Texts go only to a valid number with consent.
        marketing(main, "Text Message");
        list.performItemClick(null, 2, 2);
        assertEquals(main.getString(R.string.enable_use_my_phone), alertMessage());
        list.performItemClick(null, 3, 3);
        assertEquals(main.getString(R.string.str_validation_mobile_number), alertMessage());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals("Absent Clients (2)", main.mTextViewTitle.getText().toString());

        // The free plan has no texts: the device's SMS app gets the numbers.
        main.findViewById(R.id.mImageViewBdaySend).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551230001,5551230002", sms.getDataString());
    }

    @Test
    public void absenceCountsFromTheLatestNoteElseTheClientsDateOverTheDaysFromSettings() throws Exception {
        MainActivity main = Screens.logInNewUser("absentdays");
        for (String name : new String[]{"Gus", "Hal", "Ivy", "Jo", "Kay"}) {
            addClient(main, name, "", "", "", "");
        }
        madeDaysAgo(main, "Gus", 90);
        noteDaysAgo(main, "Gus", 45);
        // The older note is entered first: the latest one counts.
        noteDaysAgo(main, "Hal", 100);
        noteDaysAgo(main, "Hal", 70);
        noteDaysAgo(main, "Kay", 70);
        noteDaysAgo(main, "Kay", 10);
        madeDaysAgo(main, "Ivy", 70);
        madeDaysAgo(main, "Jo", 45);

        main.mRelativeLayoutSettings.performClick();
        Spinner days = Screens.awaitFront(main, FragmentSettingNew.class).getView().findViewById(R.id.spinner);
        days.setSelection(1);
        Screens.idleUntil("60 days kept", () -> "60".equals(new com.evrania.helper.PreferenceHelper(main).getAbsentDays()));

        ListView list = openList(main, main.mRelativeLayoutAbsentClient, FragmentAbsentClient.class, android.R.id.list);
        assertEquals("Haven't heard from these clients in over 60 days. Greet them.", text(main.findViewById(android.R.id.content), R.id.header_textview));
        assertEquals(List.of("Hal", "Ivy"), names(list, R.id.listview_item__friendNameTextView));
        assertEquals("Last visit : " + dateDaysAgo(70), text(row(list, 0), R.id.raw_clients_lastvisit));
        assertEquals("Last visit : " + dateDaysAgo(70), text(row(list, 1), R.id.raw_clients_lastvisit));
    }

    @Test
    public void listsAbsentClientsWithoutAFirstNameOrEmail() throws Exception {
        MainActivity main = Screens.logInNewUser("absentbare");
        addClient(main, "Nox", "", "", "", "");
        addClient(main, "Nyx", "", "", "", "");
        madeDaysAgo(main, "Nox", 40);
        madeDaysAgo(main, "Nyx", 40);
        // As an import may leave them: neither first name nor email.
        new DatabaseconectionApiDemo(main).Update(TagValues.TABLE_CLIENTS, new String[]{TagValues.KEY_FIRST_NAME, TagValues.KEY_EMAIL},
                new String[]{null, null}, TagValues.KEY_FIRST_NAME + " IN (?, ?)", new String[]{"Nox", "Nyx"});

        ListView list = openList(main, main.mRelativeLayoutAbsentClient, FragmentAbsentClient.class, android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        marketing(main, "Email");
        list.performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.str_validation_blank_email), alertMessage());
    }
}
