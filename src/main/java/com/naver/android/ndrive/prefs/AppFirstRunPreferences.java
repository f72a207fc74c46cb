/*
 * Stores one-time flags in the appfirstrun preference file so guides, alert dialogs and toasts
 * keep appearing until the app marks them seen. One lazily created instance is shared by all
 * callers, and each getter passes a fallback to get, true for most flags, so an untouched install
 * shows everything. Most flags are plain booleans that the caller reads and later clears, while
 * the photo guide keeps a small counter and the protect toast and upload-size notice have helpers
 * that combine the check with other state.
 */
package com.naver.android.ndrive.prefs;

import android.content.Context;
import android.widget.Toast;

import com.naver.android.base.prefs.BasePreferences;
import com.nhn.android.works.drive.R;

public class AppFirstRunPreferences extends BasePreferences {
    private static AppFirstRunPreferences instance;
    private static final String PREF_NAME = "appfirstrun";

    private static final String KEY_CHECK_PREV_VERSION_PREFERENCES = "check_prev_version_preferences";
    private static final String KEY_INSTALL_SHORTCUT = "install_shortcut";
    private static final String KEY_SHOW_AUTO_UPLOAD_GUIDE = "show_auto_upload_guide";
    private static final String KEY_SHOW_AUTO_UPLOAD_GUIDE_COMPLETE = "show_auto_upload_guide_complete";
    private static final String KEY_SHOW_PAYMENT_EXPIRED_LAYER = "show_payment_expired_layer";
    private static final String KEY_SHOW_SHARE_TO_COPYRIGHT_ALERT_DIALOG = "show_share_to_copyright_alert_dialog";
    private static final String KEY_SHOW_SHARE_FROM_COPYRIGHT_ALERT_DIALOG = "show_share_from_copyright_alert_dialog";
    private static final String KEY_SHOW_PHOTO_GUIDE = "show_photo_guide";
    private static final String KEY_SHOW_EDIT_MODE_GUIDE = "show_edit_mode_guide";
    private static final String KEY_SHOW_PROTECT_MESSAGE = "show_protect_message";

    private static final String KEY_SHOW_UPLOAD_SIZE_CHANGED = "show_upload_size_changed";

    private AppFirstRunPreferences(Context context, String preferenceName) {
        super(context, preferenceName);
    }

    /**
     * Only the context of the first call builds the instance; later calls return that same
     * instance whatever context they pass.
     */
    public static final AppFirstRunPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppFirstRunPreferences(context, PREF_NAME);
        }

        return instance;
    }

    public void setCheckPrevVersionPreferences(boolean checkPrevVersionPreferences) {
        put(KEY_CHECK_PREV_VERSION_PREFERENCES, checkPrevVersionPreferences);
    }

    /**
     * Unlike the other boolean flags, the fallback here is false.
     */
    public boolean isCheckedPrevVersionPreferences() {
        return (Boolean) get(KEY_CHECK_PREV_VERSION_PREFERENCES, false);
    }

    public void setInstallShortcut(boolean install) {
        put(KEY_INSTALL_SHORTCUT, install);
    }

    public boolean isInstallShortcut() {
        return (Boolean) get(KEY_INSTALL_SHORTCUT, true);
    }

    public void setShowAutoUploadGuide(boolean showAutoUploadGuide) {
        put(KEY_SHOW_AUTO_UPLOAD_GUIDE, showAutoUploadGuide);
    }

    public boolean isShowAutoUploadGuide() {
        return (Boolean) get(KEY_SHOW_AUTO_UPLOAD_GUIDE, true);
    }

    public void setShowAutoUploadGuideComplete(boolean showAutoUploadGuideCompleted) {
        put(KEY_SHOW_AUTO_UPLOAD_GUIDE_COMPLETE, showAutoUploadGuideCompleted);
    }

    public boolean isShowAutoUploadGuideComplete() {
        return (Boolean) get(KEY_SHOW_AUTO_UPLOAD_GUIDE_COMPLETE, true);
    }

    public void setShowPaymentExpiredLayer(long time) {
        put(KEY_SHOW_PAYMENT_EXPIRED_LAYER, time);
    }

    public long getShowPaymentExpiredLayer() {
        // The stored value is cast to Long, so this key must only be written through
        // setShowPaymentExpiredLayer; 0 comes back when it was never written.
        return (Long) get(KEY_SHOW_PAYMENT_EXPIRED_LAYER, 0L);
    }

    public void setShowShareToCopyrightAlertDialog(boolean showShareToAlertDialog) {
        put(KEY_SHOW_SHARE_TO_COPYRIGHT_ALERT_DIALOG, showShareToAlertDialog);
    }

    public boolean getShowShareToCopyrightAlertDialog() {
        return (Boolean) get(KEY_SHOW_SHARE_TO_COPYRIGHT_ALERT_DIALOG, true);
    }

    public void setShowShareFromCopyrightAlertDialog(boolean showShareFromAlertDialog) {
        put(KEY_SHOW_SHARE_FROM_COPYRIGHT_ALERT_DIALOG, showShareFromAlertDialog);
    }

    public boolean getShowShareFromCopyrightAlertDialog() {
        return (Boolean) get(KEY_SHOW_SHARE_FROM_COPYRIGHT_ALERT_DIALOG, true);
    }

    /**
     * Counts calls instead of storing a flag: with no value stored the first call writes 1 and
     * returns false, the second writes 2 and returns true, and every later call sees 2, writes
     * nothing and returns false, so the guide shows once, on the second check.
     */
    public boolean isShowPhotoGuide() {
        int value = (Integer) get(KEY_SHOW_PHOTO_GUIDE, 0);
        boolean isShowPhotoGuide = false;

        if (value == 0) {
            put(KEY_SHOW_PHOTO_GUIDE, 1);
        } else if (value == 1) {
            put(KEY_SHOW_PHOTO_GUIDE, 2);
            isShowPhotoGuide = true;
        }

        return isShowPhotoGuide;
    }

    public void setShowEditModeGuide(boolean showEditModeGuide) {
        put(KEY_SHOW_EDIT_MODE_GUIDE, showEditModeGuide);
    }

    public boolean showEditModeGuide() {
        return (Boolean) get(KEY_SHOW_EDIT_MODE_GUIDE, true);
    }

    public void setShowProtectMessage(boolean showProtectMessage) {
        put(KEY_SHOW_PROTECT_MESSAGE, showProtectMessage);
    }

    public boolean getShowProtectMessage() {
        return (Boolean) get(KEY_SHOW_PROTECT_MESSAGE, true);
    }

    public static void showProtectToastMessageIfNeeded(final Context context) {
        AppFirstRunPreferences preferences = AppFirstRunPreferences.getInstance(context);

        // The flag is cleared right after the toast is shown, so the toast appears at most once
        // until setShowProtectMessage(true) is called again.
        if (preferences.getShowProtectMessage()) {
            Toast.makeText(context, R.string.toast_message_protect_file, Toast.LENGTH_LONG).show();
            preferences.setShowProtectMessage(false);
        }
    }

    public void setUploadSizeChangedIsShown() {
        // Writes false, so shouldShowUploadSizeChanged returns false from then on.
        put(KEY_SHOW_UPLOAD_SIZE_CHANGED, false);
    }

    public boolean shouldShowUploadSizeChanged() {
        // An upload size setting of 203 suppresses the notice whatever the stored flag holds; any
        // other setting falls through to the flag, which reads true until
        // setUploadSizeChangedIsShown runs.
        if (SettingsPreferences.getInstance(context).getUploadSize() == 203) {
            return false;
        }
        return (Boolean) get(KEY_SHOW_UPLOAD_SIZE_CHANGED, true);
    }
}
