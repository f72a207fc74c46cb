package com.naver.android.ndrive.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.constants.UrlConstants;
import com.nhn.android.ndrive.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** For the setting screen tests: the state they start from, waiting on the main looper, clicks. */
final class SettingScreens {
    private SettingScreens() {
    }

    /** The storage permission the screens ask for; no CMS domain yet, so the screen signs in as at start. */
    static void prepare() {
        UrlConstants.resetCmsDomain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until done holds (the answers of the server stand-in arrive on it). */
    static void await(BooleanSupplier done) {
        StandInApp.waitFor(done);
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the app as its launcher does, until the start (sign-in, user registration) hands over to a screen. */
    static void startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(splash::isFinishing);
    }

    /** Waits until the activity started one of the given class (dropping others); returns its intent. */
    static Intent awaitStarted(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks a view of the activity and returns the activity it started. */
    static Intent click(Activity activity, int id) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what was started before
        }
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }
}
