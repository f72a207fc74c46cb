/*
 * Binds the gate activity's grid and complete button from its layout, sends taps on the complete
 * button to onCompleteClick, and clears both fields again in unbind.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.naver.android.ndrive.ui.widget.HeaderGridView;
import com.nhn.android.works.drive.R;

public class TogetherPhotoAddGateActivity$$ViewBinder<T extends com.naver.android.ndrive.ui.together.photoadd.TogetherPhotoAddGateActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id, so both ids
    // must exist in the activity layout.
    view = finder.findRequiredView(source, R.id.group_grid_view, "field 'gridView'");
    target.gridView = finder.<HeaderGridView>castView(view, R.id.group_grid_view, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.complete, "field 'completeBtn' and method 'onCompleteClick'");
    target.completeBtn = finder.<TextView>castView(view, R.id.complete, "field 'completeBtn'");
    // ButterKnife's debouncing listener ignores a repeat click that arrives before the previous
    // one has been handled, so a quick double tap calls onCompleteClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCompleteClick(
        );
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.gridView = null;
    target.completeBtn = null;
  }
}
