/*
 * Picks the document screen in SettingFirstScreenActivity, then builds SplashActivity and expects
 * it to start DocumentActivity. The row click alone must save the choice, since nothing else
 * stores it before the splash is built. prepare() runs and the passcode lock is turned off first,
 * so the splash is expected to go straight to the chosen screen.
 */
package com.naver.android.ndrive.ui.setting;

import android.widget.RadioGroup;

import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.ui.document.DocumentActivity;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServerRule;

import static org.junit.Assert.assertEquals;

/** The first screen chosen in settings is the one the app opens at its next start. */
@RunWith(RobolectricTestRunner.class)
public class SettingFirstScreenActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void theChosenScreenOpensAtTheNextStart() {
        SettingScreens.prepare();
        SettingsPreferences.getInstance(RuntimeEnvironment.getApplication()).setPasscodeLock(false);
        SettingFirstScreenActivity activity = Robolectric.buildActivity(SettingFirstScreenActivity.class).setup().get();
        // Clicking the row, not the radio button itself, must check the document option.
        activity.findViewById(R.id.setting_first_screen_doc).performClick();
        assertEquals(R.id.setting_checkbox_first_doc, ((RadioGroup) activity.findViewById(R.id.setting_first_screen_group)).getCheckedRadioButtonId());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SettingScreens.awaitStarted(splash, DocumentActivity.class);
    }
}
