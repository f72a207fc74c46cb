/*
 * Adapts an AlbumImageItemFetcher to a scrolling list of stretched album images, using the same
 * fetcher-backed count and item lookup as the grid adapter. Each time a row is bound, the fetcher
 * is asked to load data for that position, whether or not the item is already present. Loaded rows
 * draw a resized thumbnail, and missing rows show a loading placeholder.
 */
package com.naver.android.ndrive.ui.photo.album;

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
import com.naver.android.ndrive.ui.widget.StretchImageView;
import com.nhn.android.works.drive.R;

public class AlbumImageScrollAdapter extends BaseAdapter {
    private static final String TAG = AlbumImageScrollAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private AlbumImageItemFetcher itemFetcher;

    public AlbumImageScrollAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Setting a fetcher that holds no items starts loading from position 0; with a null fetcher,
     * getCount returns 0.
     */
    public void setItemFetcher(AlbumImageItemFetcher itemFetcher) {
        this.itemFetcher = itemFetcher;
        if (itemFetcher != null) {
            if (itemFetcher.getItemCount() <= 0) {
                itemFetcher.fetch(activity, 0);
            }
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

    @Override
    public long getItemId(int position) {
        // Position doubles as the row id, so ids are not stable across data changes.
        return position;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.photo_album_image_scroll_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnailImage = (StretchImageView) view.findViewById(R.id.photo_album_image_thumbnail_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PhotoAlbumImage item = getItem(position);
        // The fetch runs for the bound position even when the item is already loaded, so scrolling
        // keeps requesting data near what is visible.
        itemFetcher.fetch(activity, position);

        if (item != null) {
            // Uses the resized thumbnail type chosen by Thumbnail.getNphotoResizedThumbnailType
            // instead of the grid adapter's default load.
            Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(item), holder.thumbnailImage, R.drawable.img_loading_photo_thum, Thumbnail.getNphotoResizedThumbnailType(activity, true));
        } else {
            // The placeholder stays until a fetch fills this position and the list redraws.
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        itemFetcher.fetch(activity, position);

        return view;
    }

    private class ViewHolder {
        StretchImageView thumbnailImage;
    }
}
