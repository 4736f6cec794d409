package com.evrania;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Keeps the app's version name and counts the app's activities in front, for the push service.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set to true again on every process start in onCreate.
     */
    public static boolean isFirstTime = true;
    private static int mActivitiesVisible = 0;
    private String mStringVersion = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // A new process (a new app under the tests) starts with nothing in front and its first run.
        mActivitiesVisible = 0;
        isFirstTime = true;
        try {
            // The versionName from the app's own package; if the lookup fails, the version stays
            // "".
            mStringVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Registering in onCreate lets the count cover every activity from the first one on.
        registerActivityLifecycleCallbacks(this);
    }

    /** The number of the app's activities in front; 0 when the app is in the background. */
    public static int getActivitiesVisible() {
        return mActivitiesVisible;
    }

    public String getmStringVersion() {
        return mStringVersion;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume and pause come in pairs per activity. The count goes up by one for each activity
        // in front and down again when it pauses.
        mActivitiesVisible++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mActivitiesVisible--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
