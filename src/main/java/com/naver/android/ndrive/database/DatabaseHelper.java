/*
 * Creates and versions the SQLite database that holds the transfer list. getInstance hands out one
 * shared helper per application context. The constructor passes the name and version from
 * DatabaseConstants to the base helper. onCreate builds file_transfer with every column at once,
 * and onUpgrade rebuilds it from that same statement.
 */
package com.naver.android.ndrive.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.naver.android.base.database.BaseDatabaseHelper;

/**
 * The app's database (DatabaseConstants): the list of transfers, table file_transfer.
 */
public class DatabaseHelper extends BaseDatabaseHelper {
    /**
     * Shared by every caller in the process. It is only read or replaced inside the synchronized
     * getInstance.
     */
    private static DatabaseHelper instance;
    /**
     * Remembers which application context built the instance, so getInstance can tell when that
     * context has changed.
     */
    private static Context instanceContext;

    /**
     * One helper per application; a new application (as each test has) gets its own.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Keys the helper on the application context, so a static field never holds an activity
        // that was passed in, and all activities of one app share one helper.
        Context applicationContext = context.getApplicationContext();
        // Compares by identity: a different application context object builds a new helper, even
        // when the old one still exists.
        if (instance == null || instanceContext != applicationContext) {
            instance = new DatabaseHelper(applicationContext);
            instanceContext = applicationContext;
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DatabaseConstants.DATABASE_NAME, null, DatabaseConstants.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is AUTOINCREMENT, so ids of deleted rows are never reused. deleted, read, is_shared
        // and overwrite default to 0, so an insert that leaves them out stores false.
        db.execSQL("CREATE TABLE " + DatabaseConstants.FileTransfer.TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id TEXT, user_id TEXT, _data TEXT, _size INTEGER,"
                + " mode INTEGER, file_type TEXT, filename TEXT, extension TEXT, mime_type TEXT, folder TEXT,"
                + " full_path TEXT, transfer_size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " status INTEGER, error_code INTEGER, error_duplicated_last_modified TEXT,"
                + " error_duplicated_content_length INTEGER, deleted INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                + " is_shared INTEGER DEFAULT 0, owner_id TEXT, owner_idx INTEGER, owner_idc_num INTEGER,"
                + " share_no INTEGER, sub_path TEXT, resource_no INTEGER, auth_token TEXT, overwrite INTEGER DEFAULT 0,"
                + " album_id INTEGER, album_file_id TEXT, thumbnail_type TEXT, reserved TEXT)");
    }

    /**
     * An older database is dropped and made anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when the table is absent. Every transfer row is
        // lost before onCreate builds the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseConstants.FileTransfer.TABLE_NAME);
        onCreate(db);
    }
}
