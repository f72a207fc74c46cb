/*
 * Keeps the chosen sort order, as an opaque string, separately for folder, document and local
 * listings in the "sort" store, shared through one lazily created instance. Each getter pairs with
 * the setter on the same key, and none passes a default.
 */
package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;

public class SortPreferences extends BasePreferences
{
    private final static String PREF_NAME = "sort";
    private static SortPreferences instance;

    /**
     * Three independent keys, so changing one listing's sort leaves the other two as they were.
     */
    private static final String KEY_FOLDER = "sort_folder";
    private static final String KEY_DOCUMENT = "sort_document";
    private static final String KEY_LOCAL = "sort_local";

    public static final SortPreferences getInstance(final Context context) {
        if(instance == null) {
            instance = new SortPreferences(context, PREF_NAME);
        }
        return instance;
    }

    private SortPreferences(Context context, String name) {
        super(context, name);
    }

    public String getFolderSort() {
        return (String)get(KEY_FOLDER);
    }

    public void setFolderSort(String sort) {
        put(KEY_FOLDER, sort);
    }

    public String getDocumentSort() {
        return (String)get(KEY_DOCUMENT);
    }

    public void setDocumentSort(String sort) {
        put(KEY_DOCUMENT, sort);
    }

    public String getLocalSort(){
        return (String) get(KEY_LOCAL);
    }

    public void setLocalSort(String sort){
        put(KEY_LOCAL, sort);
    }
}
