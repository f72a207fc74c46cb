package com.nhn.nni.network;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the push connection library's connection controller. No push connection service runs here, so it has
 * no service context, and its retry count stays 0.
 */
public class NNINetworkController {
    /** Retries on the primary address before the alternative one is tried. */
    public static final int RECONNECT_COUNT = 3;

    private static final NNINetworkController instance = new NNINetworkController();

    public final AtomicInteger mRetryCount = new AtomicInteger(0);

    public static NNINetworkController getInstance() {
        return instance;
    }

    public Context getServiceContext() {
        return null;
    }
}
