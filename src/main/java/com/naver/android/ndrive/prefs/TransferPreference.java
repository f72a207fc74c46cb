/*
 * Stores three independent pause flags, for downloads, uploads and auto uploads, in the "transfer"
 * store behind one lazily created instance. Each is-getter returns false until its setter has
 * stored true, and setting one flag leaves the other two unchanged.
 */
package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;

public class TransferPreference extends BasePreferences {

    private final static String PREF_NAME = "transfer";
    /**
     * Built from the Context of the first getInstance call and shared afterwards.
     */
    private static TransferPreference instance;

    private final static String KEY_PAUSE_DOWNLOAD = "pause_download";
    private final static String KEY_PAUSE_AUTO_UPLOAD = "pause_auto_upload";
    private final static String KEY_PAUSE_UPLOAD = "pause_upload";

    public static final TransferPreference getInstance(final Context context) {
        if (instance == null) {
            instance = new TransferPreference(context, PREF_NAME);
        }
        return instance;
    }

    private TransferPreference(Context context, String name) {
        super(context, name);
    }

    public void setPauseUpload(boolean value) {
        put(KEY_PAUSE_UPLOAD, value);
    }

    public boolean isPauseUpload() {
        return (Boolean) get(KEY_PAUSE_UPLOAD, false);
    }

    public void setPauseAutoUpload(boolean value) {
        put(KEY_PAUSE_AUTO_UPLOAD, value);
    }

    public boolean isPauseAutoUpload() {
        // Auto-upload pausing is kept apart from the ordinary upload flag, so pausing one does not
        // pause the other.
        return (Boolean) get(KEY_PAUSE_AUTO_UPLOAD, false);
    }

    public void setPauseDownload(boolean value) {
        put(KEY_PAUSE_DOWNLOAD, value);
    }

    public boolean isPauseDownload() {
        return (Boolean) get(KEY_PAUSE_DOWNLOAD, false);
    }
}
