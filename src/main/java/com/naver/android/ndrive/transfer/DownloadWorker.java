package com.naver.android.ndrive.transfer;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.MimeUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.Worker;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.fetcher.folder.GroupFolderItemFetcher;
import com.naver.android.ndrive.data.fetcher.folder.MyFolderItemFetcher;
import com.naver.android.ndrive.data.fetcher.folder.SharedFolderItemFetcher;
import com.naver.android.ndrive.data.fetcher.photo.AlbumImageItemFetcher;
import com.naver.android.ndrive.data.fetcher.photo.PhotoFolderItemFetcher;
import com.naver.android.ndrive.data.fetcher.together.TogetherDetailItemFetcher;
import com.naver.android.ndrive.data.fetcher.together.TogetherImageItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.database.DatabaseHelper;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.io.FilenameUtils;

public class DownloadWorker<E> extends Worker {
    private static final String TAG = DownloadWorker.class.getSimpleName();
    private final Context context;
    private final DatabaseHelper dbHelper;
    private final SQLiteDatabase database;
    /**
     * Creation time in milliseconds, written as group_id on every row this worker inserts; each
     * child worker takes its own value when it is constructed.
     */
    private final long gruopId;
    private final String userId;
    private final BaseItemFetcher<E> fetcher;
    /**
     * Prefix stripped from each item's href or sub path when isFolder is set, so files keep their
     * layout relative to that folder under downloadPath.
     */
    private String baseFolder;
    /**
     * Local target directory. Paths are built by plain concatenation, so it needs a trailing
     * separator for file names to land inside it rather than beside it.
     */
    private String downloadPath = NDriveConstants.getFileStorageRootPath();
    private boolean isFolder = false;
    private boolean isShareRootFolder = false;

    /**
     * Number of items passed so far, shown as the dialog's progress; it is only counted when more
     * than 50 items are checked.
     */
    private int progressCount = 0;
    private boolean showProgress = true;
    private ProgressDialog progressDialog;
    /**
     * Run through the main-thread handler because the dialog must be built and shown on the UI
     * thread.
     */
    private Runnable showProgressDialog = new Runnable() {
        @Override
        public void run() {
            showProgressDialogInternal();
        }
    };

    public DownloadWorker(Context context, BaseItemFetcher<E> fetcher) {
        // Binding the handler to the main looper makes the show and hide runnables run on the UI
        // thread, in the order they were posted.
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        this.gruopId = System.currentTimeMillis();
        this.userId = LoginManager.getInstance().getLoginId();
        this.fetcher = fetcher;
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.database = dbHelper.getWritableDatabase();
    }

    @Override
    protected void doWork() {
        progressCount = 0;
        try {
            // If an exception is thrown partway, setTransactionSuccessful is skipped, so
            // endTransaction in the finally block rolls the transaction back.
            database.beginTransaction();

            SparseArray<E> items = fetcher.getCheckedItems();
            for (int i = 0; items.size() > i; i++) {
                // With 120 checked items the dialog is requested on every pass and progressCount
                // climbs from 1 to 120; with 50 or fewer items no dialog appears.
                if (items.size() > 50) {
                    showProgressDialog();
                    progressCount++;
                }
                // Returning here still runs the finally block, which ends the transaction without
                // marking it successful. The service start after the try is skipped, and the
                // dialog is hidden after any show already posted.
                if (isCanceled()) {
                    hideProgressDialog();
                    return;
                }
                int position = items.keyAt(i);
                // Items with an empty href are skipped entirely.
                if (!StringUtils.isEmpty(fetcher.getHref(position))) {
                    // Folders get no row here; folderDownload lists their contents, and a child
                    // worker inserts rows for those files.
                    if (fetcher.isFolder(position)) {
                        folderDownload(position);
                    } else {
                        // Skip files that the copyright rules of the domain do not allow to download
                        if (fetcher.isGroupFolder()) {
                            if (!(ItemProperties.DomainType.isSuperDomain(fetcher.getDomainType())
                                    || (ItemProperties.DomainType.isPaidDomain(fetcher.getDomainType())
                                    ? !ItemProperties.Copyright.hasBroadcastCopyright(fetcher.getCopyright(position))
                                    : !ItemProperties.Copyright.hasCopyright(fetcher.getCopyright(position))))) {
                                continue;
                            }
                        } else {
                            if (fetcher.isShared(context) && ItemProperties.Copyright.hasCopyright(fetcher.getCopyright(position))) {
                                continue;
                            }
                        }

                        // An unfinished row for the same target path and remote item is reused
                        // instead of duplicated; any positive id counts as a match.
                        long existTransferId = existUncompletedDownload(position);
                        if (existTransferId > 0) {
                            updateData(existTransferId);
                        } else {
                            insertData(position);
                        }
                    }
                }
            }

            // Reached only when the loop finishes without an exception or a cancel.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        } finally {
            database.endTransaction();
        }
        // Also runs after a logged exception, so the service starts even when this pass committed
        // nothing.
        startTransferService();
        hideProgressDialog();
    }


    /**
     * Builds a fetcher that lists the folder at position, chosen by the source fetcher's type, and
     * then fetches the whole listing. Shared and group sources identify the folder by sub path and
     * share number; own folders are identified by href. Each fetcher is set non-cancelable. Any
     * type not listed leaves the fetcher null, and nothing is downloaded for that folder.
     */
    private void folderDownload(int position) {
        BaseItemFetcher<PropStat> folderItemFetcher = null;
        switch (fetcher.getType()) {
            case MY_FOLDER:
            case SHARING_ROOT_FOLDER:
                folderItemFetcher = new MyFolderItemFetcher();
                ((MyFolderItemFetcher) folderItemFetcher).setCancelable(false);
                ((MyFolderItemFetcher) folderItemFetcher).setMyInfo(
                        ItemFetchManager.ItemType.MY_FOLDER, fetcher.getHref(position), 0, "F", null);

                break;
            case PHOTO_FOLDER:
                folderItemFetcher = new PhotoFolderItemFetcher(fetcher.getHref(position));
                ((PhotoFolderItemFetcher) folderItemFetcher).setCancelable(false);
                ((PhotoFolderItemFetcher) folderItemFetcher).setMyInfo(
                        ItemFetchManager.ItemType.PHOTO_FOLDER, fetcher.getHref(position), 0, "F", null);

                break;
            case SHARED_FOLDER:
                folderItemFetcher = new SharedFolderItemFetcher();
                ((SharedFolderItemFetcher) folderItemFetcher).setCancelable(false);
                ((SharedFolderItemFetcher) folderItemFetcher).setShareInfo(ItemFetchManager.ItemType.SHARED_FOLDER, fetcher.getSubPath(position), fetcher.getShareNo(), "N", fetcher.getShareName(), fetcher.getOwner(), fetcher.getOwnerId(), fetcher.getOwnerIdx(), fetcher.getOwnerIdc(), fetcher.getOwnership());

                break;
            case GROUP_FOLDER:
                folderItemFetcher = new GroupFolderItemFetcher();
                ((GroupFolderItemFetcher) folderItemFetcher).setCancelable(false);
                ((GroupFolderItemFetcher) folderItemFetcher).setShareInfo(ItemFetchManager.ItemType.GROUP_FOLDER, fetcher.getSubPath(position), fetcher.getShareNo(), "N", null, fetcher.getOwner(), fetcher.getOwnerId(), fetcher.getOwnerIdx(), fetcher.getOwnerIdc(), fetcher.getOwnership());

                break;
            case SHARED_ROOT_FOLDER:
                // This field stays set on this worker, so later folders in the same pass, and any
                // children created after this point, also add the share name to their paths.
                isShareRootFolder = true;

                // The share name is the href without its leading slash; for example, "/Team" gives
                // "Team".
                String shareName = StringUtils.removeStart(fetcher.getHref(position), "/");
                folderItemFetcher = new SharedFolderItemFetcher();
                ((SharedFolderItemFetcher) folderItemFetcher).setCancelable(false);
                ((SharedFolderItemFetcher) folderItemFetcher).setShareInfo(ItemFetchManager.ItemType.SHARED_FOLDER, fetcher.getSubPath(position),
                        fetcher.getShareNo(position), "N", shareName,
                        fetcher.getOwner(), fetcher.getOwnerId(position),
                        fetcher.getOwnerIdx(position),
                        fetcher.getOwnerIdc(position),
                        fetcher.getOwnership());
                break;
            case PROTECTED:
                // Protected items mix sources, so the per-item shared and group flags pick the
                // fetcher, and the owner fields are read per position.
                if (fetcher.isShared(context, position)) {
                    folderItemFetcher = new SharedFolderItemFetcher();
                    ((SharedFolderItemFetcher) folderItemFetcher).setCancelable(false);
                    ((SharedFolderItemFetcher) folderItemFetcher).setShareInfo(ItemFetchManager.ItemType.SHARED_FOLDER, fetcher.getSubPath(position), fetcher.getShareNo(position), "N", null, fetcher.getOwner(position), fetcher.getOwnerId(position), fetcher.getOwnerIdx(position), fetcher.getOwnerIdc(position), fetcher.getOwnership());

                } else if (fetcher.isGroupFolder(position)) {
                    folderItemFetcher = new GroupFolderItemFetcher();
                    ((GroupFolderItemFetcher) folderItemFetcher).setCancelable(false);
                    ((GroupFolderItemFetcher) folderItemFetcher).setShareInfo(ItemFetchManager.ItemType.GROUP_FOLDER, fetcher.getSubPath(position), fetcher.getShareNo(position), "N", null, fetcher.getOwner(position), fetcher.getOwnerId(position), fetcher.getOwnerIdx(position), fetcher.getOwnerIdc(position), fetcher.getOwnership());

                } else {
                    folderItemFetcher = new MyFolderItemFetcher();
                    ((MyFolderItemFetcher) folderItemFetcher).setCancelable(false);
                    ((MyFolderItemFetcher) folderItemFetcher).setMyInfo(ItemFetchManager.ItemType.MY_FOLDER, fetcher.getHref(position), 0, "F", null);
                }
                break;
            default:
                break;
        }

        if (folderItemFetcher != null) {
            fetchAll(folderItemFetcher);
        }
    }


    /**
     * The callback runs once the whole listing has arrived. It clears itself, checks every listed
     * item and hands the items to a child worker executed by WorkerManager. The child starts the
     * transfer service again when it completes, so the rows it inserts get picked up. The context
     * must be a BaseActivity, because of the cast in the fetchAll call.
     */
    private void fetchAll(BaseItemFetcher<PropStat> fetcher) {
        final BaseItemFetcher<PropStat> finalFetcher = fetcher;
        finalFetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
            @Override
            public void onFetchAllComplete() {
                // Cleared first so that a later fetch on this fetcher does not spawn another
                // worker.
                finalFetcher.setFetchAllCallback(null);
                finalFetcher.checkAll();

                final DownloadWorker<PropStat> worker = new DownloadWorker<>(context, finalFetcher);
                worker.setFolder(true);
                worker.setShareRootFolder(isShareRootFolder);
                worker.setBaseFolder(baseFolder);
                worker.setDownloadPath(downloadPath);
                // Children never show a dialog, so nested folders do not stack progress dialogs.
                worker.setShowProgress(false);
                worker.setListener(new BaseWorkerListener() {
                    @Override
                    public void onCompleted() {
                        startTransferService();
                    }
                });
                WorkerManager.getInstance().executeWorker(worker);
            }
        });
        finalFetcher.fetchAll((BaseActivity) context);
    }


    /**
     * Shared items are matched by sub path and share number, and other items by href, both under
     * downloadPath. The DAO returns the id of an unfinished download row, and doWork treats any
     * value above zero as a hit.
     */
    private long existUncompletedDownload(int position) {
        long existTransferId;
        if (fetcher.isShared(context)) {
            existTransferId = TransferDAO.existUncompletedDownload(context, downloadPath, fetcher.getSubPath(position), fetcher.getShareNo());
        } else {
            existTransferId = TransferDAO.existUncompletedDownload(context, downloadPath, fetcher.getHref(position));
        }
        return existTransferId;
    }


    /**
     * Sets status to 2, the same value a fresh insert gets, and refreshes date_modified so the
     * existing row is queued again.
     */
    private void updateData(long transferId) {
        ContentValues values = new ContentValues();
        values.put("status", 2);
        values.put("date_modified", System.currentTimeMillis());

        String whereClause = "_id=?";
        String[] whereArgs = new String[]{Long.toString(transferId)};
        dbHelper.update("file_transfer", values, whereClause, whereArgs);
    }


    /**
     * Builds the local path _data and the row for one file, then inserts the row unless the path
     * falls outside downloadPath. For a child of a shared folder with downloadPath
     * "/sdcard/NDrive/", baseFolder "/docs/" and sub path "/docs/a/b.txt", the result is
     * "/sdcard/NDrive/a/b.txt", or "/sdcard/NDrive/Team/a/b.txt" under a share root named Team. A
     * single file keeps only its name: "/sdcard/NDrive/b.txt".
     */
    private void insertData(int position) {
        ContentValues values = new ContentValues();

        String _data;
        if (fetcher.isShared(context, position)) {
            if (isFolder) {
                String filepath = StringUtils.removeStart(fetcher.getSubPath(position), baseFolder);
                if (isShareRootFolder) {
                    _data = downloadPath + fetcher.getShareName() + File.separator + filepath;
                } else {
                    _data = downloadPath + filepath;
                }

            } else {
                _data = downloadPath + FilenameUtils.getName(fetcher.getSubPath(position));
            }
            // Shared rows also record the item's owner fields, share number and sub path.
            values.put("is_shared", 1);
            values.put("owner_id", fetcher.getOwnerId(position));
            values.put("owner_idx", fetcher.getOwnerIdx(position));
            values.put("owner_idc_num", fetcher.getOwnerIdc(position));
            values.put("share_no", fetcher.getShareNo(position));
            values.put("sub_path", fetcher.getSubPath(position));
        } else {
            if (isFolder) {
                String filepath = StringUtils.removeStart(fetcher.getHref(position), baseFolder);
                _data = downloadPath + filepath;
            } else {
                _data = downloadPath + FilenameUtils.getName(fetcher.getHref(position));
            }
            values.put("is_shared", 0);
        }

        // Paths from these two fetchers are URL-decoded (for example, "%20" becomes a space)
        // before the containment check, so that check sees the final path.
        if (fetcher instanceof TogetherImageItemFetcher || fetcher instanceof TogetherDetailItemFetcher) {
            try {
                _data = URLDecoder.decode(_data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Skipped silently: a path that resolves outside downloadPath, such as a sub path
        // containing "../" segments, gets no row.
        if (!isInsideFolder(downloadPath, _data)) {
            return;
        }

        String filename = FilenameUtils.getName(_data);
        String extension = FilenameUtils.getExtension(_data);
        String mime_type = MimeUtils.getMimeTypeFromExtension(extension);
        // The folder column comes from the remote href, not from the local _data path.
        String folder = FilenameUtils.getPath(fetcher.getHref(position));
        int file_type = NFileUtils.getFileType(extension);

        values.put("group_id", gruopId);
        values.put("user_id", userId);
        values.put("_data", _data);
        values.put("_size", fetcher.getFileSize(position));
        values.put("mode", 1);
        values.put("file_type", file_type);
        values.put("filename", filename);
        values.put("extension", extension);
        values.put("mime_type", mime_type);
        values.put("folder", folder);
        values.put("full_path", fetcher.getHref(position));
        values.put("date_added", System.currentTimeMillis());
        values.put("status", 2);
        values.put("error_code", 0);
        values.put("deleted", 0);
        values.put("read", 0);
        values.put("resource_no", fetcher.getResourceNo(position));
        // This is the default token; the Together fetchers overwrite it below.
        values.put("auth_token", fetcher.getAuthToken(position));

        // Album and Together items also store an album file id. For the Together fetchers,
        // album_file_id holds the download path and auth_token is replaced by the download token.
        if (fetcher instanceof AlbumImageItemFetcher) {
            values.put("album_id", ((AlbumImageItemFetcher) fetcher).getAlbumId());
            values.put("album_file_id", ((AlbumImageItemFetcher) fetcher).getFileId(position));

        } else if (fetcher instanceof TogetherImageItemFetcher) {
            values.put("album_file_id", ((TogetherImageItemFetcher) fetcher).getDownloadPath(position));
            values.put("auth_token", ((TogetherImageItemFetcher) fetcher).getDownloadToken(position));

        } else if (fetcher instanceof TogetherDetailItemFetcher) {
            values.put("album_file_id", ((TogetherDetailItemFetcher) fetcher).getDownloadPath(position));
            values.put("auth_token", ((TogetherDetailItemFetcher) fetcher).getDownloadToken(position));
        }

        dbHelper.insert("file_transfer", values);
    }

    /**
     * Resolves both paths canonically, which removes "." and ".." segments, then checks that the
     * target starts with the base plus a separator. For example, base "/sdcard/NDrive" becomes
     * "/sdcard/NDrive/"; "/sdcard/NDrive/../x" resolves to "/sdcard/x" and fails. The added
     * separator also stops "/sdcard/NDriveX/y" from matching. A null folder resolves from the
     * empty path, and any IOException yields false.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder == null ? "" : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called after each pass and after each child worker completes, so repeated starts with this
     * action are expected.
     */
    private void startTransferService() {
        Intent service = new Intent(context, TransferService.class);
        service.setAction("com.naver.android.ndrive.START_DOWNLOAD");
        context.startService(service);
    }


    @Override
    protected void cancelWork() {
        hideProgressDialog();
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public void setShareRootFolder(boolean shareRootFolder) {
        isShareRootFolder = shareRootFolder;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setBaseFolder(String baseFolder) {
        this.baseFolder = baseFolder;
    }


    /**
     * Message 0 acts as a 500 ms throttle. While it is pending, no new show is posted, so a large
     * list posts the show runnable about once per half second instead of once per item.
     */
    private void showProgressDialog() {
        if (showProgress && context instanceof BaseActivity && handler != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessageDelayed(0, 500L);
            handler.post(showProgressDialog);
        }
    }

    private void showProgressDialogInternal() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideProgress();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(context.getString(R.string.progress_dialog_title_download));
                if (fetcher != null) {
                    // The maximum is the checked count, matching the progressCount that doWork
                    // raises per item.
                    progressDialog.setMax(fetcher.getCheckedCount());
                }
                // Back presses and outside touches do not dismiss the dialog; the Cancel button
                // calls the worker's cancel().
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                });
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                });
            }
            progressDialog.setProgress(progressCount);
            // The show is skipped for a finishing activity, and exceptions from show are caught in
            // case the window is already gone.
            if (context instanceof BaseActivity && !((BaseActivity) context).isFinishing() && !progressDialog.isShowing()) {
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posted rather than run directly so it runs on the UI thread after any show that is already
     * queued.
     */
    private void hideProgressDialog() {
        if (handler != null) {
            handler.post(hideProgressDialog);
        }
    }

    private Runnable hideProgressDialog = new Runnable() {
        @Override
        public void run() {
            if (context instanceof BaseActivity && progressDialog != null) {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

}
