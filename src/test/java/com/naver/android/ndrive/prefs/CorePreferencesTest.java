/*
 * Checks two preference paths under Robolectric with the plain Application. reset() on
 * PhotoCollectPreferences brings back its defaults after they were changed. The previous-version
 * migration copies the passcode, the lock and the per-user auto upload flag from the default
 * SharedPreferences into the app's preference classes, and marks the copy as done.
 */
package com.naver.android.ndrive.prefs;

import android.app.Application;
import android.preference.PreferenceManager;

import com.naver.android.ndrive.utils.AESCrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The plain Application runs instead of the app's own Application class, so only the preference
 * classes are exercised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CorePreferencesTest {

    @Test
    public void logoutResetBringsTheCollectionTipAndVideoGridBack() {
        PhotoCollectPreferences prefs = PhotoCollectPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setShowCollect("N");
        prefs.setVideoListType(1);

        // Whatever was set before, reset leaves "Y" and 0.
        prefs.reset();

        assertEquals("Y", prefs.getShowCollect());
        assertEquals(0, prefs.getVideoListType());
    }

    @Test
    public void previousVersionSettingsAreCarriedOverOnce() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before the migration reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("passcode", "4321").putBoolean("passcode_lock", true)
                .putBoolean("auto_upload_user1", true).commit();

        SettingPrevVersionPreferences.settingPasscode(context);
        // The user id "user1" picks the key "auto_upload_user1" stored above.
        SettingPrevVersionPreferences.settingUploadState(context, "user1");

        // the lock screen reads the passcode back through AESCrypt
        assertEquals("4321", AESCrypt.decrypt(PasscodePreferences.getInstance(context).getUserPasscode()));
        assertTrue(SettingsPreferences.getInstance(context).getPasscodeLock());
        assertTrue(SettingsPreferences.getInstance(context).getAutoUpload());
        // The migration records that it ran, which is what keeps it from copying the old values
        // again.
        assertTrue(AppFirstRunPreferences.getInstance(context).isCheckedPrevVersionPreferences());
        // Auto upload on mobile was never stored in the old preferences, so it stays false.
        assertFalse(SettingsPreferences.getInstance(context).getAutoUploadOnMobile());
    }
}
