/*
 * Adapter contract for a grid grouped under headers: it supplies header views, the header count,
 * each header's item count, and loads a header's thumbnail.
 */
package com.naver.android.ndrive.ui.widget.stickygridheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    int getNumHeaders();

    int getCountForHeader(int headerNumber);
    
    void loadHeaderThumbnail(int section, ImageView thumb);
}
