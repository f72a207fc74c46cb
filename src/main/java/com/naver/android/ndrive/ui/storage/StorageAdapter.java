/*
 * Feeds a list widget with local MediaData rows and tracks how many are checked. setItems recounts
 * the checked rows, while toggleItemChecked and allItemChecked adjust the count as they flip
 * flags, so the count matches the items only when checks change through these methods. getView
 * recycles rows through a ViewHolder stored as the view's tag and shows a folder image, a Glide
 * thumbnail for types 1 to 3, or a file icon, with check marks shown only in EDIT mode.
 */
package com.naver.android.ndrive.ui.storage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.thumbnail.CenterInsideOnLoadFailedImageViewTarget;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.ui.widget.CheckableLinearLayout;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class StorageAdapter extends BaseAdapter {

	private static final String TAG = StorageAdapter.class.getSimpleName();

	private final Context context;
	private final LayoutInflater inflater;

	private ArrayList<MediaData> items;

	private ListMode mode = ListMode.NORMAL;
	private int checkedCount = 0;

	public StorageAdapter(Context context, ArrayList<MediaData> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * The list is kept by reference and checked state lives in the MediaData objects, so the count
	 * is rebuilt from them; null gives an empty adapter with count 0.
	 */
	public void setItems(ArrayList<MediaData> items) {
		this.items = items;
		checkedCount = 0;
		if (items != null) {
			for (MediaData item : items) {
				if (item.isChecked()) {
					checkedCount++;
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public MediaData getItem(int position) {
		// Null for a missing list or an out-of-range position, which getView turns into a row left
		// as it was.
		return items == null || position < 0
				|| position >= items.size() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from MediaData.hashCode; unlike getItem, there is no null or range check here.
		return items.get(position).hashCode();
	}

	public ArrayList<MediaData> getItems() {
		return items;
	}

	public void toggleItemChecked(int position) {
		if (items != null) {
			// The count moves before the flag flips: a checked item lowers it by one, an unchecked
			// one raises it.
			MediaData item = items.get(position);
			if (item.isChecked()) {
				checkedCount--;
			} else {
				checkedCount++;
			}
			item.setChecked(!item.isChecked());
			notifyDataSetChanged();
		}
	}

	public void allItemChecked(boolean isChecked) {
		// items must be non-null here. Every item takes the same state, so the count is just the
		// list size or zero; for 12 items, true gives 12.
		for (MediaData item : items) {
			item.setChecked(isChecked);

		}
		if (isChecked == true) {
			checkedCount = items.size();
		} else {
			checkedCount = 0;
		}
	}

	public int getCheckedCount() {
		return checkedCount;
	}

	public ListMode getListMode() {
		return mode;
	}

	/**
	 * Only stores the mode; rows pick it up the next time getView runs.
	 */
	public void setListMode(ListMode listMode) {
		mode = listMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its previous state, so each branch below sets the play icon, size
		// text and separator visibility again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.storage_list_item, parent, false);
			holder = new ViewHolder();
			holder.layout = (CheckableLinearLayout) convertView.findViewById(R.id.storage_item_layout);
			holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.storage_thumbnail_image);
			holder.thumbnailPlayIcon = (ImageView) convertView.findViewById(R.id.storage_thumbnail_video_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.storage_file_name_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.storage_file_date_text);
			holder.sizeText = (TextView) convertView.findViewById(R.id.storage_file_size_text);
			holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.storage_edit_check);
			holder.separator = (View) convertView.findViewById(R.id.storage_separator);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MediaData item = getItem(position);
		if (item != null) {
			if (item.isDirectory()) {
				holder.thumbnailImage.setImageResource(R.drawable.img_folder);
				holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.thumbnailPlayIcon.setVisibility(View.GONE);
				holder.sizeText.setVisibility(View.GONE);
				holder.separator.setVisibility(View.GONE);
			} else {
				String extension = FilenameUtils.getExtension(item.getData());
				int fileIconResId = Thumbnail.getFileIconResId(extension);
				int fileType = NFileUtils.getFileType(extension);

				// Types 1, 2 and 3 load a thumbnail over their own loading image, and only type 2
				// shows the play icon; other types show the static file icon centred.
				switch (fileType) {
					case 1:
						loadMediaThumbnail(holder, item, fileIconResId, R.drawable.img_loading_photo_thum);
						holder.thumbnailPlayIcon.setVisibility(View.GONE);
						break;
					case 2:
						loadMediaThumbnail(holder, item, fileIconResId, R.drawable.img_loading_movie_thum);
						holder.thumbnailPlayIcon.setVisibility(View.VISIBLE);
						break;
					case 3:
						loadMediaThumbnail(holder, item, fileIconResId, R.drawable.img_loading_music_thum);
						holder.thumbnailPlayIcon.setVisibility(View.GONE);
						break;
					default:
						holder.thumbnailImage.setImageResource(fileIconResId);
						holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						holder.thumbnailPlayIcon.setVisibility(View.GONE);
						break;
				}
				holder.separator.setVisibility(View.VISIBLE);
				holder.sizeText.setVisibility(View.VISIBLE);
			}


			holder.layout.setChecked(item.isChecked());
			holder.nameText.setText(item.getFileName());
			holder.dateText.setText(DateConverter.getDefaultDateTime(item.getModifiedDate()));
			holder.sizeText.setText(SpaceUtils.getReadableFileSize(item.getFileSize()));

			// Outside EDIT the row is forced unchecked, overriding the state set above, so a
			// checked item still looks plain in NORMAL mode.
			switch (mode) {
				case EDIT:
					holder.checkImage.setVisibility(View.VISIBLE);
					break;
				case NORMAL:
				default:
					holder.layout.setChecked(false);
					holder.checkImage.setVisibility(View.GONE);
					break;
			}
		}

		return convertView;
	}

	private void loadMediaThumbnail(ViewHolder holder, MediaData item, int fileIconResId, int loadingImageResId) {
		// The loading image is set first so Glide can reuse it as the placeholder; the type's file
		// icon is the error image, and the loaded picture is centre-cropped.
		holder.thumbnailImage.setImageResource(loadingImageResId);
		holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
		Glide.with(context)
				.load(Thumbnail.getContentUri(context, item.getData()))
				.centerCrop()
				.placeholder(holder.thumbnailImage.getDrawable())
				.error(fileIconResId)
				.into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage))
		;
	}

	/**
	 * Keeps a row's child views so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		CheckableLinearLayout layout;
		ImageView thumbnailImage;
		ImageView thumbnailPlayIcon;
		TextView nameText;
		TextView dateText;
		TextView sizeText;
		CheckableImageView checkImage;
		View separator;
	}

}
