/*
 * Records local files as rows in the file_transfer table and then starts TransferService so they
 * get sent. doWork walks the item list inside one database transaction and descends into
 * directories through doDirectory. For each file it either re-queues a matching unfinished row
 * with updateData or adds a new row with insertData. Every row inserted in one run carries the
 * groupId taken at construction. setMode, setDstResource and setShareInfo have to be called before
 * the work runs, because insertData, isShared and startTransferService read those fields. In mode
 * 2, with a BaseActivity context and more than 50 items, a horizontal progress dialog is posted to
 * the handler, and both cancel paths post its dismissal.
 */
package com.naver.android.ndrive.transfer;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.MimeUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.Worker;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.database.DatabaseHelper;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class UploadWorker extends Worker {
    private static final String TAG = UploadWorker.class.getSimpleName();

    private final Context context;
    /**
     * Taken from the clock at construction and written as group_id on every row this worker
     * inserts, so one run's new rows share one value; re-queued rows keep their old group_id.
     */
    private final long gruopId;
    /**
     * Login id captured once for the user_id column; isShared reads the login id afresh on each
     * call instead.
     */
    private final String userId;

    private final DatabaseHelper dbHelper;
    /**
     * Writable handle whose transaction wraps the whole doWork loop.
     */
    private final SQLiteDatabase database;

    /**
     * Top-level paths to upload; their count drives both the over-50 dialog threshold and the
     * dialog's maximum.
     */
    private ArrayList<MediaData> items;
    /**
     * Remote destination folder joined directly to file names for full_path, so it needs a
     * trailing separator: "/docs/" with "a.jpg" gives "/docs/a.jpg".
     */
    private String dstResource;

    // remote share info
    private String subPath;
    private long shareNo;
    private String ownerId;
    private String ownerIdx;
    private String ownerIdc;
    private String shareName;

    // 2: 일반 업로드, 3: 자동 업로드
    private int mode = 2;

    private ProgressDialog progressDialog;
    /**
     * Number of top-level items handled so far, advanced only when the list has more than 50
     * entries; files found inside directories are not counted.
     */
    private int progressCount = 0;


    public UploadWorker(Context context,
                        ArrayList<MediaData> items) {
        // A main-looper Handler, so the dialog runnables posted to it run on the UI thread.
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        this.items = items;

        this.gruopId = System.currentTimeMillis();
        this.userId = LoginManager.getInstance().getLoginId();

        this.dbHelper = DatabaseHelper.getInstance(context);
        this.database = dbHelper.getWritableDatabase();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDstResource(String dstResource) {
        this.dstResource = dstResource;
    }


    /**
     * Needed before doWork for shared uploads; only a non-empty ownerId that differs from the
     * login id makes isShared use these values, and subPath is joined directly to file names, so
     * it needs a trailing separator.
     */
    public final void setShareInfo(String subPath,
                                  long shareNo,
                                  String ownerId,
                                  String ownerIdx,
                                  String ownerIdc,
                                  String shareName) {
        this.subPath = subPath;
        this.shareNo  = shareNo;
        this.ownerId = ownerId;
        this.ownerIdx = ownerIdx;
        this.ownerIdc = ownerIdc;
        this.shareName = shareName;
    }

    @Override
    protected void doWork() {
        // Reset so that a reused worker restarts the dialog count from zero.
        progressCount = 0;

        try {
            /**
             * 리스트화 된 데이터를 각각 저장한다.
             * 업로드 될 디렉토리 혹은 파일을 각각 저장한다.
             * 디렉토리 내부에 또 다시 디렉토리를 가지고 있다면 모두 저장한다.
             */
            database.beginTransaction();
            for (MediaData item : items) {
                /**
                 * 업로드 할 파일목록이 50개를 초과하면 Progressdialog를 출력한다.
                 */
                if (items.size() > 50) {
                    showProgressDialog();
                    ++progressCount;
                }

                /**
                 * 실행을 취소을 취소하고 싶다면 루프를 종료 후 남은 데이터가 있을 수도 있으므로
                 * 있다면 삭제하는 루틴을 추가해야한다.
                 */
                if (isCanceled()) {
                    // Returning here skips setTransactionSuccessful, so the finally block rolls
                    // back every row written so far. The transfer service is not started, and the
                    // dialog is hidden after any show already posted.
                    hideProgressDialog();
                    return;
                }

                /**
                 * 저장된 데이터가 디렉토리 혹은 파일인지 체크한다.
                 */
                File file = new File(item.getData());
                // Directories get no row of their own; only the files found beneath them are
                // recorded.
                if (file.isDirectory()) {
                    /**
                     * 디렉토리인 경우 다시 파일을 찾는다.
                     * 업로드할 디렉토리안에 업로드할 파일들이 있기 때문에 그 의미를 다시 분석한다.
                     * 중복여부를 판단하고 없다면 삽입한다.
                     */
                    doDirectory(file);
                } else {
                    /**
                     * 파일인 경우 중복여부를 판단하고 없다면 삽입한다.
                     */
                    long id = existUncompletedUpload(item);
                    // A positive id means an unfinished row already exists for this path and
                    // destination, so that row is re-queued instead of being duplicated.
                    if (id > 0) {
                        updateData(id);
                    } else {
                        insertData(item);
                    }
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        } finally {
            database.endTransaction();
        }

        /**
         * 업로드 서비스를 시작한다.
         */
        startTransferService();

        /**
         * Progressdialog를 종료한다.
         */
        hideProgressDialog();
    }

    /**
     * Recursively records every file under f. listFiles returns null on an I/O error or an
     * unreadable folder, and that folder is then skipped without notice. Cancellation is not
     * checked here, so a whole tree is processed before doWork sees a cancel.
     */
    private void doDirectory(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                /**
                 * 디렉토리인 경우 다시 파일을 찾는다.
                 * 업로드할 디렉토리안에 업로드할 파일들이 있기 때문에 그 의미를 다시 분석한다.
                 * 중복여부를 판단하고 없다면 삽입한다.
                 */
                if (file.isDirectory()) {
                    doDirectory(file);
                }
                
                /**
                 * 파일인 경우 중복여부를 판단하고 없다면 삽입한다.
                 */
                else {
                    // A throwaway MediaData carries the path into the shared check and insert; the
                    // transfer id that insertData sets on it is not kept.
                    MediaData data = new MediaData();
                    data.setData(file.getAbsolutePath());

                    long id = existUncompletedUpload(data);
                    if (id > 0) {
                        updateData(id);
                    } else {
                        insertData(data);
                    }
                }
            }
        }
    }

    /**
     * Returns the id of a matching unfinished row; doWork treats only values above zero as a
     * match. Shared uploads match on subPath and shareNo, the others on dstResource.
     */
    private long existUncompletedUpload(MediaData item) {
        long count;

        if (isShared()) {
            count = TransferDAO.existUncompletedUpload(context, mode, item.getData(), subPath, shareNo);
        } else {
            count = TransferDAO.existUncompletedUpload(context, mode, item.getData(), dstResource);
        }

        return count;
    }

    /**
     * Re-queues an existing row by setting status 2 and a fresh date_modified; every other column,
     * including group_id and _size, keeps its earlier value.
     */
    private void updateData(long id) {
        /**
         * 업로드할 Column의 값을 설정한다.
         */
        ContentValues values = new ContentValues();
        values.put("status", 2);
        values.put("date_modified", System.currentTimeMillis());
        /**
         * id값을 가지고 있는 Row를 찾아서 업데이트 한다.
         */
        String whereClause = "_id=?";
        String[] whereArgs = new String[] { Long.toString(id) };
        dbHelper.update("file_transfer", values, whereClause, whereArgs);
    }

    private void insertData(MediaData item) {
        /**
         * column의 정보를 설정한다.
         * 파일의 이름, 확장자, 전송할 경로를 설정한다.
         * 상태는 전송 대기로 설정한다.
         */
        ContentValues values = new ContentValues();
        File file = new File(item.getData());
        String name = FilenameUtils.getName(file.getAbsolutePath());
        String extension = FilenameUtils.getExtension(file.getAbsolutePath());
        String mimeType = MimeUtils.getMimeTypeFromExtension(extension);
        // getPath drops the file name and the leading prefix of dstResource; this folder value is
        // used only for non-shared rows.
        String folder = FilenameUtils.getPath(dstResource);
        int fileType = NFileUtils.getFileType(extension);

        if (isShared()) {
            values.put("is_shared", 1);
            values.put("owner_id", ownerId);
            values.put("owner_idx", ownerIdx);
            values.put("owner_idc_num", ownerIdc);
            values.put("share_no", shareNo);
            values.put("sub_path", subPath + name);

            // At the share root the folder shown is the share's name, anywhere else the sub path
            // itself.
            if ("/".equals(subPath)) {
                // 공유폴더 최상위
                values.put("folder", shareName);
            } else {
                // 그 외
                values.put("folder", subPath);
            }
        } else {
            values.put("is_shared", 0);
            values.put("folder", folder);
        }

        values.put("group_id", gruopId);
        values.put("user_id", userId);
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("file_type", fileType);
        values.put("filename", name);
        values.put("extension", extension);
        values.put("mime_type", mimeType);

        // Example: a shared upload with shareName "Team", subPath "/x/" and file "a.jpg" gives
        // full_path "Team/x/a.jpg" and sub_path "/x/a.jpg".
        if (!isShared()) {
            values.put("full_path", dstResource + name);
        } else {
            values.put("full_path", shareName + subPath + name);
        }

        values.put("date_added", System.currentTimeMillis()); // 최초 전송
        values.put("status", 2);
        values.put("error_code", 0);
        values.put("deleted", 0);
        values.put("read", 0);

        // Any mode other than 3 is stored as 2.
        switch (mode) {
            case 3 :
                values.put("mode", 3);
                break;
            default :
                values.put("mode", 2);
                break;
        }

        NLog.d(TAG, "values=%s", values.toString());

        long id = dbHelper.insert("file_transfer", values);
        // Writes the new row id back onto the caller's MediaData.
        item.setTransferId(id);
    }


    @Override
    protected void cancelWork() {
        hideProgressDialog();
    }

    /**
     * True only when ownerId is set and differs from the current login id; an empty ownerId or the
     * user's own share both give false.
     */
    private boolean isShared() {
        boolean isShared = false;

        if (!StringUtils.isEmpty(ownerId)) {
            String userId = LoginManager.getInstance().getLoginId();
            if (StringUtils.equals(userId, ownerId)) {
                isShared = false;
            } else {
                isShared = true;
            }
        }

        return isShared;
    }

    private void startTransferService() {
        Intent i = new Intent(context, TransferService.class);

        // Mode 3 starts the auto-upload action and any other value the normal upload action,
        // matching the mode written on the rows.
        switch (mode) {
            case 3 :
                i.setAction("com.naver.android.ndrive.START_AUTO_UPLOAD");
                break;
            default :
                i.setAction("com.naver.android.ndrive.START_UPLOAD");
                break;
        }

        context.startService(i);
    }

    private void showProgressDialog() {
        /**
         * 업로드 동작 중일때만 혹은 UI 구현체일때만 디스플레이 한다.
         */
        if (mode == 2 && context instanceof BaseActivity) {
            // Message 0 works as a 500 ms throttle: while it is pending, later calls do nothing,
            // so the dialog refreshes at most about twice a second no matter how fast items go by.
            if (handler != null && !handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, 500);
                handler.post(showProgressDialog);
            }
        }
    }

    /**
     * The field shares the method's name; handler.post(showProgressDialog) refers to this
     * Runnable.
     */
    private Runnable showProgressDialog = new Runnable() {
        @Override
        public void run() {
            showProgressDialogInternal();
        }
    };

    /**
     * Runs on the handler; the dialog is built on the first call and reused afterwards, with only
     * its progress updated.
     */
    private void showProgressDialogInternal() {
        if (!(context instanceof BaseActivity)) {
            return;
        }

        ((BaseActivity) context).hideProgress();

        /**
         * 디스플레이 할 다이얼로그를 만든다.
         */
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(context.getString(R.string.progress_dialog_title_upload));

            // The maximum is the top-level item count, which matches how progressCount is
            // advanced.
            if (items != null) {
                progressDialog.setMax(items.size());
            }

            // The back key and outside touches cannot dismiss the dialog, so the negative button
            // is the way to cancel the worker.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel();
                }
            });
        }

        /*
         * 업로드되고 있는 상태를 보여주기 위해 몇번째 업로드 되고 있는지 나타낸다.
         */
        progressDialog.setProgress(progressCount);

        /**
         * Thread라서 activity가 이미 사라졌을 수도 있다.
         * 따라서 이경우는 에러가 나기 때문에 Exception문 안에서 처리한다.
         */
        if (!((BaseActivity) context).isFinishing()) {
            if (!progressDialog.isShowing()) {
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void hideProgressDialog() {
        // Posted to the same handler, so it runs after any show already queued and cannot be
        // overtaken by one posted earlier.
        if (handler != null) {
            handler.post(hideProgressDialog);
        }
    }

    /**
     * Does nothing for non-activity contexts, where showProgressDialog never creates a dialog.
     */
    private Runnable hideProgressDialog = new Runnable() {
        @Override
        public void run() {
            /**
             * Thread라서 activity가 이미 사라졌을 수도 있다.
             */
            if (!(context instanceof BaseActivity)) {
                return;
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
