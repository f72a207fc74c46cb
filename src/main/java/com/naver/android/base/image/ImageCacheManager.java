package com.naver.android.base.image;

import android.content.Context;

/**
 * 이미지 캐시 매니저
 */
public class ImageCacheManager {
	private static final String TAG = ImageCacheManager.class.getSimpleName();

	private Context context;
	private ImageCache imageCache;

	private static ImageCacheManager instance = null;

	private ImageCacheManager(Context context) {
		this.context = context;
		initImageCache();

	}

	/**
	 * 이미지 캐시 매니저 초기화 
	 * @param context
	 */
	public static void init(Context context) {
		// Each call replaces the instance. getInstance returns null until init has run.
		instance = new ImageCacheManager(context);
	}
	
	/**
	 * 이미지 캐시 매니저 싱글톤 인스턴스 반환
	 * @return 이미지 캐시 매니저 싱글톤 인스턴스 
	 */
	public static ImageCacheManager getInstance() {
		return instance;
	}

	private void initImageCache() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, "images");

		cacheParams.diskCacheEnabled = true;
		cacheParams.diskCacheSize = 50 * 1024 * 1024;

		cacheParams.memoryCacheEnabled = true;
		// 10 * 1024 = 10240, in whatever unit ImageCache uses for this field.
		cacheParams.memCacheSize = 10 * 1024;

		imageCache = new ImageCache(cacheParams);
		imageCache.initDiskCache();
	}

	/**
	 * 캐시반환 
	 * @return 이미지 캐시 
	 */
	public ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * 메모리 및 파일 두 캐시를 모두 삭제 
	 */
	public void clearCache() {
		if (imageCache != null) {
			imageCache.clearCache();
		}
	}

	/**
	 * 메모리 캐시 삭제 
	 */
	public void clearMemoryCache() {
		if (imageCache != null) {
			imageCache.clearMemoryCache();
		}
	}

	/**
	 * 인자로 받은 url 캐시 삭제 
	 * @param url
	 */
	public void removeCache(String url) {
		if (imageCache != null) {
			imageCache.removeMemoryCache(url);
			// Memory entries are keyed by the raw url and disk entries by its hash, so both must
			// be removed.
			imageCache.removeFileFromDiskCache(ImageCache.hashKeyForDisk(url));
		}
	}
}
