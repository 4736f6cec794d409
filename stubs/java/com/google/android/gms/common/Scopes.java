package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' Scopes: the OAuth scope names the app asks for.
 */
public final class Scopes {

    public static final String PROFILE = "profile";
    public static final String PLUS_ME = "https://www.googleapis.com/auth/plus.me";

    private Scopes() {
    }
}
