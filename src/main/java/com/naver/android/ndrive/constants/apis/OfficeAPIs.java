package com.naver.android.ndrive.constants.apis;

/**
 * Host-relative path; it starts with a slash, so a host goes in front.
 */
public interface OfficeAPIs {
    // office (viewer 커맨드)
    String VIEWER_URL = "/viewer.nhn";
}
