/*
 * Names the SQLite database file, its schema version, and the tables, columns and integer codes
 * used for local storage. Each public table class combines a private column interface with
 * CommonColumns and BaseColumns. Callers therefore reach every name through the table class, such
 * as FileTransfer.STATUS or FileTransfer._ID, while the private interfaces stay hidden. The
 * COLUMNS arrays fix the projection order, starting with _ID and ending with RESERVED.
 */
package com.naver.android.ndrive.database;

import android.provider.BaseColumns;

public class DatabaseConstants {

    public static final String DATABASE_NAME = "ndrive.db";

    public static final int DATABASE_VERSION = 19;

    /**
     * Columns shared by every table class below; SearchHistory inherits DATA and SIZE but leaves
     * them out of its COLUMNS.
     */
    private interface CommonColumns {
        String DATA = "_data";
        String SIZE = "_size";
        String RESERVED = "reserved";
    }

    //for file transfer table
    public static final class FileTransfer implements FileTransferColumns, CommonColumns, BaseColumns {
        public static final String TABLE_NAME = "file_transfer";
        /**
         * Sorts on date_added, the value DATE_ADDED holds in all three column interfaces.
         */
        public static final String DEFAULT_SORT_ORDER = "date_added";
        /**
         * The order here is the column order of any cursor built from this projection. Inserting
         * or moving a name shifts the index of every later column.
         */
        public static final String[] COLUMNS =
                {_ID, GROUP_ID, USER_ID, DATA, SIZE, MODE, FILE_TYPE, FILENAME, EXTENSION, MIME_TYPE, FOLDER, FULL_PATH,
                        TRANSFER_SIZE, DATE_ADDED, DATE_MODIFIED, STATUS, ERROR_CODE, ERROR_DUPLICATED_LAST_MODIFIED,
                        ERROR_DUPLICATED_CONTENT_LENGTH, DELETED, READ, IS_SHARED, OWNER_ID, OWNER_IDX, OWNER_IDC_NUM,
                        SHARE_NO, SUB_PATH, RESOURCE_NO, AUTH_TOKEN, OVERWRITE, ALBUM_ID, ALBUM_FILE_ID, THUMBNAIL_TYPE,
                        RESERVED
                };
        /**
         * Smaller projection holding only the id, the _data column and the status.
         */
        public static final String[] COLUMNSBYWIDGET = {_ID, DATA, STATUS};
    }

    private interface FileTransferColumns {
        String MODE = "mode";
        String FILE_TYPE = "file_type";
        String FILENAME = "filename";
        String EXTENSION = "extension";
        String MIME_TYPE = "mime_type";
        String FOLDER = "folder";
        String FULL_PATH = "full_path";
        String TRANSFER_SIZE = "transfer_size";
        String STATUS = "status";
        String READ = "read";
        String DELETED = "deleted";
        String ERROR_CODE = "error_code";
        String ERROR_DUPLICATED_LAST_MODIFIED = "error_duplicated_last_modified";
        String ERROR_DUPLICATED_CONTENT_LENGTH = "error_duplicated_content_length";
        String DATE_ADDED = "date_added";
        String DATE_MODIFIED = "date_modified";
        String IS_SHARED = "is_shared";
        String OWNER_ID = "owner_id";
        String OWNER_IDX = "owner_idx";
        String OWNER_IDC_NUM = "owner_idc_num";
        String SHARE_NO = "share_no";
        String SUB_PATH = "sub_path";
        String RESOURCE_NO = "resource_no";
        String AUTH_TOKEN = "auth_token";
        String OVERWRITE = "overwrite";
        String GROUP_ID = "group_id";
        String ALBUM_ID = "album_id";
        String ALBUM_FILE_ID = "album_file_id";
        String THUMBNAIL_TYPE = "thumbnail_type";
        String USER_ID = "user_id";
        String AUTO_UPLOAD_COUNT = "auto_upload_count";
        String DOWNLOAD_COUNT = "download_count";
        String UPLOAD_COUNT = "upload_count";

        /**
         * Integer codes grouped by prefix. Within each group the values are distinct and start at
         * 0 for the NONE value, so a stored int maps back to exactly one constant of its group.
         */
        int NO_ERROR = 0;
        int MODE_NONE = 0;
        int MODE_DOWNLOAD = 1;
        int MODE_UPLOAD = 2;
        int MODE_AUTO_UPLOAD = 3;
        int FILE_TYPE_NONE = 0;
        int FILE_TYPE_PHOTO = 1;
        int FILE_TYPE_MOVIE = 2;
        int FILE_TYPE_MUSIC = 3;
        int FILE_TYPE_DOCUMENT = 4;
        int FILE_TYPE_UNKNOWN = 5;
        int FILE_TYPE_GPX = 6;
        int FILE_TYPE_ETC = 7;
        int STATUS_NONE = 0;
        int STATUS_COMPLETE = 1;
        int STATUS_PENDING = 2;
        int STATUS_PAUSED = 3;
        int STATUS_CANCELED = 4;
        int STATUS_FAILED = 5;
        int STATUS_STARTED = 6;
        int STATUS_WAITING = 7;
    }

    //for music info table
    public static final class MusicInfo implements MusicInfoColumns, CommonColumns, BaseColumns {
        public static final String TABLE_NAME = "music_info";
        /**
         * Projection for music_info, with _ID first and RESERVED last like the other tables.
         */
        public static final String[] COLUMNS = {_ID, DATA, SIZE, LYRICS, THUMBNAIL_PATH, DATE_ADDED, RESERVED};
    }

    private interface MusicInfoColumns {
        String LYRICS = "lyrics";
        String THUMBNAIL_PATH = "thumbnail_path";
        String DATE_ADDED = "date_added";
    }

    //search history
    public static final class SearchHistory implements SearchHistoryColumns, CommonColumns, BaseColumns {
        public static final String TABLE_NAME = "search_history";
        public static final String DEFAULT_SORT_ORDER = "date_added";
        public static final String[] COLUMNS = {_ID, TYPE, KEYWORD, DATE_ADDED, DELETED, RESERVED};
    }

    private interface SearchHistoryColumns {
        String KEYWORD = "keyword";
        String TYPE = "type";
        String DATE_ADDED = "date_added";
        String DELETED = "deleted";
        /**
         * Type codes for a history entry, with 0 as TYPE_NONE.
         */
        int TYPE_NONE = 0;
        int TYPE_ONLINE = 1;
        int TYPE_OFFLINE = 2;
    }
}
