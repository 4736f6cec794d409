package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook Android SDK's LoginManager. A sign-in answers the registered callback
 * on the main looper, without any Facebook screen: onCancel, unless an account was handed to the
 * stand-in, either by a test through {@link #setTestAccount} or by the start through the system
 * property {@code evrania.social.account} ("id,name,email", read once); then onSuccess with a
 * token of that account, which also becomes the current token.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static String[] account = parse(System.getProperty("evrania.social.account"));

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Hands the stand-in the account a sign-in returns; null id: sign-ins are cancelled. */
    public static void setTestAccount(String id, String name, String email) {
        account = id == null ? null : new String[]{id, name, email};
    }

    static String[] parse(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",", 3);
        return new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : "", parts.length > 2 ? parts[2].trim() : ""};
    }

    /** Remembers the callback that sign-ins answer (the latest registered one). */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The manager is ignored here; the SDK answers through it from onActivityResult.
        this.callback = callback;
    }

    /** Signs in, answering the registered callback on the main looper. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The activity and permissions are ignored, and the account is taken at the call, not when
        // the answer runs.
        final String[] signedIn = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (signedIn == null) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(signedIn[0], signedIn[1], signedIn[2]);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
