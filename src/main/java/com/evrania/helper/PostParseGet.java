package com.evrania.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The exchange with the app's web API: POSTs a request and parses the JSON reply into a value
 * object; also tells whether the device is online.
 */
public class PostParseGet {

    /**
     * The connect timeout is 15 seconds, and the read timeout is 60 seconds.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 60000;

    /** Worker threads for the tasks; daemon threads, so they never keep the process alive. */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PostParseGet");
        thread.setDaemon(true);
        return thread;
    });

    /** True when the active network is connected. */
    public static boolean isInternetOncheck(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Runs {@link #postData} on a worker thread and hands its result (the parsed object or null)
     * to done on the main thread.
     */
    static void postInBackground(final String url, final String jsonBody, final List<NameValuePair> pairs,
                                 final Object vo, final Consumer<Object> done) {
        // The handler is bound to the main looper, so done runs on the main thread whichever
        // thread called this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Object result = postData(url, jsonBody, pairs, vo);
            // done gets null when the request or the parse failed.
            mainHandler.post(() -> done.accept(result));
        });
    }

    /**
     * POSTs jsonBody as application/json when it is not empty, else the pairs as a form, and
     * parses the reply's JSON object into a new object of vo's class. Null when the exchange or the
     * parse fails.
     */
    public static Object postData(String url, String jsonBody, List<NameValuePair> pairs, Object vo) {
        if (url == null || vo == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            byte[] body;
            String contentType;
            // A non-empty jsonBody takes priority, and the pairs are then ignored.
            if (jsonBody != null && !jsonBody.isEmpty()) {
                body = jsonBody.getBytes(StandardCharsets.UTF_8);
                contentType = "application/json; charset=UTF-8";
            } else {
                // Null pairs give an empty form body.
                body = formEncode(pairs).getBytes(StandardCharsets.UTF_8);
                contentType = "application/x-www-form-urlencoded; charset=UTF-8";
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            // The length is the byte count after UTF-8 encoding; "é" counts as 2 bytes.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // An error status may still carry the server's JSON answer (its error message).
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // An error status may come with no body, and then the result is null.
            if (in == null) {
                return null;
            }
            String reply = readAll(in).trim();
            // A reply that is not a JSON object, such as an HTML page, an array or an empty body,
            // gives null.
            if (!reply.startsWith("{")) {
                return null;
            }
            // vo only supplies the class. A new object is returned, and vo is left as it was.
            return new Gson().fromJson(reply, vo.getClass());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including failures and early returns.
                connection.disconnect();
            }
        }
    }

    private static String formEncode(List<NameValuePair> pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        // The stream is closed when reading ends, even on failure.
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // Decoding once at the end keeps multi-byte characters whole when they span two reads.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
