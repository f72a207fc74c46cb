/*
 * Simpler adapter contract for a grid grouped under headers: each item position maps to a header
 * id, alongside header views and thumbnail loading.
 */
package com.naver.android.ndrive.ui.widget.stickygridheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);

    void loadHeaderThumbnail(int section, ImageView thumb);
}
