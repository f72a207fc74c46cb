/*
 * Shows a modal dialog that holds only a spinner. onCreateDialog builds it from the tag and
 * cancelable flag that newInstance stores in the fragment arguments, so both values come back when
 * the fragment is re-created. The key listener always consumes Back. When cancelable is true, Back
 * dismisses the fragment and reports the tag to a hosting BaseActivity; otherwise Back does
 * nothing.
 */
package com.naver.android.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.R;

public class ProgressDialog extends DialogFragment {
	public static final String TAG = ProgressDialog.class.getSimpleName();
	private static final String KEY_TAG = "tag";
	private static final String KEY_CANCELABLE = "cancelable";

	public static ProgressDialog newInstance(String tag, boolean cancelable) {
		Bundle args = new Bundle();
		args.putString(KEY_TAG, tag);
		args.putBoolean(KEY_CANCELABLE, cancelable);
		ProgressDialog dialog = new ProgressDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.ProgressDialog);
		dialog.addContentView(new ProgressBar(getActivity()),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final String tag = getArguments().getString(KEY_TAG);
		final boolean cancelable = getArguments().getBoolean(KEY_CANCELABLE);
		dialog.setCancelable(cancelable);
		// Touching outside never closes the spinner, even when cancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handle = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (cancelable) {
						dismiss();
						Activity activity = getActivity();
						if (activity instanceof BaseActivity) {
							((BaseActivity) activity).onCancelProgressDialog(tag);
						}
					}
					// Returning true in both branches keeps the dialog's own Back handling from
					// running, so onCancelProgressDialog is the only cancel path.
					handle = true;
				}
				return handle;
			}
		});
		return dialog;
	}
}
