/*
 * Shows a list of media items, each as a row with a thumbnail, a file-type badge, a name and a
 * count. Row views are inflated only when the list has none to recycle. Their child views are
 * cached in a ViewHolder kept in the view's tag. getView then rebinds each row in place: it picks
 * a placeholder and badge from the item's file type, starts a Glide load into the thumbnail, and
 * builds an accessibility description from the row's text. The item list is held by reference, not
 * copied.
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
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

/**
 * <PRE>
 * 1. ClassName 	: UploadGateAdapter
 * 2. FileName	 : UploadGateAdapter.java
 * </PRE>
 */
public class UploadGateAdapter extends BaseAdapter {
    private static final String TAG = UploadGateAdapter.class.getSimpleName();

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * May be null: getCount then reports 0 and getItem returns null, but getItemId has no null
     * check and would throw.
     */
    private ArrayList<MediaData> items;

    public UploadGateAdapter(Context cx, ArrayList<MediaData> items) {
        context = cx;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MediaData getItem(int location) {
        // No bounds check; an index outside 0..size-1 throws from ArrayList.get.
        return items == null ? null : items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, so ids are only as distinct as those hash values.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are inflated only when there is no recycled view to reuse; a reused row keeps the
        // bitmap, text and scale type from its last position until they are rebound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.upload_gate_item, parent, false);
            holder = new ViewHolder();

            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.upload_gate_thumbnail_image);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.upload_gate_type_image);
            holder.typeText = (TextView) convertView.findViewById(R.id.upload_gate_file_type_text);
            holder.countText = (TextView) convertView.findViewById(R.id.upload_gate_count_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaData data = getItem(position);

        if (data != null) {
            // An item with no data path gets no load, and Glide.clear cancels any load still
            // running on this recycled ImageView, so an old image cannot land over the
            // placeholder.
            if(StringUtils.isEmpty(data.getData())) {
                Glide.clear(holder.thumbnailImage);
                holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
                holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.typeImage.setImageResource(R.drawable.img_thumbnail);
            } else {
                // file type: 1 = image, 2 = video, 3 = audio
                switch (data.getFileType()) {
                    case 1:
                        // The placeholder is set first and its drawable is then passed to Glide,
                        // so it stays visible (stretched with FIT_XY) until the centerCrop result
                        // replaces it.
                        holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
                        holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        Glide.with(context).load(Thumbnail.getContentUri(context, data.getData())).centerCrop().placeholder(holder.thumbnailImage.getDrawable()).into(holder.thumbnailImage);
                        holder.typeImage.setImageResource(R.drawable.img_thumbnail);
                        break;
                    case 2:
                        holder.thumbnailImage.setImageResource(R.drawable.img_loading_movie_thum);
                        holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        Glide.with(context).load(Thumbnail.getContentUri(context, data.getData())).centerCrop().placeholder(holder.thumbnailImage.getDrawable()).into(holder.thumbnailImage);
                        holder.typeImage.setImageResource(R.drawable.video_thumbnail);
                        break;
                    case 3:
                        holder.thumbnailImage.setImageResource(R.drawable.img_loading_music_thum);
                        holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        Glide.with(context).load(Thumbnail.getContentUri(context, data.getData())).centerCrop().placeholder(holder.thumbnailImage.getDrawable()).into(holder.thumbnailImage);
                        holder.typeImage.setImageResource(R.drawable.img_music_thumbnail);
                        break;
                    // Any file type other than 1, 2 or 3 gets the photo placeholder with the
                    // generic badge.
                    default:
                        holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
                        holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        Glide.with(context).load(Thumbnail.getContentUri(context, data.getData())).centerCrop().placeholder(holder.thumbnailImage.getDrawable()).into(holder.thumbnailImage);
                        holder.typeImage.setImageResource(R.drawable.img_list_etc);
                        break;
                }
            }

            holder.typeText.setText(data.getName());

            // A negative count blanks the label, while zero still shows "0".
            if(data.getCount() >= 0)
                holder.countText.setText(data.getCount() + "");
            else
                holder.countText.setText("");
        }
        // Runs even when data is null, reading whatever the text views now hold; there is no
        // separator between the count text and the page-move string.
        convertView.setContentDescription(holder.typeText.getText() + " " + holder.countText.getText() + context.getString(R.string.description_page_move));

        return convertView;
    }

    private class ViewHolder {
        ImageView thumbnailImage;
        ImageView typeImage;
        TextView typeText;
        TextView countText;
    }
}
