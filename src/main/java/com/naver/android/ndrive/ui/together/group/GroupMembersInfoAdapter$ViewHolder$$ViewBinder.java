/*
 * Binds the four views of one member row (profile image, name text, out button and the "me" badge)
 * from the row layout onto a ViewHolder. findRequiredView throws if any id is missing, and unbind
 * nulls all four fields.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nhn.android.works.drive.R;

public class GroupMembersInfoAdapter$ViewHolder$$ViewBinder<T extends GroupMembersInfoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.member_profile_image, "field 'memberProfileImage'");
    target.memberProfileImage = finder.castView(view, R.id.member_profile_image, "field 'memberProfileImage'");
    view = finder.findRequiredView(source, R.id.member_name, "field 'memberName'");
    target.memberName = finder.castView(view, R.id.member_name, "field 'memberName'");
    view = finder.findRequiredView(source, R.id.member_out_btn, "field 'memberOutBtn'");
    // castView casts to the holder field's type, so member_out_btn must be an ImageView and
    // me_badge a TextView in the row layout.
    target.memberOutBtn = finder.castView(view, R.id.member_out_btn, "field 'memberOutBtn'");
    view = finder.findRequiredView(source, R.id.me_badge, "field 'memberMe'");
    target.memberMe = finder.castView(view, R.id.me_badge, "field 'memberMe'");
  }

  @Override public void unbind(T target) {
    target.memberProfileImage = null;
    target.memberName = null;
    target.memberOutBtn = null;
    target.memberMe = null;
  }
}
