/*
 * Supplies the grid cells for one photo moment's images, and takes every count, item and checked
 * state from a PhotoMomentImageItemFetcher rather than holding any of its own. Setting a fetcher
 * starts the first fetch when it has no items and then asks the grid to redraw. While cells are
 * bound, getView asks the fetcher again for any position it cannot yet return. The list mode only
 * decides whether check overlays show, and setListMode does not redraw by itself, so cells pick up
 * a new mode the next time they are bound.
 */
package com.naver.android.ndrive.ui.photo.moment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.photo.PhotoMomentImageItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.nhn.android.works.drive.R;

public class MomentImageGridAdapter extends BaseAdapter {
	private static final String TAG = MomentImageGridAdapter.class.getSimpleName();
	/**
	 * Serves as the context for inflating, loading thumbnails and every fetch call this adapter
	 * makes.
	 */
	private final BaseActivity activity;
	private final LayoutInflater inflater;
	private PhotoMomentImageItemFetcher itemFetcher;
	private ListMode mode = ListMode.NORMAL;
	
	public MomentImageGridAdapter(BaseActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * A count of zero or less starts a fetch from position 0 before the redraw; the presenter
	 * reads a negative count as "not loaded yet". A null fetcher just empties the grid.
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

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and not the image itself.
		return position;
	}

	public ListMode getListMode() {
		return mode;
	}

	public void setListMode(ListMode listMode) {
		this.mode = listMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated once and its three child views are cached in the tag; a recycled
        // cell reuses them, so every branch below must reset each overlay.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.photo_moment_image_grid_item, parent, false);
        	holder = new ViewHolder();
        	holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.photo_moment_image);        	
            holder.checkBackgroundImage = (ImageView) convertView.findViewById(R.id.photo_moment_check_background_image);
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.photo_moment_image_check_image);
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
		PhotoMomentImage item = getItem(position);
		if (item != null) {
			// The thumbnail size is chosen from the ImageView's current width, which is 0 on a
			// freshly inflated view that has not been laid out yet.
			Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(item), 
					holder.thumbnailImage, R.drawable.img_loading_photo_thum, Thumbnail.getNPhotoCroppedThumbnailType(activity, holder.thumbnailImage.getWidth()));
			
            // In normal mode both overlays are hidden. In edit mode the check image always shows,
            // and the tinted background shows only for checked items, so a recycled cell never
            // keeps another item's check.
            if (this.mode.isNormalMode()) {
	            holder.checkImage.setVisibility(View.GONE);
                holder.checkBackgroundImage.setVisibility(View.GONE);
            } else {
            	holder.checkImage.setVisibility(View.VISIBLE);
            	holder.checkImage.setChecked(itemFetcher.isChecked(position));
                if (itemFetcher.isChecked(position)) { 
                	holder.checkBackgroundImage.setVisibility(View.VISIBLE);
                } else {
                	holder.checkBackgroundImage.setVisibility(View.GONE);
                }
            }
		} else {
			// The item is not loaded yet, so the cell shows the loading drawable stretched to fit
			// and hides both overlays. It then asks the fetcher for this position; the presenter's
			// onFetchComplete redraws the grid once data arrives.
			holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
			holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.checkImage.setVisibility(View.GONE);
            holder.checkBackgroundImage.setVisibility(View.GONE);
			itemFetcher.fetch(activity, position);
		}
		return convertView;
	}
	
	private class ViewHolder {
		ImageView thumbnailImage;		
		ImageView checkBackgroundImage;
        CheckableImageView checkImage;
	}

}
