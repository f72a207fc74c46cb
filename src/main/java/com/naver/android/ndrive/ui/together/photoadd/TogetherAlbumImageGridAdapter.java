/*
 * Binds album images from an AlbumImageItemFetcher to a grid of thumbnails with check marks. The
 * fetcher holds the items, their count and which positions are checked, and the adapter only reads
 * from it. setItemFetcher installs the fetcher and, if it is empty, starts loading from position
 * 0. getView reuses cells through a ViewHolder tag. Loaded positions get a thumbnail and their
 * checked state, while positions not loaded yet show a placeholder and ask the fetcher to load
 * from there.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.photo.AlbumImageItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImage;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.photo.album.AlbumImageGridAdapter;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.nhn.android.works.drive.R;

public class TogetherAlbumImageGridAdapter extends BaseAdapter {

    private static final String TAG = AlbumImageGridAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private AlbumImageItemFetcher itemFetcher;

    private ListMode mode = ListMode.NORMAL;

    public TogetherAlbumImageGridAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Until this is called with a non-null fetcher, getCount returns 0 and the grid stays empty.
     * An empty fetcher is asked to load from position 0, and notifyDataSetChanged makes the grid
     * re-read the count and rebuild its visible cells.
     */
    public void setItemFetcher(AlbumImageItemFetcher itemFetcher) {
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
    public PhotoAlbumImage getItem(int position) {
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    /**
     * The position doubles as the id, so ids change whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // View lookups happen only when a cell is first inflated. A recycled cell already carries
        // its holder in its tag, so each cell does findViewById once.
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

        PhotoAlbumImage albumImage = getItem(position);
        // A null item means the fetcher has not loaded this position yet.
        if (albumImage != null) {
            drawThumbnail(viewHolder.thumbnailImage, ModelConverter.toPropStat(albumImage));
            viewHolder.checkImage.setVisibility(View.VISIBLE);
            viewHolder.checkImage.setChecked(itemFetcher.isChecked(position));

            // Both branches set the overlay's visibility, so a recycled cell never keeps the
            // overlay from the row it showed before.
            if(itemFetcher.isChecked(position)) {
                viewHolder.checkBackgroundImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBackgroundImage.setVisibility(View.GONE);
            }

        } else {
            // The placeholder branch also hides both check views, so a loading cell cannot show a
            // stale check.
            viewHolder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            viewHolder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.checkImage.setVisibility(View.GONE);
            viewHolder.checkBackgroundImage.setVisibility(View.GONE);
            // Loading is driven by scrolling: showing an unloaded cell asks the fetcher to fetch
            // starting at that position.
            itemFetcher.fetch(activity, position);
        }

        return convertView;
    }

    /**
     * Loads the image file for the converted PropStat, using the loading drawable as the
     * placeholder image.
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
