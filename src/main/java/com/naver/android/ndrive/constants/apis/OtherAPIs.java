package com.naver.android.ndrive.constants.apis;

/**
 * Paths of the upload token, app auth and session services (UrlConstants.addOtherAPIs); the callers name the
 * paths themselves.
 */
public interface OtherAPIs {
}
