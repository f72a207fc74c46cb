package com.naver.android.ndrive.ui.search;

/**
 * Row actions of the search result adapters, by list position.
 */
public interface OnSearchFileItemListener {

    void onSearchFileItemClick(int position);

    void onDownloadFileItem(int position);
}
