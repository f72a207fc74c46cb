/*
 * Shows one album's images in two lists fed by a single AlbumImageItemFetcher: a scroll list and a
 * grid. Each list has its own header with view-mode buttons and an image count, and only one list
 * is visible at a time. The fetcher's callbacks drive the screen. onFetchComplete hides progress,
 * stops both refresh spinners, sets both counts and redraws both adapters, while onFetchError does
 * the same cleanup and shows an error dialog. Pull-to-refresh clears the fetch history and fetches
 * the count again. Returning from the photo viewer redraws from the fetcher's current state.
 */
package com.naver.android.ndrive.ui.photo.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.photo.AlbumImageItemFetcher;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.HeaderGridView;
import com.nhn.android.works.drive.R;

/**
 * The images of one album, as a scroll list or a grid (the moment image screen's layout). A tap
 * opens the photo viewer on the album's fetcher, where an image can be taken out of the album.
 */
public class AlbumImageActivity extends NDriveBaseActivity implements BaseItemFetcher.OnFetchCallback,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Identifies the photo viewer's result in onActivityResult.
     */
    private static final int REQUEST_CODE_PHOTO_VIEWER = 3021;

    private AlbumImageItemFetcher fetcher;

    private CustomSwipeRefreshLayout scrollRefreshLayout;
    private CustomSwipeRefreshLayout gridRefreshLayout;
    private AlbumImageScrollAdapter imageScrollAdapter;
    private AlbumImageGridAdapter imageGridAdapter;
    /**
     * Index 0 belongs to the scroll list's header and index 1 to the grid's header, as filled by
     * initList.
     */
    private CheckBox[] scrollViewButtons = new CheckBox[2];
    private CheckBox[] gridViewButtons = new CheckBox[2];
    private TextView[] numberingTexts = new TextView[2];

    public static void startActivity(BaseActivity context, PhotoAlbum album) {
        startActivity(context, album, false);
    }

    /**
     * With refresh set, the album's images are loaded again, e.g. after images were added to it.
     */
    public static void startActivity(BaseActivity context, PhotoAlbum album, boolean refresh) {
        // The album travels as a Parcelable extra and is read back with getParcelableExtra in
        // onCreate.
        Intent intent = new Intent(context, AlbumImageActivity.class);
        intent.putExtra("album", album);
        intent.putExtra("refresh", refresh);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_moment_image_activity);
        PhotoAlbum album = getIntent().getParcelableExtra("album");

        actionbar.initialize(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.actionbar_back_button) {
                    finish();
                }
            }
        });
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_extra_search_editmode_layout);
        // Search, edit mode and the edit-mode layout below are all hidden, so this screen only
        // browses.
        actionbar.hideSearchButton();
        actionbar.hideEditModeButton();
        actionbar.setTitleText(album.getAlbumName());

        scrollRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.scroll_swipe_refresh_layout);
        gridRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.grid_swipe_refresh_layout);
        findViewById(R.id.photo_edit_mode_layout).setVisibility(View.GONE);

        imageScrollAdapter = new AlbumImageScrollAdapter(this);
        imageGridAdapter = new AlbumImageGridAdapter(this);
        // Index 0 is the scroll list and index 1 is the grid, and the same indexes select the
        // header views in the arrays.
        initList(0, scrollRefreshLayout, (HeaderGridView) findViewById(R.id.photo_moment_image_scroll_view), imageScrollAdapter);
        initList(1, gridRefreshLayout, (HeaderGridView) findViewById(R.id.photo_moment_image_grid_view), imageGridAdapter);

        fetcher = AlbumImageItemFetcher.createInstance(album, true);
        fetcher.setCallback(this);
        if (getIntent().getBooleanExtra("refresh", false)) {
            // Drops what the fetcher has already loaded, before the count check below decides
            // whether to fetch.
            fetcher.removeAll();
        }
        showProgress();
        imageScrollAdapter.setItemFetcher(fetcher);
        imageGridAdapter.setItemFetcher(fetcher);
        // A count of zero or more counts as known, so the lists are drawn at once. A negative
        // count starts a count fetch from position 0.
        if (fetcher.getItemCount() >= 0) {
            onFetchComplete();
        } else {
            fetcher.forceFetchCount(this, 0);
        }
        // The screen always opens on the scroll list.
        showScrollView(true);
    }

    private void initList(int index, CustomSwipeRefreshLayout refreshLayout, HeaderGridView listView, ListAdapter adapter) {
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(this);

        // Each list gets its own inflated header, because one view can't be the header of two
        // lists.
        ViewGroup header = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.photo_image_list_header, null);
        scrollViewButtons[index] = (CheckBox) header.findViewById(R.id.header_scroll_view_button);
        gridViewButtons[index] = (CheckBox) header.findViewById(R.id.header_grid_view_button);
        numberingTexts[index] = (TextView) header.findViewById(R.id.header_numbering_text);
        scrollViewButtons[index].setOnClickListener(viewModeButtonClickListener);
        gridViewButtons[index].setOnClickListener(viewModeButtonClickListener);

        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private View.OnClickListener viewModeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The scroll button selects the scroll list. Any other button using this listener,
            // here the grid button, selects the grid.
            showScrollView(v.getId() == R.id.header_scroll_view_button);
        }
    };

    private void showScrollView(boolean scroll) {
        scrollRefreshLayout.setVisibility(scroll ? View.VISIBLE : View.GONE);
        gridRefreshLayout.setVisibility(scroll ? View.GONE : View.VISIBLE);
        // Both headers are updated, so the hidden list already shows the right mode when it
        // becomes visible.
        for (int i = 0; i < 2; i++) {
            scrollViewButtons[i].setChecked(scroll);
            gridViewButtons[i].setChecked(!scroll);
        }
    }

    /**
     * Loading doesn't wait for base work, because it starts in onCreate.
     */
    @Override
    public void onBaseWorkDone() {
    }

    @Override
    public void onBaseWorkFailed() {
    }

    @Override
    public void onRefresh() {
        // Clears what was fetched before asking for the count again, so a pull reloads the album
        // from position 0.
        fetcher.clearFetchHistory();
        fetcher.forceFetchCount(this, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // As on the moment image screen, HeaderGridView reports item positions without the header.
        if (fetcher.getItem(position) != null) {
            // Stores the tapped position on the shared fetcher before the viewer opens with the
            // fetcher's type, path and owner values.
            fetcher.setPhotoPosition(position);
            PhotoViewerActivity.startActivity(this, REQUEST_CODE_PHOTO_VIEWER, fetcher.getType(), fetcher.getPath(),
                    fetcher.getShareNo(), fetcher.getOwnerId(), fetcher.getOwnerIdx(), fetcher.getOwnerIdc(), fetcher.getOwnership());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PHOTO_VIEWER) {
            // The viewer may have taken images out of the album.
            fetcher.setCallback(this);
            onFetchComplete();
        }
    }

    @Override
    public void onCountChange(int count) {
        // Only an empty result redraws here, which shows a count of 0 and hides progress. Any
        // other count waits for onFetchComplete.
        if (count == 0) {
            onFetchComplete();
        }
    }

    @Override
    public void onFetchComplete() {
        hideProgress();
        scrollRefreshLayout.setRefreshing(false);
        gridRefreshLayout.setRefreshing(false);
        // A negative count is shown as 0: -1 gives "0", and 25 gives "25".
        String count = Integer.toString(Math.max(fetcher.getItemCount(), 0));
        numberingTexts[0].setText(count);
        numberingTexts[1].setText(count);
        imageScrollAdapter.notifyDataSetChanged();
        imageGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFetchAllComplete() {
    }

    @Override
    public void onFetchError(int errorCode, String message) {
        hideProgress();
        scrollRefreshLayout.setRefreshing(false);
        gridRefreshLayout.setRefreshing(false);
        // Shown as a photo-server error with the fetcher's code and message.
        showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, errorCode, message);
    }
}
