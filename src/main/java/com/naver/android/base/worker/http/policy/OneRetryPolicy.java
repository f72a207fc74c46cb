package com.naver.android.base.worker.http.policy;

/**
 * The first try and one retry a second later.
 */
public class OneRetryPolicy extends RetryPolicy {
    public OneRetryPolicy() {
        super(2, 1000);
    }
}
