/*
 * Runs background work through a state machine. run moves status from PENDING to STARTED and then
 * to COMPLETED around the subclass's doWork, while cancel can set CANCELED at any point before
 * COMPLETED. Transitions happen under the object's lock, and run checks for cancellation between
 * steps so a canceled worker stops early. Listener callbacks are posted to the Handler when one
 * was given; otherwise they run on the calling thread.
 */
package com.naver.android.base.worker;

import android.os.Handler;

import java.util.concurrent.Future;

public abstract class Worker implements Runnable {
	private static final String TAG = Worker.class.getSimpleName();

	public enum WorkerStatus {
		PENDING, STARTED, COMPLETED, CANCELED
	}

	protected WorkerListener listener;
	/**
	 * Volatile because run and cancel are called from different threads, and several checks read
	 * it outside the lock.
	 */
	protected volatile WorkerStatus status = WorkerStatus.PENDING;
	protected Future<?> future;
	protected Handler handler;

	public Worker() {
	}

	public Worker(Handler handler) {
		this.handler = handler;
	}

	public void setListener(WorkerListener listener) {
		this.listener = listener;
	}

	public void setFuture(Future<?> future) {
		this.future = future;
	}

	protected abstract void doWork();

	protected abstract void cancelWork();

	public WorkerStatus getStatus() {
		return status;
	}

	public boolean isStarted() {
		return status == WorkerStatus.STARTED;
	}

	public boolean isCompleted() {
		return status == WorkerStatus.COMPLETED;
	}

	public boolean isCanceled() {
		return status == WorkerStatus.CANCELED;
	}

	public void executeSync() {
		run();
	}

	@Override
	public void run() {
		synchronized (this) {
			if (isCanceled()) {
				return;
			}
			status = WorkerStatus.STARTED;
		}
		notifyWorkStarted();

		if (isCanceled()) {
			return;
		}

		doWork();

		// Checking again under the lock makes COMPLETED and CANCELED exclusive, since cancel tests
		// isCompleted under the same lock.
		synchronized (this) {
			if (isCanceled()) {
				return;
			}
			status = WorkerStatus.COMPLETED;
		}
		notifyWorkCompleted();
	}

	/**
	 * Returns false only after COMPLETED; otherwise the status becomes CANCELED, and cancelWork
	 * runs before listeners hear onCanceled.
	 */
	public boolean cancel() {
		synchronized (this) {
			if (isCompleted()) {
				return false;
			}
			status = WorkerStatus.CANCELED;
		}
		cancelWork();
		notifyWorkCancel();
		return true;
	}

	private void notifyWorkStarted() {
		if (isCanceled() || listener == null) {
			return;
		}

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onWorkStarted();
				}
			});
		} else {
			onWorkStarted();
		}
	}

	private void onWorkStarted() {
		if (listener != null) {
			listener.onStarted();
		}
	}

	private void notifyWorkCompleted() {
		if (isCanceled() || listener == null) {
			return;
		}

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onWorkCompleted();
				}
			});
		} else {
			onWorkCompleted();
		}
	}

	private void onWorkCompleted() {
		if (listener != null) {
			listener.onCompleted();
		}
	}

	private void notifyWorkCancel() {
		if (listener == null) {
			return;
		}

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onWorkCanceled();
				}
			});
		} else {
			onWorkCanceled();
		}
	}

	private void onWorkCanceled() {
		if (listener != null) {
			listener.onCanceled();
		}
	}
}
