/*
 * Shows photo search results in a pull-to-refresh grid. The search parameters arrive in the
 * launching intent as two parallel string lists, "key" and "value". Once base work is done, they
 * are paired into name-value parameters, the SEARCH_PHOTO fetcher from ItemFetchManager is reused
 * or created, and the first page is fetched while a progress indicator shows. Fetcher callbacks
 * update the title count, redraw the adapter and stop the progress and refresh indicators. Tapping
 * a cell stores its position in the fetcher and opens the photo viewer with the SEARCH_PHOTO item
 * type. onDestroy detaches the callback from the fetcher.
 */
package com.naver.android.ndrive.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.search.MySearchPhotoItemFetcher;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoResultActivity extends NDriveBaseActivity {

    /**
     * Lets the anonymous listeners below reach this activity, cast to BaseActivity for fetch
     * calls.
     */
    final Context context = this;

    private PhotoGridAdapter adapter;
    private GridView searchResultGridView;
    private MySearchPhotoItemFetcher itemFetcher;

    private CustomSwipeRefreshLayout refreshLayout;
    /**
     * A pull clears every loaded item and fetches again from position 0; itemFetcher is assigned
     * only in onBaseWorkDone, via initItemFetcher.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            itemFetcher.removeAll();
            itemFetcher.fetch((BaseActivity) context, 0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.search_photo_result_activity);

        // Views are built before any fetcher exists, so the adapter starts with 0 items until
        // initItemFetcher attaches one.
        initViews();
        initActionBar();
    }

    private void initItemFetcher(ArrayList<NameValuePair> params) {
        ItemFetchManager fetchManager = ItemFetchManager.getInstance();
        // A registered fetcher is emptied before it gets the new parameters, so results from an
        // earlier search are not mixed with this one.
        if (fetchManager.hasFetcher(ItemFetchManager.ItemType.SEARCH_PHOTO)) {
            itemFetcher = (MySearchPhotoItemFetcher) fetchManager.getFetcher(ItemFetchManager.ItemType.SEARCH_PHOTO);
            itemFetcher.removeAll();
            itemFetcher.setParams(params);
        } else {
            itemFetcher = new MySearchPhotoItemFetcher(params);
            fetchManager.addFetcher(ItemFetchManager.ItemType.SEARCH_PHOTO, itemFetcher);
        }

        itemFetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
            @Override
            public void onCountChange(int count) {
                // A positive count is written into the title through the search_result_title
                // format string; a count of 0 ends both spinners; negative counts change nothing.
                if (count > 0) {
                    actionbar.setTitleText(String.format(getString(R.string.search_result_title), count));
                } else if (count == 0) {
                    hideProgress();
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFetchComplete() {
                // The grid is redrawn before the spinners stop, so the newly fetched cells appear
                // together with the end of loading.
                adapter.notifyDataSetChanged();

                hideProgress();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFetchAllComplete() {

            }

            @Override
            public void onFetchError(int statusCode, String message) {
                hideProgress();
                refreshLayout.setRefreshing(false);
                // Both indicators are stopped before the error dialog appears.
                showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, message, statusCode);
            }
        });

        // The adapter exists from onCreate, so attaching here also lets setItemFetcher start a
        // fetch from 0 when the fetcher is empty.
        if (adapter != null) {
            adapter.setItemFetcher(itemFetcher);
        }
    }

    private void initViews() {
        refreshLayout = (CustomSwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setEnabled(true);

        adapter = new PhotoGridAdapter(this);
        searchResultGridView = (GridView) this.findViewById(R.id.search_result_gridView);
        searchResultGridView.setAdapter(adapter);
        searchResultGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                startPhotoViewerActivity(position);
            }
        });
        searchResultGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only when position 0 is first visible and its top
                // edge sits exactly at the padding. For example, after a 1 px scroll the top is
                // padding minus 1, so refresh is disabled. With no child laid out yet, the top
                // check counts as true.
                if (view != null && view.getCount() > 0) {
                    boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = true;
                    if (view.getChildAt(0) != null) {
                        topOfFirstItemVisible = view.getChildAt(0).getTop() == view.getPaddingTop();
                    }

                    // pull-to-refresh only when the grid is scrolled to the very top
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);
                    }
                }
            }
        });
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
    }

    protected void startPhotoViewerActivity(int position) {
        // The tapped position is stored in the fetcher before the viewer starts, since only the
        // item type travels in the intent.
        itemFetcher.setPhotoPosition(position);
        Intent intent = new Intent(this, PhotoViewerActivity.class);
        intent.putExtra("item_type", ItemFetchManager.ItemType.SEARCH_PHOTO);
        startActivityForResult(intent, FileOpenHelper.REQCODE_PHOTO_VIEWER);
    }

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

    /**
     * Keys and values are paired by index, e.g. keys [a, b] and values [1, 2] give a=1 and b=2. If
     * the list sizes differ, nothing is fetched and no progress is shown.
     */
    @Override
    public void onBaseWorkDone() {
        Intent intent = getIntent();
        ArrayList<String> arrKey = intent.getStringArrayListExtra("key");
        ArrayList<String> arrValue = intent.getStringArrayListExtra("value");

        if (arrKey.size() == arrValue.size()) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            for (int i = 0; i < arrKey.size(); i++) {
                params.add(new BasicNameValuePair(arrKey.get(i), arrValue.get(i)));
            }

            initItemFetcher(params);

            itemFetcher.fetch((BaseActivity) context, 0);
            showProgress();
        }
    }

    @Override
    public void onBaseWorkFailed() {

    }

    @Override
    public void onDestroy() {
        if (itemFetcher != null) {
            // Detaching the callback stops fetches that finish later from reaching this activity's
            // views.
            itemFetcher.setCallback(null);
        }
        super.onDestroy();
    }
}
