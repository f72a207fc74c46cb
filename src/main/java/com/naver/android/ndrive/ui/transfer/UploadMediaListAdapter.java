/*
 * Shows local media as checkable list rows for choosing uploads. It keeps the same selection
 * bookkeeping as the grid adapter: each flag lives on its MediaData and a counter tracks how many
 * are set. getView binds a recycled row with a Glide thumbnail whose placeholder depends on file
 * type, the item's name and readable size, and the row layout's checked state.
 */
package com.naver.android.ndrive.ui.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.thumbnail.CenterInsideOnLoadFailedImageViewTarget;
import com.naver.android.ndrive.ui.widget.CheckableLinearLayout;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class UploadMediaListAdapter extends BaseAdapter {

    private static final String TAG = UploadMediaListAdapter.class.getSimpleName();

    final private Context context;
    final private LayoutInflater inflater;

    /**
     * Held as the same reference, so flags set here are seen by the fragment's getCheckedItem;
     * null makes the adapter empty.
     */
    private ArrayList<MediaData> items;

    /**
     * Matches the set flags only while all changes go through the two checking methods below and
     * the items arrive unchecked, since it starts at 0.
     */
    private int checkedCount = 0;

    public UploadMediaListAdapter(Context context, ArrayList<MediaData> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.items = items;
    }

    /**
     * The count moves according to the flag before it flips, for example from 0 to 1 on the first
     * check. It redraws right away and does nothing without a list.
     */
    public void toggleItemChecked(int position) {
        if (items != null) {
            MediaData item = items.get(position);
            if (item.isChecked()) {
                checkedCount--;
            } else {
                checkedCount++;
            }
            item.setChecked(!item.isChecked());

            notifyDataSetChanged();
        }
    }

    /**
     * Jumps the count to the list size or to 0. It does not redraw, so the caller follows it with
     * notifyDataSetChanged.
     */
    public void allItemChecked(boolean isChecked) {
        for(MediaData item : items) {
            item.setChecked(isChecked);
        }

        if (isChecked) {
            checkedCount = items.size();
        } else {
            checkedCount = 0;
        }
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MediaData getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's hashCode as its id instead of its position.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row and reused from the tag when the row is
        // recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.upload_media_list_item, parent, false);

            holder = new ViewHolder();
            holder.layout = (CheckableLinearLayout) convertView.findViewById(R.id.upload_media_list_layout);
            holder.thumbnailImage = (ImageView)convertView.findViewById(R.id.upload_media_list_thumbnail_image);
            holder.coverImage = (ImageView)convertView.findViewById(R.id.upload_media_list_cover_image);
            holder.titleText = (TextView)convertView.findViewById(R.id.upload_media_list_title_text);
            holder.fileSpaceText = (TextView)convertView.findViewById(R.id.upload_media_list_file_space_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MediaData item = getItem(position);

        // Scale type is reset on every bind, before the null check.
        int resId = R.drawable.img_loading_photo_thum;
        holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);

        if (item != null) {
            // Only the placeholder differs by type: 2 and 3 get their own images and anything else
            // gets the photo one; no duration is shown in rows.
            switch (item.getFileType()) {
                default:
                    resId = R.drawable.img_loading_photo_thum;
                    break;

                case 2:
                    resId = R.drawable.img_loading_movie_thum;
                    break;

                case 3:
                    resId = R.drawable.img_loading_music_thum;
                    break;
            }

            // One Glide request serves every type, using the chosen image for both the placeholder
            // and the error.
            Glide.with(context)
                    .load(Thumbnail.getContentUri(context, item.getData()))
                    .centerCrop()
                    .placeholder(resId)
                    .error(resId)
                    .into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));

            // The whole row layout carries the checked state rather than separate check views.
            holder.layout.setChecked(item.isChecked());

            holder.titleText.setText(item.getName());
            // SpaceUtils turns the byte count into readable text.
            holder.fileSpaceText.setText(SpaceUtils.getReadableFileSize(item.getFileSize()));
        }

        return convertView;
    }

    private class ViewHolder {
        CheckableLinearLayout layout;
        ImageView thumbnailImage;
        ImageView coverImage;
        TextView titleText;
        TextView fileSpaceText;
    }
}
