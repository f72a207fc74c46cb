/*
 * Looks up the leave-group screen's description text, checkbox and exit view by id and stores each
 * in the activity's field. Checkbox clicks go to onCheckBox and exit clicks to onExitClick through
 * debouncing listeners. unbind sets the three fields back to null so the activity drops its view
 * references.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.android.works.drive.R;

public class GroupLeaveInfoActivity$$ViewBinder<T extends GroupLeaveInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description view gets no listener; the activity only sets its text.
    view = finder.findRequiredView(source, R.id.group_exit_info_description, "field 'description'");
    target.description = finder.castView(view, R.id.group_exit_info_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.content_check_box, "field 'content_check' and method 'onCheckBox'");
    target.content_check = finder.castView(view, R.id.content_check_box, "field 'content_check'");
    // The debouncing listener ignores a click that comes right after another, so a quick double
    // tap runs onCheckBox once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckBox();
      }
    });
    view = finder.findRequiredView(source, R.id.group_exit, "field 'groupExit' and method 'onExitClick'");
    target.groupExit = finder.castView(view, R.id.group_exit, "field 'groupExit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.description = null;
    target.content_check = null;
    target.groupExit = null;
  }
}
