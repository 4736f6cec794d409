package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GoogleApiClient: a client for the APIs it was built with.
 * There is no Play services process to reach, so connecting always succeeds at once.
 */
public class GoogleApiClient {

    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private final Context context;
    private boolean connected;

    /** Told when the client connects or the connection is suspended. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when connecting fails. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Connects at once; in Play services connecting is asynchronous, ending in onConnected or
     * onConnectionFailed.
     */
    public void connect() {
        connected = true;
    }

    public void connect(int signInMode) {
        connect();
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Forgets the account chosen for this client and reconnects; no account is kept here. */
    public void clearDefaultAccountAndReconnect() {
        connect();
    }

    /** Builds a client. */
    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
