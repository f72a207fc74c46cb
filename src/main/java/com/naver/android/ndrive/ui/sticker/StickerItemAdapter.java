/*
 * Feeds Realm sticker results into a grid with one image cell per sticker, optionally capped by
 * setMaxCount. Each cell loads the sticker's original image URL through Glide with full disk
 * caching. Views are recycled, with a ViewHolder kept in each view's tag.
 */
package com.naver.android.ndrive.ui.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.naver.android.ndrive.database.Sticker;
import com.nhn.android.works.drive.R;

import io.realm.RealmResults;

public class StickerItemAdapter extends BaseAdapter {
    private static final String TAG = StickerItemAdapter.class.getSimpleName();

    private final Context context;
    private final RealmResults<Sticker> stickers;
    /**
     * The default Integer.MAX_VALUE means no cap; getCount takes the smaller value, so 35 results
     * with a cap of 20 show 20 cells.
     */
    private int maxCount = Integer.MAX_VALUE;

    public StickerItemAdapter(Context context, RealmResults<Sticker> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getCount() {
        // Null results give an empty grid.
        return stickers == null ? 0 : Math.min(stickers.size(), maxCount);
    }

    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        // Returns null when there are no results or the position is past their end.
        return stickers != null && position < stickers.size() ? stickers.get(position) : null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view supplies its holder through the tag; a new view, or one without a tag,
        // gets a fresh holder.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sticker_item, parent, false);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        Sticker sticker = (Sticker)getItem(position);
        // Loading into the holder's image replaces any earlier Glide request on that recycled
        // view.
        Glide.with(context).load(sticker.getOriginalImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.stickerImage);

        return convertView;
    }

    public class ViewHolder {
        public ImageView stickerImage;

        public ViewHolder(View convertView) {
            stickerImage = (ImageView) convertView.findViewById(R.id.sticker_image);
        }
    }
}
