/*
 * Adapts a list of MediaData albums to rows that show a thumbnail, a type badge, the album name
 * and its item count. Rows are recycled through a ViewHolder kept in each view's tag, and
 * thumbnails are loaded with Glide from a content URI built from each item's data path.
 */
package com.naver.android.ndrive.ui.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.thumbnail.CenterInsideOnLoadFailedImageViewTarget;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class UploadMediaAlbumAdapter extends BaseAdapter {
    private static final String TAG = UploadMediaAlbumAdapter.class.getSimpleName();
	
	private final Context context;
	private final LayoutInflater inflater;
	private ArrayList<MediaData> items;
	
	public UploadMediaAlbumAdapter(Context context, ArrayList<MediaData> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null, which both getView and the
        // album activity's click handler skip.
        return items == null ? 0 : items.size();
    }

    @Override
    public MediaData getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each item's hashCode rather than from a stored id.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated and its child views cached in a ViewHolder only when no recycled view
        // is offered; a recycled row reuses its cached views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.upload_media_album_item, parent, false);

            holder = new ViewHolder();
            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.upload_media_album_thumbnail_image);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.upload_media_album_type_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.upload_media_album_title_text);
            holder.countText = (TextView) convertView.findViewById(R.id.upload_media_album_count_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaData item = getItem(position);
        if (item != null) {
        	
        	// With no data path, any pending load is cleared and a static placeholder is shown.
        	if(StringUtils.isEmpty(item.getData())){
        		Glide.clear(holder.thumbnailImage);
        		holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
        		holder.typeImage.setVisibility(View.GONE);
        	}else{
        		// Each file type uses the same Glide request with its own placeholder and error
        		// image. Video rows show a play badge and music rows a music badge, while photos
        		// and unknown types hide the badge. Visibility is set in every branch because a
        		// recycled row may still carry a badge from an earlier item.
        		switch (item.getFileType()) {
        		case 1:
        			// The scale type is set on every bind so that a recycled row starts again from
        			// FIT_XY.
        			holder.thumbnailImage.setScaleType(ScaleType.FIT_XY);
        			
        			Glide.with(context)
        			.load(Thumbnail.getContentUri(context, item.getData()))
        			.centerCrop()
        			.placeholder(R.drawable.img_loading_photo_thum)
        			.error(R.drawable.img_loading_photo_thum)
        			.into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));
        			
        			holder.typeImage.setVisibility(View.GONE);
        			break;
        		case 2:
        			holder.thumbnailImage.setScaleType(ScaleType.FIT_XY);
        			
        			Glide.with(context)
        			.load(Thumbnail.getContentUri(context, item.getData()))
        			.centerCrop()
        			.placeholder(R.drawable.img_loading_movie_thum)
        			.error(R.drawable.img_loading_movie_thum)
        			.into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));
        			
        			holder.typeImage.setVisibility(View.VISIBLE);
        			holder.typeImage.setImageResource(R.drawable.btn_phone_video_play);
        			break;
        		case 3:
        			holder.thumbnailImage.setScaleType(ScaleType.FIT_XY);
        			
        			Glide.with(context)
        			.load(Thumbnail.getContentUri(context, item.getData()))
        			.centerCrop()
        			.placeholder(R.drawable.img_loading_music_thum)
        			.error(R.drawable.img_loading_music_thum)
        			.into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));
        			
        			holder.typeImage.setVisibility(View.VISIBLE);
        			holder.typeImage.setImageResource(R.drawable.img_music_thumbnail);
        			break;
				default:
					holder.thumbnailImage.setScaleType(ScaleType.FIT_XY);
        			
        			Glide.with(context)
        			.load(Thumbnail.getContentUri(context, item.getData()))
        			.centerCrop()
        			.placeholder(R.drawable.img_loading_photo_thum)
        			.error(R.drawable.img_loading_photo_thum)
        			.into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));
        			
        			holder.typeImage.setVisibility(View.GONE);
					break;
        		}
        	}
        	
        	holder.titleText.setText(item.getName());
        	// The count is concatenated into a string because an int passed to setText would be
        	// read as a resource id.
        	holder.countText.setText("" + item.getCount());
        }

        return convertView;
    }

	/**
	 * Caches a row's child views so that findViewById runs only once per inflated row.
	 */
	private class ViewHolder {
		private ImageView thumbnailImage;
		private ImageView typeImage;
		private TextView titleText;
		private TextView countText;
	}
}
