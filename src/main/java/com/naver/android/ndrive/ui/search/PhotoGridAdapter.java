/*
 * Feeds a grid with photo search results held by a MySearchPhotoItemFetcher and loads a cropped
 * thumbnail into each cell. The fetcher is attached through setItemFetcher, which redraws the grid
 * and starts a fetch from position 0 when the fetcher holds no items. getCount and getItem read
 * straight from the fetcher. When getView finds no item at a position, it shows the loading
 * placeholder and asks the fetcher for that position, so cells fill in as data arrives.
 */
package com.naver.android.ndrive.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.fetcher.search.MySearchPhotoItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.widget.SquareImageView;
import com.nhn.android.works.drive.R;

public class PhotoGridAdapter extends BaseAdapter {

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private MySearchPhotoItemFetcher itemFetcher;
    private boolean isTotalSelected = false;

    public PhotoGridAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Notifies before any fetch so the grid first shows the new fetcher's current count; a null
     * fetcher empties the grid because getCount then returns 0.
     */
    public void setItemFetcher(MySearchPhotoItemFetcher itemFetcher) {
        this.itemFetcher = itemFetcher;

        notifyDataSetChanged();

        // An empty fetcher (count 0 or less) gets its first request from position 0; a fetcher
        // that already holds items is shown as is.
        if (itemFetcher != null && itemFetcher.getItemCount() <= 0) {
            itemFetcher.fetch(activity, 0);
        }
    }

    public boolean isTotalSelected() {
        return isTotalSelected;
    }

    public void setTotalSelected(boolean totalSelected) {
        isTotalSelected = totalSelected;
    }

    @Override
    public int getCount() {
        return itemFetcher == null ? 0 : itemFetcher.getItemCount();
    }

    @Override
    public MyPhoto getItem(int position) {
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_my_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnailImage = (SquareImageView) convertView.findViewById(R.id.photo_my_thumbnail_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyPhoto myPhoto = getItem(position);
        if (myPhoto != null) {
            // The thumbnail type is chosen from the image view's current width, which is 0 until
            // the view has been laid out.
            Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(myPhoto), holder.thumbnailImage,
                    R.drawable.img_loading_photo_thum,
                    Thumbnail.getNPhotoCroppedThumbnailType(activity, holder.thumbnailImage.getWidth()));
        } else {
            // The placeholder stays until the fetcher loads this position and the grid is redrawn.
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            itemFetcher.fetch(activity, position);
        }
        return convertView;
    }

    /**
     * Cached in the cell's tag so recycled cells skip the findViewById lookup.
     */
    private class ViewHolder {
        SquareImageView thumbnailImage;
    }
}
