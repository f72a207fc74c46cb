package com.naver.android.base.worker.http.processor;

import java.io.InputStream;

/**
 * Turns a successful response body into the object that HttpListener.onSuccess receives. Runs
 * on the worker's thread; an exception it throws makes the worker try again (see RetryPolicy).
 */
public interface ResponseProcessor<T> {
    T processResponse(InputStream inputStream) throws Exception;

    void cancel();
}
