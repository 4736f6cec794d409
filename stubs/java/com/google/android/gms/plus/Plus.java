package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google+'s Plus entry point: its account API. No default account is kept here, so
 * clearing it does nothing.
 */
public final class Plus {

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    /** The Google+ account API. */
    public static final class Account {
        private Account() {
        }

        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
        }
    }
}
