package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook Android SDK's CallbackManager. The stand-in
 * {@link com.facebook.login.LoginManager} answers its callback itself, without an activity, so no
 * activity result is ever Facebook's.
 */
public interface CallbackManager {

    /** Returns whether the result was Facebook's: never here. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes callback managers. */
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the SDK returns true for results that belong to its own
                    // requests.
                    return false;
                }
            };
        }
    }
}
