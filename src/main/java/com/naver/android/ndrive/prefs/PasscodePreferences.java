/*
 * Holds the user's passcode as a single string in the "passcode" store, reached through a lazily
 * created shared instance.
 */
package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;

public class PasscodePreferences extends BasePreferences
{
    private final static String PREF_NAME = "passcode";
    private static PasscodePreferences instance;
    private final static String KEY_USER_PASSCODE = "user_passcode";

    public static PasscodePreferences getInstance(Context context)
    {
        // The first caller's Context builds the store; later calls return that same instance.
        if(instance == null) {
            instance = new PasscodePreferences(context, PREF_NAME);
        }
        return instance;
    }

    public PasscodePreferences(Context context, String name)
    {
        super(context, name);
    }

    public void setUserPasscode(String passcode)
    {
        put(KEY_USER_PASSCODE, passcode);
    }

    public String getUserPasscode()
    {
        // Passes a default to get, so the lookup has a fallback when no passcode was ever set.
        return (String)get(KEY_USER_PASSCODE, "");
    }


}
