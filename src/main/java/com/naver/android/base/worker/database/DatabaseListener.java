package com.naver.android.base.worker.database;

import android.database.Cursor;

import com.naver.android.base.worker.BaseWorkerListener;

/**
 * Receives a DatabaseWorker's result: the cursor of a query (null on failure; the receiver
 * closes it), or the row id / row count of any other operation (-1 on failure).
 */
public class DatabaseListener extends BaseWorkerListener {
	public void onQueryComplete(Cursor cursor) {
	}

	public void onUpdateComplete(long result) {
	}
}
