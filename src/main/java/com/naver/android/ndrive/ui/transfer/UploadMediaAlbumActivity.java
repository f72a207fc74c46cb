/*
 * Lists the device's local albums of one media kind, chosen by the file_type launch extra, and
 * opens UploadMediaActivity for the album the user taps. Loading starts only when onBaseWorkDone
 * is called: an UploadMediaLoader fetches the albums, an "all" entry summing them is put first,
 * and then either the list or an empty layout is shown. The launching intent's extras are passed
 * on to the upload screen, and an OK result coming back from it is forwarded and closes this
 * screen.
 */
package com.naver.android.ndrive.ui.transfer;

import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.loader.UploadMediaLoader;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class UploadMediaAlbumActivity extends NDriveBaseActivity {
    private static final String TAG = UploadMediaAlbumActivity.class.getSimpleName();
	
	private static final int REQUEST_CODE_UPLOAD = 3;
	
	private ListView listview;
	
	private int fileType;
	
	private UploadMediaAlbumAdapter albumAdapter;
	
	private LinearLayout uploadMediaAlbumEmptyLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.upload_media_album_activity);
		
		// initData runs first because initActionBar picks the title from fileType.
		initData();
		initViews();
		initActionBar();
	}
	
	private void initData(){
		// file_type defaults to 1; it selects the title, the loader's album type and the type
		// given to the "all" entry.
		fileType = getIntent().getIntExtra("file_type", 1);
	}
	
	private void initViews(){
		listview = (ListView) findViewById(R.id.upload_media_album_list);
		listview.setOnItemClickListener(itemClickListener);
		
		uploadMediaAlbumEmptyLayout = (LinearLayout) findViewById(R.id.upload_media_album_empty_layout);
	}
	
	private void initActionBar(){
		actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);

        int titleResId = 0;
        switch (fileType) {
		case 1:
			titleResId = R.string.photo;
			break;
		case 2:
			titleResId = R.string.video;
			break;
		case 3:
			titleResId = R.string.music;
			break;
		}
        actionbar.setTitleText(titleResId);
	}
	
	private void loadAlbum(){
		UploadMediaLoader loader = null;
		int albumType = 0;
		// The loader takes its own album type code rather than file_type, so each file_type is
		// translated here before the loader is built.
		switch (fileType) {
		case 1:
			albumType = 0;
			break;
		case 2:
			albumType = 1;
			break;
		case 3:
			albumType = 4;
			break;
		}
		loader = new UploadMediaLoader(getApplicationContext(), albumType, null);
		// The listener is registered under id 0 and forceLoad starts the load directly, with no
		// LoaderManager involved, so the listener removes itself when the load completes.
		loader.registerListener(0, loadCompleteListener);
		loader.forceLoad();
	}
	
	private Loader.OnLoadCompleteListener<ArrayList<MediaData>> loadCompleteListener = new Loader.OnLoadCompleteListener<ArrayList<MediaData>>(){
    	@Override
    	public void onLoadComplete(Loader<ArrayList<MediaData>> loader, ArrayList<MediaData> data){
    		// Unregistering first stops the loader from calling back again. The "all" entry is
    		// added before the adapter wraps the list, so position 0 is that entry whenever any
    		// media exists.
    		loader.unregisterListener(this);
    		
    		addAllItem(data);
    		
    		albumAdapter = new UploadMediaAlbumAdapter(getApplicationContext(), data);
            listview.setAdapter(albumAdapter);
            
            setEmptyView();
    	}
    };
    
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_back_button) {
                finish();
            }
        }
    };
    
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Photo and video albums are passed on by bucket_id and music albums by album_id; the
            // "all" entry carries a null bucket id or an album id of 0.
            MediaData item = albumAdapter.getItem(position);
            if (item != null) {
                Intent intent = new Intent(UploadMediaAlbumActivity.this, UploadMediaActivity.class);
                switch (item.getFileType()) {
	            	case 1:
	            		intent.putExtra("bucket_id", item.getBucketId());
                        
                        AceHelper.nClick(TAG, "upp", "selpho", null);
	            		break;
	            	case 2:
	            		intent.putExtra("bucket_id", item.getBucketId());
                        
                        AceHelper.nClick(TAG, "upp", "selmov", null);
	            		break;
	            	case 3:
	            		intent.putExtra("album_id", item.getAlbumId());
                        
                        AceHelper.nClick(TAG, "upp", "selmus", null);
	            		break;
                }
                intent.putExtra("file_type", item.getFileType());
                intent.putExtra("display_name", item.getName());
                
                // putExtras runs after file_type and display_name are set, so any key the
                // launching intent also carries, such as file_type, takes the launching intent's
                // value.
                Intent originIntent = getIntent();
                if(originIntent != null) {
                    intent.putExtras(originIntent);
                }
                startActivityForResult(intent, REQUEST_CODE_UPLOAD);
            }
        }
    };
	
	private void setEmptyView(){
		int count = albumAdapter.getCount();
		if(count > 0){
			uploadMediaAlbumEmptyLayout.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}else{
			uploadMediaAlbumEmptyLayout.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the "all" entry. Counts are summed, and the thumbnail id, data path and date come
	 * from the most recently modified album whose date exceeds the entry's starting value. For
	 * example, albums with counts 3 and 5 give an entry showing 8 with the newer album's
	 * thumbnail.
	 */
	private void addAllItem(ArrayList<MediaData> items){
		MediaData allItem = new MediaData();
		int totalCount = 0;
		for(MediaData item : items){
			totalCount += item.getCount();
			
			if(item.getModifiedDate() > allItem.getModifiedDate()){
				allItem.setId(item.getId());
				allItem.setData(item.getData());
				allItem.setModifiedDate(item.getModifiedDate());
			}
		}
		
		// A total of 0, which includes an empty list, adds no entry, so setEmptyView then shows
		// the empty layout.
		if(totalCount == 0){
			return;
		}
		
		switch (fileType) {
		case 1:
			allItem.setBucketId(null);
			allItem.setName(getString(R.string.transfer_all_photo));
			allItem.setFileType(1);
			break;
		case 2:
			allItem.setBucketId(null);
			allItem.setName(getString(R.string.transfer_all_movie));
			allItem.setFileType(2);
			break;
		case 3:
			allItem.setAlbumId(0L);
			allItem.setName(getString(R.string.transfer_all_music));
			allItem.setFileType(3);
			break;
		}
		allItem.setCount(totalCount);
		
		items.add(0, allItem);
	}

	@Override
	public void onBaseWorkDone() {
		loadAlbum();
	}

	@Override
	public void onBaseWorkFailed() {
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_UPLOAD:
            // Forwards the upload screen's OK result and closes, so the user returns past this
            // list.
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    setResult(resultCode);
                } else {
                    setResult(resultCode, data);
                }
                finish();
            }
        }
    }
}
