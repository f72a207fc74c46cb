package com.nhn.nni;

import android.content.Context;

/**
 * Stand-in for the push connection library's preferences: the client type stored under NNIConstant.KEY_TYPE.
 */
public class NNIPreferences {
    private static final String PREFS = "nni";

    /** The stored client type, or null when none is stored. */
    public static NNIConstant.ClientType loadLocalClientType(Context context) {
        String type = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(NNIConstant.KEY_TYPE, null);
        return NNIConstant.ClientType.fromString(type);
    }
}
