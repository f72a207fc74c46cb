/*
 * Runs one transfer item as a Callable through a bounded retry loop. call() asks the subclass
 * hooks, in order, whether the item can run, performs the transfer, and then asks whether the
 * result is final, sleeping between attempts. The update helpers write a status row through
 * TransferDAO, copy the status onto the in-memory item and notify the TransferService, and
 * subclasses report each outcome through them. isCanceled is volatile because onCancel may be
 * called on another thread while call() runs; the loop and the network steps read it. worker holds
 * the latest HttpWorker assigned by a request so that a subclass can cancel it.
 */
package com.naver.android.ndrive.transfer.callable;

import android.content.ContentValues;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.TraceUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.policy.UploadRetryPolicy;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

public abstract class TransferCallable implements Callable<Void>, Cancelable {

    private static final String TAG = TransferCallable.class.getSimpleName();

    protected static final String NELO_TAG = "FILE_TRANSFER";
    protected volatile boolean isCanceled = false;
    protected TransferService service;
    protected TransferItem item;
    /**
     * The most recent worker assigned by a request method; each such request replaces it, so it
     * points at the request in flight or the last one made.
     */
    protected HttpWorker worker;
    /**
     * Attempts left. call() resets it to getRetryMaxCount() and decrements it after each attempt
     * that is not final, and subclasses may reset it during an attempt.
     */
    protected int retryCount;

    public TransferCallable(TransferService service, TransferItem item) {
        this.service = service;
        this.item = item;
    }

    /**
     * call() makes at most this many attempts, so a value of 0 or less means no attempt runs.
     * getRetryInterval is the sleep in ms between attempts.
     */
    protected abstract int getRetryMaxCount();

    protected abstract int getRetryInterval();

    /**
     * A false return ends call() at once; a true return hands the outcome to completeWork.
     */
    protected abstract boolean doTransfer();

    protected abstract boolean isWorkable();

    protected abstract boolean completeWork();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancel(final boolean mayInterruptIfRunning) {
        // Only the flag is set here. A request already running goes on until a subclass cancels
        // the worker.
        NLog.d(TAG, "onCancel(%s)", mayInterruptIfRunning);
        this.isCanceled = true;
    }

    public TransferItem getItem() {
        return item;
    }

    @Override
    public Void call() throws Exception {

        // With a max of 9 and completeWork always false, the loop makes 9 attempts with 8 sleeps,
        // because the sleep is skipped when retryCount is 1 and no attempt would follow.
        retryCount = getRetryMaxCount();
        while (retryCount > 0 && isCanceled == false) {
            // A false isWorkable or doTransfer leaves the loop whatever retryCount remains, so
            // those failures are never retried here.
            if (isWorkable() == false) {
                break;
            }

            final boolean isTransferSuccess = doTransfer();
            if (isTransferSuccess == false) {
                break;
            }

            // False means the attempt ended in a state the subclass wants retried.
            final boolean isComplete = completeWork();

            if (isComplete) {
                // 작업을 완료했다면 finish
                break;
            } else {
                // 그렇지 않다면, retry
                if (retryCount > 1 && isCanceled == false) {
                    try {
                        // An interrupt here restores the interrupt status and stops the loop.
                        Thread.sleep(getRetryInterval());
                    } catch (Exception e) {
                        // An interrupt restores the flag and leaves the loop. Other exceptions are
                        // only printed, and the retry still happens.
                        if (e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                        e.printStackTrace();
                    }
                    // The retry is announced only when another attempt will follow.
                    service.notifyRetry(item);
                }
                retryCount--;
            }
        }

        return null;
    }

    /**
     * 네트워크 rcode를 통해 재시도 여부를 결정한다.
     */
    protected boolean shouldRetry(int rcode) {
        // True only for the four negative codes and the two lock codes; every other code,
        // including 0, is treated as final.
        boolean ret = false;
        switch (rcode) {
            case -2000:
            case -3000:
            case -4000:
            case -5000:
            case ApiResultCode.FILE_LOCK:
            case ApiResultCode.FILE_OR_FOLDER_LOCK:
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Fetches the registration info, stores its CMS domain in UrlConstants and saves the whole
     * result to UserPreferences. It returns true only when both the domain and the user id are
     * non-empty.
     */
    protected boolean requestGetRegisterUserInfo() {

        boolean isSuccess = false;

        NLog.d(TAG, "requestGetRegisterUserInfo() from %s\n%s", service, TraceUtils.getCaller(2));
        HashMap<String, Object> params = new HashMap<String, Object>();
        {
            params.put("auth", "0");
            params.put("svctype", NDriveConstants.getServiceType(service));
            params.put("userid", LoginManager.getInstance().getLoginId());
            params.put("locale", Locale.getDefault().toString());
        }

        HttpWorker worker = HttpWorker.createWorker(null);
        this.worker = worker;
        worker.setUrl(UrlConstants.getUrl("/GetRegisterUserInfo.ndrive"));
        worker.setParams(params);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor(GetRegisterUserInfo.class));
        worker.setRetryPolicy(new UploadRetryPolicy());
        worker.setPrintResult(true);

        ProgressHttpStatefulListener workerResult = new ProgressHttpStatefulListener();
        worker.addListener(workerResult);

        // A cancel before or during the request returns false without recording an error, leaving
        // whatever status the cancel path wrote.
        if (!isCanceled) {
            worker.executeSync();

            if (!isCanceled && !workerResult.isCanceled()) {
                int code = workerResult.getErrorCode();

                // A nonzero code is a transport error from the listener and is recorded as it is.
                // With code 0, an API failure replaces it with the server result code, and a
                // missing domain or user id replaces it with 90016.
                if (code == 0) {
                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, workerResult.getResponse(), GetRegisterUserInfo.class)) {

                        GetRegisterUserInfo result = (GetRegisterUserInfo) workerResult.getResponse();
                        String cmsDomain = result.getCmsDomain();
                        if (StringUtils.isNotEmpty(cmsDomain)) {

                            UrlConstants.setCmsDomain(cmsDomain);

                            String userId = result.getUserId();
                            if (StringUtils.isNotEmpty(userId)) {

                                isSuccess = true;

                                UserPreferences.getInstance(service).setGetRegisterInfo(result);
                                NeloLog.setUserID(userId);

                            } else {
                                NeloLog.error(TAG, "User ID is null.");
                                code = 90016;
                            }
                        } else {
                            NeloLog.error(TAG, "CMS Domain is null.");
                            code = 90016;
                        }
                    } else {
                        code = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, workerResult.getResponse());
                    }
                }

                // Every failure of a finished, uncanceled request is recorded with status 5.
                if (!isSuccess) {
                    updateError(5, code);
                }
            }
        }

        return isSuccess;
    }

    /**
     * Writes status 6 and read 0. For modes 2 and 3 it also clears the duplicate-file details that
     * updateCheckUploadError may have stored on an earlier attempt.
     */
    protected void updateStarted() {
        ContentValues values = new ContentValues();
        values.put("status", 6);
        values.put("read", 0);
        if (item.mode == 3 || item.mode == 2) {
            values.put("error_duplicated_last_modified", "");
            values.put("error_duplicated_content_length", 0);
        }
        updateTransferStatus(values);
        // The item field mirrors the row, so later checks such as completeWork read the status
        // without a query.
        item.status = 6;
    }

    protected void updateSuccess(Object data) {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        updateTransferStatus(values);
        item.status = 1;
        service.notifySuccess(item, data);
    }

    protected void updateCancel() {
        ContentValues values = new ContentValues();
        values.put("status", 4);
        updateTransferStatus(values);
        item.status = 4;
        service.notifyCancel(item);
    }

    protected void updateError(int errorStatus, int errorCode) {

        ContentValues values = new ContentValues();
        values.put("status", errorStatus);
        values.put("error_code", errorCode);

        // With mode 3 and FILE_NOT_EXIST, the row is also marked deleted = 1.
        if (item.mode == 3 && errorCode == ApiResultCode.FILE_NOT_EXIST) {
            values.put("deleted", 1);
        }

        updateTransferStatus(values);

        item.status = errorStatus;
        item.error_code = errorCode;
        service.notifyError(item, errorCode, null);
    }

    protected void updateTransferStatus(ContentValues values) {
        // An item without a positive _id has no row, so only the item fields and the notifications
        // change.
        if (item._id > 0) {
            TransferDAO.updateById(service, item._id, values);
        }
    }
}
