/*
 * Lets the user pick photos, videos or music from one local album and upload them to a chosen
 * drive folder. Launch extras give the album title, the file type that picks a grid or list
 * fragment, and the destination folder and share details; onCreate reads them in the order views,
 * action bar, fragment, data. The fragment reports loading and selection back through
 * OnUploadMediaListener, which keeps the upload button and check-all state in step. An upload runs
 * an UploadWorker through WorkerManager and then opens the upload list. An OK result from any
 * activity started with a code other than the folder picker's closes this screen with that result.
 */
package com.naver.android.ndrive.ui.transfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager.ItemType;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.transfer.UploadWorker;
import com.naver.android.ndrive.ui.common.FindFolderActivity;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

/**
 * 업로드 > 사진,비디오,음악 묶음
 */
public class UploadMediaActivity extends NDriveBaseActivity implements UploadMediaBaseFragment.OnUploadMediaListener {
    private static final String TAG = UploadMediaActivity.class.getSimpleName();
	
	/**
	 * Request code for the folder picker; onActivityResult handles it apart from every other code,
	 * which it forwards as this screen's own result.
	 */
	private static final int REQUEST_CODE_FIND_FOLDER = 100;
	/**
	 * Used when opening the upload list after an upload, so its result falls to the default branch
	 * of onActivityResult.
	 */
	private static final int REQUEST_CODE_UPLOAD = 3;
	
	/**
	 * Destination folder state: initData fills it from launch extras, onActivityResult replaces it
	 * from the folder picker, and doUpload and doFolderChange read it. ownerName and ownership are
	 * set only from a picker result, so they stay null until a folder is picked.
	 */
	private ItemType itemType;
	private String fetchPath;
	private long shareNo;
	private String ownerId;
	private String ownerIdx;
	private String ownerIdc;
	private String ownerName;
    private String ownership;
    private String shareName;

	private TextView folderText;
    private Button uploadButton;

    private UploadMediaBaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.upload_media_activity);
        
        // initViews must run before initData, which writes the folder label into folderText.
        initViews();
        initActionBar();
        initFragment();
    	initData();
    }

    private void initViews(){
    	folderText = (TextView) findViewById(R.id.upload_media_folder_text);
    	
    	Button folderChangeButton = (Button) findViewById(R.id.upload_media_folder_change_layout);
        folderChangeButton.setOnClickListener(onClickListener);

        uploadButton = (Button) findViewById(R.id.upload_media_up_button);
        // Starts enabled; setEnableUploadButton corrects it once the fragment reports that its
        // load is complete.
        uploadButton.setEnabled(true);
        uploadButton.setOnClickListener(onClickListener);
    }
    
    private void initActionBar() {
    	actionbar.initialize(this, onClickListener);
        actionbar.setCustomView(R.layout.actionbar_editmode_with_back_title_checkall_layout);
        actionbar.setTitleText(getIntent().getStringExtra("display_name"));

        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }
    
    private void initFragment(){
    	// file_type defaults to 1; types 1 and 2 use the grid fragment and type 3 uses the list
    	// fragment.
    	int fileType = getIntent().getIntExtra("file_type", 1);
    	switch (fileType) {
		case 1:
		case 2:
			fragment = UploadMediaGridFragment.newInstance();
			break;
		case 3:
			fragment = UploadMediaListFragment.newInstance();
			break;
		}
    	
    	FragmentManager fragmentManager = getSupportFragmentManager();
    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    	fragmentTransaction.add(R.id.upload_media_fragment_layout, fragment);
    	fragmentTransaction.commit();
    }
    
    private void initData(){
    	Intent intent = getIntent();
        this.itemType = (ItemType) intent.getSerializableExtra("item_type");
        this.fetchPath = intent.getStringExtra("fetch_path");
        this.shareNo = intent.getLongExtra("share_no", 0);
        this.shareName = intent.getStringExtra("share_name");
        this.ownerId = intent.getStringExtra("owner_id");
        this.ownerIdx = intent.getStringExtra("owner_idx");
        this.ownerIdc = intent.getStringExtra("owner_idc");

    	// Own folders show the last path segment; for other folders the share root "/" shows the
    	// share name and deeper paths show their last segment. onActivityResult repeats this same
    	// labelling after a folder is picked.
    	if (itemType == ItemType.MY_ONLY_FOLDER) {
    		folderText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
    	} else {
    		if ("/".equals(fetchPath)) {
                this.folderText.setText(shareName);
            } else {
                this.folderText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
            }
    		
    	}
    }
    
    private void doFolderChange(){
        Intent intent = new Intent(this, FindFolderActivity.class);
        intent.putExtra("item_type", this.itemType);
        intent.putExtra("fetch_path", this.fetchPath);
        intent.putExtra("owner_id", this.ownerId);
        intent.putExtra("owner_idx", this.ownerIdx);
        intent.putExtra("owner_idc", this.ownerIdc);
        intent.putExtra("share_no", this.shareNo);
        intent.putExtra("owner_name", this.ownerName);
        intent.putExtra("ownership", this.ownership);
        startActivityForResult(intent, REQUEST_CODE_FIND_FOLDER);
    }
    
    /*****************************************
     * Network 상태확인
     *****************************************/
    private void checkMobileNetwork(){
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getApplicationContext());
        if(isTransferNetworkAvailable) {
            doUpload();
        } else {
            // Without an allowed transfer network a dialog is shown, and the upload starts only if
            // the dialog invokes the click listener given here.
            SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doUpload();
                }
            });
        }
    }

	private void doUpload(){
		// Returns before showing progress when there is no fragment or nothing is checked, so an
		// empty upload never starts.
		if(this.fragment == null){
			return;
		}
		
		ArrayList<MediaData> items = this.fragment.getCheckedItem();
		if (items == null || items.size() <= 0) {
			return;
		}
		showProgress();

		UploadWorker uploadWorker = new UploadWorker(this, items);
        uploadWorker.setMode(2);

        // 경로를 지정할때 item 타입에 따라 처리해준다
        if (this.itemType == null) {
            uploadWorker.setDstResource("/");
        } else {
            uploadWorker.setDstResource(fetchPath);

            // 공유 폴더일 경우 공유 정보를 함께 넘겨줘야 함
            uploadWorker.setShareInfo(fetchPath, shareNo, ownerId, ownerIdx, ownerIdc, shareName);
        }

        uploadWorker.setListener(new BaseWorkerListener() {
            @Override
            public void onCompleted() {
                // Skipped when the activity is finishing, so no UI is touched after it closes.
                // Otherwise the selection is cleared before the upload list opens, so coming back
                // here shows nothing checked.
                if(!isFinishing()) {
                    hideProgress();
                    fragment.onAllItemChecked(false);

                    startUploadListActivity();
                }
            }
        });
        WorkerManager.getInstance().executeWorker(uploadWorker);

	}
	
	/**
	 * Enables the upload button only when the fragment has at least one checked item; with no
	 * fragment the button keeps its current state.
	 */
	private void setEnableUploadButton(){
		if(this.fragment == null){
			return;
		}
		
		ArrayList<MediaData> items = this.fragment.getCheckedItem();
		if(items != null && items.size() > 0){
			this.uploadButton.setEnabled(true);
		}else{
			this.uploadButton.setEnabled(false);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
		case REQUEST_CODE_FIND_FOLDER:
			if (resultCode == RESULT_OK && data != null) {
				// The picker's result replaces every destination field, including ownerName and
				// ownership, before the label is recomputed.
				itemType = (ItemType) data.getSerializableExtra("item_type");
			    fetchPath = data.getStringExtra("fetch_path");
				shareNo = data.getLongExtra("share_no", 0);
				ownerId = data.getStringExtra("owner_id");
				ownerIdx = data.getStringExtra("owner_idx");
				ownerIdc = data.getStringExtra("owner_idc");
				ownerName = data.getStringExtra("owner_name");
                ownership = data.getStringExtra("ownership");
                shareName = data.getStringExtra("share_name");
                
                if (itemType == ItemType.MY_ONLY_FOLDER) {
            		folderText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
            	} else {
            		if ("/".equals(fetchPath)) {
                        this.folderText.setText(shareName);
                    } else {
                        this.folderText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
                    }
            		
            	}
			}
			break;

		default:
            // Any other request that returns OK, such as the upload list, passes its result and
            // data up and closes this screen. When UploadMediaAlbumActivity started this screen,
            // its handler for request 3 then closes that screen as well.
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    setResult(resultCode);
                } else {
                    setResult(resultCode, data);
                }
                finish();
            }
			break;
		}
        
    }
    
    /****************************************
     * OnUploadmediaListener
     ****************************************/
    @Override
    public void onLoadComplete() {
        setEnableUploadButton();
    }

    @Override
    public void onItemClick(int position, boolean isAllChecked) {
        // The second argument drives the action bar's check-all state, and then the button is
        // re-evaluated for the new selection.
        actionbar.setAllCheck(isAllChecked);
        setEnableUploadButton();
        
        AceHelper.nClick(TAG, "upp", "select", null);
    }

    /**
     * 버튼 클릭 리스너
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.upload_media_folder_change_layout) {
                doFolderChange();
                
                AceHelper.nClick(TAG, "ups", "folderchange", null);
            } else if (view.getId() == R.id.upload_media_up_button) {
                 checkMobileNetwork();
                 
                 AceHelper.nClick(TAG, "ups", "upload", null);
            } else if (view.getId() == R.id.actionbar_checkall_button) {
                 // The action bar's check-all state is pushed to the fragment first, so the button
                 // check that follows sees the updated selection.
                 if(fragment != null) {
                     fragment.onAllItemChecked(actionbar.isAllChecked());
                 }
                 setEnableUploadButton();
                 
                 AceHelper.nClick(TAG, "ups", "allselect", null);
            } else if (view.getId() == R.id.actionbar_back_button) {
                finish();
            }
        }

    };
    
    private void startUploadListActivity() {
        Intent intent = new Intent(this, UploadListActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an upload list already in the task and closes the
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_UPLOAD);
    }    

	@Override
	public void onBaseWorkDone() {
		
	}

	@Override
	public void onBaseWorkFailed() {
		
	}
}
