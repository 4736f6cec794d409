package com.evrania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrania.helper.TagValues;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** What the tests and the start share: driving the app as a person would, and reading the screen. */
public final class Screens {

    /**
     * Counts the accounts made in this run; newEmail adds nanoTime so addresses also differ from
     * earlier runs against the same server.
     */
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    private Screens() {
    }

    /** Signs the installed package, as a device's installer does, so the splash can read its signature. */
    public static void signPackage() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Replaces whatever signatures the package had, so every launch sees the same single one.
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
    }

    /** Starts the app from its launcher activity and lets the splash hand over to MainActivity. */
    public static MainActivity launchApp() throws InterruptedException {
        // Order matters: the package is signed before the splash reads it, and the old connection
        // and snack bar queue are dropped before any screen runs.
        signPackage();
        forgetDatabaseConnection();
        forgetSnackbars();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash must hand over within 10 seconds or the test fails.
        Intent next = awaitNextActivity(splash, 10_000);
        // MainActivity is built from the splash's own intent, so any extras it set arrive.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Closes the database helper's process-wide connection: a new install under test has its own
     * database file, which a connection left open by an earlier test would hide.
     */
    public static void forgetDatabaseConnection() {
        try {
            java.lang.reflect.Field field = com.evrania.db.DatabaseconectionApiDemo.class.getDeclaredField("db");
            field.setAccessible(true);
            android.database.sqlite.SQLiteDatabase db = (android.database.sqlite.SQLiteDatabase) field.get(null);
            if (db != null) {
                db.close();
            }
            // Clearing the field keeps the next use from finding the closed connection.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Forgets the process-wide snack bar queue: a snack bar still up when an earlier test ended never
     * times out (its looper was reset), and would hold back every later one.
     */
    public static void forgetSnackbars() {
        try {
            java.lang.reflect.Field field = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            field.setAccessible(true);
            // Clearing the field drops the old manager and its queue with it.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the activity has started another one, or fails after the time. */
    public static Intent awaitNextActivity(Activity activity, long millis) throws InterruptedException {
        // A wall-clock deadline. Each round runs what the main looper holds, then sleeps 50 ms so
        // work on other threads can post back.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started within " + millis + " ms");
    }

    /**
     * Idles the main looper (where the server's replies arrive) until the condition holds, or fails.
     * The looper's clock moves on as real time does, so the screens' delayed posts run too.
     */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper's clock on by 20 ms, so posts delayed by that much
            // become due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // passes; the message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The fragment in the main container. */
    public static Fragment front(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_relative_container);
    }

    /** Waits until the fragment in front is of the class. */
    public static <T extends Fragment> T awaitFront(MainActivity main, Class<T> type) throws InterruptedException {
        idleUntil(type.getSimpleName(), () -> type.isInstance(front(main)));
        // front is read again after the wait; nothing runs between the check and this line.
        return type.cast(front(main));
    }

    /** A new email address for each account a test makes, as the server keeps its accounts. */
    public static String newEmail(String name) {
        // For example, newEmail("drawer") gives "drawer1.<nanoTime>@example.com" on the run's
        // first call.
        return name + ACCOUNTS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Makes an account on the server as a form sign-up elsewhere would; returns the reply. */
    public static String createAccount(String email, String password) throws Exception {
        // The email and password are URL-encoded so that characters such as "@" or "+" reach the
        // server intact ("@" goes as "%40").
        return post(TagValues.SIGNUP_URL, "app=salonclientdata&type=0&id=0&fname=Sam&lname=Stylist&email=" + URLEncoder.encode(email, "UTF-8")
                + "&pass=" + URLEncoder.encode(password, "UTF-8") + "&mobile_no=5551234567&use_my_phone=1&use_my_email=1&package_id=1");
    }

    /** Makes a new account, launches the app and logs in through the login screen; returns MainActivity. */
    public static MainActivity logInNewUser(String name) throws Exception {
        String email = newEmail(name);
        createAccount(email, "secret1");
        return logIn(email);
    }

    /**
     * Makes a new account that has bought the server's plan planId (e.g. "5": Premium, 500 texts a month),
     * as the payment screen reports a purchase to SAVE_USERPAYMENTDETAILS_NEW, then logs in; returns MainActivity.
     */
    public static MainActivity logInNewPaidUser(String name, String planId) throws Exception {
        String email = newEmail(name);
        // Pulls the key out of the JSON reply, so {"key":"abc",...} gives "abc". If the reply has
        // no such key, replaceAll finds no match and returns the whole reply unchanged.
        String key = createAccount(email, "secret1").replaceAll(".*\"key\":\"([^\"]*)\".*", "$1");
        post(TagValues.SAVE_USERPAYMENTDETAILS_NEW, "app=salonclientdata&key=" + key + "&plan_id=" + planId
                + "&transaction_receipt=test-receipt");
        return logIn(email);
    }

    /** Launches the app and logs in with the account's email and "secret1"; returns MainActivity. */
    public static MainActivity logIn(String email) throws Exception {
        MainActivity main = launchApp();
        View login = awaitFront(main, com.evrania.fragment.FragmentLogin.class).getView();
        ((TextView) login.findViewById(R.id.fragment_login_username)).setText(email);
        ((TextView) login.findViewById(R.id.fragment_login_password)).setText("secret1");
        login.findViewById(R.id.fragment_login_btn_login).performClick();
        // Both conditions must hold: the login flag stored and the login screen no longer in
        // front.
        idleUntil("login", () -> new com.evrania.helper.PreferenceHelper(main).getIsLogin()
                && !(front(main) instanceof com.evrania.fragment.FragmentLogin));
        // A new user's login clears the old data on the AsyncTask queue: wait until it has run.
        java.util.concurrent.CountDownLatch queued = new java.util.concurrent.CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in queue order, so this latch opens only after
        // the tasks queued before it have finished.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        assertTrue(queued.await(15, java.util.concurrent.TimeUnit.SECONDS));
        return main;
    }

    /** Posts a form to the server and returns its reply. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For an HTTP error status getInputStream throws, so a refused post fails the calling
        // test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The message of the dialog while it shows; null when there is none. */
    public static String message(android.app.Dialog dialog) {
        // null when there is no dialog, it is hidden, or it has no message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The texts of the visible text views under the view, in drawing order. */
    public static void collectTexts(View view, List<String> texts) {
        // INVISIBLE and GONE views are both skipped, along with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
