/*
 * Configures Glide for the app. Images are cached on disk in the external cache directory up to 50
 * MiB and in memory in an LRU cache up to 20 MiB. Loads of GlideUrl go through an OkHttpClient
 * built here instead of the default loader.
 */
package com.naver.android.ndrive.api;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.naver.android.base.utils.NaverUtils;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.squareup.okhttp.OkHttpClient;
import com.zalvirix.android.base.net.UserAgentRequestInterceptor;
import com.zalvirix.android.base.net.WebkitCookietHandlerProxy;

import java.io.InputStream;

public class DriveGlideModule implements GlideModule {
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, and the disk limit below is 52,428,800 bytes.
     */
    private static final int MEMORY_CACHE_SIZE = 20 * 1024 * 1024;
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 외부 캐시 디렉토리를 바라보도록 변경
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, DISK_CACHE_SIZE));

        builder.setMemoryCache(new LruResourceCache(MEMORY_CACHE_SIZE));

    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // WebkitCookietHandlerProxy 적용
        OkHttpClient okHttpClient = new OkHttpClient();
        // Each image request gets the same user agent and the same cookie handler proxy class that
        // NPhotoApiClient uses for API calls.
        okHttpClient.interceptors().add(new UserAgentRequestInterceptor(NaverUtils.getUserAgent(context, NDriveConstants.getAppName())));
        okHttpClient.setCookieHandler(new WebkitCookietHandlerProxy());
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }
}
