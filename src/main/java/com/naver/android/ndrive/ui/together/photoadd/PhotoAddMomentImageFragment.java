/*
 * Lists the images of one moment, identified by a content id and catalog type, in a checkable grid
 * and passes the checked image ids to PhotoAddManager to begin adding them to a group. A fetcher
 * keyed by that id and type loads the images, and the grid adapter reads items and checks from it.
 * The fetcher's callbacks drive the empty text, the progress indicator and grid refreshes. The
 * fetcher is rebuilt with cleared checks after base work, on each later resume and on
 * setAlbumInfo. Every check change reports the all-checked state through the injector.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.naver.android.ndrive.data.fetcher.photo.PhotoMomentImageItemFetcher;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.PhotoBaseFragment;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class PhotoAddMomentImageFragment extends NDriveBaseFragment implements TogetherPhotoAddActivity.OnAddTogetherPhoto {
    private static final String TAG = PhotoAddMomentImageFragment.class.getSimpleName();

    @Bind(R.id.scroll_swipe_refresh_layout)
    SwipeRefreshLayout scrollRefreshLayout;
    @Bind(R.id.album_image_grid_view)
    GridView gridView;
    @Bind(R.id.photo_album_empty_text)
    TextView emptyText;
    protected PhotoBaseFragment.PhotoFragmentInjector photoFragmentInjecor           = null;
    private String albumId;
    private String albumCatalogType;
    private String title;
    private PhotoMomentImageItemFetcher                     fetcher;
    private TogetherMomentImageGridAdapter imageGridAdapter;

    /**
     * contentId is kept as albumId and, together with catalogType, selects the fetcher. title is
     * used only as the default title for the add.
     */
    public static PhotoAddMomentImageFragment newInstance(PhotoBaseFragment.PhotoFragmentInjector injector, String contentId, String catalogType, String title) {
        PhotoAddMomentImageFragment fragment = new PhotoAddMomentImageFragment();
        fragment.photoFragmentInjecor = injector;
        fragment.albumId = contentId;
        fragment.albumCatalogType = catalogType;
        fragment.title = title;
        return fragment;
    }

    /**
     * Resuming rebuilds the fetcher, reloading the moment and clearing checks. Before base work is
     * done, the first load waits for onBaseWorkDone.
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

        // initItemFetcher later hands this adapter the current fetcher.
        imageGridAdapter = new TogetherMomentImageGridAdapter((BaseActivity)getActivity());
        gridView.setAdapter(imageGridAdapter);
        gridView.setOnItemClickListener(onItemClickListener);

        return view;
    }


    /**
     * A new id or catalog type gets a fresh fetcher with cleared checks, so earlier selections are
     * not kept.
     */
    public void setAlbumInfo(String albumId, String catalogType, String title) {
        this.albumId = albumId;
        this.albumCatalogType = catalogType;
        this.title = title;
        initItemFetcher();
    }

    /**
     * Clears the fetch history and checks of the moment's fetcher. It then wires callbacks that
     * update the empty text, progress indicator and grid as data arrives.
     */
    private void initItemFetcher() {
        fetcher = PhotoMomentImageItemFetcher.createInstance(albumId, albumCatalogType, true);
        if (fetcher != null) {
            fetcher.clearFetchHistory();
            fetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
                @Override
                public void onCountChange(int totalCount) {
                    // Only a zero count hides progress here. Otherwise onFetchComplete or
                    // onFetchError hides it later.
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

            // A negative count shows progress and waits for callbacks. A count of 0 shows the
            // empty text, and a positive count such as 8 hides it; in both of these cases progress
            // is hidden.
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

        // The adapter reads from the fetcher just returned by createInstance.
        imageGridAdapter.setItemFetcher(fetcher);
    }

    /**
     * Turns the checked images into ids in ascending SparseArray key order. For example, ids 30
     * and 31 give [30, 31], so 30 becomes the cover id in PhotoAddManager. The title must follow
     * setPhotoAddParam, because that call clears it.
     */
    @Override
    public void onAddTogetherAction(int groupId) {
        SparseArray<PhotoMomentImage> checkedList = fetcher.getCheckedItems();
        ArrayList<Long> imageList = new ArrayList<>();
        PhotoMomentImage img;
        for (int i = 0; checkedList.size() > i; i++) {
            img = checkedList.valueAt(i);
            imageList.add((long) img.getImageId());
        }
        PhotoAddManager.getInstance().setPhotoAddParam(groupId, "", null, imageList, null, null);
        PhotoAddManager.getInstance().setDefalutTitle(title);
        PhotoAddManager.startPhotoAddActivity(getActivity());
    }

    /**
     * checkAll waits for every page to load. The fetch-all callback removes itself, checks
     * everything and reports true; progress shows meanwhile.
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
     * No loading is needed, so items are unchecked at once and false is reported.
     */
    public void onUnCheckAll() {
        fetcher.uncheckAll();
        imageGridAdapter.notifyDataSetChanged();
        photoFragmentInjecor.onCheckAll(false);
    }

    /**
     * Toggles the tapped position, redraws the grid and reports whether all items are now checked.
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
