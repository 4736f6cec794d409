package com.evrania.helper;

import android.app.Activity;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * One request to the app's web API without any progress dialog: POSTs the JSON body (or the
 * pairs as a form) off the main thread and hands the parsed VO, or null on failure, to the
 * listener on the main thread, with the URL as the tag.
 */
public class ThreadAsyncTaskWithoutProgressBar {

    /**
     * Same signature as ThreadAsyncTask's listener, so one method can implement both interfaces.
     */
    public interface OnTaskCompleted {
        void onTaskCompleted(String url, Object result);
    }

    private final OnTaskCompleted listener;
    private final Object vo;
    private final String jsonBody;
    private final String url;
    private final List<NameValuePair> pairs;

    public ThreadAsyncTaskWithoutProgressBar(OnTaskCompleted listener, Activity activity, Object vo, String jsonBody, String url,
                                             List<NameValuePair> pairs, boolean flag, String extra) {
        this.listener = listener;
        this.vo = vo;
        this.jsonBody = jsonBody;
        this.url = url;
        this.pairs = pairs;
    }

    public void execute(String... params) {
        // Failure reaches the listener as null, with no toast or dialog.
        PostParseGet.postInBackground(url, jsonBody, pairs, vo, result -> {
            if (listener != null) {
                listener.onTaskCompleted(url, result);
            }
        });
    }
}
