/*
 * A grid adapter that shows album images from an AlbumImageItemFetcher and marks each one checked
 * unless its id is in the PhotoAddManager exclude list. The count and items come straight from the
 * fetcher. A position that is not loaded yet shows a placeholder and asks the fetcher to load from
 * that position, and the owning activity's fetch callbacks then redraw the grid.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.fetcher.photo.AlbumImageItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImage;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.nhn.android.works.drive.R;

/**
 * 공유앨범에서 사용시 목록 보여주는 용도로 사용되는 adapter
 *
 */
public class TogetherPhotoAddAlbumAdapter extends BaseAdapter {
    private static final String TAG = TogetherPhotoAddAlbumAdapter.class.getSimpleName();
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private AlbumImageItemFetcher itemFetcher;

    public TogetherPhotoAddAlbumAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Swapping the fetcher redraws the grid at once. An empty fetcher is asked to load its first
     * page.
     */
    public void setItemFetcher(AlbumImageItemFetcher itemFetcher) {
        this.itemFetcher = itemFetcher;
        notifyDataSetChanged();
        if (itemFetcher != null && itemFetcher.getItemCount() <= 0) {
            itemFetcher.fetch(activity, 0);
        }
    }

    @Override
    public int getCount() {
        // With no fetcher the grid is empty instead of failing.
        return itemFetcher == null ? 0 : itemFetcher.getItemCount();
    }

    @Override
    public PhotoAlbumImage getItem(int position) {
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in for a stable id. Click handlers look images up by position
        // through the fetcher.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New cells get their child views looked up once and stored in the tag. Recycled cells
        // reuse the stored holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.together_photo_add_exclude_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.photo_item);
            holder.checkBackgroundImage = (ImageView) convertView.findViewById(R.id.photo_item_check_background_image);
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.photo_item_check_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoAlbumImage photoAlbumImage = getItem(position);
        if (photoAlbumImage != null) {
            Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(photoAlbumImage), holder.thumbnailImage, R.drawable.img_loading_photo_thum);
            // Checked means included: an excluded id is drawn unchecked with the check background
            // hidden.
            if (PhotoAddManager.getInstance().getExcludeList().contains(photoAlbumImage.getImageId())) {
                holder.checkImage.setChecked(false);
                holder.checkBackgroundImage.setVisibility(View.GONE);
            } else {
                holder.checkImage.setChecked(true);
                holder.checkBackgroundImage.setVisibility(View.VISIBLE);
            }
        } else {
            // No item yet: the cell shows the loading placeholder and an unchecked look. A fetch
            // is then requested from this position, so the image appears after the next fetch
            // completes and the grid is redrawn.
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.checkImage.setChecked(false);
            holder.checkBackgroundImage.setVisibility(View.GONE);

            itemFetcher.fetch(activity, position);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView checkBackgroundImage;
        ImageView thumbnailImage;
        CheckableImageView checkImage;
    }
}
