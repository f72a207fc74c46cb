package com.nhn.android.welogin;

/**
 * Stand-in for the sign-in library's listener of an asynchronous call (SSO sign-in, sign-out).
 */
public interface WELoginListener<T> {

    void onStarted();

    void onFinished(T result);

    /** True to get onStarted and onFinished on the main thread. */
    boolean postUIEvent();
}
