/*
 * Integer result codes from the photo APIs, for callers to compare against. By name they fall into
 * groups: 1xx for server and database errors, 2xx for account and group membership, 3xx and 410
 * for request and album problems, and 800, 900, 950 and 999 for invoke, maintenance, not-permitted
 * and unknown cases.
 */
package com.naver.android.ndrive.constants.apis;

public interface NPhotoApiResultCode {
	// photo
    int PHOTO_SERVER_ERROR = 100;
    int PHOTO_DB_ERROR = 101;
    int PHOTO_DB_SQL_ERROR = 102;
    /**
     * Every constant here has a distinct value, so a returned code matches at most one name; 204
     * and 206 are listed out of numeric order among the 2xx codes.
     */
    int PHOTO_NOT_NDRIVE_USER = 200;
    int PHOTO_USER_NOT_LOGGED_IN = 201;
    int PHOTO_OTHER_ACCOUNT_EXISTS = 202;
    int PHOTO_GROUP_ID_NOT_ALLOWED = 205;
    int PHOTO_NOT_IDENTIFIED = 204;
    int PHOTO_NOT_SHARE_GROUP_USER = 210;
    int PHOTO_BANISH_GROUP_USER = 211;
    int PHOTO_NOT_NDRIVE_SHARE_USER = 206;
    int PHOTO_INVALID_PARAMETER = 301;
    int PHOTO_INVALID_DATE_TIME_FORMAT = 306;
    int PHOTO_IMAGES_NOT_EXIST = 312;
    int PHOTO_ALBUM_NOT_EXIST = 315;
    int PHOTO_INVALID_ALBUM = 317;
    int PHOTO_OVER_MAX_COUNT = 311;
    int OVER_UPLOAD_QUOTA_COPY_MY_CLOUD = 323;
    int DUPLICATED_FOLDER_OF_FILE_EXITS = 325;
    int ALBUM_INVALID_NAME = 333;
    int TOGETHER_ADD_OVER_MAX = 369;
    int CONFIRM_SHARED_ALBUM = 374;
    int PHOTO_NOT_PERMITTED_NOW = 950;
    int PHOTO_ADD_INVALID_ERROR = 410;
    int PHOTO_UNDER_MAINTENANCE = 900;                                       // 점검 중
    int PHOTO_NDRIVE_INVOKE_ERROR = 800;                                     // NDrive 호출 오류
    int PHOTO_UNKNOWN_ERROR = 999;
}
