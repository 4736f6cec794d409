package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's AccessToken: the token of a signed-in user, carrying the
 * user's public profile (id, name, email) that a {@link GraphRequest} for "me" answers with.
 */
public class AccessToken {

    private static AccessToken current;

    private final String userId;
    final String name;
    final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    /** The token of the signed-in user, or null when nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Only stored; the SDK also persists and broadcasts it.
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
