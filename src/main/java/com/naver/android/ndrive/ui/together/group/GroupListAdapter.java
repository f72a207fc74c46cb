/*
 * Base list adapter for the group grids. It holds the presenter, inflater and context, and tracks
 * two positions: lastPosition, the row that becomes the new-group cell, and checkedPosition, the
 * selected row, where -1 means none. It supplies the new-group cell setup and the row ViewHolder.
 * Subclasses implement getCount, getItem and getView and decide how lastPosition is kept.
 */
package com.naver.android.ndrive.ui.together.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.ui.transform.CircleTransform;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public abstract class GroupListAdapter extends BaseAdapter {

    /**
     * Badge text used when a group's update count is above 99.
     */
    public static String MAX_BADGE = "99+";

    protected GroupListPresenter presenter;
    protected final LayoutInflater inflater;
    protected Context context;

    /**
     * Seeded from presenter.getCount() in the constructor. With 5 groups, rows 0 to 4 are groups
     * and row 5 is the new-group cell.
     */
    protected int lastPosition = 0;
    protected int checkedPosition = -1;

    /**
     * The base versions ignore the id and return 0. Among these adapters, only the check variant
     * stores a real check-mark drawable.
     */
    public int getResId() {
        return 0;
    }
    public void setResId(int resId) {
    }


    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

    public GroupListAdapter(BaseActivity context, GroupListPresenter presenter) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.presenter = presenter;
        this.lastPosition = presenter.getCount();
    }

    /**
     * Turns a recycled row into the new-group cell. The check mark is hidden because the reused
     * view may have shown a checked group.
     */
    public void setNewGroupBtn(ViewHolder holder) {
        holder.thumbnailImage.setVisibility(View.VISIBLE);
        holder.checkImage.setVisibility(View.GONE);
        Glide.with(context).load(R.drawable.icon_group_plus).bitmapTransform(new CircleTransform(Glide.get(context).getBitmapPool())).into(holder.thumbnailImage);
        holder.groupName.setText(R.string.together_group_new_group);

        holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AceHelper.nClick(getClass().getSimpleName(),"tog1","newgroup", null);

                // If the presenter has an image id, the create screen opens in ADD mode with the
                // presenter's uri and image id. Otherwise it opens in CREATE mode with no image.
                if(presenter.getImageId() != null) {
                    GroupCreateCoverAndNameActivity.startActivity(context, context.getText(R.string.together_group_new_group).toString(), GroupCreateCoverAndNameActivity.CreateType.ADD, presenter.getUri().toString(), presenter.getImageId().toString());
                } else {
                    GroupCreateCoverAndNameActivity.startActivity(context, context.getText(R.string.together_group_new_group).toString(), GroupCreateCoverAndNameActivity.CreateType.CREATE, null, null);
                }
            }
        });
    }

    /**
     * Holds one row's four views. Binding happens in the constructor so the holder can be cached
     * in the row's tag and reused.
     */
    public class ViewHolder {

        @Bind(R.id.group_thumbnail_image)
        ImageView thumbnailImage;
        @Bind(R.id.group_name)
        TextView groupName;
        @Bind(R.id.transparent_check)
        ImageView checkImage;
        @Bind(R.id.badge_count)
        TextView badgeCount;

        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }

}
