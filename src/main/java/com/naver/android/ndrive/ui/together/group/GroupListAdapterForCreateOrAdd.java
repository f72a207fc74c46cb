/*
 * Fixed four-cell grid for starting a group. Rows 0 to 2 are the preset family, lover and friends
 * covers, and row 3 is the new-group cell. The TYPE given at construction decides what a tap does.
 * CREATE opens the cover-and-name screen in CREATE mode with the tapped name. ADD builds a cover
 * URL from what PhotoAddManager holds and opens the screen in ADD mode. The rows are drawn from
 * resources, not from presenter items.
 */
package com.naver.android.ndrive.ui.together.group;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.transform.CircleTransform;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class GroupListAdapterForCreateOrAdd extends GroupListAdapter {

    /**
     * Set in the constructor and read by every click handler to choose between CREATE and ADD
     * behaviour.
     */
    TYPE type;
    public enum TYPE {
        TOGETHER_CREATE_TYPE_CREATE, TOGETHER_CREATE_TYPE_ADD
    }

    public GroupListAdapterForCreateOrAdd(BaseActivity context, GroupListPresenter presenter, TYPE type) {
        super(context, presenter);
        this.type = type;
    }

    @Override
    public int getCount() {
        // lastPosition is forced to 3 on every call, overriding the value the base constructor
        // took from the presenter. getCount therefore always returns 4, whatever the group count.
        lastPosition = 3;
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
        final ViewHolder viewHolder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.group_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Position 3 becomes the new-group cell, and positions 0 to 2 each get a preset cover.
        if(lastPosition == position) {
            setNewGroupBtn(viewHolder);
        } else {
            createTypeGetView(position, viewHolder);
        }
        return convertView;
    }

    @Override
    public void setNewGroupBtn(final ViewHolder viewHolder) {
        viewHolder.thumbnailImage.setVisibility(View.VISIBLE);
        Glide.with(context).load(R.drawable.icon_group_plus).bitmapTransform(new CircleTransform(Glide.get(context).getBitmapPool()))
                .into(viewHolder.thumbnailImage);
        viewHolder.groupName.setText(R.string.together_group_new_group);

        viewHolder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AceHelper.nClick(getClass().getSimpleName(),"tog3","newgroup", null);

                // CREATE mode mirrors the base class. It uses ADD with the presenter's uri and
                // image id when an image id exists, and plain CREATE otherwise.
                if(type == TYPE.TOGETHER_CREATE_TYPE_CREATE) {
                    if(presenter.getImageId() != null) {
                        GroupCreateCoverAndNameActivity.startActivity(context, context.getText(R.string.together_group_new_group).toString(), GroupCreateCoverAndNameActivity.CreateType.ADD, presenter.getUri().toString(), presenter.getImageId().toString());
                    } else {
                        GroupCreateCoverAndNameActivity.startActivity(context, context.getText(R.string.together_group_new_group).toString(), GroupCreateCoverAndNameActivity.CreateType.CREATE, null, null);
                    }
                } else {
                    addTypeNextActivity(viewHolder);
                }
            }
        });
    }

    /**
     * Only positions 0, 1 and 2 get a cover and a name. Any other position keeps whatever image
     * and text the recycled row already had.
     */
    public void createTypeGetView(int position, final ViewHolder viewHolder) {
        viewHolder.thumbnailImage.setVisibility(View.VISIBLE);

        if(position == 0) {
            Glide.with(context).load(R.drawable.group_cover_family)
                .bitmapTransform(new CircleTransform(Glide.get(context).getBitmapPool()))
                .into(viewHolder.thumbnailImage);
            viewHolder.groupName.setText(R.string.together_group_family);
        } else if(position == 1) {
            Glide.with(context).load(R.drawable.group_cover_lover)
                .bitmapTransform(new CircleTransform(Glide.get(context).getBitmapPool()))
                .into(viewHolder.thumbnailImage);
            viewHolder.groupName.setText(R.string.together_group_lover);
        } else if(position == 2) {
            Glide.with(context).load(R.drawable.group_cover_friends)
                .bitmapTransform(new CircleTransform(Glide.get(context).getBitmapPool()))
                .into(viewHolder.thumbnailImage);
            viewHolder.groupName.setText(R.string.together_group_friend);
        }

        // The name is read back from the view after setText, so the handler gets the resolved
        // string resource. For position 0 that is the together_group_family text.
        final String groupName = viewHolder.groupName.getText().toString();

        viewHolder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AceHelper.nClick(getClass().getSimpleName(),"tog3","defgroup", null);

                // In CREATE mode the preset name is passed with no cover image. In ADD mode the
                // cover comes from the queued content.
                if(type == TYPE.TOGETHER_CREATE_TYPE_CREATE) {
                    GroupCreateCoverAndNameActivity.startActivity(context, groupName, GroupCreateCoverAndNameActivity.CreateType.CREATE, null, null);
                } else {
                    addTypeNextActivity(viewHolder);
                }
            }
        });

    }


    /**
     * Chooses one cover file id in a fixed order: the moment's cover, then the album's cover, then
     * the first queued image. It stops at the first source that is present, so an existing moment
     * whose cover id is null still wins over an album.
     */
    public void addTypeNextActivity(ViewHolder viewHolder) {

        String imgFileId = null;
        if(PhotoAddManager.getInstance().getMomentInfo() != null) {
            imgFileId = PhotoAddManager.getInstance().getMomentInfo().getCoverFileId();
        } else if(PhotoAddManager.getInstance().getAlbumInfo() != null) {
            imgFileId = PhotoAddManager.getInstance().getAlbumInfo().getCoverFileId();
        } else if(PhotoAddManager.getInstance().getImageList().size() > 0) {
            // String concatenation turns the first list element into text, whatever its element
            // type.
            imgFileId = PhotoAddManager.getInstance().getImageList().get(0) + "";
        }

        if(imgFileId != null) {
            // Builds the thumbnail domain plus the file id as a path segment and a type query
            // parameter. For an id of 123, this gives domain/123?type=m1280_1280_2.
            Uri.Builder builder = Uri.parse(UrlConstants.getThumbnailDomain()).buildUpon();
            builder.appendPath(imgFileId);
            builder.appendQueryParameter("type", "m1280_1280_2");

            Uri uri = builder.build();
            // The name passed on is the tapped row's label, so the new-group cell sends the
            // together_group_new_group text.
            GroupCreateCoverAndNameActivity.startActivity(context, viewHolder.groupName.getText().toString(), GroupCreateCoverAndNameActivity.CreateType.ADD, uri.toString(), null);
        } else {
            GroupCreateCoverAndNameActivity.startActivity(context, viewHolder.groupName.getText().toString(), GroupCreateCoverAndNameActivity.CreateType.ADD, null, null);
        }

    }

}
