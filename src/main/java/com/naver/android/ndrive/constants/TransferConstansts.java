/*
 * Holds intent extra keys for the upload and download list screens. The values are plain strings
 * matched exactly, so the sender and the receiver must use the same constant.
 */
package com.naver.android.ndrive.constants;

public class TransferConstansts {
    // intent extra key for upload list
    public static final String EXTRA_UPLOAD_LIST_INIT_MODE = "upload_list_init_mode";

    // intent extra key for download list
    public static final String EXTRA_OWNERSHIP = "ownership"; // 소유권
    /**
     * EXTRA_OWNER_IDX, EXTRA_OWNER_ID and EXTRA_OWNER_IDC have near-identical values; reading with
     * the wrong one silently finds no extra rather than failing.
     */
    public static final String EXTRA_OWNER_IDX = "owner_idx";
    public static final String EXTRA_OWNER_ID = "owner_id"; // 소유자 계정아이디
    public static final String EXTRA_OWNER = "owner_name"; // 소유자 이름
    public static final String EXTRA_FETCH_PATH = "fetch_path";
    public static final String EXTRA_SHARE_NO = "share_no";
    public static final String EXTRA_FETCH_TYPE = "fetch_type";
    public static final String EXTRA_SHARE_NAME = "share_name"; // sharer name
    public static final String EXTRA_BUCKET_ID = "bucket_id";
    public static final String EXTRA_ALBUM_ID = "album_id";
    public static final String EXTRA_FILE_TYPE = "file_type";

    public static final String EXTRA_OWNER_IDC = "owner_idc";
    public static final String EXTRA_ITEM_TYPE = "item_type";
    public static final String EXTRA_SHARE_INFO = "share_info";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
}
