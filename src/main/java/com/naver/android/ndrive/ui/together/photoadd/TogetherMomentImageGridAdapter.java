/*
 * Binds moment images from a PhotoMomentImageItemFetcher to a grid of thumbnails with check marks.
 * It reuses the album grid's cell layout. The fetcher supplies items, the count and the checked
 * state per position, and the adapter only reads them. setItemFetcher installs the fetcher and
 * starts a load from position 0 when it holds no items. getView recycles cells through a
 * ViewHolder tag and draws either the loaded thumbnail with its check state or a placeholder that
 * triggers a fetch.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.photo.PhotoMomentImageItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.photo.album.AlbumImageGridAdapter;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.nhn.android.works.drive.R;

public class TogetherMomentImageGridAdapter extends BaseAdapter {

    private static final String TAG = AlbumImageGridAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private PhotoMomentImageItemFetcher itemFetcher;

    private ListMode mode = ListMode.NORMAL;

    public TogetherMomentImageGridAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * With no fetcher set, getCount returns 0. If the new fetcher has no items, a fetch from
     * position 0 begins, and notifyDataSetChanged then has the grid query counts and cells again.
     */
    public void setItemFetcher(PhotoMomentImageItemFetcher itemFetcher) {
        this.itemFetcher = itemFetcher;
        if (itemFetcher != null && itemFetcher.getItemCount() <= 0) {
            itemFetcher.fetch(activity, 0);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemFetcher == null ? 0 : itemFetcher.getItemCount();
    }

    @Override
    public PhotoMomentImage getItem(int position) {
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    /**
     * The position serves as the id, so ids are not stable when items move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the three findViewById calls run only for fresh cells. Reused cells fetch
        // the cached holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_album_image_grid_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumbnailImage = (ImageView) convertView.findViewById(R.id.photo_album_image_thumbnail_image);
            viewHolder.checkBackgroundImage = (ImageView) convertView.findViewById(R.id.photo_album_check_background_image);
            viewHolder.checkImage = (CheckableImageView) convertView.findViewById(R.id.photo_album_image_check_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PhotoMomentImage momentImage = getItem(position);
        // A null item marks a position the fetcher has not loaded yet.
        if (momentImage != null) {
            drawThumbnail(viewHolder.thumbnailImage, ModelConverter.toPropStat(momentImage));
            viewHolder.checkImage.setVisibility(View.VISIBLE);
            viewHolder.checkImage.setChecked(itemFetcher.isChecked(position));

            // Visibility is set in both branches because cells are recycled. Otherwise a cell
            // could keep the overlay of a previously checked row.
            if(itemFetcher.isChecked(position)) {
                viewHolder.checkBackgroundImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBackgroundImage.setVisibility(View.GONE);
            }

        } else {
            // The placeholder is drawn with FIT_XY, and both check views are hidden while the item
            // loads.
            viewHolder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            viewHolder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.checkImage.setVisibility(View.GONE);
            viewHolder.checkBackgroundImage.setVisibility(View.GONE);
            // Each unloaded cell that comes into view asks the fetcher to load starting at its
            // position.
            itemFetcher.fetch(activity, position);
        }

        return convertView;
    }

    /**
     * Loads the thumbnail for the converted PropStat, showing the loading drawable until the image
     * arrives.
     */
    private void drawThumbnail(ImageView thumbnailImage, PropStat propstat) {
        Thumbnail.loadImageFile(activity, propstat, thumbnailImage, R.drawable.img_loading_photo_thum);
    }

    private class ViewHolder {
        ImageView thumbnailImage;
        ImageView checkBackgroundImage;
        CheckableImageView checkImage;
    }
}
