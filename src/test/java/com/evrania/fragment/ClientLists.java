package com.evrania.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;

import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** What the tests of the client lists and their sending dialogs share. */
final class ClientLists {

    private static final long DAY = 86_400L;

    private ClientLists() {
    }

    /**
     * Adds a client through the dashboard's add-client sheet and waits for its sync. birthday is
     * "day/month" or ""; flags holds S (seasonal), E (agrees to email) and P (agrees to texts).
     */
    static void addClient(MainActivity main, String name, String email, String cell, String birthday, String flags)
            throws InterruptedException {
        if (!(Screens.front(main) instanceof FragmentHome)) {
            main.mRelativeLayoutDashboard.performClick();
        }
        Screens.awaitFront(main, FragmentHome.class).getView().findViewById(R.id.fragment_home_add_new_client_img).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        String[] day = birthday.isEmpty() ? new String[]{"", ""} : birthday.split("/");
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_first_name)).setText(name);
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_email)).setText(email);
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_cellphone)).setText(cell);
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_b_day)).setText(day[0]);
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_b_month)).setText(day[1]);
        ((CheckBox) sheet.findViewById(R.id.add_edit_client_cb_seasonal)).setChecked(flags.contains("S"));
        ((CheckBox) sheet.findViewById(R.id.add_edit_client_cb_use_my_email)).setChecked(flags.contains("E"));
        ((CheckBox) sheet.findViewById(R.id.add_edit_client_cb_use_my_phone)).setChecked(flags.contains("P"));
        sheet.findViewById(R.id.add_edit_client_txt_save).performClick();
        Screens.idleUntil("client saved and synced", () -> !sheet.isShowing() && !main.isSyncServiceRunning);
    }

    /** Through the app's database helper: the client was made days ago. */
    static void madeDaysAgo(MainActivity main, String name, int days) {
        new DatabaseconectionApiDemo(main).Update(TagValues.TABLE_CLIENTS, new String[]{TagValues.KEY_TIMESTAMP},
                new String[]{String.valueOf(secondsAgo(days))}, TagValues.KEY_FIRST_NAME + " = ?", new String[]{name});
    }

    /** Through the app's database helper: a note on the client, last updated days ago (in seconds, as the notes screen writes it). */
    static void noteDaysAgo(MainActivity main, String name, int days) {
        DatabaseconectionApiDemo db = new DatabaseconectionApiDemo(main);
        String client = db.read("SELECT thekey FROM clients WHERE first_name = ?", new String[]{name}).getmRow().get(0).get("thekey");
        String at = String.valueOf(secondsAgo(days));
        db.insertwithreturnid(TagValues.TABLE_NOTES, new String[]{"key", "guid", "client_id", "notes", "note_type", "last_updated", "timestamp"},
                new String[]{new PreferenceHelper(main).getKey(), UUID.randomUUID().toString(), client, "Cut and colour", "1", at, at});
    }

    private static long secondsAgo(int days) {
        return System.currentTimeMillis() / 1000 - days * DAY;
    }

    /** The date a list shows for a visit days ago. */
    static String dateDaysAgo(int days) {
        return new SimpleDateFormat("MM/dd/yy").format(new Date(secondsAgo(days) * 1000));
    }

    /** Opens a list screen from its drawer item; returns its list (listId) once it has rows. */
    static ListView openList(MainActivity main, View drawerItem, Class<? extends Fragment> screen, int listId)
            throws InterruptedException {
        drawerItem.performClick();
        ListView list = Screens.awaitFront(main, screen).getView().findViewById(listId);
        Screens.idleUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The first names shown in the list's rows (the row view nameId), in order. */
    static List<String> names(ListView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(text(row(list, i), nameId).trim().split(" ")[0]);
        }
        return names;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The toolbar's "more" (Marketing) menu, then its item. */
    static void marketing(MainActivity main, String item) {
        main.mImageViewMore.performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (item.equals(menu.getListView().getItemAtPosition(i).toString())) {
                menu.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no Marketing item " + item);
    }

    /** Clicks the view with the device offline, then brings the network back. */
    static void clickOffline(View view) {
        ConnectivityManager connectivity = view.getContext().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view.performClick();
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /** The latest dialog's message; closes it. */
    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /** Waits until an alert shows (as a server's reply arrives), then returns its message and closes it. */
    static String awaitAlert() throws InterruptedException {
        Screens.idleUntil("an alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return alertMessage();
    }

    /** What the server recorded for the logged-in user (mails, review requests…), as JSON text. */
    static String recorded(MainActivity main) throws Exception {
        return Screens.post(TagValues.BASE_URL + "requests", "email=" + URLEncoder.encode(new PreferenceHelper(main).getemail(), "UTF-8"));
    }
}
