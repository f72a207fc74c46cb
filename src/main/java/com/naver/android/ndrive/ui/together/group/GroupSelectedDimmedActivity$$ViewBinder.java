/*
 * Binds GroupSelectedDimmedActivity's views for ButterKnife. bind looks up each required view in
 * the source, casts it into the target's field and attaches debounced click handlers. unbind nulls
 * those fields so the target drops its view references. A missing id fails at bind time through
 * findRequiredView, and the quoted text names the field or method affected.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.android.works.drive.R;

public class GroupSelectedDimmedActivity$$ViewBinder<T extends GroupSelectedDimmedActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The close view is both stored in closeBtn and wired to onCloseClick, so one lookup serves
    // both.
    view = finder.findRequiredView(source, R.id.close, "field 'closeBtn' and method 'onCloseClick'");
    target.closeBtn = finder.castView(view, R.id.close, "field 'closeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findRequiredView(source, R.id.group_name, "field 'groupNameView'");
    target.groupNameView = finder.castView(view, R.id.group_name, "field 'groupNameView'");
    view = finder.findRequiredView(source, R.id.description, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.description, "field 'descriptionView'");
    // directBtn takes the txt_group_name view, while the click below goes to the separate
    // direct_go_btn view, which is not kept in any field.
    view = finder.findRequiredView(source, R.id.txt_group_name, "field 'directBtn'");
    target.directBtn = finder.castView(view, R.id.txt_group_name, "field 'directBtn'");
    view = finder.findRequiredView(source, R.id.direct_go_btn, "method 'onDirect_go_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDirect_go_btn();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.closeBtn = null;
    target.img = null;
    target.groupNameView = null;
    target.descriptionView = null;
    target.directBtn = null;
  }
}
