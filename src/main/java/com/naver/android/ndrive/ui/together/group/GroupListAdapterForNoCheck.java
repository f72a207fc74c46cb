/*
 * Grid of the user's groups used to open one. Each group row shows a circular cover, the group
 * name and an update badge, and the trailing row is the base class's new-group cell. Tapping a
 * cover starts the group's list screen in a cleared task and then tells the presenter to activate
 * its complete button.
 */
package com.naver.android.ndrive.ui.together.group;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.model.together.GroupResponse;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.together.TogetherListActivity;
import com.naver.android.ndrive.ui.transform.CircleTransform;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class GroupListAdapterForNoCheck extends GroupListAdapter {

    public GroupListAdapterForNoCheck(BaseActivity context, GroupListPresenter presenter) {
        super(context, presenter);

        // Repeats the base constructor's assignment. The value is the index of the new-group cell.
        lastPosition = presenter.getCount();
    }

    @Override
    public int getCount() {
        // A presenter count of -1 is read as no groups, so only the new-group cell is shown and
        // getCount returns 1.
        if(lastPosition == -1 ) {
            lastPosition = 0;
        }
        return lastPosition + 1;
    }

    @Override
    public Object getItem(int position) {

        return presenter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.group_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(lastPosition == position) {
            setNewGroupBtn(viewHolder);
        } else {
            selectTypeNoCheckGetView(position , viewHolder);
        }
        return convertView;
    }

    public void selectTypeNoCheckGetView(final int position , ViewHolder viewHolder) {
        final GroupResponse item = (GroupResponse) presenter.getItem(position);

        // A null item stops binding, so the row keeps its previous cover, name and badge.
        if(item == null) {
            return;
        }

        viewHolder.thumbnailImage.setVisibility(View.VISIBLE);

        Glide.with(context).load(Thumbnail.getFaceThumbnailUrl(item.getCoverUrl(), "ff400_400"))
            .bitmapTransform(new CircleTransform(Glide.get(context).getBitmapPool())).into(viewHolder.thumbnailImage);


        viewHolder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK combined with CLEAR_TASK clears the current task before the group
                // screen starts, so back does not return to this grid. The screen receives the
                // group's id, cover URL and name.
                TogetherListActivity.startActivity(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, item.getGroupId(), item.getCoverUrl(), item.getGroupName(), 10);
                presenter.setCompleteBtnActivate();

                AceHelper.nClick(getClass().getName(),"myg","select", null);
            }
        });

        viewHolder.groupName.setText(item.getGroupName());


        // The badge is hidden when the count is zero or less, and the else branch also hides it on
        // recycled rows. Counts from 1 to 99 are shown as is. Larger counts are overwritten with
        // MAX_BADGE, so 150 shows as 99+.
        if(item.getUpdateCount() > 0) {
            viewHolder.badgeCount.setVisibility(View.VISIBLE);
            viewHolder.badgeCount.setText(String.valueOf(item.getUpdateCount()));

            if(item.getUpdateCount() > 99) {
                viewHolder.badgeCount.setText(MAX_BADGE);
            }
        } else {
            viewHolder.badgeCount.setVisibility(View.GONE);
        }
    }
}
