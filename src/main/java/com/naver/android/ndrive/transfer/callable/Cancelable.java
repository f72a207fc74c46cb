package com.naver.android.ndrive.transfer.callable;

/**
 * A job that is told when its task is cancelled, before the task's thread is interrupted.
 */
public interface Cancelable {

    void onCancel(boolean mayInterruptIfRunning);
}
