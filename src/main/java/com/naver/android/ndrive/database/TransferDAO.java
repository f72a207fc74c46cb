/*
 * Static helpers read and change rows of the file_transfer table through the shared DatabaseHelper
 * instance, and most of them limit the query to the id that LoginManager reports as logged in.
 * Lookups return the _id of an unfinished row (status above 1) or 0. List methods either return a
 * Cursor or hand the query to a DatabaseListener. Removals never drop rows: they set deleted to
 * "1", so any list that must hide removed entries has to filter on deleted="0". When no login id
 * is available, the user-scoped methods skip the database and return 0, null or nothing.
 */
package com.naver.android.ndrive.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.database.DatabaseListener;
import com.naver.android.ndrive.login.LoginManager;

public class TransferDAO {

	/**
	 * These string flags are bound as selection arguments for the read and deleted columns.
	 * Removal writes DELETED_YES instead of deleting the row.
	 */
	private static final String READ_NO = "0";
	private static final String READ_YES = "1";
	private static final String DELETED_NO = "0";
	private static final String DELETED_YES = "1";
	private static final String TAG = TransferDAO.class.getSimpleName();

	/**
	 * 未下载完成 文件是否存在
	 * 
	 * @param context
	 * 	数据库上下文
	 * @param path
	 * 	本地文件路径 (_data)
	 * @param href
	 * 	远程文件全路径 (full_path)
	 * @return 数据库表文件传输的_id字段
	 */
	public static long existUncompletedDownload(Context context, String path, String href) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);

		long _id = 0;
		Cursor c = null;

		// Download rows are looked up with mode fixed at 1. The status threshold of 1 means only
		// rows with status 2 or higher count as unfinished.
		String strMode = Integer.toString(1);
		String strUnread = Integer.toString(1);
		String strUserId = LoginManager.getInstance().getLoginId();
		String where = "mode=? AND deleted=? AND status>? AND user_id=? AND _data=? AND full_path=?";
		// Without a login id or a remote path the query is skipped and 0 is returned, which the
		// caller sees the same way as no match.
		if (StringUtils.isEmpty(strUserId) == false && StringUtils.isEmpty(href) == false) {
			try {
				c = db.query("file_transfer", DatabaseConstants.FileTransfer.COLUMNS, where,
						new String[] { strMode, DELETED_NO, strUnread, strUserId, path, href }, null);
				// If several unfinished rows match, only the first row the cursor yields is used,
				// and its _id becomes the result.
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();

					_id = c.getLong(c.getColumnIndex("_id"));
				}
			} catch (Exception e) {
				NLog.e(TAG, e, e.toString());
			} finally {
				// The cursor is closed on every path, including after an exception, because only
				// the long _id leaves this method.
				if (c != null) {
					c.close();
				}
			}

		}

		return _id;

	}

	/**
	 * 是否存在 没有完成的下载文件
	 * 
	 * @param context
	 * @param lastPath
	 * @param subPath
	 * @param shareNo
	 * @return 存在该文件 的id, 不存在则为0l
	 */
	public static long existUncompletedDownload(Context context, String lastPath, String subPath, long shareNo) {

		DatabaseHelper db = DatabaseHelper.getInstance(context);
		long _id = 0l;
		Cursor c = null;
		String strMode = Integer.toString(1);
		String strUnread = Integer.toString(1);
		String strUserId = LoginManager.getInstance().getLoginId();
		String where = "mode=? AND deleted=? AND status>? AND user_id=? AND _data=? AND sub_path=? AND share_no=?";
		String[] whereArgs = null;
		// Unlike the path/href overload, only a null login id skips the query here. The row is
		// identified by local path, sub_path and share_no instead of full_path.
		if (strUserId != null) {

			// share_no is bound as its decimal string; for example, 42 becomes "42".
			whereArgs = new String[] { strMode, DELETED_NO, strUnread, strUserId, lastPath, subPath, Long.toString(shareNo) };
			try {
				c = db.query("file_transfer", DatabaseConstants.FileTransfer.COLUMNS, where,
						whereArgs, null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					_id = c.getLong(c.getColumnIndex("_id"));
				}
			} catch (Exception e) {
				NLog.e(TAG, e, e.toString());
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		return _id;
	}

	/**
	 * 未上传完成 文件是否存在
	 * 
	 * @param context
	 * 	数据库上下文
	 * @param mode
	 * @param path
	 * 	即：files._data //上传文件路径
	 * @param href
	 * 	即：files.full_path //远程文件全路径
	 * @return 数据库表文件传输的_id字段
	 */
	public static long existUncompletedUpload(Context context, int mode, String path, String href) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);

		long _id = 0;
		Cursor c = null;
		String strUnread = Integer.toString(1);
		// The caller chooses the mode, so the same lookup works for any mode value, not only a
		// fixed one.
		String strMode = Integer.toString(mode);
		String strUserId = LoginManager.getInstance().getLoginId();
		String where = "mode=? AND deleted=? AND status>? AND user_id=? AND _data=? AND full_path=?";
		// Only a null login id skips the query; href is not checked here, unlike the download
		// lookup by href.
		if (strUserId != null) {
			try {
				c = db.query("file_transfer", DatabaseConstants.FileTransfer.COLUMNS, where,
						new String[] { strMode, DELETED_NO, strUnread, strUserId, path, href }, null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();

					_id = c.getLong(c.getColumnIndex("_id"));
				}
			} catch (Exception e) {
				NLog.e(TAG, e, e.toString());
			} finally {
				if (c != null) {
					c.close();
				}
			}

		}

		return _id;

	}

	/**
	 * 是否存在 没有完成的上传文件
	 * 
	 * @param context
	 * @param mode
	 * @param lastPath
	 *				files._data //上传文件数据
	 * @param subPath
	 * @param shareNo
	 * @return 存在该文件 的id, 不存在则为0l
	 */
	public static long existUncompletedUpload(Context context, int mode, String lastPath, String subPath, long shareNo) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		long _id = 0l;
		Cursor c = null;
		String strUnread = Integer.toString(1);
		String strMode = Integer.toString(mode);
		String strUserId = LoginManager.getInstance().getLoginId();
		String where = "mode=? AND deleted=? AND status>? AND user_id=? AND _data=? AND sub_path=? AND share_no=?";
		String[] whereArgs = null;
		if (strUserId != null) {
			// The row is matched by local path, sub_path and share_no, with the caller's mode and
			// a status above 1.
			whereArgs = new String[] { strMode, DELETED_NO, strUnread, strUserId, lastPath, subPath, Long.toString(shareNo) };
			try {
				c = db.query("file_transfer", DatabaseConstants.FileTransfer.COLUMNS, where,
						whereArgs, null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();

					_id = c.getLong(c.getColumnIndex("_id"));
				}
			} catch (Exception e) {
				NLog.e(TAG, e, e.toString());
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		return _id;

	}

	public static long updateById(Context context, long _id, ContentValues values) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String where = "_id=?";
		String[] whereArgs = new String[] { Long.toString(_id) };

		// date_modified is put into the caller's ContentValues before the update, so the passed
		// object is changed and still holds that key afterwards.
		values.put("date_modified", System.currentTimeMillis());
		// Only the row with this _id is touched, and no login id check is made.
		return db.update("file_transfer", values, where, whereArgs);
	}

	public static void updateById(Context context, long _id, ContentValues values, DatabaseListener listener) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String where = "_id=?";
		String[] whereArgs = new String[] { Long.toString(_id) };

		values.put("date_modified", System.currentTimeMillis());
		// Same update as the overload above, but the result goes to the listener instead of being
		// returned.
		db.update("file_transfer", values, where, whereArgs, listener);
	}

	/**
	 * 返回未完成的 数据库数据
	 * 
	 * @param context
	 * @param mode
	 *            0 表示所有模式
	 */
	public static Cursor selectUnCompleteList(Context context, int mode) {
		Cursor cursor = null;
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String strUserId = LoginManager.getInstance().getLoginId();
		String strMode = Integer.toString(mode);
		String strUnCompleteStatus = Integer.toString(1);
		String where = null;
		String[] whereArgs = null;
		if (strUserId != null) {
			// Mode 0 drops the mode condition, so unfinished rows of every mode come back. For
			// example, mode 0 gives "user_id=? AND deleted=? AND status>?" with three arguments,
			// while mode 2 adds "mode=?" with "2".
			if (mode == 0) {
				where = "user_id=? AND deleted=? AND status>?";
				whereArgs = new String[] { strUserId, DELETED_NO, strUnCompleteStatus };
			} else {
				where = "user_id=? AND mode=? AND deleted=? AND status>?";
				whereArgs = new String[] { strUserId, strMode, DELETED_NO, strUnCompleteStatus };
			}

			cursor = db.query("file_transfer", DatabaseConstants.FileTransfer.COLUMNS, where,
					whereArgs, null);
		}
		// Returns null when no one is logged in. Otherwise the caller owns the cursor and must
		// close it.
		return cursor;
	}

	/**
	 * 返回未完成的，类型为mode 的数据库数据
	 * 
	 * @param context
	 * @param mode
	 *            0 表示所有模式
	 * @param listener
	 *            异步方法的回调对象
	 */
	public static void selectUnCompleteList(Context context, int mode, DatabaseListener listener) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String strUserId = LoginManager.getInstance().getLoginId();
		String strMode = Integer.toString(mode);
		String strUnCompleteStatus = Integer.toString(1);
		String where = null;
		String[] whereArgs = null;
		if (strUserId != null) {
			if (mode == 0) {
				where = "user_id=? AND deleted=? AND status>?";
				whereArgs = new String[] { strUserId, DELETED_NO, strUnCompleteStatus };
			} else {
				where = "user_id=? AND mode=? AND deleted=? AND status>?";
				whereArgs = new String[] { strUserId, strMode, DELETED_NO, strUnCompleteStatus };
			}

			// The same selection as the Cursor overload, passed to the listener overload of
			// DatabaseHelper.query.
			db.query("file_transfer", DatabaseConstants.FileTransfer.COLUMNS, where, whereArgs, null,
					listener);
		}
	}

	/**
	 * 更改为读取 是
	 * 
	 * @param context
	 * @param mode
	 * @param listener
	 *            异步方法的回调对象
	 */
	public static void updateReadYes(Context context, int mode, DatabaseListener listener) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String strUserId = LoginManager.getInstance().getLoginId();
		String strMode = Integer.toString(mode);
		ContentValues values = new ContentValues();
		values.put("read", READ_YES);
		// Flips read from "0" to "1" for this user's non-deleted rows of the given mode.
		String where = "user_id=? AND mode=? AND deleted=? AND read=?";
		String[] whereArgs = new String[] { strUserId, strMode, DELETED_NO, READ_NO };

		// whereArgs may hold a null login id here, but the update only runs when the id is
		// present.
		if (strUserId != null)
			db.update("file_transfer", values, where, whereArgs, listener);
	}

	public static Cursor selectUploadList(Context context) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String strUserId = LoginManager.getInstance().getLoginId();
		String[] columns = new String[] { "_id", "_data",
				"reserved", "status",
				"error_code", "MAX(date_added) AS date_added" };
		// GROUP BY is appended to the selection, so one row comes back per local path _data, and
		// date_added is the newest value in that group. SQLite takes the other plain columns from
		// the row holding that maximum. mode>=2 covers every mode from 2 up, and deleted rows are
		// included.
		String where = "user_id=? AND mode>=2 GROUP BY _data";
		String[] whereArgs = new String[] { strUserId };

		if (strUserId != null)
			return db.query("file_transfer", columns, where, whereArgs, null);

		// Returns null without a login id. Otherwise the caller must close the returned cursor.
		return null;
	}

	public static void selectUploadListByWidget(Context context, DatabaseListener listener) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String strUserId = LoginManager.getInstance().getLoginId();
		String[] columns = new String[] { "_id", "_data",
				"reserved", "status",
				"error_code", "MAX(date_added) AS date_added" };
		// Same grouped query as selectUploadList, with the result delivered to the listener.
		String where = "user_id=? AND mode>=2 GROUP BY _data";
		String[] whereArgs = new String[] { strUserId };

		if (strUserId != null)
			db.query("file_transfer", columns, where, whereArgs, null, listener);
	}


	/**
	 * 数据传输 'deleted' = 0的项
	 * 
	 * @param context
	 * @param mode
	 */
	public static Cursor selectTransferList(Context context, int mode) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		String loginId = LoginManager.getInstance().getLoginId();
		String strMode = Integer.toString(mode);
		String where = "user_id=? AND mode=? AND deleted=?";
		String[] whereArgs = new String[] { loginId, strMode, DELETED_NO };
		// Rows sort by group_id from highest down, then oldest date_added first within a group.
		String sortOrder = "group_id DESC, date_added ASC";
		if (loginId != null)
			return databaseHelper.query("file_transfer", DatabaseConstants.FileTransfer.COLUMNS, where, whereArgs, sortOrder);

		return null;
	}

	/**
	 * Soft-deleted rows are included here, and the limit is passed through to the query.
	 */
	public static Cursor selectTransferListRegardlessOfDelete(Context context, int mode, int limit) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		String loginId = LoginManager.getInstance().getLoginId();
		String strMode = Integer.toString(mode);
		String where = "user_id=? AND mode=?";
		String[] whereArgs = new String[] { loginId, strMode };
		String sortOrder = "group_id DESC, date_added ASC";
		if (loginId != null)
			return databaseHelper.query("file_transfer", DatabaseConstants.FileTransfer.COLUMNS, where, whereArgs, sortOrder, limit);

		return null;
	}

	public static void selectTransferListRegardlessOfDelete(Context context, int mode, DatabaseListener listener) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		String loginId = LoginManager.getInstance().getLoginId();
		String strMode = Integer.toString(mode);
		String where = "user_id=? AND mode=?";
		String[] whereArgs = new String[] { loginId, strMode };
		// Listener form of the same query, without a row limit.
		String sortOrder = "group_id DESC, date_added ASC";
		if (loginId != null)
			databaseHelper.query("file_transfer", DatabaseConstants.FileTransfer.COLUMNS, where, whereArgs, sortOrder, listener);
	}

	/**
	 * 删除已完成的
	 * 
	 * @param context
	 * @param mode
	 * @param listener
	 */
	public static void removeCompletedList(Context context, int mode, DatabaseListener listener) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String strUserId = LoginManager.getInstance().getLoginId();
		String strMode = Integer.toString(mode);
		// Status 1 marks the rows treated as finished here. It is the counterpart of status>1,
		// which is used in removeUncompletedList and in the lookups.
		String strStatus = Integer.toString(1);
		ContentValues values = new ContentValues();
		values.put("deleted", DELETED_YES);
		String where = "user_id=? AND mode=? AND deleted=? AND status=?";
		String[] whereArgs = new String[] { strUserId, strMode, DELETED_NO, strStatus };
		if (strUserId != null)
			db.update("file_transfer", values, where, whereArgs, listener);
	}

	/**
	 * 删除所有未完成的
	 *
	 * @param context
	 * @param mode
	 * @param listener
	 */
	public static void removeUncompletedList(Context context, int mode, DatabaseListener listener) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String strUserId = LoginManager.getInstance().getLoginId();
		String strMode = Integer.toString(mode);
		String strStatus = Integer.toString(1);
		ContentValues values = new ContentValues();
		values.put("deleted", DELETED_YES);
		// Soft-deletes this user's rows of the given mode whose status is above 1, the same set
		// that selectUnCompleteList returns for a nonzero mode.
		String where = "user_id=? AND mode=? AND deleted=? AND status>?";
		String[] whereArgs = new String[] { strUserId, strMode, DELETED_NO, strStatus };
		if (strUserId != null)
			db.update("file_transfer", values, where, whereArgs, listener);
	}

	public static void updateOverwrite(Context context, long _id, DatabaseListener listener) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		ContentValues values = new ContentValues();
		// Sets overwrite to 1 using only the _id, without a user filter and without touching
		// date_modified.
		values.put("overwrite", 1);
		String where = "_id=?";
		String[] whereArgs = new String[] { Long.toString(_id) };
		db.update("file_transfer", values, where, whereArgs, listener);
	}

	public static void updateAllOverwrite(Context context, int errorCode, DatabaseListener listener) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String strUserId = LoginManager.getInstance().getLoginId();
		String strErrorCode = Integer.toString(errorCode);
		// Affects every non-deleted row of the current user that has status 5 and the given error
		// code.
		String strStatus = Integer.toString(5);
		ContentValues values = new ContentValues();
		values.put("overwrite", 1);
		String where = "user_id=? AND error_code=? AND deleted=? AND status=?";
		String[] whereArgs = new String[] { strUserId, strErrorCode, DELETED_NO, strStatus };
		if (strUserId != null)
			db.update("file_transfer", values, where, whereArgs, listener);
	}

	public static void removeById(Context context, long _id, DatabaseListener listener) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);

		ContentValues values = new ContentValues();
		// Soft delete by _id alone: the row stays in the table with deleted "1", and date_modified
		// is not updated.
		values.put("deleted", DELETED_YES);
		String where = "_id=?";
		String[] whereArgs = new String[] { Long.toString(_id) };
		db.update("file_transfer", values, where, whereArgs, listener);
	}

	/**
	 * 删除指定错误码的数据
	 * 
	 * @param context
	 * @param errorCode
	 * @param listener
	 */
	public static void removeErrorCode(Context context, int errorCode, DatabaseListener listener) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String strUserId = LoginManager.getInstance().getLoginId();
		String strErrorCode = Integer.toString(errorCode);
		// Soft-deletes this user's non-deleted rows that have status 5 and the given error code.
		String strStatus = Integer.toString(5);
		ContentValues values = new ContentValues();
		values.put("deleted", DELETED_YES);
		String where = "user_id=? AND error_code=? AND deleted=? AND status=?";
		String[] whereArgs = new String[] { strUserId, strErrorCode, DELETED_NO, strStatus };
		if (strUserId != null)
			db.update("file_transfer", values, where, whereArgs, listener);
	}

	/**
	 * 解密错误的更改为 可重试错误 即422000
	 * 
     * @param context android Context 数据库上下文
     * @param href  文件远程的路径
     * @param listener 异步数据库操作返回
     */
    public static void updateEncryptErrorToRetry(Context context,  String href, DatabaseListener listener){
        String strUserId = LoginManager.getInstance().getLoginId();
        // An empty login id is rejected here as well, whereas most methods in this class only test
        // for null.
        if(StringUtils.isEmpty(strUserId)==false) {
            String strOldErrorStatus = Integer.toString(5);
            String strOldErrorCode = Integer.toString(422);
            ContentValues values = new ContentValues();
            // Only error_code changes and status stays 5, so afterwards the row matches status-5
            // queries such as updateAllOverwrite or removeErrorCode called with code 422000
            // instead of 422.
            values.put("error_code", 422000);
            String where = "user_id=? AND full_path=? AND error_code=? AND deleted=? AND status=?";
            // Matching needs all of: the current user, this full_path, error code 422, not
            // deleted, and status 5.
            String[] whereArgs = new String[]{strUserId,href, strOldErrorCode, DELETED_NO, strOldErrorStatus};
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            db.update("file_transfer", values, where, whereArgs, listener);
        }
    }

	/**
	 * 按_id查询 数据库数据
	 * 
	 * @param context
	 * @param _id
	 * @param listener
	 *            异步方法的回调对象
	 */
	public static void selectById(Context context, long _id, DatabaseListener listener) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		// Looks up a row by _id with no login id check, so it can return a row of any user or one
		// marked deleted.
		String where = "_id=?";
		String[] whereArgs = new String[] { Long.toString(_id) };
		db.query("file_transfer", DatabaseConstants.FileTransfer.COLUMNS, where, whereArgs, null,
				listener);
	}

}
