package com.naver.android.base.worker.http.listener;

/**
 * An HttpListener that also hears of transfer progress.
 */
public interface ProgressHttpListener extends HttpListener {
    /**
     * Uploads report (attachment index, percent of all attachments, percent of this one);
     * FileResponseProcessor downloads report (file index, percent, bytes written by this call).
     */
    void onProgress(long index, long progress, long secondaryProgress);
}
