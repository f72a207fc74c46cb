/*
 * Supplies the photo grid of the exclude screen from a TogetherDetailItemFetcher, taking both its
 * count and its items from that fetcher. Each cell shows a thumbnail and a check mark, which is on
 * when the photo's id is absent from PhotoAddManager's exclude list. A cell whose item is not
 * loaded yet shows a placeholder and asks the fetcher to load from that position. The activity
 * refreshes the grid through notifyDataSetChanged once a fetch completes.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.fetcher.together.TogetherDetailItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.nhn.android.works.drive.R;

public class TogetherPhotoAddTogetherAdapter extends BaseAdapter {
    private static final String TAG = TogetherPhotoAddTogetherAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    private final BaseActivity activity;

    private TogetherDetailItemFetcher itemFetcher;

    public TogetherPhotoAddTogetherAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Setting the fetcher refreshes the grid at once and starts loading at position 0 if the
     * fetcher holds nothing yet.
     */
    public void setItemFetcher(TogetherDetailItemFetcher itemFetcher) {
        this.itemFetcher = itemFetcher;
        this.notifyDataSetChanged();
        if (itemFetcher != null && itemFetcher.getItemCount() <= 0) {
            itemFetcher.fetch(activity, 0);
        }
    }

    @Override
    public int getCount() {
        // The grid stays empty until a fetcher is set.
        return itemFetcher == null ? 0 : itemFetcher.getItemCount();
    }

    @Override
    public TogetherDetailContent getItem(int position) {
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id because items carry no stable id here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled cell reuses its ViewHolder, so findViewById runs only when a cell is first
        // inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.together_photo_add_exclude_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.thumbnailImage = (ImageView) convertView.findViewById(R.id.photo_item);
            viewHolder.checkBackgroundImage = (ImageView) convertView.findViewById(R.id.photo_item_check_background_image);
            viewHolder.checkImage = (CheckableImageView) convertView.findViewById(R.id.photo_item_check_image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TogetherDetailContent item = getItem(position);

        if (item != null) {
            Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(item), viewHolder.thumbnailImage, R.drawable.img_loading_photo_thum);

            // An excluded photo is shown unchecked with the check background hidden; an included
            // photo is checked with the background visible.
            if (PhotoAddManager.getInstance().getExcludeList().contains(item.getImageId())) {
                viewHolder.checkImage.setChecked(false);
                viewHolder.checkBackgroundImage.setVisibility(View.GONE);
            } else {
                viewHolder.checkImage.setChecked(true);
                viewHolder.checkBackgroundImage.setVisibility(View.VISIBLE);
            }
        } else {
            // The item is not loaded yet. Because getCount is 0 without a fetcher, this branch is
            // reached only when itemFetcher is set, so the fetch call below has a fetcher to use.
            viewHolder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            viewHolder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.checkImage.setChecked(false);
            viewHolder.checkBackgroundImage.setVisibility(View.GONE);
            itemFetcher.fetch(activity, position);
        }
        return convertView;
    }

    /**
     * Caches a cell's child views on its tag so that recycled cells need no new view lookups.
     */
    private class ViewHolder {
        ImageView thumbnailImage;
        ImageView checkBackgroundImage;
        CheckableImageView checkImage;
    }
}
