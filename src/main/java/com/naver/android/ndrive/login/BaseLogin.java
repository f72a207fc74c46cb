/*
 * Base for login implementations: subclasses supply the SSO, login-activity and logout flows,
 * while this class keeps the listeners and broadcasts results to them. Listeners live in two
 * places, a single replaceable callback slot and a list of added callbacks. Each notify method
 * calls the slot first and then every list entry, and addCallback clears the slot when the same
 * object is moved into the list, so no listener is called twice.
 */
package com.naver.android.ndrive.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLogin {
    private static final String TAG = BaseLogin.class.getSimpleName();

    public static final int REQUEST_CODE_LOGIN = 1001;
    /**
     * Equals 1002, one above REQUEST_CODE_LOGIN, so the login and login-info activity requests
     * carry distinct request codes.
     */
    public static final int REQUEST_CODE_LOGIN_INFO = REQUEST_CODE_LOGIN + 1;

    public enum LoginResult {
        SKIPPED,
        SUCCESS,
        FAILED,
        CANCELED,
        NO_SERVICE_AUTH,
        ACCOUNT_CHANGED
    }

    protected final Context applicationContext;

    private String lastLoginId;

    protected LoginCallback callback;
    protected List<LoginCallback> callbacks = new ArrayList<>();

    public BaseLogin(Context context) {
        // Only the application context is kept, so holding it does not keep the passed activity
        // alive.
        applicationContext = context.getApplicationContext();
    }

    public String getLastLoginId() {
        return lastLoginId;
    }

    public void setLastLoginId(String lastLoginId) {
        this.lastLoginId = lastLoginId;
    }

    public abstract void init(Context context);

    public abstract void release();

    public abstract boolean isLoggedIn();

    public abstract String getLoginId();

    public abstract String getLoginFullId();

    public abstract String getCookie();

    public abstract String getDisplayId();

    /**
     * Counts the slot plus the list; a set slot and two added callbacks give 3.
     */
    public int getCallbackSize() {
        int size = callbacks.size();
        if (callback != null){
            size += 1;
        }
        return size;
    }

    public abstract void requestSsoLogin(final Context context, LoginCallback callback);

    public abstract void requestLoginActivity(Activity activity);

    public abstract void requestLogout(final Context context, final boolean background);

    public abstract boolean handleLoginActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void requestLoginInfoActivity(Activity activity);

    public abstract boolean handleLoginInfoActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void requestSsoLogin(Activity activity);

    public abstract void requestNoServiceAuthLoginActivity(Activity activity);

    public abstract void requestNoServiceAuthLogout(Context context);

    public void setCallback(Context context, final LoginCallback callback) {
        this.callback = callback;
    }

    public void addCallback(final Context context, final LoginCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }

        // Null and already added callbacks are ignored, so the list holds no duplicates.
        if (callback != null && !callbacks.contains(callback)){
            callbacks.add(callback);
        }
    }

    public void removeCallback(final LoginCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }

        // Removes the callback from both the slot and the list; a callback in neither place leaves
        // both unchanged.
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    public void notifyLoginEvent(LoginResult result) {
        if (callback != null){
            callback.onLoginEvent(result);
        }

        // A callback must not add or remove listeners from inside onLoginEvent, because changing
        // the ArrayList during this for-each loop throws ConcurrentModificationException.
        for (LoginCallback callback : callbacks) {
            callback.onLoginEvent(result);
        }
    }

    public void notifyLogoutEvent(LoginResult result) {
        if (callback != null){
            callback.onLogoutEvent(result);
        }

        for (LoginCallback callback : callbacks) {
            callback.onLogoutEvent(result);
        }
    }
}
