/*
 * Carries one database request set up through its setters, runs it in doWork() against
 * BaseDatabaseHelper, and passes the outcome to the listener. Each result is wrapped in a Runnable
 * and posted to the handler taken from WorkerManager at construction, or run at once when there
 * was none. All setters must be called before the work runs, since doWork() reads the fields as
 * they are at that moment.
 */
package com.naver.android.base.worker.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.naver.android.base.database.BaseDatabaseHelper;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.Worker;
import com.naver.android.base.worker.WorkerManager;

import java.util.List;

/**
 * Runs one BaseDatabaseHelper operation off the calling thread and hands the result to a
 * DatabaseListener, on WorkerManager's handler (the main thread) when there is one.
 */
public class DatabaseWorker extends Worker {
	private static final String TAG = DatabaseWorker.class.getSimpleName();

	/**
	 * QUERY uses table, projection, selection and orderBy; RAW_QUERY uses sql with selectionArgs;
	 * EXEC uses only sql; the rest use table with valuesList, selection or both.
	 */
	public enum WorkType {
		QUERY, RAW_QUERY, INSERT, INSERT_ROWS, REPLACE, REPLACE_ROWS, DELETE, UPDATE, EXEC
	}

	private final BaseDatabaseHelper helper;
	private WorkType type;
	private String table;
	private String[] projection;
	private String selection;
	private String[] selectionArgs;
	private String orderBy;
	private String sql;
	private List<ContentValues> valuesList;

	public DatabaseWorker(BaseDatabaseHelper helper) {
		super(WorkerManager.getInstance() != null ? WorkerManager.getInstance().getHandler() : null);
		this.helper = helper;
	}

	public void setType(WorkType type) {
		this.type = type;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setProjection(String[] projection) {
		this.projection = projection;
	}

	/**
	 * selectionArgs is shared with setSQL(), and whichever is called last sets it.
	 */
	public void setSelection(String selection, String[] selectionArgs) {
		this.selection = selection;
		this.selectionArgs = selectionArgs;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public void setSQL(String sql, String[] selectionArgs) {
		this.sql = sql;
		this.selectionArgs = selectionArgs;
	}

	public void setValuesList(List<ContentValues> valuesList) {
		this.valuesList = valuesList;
	}

	@Override
	protected void doWork() {
		// type must be set first; a null type makes the switch throw NullPointerException.
		switch (type) {
			case QUERY:
				notifyQuery(helper.query(table, projection, selection, selectionArgs, orderBy));
				break;
			case RAW_QUERY:
				notifyQuery(helper.rawQuery(sql, selectionArgs));
				break;
			case INSERT:
				// Single-row types use only the first ContentValues, so valuesList must hold at
				// least one entry.
				notifyUpdate(helper.insert(table, valuesList.get(0)));
				break;
			case INSERT_ROWS:
				notifyUpdate(helper.insert(table, valuesList));
				break;
			case REPLACE:
				notifyUpdate(helper.replace(table, valuesList.get(0)));
				break;
			case REPLACE_ROWS:
				notifyUpdate(helper.replace(table, valuesList));
				break;
			case DELETE:
				notifyUpdate(helper.delete(table, selection, selectionArgs));
				break;
			case UPDATE:
				notifyUpdate(helper.update(table, valuesList.get(0), selection, selectionArgs));
				break;
			case EXEC:
				// EXEC reports 0 on success and -1 when execSQL() throws; the exception is logged,
				// not passed on.
				long result = 0;
				try {
					helper.execSQL(sql);
				} catch (Exception e) {
					NLog.e(TAG, e, "execSQL()");
					result = -1;
				}
				notifyUpdate(result);
				break;
		}
	}

	@Override
	protected void cancelWork() {
	}

	private void notifyQuery(final Cursor cursor) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener instanceof DatabaseListener) {
					((DatabaseListener) listener).onQueryComplete(cursor);
				} else if (cursor != null) {
					// With no DatabaseListener to take it, the cursor is closed here so it is not
					// left open.
					cursor.close();
				}
			}
		});
	}

	private void notifyUpdate(final long result) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener instanceof DatabaseListener) {
					((DatabaseListener) listener).onUpdateComplete(result);
				}
			}
		});
	}

	private void post(Runnable runnable) {
		// With a handler, the listener is called later on the handler's thread; without one, it
		// runs inside doWork() on the thread running it.
		if (handler != null) {
			handler.post(runnable);
		} else {
			runnable.run();
		}
	}
}
