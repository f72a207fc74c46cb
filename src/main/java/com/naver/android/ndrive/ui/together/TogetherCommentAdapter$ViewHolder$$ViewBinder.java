/*
 * Binds the six views of one comment row layout to the matching fields of
 * TogetherCommentAdapter.ViewHolder. bind is reached through ButterKnife.bind(this, view) in the
 * ViewHolder constructor. It uses required lookups, so a row layout without any of these ids fails
 * at bind time instead of leaving a null field. unbind nulls the same fields. No listeners are set
 * here; the adapter attaches the delete click itself in getView.
 */
package com.naver.android.ndrive.ui.together;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nhn.android.works.drive.R;

public class TogetherCommentAdapter$ViewHolder$$ViewBinder<T extends TogetherCommentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.comment_nickname, "field 'txtNick'");
		target.txtNick = (TextView) finder.castView(view, R.id.comment_nickname, "field 'txtNick'");
		view = (View) finder.findRequiredView(source, R.id.comment_text, "field 'txtText'");
		target.txtText = (TextView) finder.castView(view, R.id.comment_text, "field 'txtText'");
		view = (View) finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'");
		target.profileImage = (ImageView) finder.castView(view, R.id.profile_image, "field 'profileImage'");
		view = (View) finder.findRequiredView(source, R.id.comment_text_time, "field 'txtTime'");
		target.txtTime = (TextView) finder.castView(view, R.id.comment_text_time, "field 'txtTime'");
		view = (View) finder.findRequiredView(source, R.id.btn_delete, "field 'btnDelete'");
		target.btnDelete = (ImageView) finder.castView(view, R.id.btn_delete, "field 'btnDelete'");
		view = (View) finder.findRequiredView(source, R.id.sticker_image, "field 'stickerImage'");
		target.stickerImage = (ImageView) finder.castView(view, R.id.sticker_image, "field 'stickerImage'");
	}

	@Override
	public void unbind(T target) {
		target.txtNick = null;
		target.txtText = null;
		target.profileImage = null;
		target.txtTime = null;
		target.btnDelete = null;
		target.stickerImage = null;
	}
}
