/*
 * A Robolectric test of BaseActivity's foreground and background callbacks. Screen records each
 * callback's name. The test drives one activity through setup, a pause with no running task of the
 * app, and a resume. It then pauses again with the shadow ActivityManager reporting the app's own
 * task on top, and resumes. The final list shows that only the first pause counted as leaving the
 * app.
 */
package com.naver.android.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.naver.android.base.prefs.LifeCyclePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    /**
     * Records callback names in call order for the final assertion.
     */
    public static class Screen extends BaseActivity {
        final List<String> events = new ArrayList<String>();

        @Override
        protected void onEnterForeground() {
            events.add("foreground");
        }

        @Override
        protected void onResumeForeground() {
            events.add("resume");
        }

        @Override
        protected void onEnterBackground() {
            events.add("background");
        }
    }

    @Test
    public void leavingTheAppIsToldOnceAndComingBackIsToldOnce() {
        // isCrashed is static state shared across tests, so it is reset before the activity is
        // built.
        BaseActivity.isCrashed = false;
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        // A fresh start gives only "resume", not "foreground".
        assertEquals(Collections.singletonList("resume"), screen.events);

        // No task of this app on top: the pause means the app went to the background.
        controller.pause();
        // Runs the work queued on the main looper before the background flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LifeCyclePreferences.wasBackground(screen));
        controller.resume();
        // Resuming clears the flag and, as the final list shows, calls onEnterForeground and then
        // onResumeForeground.
        assertFalse(LifeCyclePreferences.wasBackground(screen));

        // The app's own task on top: a pause between its screens is no trip to the background.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(screen, Screen.class);
        ActivityManager activityManager = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
        // From here on, the shadow reports Screen as the top activity of the running task.
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();

        // The second pause adds no "background", and the second resume adds only "resume".
        assertEquals(Arrays.asList("resume", "background", "foreground", "resume"), screen.events);
    }
}
