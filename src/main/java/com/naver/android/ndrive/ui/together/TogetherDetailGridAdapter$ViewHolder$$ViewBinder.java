/*
 * Wires a grid cell's views into TogetherDetailGridAdapter.ViewHolder: bind finds each of the five
 * views by its id in source and stores it in the matching holder field, and unbind clears those
 * fields again.
 */
package com.naver.android.ndrive.ui.together;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.nhn.android.works.drive.R;

public class TogetherDetailGridAdapter$ViewHolder$$ViewBinder<T extends TogetherDetailGridAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
	
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.photo_moment_image, "field 'thumbnailImage'");
		target.thumbnailImage = (ImageView) finder.castView(view, R.id.photo_moment_image, "field 'thumbnailImage'");
		view = (View) finder.findRequiredView(source, R.id.photo_moment_check_background_image, "field 'checkBackgroundImage'");
		target.checkBackgroundImage = (ImageView) finder.castView(view, R.id.photo_moment_check_background_image, "field 'checkBackgroundImage'");
		view = (View) finder.findRequiredView(source, R.id.photo_moment_image_check_image, "field 'checkImage'");
		target.checkImage = (CheckableImageView) finder.castView(view, R.id.photo_moment_image_check_image, "field 'checkImage'");
		view = (View) finder.findRequiredView(source, R.id.comment_layout, "field 'commentLayout'");
		// commentLayout is kept as a plain View, so no cast is needed.
		target.commentLayout = view;
		view = (View) finder.findRequiredView(source, R.id.comment_count, "field 'commentCount'");
		target.commentCount = (TextView) finder.castView(view, R.id.comment_count, "field 'commentCount'");
	}

	@Override
	public void unbind(final T target) {
		target.thumbnailImage = null;
		target.checkBackgroundImage = null;
        target.checkImage = null;
        target.commentLayout = null;
        target.commentCount = null;
	}
}
