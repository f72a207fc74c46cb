/*
 * Caches one group's id, cover URL and name in the "togetherlist" store via a lazily created
 * shared instance. Each setter overwrites the single stored value, so only the latest group is
 * kept.
 */
package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;

public class TogetherPreferences extends BasePreferences
{
    private final static String PREF_NAME = "togetherlist";
    private static TogetherPreferences instance;

    private final static String KEY_GROUP_ID = "group_id";
    private final static String KEY_COVER_URL = "cover_url";
    private final static String KEY_GROUP_NAME  = "group_name";

    public static TogetherPreferences getInstance(Context context)
    {
        if(instance == null) {
            instance = new TogetherPreferences(context, PREF_NAME);
        }
        return instance;
    }

    public TogetherPreferences(Context context, String name)
    {
        super(context, name);
    }

    public void setGroupId(int groupId){
        put(KEY_GROUP_ID, groupId);
    }

    public int getGroupId(){
        // Returns 0 until an id has been stored; the cast unboxes the Integer written by
        // setGroupId.
        return (Integer)get(KEY_GROUP_ID, 0);
    }

    public void setCoverUrl(String coverUrl){
        put(KEY_COVER_URL, coverUrl);
    }

    public String getCoverUrl(){
        // Like the name getter below, passes a default so an unset cover URL has a fallback.
        return (String)get(KEY_COVER_URL, "");
    }

    public void setGroupName(String groupName){
        put(KEY_GROUP_NAME, groupName);
    }

    public String getGroupName(){
        return (String)get(KEY_GROUP_NAME, "");
    }
}
