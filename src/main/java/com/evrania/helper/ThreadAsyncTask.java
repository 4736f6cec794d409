package com.evrania.helper;

import android.app.Activity;
import android.widget.Toast;

import com.evrania.R;
import com.evrania.com.salcon.view.ProgressHUD;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * One request to the app's web API, run off the main thread: POSTs the JSON body (or the pairs
 * as a form) to the URL, parses the reply into a new object of the VO's class and hands it, or
 * null on failure, to the listener on the main thread, with the URL as the tag. A progress
 * dialog shows while it runs when the caller asks for one.
 */
public class ThreadAsyncTask {

    /**
     * The URL is passed back so one listener can serve several requests and tell the replies
     * apart.
     */
    public interface OnTaskCompleted {
        void onTaskCompleted(String url, Object result);
    }

    private final OnTaskCompleted listener;
    private final Activity activity;
    private final Object vo;
    private final String jsonBody;
    private final String url;
    private final List<NameValuePair> pairs;
    private final boolean showProgress;
    private final boolean isToastShouldDisplay;
    private ProgressHUD mProgressHUD;

    public ThreadAsyncTask(OnTaskCompleted listener, Activity activity, Object vo, String jsonBody, String url,
                           List<NameValuePair> pairs, boolean showProgress, String extra) {
        // This constructor never shows the failure toast.
        this(listener, activity, vo, jsonBody, url, pairs, showProgress, extra, false);
    }

    /** isToastShouldDisplay: a failed exchange also shows a "could not reach the server" toast. */
    public ThreadAsyncTask(OnTaskCompleted listener, Activity activity, Object vo, String jsonBody, String url,
                           List<NameValuePair> pairs, boolean showProgress, String extra, boolean isToastShouldDisplay) {
        this.listener = listener;
        this.activity = activity;
        this.vo = vo;
        this.jsonBody = jsonBody;
        this.url = url;
        this.pairs = pairs;
        this.showProgress = showProgress;
        this.isToastShouldDisplay = isToastShouldDisplay;
    }

    public void execute(String... params) {
        // No dialog for a missing or finishing activity, because showing one there can throw.
        if (showProgress && activity != null && !activity.isFinishing()) {
            mProgressHUD = ProgressHUD.showDialog(activity, true, false, null);
        }
        PostParseGet.postInBackground(url, jsonBody, pairs, vo, this::onPostExecute);
    }

    private void onPostExecute(Object result) {
        // mProgressHUD is only set when activity is non-null. Dismissing a dialog of a destroyed
        // activity can throw, so it is skipped then.
        if (mProgressHUD != null && mProgressHUD.isShowing() && !activity.isDestroyed()) {
            mProgressHUD.dismiss();
        }
        // The toast is shown in addition to the listener call, which still receives null.
        if (result == null && isToastShouldDisplay && activity != null) {
            Toast.makeText(activity, R.string.str_server_connection_issue, Toast.LENGTH_SHORT).show();
        }
        // Called even on failure, so the listener must handle a null result.
        if (listener != null) {
            listener.onTaskCompleted(url, result);
        }
    }
}
