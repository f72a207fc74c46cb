/*
 * Holds intent extra keys, an animation duration, and timeline grouping codes 0, 1 and 2 for
 * daily, monthly and yearly views.
 */
package com.naver.android.ndrive.constants;

/**
 * Suppresses the IDE hint to narrow the visibility of these public members.
 */
@SuppressWarnings("WeakerAccess")
public class PhotoConstants {

    /**
     * The value is "groupId", not the "group_id" used in NotificationConstants, so the two keys
     * cannot be swapped.
     */
    public static final String EXTRA_KEY_GROUP_ID = "groupId";

    public static final String EXTRA_KEY_MOMENT_ID = "moment_id";

    public static final String EXTRA_KEY_MOMENT_NAME = "moment_name";

    public static final String EXTRA_KEY_PAGE_POSITION = "page_position";

    public static final String EXTRA_KEY_ALBUM_INFO = "album_info";

    public static final String EXTRA_KEY_MOMENT_CATALOG_TYPE = "moment_catalog_type";


    /**
     * 애니메이션 시간
     */
    public static final int ANIMATION_DURATION = 300;

    /**
     * 일별
     */
    public static final int PHOTO_TIMELINE_DAILY = 0;
    /**
     * 월별
     */
    public static final int PHOTO_TIMELINE_MONTH = 1;

    /**
     * 년별
     */
    public static final int PHOTO_TIMELINE_YEAR = 2;
}
