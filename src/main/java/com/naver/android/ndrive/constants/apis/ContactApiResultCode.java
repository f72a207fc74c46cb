package com.naver.android.ndrive.constants.apis;

/**
 * Result codes of the contact API, reached through ApiResultCode. The contact server answers with
 * the common codes of ApiResultCode; no code of its own is read by the app.
 */
public interface ContactApiResultCode {
}
