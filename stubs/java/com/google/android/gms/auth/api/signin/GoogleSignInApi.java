package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' GoogleSignInApi ({@code Auth.GoogleSignInApi}): the intent
 * of the sign-in screen, and signing out.
 */
public final class GoogleSignInApi {

    /**
     * The intent of the stand-in sign-in screen ({@link SignInHubActivity}). It carries the account
     * handed to the stand-in, if any; the screen returns it as its result (RESULT_OK), or
     * RESULT_CANCELED without one. A test may deliver this same intent back as the result data.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(client.getContext(), SignInHubActivity.class);
        String[] account = GoogleSignIn.account;
        if (account != null) {
            intent.putExtra(GoogleSignIn.EXTRA_ID, account[0]);
            intent.putExtra(GoogleSignIn.EXTRA_NAME, account[1]);
            intent.putExtra(GoogleSignIn.EXTRA_EMAIL, account[2]);
        }
        return intent;
    }

    /** Signs the last account out. */
    public void signOut(GoogleApiClient client) {
        // Returns nothing here; Play services gives a PendingResult to wait on.
        GoogleSignIn.lastSignedIn = null;
    }
}
