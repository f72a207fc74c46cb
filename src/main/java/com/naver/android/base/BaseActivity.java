/*
 * Base activity that turns the framework lifecycle into app-level screen-on/off and
 * foreground/background hooks, asks for a second back press before closing a root screen, and
 * tracks workers, progress dialogs and toasts. onPause records screen-off, cancels tracked workers
 * and posts a message that later marks the app as backgrounded in LifeCyclePreferences once it is
 * no longer on top. The next onResume reads that shared flag (or the static isCrashed flag) to
 * choose between onEnterForeground and onResumeForeground. Two weakly referenced handlers deliver
 * the delayed back-press reset and the background check.
 */
package com.naver.android.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.naver.android.base.log.NLog;
import com.naver.android.base.prefs.LifeCyclePreferences;
import com.naver.android.base.utils.ActivityUtils;
import com.naver.android.base.utils.PowerUtils;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.widget.ProgressDialog;
import com.naver.android.base.worker.Worker;
import com.naver.android.base.worker.WorkerManager;
import com.nhncorp.nelo2.android.NeloLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseActivity extends FragmentActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Static and initially true, so the first onResume in a fresh process, in whichever activity,
	 * takes the enter-foreground path and then clears it for all activities.
	 */
	public static boolean isCrashed = true;

	private static final String KEY_IS_ROOT = "is_root";
	private static final String KEY_WAS_SCREEN_OFF = "was_screen_off";

	/**
	 * Only a root activity gets the press-back-twice exit; within this class it is only assigned
	 * from saved state.
	 */
	protected boolean isRootActivity = false;
	/**
	 * Set in onPause when the screen is already off and consumed by the next onResume to fire
	 * onScreenOn once.
	 */
	protected boolean wasScreenOff = false;
	
	/**
	 * True during the 3000 ms window after the first back press; CloseHandler resets it.
	 */
	protected boolean shouldClose = false;
	protected CloseHandler closeHandler = new CloseHandler(this);
	
	/**
	 * Created with the activity, so its looper is the thread that constructs the activity.
	 */
	protected EnterBackgroundHandler enterBackgroundHandler = new EnterBackgroundHandler(this);

	/**
	 * Created lazily on the first executeWorker; stays null if no worker was ever run.
	 */
	private ArrayList<Worker> workers;

	/**
	 * Holds the colour passed to setStatusBarColor before darkening, not the colour actually
	 * shown.
	 */
	protected int currentStatusBarColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NLog.i(TAG, "%s.onCreate()", getClass().getSimpleName());
		// Also called from onRestoreInstanceState; a missing bundle or key keeps the field
		// defaults.
		restoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreInstanceState(savedInstanceState);
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_IS_ROOT)) {
				isRootActivity = savedInstanceState.getBoolean(KEY_IS_ROOT);
			}
			if (savedInstanceState.containsKey(KEY_WAS_SCREEN_OFF)) {
				wasScreenOff = savedInstanceState.getBoolean(KEY_WAS_SCREEN_OFF);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NLog.i(TAG, "%s.onStart()", getClass().getSimpleName());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		NLog.i(TAG, "%s.onRestart()", getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		NLog.i(TAG, "%s.onResume()", getClass().getSimpleName());

		if (wasScreenOff) {
			wasScreenOff = false;
			onScreenOn();
		}

		// A stored background flag or the first resume after process start counts as a return to
		// foreground; the flag is cleared first so a later resume in the same visit takes the
		// onResumeForeground branch.
		if (LifeCyclePreferences.wasBackground(this) || isCrashed) {
			LifeCyclePreferences.setBackground(this, false);
			onEnterForeground();
			isCrashed = false;
		} else {
			onResumeForeground();
		}
	}

	protected void onScreenOn() {
		NLog.i(TAG, "%s.onScreenOn()", getClass().getSimpleName());
	}

	protected void onEnterForeground() {
		NLog.i(TAG, "%s.onEnterForeground()", getClass().getSimpleName());
	}

	protected void onResumeForeground() {
		NLog.i(TAG, "%s.onResumeForeground()", getClass().getSimpleName());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		NLog.i(TAG, "%s.onNewIntent()", getClass().getSimpleName());

		// MAIN intents skip both the super call and the background check; any other intent that
		// arrives while the app is not on top marks it as backgrounded.
		if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
			super.onNewIntent(intent);
			if (!ActivityUtils.isTopApplication(this)) {
				LifeCyclePreferences.setBackground(this, true);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving wasScreenOff keeps the screen-on callback pending even if the activity is
		// recreated while the screen is off.
		outState.putBoolean(KEY_IS_ROOT, isRootActivity);
		outState.putBoolean(KEY_WAS_SCREEN_OFF, wasScreenOff);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NLog.i(TAG, "%s.onPause()", getClass().getSimpleName());
		// PowerUtils decides screen state; the flag is only set here, never cleared here.
		if (!PowerUtils.isScreenOn(this)) {
			wasScreenOff = true;
			onScreenOff();
		}
		// Posted rather than checked inline so the top-application test runs after pause returns;
		// the handler skips it if the flag is already set.
		enterBackgroundHandler.sendEmptyMessage(0);

		// Every pause cancels started workers and forgets them all, so none survive into the next
		// resume.
		removeAllWorkers();
	}

	protected void onScreenOff() {
		NLog.i(TAG, "%s.onScreenOff()", getClass().getSimpleName());
	}

	protected void onEnterBackground() {
		NLog.i(TAG, "%s.onEnterBackground()", getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		NLog.i(TAG, "%s.onStop()", getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		NLog.i(TAG, "%s.onDestroy()", getClass().getSimpleName());
		super.onDestroy();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		NLog.i(TAG, "%s.onTrimMemory(%s)", getClass().getSimpleName(), level);
	}

	protected void onRootFinish() {
		NLog.i(TAG, "%s.onRootFinish()", getClass().getSimpleName());
	}

	@Override
	public void onBackPressed() {
		// Trace: first press shows the toast, sets shouldClose and queues a reset in 3000 ms; a
		// second press within that time removes the reset, calls onRootFinish and finishes; after
		// 3000 ms a press starts over.
		if (isRootActivity) {
			if (!shouldClose) {
				showShortToast(getResources().getString(R.string.finish_application));
				shouldClose = true;
				closeHandler.sendEmptyMessageDelayed(0, 3000);
			} else {
				closeHandler.removeMessages(0);
				onRootFinish();
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}

	@TargetApi(21)
	public void setStatusBarColor(int color) {
		if (VersionUtils.hasLollipop()) {
			//save current status color
			currentStatusBarColor = color;

			// Alpha is saved because HSVToColor returns a fully opaque colour.
			int alpha = Color.alpha(color);
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			// lower brightness to 70% of the primary color
			hsv[2] *= 0.7f;
			// Only the HSV value is scaled by 0.7: a value of 1.0 becomes 0.7, keeping hue and
			// saturation.
			int dark = Color.HSVToColor(hsv);

			// Rebuilds the darkened colour with the original alpha before it is applied.
			int mediumDarkColor = Color.argb(alpha, Color.red(dark), Color.green(dark), Color.blue(dark));

			Window window = getWindow();
			// The window must draw system bar backgrounds and not be translucent for
			// setStatusBarColor to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(mediumDarkColor);
		}
	}

	public void showProgress() {
		showProgress(ProgressDialog.TAG, true);
	}

	public void showProgress(boolean isCancelable) {
		showProgress(ProgressDialog.TAG, isCancelable);
	}

	/**
	 * At most one dialog per tag: if a fragment with that tag exists nothing is added;
	 * commitAllowingStateLoss lets this run after state has been saved.
	 */
	public void showProgress(String tag, boolean isCancelable) {
		NLog.d(TAG, "showProgress(%s, %s)", tag, isCancelable);

		if (!isFinishing()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment prevFragment = fragmentManager.findFragmentByTag(tag);
			if (prevFragment == null) {
				ProgressDialog progressDialog = ProgressDialog.newInstance(tag, isCancelable);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(progressDialog, tag);
				transaction.commitAllowingStateLoss();
			}
		}
	}

	public void hideProgress() {
		hideProgress(ProgressDialog.TAG);
	}

	public void hideProgress(final String tag) {
		// Fragment commits run later, so the 200 ms delay gives a just-committed showProgress time
		// to add its dialog before the lookup; the Handler uses the calling thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment prevFragment = fragmentManager.findFragmentByTag(tag);
				if (prevFragment != null) {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.remove(prevFragment);
					transaction.commitAllowingStateLoss();
				}
			}
		}, 200);
	}

	public void onCancelProgressDialog(String tag) {
		NLog.d(TAG, "onCancelProgressDialog(%s)", tag);
	}

	/**
	 * Returns false and logs the exception instead of throwing when the toast cannot be shown.
	 */
	public boolean showShortToast(int resId) {
		boolean ret = false;
		try {
			Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
			ret = true;
		} catch (Exception e) {
			NeloLog.error(e, TAG, "showShortToast() resId=" + resId);
		}
		return ret;
	}

	public boolean showShortToast(String msg) {
		boolean ret = false;
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		ret = true;
		return ret;
	}

	// worker 작업
	public void executeWorker(Worker worker) {
		// Null and equal workers are ignored, so a worker is handed to WorkerManager once while it
		// stays in the list.
		if (worker != null) {
			if (workers == null) {
				workers = new ArrayList<>();
			}
			if (!workers.contains(worker)) {
				workers.add(worker);
				WorkerManager.getInstance().executeWorker(worker);
			}
		}
	}

	public void cancelWorker(Worker worker) {
		if (worker != null) {
			worker.cancel();
		}
	}

	public void removeWorker(Worker worker) {
		if (worker != null) {
			// Cancels only if still STARTED, then removes every list entry equal to it.
			if (worker.getStatus() == Worker.WorkerStatus.STARTED) {
				cancelWorker(worker);
			}
			if (workers != null && workers.contains(worker)) {
				Iterator<Worker> iterator = workers.iterator();
				while (iterator.hasNext()) {
					Worker itrWorker = iterator.next();
					if (worker.equals(itrWorker)) {
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Cancels STARTED workers and empties the list through the iterator, avoiding concurrent
	 * modification.
	 */
	public void removeAllWorkers() {
		if (workers != null && workers.size() != 0) {
			Iterator<Worker> iterator = workers.iterator();
			while (iterator.hasNext()) {
				Worker worker = iterator.next();
				if (worker.getStatus() == Worker.WorkerStatus.STARTED) {
					cancelWorker(worker);
				}
				iterator.remove();
			}
		}
	}

	/**
	 * Holds the activity weakly so a pending delayed reset does not keep a finished activity in
	 * memory.
	 */
	private static class CloseHandler extends Handler {

		private final WeakReference<BaseActivity> weakActivity;
		
		public CloseHandler(BaseActivity activity) {
			weakActivity = new WeakReference<BaseActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BaseActivity activity = weakActivity.get();
			if (activity != null) {
				activity.shouldClose = false;
			}
		}
	}
	
	/**
	 * Holds the activity weakly; its message reaches the activity only if it still exists.
	 */
	private static class EnterBackgroundHandler extends Handler {
		
		private final WeakReference<BaseActivity> weakActivity;

		public EnterBackgroundHandler(BaseActivity activity) {
			weakActivity = new WeakReference<BaseActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BaseActivity activity = weakActivity.get();
			// The stored flag prevents onEnterBackground from firing twice before the next
			// foreground.
			if (activity != null && !LifeCyclePreferences.wasBackground(activity)) {
				if (!ActivityUtils.isTopApplication(activity)) {
					LifeCyclePreferences.setBackground(activity, true);
					activity.onEnterBackground();
				}
			}
		}
	}
}
