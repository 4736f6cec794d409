package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's FacebookCallback: told how a Facebook call ended.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
