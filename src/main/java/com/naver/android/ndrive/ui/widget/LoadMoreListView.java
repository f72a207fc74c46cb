package com.naver.android.ndrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for the next page when the user scrolls to its end while the load-more
 * footer is shown. One request is made at a time: the next comes only after loadCompleted().
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private View loadMoreLayout;
    private boolean loadMoreShown;
    private boolean loading;

    public LoadMoreListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    /** Adds the footer inflated from layoutId; it stays hidden until showLoadMoreLayout(). */
    public void setLoadMoreLayout(Context context, int layoutId) {
        loadMoreLayout = LayoutInflater.from(context).inflate(layoutId, this, false);
        addFooterView(loadMoreLayout, null, false);
        hideLoadMoreLayout();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /** There is a next page: show the footer and allow the next request. */
    public void showLoadMoreLayout() {
        loadMoreShown = true;
        if (loadMoreLayout != null) {
            loadMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    /** No next page: hide the footer; no more requests are made. */
    public void hideLoadMoreLayout() {
        loadMoreShown = false;
        if (loadMoreLayout != null) {
            loadMoreLayout.setVisibility(View.GONE);
        }
    }

    /** The page asked for has arrived (or failed); the next end of list asks again. */
    public void loadCompleted() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onLoadMoreListener == null || !loadMoreShown || loading || visibleItemCount == 0) {
            return;
        }
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
