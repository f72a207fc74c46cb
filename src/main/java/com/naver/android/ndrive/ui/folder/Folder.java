/*
 * Shared constants for the folder screens: the root path and path separator, both "/", a folder
 * type code, and the string keys used to pass values through Intent extras and to save them in
 * instance-state Bundles.
 */
package com.naver.android.ndrive.ui.folder;

public class Folder {
    /**
     * ROOT and SEPARATOR hold the same value. Code compares whole paths with ROOT and strips
     * SEPARATOR from path ends, so a path such as "/a/b/" ends in a separator.
     */
    public static final String ROOT = "/";
    public static final String SEPARATOR = "/";
    public static final int TYPE_FOLDER = 1;

    /**
     * A sender and its receiver must use the same key constant, so changing a value breaks data
     * passed between activities or restored after recreation.
     */
    public static final String EXTRA_ITEM_TYPE = "item_type";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_ITEM = "item";
    public static final String EXTRA_RESOURCE_NO = "resource_no";
    public static final String EXTRA_MEDIA_DATA_ITEM = "media_data_item";

    public static final String EXTRA_FOLDER_NAME = "folder_name";
    public static final String EXTRA_OWNER = "owner";
    public static final String EXTRA_OWNER_ID = "owner_id";
    public static final String EXTRA_OWNER_IDX = "owner_idx";
    public static final String EXTRA_OWNER_IDC = "owner_idc";
    public static final String EXTRA_OWNERSHIP = "ownership";
    public static final String EXTRA_INVITED_USERS = "invited_users";

    public static final String EXTRA_ROOT_SHARE_NO = "root_share_no";
    public static final String EXTRA_SHARE_INFO = "share_info";
    public static final String EXTRA_SHARE_NO = "share_no";
    public static final String EXTRA_SHARE_NAME = "share_name";

    public static final String EXTRA_REFRESH = "refresh";
    public static final String EXTRA_ROOT_PATH = "root_path";
    public static final String EXTRA_DOMAIN_ID = "domain_id";
    public static final String EXTRA_DOMAIN_TYPE = "domain_type";
    public static final String EXTRA_DOMAIN_ICON_TYPE = "domain_icon_type";
}
