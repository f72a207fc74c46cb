/*
 * Runs Workers on one shared cached thread pool. init must be called first, since getInstance
 * returns null until then, and each init replaces the instance with a new pool. The Context is
 * held only weakly, so getContext returns null once it has been collected.
 */
package com.naver.android.base.worker;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WorkerManager {
	private static WorkerManager instance;
	private ExecutorService workExecutor;
	private WeakReference<Context> context;
	private Handler handler;

	private WorkerManager() {
		workExecutor = Executors.newCachedThreadPool();
	}

	public static WorkerManager getInstance() {
		return instance;
	}

	public static void init(Context context, Handler handler) {
		instance = new WorkerManager();
		instance.setContext(context);
		instance.setHandler(handler);
	}

	public void setContext(Context context) {
		this.context = new WeakReference<Context>(context);
	}

	public Context getContext() {
		return context != null ? context.get() : null;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	public void executeWorker(Worker worker) {
		if (workExecutor != null) {
			Future<?> future = workExecutor.submit(worker);
			worker.setFuture(future);
		}
	}

	/**
	 * Stops the pool from taking new workers; workers already submitted still run.
	 */
	public static void shutdown() {
		if (instance != null) {
			instance.workExecutor.shutdown();
		}
	}
}
