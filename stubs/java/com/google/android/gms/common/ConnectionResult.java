package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Stand-in for Google Play services' ConnectionResult: why a connection failed and the intent
 * that may resolve it. The stand-in client never fails to connect, so none is made here.
 */
public class ConnectionResult {

    private final PendingIntent resolution;

    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
