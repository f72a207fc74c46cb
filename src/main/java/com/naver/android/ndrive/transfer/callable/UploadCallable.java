/*
 * Uploads one local file either to the user's own space or, when is_shared is 1, to a shared
 * folder. Each attempt checks the file and the network, may swap an image for a resized copy,
 * marks the row started, and makes sure the CMS domain is known. It then asks CheckUpload for a
 * resume offset, posts the file from that offset, and looks up the uploaded resource number.
 * Outcomes are written through the base update helpers. completeWork turns status 5 with a
 * retriable code into another attempt, up to nine attempts ten seconds apart. Progress callbacks
 * reset the retry budget, so a failure after any progress counts again from the full budget.
 */
package com.naver.android.ndrive.transfer.callable;

import android.content.ContentValues;
import android.media.ExifInterface;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.policy.OneRetryPolicy;
import com.naver.android.base.worker.http.policy.UploadRetryPolicy;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.SettingsConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.Property;
import com.naver.android.ndrive.data.model.transfer.CheckUpload;
import com.naver.android.ndrive.database.DatabaseHelper;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.PhotoUtils;
import com.naver.android.ndrive.utils.SettingsUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

public class UploadCallable extends TransferCallable {

    private static final String TAG = UploadCallable.class.getSimpleName();

    private static final String FORM_DATA_FILE_KEY = "filedata";
    private static final String BASE_ENCODING = "UTF-8";
    /**
     * Passed to the base loop through getRetryMaxCount and getRetryInterval: up to 9 attempts, 10
     * 000 ms apart.
     */
    protected final int UPLOAD_RETRY_MAX = 9;
    protected final int UPLOAD_RETRY_INTERVAL = 10000; // ms

    public UploadCallable(TransferService service, TransferItem item) {
        super(service, item);
    }

    @Override
    protected int getRetryMaxCount() {
        return UPLOAD_RETRY_MAX;
    }

    @Override
    protected int getRetryInterval() {
        return UPLOAD_RETRY_INTERVAL;
    }

    @Override
    protected boolean isWorkable() {
        // The checks short-circuit in order, and each failing check records its own error, so at
        // most one error is written per call.
        return fileExists() && isAvailableFileLength() && isAvailableNetwork();
    }

    /**
     * Existence is tested before readability, so a missing file reports 90004 rather than 90015.
     */
    private boolean fileExists() {
        boolean ret = false;
        File file = new File(item._data);
        if (!file.exists()) {
            updateError(5, 90004);
        } else if (!file.canRead()) {
            updateError(5, 90015);
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean isAvailableFileLength() {

        boolean ret = false;

        // Without a service this returns false and records no error.
        if (service != null) {

            // 파일사이즈 에러 체크
            File file = new File(item._data);

            // An empty file is rejected with 90014 before TransferHelper is asked; a length that
            // TransferHelper rejects gets 90010.
            if (file.length() <= 0) {
                updateError(5, 90014);
            } else {
                if (TransferHelper.isUploadableFileSize(service.getApplicationContext(), file.length()) == false) {
                    updateError(5, 90010);
                } else {
                    ret = true;
                }
            }
        }

        return ret;
    }

    private boolean isAvailableNetwork() {
        boolean ret = false;
        // Modes 2 and 3 use different checks, but both record status 2 with code -2000 on failure.
        // Any other mode returns false with nothing recorded, so call() just stops.
        switch (item.mode) {
            case 2: {
                boolean netConnected = SettingsUtils.isNetworkAvailable(service);
                if (netConnected) {
                    ret = true;
                } else {
                    updateError(2, -2000);
                }
            }
            break;
            case 3: {
                boolean isAutoUploadAvailable = TransferHelper.isAutoUploadAndNetworkAvailable(service);
                if (isAutoUploadAvailable) {
                    ret = true;
                } else {
                    updateError(2, -2000);
                }
            }
            break;
            default: {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    protected boolean doTransfer() {

        boolean isSuccess = false;

        // Resizing first means that CheckUpload and DoUpload below read the resized file's path
        // and length.
        imageResizeIfBestFitSize();
        updateStarted();

        // The register-info request runs only while no CMS domain is set. If it fails, the attempt
        // returns false and call() stops.
        if (UrlConstants.isCmsDomainSet() || requestGetRegisterUserInfo()) {
            ProgressHttpStatefulListener workerResult = new ProgressHttpStatefulListener();
            // A null result means a cancel or a transport error, and a transport error is already
            // recorded, so isSuccess stays false.
            CheckUpload chkUpload = requestCheckUpload(workerResult);

            if (chkUpload != null) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, chkUpload, CheckUpload.class)) {
                    if (item.is_shared == 1) {
                        // The CheckUpload offset becomes the resume point. requestGetProperty runs
                        // after either upload whatever its result, and it only updates
                        // resource_no.
                        isSuccess = requestShareDoUpload(chkUpload.getOffset());
                    } else {
                        isSuccess = requestDoUpload(chkUpload.getOffset());
                    }
                    requestGetProperty(item);
                } else {
                    // An API-level CheckUpload failure is recorded and returns true, so call()
                    // goes on to completeWork, which retries only codes that shouldRetry accepts.
                    isSuccess = updateCheckUploadError(chkUpload);
                }
            }
        }

        return isSuccess;
    }

    /**
     * Writes resource_no straight into file_transfer by row id; unlike updateTransferStatus, it
     * does not check for a positive _id.
     */
    private void updateData(long _ID, long resNo) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(service);
        ContentValues values = new ContentValues();
        values.put("resource_no", resNo);
        String where = "_id=?";
        String[] selectionArgs = { Long.toString(_ID) };
        databaseHelper.update("file_transfer", values, where, selectionArgs);
    }

    private void requestGetProperty(final TransferItem item) {
        // Errors and cancels are ignored here, so a failed lookup leaves resource_no unchanged and
        // does not alter the transfer's outcome.
        final HttpListener listener = new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, Property.class)) {
                    Property data = (Property) response;
                    PropStat propstat = data.getPropStat();
                    if (propstat != null) {
                        item.resource_no = propstat.getResourceNo();
                        updateData(item._id, item.resource_no);
                    }
                }
            }

            @Override
            public void onError(int errorCode, InputStream errorInputStream) {
            }

            @Override
            public void onCancel() {
            }
        };

        HashMap<String, Object> param = new HashMap<String, Object>();
        // A shared item is looked up by owner, share number and sub path; an own item is looked up
        // by its full path.
        if (item.is_shared == 1) {
            /*--------------------------
             * 공유 폴더 파라메터 구성
             *--------------------------*/
            param.put("ownerid", item.owner_id);
            param.put("owneridx", item.owner_idx);
            param.put("shareno", item.share_no);
            param.put("subpath", item.sub_path);

            requestGetPropertyFormServer(param, listener);
        } else {
            /*--------------------------
             * 내 N드라이브 파라메터 구성
             *--------------------------*/
            param.put("orgresource", item.full_path);
            requestGetPropertyFormServer(param, listener);
        }
    }

    /**
     * The worker stays local and is not assigned to this.worker. The caller's params are set
     * first, then the default params are added.
     */
    public HttpWorker requestGetPropertyFormServer(HashMap<String, Object> params, final HttpListener listener) {

        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl("/GetProperty.ndrive"));
        worker.setParams(params);
        worker.addParams(ApiHelper.getDefaultParams(service));
        worker.addListener(listener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<Property>(Property.class));
        worker.executeSync();
        return worker;
    }

    /**
     * Only file_type 1 is resized. NumberUtils.toInt yields 0 for a non-numeric type, so such
     * files are uploaded unchanged. Upload sizes 201, 202 and 204 resize; any other value uploads
     * the original. An item whose reserved is set was resized already and is left as it is.
     */
    private void imageResizeIfBestFitSize() {
        // 이미지 타입 만 리사이즈
        if (NumberUtils.toInt(item.file_type) == 1 && item.reserved == null) {
            SettingsPreferences.setDefaultUploadSizeIfNeeded(service);
            int size = SettingsPreferences.getInstance(service).getUploadSize();
            switch (size) {
                case SettingsConstants.UPLOAD_SIZE_SMALL:
                case SettingsConstants.UPLOAD_SIZE_MEDIUM:
                case SettingsConstants.UPLOAD_SIZE_BESTFIT:
                    File resizedFile = PhotoUtils.resizeTempBitmapFile(service, item._data);
                    // The swap happens only when a non-empty resized file exists; otherwise the
                    // original path stays and is uploaded as it is.
                    if (resizedFile.exists() && resizedFile.length() > 0) {
                        // 리사이즈된 파일에 Exif정보를 붙여 넣는다.
                        copyExifAttributes(item._data, resizedFile.getAbsolutePath());
                        // The original path moves to reserved, and the row is updated too, so a
                        // later attempt or a restarted transfer reads the resized path and size.
                        item.reserved = item._data;
                        item._data = resizedFile.getAbsolutePath();
                        item._size = resizedFile.length();
                        ContentValues values = new ContentValues();
                        values.put("reserved", item.reserved);
                        values.put("_data", item._data);
                        values.put("_size", item._size);
                        updateTransferStatus(values);
                    }
                    break;

                default:
                    // original upload
                    break;
            }
        }
    }

    /**
     * Copies a fixed list of Exif tags from the original onto the resized file and saves them. An
     * IOException is printed and the upload goes on, possibly without the copied tags.
     */
    private void copyExifAttributes(String originalFilePath, String resizeFilePath) {
        try {
            ExifInterface originalExif = new ExifInterface(originalFilePath);
            ExifInterface resizeExif = new ExifInterface(resizeFilePath);

            copyExifAttribute(ExifInterface.TAG_ORIENTATION, originalExif, resizeExif);

            /* 추가하면 좋은 메타 */
            copyExifAttribute(ExifInterface.TAG_DATETIME, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_MAKE, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_MODEL, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_FLASH, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_GPS_LATITUDE, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_GPS_LONGITUDE, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_EXPOSURE_TIME, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_F_NUMBER, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_ISO, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_GPS_ALTITUDE, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_GPS_TIMESTAMP, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_GPS_DATESTAMP, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_WHITE_BALANCE, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_FOCAL_LENGTH, originalExif, resizeExif);
            copyExifAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, originalExif, resizeExif);

            resizeExif.saveAttributes();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void copyExifAttribute(String tag, ExifInterface originalExif, ExifInterface resizeExif) {
        // A tag absent from the original is skipped, leaving whatever the resized file already
        // holds.
        if (originalExif.getAttribute(tag) != null) {
            resizeExif.setAttribute(tag, originalExif.getAttribute(tag));
        }
    }

    /**
     * Returns the parsed CheckUpload response, or null on a cancel or on a nonzero transport code,
     * which is recorded as status 5. The caller's listener is passed in, and the response is read
     * back from it.
     */
    private CheckUpload requestCheckUpload(ProgressHttpStatefulListener workerResult) {

        CheckUpload ret = null;

        File file = new File(item._data);
        HashMap<String, Object> param = new HashMap<String, Object>();
        String url = null;

        if (item.is_shared == 1) {
            /*--------------------------
             * 공유 폴더 업로드 체크 파라메터 구성
             *--------------------------*/
            param.put("ownerid", item.owner_id);
            param.put("owneridx", item.owner_idx);
            param.put("owneridcnum", item.owner_idc_num);
            param.put("shareno", item.share_no);
            param.put("subpath", item.sub_path);
            param.put("uploadsize", file.length());
            // An overwrite of 0 sends "F"; any other value sends "T".
            param.put("overwrite", item.overwrite == 0 ? "F" : "T");
            param.put("getlastmodified", DateConverter.getNDriveDateTime(file.lastModified()));
            url = UrlConstants.getUrl("/Share/CheckUpload.ndrive");
        } else {
            /*--------------------------
             * 내 N드라이브 업로드 체크 파라메터 구성
             *--------------------------*/
            param.put("dstresource", item.full_path);
            param.put("overwrite", item.overwrite == 0 ? "F" : "T");
            param.put("uploadsize", file.length());
            param.put("getlastmodified", DateConverter.getNDriveDateTime(file.lastModified()));
            url = UrlConstants.getUrl("/CheckUpload.ndrive");
        }

        HttpWorker worker = HttpWorker.createWorker(null);
        this.worker = worker;
        worker.setUrl(url);
        worker.setParams(ApiHelper.getDefaultParams(service));
        worker.addParams(param);
        worker.setShouldUpdateNewCookie(false);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor(CheckUpload.class));
        worker.setRetryPolicy(new UploadRetryPolicy());
        worker.addListener(workerResult);

        // The cancel check comes after this.worker is set, so from here on a cancel can reach this
        // request through the worker field.
        if (isCanceled) {
            return ret;
        }

        worker.executeSync();

        // A cancel leaves ret null and records no error; the status written by onCancel stands.
        if (isCanceled || workerResult.isCanceled()) {
        } else {
            int code = workerResult.getErrorCode();
            if (code == 0) {
                ret = (CheckUpload) workerResult.getResponse();
            } else {
                updateError(5, code);
            }
        }

        return ret;
    }

    /**
     * The file and network checks are repeated before building the request. If either fails, its
     * error is recorded and false is returned, which ends call().
     */
    private boolean requestDoUpload(long from) {
        boolean isComplete = false;
        if (fileExists() && isAvailableNetwork()) {
            File file = new File(item._data);

            HashMap<String, Object> param = new HashMap<String, Object>();
            {
                String encodedResource = null;
                try {
                    // Only dstresource is URL-encoded here. If encoding throws, the parameter is
                    // sent as null.
                    encodedResource = URLEncoder.encode(item.full_path, BASE_ENCODING);
                } catch (Exception e) {
                    NLog.e(TAG, e, e.toString());
                }
                param.put("dstresource", encodedResource);
                param.put("overwrite", item.overwrite == 0 ? "F" : "T");
                param.put("getlastmodified", DateConverter.getNDriveDateTime(file.lastModified()));

                // Resume happens only when the server gave an offset and the file length still
                // equals the recorded _size. For a 1000-byte file with offset 400, resume is T and
                // filesize is 600; if the length changed, resume is F and filesize is the full
                // length.
                if (from > 0 && item._size == file.length()) {
                    param.put("resume", "T");
                    param.put("filesize", file.length() - from);
                } else {
                    param.put("resume", "F");
                    param.put("filesize", file.length()); // TODO 이 필드의 의미는?
                }


                // Mode 3 adds the auto-upload option params; every other mode adds the manual
                // ones.
                if (item.mode == 3) {
                    param.putAll(TransferHelper.getAutoUploadOptionParams(service));
                } else {
                    param.putAll(TransferHelper.getManualUploadOptionParams(service));
                }
            }

            String url = UrlConstants.getUrl("/DoUpload.ndrive");
            isComplete = doUpload(url, param, from);
        }
        return isComplete;
    }

    private boolean requestShareDoUpload(long from) {
        boolean isComplete = false;
        if (fileExists() && isAvailableNetwork()) {
            File file = new File(item._data);

            HashMap<String, Object> param = new HashMap<String, Object>();
            {
                String subPathEncoding = null;
                try {
                    subPathEncoding = URLEncoder.encode(item.sub_path, BASE_ENCODING);
                } catch (Exception e) {
                    NLog.e(TAG, e, e.toString());
                }

                /* 공유 업로드 공통 파라미터 */
                param.put("ownerid", item.owner_id);
                param.put("owneridx", item.owner_idx);
                param.put("owneridcnum", item.owner_idc_num);
                param.put("shareno", item.share_no);
                // Here sub_path is URL-encoded, while requestCheckUpload and requestGetProperty
                // send it as it is.
                param.put("subpath", subPathEncoding);
                param.put("overwrite", item.overwrite == 0 ? "F" : "T");
                param.put("getlastmodified", DateConverter.getNDriveDateTime(file.lastModified()));

                if (from > 0 && item._size == file.length()) {
                    param.put("resume", "T");
                    param.put("filesize", file.length() - from);
                } else {
                    param.put("resume", "F");
                    param.put("filesize", file.length()); // TODO 이 필드의 의미는?
                }

                if (item.mode == 3) {
                    param.putAll(TransferHelper.getAutoUploadOptionParams(service));
                } else {
                    param.putAll(TransferHelper.getManualUploadOptionParams(service));
                }
            }

            String url = UrlConstants.getUrl("/Share/DoUpload.ndrive");
            isComplete = doUpload(url, param, from);
        }
        return isComplete;
    }

    private boolean doUpload(String url, HashMap<String, Object> param, long from) {
        boolean isComplete = false;
        // Each progress callback restores the retry budget to its maximum, so a failure after
        // partial progress is followed by the full number of retries.
        final ProgressHttpStatefulListener listener = new ProgressHttpStatefulListener() {
            @Override
            public void onProgress(long id, long total, long completed) {
                retryCount = getRetryMaxCount();
                service.notifyProgress(item, id, total, completed);
            }
        };

        File file = new File(item._data);

        HttpWorker worker = HttpWorker.createWorker(null);
        this.worker = worker;
        // Same condition as the resume flag. The range runs from the offset to the last byte:
        // offset 400 on a 1000-byte file gives 400-999/1000.
        if (from > 0 && item._size == file.length()) {
            worker.addHeader("Content-Range",
                    String.format("%s-%s/%s", from, (file.length() - 1), file.length()));
        }

        worker.setUrl(url);
        worker.setShouldUpdateNewCookie(false);
        worker.setParams(ApiHelper.getDefaultParams(service));
        worker.addParams(param);
        worker.setMethod(HttpWorker.HttpMethods.POST);
        worker.setFileKey(FORM_DATA_FILE_KEY);
        worker.setAttachment(0L, file, from);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor(BaseNDriveResult.class));
        worker.setRetryPolicy(new OneRetryPolicy());
        worker.addListener(listener);

        if (isCanceled) {
            return isComplete;
        }

        worker.executeSync();

        // Any finished, uncanceled request returns true whatever its result, so call() relies on
        // completeWork to read the status and error code recorded here.
        if (isCanceled || listener.isCanceled()) {
        } else {
            isComplete = true;
            int code = listener.getErrorCode();
            if (code == 0) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, listener.getResponse(), BaseNDriveResult.class)) {
                    updateSuccess(listener.getResponse());
                } else {
                    code = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, listener.getResponse());
                    updateError(5, code);
                }
            } else {
                updateError(5, code);
            }
        }
        
        return isComplete;
    }

    /**
     * Records a failed CheckUpload. For EXIST_PROTECTED_FILE or DUPLICATED_FILE_EXIST it saves the
     * server's last-modified time and length; in mode 3 those two codes end as status 1 with a
     * success notice. Every other case is status 5 with the code. It always returns true, so
     * call() moves on to completeWork.
     */
    private boolean updateCheckUploadError(CheckUpload data) {

        int code = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, data);

        ContentValues values = new ContentValues();
        if (code == ApiResultCode.EXIST_PROTECTED_FILE || code == ApiResultCode.DUPLICATED_FILE_EXIST) {
            values.put("error_duplicated_last_modified", data.getLastModified());
            values.put("error_duplicated_content_length", Long.valueOf(data.getContentLength()));
        }

        if (item.mode == 3 && (code == ApiResultCode.EXIST_PROTECTED_FILE || code == ApiResultCode.DUPLICATED_FILE_EXIST)) {
            values.put("status", 1);
            updateTransferStatus(values);
            item.status = 1;
            service.notifySuccess(item, data);
        } else {
            values.put("status", 5);
            values.put("error_code", code);
            updateTransferStatus(values);
            item.status = 5;
            item.error_code = code;
            service.notifyError(item, code, null);
        }

        return true;
    }

    @Override
    protected boolean completeWork() {

        // An attempt is final unless the status is 5, no cancel has happened, and shouldRetry
        // accepts the code. Status 5 with a lock code retries; status 1, or a code outside
        // shouldRetry's list, ends the loop.
        return (item.status != 5
                || isCanceled
                || shouldRetry(item.error_code) == false);
    }

    @Override
    public void onCancel(boolean mayInterruptIfRunning) {
        super.onCancel(mayInterruptIfRunning);
        // For status 3, 0, 2 or 7 only a cancel notice is sent. Any other status, including the 6
        // set by updateStarted, is written as 4 through updateCancel, and the current worker is
        // cancelled and cleared.
        switch (item.status) {
            case 3:
            case 0:
            case 2:
            case 7:
                service.notifyCancel(item);
                break;

            default:
                updateCancel();
                if (worker != null) {
                    worker.cancel();
                    worker = null;
                }
        }
    }
}
