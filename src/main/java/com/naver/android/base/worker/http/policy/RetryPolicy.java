package com.naver.android.base.worker.http.policy;

/**
 * How many times an HttpWorker tries a request that fails with an exception, and how long it
 * waits between tries. An HTTP error status is never tried again.
 */
public class RetryPolicy {
    private static final int DEFAULT_TRY_COUNT = 3;
    private static final long DEFAULT_RETRY_INTERVAL = 1000;

    private int remainRetryCount;
    private final long retryInterval;

    /**
     * @param tryCount      tries in all, the first one included
     * @param retryInterval wait before each further try, in ms
     */
    protected RetryPolicy(int tryCount, long retryInterval) {
        this.remainRetryCount = tryCount;
        this.retryInterval = retryInterval;
    }

    /**
     * Three tries, one second apart.
     */
    public static RetryPolicy getDefault() {
        return new RetryPolicy(DEFAULT_TRY_COUNT, DEFAULT_RETRY_INTERVAL);
    }

    /**
     * Tries left; the worker stops when this reaches 0.
     */
    public int getRemainRetryCount() {
        return remainRetryCount;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    /**
     * Counts one failed try.
     */
    public void retried() {
        if (remainRetryCount > 0) {
            remainRetryCount--;
        }
    }
}
