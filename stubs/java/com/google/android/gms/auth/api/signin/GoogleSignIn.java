package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services' GoogleSignIn: reads the account from the result of the
 * sign-in screen. A sign-in is cancelled unless an account was handed to the stand-in, either by
 * a test through {@link #setTestAccount} or by the start through the system property
 * {@code evrania.social.account} ("id,name,email", read once).
 */
public final class GoogleSignIn {

    static final String EXTRA_ID = "evrania.google.id";
    static final String EXTRA_NAME = "evrania.google.name";
    static final String EXTRA_EMAIL = "evrania.google.email";
    /** The status code of a cancelled sign-in. */
    static final int SIGN_IN_CANCELLED = 12501;

    static String[] account = parse(System.getProperty("evrania.social.account"));
    static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    /** Hands the stand-in the account a sign-in returns; null id: sign-ins are cancelled. */
    public static void setTestAccount(String id, String name, String email) {
        account = id == null ? null : new String[]{id, name, email};
    }

    private static String[] parse(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",", 3);
        return new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : "", parts.length > 2 ? parts[2].trim() : ""};
    }

    /** The account signed in last, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The context is ignored and the account is held only in memory; Play services keeps it
        // across restarts.
        return lastSignedIn;
    }

    /**
     * The account in the sign-in screen's result data; when there is none (a cancelled sign-in)
     * the task's getResult throws.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        final GoogleSignInAccount signedIn = data != null && data.hasExtra(EXTRA_ID)
                ? new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_NAME),
                data.getStringExtra(EXTRA_EMAIL))
                : null;
        if (signedIn != null) {
            lastSignedIn = signedIn;
        }
        return new Task<GoogleSignInAccount>() {
            @Override
            public GoogleSignInAccount getResult() {
                if (signedIn == null) {
                    // This is a plain RuntimeException with the code in its message; Play services
                    // wraps an ApiException that carries it.
                    throw new RuntimeException(SIGN_IN_CANCELLED + ": sign-in cancelled");
                }
                return signedIn;
            }
        };
    }
}
