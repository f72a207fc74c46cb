/*
 * Binds and releases the four views of a group row for a ViewHolder. bind looks up each view by id
 * in the source, stores it on the matching holder field, and names that field if the lookup fails.
 * unbind clears the same four fields so the holder stops referencing the row's views.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nhn.android.works.drive.R;

public class GroupListAdapter$ViewHolder$$ViewBinder<T extends GroupListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.group_thumbnail_image, "field 'thumbnailImage'");
    target.thumbnailImage = finder.castView(view, R.id.group_thumbnail_image, "field 'thumbnailImage'");
    view = finder.findRequiredView(source, R.id.group_name, "field 'groupName'");
    target.groupName = finder.castView(view, R.id.group_name, "field 'groupName'");
    view = finder.findRequiredView(source, R.id.transparent_check, "field 'checkImage'");
    target.checkImage = finder.castView(view, R.id.transparent_check, "field 'checkImage'");
    view = finder.findRequiredView(source, R.id.badge_count, "field 'badgeCount'");
    target.badgeCount = finder.castView(view, R.id.badge_count, "field 'badgeCount'");
  }

  /**
   * Must clear exactly the fields that bind sets, so adding a bound view means updating both
   * methods.
   */
  @Override public void unbind(T target) {
    target.thumbnailImage = null;
    target.groupName = null;
    target.checkImage = null;
    target.badgeCount = null;
  }
}
