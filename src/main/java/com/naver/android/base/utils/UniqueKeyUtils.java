/*
 * Derives a device key by concatenating the Android ID and the telephony device ID, hashing the
 * result with MD5 and hex-encoding it. Each getter rejects a null context with
 * IllegalArgumentException and turns a null or empty value into an empty string, so the
 * concatenation never contains the text null. getMacAddress is a separate getter that is not part
 * of the key.
 */
package com.naver.android.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UniqueKeyUtils {

    private static final String TAG = UniqueKeyUtils.class.getSimpleName();

    /**
     * <p>Return a MD5 hex hash of (ANDROID_ID + IMEI) values</p>
     */
    public static String getDeviceUniqueKey(Context context) {
        // get unique id
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }

        StringBuilder hexString = new StringBuilder();

        // make unique id ( android id + imei )
        StringBuilder uniqueKey = new StringBuilder();
        // Either part may be empty, so the key can rest on one identifier alone, and devices
        // lacking both share one key.
        uniqueKey.append(getAndroidId(context));
        uniqueKey.append(getDeviceId(context));
        try {
            // get message digest instance
            MessageDigest digest = MessageDigest.getInstance("MD5");

            // put unique id
            digest.update(uniqueKey.toString().getBytes(), 0, uniqueKey.length());

            // get result
            byte[] md5hash = digest.digest();

            // get hex string
            for (int i = 0; i < md5hash.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255, and padding values up to
                // 0xF keeps two digits per byte: 10 becomes 0a and 255 becomes ff, giving 32
                // characters for the 16-byte digest.
                int v = (md5hash[i] & 0xFF);
                if (v <= 0xF) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(v));
            }
        } catch (NoSuchAlgorithmException e) {
            NLog.e(TAG, e, "getDeviceUniqueKey()");
        }

        NLog.d(TAG, "UNIQUE_KEY = %s", hexString.toString());
        return hexString.toString();
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }

        // get android id
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        NLog.d(TAG, "ANDROID_ID = %s", androidId);

        return (StringUtils.isEmpty(androidId) ? "" : androidId);
    }

    public static String getMacAddress(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }

        // get mac address
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        String macAddr = null;
        if (wi != null) {
            macAddr = wi.getMacAddress();
        }
        NLog.d(TAG, "MAC ADDRESS = %s", macAddr);

        return (StringUtils.isEmpty(macAddr) ? "" : macAddr);
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }

        // get imei
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        // getDeviceId can throw, for example a SecurityException when phone-state permission is
        // missing; the exception is printed and the ID is treated as empty.
        try {
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NLog.d(TAG, "DEVICE_ID = %s", deviceId);

        return (StringUtils.isEmpty(deviceId) ? "" : deviceId);
    }

}
