package com.naver.android.ndrive.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.naver.android.ndrive.constants.UrlConstants;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** For the setting screen tests: the storage permission the screens ask for, waiting on the main looper, clicks. */
final class SettingScreens {
    private SettingScreens() {
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until done holds (the answers of the server stand-in arrive on it). */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until the screen's sign-in named the CMS domain, then a while for its requests to be answered. */
    static void awaitSignedIn() {
        await(UrlConstants::isCmsDomainSet);
        long until = System.nanoTime() + 1_000_000_000L;
        await(() -> System.nanoTime() > until);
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
