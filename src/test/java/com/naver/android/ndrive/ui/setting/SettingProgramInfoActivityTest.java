/*
 * Checks the program info screen in three steps. With a stored new version code of 1, the screen
 * shows the installed version 1.0 and hides the update button. With code 2 and name 1.1, a freshly
 * built screen shows the button and names 1.1 in its update text. Clicking the licence button
 * starts the licence screen, whose text must include the Apache License 2.0.
 */
package com.naver.android.ndrive.ui.setting;

import android.view.View;
import android.widget.TextView;

import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.nhn.android.works.drive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Program information: the installed version, an update offered only when a newer one is known, the licences. */
@RunWith(RobolectricTestRunner.class)
public class SettingProgramInfoActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void versionUpdateAndLicences() {
        SettingScreens.prepare();
        SettingsPreferences.getInstance(RuntimeEnvironment.getApplication()).setPasscodeLock(false);
        AppPreferences app = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        app.setNewAppVersionCode("1");
        SettingProgramInfoActivity activity = Robolectric.buildActivity(SettingProgramInfoActivity.class).setup().get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.settings_program_info_current_version_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.update_btn).getVisibility());

        // The changed preferences are checked on a newly built activity, not on the first one,
        // which was already set up with code 1.
        app.setNewAppVersionCode("2");
        app.setNewAppVersionName("1.1");
        SettingProgramInfoActivity newer = Robolectric.buildActivity(SettingProgramInfoActivity.class).setup().get();
        assertEquals(View.VISIBLE, newer.findViewById(R.id.update_btn).getVisibility());
        // The expected text is formatted from the same string resource with the version name, so
        // the test checks the argument and not the wording.
        assertEquals(newer.getString(R.string.settings_program_info_new_version_update, "1.1"),
                ((TextView) newer.findViewById(R.id.update_text)).getText().toString());

        // click fails the test if nothing was started and otherwise returns the started intent, so
        // the licence screen is built from the intent the button actually sent.
        SettingOpenSourceLicenseActivity licences = Robolectric.buildActivity(SettingOpenSourceLicenseActivity.class,
                SettingScreens.click(newer, R.id.license_btn)).setup().get();
        assertTrue(((TextView) licences.findViewById(R.id.open_source_license_text)).getText().toString().contains("Apache License 2.0"));
    }
}
