/*
 * Shows the images of one photo album in a checkable grid and passes the checked image ids to
 * PhotoAddManager to start adding them to a group. A fetcher built for the album loads the images,
 * and the grid adapter reads its items and checked state from that same fetcher. The fetcher's
 * callbacks switch the empty text and progress indicator and refresh the grid. The fetcher is
 * rebuilt, with checks cleared, when base work finishes, on each later resume and when
 * setAlbumInfo switches albums. Check-all, uncheck-all and single taps each report the all-checked
 * state through the injector.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.core.NDriveBaseFragment;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.photo.AlbumImageItemFetcher;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImage;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.PhotoBaseFragment;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class PhotoAddAlbumImageFragment extends NDriveBaseFragment implements TogetherPhotoAddActivity.OnAddTogetherPhoto {
    private static final String TAG = PhotoAddAlbumImageFragment.class.getSimpleName();

    @Bind(R.id.scroll_swipe_refresh_layout)
    CustomSwipeRefreshLayout scrollRefreshLayout;
    @Bind(R.id.album_image_grid_view)
    GridView gridView;
    @Bind(R.id.photo_album_empty_text)
    TextView emptyText;
    protected PhotoBaseFragment.PhotoFragmentInjector photoFragmentInjecor           = null;
    protected PhotoAlbum                              albumInfo = null;
    private String title;
    private AlbumImageItemFetcher                     fetcher;
    private TogetherAlbumImageGridAdapter imageGridAdapter;

    /**
     * Injector and album are kept on the instance, not in arguments. albumInfo must be non-null,
     * because its name is read at once as the title later handed to PhotoAddManager.
     */
    public static PhotoAddAlbumImageFragment newInstance(PhotoBaseFragment.PhotoFragmentInjector injector, PhotoAlbum albumInfo) {
        PhotoAddAlbumImageFragment fragment = new PhotoAddAlbumImageFragment();
        fragment.photoFragmentInjecor = injector;
        fragment.albumInfo = albumInfo;
        fragment.title = albumInfo.getAlbumName();
        return fragment;
    }


    /**
     * Each return to the fragment rebuilds the fetcher, reloading the album and dropping any
     * checks. Until base work is done, the first load is left to onBaseWorkDone.
     */
    @Override public void onResume() {
        super.onResume();
        if(isBaseWorkDone()) {
            initItemFetcher();
        }
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        initItemFetcher();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.together_album_image_fragment, container, false);
        ButterKnife.bind(this, view);

        // This adapter is the one initItemFetcher later points at the current fetcher.
        imageGridAdapter = new TogetherAlbumImageGridAdapter((BaseActivity)getActivity());
        gridView.setAdapter(imageGridAdapter);
        gridView.setOnItemClickListener(onItemClickListener);

        return view;
    }


    /**
     * Switching albums replaces the title and rebuilds the fetcher, whose checks are cleared, so
     * selections from the previous album do not carry over.
     */
    public void setAlbumInfo(PhotoAlbum albumInfo) {
        this.albumInfo = albumInfo;
        this.title = albumInfo.getAlbumName();
        initItemFetcher();
    }

    /**
     * Resets the fetch history and checks of the album's fetcher. It then installs callbacks that
     * keep the empty text, progress indicator and grid in step with what is loaded.
     */
    private void initItemFetcher() {
        fetcher = AlbumImageItemFetcher.createInstance(albumInfo, true);
        if (fetcher != null) {
            fetcher.clearFetchHistory();
            fetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
                @Override
                public void onCountChange(int totalCount) {
                    // Progress is hidden here only for a zero count. For a non-zero count the
                    // indicator stays until onFetchComplete or onFetchError.
                    if (totalCount == 0) {
                        hideProgress();
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFetchComplete() {
                    hideProgress();
                    if(imageGridAdapter != null) {
                        imageGridAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFetchAllComplete() {
                }

                @Override
                public void onFetchError(int errorCode, String errorMsg) {
                    hideProgress();
                    showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, errorMsg, errorCode);
                }
            });
            fetcher.clearCheckedItems();

            // A negative count shows progress and leaves the rest to the callbacks. A count of 0
            // shows the empty text, and a positive count such as 12 hides it; in both of these
            // cases progress is hidden at once.
            if (fetcher.getItemCount() < 0) {
                showProgress(true);
            } else {
                if (fetcher.getItemCount() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                hideProgress();
            }
        }

        // The adapter takes whichever fetcher createInstance just returned.
        imageGridAdapter.setItemFetcher(fetcher);
    }

    /**
     * Collects the ids of the checked images in SparseArray key order. For example, checked ids 15
     * and 22 give [15, 22], and PhotoAddManager then takes 15 as the cover. The title is set after
     * setPhotoAddParam, because that call clears the stored title.
     */
    @Override
    public void onAddTogetherAction(int groupId) {
        SparseArray<PhotoAlbumImage> checkedList = fetcher.getCheckedItems();
        ArrayList<Long> imageList = new ArrayList<>();
        PhotoAlbumImage img;
        for (int i = 0; checkedList.size() > i; i++) {
            img = checkedList.valueAt(i);
            imageList.add((long) img.getImageId());
        }
        PhotoAddManager.getInstance().setPhotoAddParam(groupId, "", null, imageList, null, null);
        PhotoAddManager.getInstance().setDefalutTitle(title);
        PhotoAddManager.startPhotoAddActivity(getActivity());
    }

    /**
     * Checking all needs every page loaded, so checkAll runs in the fetch-all callback, which
     * first detaches itself; the progress indicator covers the wait.
     */
    public void onCheckAll() {
        showProgress(true);
        fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
            @Override
            public void onFetchAllComplete() {
                hideProgress();
                fetcher.setFetchAllCallback(null);
                fetcher.checkAll();
                photoFragmentInjecor.onCheckAll(true);
            }
        });
        fetcher.fetchAll((BaseActivity) getContext());
        imageGridAdapter.notifyDataSetChanged();
    }

    /**
     * Unchecking needs no loading, so it runs at once and reports false.
     */
    public void onUnCheckAll() {
        fetcher.uncheckAll();
        imageGridAdapter.notifyDataSetChanged();
        photoFragmentInjecor.onCheckAll(false);
    }

    /**
     * A tap toggles the item at that grid position, redraws the grid and reports whether every
     * item is now checked.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            fetcher.toggleChecked(position);
            imageGridAdapter.notifyDataSetChanged();
            photoFragmentInjecor.onCheckAll(fetcher.isAllChecked());
        }
    };
}
