/*
 * Adapts the WELogin SDK to the BaseLogin contract the drive app uses. Construction initializes
 * the SDK against the real or alpha server. Login and login-info screens start as activities whose
 * results come back through the two handle methods, matched by request code. SSO and logout calls
 * forward SDK outcomes as login or logout events. Logout paths also clear all WebView cookies, and
 * the identity getters read straight from the SDK's current session.
 */
package com.nhn.android.works.drive.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.TraceUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.login.BaseLogin;
import com.naver.android.ndrive.login.LoginCallback;
import com.nhn.android.welogin.WELogin;
import com.nhn.android.welogin.WELoginConstant;
import com.nhn.android.welogin.WELoginListener;
import com.nhn.android.welogin.model.SSOResult;
import com.nhn.android.welogin.service.AuthStatus;

/**
 * WELogin을 담당함
 *
 */
public class WorksLogin extends BaseLogin {
    private static final String TAG = WorksLogin.class.getSimpleName();

    /**
     * These codes tag the activities this class starts; each handle method claims a result only
     * when its code matches, so both must differ from codes other screens use.
     */
    protected static final int WELOGIN_REQUEST_CODE = 1001;
    protected static final int WELOGININFO_REQUEST_CODE = 1002;

    public WorksLogin(Context applicationContext) {
        super(applicationContext);
        init(applicationContext);
    }

    /**
     * Picks the server from NDriveConfig.isReal() and passes the inherited applicationContext
     * field, so the context argument does not change which context the SDK receives.
     */
    @Override
    public void init(Context context) {
        if (NDriveConfig.isReal()) {
            WELogin.initialize(applicationContext, WELoginConstant.WELoginServiceType.WE,
                    WELoginConstant.WELoginServerType.REAL, true);
        } else {
            WELogin.initialize(applicationContext, WELoginConstant.WELoginServiceType.WE,
                    WELoginConstant.WELoginServerType.ALPHA, true);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void requestLoginActivity(Activity activity) {
        NLog.d(TAG, "requestLoginActivity() from %s\n%s", activity, TraceUtils.getCaller(2));

        if (activity != null) {
            WELogin.startLoginActivityForResult(activity, WELOGIN_REQUEST_CODE);
        }
    }

    @Override
    public void requestNoServiceAuthLoginActivity(Activity activity) {
        NLog.d(TAG, "requestNoServiceAuthLoginActivity() from %s\n%s", activity, TraceUtils.getCaller(2));

        if (activity != null) {
            WELogin.startLoginActivityForResult(activity,
                    WELoginConstant.WELoginResultType.NO_SERVICE_AUTH, WELOGIN_REQUEST_CODE);
        }
    }

    /**
     * Returns true only for WELOGIN_REQUEST_CODE so callers can route other results elsewhere;
     * every non-OK result code, not just RESULT_CANCELED, is reported as CANCELED.
     */
    @Override
    public boolean handleLoginActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d(TAG, "handleLoginActivityResult() requestCode=%s, resultCode=%s", requestCode, resultCode);

        if (requestCode == WELOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                notifyLoginEvent(LoginResult.SUCCESS);
            } else {
                notifyLoginEvent(LoginResult.CANCELED);
            }
            return true;
        }

        return false;
    }

    @Override
    public void requestLoginInfoActivity(Activity activity) {
        WELogin.startLoginInfoActivityForResult(activity, WELOGININFO_REQUEST_CODE);
    }

    @Override
    public boolean handleLoginInfoActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d(TAG, "handleLoginInfoActivityResult() requestCode=%s, resultCode=%s", requestCode, resultCode);

        if (requestCode == WELOGININFO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result from the info screen triggers a full logout with the dialog flag
                // set, which also clears cookies and emits a logout SUCCESS event.
                requestLogout(applicationContext, true);
            }
            return true;
        }

        return false;
    }

    /**
     * Reports through the given callback instead of the inherited notify methods; a null callback
     * is allowed and simply drops the events.
     */
    @Override
    public void requestSsoLogin(final Context context, final LoginCallback callback) {
        NLog.d(TAG, "requestSsoLogin() from %s\n%s", context, TraceUtils.getCaller(2));

        WELogin.ssoLogin(new WELoginListener<SSOResult>() {

            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(SSOResult result) {
                NLog.d(TAG, "Result type=%s, status=%s", result.getResultType(), result.getAuthStatus());

                // An account change sends a logout event first and does not stop processing, so
                // the same result then also yields a login SUCCESS or FAILED event.
                if(result.getAuthStatus() == AuthStatus.ACCOUNT_CHANGED) {
                    if(callback != null) callback.onLogoutEvent(LoginResult.ACCOUNT_CHANGED);
                }

                // Only SUCCESS counts as a login; every other result type maps to FAILED.
                switch (result.getResultType()) {
                    case SUCCESS:
                        if(callback != null) callback.onLoginEvent(LoginResult.SUCCESS);
                        break;

                    default:
                        if(callback != null) callback.onLoginEvent(LoginResult.FAILED);
                        break;
                }
            }

            @Override
            public boolean postUIEvent() {
                return true;
            }
        });
    }

    /**
     * Same decision flow as the callback variant, but events go out through the inherited
     * notifyLoginEvent and notifyLogoutEvent.
     */
    @Override
    public void requestSsoLogin(final Activity activity) {
        NLog.d(TAG, "requestSsoLogin() from %s\n%s", activity, TraceUtils.getCaller(2));

        WELogin.ssoLogin(new WELoginListener<SSOResult>() {

            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(SSOResult result) {
                NLog.d(TAG, "Result type=%s, status=%s", result.getResultType(), result.getAuthStatus());

                if(result.getAuthStatus() == AuthStatus.ACCOUNT_CHANGED) {
                    notifyLogoutEvent(LoginResult.ACCOUNT_CHANGED);
                }

                switch (result.getResultType()) {
                    case SUCCESS:
                        notifyLoginEvent(LoginResult.SUCCESS);
                        break;

                    default:
                        notifyLoginEvent(LoginResult.FAILED);
                        break;
                }
            }

            @Override
            public boolean postUIEvent() {
                return true;
            }
        });
    }

    /**
     * The SDK logout and cookie removal both run before listeners are told SUCCESS; the context is
     * only logged and showDialog is not read here.
     */
    @Override
    public void requestLogout(Context context, boolean showDialog) {
        NLog.d(TAG, "requestLogout() from %s\n%s", context, TraceUtils.getCaller(2));

        WELogin.logout();

        CookieManager cookieMng = CookieManager.getInstance();

        if (cookieMng != null) {
            cookieMng.removeAllCookie();
        }

        notifyLogoutEvent(LoginResult.SUCCESS);
    }

    @Override
    public void requestNoServiceAuthLogout(Context context) {
        // The NO_SERVICE_AUTH event is sent from onFinished whatever the SDK result, while the
        // cookie removal below runs as soon as the logout call returns.
        WELogin.logout(new WELoginListener<com.nhn.android.welogin.model.LoginResult>() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(com.nhn.android.welogin.model.LoginResult result) {
                notifyLogoutEvent(LoginResult.NO_SERVICE_AUTH);
            }

            @Override
            public boolean postUIEvent() {
                return true;
            }
        });

        CookieManager cookieMng = CookieManager.getInstance();
        if (cookieMng != null) {
            cookieMng.removeAllCookie();
        }
    }

    @Override
    public boolean isLoggedIn() {
        return WELogin.isLoggedIn();
    }

    @Override
    public String getLoginId() {
        // Converts the numeric user number to decimal text, for example 12345 becomes "12345".
        return Long.toString(WELogin.getUserIdNo());
    }

    @Override
    public String getLoginFullId() {
        String id = WELogin.getUserId();
        if (!StringUtils.contains(id, "@")) {
            id = WELogin.getUserId() + "@" + WELogin.getDomainName();
        }

        return id;
    }

    @Override
    public String getDisplayId() {
        // Unlike getLoginFullId, returns the SDK id as is, with or without a domain part.
        return WELogin.getUserId();
    }

    @Override
    public String getCookie() {
        return WELogin.getCookie();
    }
}
