/*
 * Feeds a grid of album photo thumbnails from an AlbumImageItemFetcher, which supplies the count,
 * the items and the check state. Setting a fetcher starts the first load when it holds nothing.
 * Each cell shows a thumbnail, or a loading placeholder that triggers a fetch for its position.
 * The list mode decides whether check marks and their background overlay are drawn.
 */
package com.naver.android.ndrive.ui.photo.album;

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
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.nhn.android.works.drive.R;

public class AlbumImageGridAdapter extends BaseAdapter {
    private static final String TAG = AlbumImageGridAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private AlbumImageItemFetcher itemFetcher;
    private ListMode mode = ListMode.NORMAL;

    public AlbumImageGridAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * A fetcher with no items starts a fetch from position 0; a null fetcher leaves the grid
     * empty, because getCount then returns 0.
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
        // Ids are simply positions, so they do not stay with an image when the list changes.
        return position;

    }

    public ListMode getListMode() {
        return mode;
    }

    /**
     * This does not call notifyDataSetChanged itself, so cells already shown keep their old
     * overlays until the grid redraws them.
     */
    public void setListMode(ListMode mode) {
        this.mode = mode;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A new cell is inflated only when no recycled view is offered; otherwise its holder is
        // reused from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.photo_album_image_grid_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnailImage = (ImageView) view.findViewById(R.id.photo_album_image_thumbnail_image);
            holder.checkBackgroundImage = (ImageView) view.findViewById(R.id.photo_album_check_background_image);
            holder.checkImage = (CheckableImageView) view.findViewById(R.id.photo_album_image_check_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PhotoAlbumImage item = getItem(position);
        if (item != null) {
            drawThumbnail(holder.thumbnailImage, ModelConverter.toPropStat(item));
            if (mode.isNormalMode()) {
                holder.checkImage.setVisibility(View.GONE);
                holder.checkBackgroundImage.setVisibility(View.GONE);
            } else {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.checkImage.setChecked(itemFetcher.isChecked(position));
                if(itemFetcher.isChecked(position)){
                    holder.checkBackgroundImage.setVisibility(View.VISIBLE);
                }else{
                    holder.checkBackgroundImage.setVisibility(View.GONE);
                }
            }
        } else {
            // getView is called only for positions below getCount, which is 0 without a fetcher,
            // so itemFetcher is set here; an unloaded slot shows the placeholder and requests its
            // data.
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.checkImage.setVisibility(View.GONE);
            holder.checkBackgroundImage.setVisibility(View.GONE);

            itemFetcher.fetch(activity, position);
        }

        return view;
    }

    private void drawThumbnail(ImageView imageView, PropStat propStat) {

        // Loads the thumbnail asynchronously, with the loading drawable as placeholder.
        Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(propStat), imageView, R.drawable.img_loading_photo_thum);
    }

    private class ViewHolder {
        ImageView thumbnailImage;
        ImageView checkBackgroundImage;
        CheckableImageView checkImage;
    }
}
