/*
 * Supplies the folder rows for the auto upload target list, showing each MediaBucketData's display
 * name through a view holder that is reused across rows.
 */
package com.naver.android.ndrive.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.android.ndrive.data.model.setting.MediaBucketData;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class SettingAutoUploadTargetFolderAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<MediaBucketData> folders;

    public SettingAutoUploadTargetFolderAdapter(Context context, ArrayList<MediaBucketData> folders) {
        this.inflater = LayoutInflater.from(context);
        this.folders = folders;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
     */
    public void setFolders(ArrayList<MediaBucketData> folders) {
        this.folders = folders;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public MediaBucketData getItem(int position) {
        // Positions at or past the end return null, which both getView and the item click handler
        // check for.
        return folders != null && position < folders.size() ? folders.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettinsAutoUploadTargetFolderHolder holder = null;

        // New rows are inflated once and tagged with their holder; recycled rows reuse the tagged
        // holder instead of looking up the text view again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_check_list_item, parent, false);
            holder = new SettinsAutoUploadTargetFolderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SettinsAutoUploadTargetFolderHolder)convertView.getTag();
        }

        MediaBucketData item = getItem(position);
        if (item != null) {
            holder.folderName.setText(item.getBucketDisplayName());
        }

        return convertView;
    }

    private class SettinsAutoUploadTargetFolderHolder  {
        public TextView folderName;

        public SettinsAutoUploadTargetFolderHolder(View view) {
            folderName = (TextView)view.findViewById(R.id.setting_txt_list_item);
        }
    }
}
