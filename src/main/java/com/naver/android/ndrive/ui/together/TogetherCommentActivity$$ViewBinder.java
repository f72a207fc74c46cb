/*
 * Connects TogetherCommentActivity's layout views to its fields and to its click and editor-action
 * handlers. bind looks up each id in source, casts the view to the field type and stores it on
 * target. It also attaches a DebouncingOnClickListener or OnEditorActionListener that calls the
 * matching method. unbind sets the same six fields back to null. ButterKnife.bind(this) in the
 * activity's initViews reaches this binder.
 */
package com.naver.android.ndrive.ui.together;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.naver.android.ndrive.ui.sticker.StickerView;
import com.nhn.android.works.drive.R;

public class TogetherCommentActivity$$ViewBinder<T extends TogetherCommentActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Every lookup is required, so a layout missing any of these ids makes binding fail
		// instead of leaving a field null.
		view = (View) finder.findRequiredView(source, R.id.together_comment_list, "field 'listView'");
		target.listView = (ListView) finder.castView(view, R.id.together_comment_list, "field 'listView'");
		view = (View) finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
		target.emptyText = (TextView) finder.castView(view, R.id.empty_text, "field 'emptyText'");
		// The write field gets its field plus two handlers; onEditAction's return value is passed
		// back unchanged, so it decides whether the action counts as consumed.
		view = (View) finder.findRequiredView(source, R.id.edit_comment_write, "field 'writeText', method 'onEditTextClicked', and method 'onEditAction'");
		target.writeText = (EditText) finder.castView(view, R.id.edit_comment_write, "field 'writeText'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onEditTextClicked(p0);
			}
		});
		((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
				return target.onEditAction(p0, p1, p2);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.btn_sticker, "field 'stickerButton' and method 'onStickerButtonClick'");
		// stickerButton is a plain View, so no cast is needed.
		target.stickerButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onStickerButtonClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.sticker_view, "field 'stickerView'");
		target.stickerView = (StickerView) finder.castView(view, R.id.sticker_view, "field 'stickerView'");
		view = (View) finder.findRequiredView(source, R.id.btn_comment_send, "field 'sendButton' and method 'OnCommentSend'");
		target.sendButton = (TextView) finder.castView(view, R.id.btn_comment_send, "field 'sendButton'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.OnCommentSend(p0);
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.listView = null;
		target.emptyText = null;
		target.writeText = null;
		target.stickerButton = null;
		target.stickerView = null;
		target.sendButton = null;
	}
}
