/*
 * Hands a response stream to an ImageCache under the image URL. It returns 1 once the cache call
 * returns, or 0 without reading the stream when no cache was given. The cancel flag's value at
 * call time is passed to addStreamToCache.
 */
package com.naver.android.base.worker.http.processor;

import com.naver.android.base.image.ImageCache;
import com.naver.android.base.log.NLog;

import java.io.InputStream;

/**
 * response를 이미지 캐시에 저장하는 처리
 */
public class ImageCacheResponseProcessor implements ResponseProcessor<Integer> {
    
    private static final String TAG = ImageCacheResponseProcessor.class.getSimpleName();
    
    private ImageCache cache;
    private String imageUrl;
    private Boolean isCanceled = false;
    
    public ImageCacheResponseProcessor(ImageCache cache, String imageUrl) {
        this.cache = cache;
        this.imageUrl = imageUrl;
    }
    
    @Override
    public Integer processResponse(InputStream is) throws Exception 
    {
        if (cache == null) {
            return 0;
        }
        
        long start = System.currentTimeMillis();
        
        cache.addStreamToCache(isCanceled, imageUrl, is);
        
        NLog.d(TAG, "Cache File Time == " + (System.currentTimeMillis() - start));
        
        return 1;
    }

    @Override
    public void cancel() {
        isCanceled = true;
    }

}
