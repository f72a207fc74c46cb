/*
 * Loads the raw TransferItem rows for one upload mode on a background thread. The query includes
 * rows regardless of their delete state, and queryCount is passed to the DAO query. A missing
 * cursor or zero rows gives null; otherwise the rows are converted and the cursor is closed before
 * returning. Unlike TransferListLoader, it keeps no manager and does no grouping.
 */
package com.naver.android.ndrive.data.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.transfer.helper.TransferHelper;

import java.util.ArrayList;

public class TransferUploadItemListLoader extends AsyncTaskLoader<ArrayList<TransferItem>> {

    private static final String TAG = TransferUploadItemListLoader.class.getSimpleName();
    private int uploadMode;
    /**
     * Set once in the constructor and passed unchanged to every query.
     */
    private int queryCount = 0;

    public TransferUploadItemListLoader(Context context, int queryCount, int uploadMode) {
        super(context);
        this.uploadMode = uploadMode;
        this.queryCount = queryCount;
    }

    @Override
    public ArrayList<TransferItem> loadInBackground() {
        ArrayList<TransferItem> entries = null;
        ArrayList<TransferItem> list = new ArrayList<>();

        Cursor cursor = TransferDAO.selectTransferListRegardlessOfDelete(getContext(), uploadMode, queryCount);
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                try {
                    // If conversion throws, the error is logged and the empty list is returned, so
                    // callers see null for no rows and an empty list for a failed conversion.
                    list = TransferHelper.convertCursorToTransferList(cursor);
                } catch (Exception e) {
                    NLog.e(TAG, e, e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                entries = list;
            }
        }
        return entries;
    }

}
