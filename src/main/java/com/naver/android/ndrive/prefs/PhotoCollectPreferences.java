package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;

/**
 * Per-user photo and video view settings: whether the photo collection tip may show ("N" once
 * closed) and the video list type. Cleared at logout.
 */
public class PhotoCollectPreferences extends BasePreferences
{
    private final static String PREF_NAME = "photocollect";
    private static PhotoCollectPreferences instance;

    private final static String KEY_SHOW_COLLECT = "show_collect";
    private final static String KEY_VIDEO_LIST_TYPE = "video_list_type";

    public static PhotoCollectPreferences getInstance(Context context)
    {
        if(instance == null) {
            instance = new PhotoCollectPreferences(context, PREF_NAME);
        }
        return instance;
    }

    public PhotoCollectPreferences(Context context, String name)
    {
        super(context, name);
    }

    public String getShowCollect()
    {
        return (String)get(KEY_SHOW_COLLECT, "Y");
    }

    public void setShowCollect(String showCollect)
    {
        put(KEY_SHOW_COLLECT, showCollect);
    }

    public int getVideoListType()
    {
        // The grid (0) is shown until the user picks another type.
        return (Integer)get(KEY_VIDEO_LIST_TYPE, 0);
    }

    public void setVideoListType(int listType)
    {
        put(KEY_VIDEO_LIST_TYPE, listType);
    }

    public void reset()
    {
        remove(KEY_SHOW_COLLECT);
        remove(KEY_VIDEO_LIST_TYPE);
    }
}
