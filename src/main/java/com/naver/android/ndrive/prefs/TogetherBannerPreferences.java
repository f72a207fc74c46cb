/*
 * Remembers which banners the user closed by storing true under keys built from a prefix plus a
 * group id and/or user id, in the "togetherbanner" store. The contain methods check only whether a
 * key exists, never the stored value.
 */
package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;

public class TogetherBannerPreferences extends BasePreferences
{
    private final static String PREF_NAME = "togetherbanner";
    private static TogetherBannerPreferences instance;

    private final static String INVITE_BANNER = "invite";
    private final static String MY_SIZE_BANNER = "mysize";
    private final static String OTHGER_SIZE_BANNER = "othersize";

    public static TogetherBannerPreferences getInstance(Context context)
    {
        if(instance == null) {
            instance = new TogetherBannerPreferences(context, PREF_NAME);
        }
        return instance;
    }

    public TogetherBannerPreferences(Context context, String name)
    {
        super(context, name);
    }

    public void putCloseInviteBanner(int groupId){
        // Group 12 gives the key "invite12", so there is one entry per group.
        put(INVITE_BANNER + groupId, true);
    }

    public boolean containInviteKey(int groupId){
        return contains(INVITE_BANNER + groupId);
    }

    public void putCloseMySizeBanner(String userId){
        put(MY_SIZE_BANNER + userId, true);
    }

    public boolean containMySizeKey(String userId){
        return contains(MY_SIZE_BANNER + userId);
    }

    public void putCloseOtherSizeBanner(int groupId, String userId){
        // The int comes before the prefix, so group 3 and user "u1" give "3othersizeu1";
        // containOtherSizeKey must build the key in the same order to find it.
        put(groupId + OTHGER_SIZE_BANNER + userId, true);
    }

    public boolean containOtherSizeKey(int groupId, String userId){
        return contains(groupId + OTHGER_SIZE_BANNER + userId);
    }
}
