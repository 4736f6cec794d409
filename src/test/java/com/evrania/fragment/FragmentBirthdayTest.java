package com.evrania.fragment;

import static com.evrania.fragment.ClientLists.addClient;
import static com.evrania.fragment.ClientLists.alertMessage;
import static com.evrania.fragment.ClientLists.names;
import static com.evrania.fragment.ClientLists.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentBirthdayTest {

    @Test
    public void listsTheMonthsBirthdaysPicksClientsAndSendsWishesByDeviceMail() throws Exception {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1, next = month % 12 + 1;
        MainActivity main = Screens.logInNewUser("bday");
        addClient(main, "Ann", "ann@example.com", "", "20/" + month, "E");
        addClient(main, "Bea", "bea@example.com", "", "3/" + month, "E");
        addClient(main, "Cid", "cid@example.com", "", "9/" + month, "");
        addClient(main, "Eve", "", "", "12/" + month, "");
        addClient(main, "Dan", "dan@example.com", "", "5/" + next, "E");

        // This month's birthdays, by day.
        main.mRelativeLayoutBirthday.performClick();
        View screen = Screens.awaitFront(main, FragmentBirthday.class).getView();
        ListView list = screen.findViewById(R.id.fragment_birthday_listview);
        Screens.idleUntil("the list", () -> list.getAdapter() != null);
        assertEquals(new DateFormatSymbols().getMonths()[month - 1], text(screen, R.id.header_textview_selected_month));
        assertEquals(List.of("Bea", "Cid", "Eve", "Ann"), names(list, R.id.row_bday_name));

        // Only a client with an email and consent to email can be picked.
        list.performItemClick(null, 1, 1);
        assertEquals(main.getString(R.string.enable_use_my_email), alertMessage());
        list.performItemClick(null, 2, 2);
        assertEquals(main.getString(R.string.str_validation_blank_email), alertMessage());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 3, 3);
        assertEquals("Birthday (2)", main.mTextViewTitle.getText().toString());

        // The free plan sends through the device's mail app, the clients in Bcc.
        screen.findViewById(R.id.mImageViewBdaySend).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"bea@example.com", "ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));

        // The header's filter picks another month.
        main.mImageViewBdayFilter.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, next - 1, next - 1);
        assertEquals(new DateFormatSymbols().getMonths()[next - 1], text(screen, R.id.header_textview_selected_month));
        assertEquals(List.of("Dan"), names(list, R.id.row_bday_name));
    }
}
