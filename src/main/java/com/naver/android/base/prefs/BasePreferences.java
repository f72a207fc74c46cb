package com.naver.android.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * A named SharedPreferences file. put() stores by the value's type (Boolean, Integer, Long,
 * Float, String, Set of String; null removes the key); get() returns the stored object, or the
 * default when the key is absent (null without one).
 */
public abstract class BasePreferences {
    protected final Context context;
    private final SharedPreferences preferences;

    protected BasePreferences(Context context, String preferenceName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    protected void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    protected <T> T get(String key) {
        return get(key, null);
    }

    /**
     * The stored value as the caller's type; a value stored under another type fails where the
     * caller uses it.
     */
    @SuppressWarnings("unchecked")
    protected <T> T get(String key, T defaultValue) {
        Object value = preferences.getAll().get(key);
        return value != null ? (T) value : defaultValue;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    protected void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
