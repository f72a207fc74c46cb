/*
 * Adapter over the given list of upload files for the scheme upload result screen. Each row shows
 * the file name, an icon chosen from the lowercased extension and a state line chosen by the
 * file's status, and failed rows add a retry button. getItems returns the same list the adapter
 * draws, so a caller can update entries and call notifyDataSetChanged. A retry tap hands the row
 * position to the listener set through setSchemeUploadResultAdapterListener.
 */
package com.naver.android.ndrive.ui.scheme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.ndrive.data.model.scheme.UploadSchemeFileInfo;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Rows of the scheme upload result screen: each file with its state (waiting, uploading with the share sent,
 * uploaded with the time, failed with the error code) and, for a failed file, a retry button that reports its
 * position to the listener.
 */
public class SchemeUploadResultAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Never null, because a null argument is replaced by an empty list. The list is held as
     * passed, not copied.
     */
    private final ArrayList<UploadSchemeFileInfo> files;

    /**
     * May be null, and retry taps are then ignored.
     */
    private SchemeUploadResultAdapterListener listener;

    /**
     * isOwner and isGroupFolder tell where the files go; a row looks the same in every folder.
     */
    public SchemeUploadResultAdapter(Context context, ArrayList<UploadSchemeFileInfo> files, boolean isOwner, boolean isGroupFolder) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.files = files == null ? new ArrayList<UploadSchemeFileInfo>() : files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public UploadSchemeFileInfo getItem(int position) {
        return position >= 0 && position < files.size() ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<UploadSchemeFileInfo> getItems() {
        // Returns the live list, not a copy.
        return files;
    }

    public void setSchemeUploadResultAdapterListener(SchemeUploadResultAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.links_scheme_upload_result_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.links_result_icon);
        TextView name = (TextView) convertView.findViewById(R.id.links_result_name);
        TextView state = (TextView) convertView.findViewById(R.id.links_result_state);
        Button retry = (Button) convertView.findViewById(R.id.links_result_retry);

        UploadSchemeFileInfo item = getItem(position);
        if (item == null) {
            return convertView;
        }
        name.setText(item.getFileName());
        // Lowercasing the extension makes "IMG.JPG" and "img.jpg" both look up "jpg".
        icon.setImageResource(Thumbnail.getFileIconResId(FilenameUtils.getExtension(item.getFileName()).toLowerCase()));

        // Rows are recycled, so the button is hidden before the switch, and only the status 5
        // branch shows it again.
        retry.setVisibility(View.GONE);
        switch (item.getStatus()) {
            // Status 1 shows the done text with the file's last date.
            case 1:
                state.setText(context.getString(R.string.links_upload_done, DateConverter.getDefaultDateTime(item.getLastDate())));
                break;
            // Status 5 shows the failed text with the error code, plus the retry button.
            case 5:
                state.setText(context.getString(R.string.links_upload_failed, item.getErrorCode()));
                retry.setVisibility(View.VISIBLE);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // position is the final argument of getView, so each listener reports
                            // the row it was bound for.
                            listener.onRetryButtonClick(position);
                        }
                    }
                });
                break;
            // Status 6 shows the readable progress bytes over the readable file size.
            case 6:
                state.setText(context.getString(R.string.links_upload_progress, SpaceUtils.getReadableFileSize(item.getProgress()),
                        SpaceUtils.getReadableFileSize(item.getFileSize())));
                break;
            // Any other status shows the plain uploading text.
            default:
                state.setText(R.string.scheme_uploading);
                break;
        }
        return convertView;
    }

    public interface SchemeUploadResultAdapterListener {
        void onRetryButtonClick(int position);
    }
}
