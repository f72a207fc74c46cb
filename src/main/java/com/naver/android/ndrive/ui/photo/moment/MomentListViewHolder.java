/*
 * Shared base for moment list rows. It holds the activity, the adapter, an optional click
 * listener, and a type tag that the adapter compares against getItemViewType. Subclasses fill
 * their views in bindView.
 */
package com.naver.android.ndrive.ui.photo.moment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.naver.android.base.BaseActivity;

public abstract class MomentListViewHolder extends RecyclerView.ViewHolder {

    protected static final int HOLDERTYPE_FLASHBACK = 1;
    protected static final int HOLDERTYPE_CLUSTER = 2;
    /**
     * Defaults to the cluster type. A subclass sets the tag it needs in its constructor.
     */
    private int holderType = HOLDERTYPE_CLUSTER;
    protected BaseActivity activity;
    protected MomentListAdapter adapter;
    OnItemClickListener clickListener;

    /**
     * This constructor leaves clickListener null.
     */
    public MomentListViewHolder(BaseActivity activity, View itemView, MomentListAdapter adapter) {
        super(itemView);
        this.activity = activity;
        this.adapter = adapter;
    }

    public MomentListViewHolder(BaseActivity activity, View itemView, MomentListAdapter adapter, OnItemClickListener clickListener) {
        super(itemView);
        this.activity = activity;
        this.adapter = adapter;
        this.clickListener = clickListener;
    }

    protected int getHolderType() {
        return holderType;
    }

    public void setHolderType(int holderType) {
        this.holderType = holderType;
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    /**
     * Called by the adapter on every bind, after the fetcher has been asked to fetch for this
     * position.
     */
    public abstract void bindView(int position, BaseActivity activity);
}
