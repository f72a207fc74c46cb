package com.naver.android.ndrive.login;

/**
 * Holds the login back end that the application chose at start (LoginManager.init).
 */
public class LoginManager {
    private static BaseLogin instance;

    public static void init(BaseLogin login) {
        instance = login;
    }

    public static BaseLogin getInstance() {
        return instance;
    }
}
