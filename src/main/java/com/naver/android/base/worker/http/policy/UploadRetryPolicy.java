package com.naver.android.base.worker.http.policy;

/**
 * Uploads ride out short network drops: five tries, three seconds apart.
 */
public class UploadRetryPolicy extends RetryPolicy {
    public UploadRetryPolicy() {
        super(5, 3000);
    }
}
