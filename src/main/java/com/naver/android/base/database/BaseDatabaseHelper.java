/*
 * Wraps SQLiteOpenHelper with synchronous and listener-based database calls, so subclasses still
 * have to supply the schema through onCreate and onUpgrade. Each synchronous method opens the
 * readable or writable database on the calling thread and makes one SQLiteDatabase call. The
 * single-statement forms catch any exception, log it with the arguments and return a sentinel: a
 * null cursor or -1. Each method that takes a DatabaseListener instead fills a DatabaseWorker with
 * a work type and the same arguments, hands it to the shared WorkerManager and returns at once.
 * The list forms of insert and replace run all their rows in one transaction.
 */
package com.naver.android.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.database.DatabaseListener;
import com.naver.android.base.worker.database.DatabaseWorker;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = BaseDatabaseHelper.class.getSimpleName();

	public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Returns null rather than throwing when opening the database or running the query fails, so
	 * callers must null-check; a returned cursor belongs to the caller, who must close it.
	 */
	public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		} catch (Exception e) {
			NLog.e(TAG, e, "query()");
			NeloLog.debug(e, TAG, "DataBase Query Exception table == " + table + ", columns == " + String.valueOf(projection) + ", whereClause == " + selection + ", whereArgs == " + String.valueOf(selectionArgs));
		}
		return c;
	}

	/**
	 * The rows count becomes the LIMIT clause as a decimal string, so 20 gives "20"; otherwise
	 * this behaves like the five-argument query, including a null result on failure.
	 */
	public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder, int rows) {
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder, String.valueOf(rows));
		} catch (Exception e) {
			NLog.e(TAG, e, "query()");
			NeloLog.debug(e, TAG, "DataBase Query Exception table == " + table + ", columns == " + String.valueOf(projection) + ", whereClause == " + selection + ", whereArgs == " + String.valueOf(selectionArgs));
		}
		return c;
	}
	
	/**
	 * Returns immediately after WorkerManager is given the worker carrying these arguments and the
	 * listener; this form cannot pass groupBy, having or limit.
	 */
	public void query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder, DatabaseListener listener) {
		DatabaseWorker worker = new DatabaseWorker(this);
		worker.setType(DatabaseWorker.WorkType.QUERY);
		worker.setTable(table);
		worker.setProjection(projection);
		worker.setSelection(selection, selectionArgs);
		worker.setOrderBy(sortOrder);
		worker.setListener(listener);
		WorkerManager.getInstance().executeWorker(worker);
	}
	
	/**
	 * Same null-on-failure contract as query; the selectionArgs bind in order to the ?
	 * placeholders in sql.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			c = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			NLog.e(TAG, e, "rawQuery()");
			NeloLog.debug(e, TAG, "DataBase Query Exception sql == " + sql + ", selectionArgs == " + selectionArgs);
		}
		return c;
	}
	
	public void rawQuery(String sql, String[] selection, DatabaseListener listener) {
		DatabaseWorker worker = new DatabaseWorker(this);
		worker.setType(DatabaseWorker.WorkType.RAW_QUERY);
		worker.setSQL(sql, selection);
		worker.setListener(listener);
		WorkerManager.getInstance().executeWorker(worker);
	}
	
	/**
	 * Returns the new row id, or -1 both when SQLiteDatabase.insert reports a rejected row and
	 * when an exception is caught and logged.
	 */
	public long insert(String table, ContentValues values) {
		long rows = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			rows = db.insert(table, null, values);
		} catch (Exception e) {
			NLog.e(TAG, e, "insert()");
			NeloLog.debug(e, TAG, "DataBase Insert Exception table == " + table + ", values == " + values.toString());
		}
		return rows;
	}
	
	/**
	 * Opening the database happens outside the try, so an error there reaches the caller. Only
	 * rows whose returned id is above zero are counted, and a row rejected with -1 is skipped
	 * while the others still commit; three rows with one rejected returns 2. An exception skips
	 * setTransactionSuccessful, so endTransaction in finally rolls back every row and -1 is
	 * returned.
	 */
	public long insert(String table, List<ContentValues> rows) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		int rowNum = 0;
		try {
			for (ContentValues contentValues : rows) {
				long checkNum = db.insert(table, null, contentValues);
				if(checkNum > 0) {
					rowNum ++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			rowNum = -1;
		} finally {
			db.endTransaction();
		}
		return rowNum;
	}
	
	/**
	 * The single value is wrapped in a one-element list so the worker reads it from the same
	 * values list as the multi-row form; only the INSERT work type differs.
	 */
	public void insert(String table, ContentValues values, DatabaseListener listener) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		rows.add(values);
		DatabaseWorker worker = new DatabaseWorker(this);
		worker.setType(DatabaseWorker.WorkType.INSERT);
		worker.setTable(table);
		worker.setValuesList(rows);
		worker.setListener(listener);
		WorkerManager.getInstance().executeWorker(worker);
	}
	
	public void insert(String table, List<ContentValues> rows, DatabaseListener listener) {
		DatabaseWorker worker = new DatabaseWorker(this);
		worker.setType(DatabaseWorker.WorkType.INSERT_ROWS);
		worker.setTable(table);
		worker.setValuesList(rows);
		worker.setListener(listener);
		WorkerManager.getInstance().executeWorker(worker);
	}
	
	/**
	 * SQLiteDatabase.replace inserts a row or replaces a conflicting one; returns its row id, or
	 * -1 on a rejected row or a caught exception.
	 */
	public long replace(String table, ContentValues values) {
		long rows = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			rows = db.replace(table, null, values);
		} catch (Exception e) {
			NLog.e(TAG, e, e.toString());
			NeloLog.debug(e, TAG, "DataBase Replace Exception table == " + table + ", values == " + values.toString());
		}
		return rows;
	}
	
	/**
	 * Same counting, commit and rollback rules as the list form of insert: rows with an id above
	 * zero are counted, and an exception returns -1 and discards all rows.
	 */
	public long replace(String table, List<ContentValues> rows) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		int rowNum = 0;
		try {
			for (ContentValues contentValues : rows) {
				long checkNum = db.replace(table, null, contentValues);
				if(checkNum > 0) {
					rowNum ++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			rowNum = -1;
		} finally {
			db.endTransaction();
		}
		return rowNum;
	}
	
	public void replace(String table, ContentValues values, DatabaseListener listener) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		rows.add(values);
		DatabaseWorker worker = new DatabaseWorker(this);
		worker.setType(DatabaseWorker.WorkType.REPLACE);
		worker.setTable(table);
		worker.setValuesList(rows);
		worker.setListener(listener);
		WorkerManager.getInstance().executeWorker(worker);
	}
	
	public void replace(String table, List<ContentValues> rows, DatabaseListener listener) {
		DatabaseWorker worker = new DatabaseWorker(this);
		worker.setType(DatabaseWorker.WorkType.REPLACE_ROWS);
		worker.setTable(table);
		worker.setValuesList(rows);
		worker.setListener(listener);
		WorkerManager.getInstance().executeWorker(worker);
	}
	
	/**
	 * Returns the number of rows removed as reported by SQLiteDatabase.delete, or -1 after a
	 * caught exception; a null selection matches every row.
	 */
	public long delete(String table, String selection, String[] selectionArgs) {
		long rows = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			rows = db.delete(table, selection, selectionArgs);
		} catch (Exception e) {
			NLog.e(TAG, e, e.toString());
			NeloLog.debug(e, TAG, "DataBase Delete Exception table == " + table + ", whereClause == " + selection + ", whereArgs == " + String.valueOf(selectionArgs));
		}
		return rows;
	}
	
	public void delete(String table, String selection, String[] selectionArgs, DatabaseListener listener) {
		DatabaseWorker worker = new DatabaseWorker(this);
		worker.setType(DatabaseWorker.WorkType.DELETE);
		worker.setTable(table);
		worker.setSelection(selection, selectionArgs);
		worker.setListener(listener);
		WorkerManager.getInstance().executeWorker(worker);
	}
	
	/**
	 * Returns the number of rows changed, or -1 after a caught and logged exception.
	 */
	public long update(String table, ContentValues values, String selection, String[] selectionArgs) {
		long rows = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			rows = db.update(table, values, selection, selectionArgs);
		} catch (Exception e) {
			NLog.e(TAG, e, e.toString());
			NeloLog.debug(e, TAG, "DataBase Update Exception table == " + table + ", whereClause == " + selection + ", whereArgs == " + String.valueOf(selectionArgs));
		}
		return rows;
	}
	
	/**
	 * As in the async insert, the values go into a one-element list, and the selection is set
	 * separately so the worker holds both the new values and the filter.
	 */
	public void update(String table, ContentValues values, String selection, String[] selectionArgs, DatabaseListener listener) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		rows.add(values);
		DatabaseWorker worker = new DatabaseWorker(this);
		worker.setType(DatabaseWorker.WorkType.UPDATE);
		worker.setTable(table);
		worker.setValuesList(rows);
		worker.setSelection(selection, selectionArgs);
		worker.setListener(listener);
		WorkerManager.getInstance().executeWorker(worker);
	}
	
	/**
	 * Unlike the other synchronous methods, nothing is caught here, so an invalid statement throws
	 * to the caller.
	 */
	public void execSQL(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
	}
	
	/**
	 * The SQL is given null bind arguments, so it must be complete as written.
	 */
	public void execSQL(String sql, DatabaseListener listener) {
		DatabaseWorker worker = new DatabaseWorker(this);
		worker.setType(DatabaseWorker.WorkType.EXEC);
		worker.setSQL(sql, null);
		worker.setListener(listener);
		WorkerManager.getInstance().executeWorker(worker);
	}
}
