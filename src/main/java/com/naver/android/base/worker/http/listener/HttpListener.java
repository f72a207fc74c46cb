package com.naver.android.base.worker.http.listener;

import java.io.InputStream;

/**
 * Told how an HttpWorker's request ended; exactly one of the three calls comes, on the worker's
 * handler (the main thread for HttpWorker.createWorker()).
 */
public interface HttpListener {
    /**
     * @param response what the worker's ResponseProcessor made of the body
     */
    void onSuccess(Object response);

    /**
     * @param errorCode the HTTP status, or a negative local code (see HttpWorker)
     * @param data the error body (read into memory), or null
     */
    void onError(int errorCode, InputStream data);

    void onCancel();
}
