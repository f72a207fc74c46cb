/*
 * Keeps the last success response, error code and cancel flag from an HTTP request so the caller
 * can read them after a synchronous run; progress is ignored unless a subclass overrides
 * onProgress.
 */
package com.naver.android.ndrive.transfer.callable;

import com.naver.android.base.worker.http.listener.ProgressHttpListener;

import java.io.InputStream;

/**
 * 응답, 오류 코드, 취소 여부를 보관하는 리스너
 */
public class ProgressHttpStatefulListener implements ProgressHttpListener {

    private Object response = null;
    /**
     * Zero means no error was reported, and DownloadCallable treats it as success.
     */
    private int errorCode = 0;
    private boolean isCanceled = false;

    @Override
    public void onProgress(long current, long total, long speed) {
        //do nothing
    }

    @Override
    public void onSuccess(Object response) {
        this.response = response;
    }

    @Override
    public void onCancel() {
        this.isCanceled = true;
    }

    @Override
    public void onError(int errorCode, InputStream data) {
        this.errorCode = errorCode;
    }

    Object getResponse() {
        return response;
    }

    int getErrorCode() {
        return errorCode;
    }

    boolean isCanceled() {
        return isCanceled;
    }
}
