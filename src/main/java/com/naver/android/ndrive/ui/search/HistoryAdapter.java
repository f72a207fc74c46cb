package com.naver.android.ndrive.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.works.drive.R;

/**
 * Recent search words, newest first: the array is in the order they were added (oldest first), so
 * the last position shows the oldest word. A tap on a row searches the word again, its delete
 * button removes it.
 */
public class HistoryAdapter extends BaseAdapter {

    public interface OnHistoryItemDelListener {
        void onDelHistoryItem(String query);

        void onHistoryItemChanged(int itemCount);

        void onHistoryItemClick(String query);
    }

    private final LayoutInflater inflater;
    private final OnHistoryItemDelListener listener;
    private String[] items;

    public HistoryAdapter(Context context, String[] items, OnHistoryItemDelListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        refreshListItems(items);
    }

    /**
     * Shows the given words and reports their count to the listener.
     */
    public void refreshListItems(String[] items) {
        this.items = items == null ? new String[0] : items;
        notifyDataSetChanged();
        listener.onHistoryItemChanged(getCount());
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return position < 0 || position >= items.length ? null : items[items.length - 1 - position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_history_item, parent, false);
        }
        final String query = getItem(position);
        ((TextView) convertView.findViewById(R.id.search_history_item_text)).setText(query);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHistoryItemClick(query);
            }
        });
        ImageView deleteButton = (ImageView) convertView.findViewById(R.id.search_history_item_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelHistoryItem(query);
            }
        });
        return convertView;
    }
}
