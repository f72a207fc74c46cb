package com.naver.android.ndrive.constants.apis;

/**
 * Paths of the upload token, app auth and session services (UrlConstants.addOtherAPIs).
 */
public interface OtherAPIs {
    String UPLOAD_GET_ACCESS_TOKEN = "/upload/getAccessToken.json";
    String GET_TOKEN = "/getToken.nhn";
    String MOBILE_SESSION = "http://nid.naver.com/iasystem/mobile_session.nhn";
    String MOBILE_POP = "https://nid.naver.com/iasystem/mobile_pop.nhn";
}
