package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;

/**
 * Remembers how the document list is shown (DocumentActivity.VIEW_TYPE_GRID or VIEW_TYPE_LIST).
 */
public class DocumentPreferences extends BasePreferences
{
    private final static String PREF_NAME = "document";
    private static DocumentPreferences instance;

    private final static String KEY_LIST_TYPE = "list_type";

    public static DocumentPreferences getInstance(Context context)
    {
        if(instance == null) {
            instance = new DocumentPreferences(context, PREF_NAME);
        }
        return instance;
    }

    public DocumentPreferences(Context context, String name)
    {
        super(context, name);
    }

    public int getListType()
    {
        // The grid (0) is shown until the user picks another type.
        return (Integer)get(KEY_LIST_TYPE, 0);
    }

    public void setListType(int listType)
    {
        put(KEY_LIST_TYPE, listType);
    }
}
