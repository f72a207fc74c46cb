/*
 * Draws each member row from the presenter's member list, which the adapter reads directly rather
 * than copying, so the activity must call notifyDataSetChanged after the presenter changes that
 * list. Each row shows a circular face thumbnail, "nickname(userId)", a badge on the first row,
 * and an out button for bannable members whose image follows the member's checked flag. Clicking
 * that button marks the member checked and asks the presenter to show the ban popup.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.model.together.GetAllMemberResponse;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.transform.CircleTransform;
import com.nhn.android.works.drive.R;

public class GroupMembersInfoAdapter extends BaseAdapter {

    private static final String TAG = GroupMembersInfoAdapter.class.getSimpleName();

    private BaseActivity activity;
    private final LayoutInflater inflater;

    GroupMembersInfoPresenter presenter;

    public GroupMembersInfoAdapter(BaseActivity activity, GroupMembersInfoPresenter presenter) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        // Reports 0 while the presenter's list is still null, before the first successful load.
        return presenter.isItemsNull() ? 0 : presenter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return presenter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is returned as the id, so ids shift when a member is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Recycled rows reuse the holder kept in the view's tag instead of looking the views up
        // again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_members_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GetAllMemberResponse.MemberResponse memberItem = presenter.getItem(position);

        if (memberItem != null) {
            Glide.with(activity)
                    .load(Thumbnail.getFaceThumbnailUrl(memberItem.getProfileImageUrl(), "ff42_42"))
                    .bitmapTransform(new CircleTransform(Glide.get(activity).getBitmapPool()))
                    .into(viewHolder.memberProfileImage);

            viewHolder.memberName.setText(memberItem.getNickName() + "(" + memberItem.getUserId() + ")");
            // Only the row at position 0 gets the badge. Every other row, including a recycled
            // one, hides it.
            if(position == 0){
                viewHolder.memberMe.setVisibility(View.VISIBLE);
            } else {
                viewHolder.memberMe.setVisibility(View.GONE);
            }

            // Visibility and image are set in every branch because a recycled row may still show
            // the previous member's state.
            if(memberItem.isBannable()){
                viewHolder.memberOutBtn.setVisibility(View.VISIBLE);

                if(memberItem.isCheckState()){
                    viewHolder.memberOutBtn.setImageResource(R.drawable.btn_layer_on);
                } else {
                    viewHolder.memberOutBtn.setImageResource(R.drawable.btn_layer_off);
                }
            } else {
                viewHolder.memberOutBtn.setVisibility(View.GONE);
            }
            // A new listener is set on each bind so the captured position matches the row now
            // shown. The checked flag is set before the popup call so the redraw in
            // showMemberOutView shows the on image.
            viewHolder.memberOutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    presenter.setCheckPosition(position);
                    presenter.showMemberOutLayout(view,position);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        @Bind(R.id.member_profile_image)
        ImageView memberProfileImage;
        @Bind(R.id.member_name)
        TextView memberName;
        @Bind(R.id.member_out_btn)ImageView memberOutBtn;
        @Bind(R.id.me_badge)TextView memberMe;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
