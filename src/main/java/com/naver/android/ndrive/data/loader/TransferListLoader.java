/*
 * Reads the transfer rows for one upload mode from TransferDAO on a background thread and groups
 * them into section items with the TransferItemManager given by the caller. When the query gives
 * no cursor or no rows, the manager is cleared and null is returned. Otherwise the rows are
 * converted, the cursor is closed, and manager.build produces the result. The manager is shared
 * with the caller and changed from the loader's thread.
 */
package com.naver.android.ndrive.data.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.transfer.helper.TransferItemManager;

import java.util.ArrayList;

public class TransferListLoader extends AsyncTaskLoader<ArrayList<TransferItemManager.SectionItem>> {
    private static final String TAG = TransferListLoader.class.getSimpleName();

    private TransferItemManager manager;
    private int uploadMode;

    public TransferListLoader(Context context, int uploadMode, TransferItemManager manager) {
        super(context);
        this.uploadMode = uploadMode;
        this.manager = manager;
    }

    @Override
    public ArrayList<TransferItemManager.SectionItem> loadInBackground() {
        ArrayList<TransferItemManager.SectionItem> entries = null;
        ArrayList<TransferItem> list = new ArrayList<>();

        Cursor cursor = TransferDAO.selectTransferList(getContext(), uploadMode);

        // Both empty cases clear the manager so stale sections are dropped, and both return null
        // rather than an empty list.
        if (cursor == null) {
            manager.clearAll();
        } else if (cursor.getCount() <= 0) {
            manager.clearAll();
            cursor.close();
        } else {
            try {
                // If conversion throws, the error is logged and list stays empty, so build still
                // runs, on an empty list.
                list = TransferHelper.convertCursorToTransferList(cursor);
            } catch (Exception e) {
                NLog.e(TAG, e, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            entries = manager.build(list);
        }

        return entries;
    }
}
