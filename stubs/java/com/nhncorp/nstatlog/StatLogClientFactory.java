package com.nhncorp.nstatlog;

import android.content.Context;

import com.nhncorp.nstatlog.ace.AceClient;

/**
 * Stand-in for the statistics library's client factory: makes an AceClient that writes to the Android log.
 */
public class StatLogClientFactory {
    private final String appId;

    public StatLogClientFactory(Context context, String appId) {
        this.appId = appId;
    }

    public AceClient createAceClient(String host) {
        return new AceClient(appId);
    }
}
