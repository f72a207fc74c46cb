/*
 * Drives a RecyclerView tab strip of sticker packages. Position 0 always shows the built-in
 * recent-sticker drawables, while other positions load the package's on or off tab image URLs
 * through Glide. The selected tab shows its "on" image and the indicator. Each holder sends clicks
 * to one shared internal listener, which forwards them to the listener set by
 * setOnStickerPackageItemClickListener, so that listener can be set or replaced after holders
 * exist. setSelectedPosition changes the selection and rebinds every tab.
 */
package com.naver.android.ndrive.ui.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.naver.android.ndrive.database.StickerPackage;
import com.nhn.android.works.drive.R;

import io.realm.RealmResults;

public class StickerPackageTabAdapter extends RecyclerView.Adapter<StickerPackageTabAdapter.ViewHolder> {
    private static final String TAG = StickerPackageTabAdapter.class.getSimpleName();

    private final Context context;
    private final RealmResults<StickerPackage> stickerPackages;

    /**
     * -1 means nothing chosen yet; the first bind turns it into 0, so the first tab starts
     * selected.
     */
    private int selectedPosition = -1;

    private StickerView.OnStickerPackageItemClickListener listener;
    /**
     * Holders keep this forwarder rather than the outer listener, so later listener changes reach
     * holders already created; a null listener drops the click.
     */
    private StickerView.OnStickerPackageItemClickListener internalListener = new StickerView.OnStickerPackageItemClickListener() {
        @Override
        public void onStickerPackageItemClick(View v) {
            if(listener != null) {
                listener.onStickerPackageItemClick(v);
            }
        }
    };

    public StickerPackageTabAdapter(Context context, RealmResults<StickerPackage> stickerPackages) {
        this.context = context;
        this.stickerPackages = stickerPackages;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full rebind clears the old highlight and draws the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickerPackages == null ? 0 : stickerPackages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_tab_item, parent, false);
        ViewHolder holder = new ViewHolder(view, internalListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(stickerPackages != null && position < stickerPackages.size()){
            if (selectedPosition == -1) {
                selectedPosition = 0;
            }

            // Index 0 uses local drawables, but its package entry still counts toward the item
            // total.
            if (position == 0) {
                if(position == selectedPosition) {
                    holder.tabImage.setImageResource(R.drawable.sticker_recent_pressed);
                    holder.indicatorView.setVisibility(View.VISIBLE);
                } else {
                    holder.tabImage.setImageResource(R.drawable.sticker_recent_normal);
                    holder.indicatorView.setVisibility(View.GONE);
                }
            } else {
                StickerPackage stickerPackage = stickerPackages.get(position);
                if(position == selectedPosition){
                    // Selected tabs load the "on" image and show the indicator; others load the
                    // "off" image and hide it.
                    Glide.with(context).load(stickerPackage.getTabOnUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.tabImage);
                    holder.indicatorView.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(context).load(stickerPackage.getTabOffUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.tabImage);
                    holder.indicatorView.setVisibility(View.GONE);
                }
            }

        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View view;
        public ImageView tabImage;
        public View indicatorView;

        private StickerView.OnStickerPackageItemClickListener listener;

        public ViewHolder(View view, StickerView.OnStickerPackageItemClickListener listener) {
            super(view);
            this.view = view;
            // The whole item view is clickable. The click passes the view, not a position, so the
            // receiver must work out which tab was tapped.
            this.view.setOnClickListener(this);

            tabImage = (ImageView) view.findViewById(R.id.sticker_tab_image);
            indicatorView = view.findViewById(R.id.sticker_tab_indicator);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onStickerPackageItemClick(v);
            }
        }
    }

    public void setOnStickerPackageItemClickListener(StickerView.OnStickerPackageItemClickListener listener) {
        this.listener = listener;
    }
}
