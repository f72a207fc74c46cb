package com.nhn.android.welogin.model;

import com.nhn.android.welogin.WELoginConstant.WELoginResultType;
import com.nhn.android.welogin.service.AuthStatus;

/**
 * Stand-in for the sign-in library's answer to an SSO sign-in.
 */
public class SSOResult {
    private final WELoginResultType resultType;
    private final AuthStatus authStatus;

    public SSOResult(WELoginResultType resultType, AuthStatus authStatus) {
        this.resultType = resultType;
        this.authStatus = authStatus;
    }

    public WELoginResultType getResultType() {
        return resultType;
    }

    public AuthStatus getAuthStatus() {
        return authStatus;
    }
}
