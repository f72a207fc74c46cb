/*
 * Records, per image URL, when it was last marked as modified, in the "glideCache" store behind
 * one lazily created instance.
 */
package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;
import com.naver.android.ndrive.constants.DriveURLs;

public class GlideCachePreferences extends BasePreferences {
    private final static String PREF_NAME = "glideCache";

    private static GlideCachePreferences instance;

    public static final GlideCachePreferences getInstance(final Context context) {
        if(instance == null) {
            instance = new GlideCachePreferences(context, PREF_NAME);
        }
        return instance;
    }

    private GlideCachePreferences(Context context, String name) {
        super(context, name);
    }

    public void setModifyGlideCache (String url){
        // The key is the URL after DriveURLs.exceptUrlParam and the value is the current epoch
        // milliseconds as a string, so repeated calls for the same key overwrite one timestamp.
        put(DriveURLs.exceptUrlParam(url), String.valueOf(System.currentTimeMillis()));
    }

    public String getGlideCache (String url){
        // Looks up the url exactly as passed, with no exceptUrlParam step.
        return  (String) get(url);
    }
}
