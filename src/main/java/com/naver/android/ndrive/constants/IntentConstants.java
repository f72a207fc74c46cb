/*
 * String keys for Intent extras. EXTRA_LIST_MODE and LIST_MODE share the value "list_mode", so
 * either constant reads and writes the same extra.
 */
package com.naver.android.ndrive.constants;

public class IntentConstants {

    public static final String EXTRA_LIST_MODE = "list_mode";
    public static final String EXTRA_IS_REFRESH_BADGE_COUNT = "is_refresh_badge_count";
    public static final String EXTRA_SKIP_PASSCODE = "skip_passcode";
    public static final String EXTRA_NEXT_ACTIVITY = "next_activity";
    public static final String EXTRA_ADD_NEXT_ACTIVITY = "add_next_activity";

    public static final String PHOTO_FOLDER_PATH = "path";
    public static final String PHOTO_FOLDER_IS_ROOT = "is_root";

    public static final String LIST_MODE = "list_mode";

}
