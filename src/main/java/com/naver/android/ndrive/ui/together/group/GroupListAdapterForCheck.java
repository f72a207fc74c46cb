/*
 * Grid of the user's groups in which one group is picked. Each group row shows a circular cover
 * thumbnail and a name, and the last row is the new-group cell. Tapping a cover moves the check
 * mark to that row, stores it in checkedPosition and tells the presenter to activate its complete
 * button. The checked row's mark view is kept in checkedImage so the old mark can be hidden
 * without redrawing the list.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.model.together.GroupResponse;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.transform.CircleTransform;
import com.nhn.android.works.drive.R;

public class GroupListAdapterForCheck extends GroupListAdapter {

    private int resId = R.drawable.img_group_check_blue;
    /**
     * Check-mark view of the row most recently drawn or tapped as checked. It is null until that
     * first happens.
     */
    ImageView checkedImage = null;

    public GroupListAdapterForCheck(BaseActivity context, GroupListPresenter presenter) {
        super(context, presenter);
    }

    @Override
    public int getResId() {
        return resId;
    }

    @Override
    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public int getCount() {
        // A presenter count of -1 is treated as zero groups, so the grid shows only the new-group
        // cell and getCount returns 1.
        if(lastPosition == -1) {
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
            selectTypeGetView(position, viewHolder);
        }

        return convertView;
    }


    public void selectTypeGetView(final int position, ViewHolder viewHolder) {
        final GroupResponse item = (GroupResponse ) presenter.getItem(position);
        // A null item ends binding here and leaves the row's views as they were.
        if(item == null) {
            return;
        }
        viewHolder.thumbnailImage.setVisibility(View.VISIBLE);

        Glide.get(context);

        // The thumbnail URL doubles as the Glide cache signature, so a cover whose URL changes
        // gets a new cache entry.
        Glide.with(context).load(Thumbnail.getFaceThumbnailUrl(item.getCoverUrl(), "ff400_400"))
                .signature(new StringSignature(Thumbnail.getFaceThumbnailUrl(item.getCoverUrl(), "ff400_400")))
                .bitmapTransform(new CircleTransform(Glide.get(context).getBitmapPool())).into(viewHolder.thumbnailImage);

        // Both branches are needed because rows are recycled. Without the hide, a view reused from
        // the checked row would keep showing the mark.
        if(position == checkedPosition) {
            checkedImage = viewHolder.checkImage;
            viewHolder.checkImage.setImageResource(resId);
            viewHolder.checkImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkImage.setVisibility(View.GONE);
        }

        viewHolder.groupName.setText(item.getGroupName());


        final ImageView checkImageView = viewHolder.checkImage;
        viewHolder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked does nothing. Otherwise the old mark is
                // hidden, this row's view gets the mark, and the position is stored before the
                // presenter is notified.
                if (position != checkedPosition) {
                    if (checkedImage != null)
                        checkedImage.setVisibility(View.GONE);
                    checkImageView.setImageResource(resId);
                    checkImageView.setVisibility(View.VISIBLE);
                    checkedImage = checkImageView;
                    checkedPosition = position;
                    presenter.setCompleteBtnActivate();
                }
            }
        });
    }
}
