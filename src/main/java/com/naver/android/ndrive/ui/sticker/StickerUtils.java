/*
 * Builds sticker image URLs and keeps the sticker resource domain and version in the private
 * "sticker" SharedPreferences file. The one-string getStickerUrl splits a colon-separated id into
 * version, package and sticker number, and the four-argument form joins them onto the stored
 * domain. No URL can be built until setResourceDomain has stored a non-empty domain. With a null
 * context, reads return null or 0 and writes do nothing.
 */
package com.naver.android.ndrive.ui.sticker;

import android.content.Context;
import android.content.SharedPreferences;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;

public class StickerUtils {

    private static final String TAG = StickerUtils.class.getSimpleName();

    /**
     * Only the first three colon-separated parts are used, e.g. "2:pkg:7" gives version 2, package
     * "pkg" and number "7". An empty id or fewer than three parts gives null, and a non-numeric
     * version becomes 0 through NumberUtils.toInt.
     */
    public static String getStickerUrl(Context context, String stickerId) {
        String stickerUrl = null;

        if (!StringUtils.isEmpty(stickerId)) {
            String[] ids = StringUtils.split(stickerId, ":");
            if (ids.length >= 3) {
                stickerUrl = getStickerUrl(context, NumberUtils.toInt(ids[0]), ids[1], ids[2]);
            }
        }

        return stickerUrl;
    }

    public static String getStickerUrl(Context context, int version, String packageId, String stickerNo) {
        String resourceDomain = getResourceDomain(context);
        // A missing or empty stored domain makes every URL null, whatever the other arguments are.
        if (StringUtils.isEmpty(resourceDomain)) {
            return null;
        }

        // A slash is added only when the domain lacks one; domain "d", version 2, package "p" and
        // number "7" give "d/stamp_v2/p/android/p_7.png".
        return StringUtils.appendIfMissing(resourceDomain, "/") + "stamp_v" + version + "/" + packageId + "/android/" + packageId + "_" + stickerNo + ".png";
    }

    public static int getVersion(Context context) {
        int version = 0;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("sticker", Context.MODE_PRIVATE);
            version = prefs.getInt("version", 0);
        }
        return version;
    }

    /**
     * apply() writes to disk asynchronously, but a later getVersion in the same process already
     * sees the new value.
     */
    public static void setVersion(Context context, int version) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("sticker", Context.MODE_PRIVATE);
            prefs.edit().putInt("version", version).apply();
        }
    }

    public static String getResourceDomain(Context context) {
        String resourceDomain = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("sticker", Context.MODE_PRIVATE);
            resourceDomain = prefs.getString("resource_domain", null);
        }
        return resourceDomain;
    }

    public static void setResourceDomain(Context context, String resourceDomain) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("sticker", Context.MODE_PRIVATE);
            prefs.edit().putString("resource_domain", resourceDomain).apply();
        }
    }
}
