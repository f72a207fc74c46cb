/*
 * Downloads a batch of drive entries into local temporary files and shows one combined percentage
 * dialog for the whole batch. Each add method sums content lengths into totalSize.
 * performActionInternal then sends each entry down one of three paths: a direct photo URL when
 * both path and token exist, the shared-folder request when the entry is shared, or the owner's
 * own download request. Every path skips the network when a temp file of the expected length
 * already exists, adds finished or streamed bytes into downloadSize and refreshes the dialog,
 * which notifyComplete dismisses. cancel stops the base action and the worker held in
 * downloadWorker.
 */
package com.naver.android.ndrive.helper;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.ProgressHttpListener;
import com.naver.android.base.worker.http.policy.OneRetryPolicy;
import com.naver.android.base.worker.http.processor.FileResponseProcessor;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.utils.NetworkStateUtils;
import com.naver.android.ndrive.utils.TempFileUtils;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

public class DownloadTempFileActionHelper extends BaseFileActionHelper<PropStat> {

    private static final String TAG = DownloadTempFileActionHelper.class.getSimpleName();

    /**
     * Holds only the most recently started worker; cancel uses it to stop the download in flight.
     */
    private HttpWorker downloadWorker;
    private ProgressDialog downloadProgressDialog;
    /**
     * Sum of getContentLength over every added item; it is both the divisor for the percentage and
     * the gate that decides whether a dialog appears at all.
     */
    private long totalSize = 0;
    /**
     * Bytes counted so far across the batch: full lengths of files found already cached plus bytes
     * written for the file being fetched.
     */
    private long downloadSize = 0;

    public DownloadTempFileActionHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void addItem(PropStat item) {
        super.addItem(item);
        // Each single add grows the batch total used for the percentage.
        totalSize += item.getContentLength();
    }

    @Override
    public void addItems(List<PropStat> items) {
        super.addItems(items);
        // A null or empty list adds nothing to totalSize.
        if (CollectionUtils.isNotEmpty(items)) {
            for (PropStat propStat : items) {
                totalSize += propStat.getContentLength();
            }
        }
    }

    @Override
    public void addItems(SparseArray<PropStat> items) {
        super.addItems(items);
        // A null or empty array leaves totalSize unchanged; valueAt walks the stored values
        // regardless of their keys.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PropStat propStat = items.valueAt(i);
                totalSize += propStat.getContentLength();
            }
        }
    }

    @Override
    protected void performActionInternal(final PropStat item) {
        // A null item is reported with error code -1 instead of being downloaded.
        if (item == null) {
            notifyError(item, -1);
        } else if (!StringUtils.isEmpty(item.getPhotoDownloadPath()) && !StringUtils.isEmpty(item.getPhotoDownloadToken())) {
            // Photo path and token are both required, and this branch is checked before the shared
            // test, so a shared entry with both values still goes through the photo URL.
            String downloadUrl = DriveURLs.getNPhotoDownloadUrl(item.getPhotoDownloadPath(), item.getPhotoDownloadToken())
                    .toString();
            downloadNPhoto(item, downloadUrl);
        } else if (item.isShared(activity)) {
            requestShareDoDownload(item);
        } else {
            requestDoDownload(item);
        }
    }

    private void requestDoDownload(final PropStat item) {
        // Both network flags are read at request time and sent as parameters alongside the href.
        boolean allow3g4g = SettingsPreferences.getInstance(activity).getUseMobileNetwork();
        boolean isWifi = NetworkStateUtils.isWifiConnected(activity);

        HashMap<String, Object> params = new HashMap<>();
        params.put("orgresource", item.getHref());
        params.put("allow3g4g", allow3g4g);
        params.put("iswifi", isWifi);

        // A temp file already present with the expected length counts as downloaded: its full
        // length is added to progress and success is reported without any request.
        if (TempFileUtils.exist(activity, item.getHref(), item.getContentLength())) {
            downloadSize += item.getContentLength();
            showDownloadProgressDialog();
            notifySuccess(item);
        } else {
            // The temp file is keyed by the full href; a null result is reported with error code
            // 90004 and nothing is fetched.
            File tempFile = TempFileUtils.getFile(activity, item.getHref());
            if (tempFile == null) {
                notifyError(item, 90004);
            } else {
                // Snapshot of bytes finished before this file; onProgress adds this file's
                // bytesWritten to the snapshot rather than to the live field. Example: with
                // 3,000,000 bytes done earlier and 500,000 written now, downloadSize becomes
                // 3,500,000, and repeated reports for the same file are not double counted.
                final long downloadStartSize = downloadSize;
                downloadWorker = FileActionBO.requestDoDownload(activity, params, tempFile, new ProgressHttpListener() {
                    @Override
                    public void onProgress(long index, long totalTransferBytes, long bytesWritten) {
                        //inner value counts
                        downloadSize = downloadStartSize + bytesWritten;

                        //show progress dialog with total download size ui
                        showDownloadProgressDialog();
                    }

                    @Override
                    public void onSuccess(Object resultData) {
                        notifySuccess(item);
                    }

                    @Override
                    public void onError(int httpStatusCode, InputStream errorStream) {
                        notifyError(item, httpStatusCode);
                    }

                    // Cancellation reports neither success nor error for this item.
                    @Override
                    public void onCancel() {
                    }
                }, false);
            }
        }
    }

    /**
     * Uses the same cache check, temp file and progress handling as requestDoDownload; only the
     * request parameters differ, and the href still keys the temp file.
     */
    private void requestShareDoDownload(final PropStat item) {
        boolean allow3g4g = SettingsPreferences.getInstance(activity).getUseMobileNetwork();
        boolean isWifi = NetworkStateUtils.isWifiConnected(activity);

        HashMap<String, Object> params = new HashMap<>();
        params.put("subpath", item.getSubPath());
        params.put("shareno", item.getShareNo());
        params.put("ownerid", item.getOwnerId());
        params.put("owneridx", item.getOwnerIdx());
        params.put("owneridcnum", item.getOwnerIdc());
        params.put("allow3g4g", allow3g4g);
        params.put("iswifi", isWifi);

        if (TempFileUtils.exist(activity, item.getHref(), item.getContentLength())) {
            downloadSize += item.getContentLength();
            showDownloadProgressDialog();
            notifySuccess(item);
        } else {
            File tempFile = TempFileUtils.getFile(activity, item.getHref());
            if (tempFile == null) {
                notifyError(item, 90004);
            } else {
                final long downloadStartSize = downloadSize;
                downloadWorker = FileActionBO.requestShareDoDownload(activity, params, tempFile, new ProgressHttpListener() {
                    @Override
                    public void onProgress(long index, long totalTransferBytes, long bytesWritten) {
                        //inner value counts
                        downloadSize = downloadStartSize + bytesWritten;

                        //show progress dialog with total download size ui
                        showDownloadProgressDialog();
                    }

                    @Override
                    public void onSuccess(Object resultData) {
                        notifySuccess(item);
                    }

                    @Override
                    public void onError(int httpStatusCode, InputStream errorStream) {
                        notifyError(item, httpStatusCode);
                    }

                    @Override
                    public void onCancel() {
                    }
                }, false);
            }
        }
    }

    /**
     * Fetches a photo straight from the given URL with a worker configured here rather than
     * through FileActionBO.
     */
    private void downloadNPhoto(final PropStat item, final String downloadUrl) {
        if (StringUtils.isEmpty(downloadUrl)) {
            notifyError(item, -1);
        } else {
            // Only the last path segment keys the temp file here, e.g. "/photos/x/a.jpg" gives
            // "a.jpg", unlike the other two paths, which use the whole href.
            final String fileName = FilenameUtils.getName(item.getHref());
            if (TempFileUtils.exist(activity, fileName, item.getContentLength())) {
                downloadSize += item.getContentLength();
                showDownloadProgressDialog();
                notifySuccess(item);
            } else {
                File tempFile = TempFileUtils.getFile(activity, fileName);
                if (tempFile == null) {
                    notifyError(item, 90004);
                } else {
                    final long downloadStartSize = downloadSize;
                    downloadWorker = HttpWorker.createWorker();
                    downloadWorker.setUrl(downloadUrl);
                    downloadWorker.setRetryPolicy(new OneRetryPolicy());
                    downloadWorker.setResponseProcessor(new FileResponseProcessor(tempFile));
                    downloadWorker.addListener(new ProgressHttpListener() {
                        @Override
                        public void onProgress(long index, long totalTransferBytes, long bytesWritten) {
                            //inner value counts
                            downloadSize = downloadStartSize + bytesWritten;

                            //show progress dialog with total download size ui
                            showDownloadProgressDialog();
                        }

                        @Override
                        public void onSuccess(Object resultData) {
                            notifySuccess(item);
                        }

                        @Override
                        public void onError(int httpStatusCode, InputStream errorStream) {
                            notifyError(item, httpStatusCode);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    // Without an activity the worker is configured but never executed, so neither
                    // success nor error is reported for this item.
                    if (activity != null) {
                        activity.executeWorker(downloadWorker);
                    }
                }
            }
        }
    }

    @Override
    public void cancel() {
        // Base cancellation runs first, then the in-flight HTTP worker is stopped if one was
        // started; items served from the cache have no worker to stop.
        super.cancel();
        if (downloadWorker != null) {
            downloadWorker.cancel();
        }
    }

    @Override
    protected void notifyComplete() {
        // The dialog is dismissed after the base completion handling has run.
        super.notifyComplete();
        hideDownloadProgressDialog();
    }

    @Override
    protected void showProgressDialog() {
        //do nothing. Total progress is shown by the download progress dialog.
    }

    private void showDownloadProgressDialog() {
        // Batches under 1048576 total bytes never show the dialog, which also keeps totalSize
        // non-zero for the division below. Nothing is shown once the action is canceled or when
        // there is no activity.
        if (totalSize >= 1048576L && !isCanceled && activity != null) {
            // The activity's generic progress indicator is hidden so only this dialog shows.
            activity.hideProgress();

            // Created once and reused for every later update in the batch.
            if (downloadProgressDialog == null) {
                downloadProgressDialog = new ProgressDialog(activity);
                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadProgressDialog.setTitle(activity.getString(R.string.progress_dialog_title_download));
                downloadProgressDialog.setMax(100);
                // Back presses and outside taps don't dismiss the dialog; the negative button is
                // the way to cancel, and both listeners route to cancel().
                downloadProgressDialog.setCancelable(false);
                downloadProgressDialog.setCanceledOnTouchOutside(false);
                downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                });
                downloadProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.dialog_button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancel();
                            }
                        });
            }

            // Multiplying before dividing keeps integer precision: 1,500,000 of 4,000,000 bytes
            // gives 150,000,000 / 4,000,000 = 37. The long result is cast to int only after the
            // division.
            int progress = (int) (100 * downloadSize / totalSize);
            downloadProgressDialog.setProgress(progress);

            // show is attempted only on a live activity and only when the dialog is not already
            // visible; exceptions from show are printed and swallowed so a progress update can't
            // abort the download callback.
            if (activity != null && !activity.isFinishing() && !downloadProgressDialog.isShowing()) {
                try {
                    downloadProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void hideDownloadProgressDialog() {
        // Dismisses only while the activity is alive and the dialog is up; the dialog object is
        // kept rather than cleared.
        if (activity != null && !activity.isFinishing() && downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
            try {
                downloadProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
