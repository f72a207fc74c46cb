package com.naver.android.ndrive.data.bo.settings;

import android.os.Looper;
import android.webkit.CookieSyncManager;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.BaseApplication;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.bo.BaseWorkBO;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.nhn.android.works.drive.login.WorksLogin;

import java.io.InputStream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the settings tests that talk to the server stand-in through the app's BOs: the app's start as far as the
 * requests need it (base library, API URLs, works sign-in), and a request run to its answer on the main looper.
 */
public class StandInApp extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        CookieSyncManager.createInstance(this);
        UrlConstants.init();
        LoginManager.init(new WorksLogin(this));
    }

    public static class Host extends BaseActivity {
    }

    public interface Request {
        void send(HttpListener listener);
    }

    /** Signs in as the splash screen does: the register info names the CMS domain and the user. */
    public static GetRegisterUserInfo signIn(BaseActivity activity) {
        GetRegisterUserInfo info = (GetRegisterUserInfo) await(l -> BaseWorkBO.requestGetRegisterUserInfo(activity, l));
        UrlConstants.setCmsDomain(info.getCmsDomain());
        UserPreferences.getInstance(activity).setGetRegisterInfo(info);
        return info;
    }

    /** Sends a request and runs the main looper until its answer; returns the parsed response. */
    public static Object await(Request request) {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        request.send(new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                result[0] = response;
                done[0] = true;
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                result[0] = statusCode;
                done[0] = true;
            }

            @Override
            public void onCancel() {
                done[0] = true;
            }
        });
        idleUntil(done);
        assertNotNull(result[0]);
        return result[0];
    }

    public static void idleUntil(boolean[] done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
