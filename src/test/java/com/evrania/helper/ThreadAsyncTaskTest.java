/*
 * Runs ThreadAsyncTask against the server and checks what its listener receives. A form-encoded
 * signup and a JSON login both come back parsed as Login objects. A request to a port where
 * nothing listens gives a null result and the connection-issue toast. run collects the listener's
 * two arguments and idles the main looper until they arrive.
 */
package com.evrania.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.evrania.Screens;
import com.evrania.vo.Login;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class ThreadAsyncTaskTest {

    /** Runs the task and waits on the main looper for its answer: {tag, result}. */
    private static Object[] run(Function<ThreadAsyncTask.OnTaskCompleted, ThreadAsyncTask> task) throws InterruptedException {
        // Slot 0 holds the tag the listener gets, which these tests expect to be the request URL.
        // Slot 1 holds the parsed result.
        Object[] answer = new Object[2];
        task.apply((url, result) -> {
            answer[0] = url;
            answer[1] = result;
        }).execute("");
        // Only the tag is awaited, because on failure the result stays null and could not signal
        // the end.
        Screens.idleUntil("the answer", () -> answer[0] != null);
        return answer;
    }

    @Test
    public void aFormSignUpAndAJsonLoginComeBackAsLoginObjects() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String email = Screens.newEmail("task");
        List<NameValuePair> form = Arrays.asList(new BasicNameValuePair("email", email),
                new BasicNameValuePair("pass", "secret3"), new BasicNameValuePair("fname", "Tia"),
                new BasicNameValuePair("lname", "Task"), new BasicNameValuePair("type", "0"));
        // The signup sends the name-value pairs with an empty JSON string. The login below sends a
        // JSON body with an empty pair list and the opposite flag.
        Object[] signUp = run(l -> new ThreadAsyncTask(l, activity, new Login(), "", TagValues.SIGNUP_URL, form, true, ""));
        assertEquals(TagValues.SIGNUP_URL, signUp[0]);
        Login account = (Login) signUp[1];
        // The answer is parsed into the given Login object, and user_data echoes the email and
        // first name sent.
        assertEquals("success", account.getAction());
        assertEquals(email, account.getUser_data().getSignUpEmail());
        assertEquals("Tia", account.getUser_data().getSignUpFirstname());

        String json = "{\"app\":\"salonclientdata\",\"email\":\"" + email + "\",\"pass\":\"secret3\"}";
        Login login = (Login) run(l -> new ThreadAsyncTask(l, activity, new Login(), json, TagValues.LOGIN_URL,
                new ArrayList<>(), false, ""))[1];
        assertEquals("success", login.getAction());
        // Both answers carry the same key, which ties the login to the account just signed up.
        assertEquals(account.getKey(), login.getKey());
    }

    @Test
    public void withNothingListeningTheListenerGetsNullAndTheToastTells() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int port;
        // Binding to port 0 picks a free port. The socket is closed at once, so nothing listens
        // there when the task connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/login";
        Object[] answer = run(l -> new ThreadAsyncTask(l, activity, new Login(), "{}", url, new ArrayList<>(), false, "", true));
        // The listener still gets the URL as its tag on failure, with a null result.
        assertEquals(url, answer[0]);
        assertNull(answer[1]);
        assertEquals(activity.getString(com.evrania.R.string.str_server_connection_issue), ShadowToast.getTextOfLatestToast());
    }
}
