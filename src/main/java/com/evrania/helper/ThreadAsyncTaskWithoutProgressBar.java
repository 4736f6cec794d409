package com.evrania.helper;

import android.app.Activity;

import org.apache.http.NameValuePair;

import java.util.List;

/** SKELETON: to be completed (issue 3). */
public class ThreadAsyncTaskWithoutProgressBar {

    public interface OnTaskCompleted {
        void onTaskCompleted(String url, Object result);
    }

    public ThreadAsyncTaskWithoutProgressBar(OnTaskCompleted listener, Activity activity, Object vo, String jsonBody, String url,
                                             List<NameValuePair> pairs, boolean flag, String extra) {
    }

    public void execute(String... params) {
    }
}
