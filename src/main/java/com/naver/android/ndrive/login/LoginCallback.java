package com.naver.android.ndrive.login;

/**
 * Receives the results of a login or logout that a BaseLogin reports.
 */
public interface LoginCallback {
    void onLoginEvent(BaseLogin.LoginResult result);

    void onLogoutEvent(BaseLogin.LoginResult result);
}
