package com.nhn.android.welogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.nhn.android.welogin.WELoginConstant.WELoginResultType;
import com.nhn.android.welogin.WELoginConstant.WELoginServerType;
import com.nhn.android.welogin.WELoginConstant.WELoginServiceType;
import com.nhn.android.welogin.model.LoginResult;
import com.nhn.android.welogin.model.SSOResult;
import com.nhn.android.welogin.service.AuthStatus;
import com.zalvirix.android.base.net.WebkitCookietHandlerProxy;

import java.net.CookieHandler;

import stubs.StubSettings;

/**
 * Stand-in for the sign-in library: one account (stubs.properties, "account.*") that is signed in until the app signs
 * it out; the login screen signs it in again at once. Signed in, its session cookie is set for the server stand-in's
 * hosts ("server.hosts" and "server.cmsDomain"). The app's cookie store (WebkitCookietHandlerProxy) is also the JVM's
 * cookie handler, so requests that do not copy the cookies themselves (HttpWorker.setShouldSetCookieManually(false))
 * carry the session.
 */
public class WELogin {
    private static final String PREFS = "welogin_stand_in";
    private static final String KEY_SIGNED_OUT = "signedOut";

    private static Context appContext;

    public static void initialize(Context context, WELoginServiceType serviceType, WELoginServerType serverType,
            boolean useSso) {
        appContext = context.getApplicationContext();
        CookieHandler.setDefault(new WebkitCookietHandlerProxy());
        if (isLoggedIn()) {
            setSessionCookie();
        }
    }

    public static void startLoginActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WELoginActivity.class), requestCode);
    }

    /** The login screen answers at once; the result type that the caller expects does not change that. */
    public static void startLoginActivityForResult(Activity activity, WELoginResultType resultType, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WELoginActivity.class), requestCode);
    }

    public static void startLoginInfoActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WELoginInfoActivity.class), requestCode);
    }

    /** Succeeds while the account is signed in, else fails. */
    public static void ssoLogin(final WELoginListener<SSOResult> listener) {
        final SSOResult result;
        if (isLoggedIn()) {
            setSessionCookie();
            result = new SSOResult(WELoginResultType.SUCCESS, AuthStatus.AUTHORIZED);
        } else {
            result = new SSOResult(WELoginResultType.FAIL, AuthStatus.NOT_AUTHORIZED);
        }
        deliver(listener, result);
    }

    public static void logout() {
        setSignedOut(true);
    }

    public static void logout(WELoginListener<LoginResult> listener) {
        logout();
        deliver(listener, new LoginResult());
    }

    public static boolean isLoggedIn() {
        return appContext == null || !prefs().getBoolean(KEY_SIGNED_OUT, false);
    }

    public static long getUserIdNo() {
        return isLoggedIn() ? Long.parseLong(StubSettings.get("account.userIdNo")) : 0L;
    }

    public static String getUserId() {
        return isLoggedIn() ? StubSettings.get("account.userId") : null;
    }

    public static String getDomainName() {
        return isLoggedIn() ? StubSettings.get("account.domainName") : null;
    }

    public static String getCookie() {
        return isLoggedIn() ? StubSettings.get("account.cookie") : null;
    }

    /** What the login screen does: the account is signed in and its cookie set. */
    static void signIn() {
        setSignedOut(false);
        setSessionCookie();
    }

    static String getDisplayName() {
        return StubSettings.get("account.displayName");
    }

    private static void setSignedOut(boolean signedOut) {
        if (appContext != null) {
            prefs().edit().putBoolean(KEY_SIGNED_OUT, signedOut).apply();
        }
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void setSessionCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = StubSettings.get("account.cookie");
        String hosts = StubSettings.get("server.hosts") + " " + StubSettings.get("server.cmsDomain");
        for (String host : hosts.trim().split("\\s+")) {
            cookieManager.setCookie("https://" + host, cookie);
        }
    }

    private static <T> void deliver(final WELoginListener<T> listener, final T result) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                listener.onStarted();
                listener.onFinished(result);
            }
        };
        if (listener.postUIEvent()) {
            new Handler(Looper.getMainLooper()).post(run);
        } else {
            run.run();
        }
    }
}
