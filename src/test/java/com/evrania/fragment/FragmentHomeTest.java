/*
 * Tests the dashboard against accounts prepared on the server with helpers from
 * FragmentTabViewpagerTest: account creates a user with given clients, logIn opens the app, and
 * dashboard opens the home fragment and waits for the first contact sync. The tests cover adding
 * clients, the four counts and their rings, the seven-day visit chart, the tiles that open each
 * list, and the user info check after login. That check either shows the plan-expired dialog or
 * asks for consent to texts, depending on the plan set up through pay. userInfo and lapsed read
 * the account state straight from the server.
 */
package com.evrania.fragment;

import static com.evrania.fragment.FragmentTabViewpagerTest.account;
import static com.evrania.fragment.FragmentTabViewpagerTest.client;
import static com.evrania.fragment.FragmentTabViewpagerTest.noon;
import static com.evrania.fragment.FragmentTabViewpagerTest.rows;
import static com.evrania.fragment.FragmentTabViewpagerTest.settle;
import static com.evrania.fragment.FragmentTabViewpagerTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.TagValues;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.imanoweb.calendarview.CustomCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The dashboard: its add button, counts, rings, chart and tiles, and the user info check after login. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    @Test
    public void addsClientsFromTheDashboardAndFromMyClientsButNotOneWithoutAName() throws Exception {
        // Index 0 is what logIn takes and index 1 is the key used by the direct server calls.
        String[] account = account("add");
        MainActivity main = Screens.logIn(account[0]);
        View home = dashboard(main);
        home.findViewById(R.id.fragment_home_add_new_client_img).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.add_edit_client_txt_save).performClick();
        // Saving without a first name shows an alert; dismissing it leaves the add sheet still
        // showing.
        showing("Please enter first name").dismiss();
        assertTrue(sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.add_edit_client_et_first_name)).setText("Ann");
        sheet.findViewById(R.id.add_edit_client_txt_save).performClick();
        settle(main);
        // The all-clients count reads 1 once the save has settled.
        assertEquals("1", text(home, R.id.txt_count_all_client_value));

        FragmentTabViewpager pager = FragmentTabViewpagerTest.myClients(main, home.findViewById(R.id.fragment_home_rl_all_client));
        FragmentTabViewpagerTest.addClient(main, () -> pager.fragmentTabContacts.getView().findViewById(R.id.add_new_client_img), "Bob");
        // Rows read as section letter and name, so each client sits under its own initial.
        assertEquals(List.of("A|Ann", "B|Bob"), rows(pager.fragmentTabContacts));
        // The server's copy lists both names, showing both adds were uploaded.
        assertEquals(List.of("Ann", "Bob"), FragmentTabViewpagerTest.cloudNames(account[1]));
    }

    @Test
    public void countsRingsAndTheWeekOfVisitsShowTheClientsAndTheTilesOpenTheirLists() throws Exception {
        // Times are epoch seconds; day is 86400, the seconds in 24 hours.
        long now = System.currentTimeMillis() / 1000, day = 86400;
        // Calendar.MONTH is zero-based, so +1 gives the month number stored for g1's birthday,
        // putting it in this month.
        String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
        // g1 is seasonal with a birthday this month and was added at noon two days ago; the other
        // three were added 60 days ago.
        String[] account = account("home", client("g1", "firstname", "Ann", "seasonal", "1", "birthdayday", "1",
                        "birthdaymonth", month, "timestamp", noon(2)),
                client("g2", "firstname", "Bob", "timestamp", String.valueOf(now - 60 * day)),
                client("g3", "firstname", "Cid", "timestamp", String.valueOf(now - 60 * day)),
                client("g4", "firstname", "Dan", "timestamp", String.valueOf(now - 60 * day)));
        // Cid's last visit (a note) was yesterday, after one 50 days ago, Dan's 40 days ago; the notes' times are in seconds.
        Screens.post(TagValues.SYNC_URL, "app=salonclientdata&key=" + account[1] + "&notes=" + URLEncoder.encode(
                "[{\"guid\":\"n0\",\"thekey\":\"kn0\",\"client_id\":\"kg3\",\"note\":\"Cut\",\"last_updated\":\"" + (now - 50 * day)
                        + "\"},{\"guid\":\"n1\",\"thekey\":\"kn1\",\"client_id\":\"kg3\",\"note\":\"Cut\",\"last_updated\":\"" + noon(1)
                        + "\"},{\"guid\":\"n2\",\"thekey\":\"kn2\",\"client_id\":\"kg4\",\"note\":\"Dye\",\"last_updated\":\""
                        + (now - 40 * day) + "\"}]", "UTF-8"));
        MainActivity main = Screens.logIn(account[0]);
        View home = dashboard(main);
        // Four clients: one birthday, one seasonal, and two absent, g2 never seen since being
        // added 60 days ago and g4 last seen 40 days ago; g3, seen yesterday, is not absent.
        assertEquals(List.of("1 People", "4", "1", "2"), List.of(text(home, R.id.txt_count_birthday_client_value),
                text(home, R.id.txt_count_all_client_value), text(home, R.id.txt_count_seasonal_client_value),
                text(home, R.id.txt_count_absent_client_value)));
        List<Integer> rings = new ArrayList<>();
        for (int id : new int[]{R.id.circularProgressbar_birthday, R.id.circularProgressbar_all,
                R.id.circularProgressbar_seasonal, R.id.circularProgressbar_absent}) {
            rings.add(ReflectionHelpers.getField(home.findViewById(id), "progress"));
        }
        // Each ring is its count over all four clients: 1/4 = 25, 4/4 = 100, 1/4 = 25, 2/4 = 50.
        assertEquals(List.of(25, 100, 25, 50), rings);
        // Seven bars, six days ago to today: Ann was added two days ago, Cid came yesterday.
        List<Float> bars = new ArrayList<>();
        for (BarEntry bar : ((BarChart) home.findViewById(R.id.chart)).getData().getDataSets().get(0).getYVals()) {
            bars.add(bar.getVal());
        }
        // Index 4 is two days ago (g1 added) and index 5 is yesterday (g3's note); today, index 6,
        // has none.
        assertEquals(List.of(0f, 0f, 0f, 0f, 1f, 1f, 0f), bars);

        int[] tiles = {R.id.fragment_home_birthday_card, R.id.fragment_home_rl_all_client, R.id.fragment_home_rl_seasonal_client,
                R.id.fragment_home_rl_absent_client, R.id.fragment_home_tv_recent_clients};
        Class<?>[] lists = {FragmentBirthday.class, FragmentTabViewpager.class, FragmentSeasonalClient.class,
                FragmentAbsentClient.class, FragmentRecentClients.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Each tile must bring its own list class to the front, paired by index with tiles.
            Screens.awaitFront(main, lists[i].asSubclass(Fragment.class));
            main.onBackPressed();
            // Back must return to the home fragment, whose view is fetched again before the next
            // tile is clicked.
            home = Screens.awaitFront(main, FragmentHome.class).getView();
        }
        home.findViewById(R.id.fragment_home_calender_card).performClick();
        // The calendar card opens a dialog holding a CustomCalendarView.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_calendar_view) instanceof CustomCalendarView);
    }

    @Test
    public void userInfoCheckShowsThePlanExpiredDialogForALapsedPlanAndThenAsksNoConsent() throws Exception {
        String[] account = account("expired");
        // use_my_phone=0 is the same setting that makes the consent test ask, so the expired
        // dialog is seen taking its place.
        Screens.post(TagValues.UPDATE_USER, "app=salonclientdata&use_my_phone=0&key=" + account[1]);
        // Plan 8 for one second; the loop then polls the server's own clock, so the expiry is
        // judged by server time and not the test machine's.
        pay(account[1], "8", 1);
        while (!lapsed(account[1])) {
            Thread.sleep(200);
        }
        MainActivity main = Screens.logIn(account[0]);
        Screens.awaitFront(main, FragmentHome.class);
        Screens.idleUntil("the expiry dialog", () -> showing(main.getString(R.string.str_dialog_plan_expired_message)) != null);
        assertTrue(main.isExpired);
        // No consent dialog shows alongside the expiry.
        assertNull(showing("I agree"));
        ((android.app.AlertDialog) showing(main.getString(R.string.str_dialog_plan_expired_message)))
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button leads to the payment screen.
        Screens.awaitFront(main, FragmentPaymentDetail.class);
    }

    @Test
    public void userInfoCheckAsksForConsentToTextsWhenTheServerDoesAndSavesTheAnswer() throws Exception {
        String[] account = account("consent");
        Screens.post(TagValues.UPDATE_USER, "app=salonclientdata&use_my_phone=0&key=" + account[1]);
        // A one-day plan keeps the account current, so the check goes on to the consent question.
        pay(account[1], "2", 86400);
        MainActivity main = Screens.logIn(account[0]);
        Screens.awaitFront(main, FragmentHome.class);
        Screens.idleUntil("the consent dialog", () -> showing("I agree") != null);
        ((androidx.appcompat.app.AlertDialog) showing("I agree")).getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // Agreeing saves use_my_phone as "1", which the server's user info then reports.
        Screens.idleUntil("the answer saved", () -> userInfoHas(account[1], "\"use_my_phone\":\"1\""));
        assertFalse(main.isExpired);
        assertNull(showing(main.getString(R.string.str_dialog_plan_expired_message)));
    }

    /** Makes the account paid, as the payment screen does after a purchase: the plan, for that many seconds. */
    static void pay(String key, String plan, long seconds) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // purchase_date is now and expire_date is now plus seconds, both in epoch seconds; 86400
        // gives a plan ending a day later.
        Screens.post(TagValues.SAVE_USERPAYMENTDETAILS_NEW, "app=salonclientdata&os_type=2&transaction_receipt=GPA.1234&key="
                + key + "&plan_id=" + plan + "&purchase_date=" + now + "&expire_date=" + (now + seconds));
    }

    private static String userInfo(String key) throws Exception {
        return Screens.post(TagValues.GET_USERINFO, "app=salonclientdata&key=" + key);
    }

    private static boolean userInfoHas(String key, String text) {
        try {
            return userInfo(key).contains(text);
        } catch (Exception e) {
            // Turns the checked exception into an AssertionError so the check fits in the
            // idleUntil lambda that calls it.
            throw new AssertionError(e);
        }
    }

    /** Whether the server's time has passed the plan's expiry. */
    private static boolean lapsed(String key) throws Exception {
        com.google.gson.JsonObject info = new com.google.gson.Gson().fromJson(userInfo(key), com.google.gson.JsonObject.class);
        // current_date is a "yyyy-MM-dd HH:mm:ss" string parsed in the default time zone, while
        // expire_date is already in epoch seconds; the plan has lapsed once the first, cut to
        // seconds, is past the second.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(info.get("current_date").getAsString()).getTime() / 1000
                > info.get("expire_date").getAsLong();
    }

    /** Opens the dashboard from the drawer and waits for its first sync; its view. */
    static View dashboard(MainActivity main) throws InterruptedException {
        main.mRelativeLayoutDashboard.performClick();
        View home = Screens.awaitFront(main, FragmentHome.class).getView();
        // Counts read after this reflect the synced clients, since the method waits for
        // isSyncAllContacts and then settles.
        Screens.idleUntil("the sync", () -> main.isSyncAllContacts);
        settle(main);
        return home;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
