/*
 * Grid adapter for the moment screen that reads photos through a PhotoMomentImageItemFetcher,
 * which loads them on demand. A cell whose item is not loaded yet shows a placeholder and asks the
 * fetcher to load from that position. A loaded cell shows the thumbnail, with a check mark unless
 * the photo's id is in the PhotoAddManager exclude list.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.fetcher.photo.PhotoMomentImageItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.nhn.android.works.drive.R;

/**
 * 함께올리기시, 날짜별 사진 가져오기
 */
public class TogetherPhotoAddMomentAdapter extends BaseAdapter {

    private final static String TAG = TogetherPhotoAddMomentAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private PhotoMomentImageItemFetcher itemFetcher;

    public TogetherPhotoAddMomentAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Setting a fetcher refreshes the grid at once and starts a fetch from position 0 if the new
     * fetcher holds nothing yet. Passing null leaves the grid empty.
     */
    public void setItemFetcher(PhotoMomentImageItemFetcher fetcher) {
        this.itemFetcher = fetcher;
        notifyDataSetChanged();

        // 데이터를 가져온다.
        if (fetcher != null) {
            if (fetcher.getItemCount() <= 0) {
                fetcher.fetch(activity, 0);
            }
        }
    }

    @Override
    public int getCount() {
        // Without a fetcher the count is 0, so getView is never asked for a cell and its fetch
        // call cannot reach a missing fetcher.
        return itemFetcher == null ? 0 : itemFetcher.getItemCount();
    }

    @Override
    public PhotoMomentImage getItem(int position) {
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Child views are looked up once per inflated cell and taken from the tag when a view is
        // recycled.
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

        PhotoMomentImage item = getItem(position);
        if (item != null) {
            // The item is converted to the PropStat model that the thumbnail loader takes, with
            // the loading image as placeholder.
            Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(item), holder.thumbnailImage, R.drawable.img_loading_photo_thum);

            if (PhotoAddManager.getInstance().getExcludeList().contains(item.getImageId())) {
                holder.checkImage.setChecked(false);
                holder.checkBackgroundImage.setVisibility(View.GONE);
            } else {
                holder.checkImage.setChecked(true);
                holder.checkBackgroundImage.setVisibility(View.VISIBLE);
            }

        }
        else {
            // An unloaded cell shows the stretched loading image and no check mark, so a recycled
            // cell does not keep the previous photo or check state.
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.checkImage.setChecked(false);
            holder.checkBackgroundImage.setVisibility(View.GONE);

            // call fetch
            itemFetcher.fetch(activity, position);
        }

        return convertView;
    }

    private class ViewHolder {

        ImageView thumbnailImage;
        CheckableImageView checkImage;
        ImageView checkBackgroundImage;

    }

}
