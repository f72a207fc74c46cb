/*
 * Queues drive files for download by writing rows into the file_transfer table, then asks
 * TransferService to start downloading. For each item it looks for an unfinished download of the
 * same file: if one is found, that row's status is reset; otherwise a new row is inserted. Every
 * row written by one helper shares the group id, login id and storage root captured in the
 * constructor. The overridden notifyComplete sends the START_DOWNLOAD intent after the base
 * completion handling.
 */
package com.naver.android.ndrive.helper;

import android.content.ContentValues;
import android.content.Intent;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.MimeUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.database.DatabaseHelper;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhn.android.works.drive.R;

import org.apache.commons.io.FilenameUtils;

public class DownloadFileActionHelper extends BaseFileActionHelper<PropStat> {
    private static final String TAG = DownloadFileActionHelper.class.getSimpleName();
    private final String downloadPath;
    /**
     * Set once from the clock at construction, so every row this helper inserts carries the same
     * group_id.
     */
    private final long gruopId;
    private final String userId;
    private final DatabaseHelper dbHelper;

    public DownloadFileActionHelper(BaseActivity activity) {
        super(activity);
        this.downloadPath = NDriveConstants.getFileStorageRootPath();
        this.gruopId = System.currentTimeMillis();
        this.userId = LoginManager.getInstance().getLoginId();
        this.dbHelper = DatabaseHelper.getInstance(activity);
    }

    @Override
    protected String getProgressTitle() {
        return activity == null ? null : activity.getString(R.string.progress_dialog_title_download);
    }

    /**
     * A positive id means an unfinished row already exists, so that row is reused instead of
     * adding a duplicate. The item counts as a success as soon as its row is written; the download
     * itself is left to TransferService.
     */
    @Override
    protected void performActionInternal(PropStat item) {
        long _id = existUncompletedDownload(item);
        if (_id > 0L) {
            updateData(_id);
        } else {
            insertData(item);
        }
        notifySuccess(item);
    }

    /**
     * Shared items are matched by sub path and share number, and other items by href, both under
     * the storage root. The caller treats any id above 0 as a match.
     */
    private long existUncompletedDownload(PropStat item) {
        long _id;
        if (item.isShared(activity)) {
            _id = TransferDAO.existUncompletedDownload(activity, downloadPath, item.getSubPath(), item.getShareNo());
        } else {
            _id = TransferDAO.existUncompletedDownload(activity, downloadPath, item.getHref());
        }

        return _id;
    }

    private void insertData(PropStat item) {
        String filename, extension, mimeType, folder;
        String fullPath, savePath;
        int mode, fileType;
        String album_file_id = null;
        String auth_token = null;

        ContentValues values = new ContentValues();

        // Shared items take the local file name from the sub path and record owner and share
        // fields; other items take it from the href.
        if (item.isShared(activity)) {
            fullPath = downloadPath + FilenameUtils.getName(item.getSubPath());
            values.put("is_shared", 1);
            values.put("owner_id", item.getOwnerId());
            values.put("owner_idx", item.getOwnerIdx());
            values.put("owner_idc_num", item.getOwnerIdc());
            values.put("share_no", item.getShareNo());
            values.put("sub_path", item.getSubPath());
        } else {
            fullPath = downloadPath + FilenameUtils.getName(item.getHref());
            values.put("is_shared", 0);
        }

        // For example, root /x/ and href /docs/a.mp3 give fullPath /x/a.mp3, filename a.mp3,
        // extension mp3 and its MIME type. folder is FilenameUtils.getPath of the href, here
        // docs/.
        filename = FilenameUtils.getName(fullPath);
        extension = FilenameUtils.getExtension(fullPath);
        mimeType = MimeUtils.getMimeTypeFromExtension(extension);
        folder = FilenameUtils.getPath(item.getHref());
        savePath = fullPath;
        mode = 1;
        fileType = NFileUtils.getFileType(extension);

        values.put("group_id", gruopId);
        values.put("user_id", userId);
        values.put("_data", savePath);
        values.put("_size", item.getContentLength());
        values.put("mode", mode);
        values.put("file_type", fileType);
        values.put("filename", filename);
        values.put("extension", extension);
        values.put("mime_type", mimeType);
        values.put("folder", folder);
        // full_path stores the server href, even for shared items, while _data holds the local
        // save path.
        values.put("full_path", item.getHref());
        values.put("date_added", System.currentTimeMillis());
        // This is the same status value that updateData writes, so a fresh row and a reset row
        // start in the same state.
        values.put("status", 2);
        values.put("error_code", 0);
        values.put("deleted", 0);
        values.put("read", 0);
        values.put("resource_no", item.getResourceNo());
        // auth_token is set from the item here, and replaced below when a photo download token is
        // present, together with album_file_id taken from the photo download path.
        values.put("auth_token", item.getAuthToken());

        if (StringUtils.isNotEmpty(item.getPhotoDownloadToken())) {
            album_file_id = item.getPhotoDownloadPath();
            auth_token = item.getPhotoDownloadToken();

            values.put("album_file_id", album_file_id);
            values.put("auth_token", auth_token);
        }
        dbHelper.insert("file_transfer", values);
    }

    /**
     * Only status and date_modified change; every other column of the existing row, including its
     * group_id, is kept.
     */
    private void updateData(long _id) {
        ContentValues values = new ContentValues();
        values.put("status", 2);
        values.put("date_modified", System.currentTimeMillis());
        String whereClause = "_id=?";
        String[] whereArgs = new String[]{Long.toString(_id)};
        dbHelper.update("file_transfer", values, whereClause, whereArgs);
    }

    /**
     * The download start is requested here, once the base completion handling has run, not once
     * for each row written.
     */
    @Override
    protected void notifyComplete() {
        super.notifyComplete();
        startTransferService();
    }

    private void startTransferService() {
        Intent intent = new Intent(activity, TransferService.class);
        intent.setAction("com.naver.android.ndrive.START_DOWNLOAD");
        activity.startService(intent);
    }
}
