/*
 * ButterKnife binder for TogetherListActivity: bind looks up each annotated view in the source by
 * resource id, assigns it to the activity's package-visible field, and attaches click listeners
 * that call the activity's handler methods. unbind clears the same eight fields, so each field
 * assigned in bind must also be nulled there.
 */
package com.naver.android.ndrive.ui.together;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.nhn.android.works.drive.R;

public class TogetherListActivity$$ViewBinder<T extends TogetherListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails immediately when a layout lacks one of these ids, so every id below
   * must exist in the activity's layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.list, "field 'togetherListView'");
    target.togetherListView = finder.castView(view, R.id.list, "field 'togetherListView'");
    // menuBackView is declared as a plain View, so it is assigned without castView.
    view = finder.findRequiredView(source, R.id.together_menu_back_view, "field 'menuBackView' and method 'backTaskViewClick'");
    target.menuBackView = view;
    // DebouncingOnClickListener drops a second tap that arrives before the first has been handled,
    // so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backTaskViewClick();
      }
    });
    view = finder.findRequiredView(source, R.id.together_menu_button, "field 'togetherTaskBtn' and method 'taskMenuClick'");
    target.togetherTaskBtn = finder.castView(view, R.id.together_menu_button, "field 'togetherTaskBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.taskMenuClick();
      }
    });
    view = finder.findRequiredView(source, R.id.task_menu_photo_add, "field 'btnAddPhoto' and method 'startPhotoAdd'");
    target.btnAddPhoto = finder.castView(view, R.id.task_menu_photo_add, "field 'btnAddPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startPhotoAdd();
      }
    });
    // The write-message button gets no click binding here; the activity attaches its own listener
    // in initViews.
    view = finder.findRequiredView(source, R.id.task_menu_message_write, "field 'btnWriteMessage'");
    target.btnWriteMessage = finder.castView(view, R.id.task_menu_message_write, "field 'btnWriteMessage'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.empty_group_name, "field 'emptyViewGroupName'");
    target.emptyViewGroupName = finder.castView(view, R.id.empty_group_name, "field 'emptyViewGroupName'");
  }

  /**
   * Only the field references are cleared; listeners already set on the views stay attached to
   * them.
   */
  @Override public void unbind(T target) {
    target.refreshLayout = null;
    target.togetherListView = null;
    target.menuBackView = null;
    target.togetherTaskBtn = null;
    target.btnAddPhoto = null;
    target.btnWriteMessage = null;
    target.emptyView = null;
    target.emptyViewGroupName = null;
  }
}
