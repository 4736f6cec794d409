package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook Android SDK's FacebookSdk: there is nothing to set up, so
 * initialising does nothing.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Does nothing here; the SDK sets itself up when this is called.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
