/*
 * Shows media from one album, or from none when no album id is given, as checkable list rows and
 * reports the selection to the hosting activity. onCreateView wires clicks and calls loadData,
 * whose loader hands its result to a new adapter and then notifies the activity if it implements
 * OnUploadMediaListener. Clicks toggle single rows and report whether every row is checked;
 * onAllItemChecked and getCheckedItem serve the activity's select-all and collect steps.
 */
package com.naver.android.ndrive.ui.transfer;

import android.app.Activity;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.data.loader.UploadMediaLoader;
import com.naver.android.ndrive.data.model.MediaData;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class UploadMediaListFragment extends UploadMediaBaseFragment {

    private static final String TAG = UploadMediaListFragment.class.getSimpleName();

    private ListView uploadList;

    private UploadMediaListAdapter listAdapter;

    /**
     * Null when the activity does not implement the interface; every callback is guarded.
     */
    private OnUploadMediaListener mediaListener;

    public static UploadMediaListFragment newInstance() {
        return new UploadMediaListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mediaListener = (OnUploadMediaListener) activity;
        } catch (ClassCastException e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_media_list_fragment, container, false);

        uploadList = (ListView) view.findViewById(R.id.upload_media_list);
        uploadList.setOnItemClickListener(onItemClickListener);

        // Reads the activity's intent, so it runs only once the fragment is attached.
        loadData();

        return view;
    }

    /**
     * Unregisters itself because each loadData call builds its own loader. If the activity is
     * gone, the result is dropped and listAdapter stays null, so clicks and select-all do nothing.
     */
    private Loader.OnLoadCompleteListener<ArrayList<MediaData>> loadCompleteListener = new Loader.OnLoadCompleteListener<ArrayList<MediaData>>() {
        @Override
        public void onLoadComplete(Loader<ArrayList<MediaData>> loader, ArrayList<MediaData> medias) {
            loader.unregisterListener(this);
            if (getActivity() != null) {
                listAdapter = new UploadMediaListAdapter(getActivity(), medias);
                uploadList.setAdapter(listAdapter);

                if( mediaListener != null ) {
                    mediaListener.onLoadComplete();
                }
            }
        }
    };

    private void loadData() {
        // A missing album_id reads as 0L and is passed on as a null string; any other value is
        // passed as its decimal text, for example 42 becomes "42".
        long albumId = getActivity().getIntent().getLongExtra("album_id", 0L);

        String strAlbumId = null;
        if( albumId != 0L ) {
            strAlbumId = Long.toString(albumId);
        }

        // Loader kind 5 is fixed here; the intent only supplies the album id.
        UploadMediaLoader loader = new UploadMediaLoader(getActivity(), 5, strAlbumId);
        loader.registerListener(0, loadCompleteListener);
        loader.forceLoad();
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listAdapter != null) {
                listAdapter.toggleItemChecked(position);
                if( mediaListener != null ) {
                    boolean isAllChecked = false;
                    // With 3 rows and the third just checked, the count is 3 == 3 and isAllChecked
                    // is true.
                    if( listAdapter.getCheckedCount() == listAdapter.getCount() ) {
                        isAllChecked = true;
                    }
                    mediaListener.onItemClick(position, isAllChecked);
                }
            }
        }
    };

    @Override public void onAllItemChecked( boolean isChecked ) {
        if( listAdapter != null ) {
            listAdapter.allItemChecked(isChecked);
            // Needed because the adapter's allItemChecked does not redraw.
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override public ArrayList<MediaData> getCheckedItem() {
        ArrayList<MediaData> checkedItems = new ArrayList<MediaData>();
        if( listAdapter != null ) {
            // Collected from the last row up, so checked rows 0 and 2 come back as row 2, then row
            // 0.
            for( int position = listAdapter.getCount()-1; position >= 0; position-- ) {
                MediaData item = listAdapter.getItem(position);
                if( item != null && item.isChecked() ) {
                    checkedItems.add(item);
                }
            }
        }
        return checkedItems;
    }
}
