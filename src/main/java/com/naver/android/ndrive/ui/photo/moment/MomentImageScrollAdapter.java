/*
 * Supplies scroll-strip cells for a moment's images from a PhotoMomentImageItemFetcher. It works
 * the same way as MomentImageGridAdapter, but each cell holds only a thumbnail, with no list mode
 * or check overlays. Setting a fetcher starts the first fetch when it reports zero or fewer items
 * and then redraws. getView asks the fetcher again for any position it cannot yet return.
 * Thumbnails use the resized thumbnail type instead of the cropped, width-based one the grid uses.
 */
package com.naver.android.ndrive.ui.photo.moment;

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
import com.nhn.android.works.drive.R;

public class MomentImageScrollAdapter extends BaseAdapter {
	private static final String TAG = MomentImageScrollAdapter.class.getSimpleName();
	private final BaseActivity activity;
	private final LayoutInflater inflater;
	private PhotoMomentImageItemFetcher itemFetcher;
	
	public MomentImageScrollAdapter(BaseActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public void setItemFetcher(PhotoMomentImageItemFetcher itemFetcher) {
		this.itemFetcher = itemFetcher;
		
		// A count of zero or less starts a fetch from position 0 before the redraw.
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
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated once and its thumbnail view cached in the tag for recycled cells.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.photo_image_scroll_item, parent, false);
        	holder = new ViewHolder();
        	holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.photo_moment_image);        	
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
		PhotoMomentImage item = getItem(position);
		if (item != null) {
			Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(item), 
					holder.thumbnailImage, R.drawable.img_loading_photo_thum, Thumbnail.getNphotoResizedThumbnailType(activity, true));
		} else {
			// Until the item loads, the cell shows the loading drawable stretched to fit and asks
			// the fetcher for this position.
			holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
			holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
			itemFetcher.fetch(activity, position);
		}
		return convertView;
	}
	
	private class ViewHolder {
		ImageView thumbnailImage;		
	}

}
