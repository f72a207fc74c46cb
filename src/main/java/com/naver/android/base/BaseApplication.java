/*
 * Sets up process-wide services when the application process starts, except in the com.nhn.nni
 * process, where onCreate and onTerminate return early. It exposes itself as a static instance and
 * provides a background HandlerThread handler and a main-looper handler for work outside any
 * activity lifecycle. Initialization order matters: the main handler exists before WorkerManager
 * receives it, and URL connections are routed through OkHttp last.
 */
package com.naver.android.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.multidex.MultiDex;

import com.naver.android.base.image.ImageCacheManager;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.ActivityUtils;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpUrlConnectionWorker;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.URL;

public abstract class BaseApplication extends Application {
	/**
	 * Stays null in the skipped process or before onCreate runs.
	 */
	private static BaseApplication instance;

	private static final String TAG = BaseApplication.class.getSimpleName();

	private HandlerThread backgroundHandlerThread;
	private Handler backgroundHandler; // 생명주기와 상관없는 background 작업 수행 handler
	private Handler handler; // 생명주기와 상관없는 main 작업 수행 handler

	@Override
	public void onCreate() {
		super.onCreate();
		NLog.i(TAG, "%s.onCreate()", getClass().getSimpleName());

		// skip initialization in the com.nhn.nni process
		if (ActivityUtils.isProcess(this, "com.nhn.nni")) {
			return;
		}

		instance = this;
		backgroundHandlerThread = new HandlerThread("BackgroundHandlerThread");
		backgroundHandlerThread.start();
		// Work posted here runs serially on the single background thread.
		backgroundHandler = new Handler(backgroundHandlerThread.getLooper());
		handler = new Handler(Looper.getMainLooper());

		// load AsyncTask on the main thread
		if (!VersionUtils.hasJellyBean()) {
			try {
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
			}
		}
		initNLog();
		WorkerManager.init(getApplicationContext(), handler);

		// disable connection reuse before Gingerbread
		if (!VersionUtils.hasGingerbread()) {
			HttpUrlConnectionWorker.disableConnectionReuseIfNecessary();
		}

		ImageCacheManager.init(getApplicationContext());

		OkHttpClient okHttpClient = new OkHttpClient();
		// The URL stream handler factory can be set once per JVM; a second call throws an Error.
		URL.setURLStreamHandlerFactory(new OkUrlFactory(okHttpClient));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		NLog.i(TAG, "%s.onLowMemory()", getClass().getSimpleName());

		if (ActivityUtils.isProcess(this, "com.nhn.nni")) {
			return;
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		NLog.i(TAG, "%s.onTerminate()", getClass().getSimpleName());

		// nothing to release in the com.nhn.nni process
		if (ActivityUtils.isProcess(this, "com.nhn.nni")) {
			return;
		}

		// After this, getBackgroundHandler returns null, so callers must not cache it across
		// termination.
		if (backgroundHandlerThread != null) {
			try {
				backgroundHandlerThread.quit();
			} catch (Exception ignore) {
				// does nothing
			}
			backgroundHandlerThread = null;
			backgroundHandler = null;
		}

		WorkerManager.shutdown();
	}

	@Deprecated
	public static BaseApplication getInstance() {
		return instance;
	}

	public Handler getBackgroundHandler() {
		return backgroundHandler;
	}

	public Handler getHandler() {
		return handler;
	}

	private void initNLog() {
		NLog.init(getApplicationContext());
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext because secondary dex classes must be available before
		// onCreate loads them.
		MultiDex.install(this);
	}

}
