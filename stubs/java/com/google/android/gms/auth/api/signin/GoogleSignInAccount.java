package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' GoogleSignInAccount: the id, display name and email of a
 * signed-in Google account.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String id, String displayName, String email) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
