/*
 * Glide cache key for an image. It holds the given signature string, with a value from
 * GlideCachePreferences appended when one is stored for it. Equality, hash and the disk cache
 * digest all use that combined string, so changing the stored value gives a different key and
 * Glide no longer matches the earlier cached entry.
 */
package com.naver.android.ndrive.api;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.prefs.GlideCachePreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class NdriveSignature implements Key {
    private final String signature;

    public NdriveSignature(Context context, String signature) {
        if (signature == null) {
            throw new NullPointerException("Signature cannot be null!");
        }
        //저장된 glide 캐시 값 첨부 여부 판단.
        if(GlideCachePreferences.getInstance(context).contains(DriveURLs.exceptUrlParam(signature.toString()))) {
            //glide 캐시 값이 저장되어 있을 경우
            this.signature = signature + GlideCachePreferences.getInstance(context).getGlideCache(DriveURLs.exceptUrlParam(signature.toString()));
        } else {
            //general item
            this.signature = signature;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NdriveSignature that = (NdriveSignature) o;

        return signature.equals(that.signature);

    }

    @Override
    public int hashCode() {
        return signature.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // UTF-8 bytes keep the digest the same whatever the device's default charset.
        messageDigest.update(signature.getBytes("UTF-8"));
    }

    @Override
    public String toString() {
        return "StringSignature{" +
                "signature='" + signature + '\'' +
                '}';
    }
}
