package com.naver.android.base.worker;

/**
 * A WorkerListener that does nothing; override the calls you need.
 */
public class BaseWorkerListener implements WorkerListener {
	@Override
	public void onStarted() {
	}

	@Override
	public void onCompleted() {
	}

	@Override
	public void onCanceled() {
	}
}
