package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Google Play services' sign-in screen: it shows nothing and at once returns the
 * account its intent carries (RESULT_OK, the intent itself as data), or RESULT_CANCELED when it
 * carries none. Opened through {@link GoogleSignInApi#getSignInIntent}.
 */
public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(GoogleSignIn.EXTRA_ID)) {
            setResult(RESULT_OK, getIntent());
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
