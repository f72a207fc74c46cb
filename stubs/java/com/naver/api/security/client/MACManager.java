package com.naver.api.security.client;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.StubSettings;

/**
 * Stand-in for the URL-signing library: appends a time stamp and an HMAC-SHA256 of the URL's path and that time stamp,
 * keyed with "mac.key" of stubs.properties, as the query parameters "ts" and "mac" (rule: tools/notes/stubs.md).
 */
public class MACManager {
    private static SecretKeySpec key;

    public static synchronized void initialize() throws Exception {
        key = new SecretKeySpec(StubSettings.get("mac.key").getBytes(StandardCharsets.UTF_8), "HmacSHA256");
    }

    public static String getEncryptUrl(String url) throws Exception {
        if (key == null) {
            initialize();
        }
        String ts = Long.toString(System.currentTimeMillis());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(key);
        byte[] digest = mac.doFinal((pathOf(url) + ts).getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return url + (url.indexOf('?') < 0 ? '?' : '&') + "ts=" + ts + "&mac=" + signature;
    }

    /** The path as written in the URL: from the "/" after the host to "?", "#" or the end; "/" if it has none. */
    private static String pathOf(String url) {
        int hostStart = url.indexOf("://");
        int i = hostStart < 0 ? 0 : hostStart + 3;
        while (i < url.length() && "/?#".indexOf(url.charAt(i)) < 0) {
            i++;
        }
        int end = i;
        while (end < url.length() && "?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return end > i ? url.substring(i, end) : "/";
    }
}
