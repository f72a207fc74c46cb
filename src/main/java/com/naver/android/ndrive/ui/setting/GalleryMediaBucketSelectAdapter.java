/*
 * Lists media buckets by their display name, one row per entry of the list passed in at
 * construction. The adapter keeps the caller's list reference rather than a copy, and a null list
 * gives no rows. getView reuses rows through a holder stored as the view tag.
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

public class GalleryMediaBucketSelectAdapter extends BaseAdapter {
    
    private final LayoutInflater inflater;
    private final ArrayList<MediaBucketData> bucketList;

    /**
     * public 변수 및 생성자 영역
     */
    public GalleryMediaBucketSelectAdapter(Context context, ArrayList<MediaBucketData> bucketList) {
        inflater = LayoutInflater.from(context);
        this.bucketList = bucketList;
    }

    /**
     * public 함수
     */
    @Override
    public int getCount() {
        return bucketList == null ? 0 : bucketList.size();
    }

    @Override
    public MediaBucketData getItem(int position) {
        // A position at or past the end of the list yields null instead of throwing.
        return bucketList == null ? null : position < bucketList.size() ? bucketList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryMediaBucketHolder holder;
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached, since the list
            // attaches rows itself.
            convertView = inflater.inflate(R.layout.setting_check_list_item, parent, false);
            holder = new GalleryMediaBucketHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GalleryMediaBucketHolder) convertView.getTag();
        }
        final MediaBucketData model = getItem(position);
        // With no data for the position, the row is returned without changing its text.
        if (model == null) {
            return convertView;
        }
        holder.nameTxt.setText(model.getBucketDisplayName());
        return convertView;
    }

    /**
     * inner 클래스
     */
    class GalleryMediaBucketHolder {

        /**
         * Holds the row's name view so recycled rows skip the lookup.
         */
        public TextView nameTxt;
        public GalleryMediaBucketHolder(View view) {
            nameTxt = (TextView) view.findViewById(R.id.setting_txt_list_item);
        }

    }

}
