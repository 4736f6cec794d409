/*
 * Exercises the My Clients screen end to end under Robolectric: each test creates an account on
 * the sync server with seeded clients, logs in, opens the tab pager through myClients, then drives
 * rows, the Marketing menu and dialogs and checks the tab lists through rows and the server's copy
 * through cloudNames. Every UI step is followed by settle, which advances the main looper and
 * polls until the sync flag is off and the AsyncTask pool has no active work, so assertions read
 * finished lists. saveInstall, wipe and restoreInstall snapshot and replace the preferences and
 * client table to play two installs of one account.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.TagValues;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** My Clients: the LAST VISIT and CONTACTS tabs, the client's detail and edit, delete, marketing and the sync. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabViewpagerTest {

    /**
     * Shared by account, cloud and cloudNames to read the server's JSON replies and to serialize
     * the seeded clients.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void editsAClientFromItsDetailAndBothListsShowTheChange() throws Exception {
        MainActivity main = Screens.logIn(account("edit", client("g1", "firstname", "Ann", "lastname", "Lee"))[0]);
        FragmentTabViewpager pager = myClients(main);
        showTab(main, pager, 0);
        // Tapping row 0 of the LAST VISIT tab opens the client's detail, which is then the latest
        // shown dialog.
        list(pager.fragmentTabClients).performItemClick(null, 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Ann Lee", ((TextView) detail.findViewById(R.id.client_detail_txt_name)).getText().toString());
        detail.findViewById(R.id.client_detail_btn_edit).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText first = sheet.findViewById(R.id.add_edit_client_et_first_name);
        assertEquals("Ann", first.getText().toString());
        first.setText("Anna");
        sheet.findViewById(R.id.add_edit_client_txt_save).performClick();
        // The save runs a reload and a sync; without settling, the CONTACTS list could still show
        // the old name.
        settle(main);
        // A CONTACTS row starting a section reads "letter|name", so the renamed client sits under
        // the header "A".
        assertEquals(List.of("A|Anna Lee"), rows(pager.fragmentTabContacts));
        list(pager.fragmentTabContacts).performItemClick(null, 0, 0);
        assertEquals("Anna Lee", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.client_detail_txt_name)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        showTab(main, pager, 0);
        // The header is today's date because client() stamps the seeded timestamp with the current
        // time.
        assertEquals(List.of(day(0) + "|Anna Lee"), rows(pager.fragmentTabClients));
    }

    @Test
    public void deletesChosenClientsHereAndOnTheServer() throws Exception {
        String[] account = account("delete", client("g1", "firstname", "Ann"), client("g2", "firstname", "Bob"),
                client("g3", "firstname", "Cid"));
        MainActivity main = Screens.logIn(account[0]);
        FragmentTabViewpager pager = myClients(main);
        // CONTACTS is alphabetical, so rows 0 and 2 are the first and third clients, leaving the
        // middle one.
        pick(main, pager, "Delete", 0, 2);
        pager.fragmentTabContacts.getView().findViewById(R.id.fragment_tag_contacts_delete).performClick();
        ((AlertDialog) showing(main.getString(R.string.delete_clients))).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(main);
        assertEquals(List.of("B|Bob"), rows(pager.fragmentTabContacts));
        // Checks that the deletion also reached the server, not just the local table.
        assertEquals(List.of("Bob"), cloudNames(account[1]));
    }

    @Test
    public void clientsAddedOnOneInstallReachASecondWhoseDeletionReachesTheFirst() throws Exception {
        // The account starts with an empty cloud backup, so both clients below come only from the
        // first install's adds.
        String email = account("sync")[0];
        MainActivity first = Screens.logIn(email);
        FragmentTabViewpager pager = myClients(first);
        addClient(first, () -> pager.fragmentTabContacts.getView().findViewById(R.id.add_new_client_img), "Ann");
        addClient(first, () -> pager.fragmentTabContacts.getView().findViewById(R.id.add_new_client_img), "Bob");
        // Snapshot taken after both adds have synced, so it holds the first install's state before
        // any deletion.
        Object[] firstInstall = saveInstall(first);

        // Clearing rows and preferences makes the next login behave as a fresh install that must
        // pull everything from the cloud.
        wipe(first);
        MainActivity second = Screens.logIn(email);
        FragmentTabViewpager secondPager = myClients(second);
        // The count in the notice matches the two clients added by the first install.
        assertTrue(showing("2 clients received from cloud.") != null);
        assertEquals(List.of("A|Ann", "B|Bob"), rows(secondPager.fragmentTabContacts));
        pick(second, secondPager, "Delete", 0);
        secondPager.fragmentTabContacts.getView().findViewById(R.id.fragment_tag_contacts_delete).performClick();
        ((AlertDialog) showing(second.getString(R.string.delete_clients))).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(second);

        // Puts back the first install's preferences and rows, which still hold the deleted client;
        // the relaunch's sync must then drop it.
        restoreInstall(second, firstInstall);
        MainActivity again = Screens.launchApp();
        // Only the client not deleted on the second install survives, showing the deletion
        // travelled back through the server.
        assertEquals(List.of("B|Bob"), rows(myClients(again).fragmentTabContacts));
    }

    @Test
    public void syncAppliesTheCloudsInsertsUpdatesAndDeletionsByGuid() throws Exception {
        String[] account = account("apply", client("g1", "firstname", "Ann"), client("g2", "firstname", "Bob"));
        MainActivity main = Screens.logIn(account[0]);
        FragmentTabViewpager pager = myClients(main);
        assertEquals(List.of("A|Ann", "B|Bob"), rows(pager.fragmentTabContacts));
        // Another install renames Ann, adds Cid and deletes Bob; the drawer's Sync brings it here.
        cloud(account[1], "cg2", client("g1", "firstname", "Anna"), client("g3", "firstname", "Cid"));
        // After settling, the local list has to reflect the rename, the new client and the removal
        // all at once.
        main.mRelativeLayoutSync.performClick();
        settle(main);
        assertTrue(showing("2 clients received from cloud.") != null);
        assertEquals(List.of("A|Anna", "C|Cid"), rows(pager.fragmentTabContacts));
    }

    @Test
    public void bothTabsListTheClientsInTheirOrderWithHeadersAndTheSearchFilters() throws Exception {
        // One minute past noon of the day before: still the same day as the second client, but
        // later, so the two share a header and this one comes first.
        String bobsVisit = String.valueOf(Long.parseLong(noon(1)) + 60);
        MainActivity main = Screens.logIn(account("lists", client("g1", "firstname", "Zed", "timestamp", noon(0)),
                client("g2", "firstname", "Al", "timestamp", noon(1)), client("g3", "firstname", "bob", "timestamp", bobsVisit),
                client("g4", "firstname", "Amy", "timestamp", noon(5)), client("g5", "firstname", "alice", "timestamp", noon(9)))[0]);
        FragmentTabViewpager pager = myClients(main);
        // Rows are grouped under the upper-cased first letter; within A the expected order puts
        // both capitalized names before the lower-case one.
        assertEquals(List.of("A|Al", "Amy", "alice", "B|bob", "Z|Zed"), rows(pager.fragmentTabContacts));
        showTab(main, pager, 0);
        // LAST VISIT goes newest first and only the first row of each day carries the date, which
        // is why the second client of day 1 has no header.
        assertEquals(List.of(day(0) + "|Zed", day(1) + "|bob", "Al", day(5) + "|Amy", day(9) + "|alice"),
                rows(pager.fragmentTabClients));

        Menu header = ((Toolbar) main.findViewById(R.id.activity_main_toolbar)).getMenu();
        // The Search item only becomes visible once the screen has set up its menu, so invoking it
        // earlier would not open the search view.
        Screens.idleUntil("the Search item", () -> header.findItem(R.id.activity_main_menu_search).isVisible());
        header.performIdentifierAction(R.id.activity_main_menu_search, 0);
        assertTrue(main.searchView.isSearchOpen());
        // The filter ignores case: "AL" keeps the two names starting with "al" and drops the rest.
        main.searchView.setQuery("AL", false);
        settle(main);
        // Filtered rows carry no headers in the expected output.
        assertEquals(List.of("Al", "alice"), rows(pager.fragmentTabClients));
        showTab(main, pager, 1);
        // "m" matches a letter inside the name, not only its start, so the filter is a substring
        // match.
        main.searchView.setQuery("m", false);
        settle(main);
        assertEquals(List.of("Amy"), rows(pager.fragmentTabContacts));
    }

    @Test
    public void marketingModesPickOnlyClientsWhoseConsentAndAddressAllowIt() throws Exception {
        MainActivity main = Screens.logIn(account("consent",
                client("g1", "firstname", "Ann", "email", "ann@example.com", "use_my_email", "1", "cellphone", "5551230001"),
                client("g2", "firstname", "Bob", "cellphone", "5551230002", "use_my_phone", "1"),
                client("g3", "firstname", "Cid", "email", "cid@example.com", "homephone", "5551230003", "use_my_phone", "1"),
                client("g4", "firstname", "Dan", "cellphone", "123", "use_my_phone", "1"))[0]);
        FragmentTabViewpager pager = myClients(main);
        TextView send = pager.fragmentTabContacts.getView().findViewById(R.id.fragment_tag_contacts_send);
        // Rows are alphabetical: row 1 has no email, so Email mode refuses it with the blank-email
        // alert.
        pick(main, pager, "Email", 1);
        assertTrue(showing(main.getString(R.string.str_validation_blank_email)) != null);
        // Null mode keeps Email mode; row 2 has an email but no use_my_email consent, so the
        // consent alert appears instead.
        pick(main, pager, null, 2);
        assertTrue(showing(main.getString(R.string.enable_use_my_email)) != null);
        pick(main, pager, null, 0);
        // Row 0 has both an email and consent, so it is the single accepted pick.
        assertEquals("Selected Contacts (1)", send.getText().toString());

        // Switching to Text Message resets the picks; row 0 has a cellphone but no phone consent.
        pick(main, pager, "Text Message", 0);
        assertTrue(showing(main.getString(R.string.enable_use_my_phone)) != null);
        // Row 3 has consent but its cellphone "123" fails the mobile number check.
        pick(main, pager, null, 3);
        assertTrue(showing(main.getString(R.string.str_validation_mobile_number)) != null);
        pick(main, pager, null, 1, 2);
        // Row 1 qualifies by cellphone and row 2 by home phone, both with consent, giving 2; the
        // earlier Email pick does not carry over.
        assertEquals("Selected Contacts (2)", send.getText().toString());
    }

    @Test
    public void sendOpensTheDevicesMailOrTextAppOnTheFreePlanAndTheInAppMailOnAPaidOne() throws Exception {
        JsonObject ann = client("g1", "firstname", "Ann", "email", "ann@example.com", "use_my_email", "1",
                "cellphone", "5551230001", "use_my_phone", "1");
        JsonObject bob = client("g2", "firstname", "Bob", "email", "bob@example.com", "use_my_email", "1");
        MainActivity free = Screens.logIn(account("free", ann, bob)[0]);
        FragmentTabViewpager pager = myClients(free);
        // On the free plan, sending Email hands off to another app rather than an in-app dialog.
        pick(free, pager, "Email", 0, 1);
        pager.fragmentTabContacts.getView().findViewById(R.id.fragment_tag_contacts_send).performClick();
        Intent mail = shadowOf(free).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The picked addresses travel as BCC, in row order.
        assertArrayEquals(new String[]{"ann@example.com", "bob@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        pick(free, pager, "Text Message", 0);
        pager.fragmentTabContacts.getView().findViewById(R.id.fragment_tag_contacts_send).performClick();
        Intent text = shadowOf(free).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        // The text message goes to the picked client's cellphone through an smsto: URI.
        assertEquals("smsto:5551230001", text.getData().toString());

        String[] paid = account("paid", ann, bob);
        FragmentHomeTest.pay(paid[1], "7", 86400);
        // Clears the free account's local data so the paid login starts without its rows and
        // preferences.
        wipe(free);
        MainActivity main = Screens.logIn(paid[0]);
        pager = myClients(main);
        // Row 1 is the second client, who has an email and consent, so the pick is accepted.
        pick(main, pager, "Email", 1);
        pager.fragmentTabContacts.getView().findViewById(R.id.fragment_tag_contacts_send).performClick();
        // A paid plan shows the in-app mail fragment tagged "Mail" instead of starting an external
        // activity.
        Screens.idleUntil("the mail dialog", () -> main.getSupportFragmentManager().findFragmentByTag("Mail") instanceof FragmentDailogMailSend);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aClientWithoutEmailOrGuidOpensAndIsRefusedForEmailAndTheLastVisitIsTheLatestNote() throws Exception {
        MainActivity main = Screens.logIn(account("blank", client("g1", "firstname", "Ann", "email", "ann@example.com", "use_my_email", "1"),
                client("g2", "firstname", "Bob"))[0]);
        // Opening My Clients once first pulls the seeded clients into the local table before the
        // notes and the direct update.
        myClients(main);
        // Ann's older visit is entered first; Bob as an import or an older install leaves a client: no email, no guid.
        ClientLists.noteDaysAgo(main, "Ann", 9);
        ClientLists.noteDaysAgo(main, "Ann", 2);
        // Writes straight into the local table, outside any sync, so the client ends up with
        // neither email nor guid.
        new DatabaseconectionApiDemo(main).Update(TagValues.TABLE_CLIENTS, new String[]{"email", "guid"}, new String[]{null, null},
                "first_name = ?", new String[]{"Bob"});
        // Opening My Clients again reloads the lists from the changed table.
        FragmentTabViewpager pager = myClients(main);
        showTab(main, pager, 0);
        ListView lastVisit = list(pager.fragmentTabClients);
        // A client without notes is dated by its own timestamp (today); the other shows its latest
        // note, two days ago, not the older nine-day one.
        assertEquals(List.of(day(0) + "|Bob", ClientLists.dateDaysAgo(2) + "|Ann"), rows(pager.fragmentTabClients));
        lastVisit.performItemClick(null, 0, 0);
        assertEquals("Bob", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.client_detail_txt_name)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Email mode refuses Bob with the blank-email alert, from his row and from his checkbox on both tabs.
        pick(main, pager, "Email");
        lastVisit.performItemClick(null, 0, 0);
        // Each refusal leaves an alert that must be dismissed before the next tap finds the right
        // latest dialog.
        showing(main.getString(R.string.str_validation_blank_email)).dismiss();
        box(lastVisit, 0).performClick();
        showing(main.getString(R.string.str_validation_blank_email)).dismiss();
        // Picking Delete drops the Email mode's picks along with their count.
        lastVisit.performItemClick(null, 1, 1);
        // Row 1 is accepted in Email mode, so its checkbox is set in the adapter's data.
        assertTrue(box(lastVisit, 1).isChecked());
        pick(main, pager, "Delete");
        // A fresh row view is built by box, so the cleared check comes from the adapter's state,
        // not a stale view.
        assertFalse(box(lastVisit, 1).isChecked());

        showTab(main, pager, 1);
        pick(main, pager, "Email");
        // On CONTACTS the client without email is row 1, so the same refusal must appear from that
        // tab too.
        box(list(pager.fragmentTabContacts), 1).performClick();
        showing(main.getString(R.string.str_validation_blank_email)).dismiss();
    }

    /**
     * Asks the adapter for a new row view at that position, so the box shows the adapter's current
     * check state even for rows not on screen.
     */
    static CheckBox box(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.import_contact_checkbox);
    }

    /** A new account (free plan) whose cloud backup holds these clients, as another install left them; {email, key}. */
    static String[] account(String name, JsonObject... clients) throws Exception {
        // Each test passes its own name so every test gets a distinct account.
        String email = Screens.newEmail(name);
        // The account key comes from the "key" field of the account creation reply and is needed
        // for every sync call below.
        String key = GSON.fromJson(Screens.createAccount(email, "secret1"), JsonObject.class).get("key").getAsString();
        // An empty deletion list uploads the clients without removing anything.
        cloud(key, "", clients);
        return new String[]{email, key};
    }

    /** Syncs as another install of the app does (these clients, the deletions); the server's reply with all it holds. */
    static JsonObject cloud(String key, String deletelist, JsonObject... clients) throws Exception {
        // Only the clients' JSON is URL-encoded; key and deletelist go into the form body as they
        // are, so they must not contain "&" or "=".
        return GSON.fromJson(Screens.post(TagValues.SYNC_URL, "app=salonclientdata&getall=1&key=" + key + "&deletelist="
                + deletelist + "&clients=" + URLEncoder.encode(GSON.toJson(clients), "UTF-8")), JsonObject.class);
    }

    /** The first names of the clients the server holds for the account. */
    static List<String> cloudNames(String key) throws Exception {
        List<String> names = new ArrayList<>();
        // Calling cloud with no clients and no deletions changes nothing and just reads back the
        // full list.
        for (com.google.gson.JsonElement c : cloud(key, "").getAsJsonArray("clients")) {
            names.add(c.getAsJsonObject().get("firstname").getAsString());
        }
        return names;
    }

    /** A client as the sync carries it: its guid (thekey "k" + guid, added now) and field, value pairs. */
    static JsonObject client(String guid, String... fields) {
        JsonObject client = new JsonObject();
        client.addProperty("guid", guid);
        client.addProperty("thekey", "k" + guid);
        // The current time in epoch seconds; a "timestamp" pair in fields replaces it, as the
        // list-order test does with noon values.
        client.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Fields come as name, value pairs and must be even in number, or fields[i + 1] runs past
        // the array.
        for (int i = 0; i < fields.length; i += 2) {
            client.addProperty(fields[i], fields[i + 1]);
        }
        return client;
    }

    /** Chooses the Marketing menu's item (none when null), then taps the CONTACTS rows. */
    static void pick(MainActivity main, FragmentTabViewpager pager, String mode, int... rows) throws InterruptedException {
        if (mode != null) {
            main.mImageViewMore.performClick();
            // Menu positions follow this fixed order, so the list must match the Marketing menu's
            // items.
            int item = List.of("Email", "Text Message", "Delete", "Cancel").indexOf(mode);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        }
        for (int row : rows) {
            // Row numbers are positions in the CONTACTS list; each tap goes through the mode's
            // checks, which may accept the row or show an alert.
            list(pager.fragmentTabContacts).performItemClick(null, row, row);
        }
    }

    /** Adds a client with this first name through the add sheet that the button opens. */
    static void addClient(MainActivity main, java.util.function.Supplier<View> addButton, String firstName)
            throws InterruptedException {
        // The supplier looks the button up only now, after the tab's view exists.
        addButton.get().performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_first_name)).setText(firstName);
        sheet.findViewById(R.id.add_edit_client_txt_save).performClick();
        settle(main);
    }

    /**
     * The preferences file that saveInstall, wipe and restoreInstall read and replace.
     */
    private static final String PREFS = "evrania_prefs";

    /** What an install of the app keeps: its preferences and its client rows. */
    static Object[] saveInstall(MainActivity main) {
        // The preferences are copied into a new map so the later wipe cannot empty the snapshot;
        // the second element is the client table's rows.
        return new Object[]{new java.util.HashMap<>(main.getSharedPreferences(PREFS, 0).getAll()),
                new DatabaseconectionApiDemo(main).read("SELECT * FROM " + TagValues.TABLE_CLIENTS).getmRow()};
    }

    /** Empties the app's data as a new install has it: the database's rows and the preferences. */
    static void wipe(MainActivity main) {
        main.clearApplicationData();
        // commit writes synchronously, so the next login reads empty preferences.
        main.getSharedPreferences(PREFS, 0).edit().clear().commit();
    }

    @SuppressWarnings("unchecked")
    static void restoreInstall(MainActivity main, Object[] install) {
        // Restores onto an emptied install so no value from the current one remains.
        wipe(main);
        SharedPreferences.Editor prefs = main.getSharedPreferences(PREFS, 0).edit();
        for (Map.Entry<String, ?> entry : ((Map<String, ?>) install[0]).entrySet()) {
            Object value = entry.getValue();
            // Values are put back by their runtime type; anything else goes back as its
            // String.valueOf text.
            if (value instanceof Boolean) {
                prefs.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                prefs.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                prefs.putLong(entry.getKey(), (Long) value);
            } else {
                prefs.putString(entry.getKey(), String.valueOf(value));
            }
        }
        // Committed before the rows are inserted, so both are in place before the next launch
        // reads them.
        prefs.commit();
        // Each saved row is reinserted with its own column names and string values.
        for (LinkedHashMap<String, String> row : (List<LinkedHashMap<String, String>>) install[1]) {
            new DatabaseconectionApiDemo(main).insertwithreturnid(TagValues.TABLE_CLIENTS, row.keySet().toArray(new String[0]),
                    row.values().toArray(new String[0]));
        }
    }

    /** Noon of the day that many days ago, in epoch seconds. */
    static String noon(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Only hour and minute are set, so seconds and milliseconds keep the current time's; the
        // value still falls inside noon's first minute, and adding 60 seconds stays on the same
        // day.
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        return String.valueOf(day.getTimeInMillis() / 1000);
    }

    /** The LAST VISIT header of that day. */
    static String day(int daysAgo) {
        // Formats in the default time zone, giving the same day that noon(daysAgo) falls on, as
        // the LAST VISIT headers show it.
        return new SimpleDateFormat("MM/dd/yy").format(new Date(Long.parseLong(noon(daysAgo)) * 1000));
    }

    /** Opens My Clients from the drawer and waits for its first sync and lists; closes the free plan's notice. */
    static FragmentTabViewpager myClients(MainActivity main) throws InterruptedException {
        return myClients(main, main.mRelativeLayoutClients);
    }

    /** Opens My Clients with the view (a drawer item or a tile), as myClients(main) does. */
    static FragmentTabViewpager myClients(MainActivity main, View opener) throws InterruptedException {
        opener.performClick();
        FragmentTabViewpager pager = Screens.awaitFront(main, FragmentTabViewpager.class);
        // Waits for the first full sync to have run and finished, so the lists hold the cloud's
        // clients.
        Screens.idleUntil("the sync", () -> main.isSyncAllContacts && !main.isSyncServiceRunning);
        settle(main);
        // The free plan's upgrade notice covers the screen; its negative button closes it when it
        // appears.
        Dialog notice = showing("Upgrade to send");
        if (notice != null) {
            ((AlertDialog) notice).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        return pager;
    }

    /** Lets the screens' delayed reloads run (a second of the looper's clock) and the list loads end. */
    static void settle(MainActivity main) throws InterruptedException {
        // A target one second ahead on the looper's clock, long enough for the screens' delayed
        // reloads.
        long end = SystemClock.uptimeMillis() + 1000;
        Screens.idleUntil("the lists", () -> {
            // Each poll moves the fake clock 80 ms, running posted and delayed tasks that are due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
            // Done only when the second has passed, no sync is running and the AsyncTask pool has
            // no active work.
            return SystemClock.uptimeMillis() >= end && !main.isSyncServiceRunning
                    && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
        });
        Screens.idleUntil("the list loads", () -> true);
    }

    static void showTab(MainActivity main, FragmentTabViewpager pager, int position) throws InterruptedException {
        ((TabLayout) pager.getView().findViewById(R.id.tabLayout)).getTabAt(position).select();
        settle(main);
    }

    static ListView list(Fragment tab) {
        // Both tabs hold their list under the platform's list id.
        return tab.getView().findViewById(android.R.id.list);
    }

    /** The tab's rows: "header|name" where a section starts, else the name. */
    static List<String> rows(Fragment tab) {
        ListView list = list(tab);
        List<String> rows = new ArrayList<>();
        // A hidden list or one without an adapter gives an empty result instead of failing, as an
        // empty tab does.
        for (int i = 0; list.getVisibility() == View.VISIBLE && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.header_text);
            String name = ((TextView) row.findViewById(R.id.listview_item__friendNameTextView)).getText().toString().trim();
            // The header is only visible on the first row of a section, e.g. "A|Al" then "Amy".
            rows.add(header.getVisibility() == View.VISIBLE ? header.getText() + "|" + name : name);
        }
        return rows;
    }

    /** The showing dialog with the text, the latest first; null when there is none. */
    static Dialog showing(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the most recently shown dialog back, so the newest match wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            List<String> texts = new ArrayList<>();
            // Dialogs no longer showing contribute no texts and so are passed over.
            if (dialogs.get(i).isShowing()) {
                Screens.collectTexts(dialogs.get(i).getWindow().getDecorView(), texts);
            }
            if (String.join("\n", texts).contains(text)) {
                return dialogs.get(i);
            }
        }
        return null;
    }
}
