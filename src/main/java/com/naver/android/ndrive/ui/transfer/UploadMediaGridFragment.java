/*
 * Shows device media as a checkable grid and reports the selection to the hosting activity.
 * onCreateView wires the click listener and calls loadData, which builds a loader from the
 * launching intent's extras. When the load completes, a new adapter is set and the activity, if it
 * implements OnUploadMediaListener, is told. Each click toggles one item and reports whether all
 * are now checked. The activity drives select-all through onAllItemChecked and collects the result
 * with getCheckedItem.
 */
package com.naver.android.ndrive.ui.transfer;

import android.app.Activity;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.data.loader.UploadMediaLoader;
import com.naver.android.ndrive.data.model.MediaData;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class UploadMediaGridFragment extends UploadMediaBaseFragment {

    private static final String TAG = UploadMediaGridFragment.class.getSimpleName();

    private GridView gridView;

    private UploadMediaGridAdapter gridAdapter;

    /**
     * Stays null when the activity does not implement the interface; every use checks for null
     * first.
     */
    private OnUploadMediaListener mediaListener;

    public static UploadMediaGridFragment newInstance() {
        return new UploadMediaGridFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is only logged, so the grid still works without callbacks.
            mediaListener = (OnUploadMediaListener) activity;
        } catch (ClassCastException e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_media_grid_fragment, container, false);

        gridView = (GridView) view.findViewById(R.id.upload_media_grid);
        gridView.setOnItemClickListener(onItemClickListener);

        // Loading starts on every view creation and reads the activity's intent, so the fragment
        // must already be attached.
        loadData();

        return view;
    }

    /**
     * Each loader reports once: the listener unregisters itself, and loadData builds a new loader
     * every call. If the fragment has lost its activity by then, the result is dropped and the
     * adapter stays null.
     */
    private Loader.OnLoadCompleteListener<ArrayList<MediaData>> loadCompleteListener = new Loader.OnLoadCompleteListener<ArrayList<MediaData>>() {
        @Override
        public void onLoadComplete(Loader<ArrayList<MediaData>> loader, ArrayList<MediaData> medias) {
            loader.unregisterListener(this);
            if (getActivity() != null) {
                // A fresh adapter replaces any earlier one, so the checked count restarts at 0.
                gridAdapter = new UploadMediaGridAdapter(getActivity(), medias);
                gridView.setAdapter(gridAdapter);

                if( mediaListener != null ) {
                    mediaListener.onLoadComplete();
                }
            }
        }
    };

    public void loadData() {
        // A missing file_type extra reads as 1; bucket_id may be null.
        int fileType = getActivity().getIntent().getIntExtra("file_type", 1);
        String bucketId = getActivity().getIntent().getStringExtra("bucket_id");

        UploadMediaLoader loader = null;

        // file_type 2 maps to loader kind 3; every other value, including the default 1, maps to
        // kind 2.
        switch (fileType) {
            case 2:
                loader = new UploadMediaLoader(getActivity(), 3, bucketId);
                break;

            default:
                loader = new UploadMediaLoader(getActivity(), 2, bucketId);
                break;
        }

        // The listener is registered before forceLoad so that it is in place when the result is
        // delivered.
        loader.registerListener(0, loadCompleteListener);
        loader.forceLoad();
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (gridAdapter != null) {
                gridAdapter.toggleItemChecked(position);
                if( mediaListener != null ) {
                    boolean isAllChecked = false;
                    // Read after the toggle: with 5 items, checking the fifth gives 5 == 5 and
                    // true, and unchecking any one drops it back to false.
                    if( gridAdapter.getCheckedCount() == gridAdapter.getCount() ) {
                        isAllChecked = true;
                    }
                    mediaListener.onItemClick(position, isAllChecked);
                }
            }
        }
    };

    @Override public void onAllItemChecked( boolean isChecked ) {
        if( gridAdapter != null ) {
            gridAdapter.allItemChecked(isChecked);
            // The adapter's allItemChecked does not redraw, so this call refreshes the grid.
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override public ArrayList<MediaData> getCheckedItem() {
        ArrayList<MediaData> checkedItems = new ArrayList<MediaData>();
        if( gridAdapter != null ) {
            // Walks from the last position down, so the result is in reverse order: checked
            // positions 1 and 4 come back as item 4, then item 1. An empty list is returned when
            // nothing is loaded.
            for( int position = gridAdapter.getCount()-1; position >= 0; position-- ) {
                MediaData item = gridAdapter.getItem(position);
                if( item != null && item.isChecked() ) {
                    checkedItems.add(item);
                }
            }
        }
        return checkedItems;
    }
}
