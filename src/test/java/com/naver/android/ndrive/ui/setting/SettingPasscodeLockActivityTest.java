/*
 * Exercises SettingPasscodeLockActivity and PasscodeLockActivity together. A settings row starts
 * the lock screen in a given mode, lockScreen() drives that screen by clicking its digit buttons,
 * and the result is handed back to the settings screen with receiveResult. The lock flag lives in
 * SettingsPreferences, and open() turns it off before each test. The start and foreground tests
 * set the flag directly and expect SplashActivity, or a SettingActivity that has come back to the
 * foreground, to start PasscodeLockActivity in CONFIRM mode.
 */
package com.naver.android.ndrive.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.naver.android.base.prefs.LifeCyclePreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.ui.common.PasscodeLockActivity;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServerRule;

import static android.os.Looper.getMainLooper;
import static com.naver.android.ndrive.ui.setting.SettingScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Passcode lock: set, change and clear it through the lock screen; a set passcode is asked for at start (the lock
 * screen asks for it) and back in the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPasscodeLockActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Indexed by digit value, so DIGITS[d] is the button for d and the order must stay zero to
     * nine.
     */
    private static final int[] DIGITS = {R.id.passcode_zero_button, R.id.passcode_one_button, R.id.passcode_two_button,
            R.id.passcode_three_button, R.id.passcode_four_button, R.id.passcode_five_button, R.id.passcode_six_button,
            R.id.passcode_seven_button, R.id.passcode_eight_button, R.id.passcode_nine_button};

    private SettingsPreferences settings;
    private SettingPasscodeLockActivity activity;

    @Before
    public void open() {
        SettingScreens.prepare();
        settings = SettingsPreferences.getInstance(RuntimeEnvironment.getApplication());
        settings.setPasscodeLock(false);
        activity = Robolectric.buildActivity(SettingPasscodeLockActivity.class).setup().get();
    }

    /** The preferences outlive a test: the next one's start asks for no passcode. */
    @After
    public void clearTheLock() {
        settings.setPasscodeLock(false);
    }

    @Test
    public void setChangeAndClear() {
        // With the lock off, the use row opens the lock screen in SAVE mode; once the lock is on,
        // the same row opens CLEAR mode.
        Intent save = click(activity, R.id.settings_passcode_use_layout);
        assertEquals(PasscodeLockActivity.PasscodeLockUseMode.SAVE, save.getSerializableExtra("PasscodeLockUseMode"));
        // SAVE takes the new passcode twice; CHANGE below takes the old one, then the new one
        // twice.
        assertEquals(Activity.RESULT_OK, lockScreen(save, "1234", "1234"));
        // The two activities are built separately, so the lock screen's result is passed to the
        // settings screen by hand.
        shadowOf(activity).receiveResult(save, Activity.RESULT_OK, null);
        assertTrue(settings.getPasscodeLock());
        assertTrue(((Switch) activity.findViewById(R.id.settings_passcode_use_checkbox)).isChecked());

        Intent change = click(activity, R.id.settings_passcode_change_layout);
        assertEquals(PasscodeLockActivity.PasscodeLockUseMode.CHANGE, change.getSerializableExtra("PasscodeLockUseMode"));
        assertEquals(Activity.RESULT_OK, lockScreen(change, "1234", "5678", "5678"));
        shadowOf(activity).receiveResult(change, Activity.RESULT_OK, null);

        Intent clear = click(activity, R.id.settings_passcode_use_layout);
        assertEquals(PasscodeLockActivity.PasscodeLockUseMode.CLEAR, clear.getSerializableExtra("PasscodeLockUseMode"));
        // the former passcode no longer opens it
        assertEquals(-999, lockScreen(clear, "1234"));
        // A wrong 1234 does not end the screen, so the 5678 typed after it still clears the lock.
        assertEquals(Activity.RESULT_OK, lockScreen(clear, "1234", "5678"));
        shadowOf(activity).receiveResult(clear, Activity.RESULT_OK, null);
        assertFalse(settings.getPasscodeLock());
        assertFalse(((Switch) activity.findViewById(R.id.settings_passcode_use_checkbox)).isChecked());
    }

    @Test
    public void aCancelledPasscodeLeavesTheLockOff() {
        Intent save = click(activity, R.id.settings_passcode_use_layout);
        // A result of -999 rather than RESULT_OK leaves the flag off and the switch unchecked.
        shadowOf(activity).receiveResult(save, -999, null);
        assertFalse(settings.getPasscodeLock());
        assertFalse(((Switch) activity.findViewById(R.id.settings_passcode_use_checkbox)).isChecked());
    }

    @Test
    public void theLockIsAskedForAtStart() {
        // Saves 2468 on a lock screen built straight from an intent, then turns the flag on
        // separately, because no settings screen receives this result.
        Intent save = new Intent(activity, PasscodeLockActivity.class).putExtra("PasscodeLockUseMode", PasscodeLockActivity.PasscodeLockUseMode.SAVE);
        lockScreen(save, "2468", "2468");
        settings.setPasscodeLock(true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent confirm = SettingScreens.awaitStarted(splash, PasscodeLockActivity.class);
        assertEquals(PasscodeLockActivity.PasscodeLockUseMode.CONFIRM, confirm.getSerializableExtra("PasscodeLockUseMode"));
        PasscodeLockActivity lock = Robolectric.buildActivity(PasscodeLockActivity.class, confirm).setup().get();
        // Before any digit is typed, CONFIRM mode shows the input title and input message.
        assertEquals(lock.getString(R.string.settings_passcode_input), ((TextView) lock.findViewById(R.id.passcode_lock_title_text)).getText().toString());
        assertEquals(lock.getString(R.string.settings_passcode_input_message), ((TextView) lock.findViewById(R.id.passcode_lock_input_state_text)).getText().toString());
        assertEquals(Activity.RESULT_OK, lockScreen(confirm, "2468"));
    }

    @Test
    public void theLockIsAskedForBackInTheForeground() {
        SettingScreens.startApp(); // the setting screen shows the user's registration that the start stores
        settings.setPasscodeLock(true);
        settings.setPassCodeShow(false);
        settings.setPasscodeLockSuccessTimeMillis(0);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // Drains every intent the first start queued, so the next one read can only come from the
        // return to the foreground.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // what the first start opened
        }
        controller.pause().stop();
        // what the base activity records once another app is on top
        LifeCyclePreferences.setBackground(controller.get(), true);
        // Restart, start and resume, in that order, replay the activity coming back after the
        // background flag was set.
        controller.restart().start().resume();

        Intent confirm = SettingScreens.awaitStarted(controller.get(), PasscodeLockActivity.class);
        assertEquals(PasscodeLockActivity.PasscodeLockUseMode.CONFIRM, confirm.getSerializableExtra("PasscodeLockUseMode"));
    }

    /**
     * Types each passcode on a lock screen started by the intent; returns the result it finished with, or -999 if it
     * is still waiting (its default result).
     */
    private static int lockScreen(Intent intent, String... passcodes) {
        PasscodeLockActivity lock = Robolectric.buildActivity(PasscodeLockActivity.class, intent).setup().get();
        for (String passcode : passcodes) {
            for (char digit : passcode.toCharArray()) {
                // digit - '0' turns the character into its index, so each passcode may hold only
                // the characters 0 to 9.
                lock.findViewById(DIGITS[digit - '0']).performClick();
            }
        }
        // Runs the posted work so the screen can finish, or show its message, before it is
        // checked.
        shadowOf(getMainLooper()).idle();
        // A screen that is still open must be showing the wrong-passcode message, so a screen
        // stalled for any other reason fails here.
        if (!lock.isFinishing()) {
            String message = ((TextView) lock.findViewById(R.id.passcode_lock_input_state_text)).getText().toString();
            assertEquals(lock.getString(R.string.settings_passcode_input_wrong_message), message);
        }
        return shadowOf(lock).getResultCode();
    }
}
