/*
 * Binds the activity's list view and invite view from the layout and wires their listeners. A tap
 * on any list row calls OnItemClick, and a click on the invite view calls onInviteClick with that
 * view. unbind clears both fields so the activity no longer holds the views.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.android.works.drive.R;

public class GroupMembersInfoActivity$$ViewBinder<T extends GroupMembersInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the given description if the layout lacks this id, so the
    // layout must contain both ids.
    view = finder.findRequiredView(source, R.id.listview, "field 'listView' and method 'OnItemClick'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.OnItemClick();
        }
      });
    view = finder.findRequiredView(source, R.id.member_invite_arrow_right, "field 'memberInviteBtn' and method 'onInviteClick'");
    target.memberInviteBtn = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onInviteClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.memberInviteBtn = null;
  }
}
