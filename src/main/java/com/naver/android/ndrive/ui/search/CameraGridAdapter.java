/*
 * Adapter that shows each DeviceInfo of the given selected list as one cell with its device model.
 * The list is held by reference, so changes made to it appear after notifyDataSetChanged.
 */
package com.naver.android.ndrive.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.android.ndrive.data.model.search.DeviceInfo;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

/**
 * The cameras chosen as a photo search filter, one cell each; the list is the one the camera
 * picker changes.
 */
public class CameraGridAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Not copied, so its size and items are read fresh on each getCount and getView.
     */
    private final ArrayList<DeviceInfo> selectedItems;

    public CameraGridAdapter(Context context, ArrayList<DeviceInfo> selectedItems) {
        this.inflater = LayoutInflater.from(context);
        this.selectedItems = selectedItems;
    }

    @Override
    public int getCount() {
        return selectedItems.size();
    }

    @Override
    public DeviceInfo getItem(int position) {
        return selectedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_camera_grid_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getDeviceModel());
        return convertView;
    }
}
