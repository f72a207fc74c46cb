package com.naver.android.base.worker;

/**
 * Told of a Worker's progress; see Worker for the thread each call comes on.
 */
public interface WorkerListener {
	void onStarted();

	void onCompleted();

	void onCanceled();
}
