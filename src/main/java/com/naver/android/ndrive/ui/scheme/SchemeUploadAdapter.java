/*
 * Feeds a ListView with the files picked for upload, one row per entry showing the name, a
 * readable size and an icon chosen by extension. Each row view is inflated once, and its sub-views
 * are cached in a ViewHolder stored in the view's tag. The adapter keeps the caller's list by
 * reference, so getItems and removeItem work on that same object. The delete button only reports
 * the row position to the registered listener, and the listener decides whether to call
 * removeItem.
 */
package com.naver.android.ndrive.ui.scheme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.ndrive.data.model.scheme.UploadSchemeFileInfo;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class SchemeUploadAdapter extends BaseAdapter {

	public static final String TAG = SchemeUploadAdapter.class.getSimpleName();

	private final Context context;
	private final LayoutInflater inflater;

	private ArrayList<UploadSchemeFileInfo> files;

	private OnSchemeUploadAdapterListener listener;

	public SchemeUploadAdapter(Context context, ArrayList<UploadSchemeFileInfo> files) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.files = files;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return files == null ? 0 : files.size();
	}

	@Override
	public UploadSchemeFileInfo getItem(int position) {
		return files == null ? null : files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<UploadSchemeFileInfo> getItems() {
		return files;
	}

	/**
	 * The list is changed in place and the view is notified even when the list is null.
	 */
	public void removeItem(int position) {
		if (files != null) {
			files.remove(position);
		}

		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.scheme_upload_list_item, parent, false);

			holder = new ViewHolder();
			holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.upload_scheme_list_thumbnail_image);
			holder.titleText = (TextView) convertView.findViewById(R.id.upload_scheme_list_title_text);
			holder.fileSpaceText = (TextView) convertView.findViewById(R.id.upload_scheme_list_file_space_text);
			holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.upload_scheme_list_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UploadSchemeFileInfo item = getItem(position);
		if (item != null) {
			holder.titleText.setText(item.getFileName());

			// Rows are recycled, so the else branch has to restore VISIBLE. Otherwise a reused row
			// would keep the size hidden.
			if (item.getFileSize() == 0) {
				holder.fileSpaceText.setVisibility(View.GONE);
			} else {
				holder.fileSpaceText.setVisibility(View.VISIBLE);
				holder.fileSpaceText.setText(SpaceUtils.getReadableFileSize(item.getFileSize()));
			}

			// The click handler is replaced on every bind, so a recycled row reports its current
			// position. The listener is read at click time, so a listener registered later still
			// gets the click.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDeleteItem(position);
					}
				}
			});


			// For example, "Report.PDF" gives "pdf", and a name without a dot gives an empty
			// extension.
			String ext = FilenameUtils.getExtension(item.getFileName()).toLowerCase();

			holder.thumbnailImage.setImageResource(Thumbnail.getFileIconResId(ext));
			holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		return convertView;
	}

	public void setSchemeUploadAdapterListener(OnSchemeUploadAdapterListener listener) {
		this.listener = listener;
	}

	static final class ViewHolder {
		public ImageView thumbnailImage;
		public TextView titleText;
		public TextView fileSpaceText;
		public ImageButton deleteBtn;
	}

	public interface OnSchemeUploadAdapterListener {
		void onDeleteItem(int position);
	}


}
