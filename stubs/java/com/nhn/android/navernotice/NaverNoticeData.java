package com.nhn.android.navernotice;

/**
 * Stand-in for the notice library's update information: the newest version of the app that the notice server names,
 * and where to get it.
 */
public class NaverNoticeData {
    private final String updateVersion;
    private final String updateVersionName;
    private final String linkURL;
    private final String message;

    NaverNoticeData(String updateVersion, String updateVersionName, String linkURL, String message) {
        this.updateVersion = updateVersion;
        this.updateVersionName = updateVersionName;
        this.linkURL = linkURL;
        this.message = message;
    }

    /** The version code, as text. */
    public String getUpdateVersion() {
        return updateVersion;
    }

    public String getUpdateVersionName() {
        return updateVersionName;
    }

    public String getLinkURL() {
        return linkURL;
    }

    String getMessage() {
        return message;
    }
}
