package com.nhn.android.welogin;

/**
 * Stand-in for the sign-in library's constants: the service, the server and the result types that the app names.
 */
public class WELoginConstant {

    public enum WELoginServiceType {
        WE
    }

    public enum WELoginServerType {
        REAL,
        ALPHA
    }

    public enum WELoginResultType {
        SUCCESS,
        FAIL,
        NO_SERVICE_AUTH
    }
}
