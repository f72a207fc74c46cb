/*
 * Grid adapter that shows photos whose ids come from the image list in the PhotoAddManager
 * singleton. A photo gets a check mark unless it is in that manager's exclude list. Each cell
 * builds a thumbnail URL from the id and hands it to Glide. The check state is worked out again on
 * every bind, so after the exclude list changes callers only need notifyDataSetChanged.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.nhn.android.works.drive.R;

public class TogetherPhotoAddListAdapter extends BaseAdapter {

    private final static String TAG = TogetherPhotoAddListAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private PhotoAddManager photoAddManager;

    public TogetherPhotoAddListAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Count and items are read from the singleton on each call, so the adapter keeps no list
        // of its own and shows whatever the manager holds at that moment.
        photoAddManager = PhotoAddManager.getInstance();
    }

    @Override
    public int getCount() {
        return photoAddManager.getImageList().size();
    }

    @Override
    public Long getItem(int position) {
        return photoAddManager.getImageList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates the cell and looks up its child views only when no recycled view is offered; a
        // recycled view carries its holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.together_photo_add_exclude_item, parent, false);

            holder = new ViewHolder();

            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.photo_item);
            holder.checkBackgroundImage = (ImageView) convertView.findViewById(R.id.photo_item_check_background_image);
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.photo_item_check_image);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        long imageId = getItem(position);

        // The thumbnail type is picked from the cell's current width. The URL is the thumbnail
        // domain, then one path segment with the id, then a type query, so id 42 gives
        // <domain>/42?type=<chosen type>.
        String ThumbType = Thumbnail.getNPhotoCroppedThumbnailType(activity, holder.thumbnailImage.getWidth());
        Uri.Builder builder = Uri.parse(UrlConstants.getThumbnailDomain()).buildUpon();
        builder.appendPath("" + imageId);
        builder.appendQueryParameter("type", ThumbType);
        Uri uri = builder.build();

        // Excluded ids show unchecked with the background hidden, and all other ids show checked.
        // Both branches set both views, so a recycled cell keeps no stale check state.
        if (PhotoAddManager.getInstance().getExcludeList().contains(imageId)) {
            holder.checkImage.setChecked(false);
            holder.checkBackgroundImage.setVisibility(View.GONE);
        } else {
            holder.checkImage.setChecked(true);
            holder.checkBackgroundImage.setVisibility(View.VISIBLE);
        }

        Glide.with(activity)
                .load(uri)
                .into(holder.thumbnailImage);

        return convertView;
    }

    private class ViewHolder {

        ImageView thumbnailImage;
        CheckableImageView checkImage;
        ImageView checkBackgroundImage;

    }

}
