package com.naver.android.ndrive.data.model.scheme;

/**
 * The token that lets a caller download the attached files without the user's session.
 */
public class G2NGetAuthTokenResultValue {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
