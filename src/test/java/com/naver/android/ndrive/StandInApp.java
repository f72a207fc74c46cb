package com.naver.android.ndrive;

import android.os.Looper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.bo.BaseWorkBO;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.prefs.UserPreferences;

import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.server.StandInServerRule;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's side of a test against the server stand-in (started per test): the CMS domain the stand-in hands out at
 * sign-in, the account's session cookie and user ids, and a host activity for the app's requests.
 */
public class StandInApp extends ExternalResource {
    /** A plain activity that the app's requests run through. */
    public static class Host extends BaseActivity {
    }

    public final StandInServerRule server = new StandInServerRule();
    public BaseActivity activity;

    /** The server stand-in starts first and stops last. */
    @Override
    public Statement apply(Statement base, Description description) {
        return server.apply(super.apply(base, description), description);
    }

    @Override
    protected void before() {
        UrlConstants.init();
        UrlConstants.setCmsDomain(server.account().setting("server.cmsDomain", null));
        String[] cookie = server.account().cookie.split("=", 2);
        // static: a test before on the app's own Application (WorksDriveApplication) turned it off
        HttpWorker.setShouldSetCookieManually(true);
        HttpWorker.addCookie(cookie[0], cookie[1]);
        actAs(server.account().userId, server.account().userIdNo);
        activity = Robolectric.buildActivity(Host.class).setup().get();
    }

    /** The cookie and the CMS domain are static: later tests in the JVM start without them. */
    @Override
    protected void after() {
        HttpWorker.addCookie(server.account().cookie.split("=", 2)[0], null);
        UrlConstants.resetCmsDomain();
    }

    /** The app's user from now on: the account, or a user it shared with (by the address it was invited with). */
    public void actAs(String userId, String userIdx) {
        UserPreferences prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUserId(userId);
        prefs.setUserIdx(userIdx);
    }

    /** Signed in as the splash screen leaves the app: the user's registration (CMS domain, user, settings) stored. */
    public void signIn() {
        GetRegisterUserInfo info = (GetRegisterUserInfo) await(listener -> BaseWorkBO.requestGetRegisterUserInfo(activity, listener));
        UserPreferences.getInstance(activity).setGetRegisterInfo(info);
    }

    /** Runs the main looper, its clock along with real time, until the condition holds (15 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sends a request of the app and returns what its listener got: the answer, or the error code. */
    public static Object await(Consumer<HttpListener> request) {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        request.accept(new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                result[0] = response;
                done[0] = true;
            }

            @Override
            public void onError(int errorCode, InputStream data) {
                result[0] = errorCode;
                done[0] = true;
            }

            @Override
            public void onCancel() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return result[0];
    }
}
