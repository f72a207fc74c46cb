package com.naver.android.ndrive.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.utils.AESCrypt;

/**
 * Carries the settings of the app's previous version, kept in the default shared preferences, over
 * to the current preference files once: the passcode at start, the upload state of the account
 * after sign-in, which marks the check as done (AppFirstRunPreferences).
 */
public class SettingPrevVersionPreferences
{
    private final static String TAG = SettingPrevVersionPreferences.class.getSimpleName();

    private final static String KEY_PASSCODE = "passcode";
    private final static String KEY_PASSCODE_LOCK = "passcode_lock";
    // The previous version kept the upload state per account: key + "_" + login id.
    private final static String KEY_AUTO_UPLOAD = "auto_upload";
    private final static String KEY_AUTO_UPLOAD_ON_MOBILE = "auto_upload_on_mobile";

    public static void settingPasscode(Context context)
    {
        SharedPreferences prev = PreferenceManager.getDefaultSharedPreferences(context);
        String passcode = prev.getString(KEY_PASSCODE, null);
        if(StringUtils.isEmpty(passcode)) {
            return;
        }
        try {
            // The current version keeps the passcode encrypted (PasscodeLockActivity).
            PasscodePreferences.getInstance(context).setUserPasscode(AESCrypt.encrypt(passcode));
            SettingsPreferences.getInstance(context).setPasscodeLock(prev.getBoolean(KEY_PASSCODE_LOCK, true));
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    public static void settingUploadState(Context context, String loginId)
    {
        SharedPreferences prev = PreferenceManager.getDefaultSharedPreferences(context);
        String autoUploadKey = KEY_AUTO_UPLOAD + "_" + loginId;
        if(StringUtils.isNotEmpty(loginId) && prev.contains(autoUploadKey)) {
            SettingsPreferences settings = SettingsPreferences.getInstance(context);
            settings.setAutoUpload(prev.getBoolean(autoUploadKey, false));
            settings.setAutoUploadOnMobile(prev.getBoolean(KEY_AUTO_UPLOAD_ON_MOBILE + "_" + loginId, false));
        }
        AppFirstRunPreferences.getInstance(context).setCheckPrevVersionPreferences(true);
    }
}
