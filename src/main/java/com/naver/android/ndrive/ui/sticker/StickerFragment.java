/*
 * Shows one sticker package as a grid loaded from Realm, with a tap-to-preview overlay. onResume
 * reads the package_id argument, queries the stickers and installs a fresh adapter. Tapping a cell
 * shows an enlarged preview placed over that cell, and tapping the preview reports the sticker to
 * the item-click listener. The preview is hidden on scroll, pause, visibility change and after a
 * pick, and the preview listener is told each time with null. The id "RECENT" selects recently
 * used stickers instead of one package.
 */
package com.naver.android.ndrive.ui.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.database.Sticker;
import com.nhn.android.works.drive.R;

import io.realm.Realm;
import io.realm.RealmResults;

public class StickerFragment extends Fragment {
    private static final String TAG = StickerFragment.class.getSimpleName();

    private GridView stickerGridView;

    private String packageId;
    /**
     * Kept open while stickers is in use, because Realm results stop being readable once their
     * instance closes; it is closed in onDestroy.
     */
    private Realm realm;
    private RealmResults<Sticker> stickers;
    private StickerItemAdapter stickerAdapter;

    private View previewBackground;
    private RelativeLayout previewFrame;
    private ImageView previewImage;
    /**
     * Index of the sticker in the open preview, or -1 when none is shown; the preview click checks
     * it before acting.
     */
    private int previewPosition = -1;

    private StickerView.OnStickerItemClickListener listener;
    private StickerView.OnStickerPreviewListener previewListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.sticker_page, container, false);

        stickerGridView = (GridView) rootView.findViewById(R.id.sticker_gridview);
        stickerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps before results load or past the end of the current results.
                if(stickers != null && position < stickers.size()) {
                    if (previewListener != null) {
                        Sticker sticker = stickers.get(position);
                        previewListener.onStickerPreview(sticker);
                    }
                    showPreview(position, view);
                }
            }
        });
        stickerGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both scroll callbacks close the preview, since its position was computed from
                // the cell's place before scrolling.
                hidePreview();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                hidePreview();
            }
        });

        TextView emptyTextView = (TextView) rootView.findViewById(R.id.empty_gridview);
        if (StringUtils.equals(packageId, "RECENT")) {
            emptyTextView.setText(R.string.no_recently_used_sticker);
        } else {
            emptyTextView.setText(R.string.no_recently_used_sticker);
        }
        // The grid shows this text instead of cells whenever the adapter reports zero items.
        stickerGridView.setEmptyView(emptyTextView);

        previewBackground = rootView.findViewById(R.id.preview_background);
        previewFrame = (RelativeLayout) rootView.findViewById(R.id.preview_frame);

        previewImage = (ImageView) rootView.findViewById(R.id.preview_image);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while a preview is open and its index is still inside the results. It
                // reports version, package id and number, then closes the preview.
                if(previewPosition >= 0 && stickers != null && previewPosition < stickers.size()){
                    Sticker sticker = stickers.get(previewPosition);
                    if (listener != null) {
                        listener.onStickerItemClick(sticker.getVersion(), sticker.getPackageId(), sticker.getNo());
                    }
                    hidePreview();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, then the data is requeried and the adapter replaced, so returning
        // to the page shows current database contents; the fragment needs arguments set.
        packageId = getArguments().getString("package_id");

        loadStickers();
        setAdapter();

    }

    @Override
    public void onPause() {
        super.onPause();
        hidePreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            // Closing invalidates stickers; nulling the field keeps a later loadStickers from
            // closing the same instance again.
            realm.close();
            realm = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        hidePreview();
    }

    private void loadStickers() {
        if (realm != null) {
            // Closes the previous instance before opening another, so each resume leaves one
            // instance open.
            realm.close();
        }
        realm = Realm.getDefaultInstance();
        if (StringUtils.equals(packageId, "RECENT")) {
            // Recent means used within the last 10 days: 10*24*60*60*1000L is 864,000,000 ms, and
            // the L keeps the product in long. Results come newest first.
            stickers = realm.where(Sticker.class).greaterThan("useMillis", System.currentTimeMillis() - 10*24*60*60*1000L).findAllSorted("useMillis", false);
        } else {
            // Stickers of one package in ascending order; an empty package resets the stored
            // sticker version to -1.
            stickers = realm.where(Sticker.class).equalTo("packageId", packageId).findAllSorted("order");

            if(stickers.size() == 0) {
                StickerUtils.setVersion(getActivity(), -1); // refresh
            }
        }
    }

    private void setAdapter() {
        stickerAdapter = new StickerItemAdapter(getActivity(), stickers);
        if (StringUtils.equals(packageId, "RECENT")) {
            // The recent page shows at most 20 cells even if more stickers qualify.
            stickerAdapter.setMaxCount(20);
        }
        // The adapter is built even when no grid view exists yet.
        if (stickerGridView != null) {
            stickerGridView.setAdapter(stickerAdapter);
        }
    }

    /**
     * Does nothing unless the layout has a preview background. It records the position, places the
     * frame over the tapped cell, and loads the full image through Glide with full disk caching.
     */
    private void showPreview(int position, View view) {
        if (previewBackground != null) {
            previewPosition = position;
            previewBackground.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
            params.leftMargin = calculateX(view.getLeft(), view.getWidth());
            params.topMargin = calculateY(view.getTop(), view.getHeight());
            previewFrame.setLayoutParams(params);

            Sticker sticker = stickers.get(position);

            Glide.with(getActivity()).load(sticker.getOriginalImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(previewImage);
        }
    }

    /**
     * Centres the 140dp preview horizontally over the cell, clamped between 0 and the grid's right
     * edge minus the preview width. At density 2, a cell at x=300 with w=100 gives a 280px
     * preview: 300-(280-100)/2=210, then min(210, 480-280) with a right edge of 480 gives 200.
     */
    private int calculateX(int x, int w) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int previewWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, metrics);
        int calcX = x - (previewWidth - w)/2;
        return Math.max(0, Math.min(calcX, stickerGridView.getRight()-previewWidth));
    }

    /**
     * Same centring for the 120dp preview height, clamped between 0 and the grid's bottom minus
     * the preview height.
     */
    private int calculateY(int y, int h) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int previewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, metrics);
        int calcY = y - (previewHeight - h)/2;
        return Math.max(0, Math.min(calcY, stickerGridView.getBottom()-previewHeight));
    }

    /**
     * Always clears the position, but notifies the preview listener only when the layout exists.
     * Repeated calls, such as during scrolling, notify it each time.
     */
    private void hidePreview(){
        previewPosition = -1;
        if(previewBackground != null) {
            previewBackground.setVisibility(View.GONE);
            if(previewListener != null) {
                previewListener.onStickerPreview(null);
            }
        }
    }

    public void setOnStickerItemClickListener(StickerView.OnStickerItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnStickerPreviewListener(StickerView.OnStickerPreviewListener previewListener) {
        this.previewListener = previewListener;
    }

}
