/*
 * Binds the cover-and-name screen's four views to the activity's fields and wires their clicks,
 * then clears those fields on unbind. bind looks up each id as required, casts the view into the
 * matching field and attaches a debouncing click listener. The thumbnail image and the
 * cover_change view both call onCoverChange, the input field calls onInputClick and the complete
 * view calls onSubmit. unbind sets the same four fields back to null so the activity no longer
 * holds the views.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.android.works.drive.R;

public class GroupCreateCoverAndNameActivity$$ViewBinder<T extends GroupCreateCoverAndNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent, so every id bound here
    // must exist in the layout.
    view = finder.findRequiredView(source, R.id.group_thumbnail_image, "field 'groupThumbnailImg' and method 'onCoverChange'");
    target.groupThumbnailImg = finder.castView(view, R.id.group_thumbnail_image, "field 'groupThumbnailImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCoverChange();
      }
    });
    view = finder.findRequiredView(source, R.id.cover_change, "field 'coverChange' and method 'onCoverChange'");
    target.coverChange = finder.castView(view, R.id.cover_change, "field 'coverChange'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCoverChange();
      }
    });
    view = finder.findRequiredView(source, R.id.input, "field 'inputText' and method 'onInputClick'");
    target.inputText = finder.castView(view, R.id.input, "field 'inputText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.complete, "field 'completeBtn' and method 'onSubmit'");
    target.completeBtn = finder.castView(view, R.id.complete, "field 'completeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.groupThumbnailImg = null;
    target.coverChange = null;
    target.inputText = null;
    target.completeBtn = null;
  }
}
