/*
 * Shows local media items as a checkable thumbnail grid for choosing uploads. Each item's checked
 * flag lives on its MediaData object, and a running counter tracks how many flags are set. The
 * owning fragment sends clicks to toggleItemChecked and select-all to allItemChecked, then
 * compares getCheckedCount with getCount to tell whether everything is checked. getView binds a
 * recycled cell: it loads a thumbnail through Glide with a placeholder chosen by file type, shows
 * a duration label only for type 2, and mirrors the checked flag in two check views.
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
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.utils.DateConverter;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class UploadMediaGridAdapter extends BaseAdapter {

    private static final String TAG = UploadMediaGridAdapter.class.getSimpleName();

    final private Context context;
    final private LayoutInflater inflater;

    /**
     * The list passed in is kept as the same reference, so flags set here are read back by whoever
     * holds the same MediaData objects; null makes getCount return 0 and getItem return null.
     */
    private ArrayList<MediaData> items;

    /**
     * Matches the number of set flags only while every flag change goes through toggleItemChecked
     * or allItemChecked, and only if the items start unchecked, since it begins at 0.
     */
    private int checkedCount = 0;

    public UploadMediaGridAdapter(Context context, ArrayList<MediaData> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.items = items;
    }

    /**
     * Moves the count one step in the direction decided by the flag before it flips: an unchecked
     * item takes the count from 2 to 3, a checked one from 3 to 2. It redraws at once so the check
     * views follow, and does nothing when there is no list.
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
     * Sets every flag and jumps the count straight to the list size or to 0 instead of counting.
     * Unlike toggleItemChecked it does not redraw, so the caller must call notifyDataSetChanged
     * afterwards, as the fragment does.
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
        // The id comes from the item's hashCode, not from its position.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its child views are looked up once and kept in its tag. A
        // recycled cell reuses that holder, so each view is set again below for the new item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.upload_media_grid_item, parent, false);

            holder = new ViewHolder();
            holder.thumbnailImage = (ImageView)convertView.findViewById(R.id.upload_media_grid_thumbnail_image);
            holder.checkBackgroundImage = (ImageView)convertView.findViewById(R.id.upload_media_grid_check_background_image);
            holder.checkImage = (CheckableImageView)convertView.findViewById(R.id.upload_media_grid_check_image);
            holder.movieTimeText = (TextView)convertView.findViewById(R.id.upload_media_grid_movie_time_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MediaData item = getItem(position);

        if (item != null) {
            // The branches differ only in the placeholder and error image and in whether the
            // duration shows. Scale type and the Glide call are the same in all of them, and any
            // type other than 2 or 3 takes the photo branch.
            switch (item.getFileType()) {
                default:
                    holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The thumbnail is requested by a content URI built from the item's data
                    // value, center-cropped, and drawn through the custom target that wraps the
                    // cell's image view.
                    Glide.with(context)
                            .load(Thumbnail.getContentUri(context, item.getData()))
                            .centerCrop()
                            .placeholder(R.drawable.img_loading_photo_thum)
                            .error(R.drawable.img_loading_photo_thum)
                            .into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));
                    // Hidden explicitly because a recycled cell may still show the duration from
                    // an earlier type 2 item.
                    holder.movieTimeText.setVisibility(View.GONE);
                    break;

                case 2:
                    holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)
                            .load(Thumbnail.getContentUri(context, item.getData()))
                            .centerCrop()
                            .placeholder(R.drawable.img_loading_movie_thum)
                            .error(R.drawable.img_loading_movie_thum)
                            .into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));

                    holder.movieTimeText.setVisibility(View.VISIBLE);
                    // DateConverter.getMsToTime turns the item's duration value into the label
                    // text.
                    holder.movieTimeText.setText(DateConverter.getMsToTime(item.getDulation()));
                    break;

                case 3:
                    holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context)
                            .load(Thumbnail.getContentUri(context, item.getData()))
                            .centerCrop()
                            .placeholder(R.drawable.img_loading_music_thum)
                            .error(R.drawable.img_loading_music_thum)
                            .into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));
                    holder.movieTimeText.setVisibility(View.GONE);
                    break;
            }

            // Both check views are set on every bind, checked or not, so a recycled cell never
            // keeps a stale mark.
            if (item.isChecked()) {
                holder.checkBackgroundImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkBackgroundImage.setVisibility(View.GONE);
            }
            holder.checkImage.setChecked(item.isChecked());
        }

        return convertView;
    }

    /**
     * Holds the cell's child views so getView looks them up only when a cell is first inflated.
     */
    private class ViewHolder {
        ImageView thumbnailImage;
        ImageView checkBackgroundImage;
        CheckableImageView checkImage;
        TextView movieTimeText;
    }
}
