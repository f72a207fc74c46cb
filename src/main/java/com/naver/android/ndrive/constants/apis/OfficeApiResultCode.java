package com.naver.android.ndrive.constants.apis;

/**
 * Result codes of the office viewer API, reached through ApiResultCode. The viewer answers with
 * the common codes of ApiResultCode; no code of its own is read by the app.
 */
public interface OfficeApiResultCode {
}
