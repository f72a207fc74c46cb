/*
 * Adapter over a PropStat list for search suggestions. The list is held as given: setList swaps it
 * and clear sets it to null, both redraw, and a null list counts as empty. Each row shows a folder
 * icon, or a file icon picked by the extension of the item's href. The name is drawn as HTML from
 * getHilightFileName when that is non-empty, and as the plain name otherwise.
 */
package com.naver.android.ndrive.ui.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Name suggestions while a word is typed: the files and folders of the first search page, with the
 * matched part of each name highlighted.
 */
public class AutoSearchAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Null after clear(), and getCount and getItem treat null as an empty list.
     */
    private ArrayList<PropStat> list;

    public AutoSearchAdapter(Context context, ArrayList<PropStat> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(ArrayList<PropStat> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void clear() {
        this.list = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public PropStat getItem(int position) {
        // Returns null for a null list or an out-of-range position.
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_autosearch_item, parent, false);
        }
        PropStat item = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.search_autosearch_icon);
        TextView name = (TextView) convertView.findViewById(R.id.search_autosearch_name);
        if (item.isFolder()) {
            icon.setImageResource(R.drawable.img_folder);
        } else {
            // The extension comes from the href, not from the shown name.
            icon.setImageResource(NFileUtils.getFileImageResourceId(context, FilenameUtils.getExtension(item.getHref())));
        }
        String highlighted = item.getHilightFileName();
        // StringUtils.isEmpty is true for both null and "", so either falls back to the plain
        // name.
        if (StringUtils.isEmpty(highlighted)) {
            name.setText(item.getName());
        } else {
            // Html.fromHtml turns the markup into styled text, so the matched part is drawn
            // highlighted.
            name.setText(Html.fromHtml(highlighted));
        }
        return convertView;
    }
}
