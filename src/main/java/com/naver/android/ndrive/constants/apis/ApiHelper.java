/*
 * Static helpers, with no state of their own, for building and reading NDrive and NPhoto HTTP
 * calls. Outgoing requests get a fixed header map or a default parameter list filled from
 * UserPreferences. setNPhotoCookie pulls the _NPHOTO_USER_INFO_ value out of a worker's Set-Cookie
 * header and hands it to HttpWorker.addCookie. getResultCode and getResultMessage read parsed
 * responses of either BaseNDriveResult or BaseNPhotoResult, and isSuccess compares that code with
 * ApiResultCode.SUCCESS (0), while getErrorCode turns a Retrofit failure into its HTTP status.
 */
package com.naver.android.ndrive.constants.apis;

import android.content.Context;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiHelper {

    private static final String TAG = ApiHelper.class.getSimpleName();

    public static final String NAME_API_AGENT = "API-Agent";
    public static final String NAME_CONTENT_TYPE = "Content-Type";

    public static final String VALUE_API_AGENT = "NDrive_PhotoAlbum 1.1.0";
    public static final String VALUE_CONTENT_TYPE = "application/x-www-form-urlencoded";

    // NPhoto API Header 설정
    public static HashMap<String, String> getNPhotoHeaders() {
        // A new map is built on every call, so a caller may add headers to it without changing the
        // map that other callers get.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(NAME_API_AGENT, VALUE_API_AGENT);
        headers.put(NAME_CONTENT_TYPE, VALUE_CONTENT_TYPE);

        return headers;
    }

    // 응답 헤더의 Set-Cookie에서 NPHOTO 사용자 쿠키 값을 꺼내 저장
    public static void setNPhotoCookie(HttpWorker worker) {
        // A null worker is ignored, and so is a response with no Set-Cookie header or an empty
        // one.
        if (worker == null) {
            return;
        }
        Map<String, String> headers = worker.getResponseHeaders();
        if (headers != null && headers.containsKey("Set-Cookie")) {
            String cookies = headers.get("Set-Cookie");
            if (!StringUtils.isEmpty(cookies)) {
                String cookie;
                // Example: for 'a=1; _NPHOTO_USER_INFO_=xyz; Path=/' the search finds the name,
                // endIndex finds the next ';', the slice is '_NPHOTO_USER_INFO_=xyz' and 'xyz' is
                // stored.
                int startIndex = cookies.indexOf("_NPHOTO_USER_INFO_");
                int endIndex;
                if (startIndex >= 0) {
                    endIndex = cookies.indexOf(";", startIndex);
                    // indexOf returns -1 when no ';' follows the name, so this test fails and
                    // nothing is stored; the cookie must be followed by a semicolon.
                    if (startIndex < endIndex) {
                        cookie = cookies.substring(startIndex, endIndex);
                        if (!StringUtils.isEmpty(cookie) && cookie.contains("=")) {
                            // The value is everything after the first '=', so any '=' inside the
                            // value is kept.
                            String cookieValue = cookie.substring(cookie.indexOf("=") + 1);
                            if (!StringUtils.isEmpty(cookieValue)) {
                                NLog.d(TAG, "NPHOTO Cookie set");
                                HttpWorker.addCookie("_NPHOTO_USER_INFO_", cookieValue);
                            }
                        }
                    }
                }
            }
        }
    }

    public static List<NameValuePair> getDefaultParams(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // auth is always sent as "0". The service type and both user identifiers are read from the
        // context on each call, so the list reflects the currently stored user.
        params.add(new BasicNameValuePair("auth", "0"));
        params.add(new BasicNameValuePair("svctype", NDriveConstants.getServiceType(context)));
        params.add(new BasicNameValuePair("userid", UserPreferences.getInstance(context).getUserId()));
        params.add(new BasicNameValuePair("useridx", UserPreferences.getInstance(context).getUserIdx()));
        return params;
    }


    public static boolean isSuccess(ErrorDialogHelper.ServerType type, Object response, Class<?> clazz) {
        boolean success = false;
        // A null response, or one that is not an instance of clazz, counts as a failure without
        // any code being read; otherwise the code is read for the given server type.
        if (response != null && clazz.isInstance(response)) {
            int resultCode = getResultCode(type, response);
            if (resultCode == ApiResultCode.SUCCESS) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Chooses the result class from the runtime type alone; null or any other type gives
     * ApiResultCode.UNKNOWN (-1).
     */
    public static int getResultCode(Object response) {
        if (response instanceof BaseNDriveResult) {
            BaseNDriveResult result = (BaseNDriveResult) response;
            return result.getResultCode();
        } else if (response instanceof BaseNPhotoResult) {
            BaseNPhotoResult result = (BaseNPhotoResult) response;
            return result.getResultCode();
        }
        return ApiResultCode.UNKNOWN;
    }

    /**
     * The server type must match the response class; for example, NPHOTO with a BaseNDriveResult
     * gives UNKNOWN. A null type throws NullPointerException at the switch.
     */
    public static int getResultCode(ErrorDialogHelper.ServerType type, Object response) {
        int resultCode = ApiResultCode.UNKNOWN;
        switch (type) {
            case NDRIVE:
                if (response instanceof BaseNDriveResult) {
                    BaseNDriveResult result = (BaseNDriveResult) response;
                    resultCode = result.getResultCode();
                }
                break;
            case NPHOTO:
                if (response instanceof BaseNPhotoResult) {
                    BaseNPhotoResult result = (BaseNPhotoResult) response;
                    resultCode = result.getResultCode();
                }
                break;
        }
        return resultCode;
    }

    /**
     * Returns null for a null or unrecognised response, so callers must check before using the
     * message.
     */
    public static String getResultMessage(Object response) {
        if (response instanceof BaseNDriveResult) {
            BaseNDriveResult result = (BaseNDriveResult) response;
            return result.getResultMessage();
        } else if (response instanceof BaseNPhotoResult) {
            BaseNPhotoResult result = (BaseNPhotoResult) response;
            return result.getResultMessage();
        }
        return null;
    }

    /**
     * Matches types the same way as getResultCode(type, response); a mismatch leaves the message
     * null.
     */
    public static String getResultMessage(ErrorDialogHelper.ServerType type, Object response) {
        String resultMessage = null;
        switch (type) {
            case NDRIVE:
                if (response instanceof BaseNDriveResult) {
                    BaseNDriveResult result = (BaseNDriveResult) response;
                    resultMessage = result.getResultMessage();
                }
                break;
            case NPHOTO:
                if (response instanceof BaseNPhotoResult) {
                    BaseNPhotoResult result = (BaseNPhotoResult) response;
                    resultMessage = result.getResultMessage();
                }
                break;
        }
        return resultMessage;
    }

    /**
     * Returns the HTTP status of a failed Retrofit call, e.g. 404 for a not-found response. A null
     * error, an error with no HTTP response, or a status of exactly 200 all give UNKNOWN (-1).
     */
    public static int getErrorCode(RetrofitError error) {
        int errorCode = ApiResultCode.UNKNOWN;
        if (error != null) {
            Response response = error.getResponse();
            if (response != null) {
                if (response.getStatus() != 200) {
                    errorCode = response.getStatus();
                }
            }
        }
        return errorCode;
    }
}
