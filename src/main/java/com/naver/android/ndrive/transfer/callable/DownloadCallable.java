/*
 * Downloads one TransferItem into a temporary file and moves it to its final path once item.status
 * is 1. doTransfer first relocates legacy download paths and marks the item started. It then picks
 * a photo-album URL, a shared-folder URL or the plain drive URL and hands it to doDownload.
 * doDownload checks storage, file size and network, resumes from an existing temp file with a
 * Range header and runs the HTTP request synchronously. The listener's result is written back
 * through updateSuccess or updateError. completeWork then renames and media-scans the file, or
 * returns false for a retryable failure. onCancel keeps a temp file whose length already equals
 * the item size.
 */
package com.naver.android.ndrive.transfer.callable;

import android.content.ContentValues;
import android.os.Environment;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.policy.OneRetryPolicy;
import com.naver.android.base.worker.http.processor.FileResponseProcessor;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.transfer.helper.SingleMediaScanner;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.utils.NetworkStateUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.util.HashMap;

public class DownloadCallable extends TransferCallable {
    private static final String TAG = DownloadCallable.class.getSimpleName();

    /**
     * Reserve kept free on storage: a file passes only if it fits into the available space minus
     * this amount.
     */
    private static final long SDCARD_AVAILABLE_SPACE = (1024 * 1024 * 100); // 100MB
    /**
     * Retry count and interval handed to the base class through getRetryMaxCount and
     * getRetryInterval.
     */
    protected final int DOWNLOAD_RETRY_MAX = 9;
    protected final int DOWNLOAD_RETRY_INTERVAL = 10000; // milliSecond (== 10초)
    /**
     * Derived from the target path and the server path; updateOldPathIfNeeded rebuilds it when it
     * moves the target, so the temp file follows the new location.
     */
    private String tempDownloadPath;

    public DownloadCallable(TransferService service, TransferItem item) {
        super(service, item);
        File tmp = TransferHelper.getTempFile(item._data, item.full_path);
        tempDownloadPath = tmp.getAbsolutePath();
    }

    @Override
    protected int getRetryMaxCount() {
        return DOWNLOAD_RETRY_MAX;
    }

    @Override
    protected int getRetryInterval() {
        return DOWNLOAD_RETRY_INTERVAL;
    }

    @Override
    protected boolean isWorkable() {
        // The checks short-circuit in this order, so only the first failing check records its
        // error.
        return isAvailableSDCard() && isAvailableSpace() && isAvailableFileLength() && isAvailableNetwork();
    }

    private boolean isAvailableSDCard() {
        if (!SpaceUtils.externalMemoryAvailable()) {
            updateError(5, 90002);
            return false;
        }
        return true;
    }

    private boolean isAvailableSpace() {
        long availableMemorySize = SpaceUtils.getAvailableMemorySize();
        // Example: with 150 MB available and a 60 MB file, 150 - 100 = 50 MB is less than 60 MB,
        // so the download is refused.
        if (availableMemorySize - SDCARD_AVAILABLE_SPACE < item._size) {
            updateError(5, 90003);
            NeloLog.debug("FILE_TRANSFER", "Insufficient storage available AvailableMemorySize == " + availableMemorySize + ", File Size == " + item._size);
            return false;
        }
        return true;
    }

    /**
     * Returns false without recording any error when service is null.
     */
    private boolean isAvailableFileLength() {
        boolean result = false;
        if (service != null) {
            if (!TransferHelper.isDownloadableFileSize(service.getApplicationContext(), item._size)) {
                updateError(5, 90010);
            } else {
                result = true;
            }
        }
        return result;
    }

    private boolean isAvailableNetwork() {
        boolean result = true;
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(service);
        if (!isTransferNetworkAvailable) {
            updateError(2, -2000);
            result = false;
        }
        return result;
    }

    @Override
    protected boolean doTransfer() {

        updateOldPathIfNeeded(item);
        updateStarted();

        boolean result;

        // Without a CMS domain, the registered-user request must succeed first; if it fails,
        // nothing is downloaded.
        if (!UrlConstants.isCmsDomainSet() && !requestGetRegisterUserInfo()) {
            result = false;
        } else if (!StringUtils.isEmpty(item.album_file_id) && !StringUtils.isEmpty(item.auth_token)) {
            // Album downloads pass null params, so doDownload adds neither the default parameters
            // nor the option parameters.
            result = doDownload(DriveURLs.getNPhotoDownloadUrl(item.album_file_id, item.auth_token).toString(), null);
        } else {
            if (item.is_shared == 1) {
                result = requestShareDoDownload();
            } else {
                result = requestDoDownload();
            }
        }

        return result;
    }

    private boolean requestDoDownload() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orgresource", item.full_path);
        params.putAll(getDownloadOptionParams());

        return doDownload(UrlConstants.getUrl("/DoDownload.ndrive"), params);
    }

    private boolean requestShareDoDownload() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ownerid", item.owner_id);
        params.put("owneridx", item.owner_idx);
        params.put("owneridcnum", item.owner_idc_num);
        params.put("shareno", item.share_no);
        params.put("subpath", item.sub_path);
        params.putAll(getDownloadOptionParams());
        return doDownload(UrlConstants.getUrl("/Share/GetFileDown.ndrive"), params);
    }

    /**
     * Returns false when a check fails or the transfer is cancelled; an HTTP error still returns
     * true after the error is recorded on the item.
     */
    private boolean doDownload(String url, HashMap<String, Object> params) {
        boolean result;
        if (!isWorkable()) {
            result = false;
        } else {
            ProgressHttpStatefulListener listener = new ProgressHttpStatefulListener() {
                @Override
                public void onProgress(long index, long progress, long secondaryProgress) {
                    // Each progress callback sets the inherited retryCount back to the maximum.
                    retryCount = getRetryMaxCount();
                    service.notifyProgress(item, index, progress, secondaryProgress);
                }
            };

            File file = new File(tempDownloadPath);

            HttpWorker worker = HttpWorker.createWorker(null);
            // Kept in a field so that onCancel can stop the running request.
            this.worker = worker;
            worker.setUrl(url);
            worker.setRetryPolicy(new OneRetryPolicy());
            worker.addListener(listener);

            if (params != null) {
                worker.setParams(ApiHelper.getDefaultParams(service));
                worker.addParams(params);
            }

            // 임시 파일이 있으면 이어받기
            if (file.exists()) {
                // Example: a 4096-byte temp file sends "bytes=4096-", and the processor is given
                // the same 4096 as its starting length.
                worker.addHeader("Range", String.format("bytes=%s-", Long.toString(file.length())));
                worker.setResponseProcessor(new FileResponseProcessor(file, item._size, file.length(), true, 0));
            } else {
                worker.setResponseProcessor(new FileResponseProcessor(file, item._size, 0, false, 0));
            }

            // Checked before and after the blocking call, since a cancel can arrive at either
            // point.
            if (isCanceled) {
                result = false;
            } else {
                worker.executeSync();

                if (isCanceled || listener.isCanceled()) {
                    result = false;
                } else {
                    int errorCode = listener.getErrorCode();
                    if (errorCode == 0) {
                        updateSuccess(listener.getResponse());
                    } else {
                        updateError(5, errorCode);
                    }

                    result = true;
                }
            }
        }
        return result;
    }


    @Override
    protected boolean completeWork() {
        boolean result = true;

        // On status 1 the temp file takes the final path; if a file already sits there, the path
        // from TransferHelper.rename is used instead.
        if (item.status == 1) {
            File originFile = new File(tempDownloadPath);
            File renameFile = new File(item._data);

            if (originFile.exists()) {
                if (renameFile.exists()) {

                    String newFilePath = TransferHelper.rename(item._data);
                    renameFile = new File(newFilePath);
                }
                originFile.renameTo(renameFile);
            }

            // The scan runs on the target path whether or not a temp file was moved.
            mediaScan(renameFile.getAbsolutePath());
        } else {
            // Returns false only for an uncancelled failure whose error code shouldRetry accepts;
            // every other outcome returns true.
            if (!isCanceled && shouldRetry(item.error_code)) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void onCancel(boolean mayInterruptIfRunning) {
        super.onCancel(mayInterruptIfRunning);

        // For statuses other than 3, 0, 2 and 7 the temp file decides: a missing file, or one
        // whose length differs from item._size, is cancelled and its request stopped, while a
        // complete one is kept by clearing isCanceled.
        if (item.status != 3 &&
                item.status != 0 &&
                item.status != 2 &&
                item.status != 7) {

            File originFile = new File(tempDownloadPath);

            // Example: with item._size 1000, a 1000-byte temp file keeps the download and a
            // 600-byte one cancels it.
            if (!originFile.exists() || originFile.length() != item._size) {
                updateCancel();

                if (worker != null) {
                    worker.cancel();
                    worker = null;
                }
            } else {
                isCanceled = false;
            }

        } else {
            // The listed statuses only notify the service, leaving the temp file and the worker
            // untouched.
            service.notifyCancel(item);
        }
    }

    private void mediaScan(String filePath) {
        // 다운로드 후 사진파일은 미디어 DB에 등록
        // 앨범 처음 실행시 목록에 뜨도록 하기 위함.
        SingleMediaScanner mediaScanner = new SingleMediaScanner(service.getApplicationContext(), filePath);
        mediaScanner.scan();
    }

    private HashMap<String, Object> getDownloadOptionParams() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // allow3g4g follows the user's mobile-network setting, and iswifi the connection at
        // request time.
        boolean allow3G = SettingsPreferences.getInstance(service).getUseMobileNetwork();
        boolean isWifi = NetworkStateUtils.isWifiConnected(service);
        hashMap.put("allow3g4g", allow3G);
        hashMap.put("iswifi", isWifi);
        return hashMap;
    }

    protected void updateOldPathIfNeeded(TransferItem item) {
        // Runs only under this configuration and moves targets under legacy external-storage
        // folders to the current storage root.
        if(NDriveConfig.isNaver()) {
            String updatedDownloadPath = null;

            String externalPath = StringUtils.appendIfMissing(Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator);
            String oldDownloadFolder = externalPath + "Ndrive" + File.separator + "N드라이브" + File.separator;

            //Ndrive/N드라이브/ 정리
            if (StringUtils.startsWithIgnoreCase(item._data, oldDownloadFolder)) {
                // Example: externalPath plus Ndrive/N드라이브/a/b.jpg becomes the storage root plus
                // a/b.jpg.
                updatedDownloadPath = NDriveConstants.getFileStorageRootPath() + item._data.substring(oldDownloadFolder.length());
            } else {
                oldDownloadFolder = externalPath + "Ndrive" + File.separator;
                //Ndrive/ 정리
                if (StringUtils.startsWithIgnoreCase(item._data, oldDownloadFolder)) {
                    updatedDownloadPath = NDriveConstants.getFileStorageRootPath() + item._data.substring(oldDownloadFolder.length());
                } else {
                    oldDownloadFolder = externalPath + "N드라이브" + File.separator;
                    // N드라이브/ 정리
                    if (StringUtils.startsWithIgnoreCase(item._data, oldDownloadFolder)) {
                        updatedDownloadPath = NDriveConstants.getFileStorageRootPath() + item._data.substring(oldDownloadFolder.length());
                    }
                }
            }

            if (StringUtils.isNotEmpty(updatedDownloadPath)) {
                NLog.d(TAG, "UPDATE download path  %s to %s", item._data, updatedDownloadPath);

                // Updated in memory and in the row; the temp path is then rebuilt so that a
                // partial file is looked for at the new location.
                item._data = updatedDownloadPath;
                ContentValues values = new ContentValues();
                values.put("_data", updatedDownloadPath);
                updateTransferStatus(values);

                File tmp = TransferHelper.getTempFile(item._data, item.full_path);
                tempDownloadPath = tmp.getAbsolutePath();
            }
        }
    }
}
