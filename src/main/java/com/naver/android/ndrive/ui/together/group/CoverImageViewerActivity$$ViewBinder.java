/*
 * Binds the cover viewer's image, spinner and apply button into the activity's fields by id,
 * routes apply clicks to onApplyBtn, and clears those fields again on unbind.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.android.works.drive.R;

public class CoverImageViewerActivity$$ViewBinder<T extends CoverImageViewerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks the id, so the fields are non-null
    // once bind returns.
    view = finder.findRequiredView(source, R.id.photo_view, "field 'imageview'");
    target.imageview = finder.castView(view, R.id.photo_view, "field 'imageview'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.cover_apply, "field 'applyBtn' and method 'onApplyBtn'");
    target.applyBtn = finder.castView(view, R.id.cover_apply, "field 'applyBtn'");
    // The debouncing listener drops repeat clicks that arrive before the current one is handled,
    // so a double tap calls onApplyBtn once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onApplyBtn();
        }
      });
  }

  @Override public void unbind(T target) {
    target.imageview = null;
    target.loading = null;
    target.applyBtn = null;
  }
}
