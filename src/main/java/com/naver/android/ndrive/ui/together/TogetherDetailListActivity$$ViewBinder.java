/*
 * Looks up each of the activity's ten views by resource id and casts it into the matching field of
 * the target. It also wires the five edit-mode buttons to the activity's click methods. bind must
 * run before the activity touches any of these fields. unbind sets the same ten fields back to
 * null.
 */
package com.naver.android.ndrive.ui.together;

import android.view.View;

import butterknife.ButterKnife;

import com.nhn.android.works.drive.R;

/**
 * Typed on the activity so the binder can assign its package-private fields and call its
 * package-private click methods directly.
 */
public class TogetherDetailListActivity$$ViewBinder<T extends TogetherDetailListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout has no view with this id,
    // so a missing view shows up at bind time rather than as a null field later.
    view = finder.findRequiredView(source, R.id.list_swipe_refresh_layout, "field 'listRefreshLayout'");
    target.listRefreshLayout = finder.castView(view, R.id.list_swipe_refresh_layout, "field 'listRefreshLayout'");
    view = finder.findRequiredView(source, R.id.together_detail_list, "field 'togetherListView'");
    target.togetherListView = finder.castView(view, R.id.together_detail_list, "field 'togetherListView'");
    view = finder.findRequiredView(source, R.id.grid_swipe_refresh_layout, "field 'gridRefreshLayout'");
    target.gridRefreshLayout = finder.castView(view, R.id.grid_swipe_refresh_layout, "field 'gridRefreshLayout'");
    view = finder.findRequiredView(source, R.id.together_detail_grid_view, "field 'togetherGridView'");
    target.togetherGridView = finder.castView(view, R.id.together_detail_grid_view, "field 'togetherGridView'");
    view = finder.findRequiredView(source, R.id.photo_edit_mode_layout, "field 'editModeLayout'");
    target.editModeLayout = finder.castView(view, R.id.photo_edit_mode_layout, "field 'editModeLayout'");
    // For each of the five buttons, the one looked-up view both fills the field and receives the
    // click listener, so the description names both the field and the method.
    view = finder.findRequiredView(source, R.id.edit_mode_send_button, "field 'sendButton' and method 'sendButtonClick'");
    target.sendButton = finder.castView(view, R.id.edit_mode_send_button, "field 'sendButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.sendButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_mode_together_button, "field 'togetherButton' and method 'togetherButtonClick'");
    target.togetherButton = finder.castView(view, R.id.edit_mode_together_button, "field 'togetherButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.togetherButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_mode_save_to_ndrive_button, "field 'ndriveButton' and method 'ndriveButtonClick'");
    target.ndriveButton = finder.castView(view, R.id.edit_mode_save_to_ndrive_button, "field 'ndriveButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.ndriveButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_mode_down_button, "field 'downButton' and method 'downButtonClick'");
    target.downButton = finder.castView(view, R.id.edit_mode_down_button, "field 'downButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.downButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_mode_delete_button, "field 'deleteButton' and method 'deleteButtonClick'");
    target.deleteButton = finder.castView(view, R.id.edit_mode_delete_button, "field 'deleteButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.deleteButtonClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the click listeners set in bind stay attached to the
    // views.
    target.listRefreshLayout = null;
    target.togetherListView = null;
    target.gridRefreshLayout = null;
    target.togetherGridView = null;
    target.editModeLayout = null;
    target.sendButton = null;
    target.togetherButton = null;
    target.ndriveButton = null;
    target.downButton = null;
    target.deleteButton = null;
  }
}
