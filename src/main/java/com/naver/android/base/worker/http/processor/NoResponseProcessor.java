package com.naver.android.base.worker.http.processor;

import java.io.InputStream;

/**
 * Leaves the body unread; listeners get null.
 */
public class NoResponseProcessor implements ResponseProcessor<Object> {
    @Override
    public Object processResponse(InputStream inputStream) {
        return null;
    }

    @Override
    public void cancel() {
    }
}
