package com.crashlytics.android;

/**
 * Stand-in for Fabric Crashlytics: no crash reports are sent, so the calls do nothing.
 */
public final class Crashlytics {

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }
}
