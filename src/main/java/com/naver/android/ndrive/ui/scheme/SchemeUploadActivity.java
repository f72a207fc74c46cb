/*
 * Shows the files handed over by an upload scheme intent, lets the user choose a destination
 * folder and then starts the upload. onCreate builds the views, reads the UploadSchemeParams
 * extra, picks the first fetchPath and builds the file list, either from a JSON payload or from a
 * single "uri|size" string. onBaseWorkDone then tries to create the destination folder, which is
 * what enables the upload button, and either schedules the space banner or checks the group-folder
 * status. The destination fields (fetchPath, itemType, shareNo, the owner fields, shareName) are
 * filled from the folder picker's result. They are passed either to SchemeUploadResultActivity,
 * whose result this activity forwards before finishing, or to an UploadWorker for local uploads.
 */
package com.naver.android.ndrive.ui.scheme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.folder.GroupFolderBO;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.GetWorksList;
import com.naver.android.ndrive.data.model.scheme.UploadSchemeFileInfo;
import com.naver.android.ndrive.data.model.scheme.UploadSchemeParams;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.MakeFolderActionHelper;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.UploadWorker;
import com.naver.android.ndrive.ui.common.FindFolderActivity;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchemeUploadActivity extends NDriveBaseActivity {
	public static final String TAG = SchemeUploadActivity.class.getSimpleName();

	/**
	 * Request codes let onActivityResult tell the folder picker's result apart from the upload
	 * result screen's result.
	 */
	private static final int REQUEST_CODE_FIND_FOLDER = 100;
	private static final int REQUEST_CODE_UPLOAD_RESULT	= 101;

	/**
	 * Default destination, used by initData only when a service type is set, no destination is
	 * given and NDriveConfig.isNaver() holds.
	 */
	private static final String DEFAULT_UPLOAD_PATH = "/\ub124\uc774\ubc84 \uc11c\ube44\uc2a4/";

	private ListView listView;

	private TextView uploadFolderText;
	private Button folderChangeButton;
	private ImageButton uploadButton;

	/**
	 * The launching intent is kept because the upload click and startUploadResultActivity read its
	 * action later.
	 */
	private Intent intent;
	private UploadSchemeParams schemeParams;
	private SchemeUploadAdapter adapter;
	/**
	 * Current destination path: set first by initData, replaced by the folder picker's result, and
	 * passed to makeFolder, the picker, the result activity and the upload worker.
	 */
	private String fetchPath;

	/**
	 * Stays null until the folder picker returns; both startFindFolderActivity and
	 * startUploadResultActivity treat null as MY_ONLY_FOLDER.
	 */
	private ItemFetchManager.ItemType itemType;
	private long shareNo;
	private String ownerId;
	private String ownerIdx;
	private String ownerIdc;
	private String shareName;

    private TextView bannerBarUppereText;
    private TextView bannerBarLowerText;
    private ViewGroup bannerXButton;
    private ViewGroup bannerEntire;

    /**
     * Wait in milliseconds before the banner check runs in checkSpaceHandler.
     */
    private static final int HANDLER_DELAY = 2000;
    /**
     * Duration in milliseconds of both the banner slide-in and slide-out animations.
     */
    private static final int BANNER_UP_DELAY = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window.requestFeature has to run before setContentView, otherwise the framework throws
		// an AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.scheme_upload_activity);
        initViews();
		initActionBar();
		// initData runs after initViews because it writes uploadFolderText and sets the list
		// adapter, so both views must already be bound.
		initData(getIntent());
	}

	private void initViews() {
		uploadFolderText = (TextView) findViewById(R.id.scheme_upload_folder_text);
		folderChangeButton = (Button) findViewById(R.id.scheme_upload_folder_change_button);
        folderChangeButton.setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.scheme_upload_list);
		uploadButton = (ImageButton) findViewById(R.id.scheme_upload_up_button);
		uploadButton.setOnClickListener(clickListener);
		// The button stays disabled until makeFolder's onComplete callback enables it.
		uploadButton.setEnabled(false);
        int uploadLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);
        bannerEntire = (ViewGroup) findViewById(R.id.promotion_banner);
        // The banner starts moved up by the upload layout's height; checkSpaceHandler later slides
        // it to 0 when it should show.
        bannerEntire.setY(-uploadLayoutHideY);
        bannerEntire.setOnClickListener(clickListener);
        bannerBarUppereText = (TextView) findViewById(R.id.upper_textview);
        bannerBarUppereText.setText(Html.fromHtml(getString(R.string.banner_upper_message)));
        bannerBarLowerText = (TextView) findViewById(R.id.lower_textview);
        bannerBarLowerText.setText(Html.fromHtml(getString(R.string.banner_lower_message)));
        bannerXButton = (ViewGroup) findViewById(R.id.banner_btn_x);
        bannerXButton.setOnClickListener(clickListener);
	}

	private void initActionBar() {
		actionbar.initialize(this, actionBarClickListener);
		actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_layout);
		actionbar.setTitleText(R.string.scheme_upload_title);
	}

	/**
	 * Path rules: an empty service type gives "/". A service type with a destination "/docs/"
	 * gives "/docs/". A service type without a destination gives DEFAULT_UPLOAD_PATH when
	 * isNaver() holds, else "/". A null intent leaves everything unset.
	 */
	private void initData(Intent intent) {
		if (intent != null) {
			this.intent = intent;
			schemeParams = (UploadSchemeParams) intent.getParcelableExtra("upload_scheme_params");
			if (schemeParams == null) {
				Toast.makeText(this, R.string.dialog_message_scheme_parameter, Toast.LENGTH_SHORT).show();
				// Finishes without calling setResult, so the caller sees whatever result the
				// activity already had.
				finish();
			} else {
				if (StringUtils.isEmpty(schemeParams.getServiceType())) {
					fetchPath = "/";
				} else {
                    // 외부에서 지정하면 그 곳으로 지정한다
                    if (StringUtils.isNotEmpty(schemeParams.getDestination())) {
                        fetchPath = schemeParams.getDestination();
                    } else {
                        // NAVER 사용자 라면 "네이버 서비스" 디폴트 위치
                        if(NDriveConfig.isNaver()) {
                            fetchPath = DEFAULT_UPLOAD_PATH;
                        } else {
                            fetchPath = "/";
                        }
                    }
				}
	
				// An empty label is the signal the upload click checks, so it forces the user to
				// open the folder picker first.
				if(!UserPreferences.getInstance(this).isFolderUser() && StringUtils.equals(fetchPath, "/")) {
					// 지정 위치 자체가 루트이며 folderUser가 아닌경우 위치는 텅빈 상태로 표시함
					uploadFolderText.setText("");
				} else {
					uploadFolderText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
				}
				
				makeUploadList();
			}
		}
	}

	private void makeUploadList() {
		ArrayList<UploadSchemeFileInfo> fileList;
		// Only an auth type of "1", in any case, selects the JSON format; any other value, null
		// included, selects the pipe format.
		if("1".equalsIgnoreCase(schemeParams.getAuthType())){
			fileList = composeList();
		}else{
			fileList = composeListNotAuth();
		}
		adapter = new SchemeUploadAdapter(getApplicationContext(), fileList);
		adapter.setSchemeUploadAdapterListener(new SchemeUploadAdapter.OnSchemeUploadAdapterListener()
		{
			@Override
			public void onDeleteItem(int position)
			{
				AceHelper.nClick(TAG, "its", "scancel", null );
				
				// 목록에 파일이 1개만 남았을때 삭제 선택될 경우 즉시 취소 안내
				if(adapter.getCount()==1)
					showConfirmCancelUploadDialog();
				else
					adapter.removeItem(position);
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * JSON 형식의 파일 정보로 업로드 목록을 만든다.
	 */
	  private ArrayList<UploadSchemeFileInfo> composeList() {
	    // 예시: {"files":[{"fileUri":"https://www.google.com/logos/doodles/2015/new-years-day-2015-5685417061871616-hp.gif","fileSize":64640}]}
		ArrayList<UploadSchemeFileInfo> fileList = new ArrayList<UploadSchemeFileInfo>();
	    // Holds the JSON text; when the parameter is empty, the clipboard text is tried next, and
	    // an empty list comes back if both are empty.
	    String fileInfos = schemeParams.getFileInfos();
	    
	    //  files파라미터의 값이 없는 경우 클립보드의 값을 확인한다
	    if ( StringUtils.isEmpty(fileInfos) ){
	    	fileInfos = SchemeUtils.getClipboardStringIfExist(getApplicationContext() );
	    	if ( StringUtils.isEmpty(fileInfos) ) {
	    		return fileList;
	    	}
	    }
	    
	    try{
	    	// A missing "files" key, malformed JSON, or an entry without fileUri or fileSize
	    	// throws JSONException. Entries added before the failure are kept. For example, if the
	    	// second entry lacks fileSize, only the first is listed.
	    	JSONArray jsonArray = new JSONObject(fileInfos).getJSONArray("files");
	    	for (int i=0; jsonArray.length() > i; i++){
	    		JSONObject jObj = jsonArray.getJSONObject(i);
	    		String fileUri = jObj.getString("fileUri");
	    		long fileSize = jObj.getLong("fileSize");

                String fileName;
				// 업로드할 파일의 fileName을 전달받는다
				// 전달 안된다면 uri로 fileName을 유추한다
	    		if(jObj.has("fileName")) {
	    			fileName = jObj.getString("fileName");
	    		}else {
					fileName = FilenameUtils.getName(fileUri);
					if(StringUtils.isNotEmpty(fileName) && fileName.indexOf("?") > 0) {
						fileName = fileName.substring(0, fileName.indexOf("?"));
					}
				}
				
	    		UploadSchemeFileInfo fileInfo = new UploadSchemeFileInfo();
	    		fileInfo.setFileUri(fileUri);
	    		fileInfo.setFileName(fileName);
	    		fileInfo.setFileSize(fileSize);
	    		fileList.add(fileInfo);
	    	}
	    } catch ( JSONException e) {
	    	NLog.e(TAG, e, e.toString());
	    }	
	    return fileList;
	   
	  }
	  
	  
	/**
	 * "uri|size" 형식의 files 파라미터로 업로드 목록을 만든다.
	 */
	private ArrayList<UploadSchemeFileInfo> composeListNotAuth() {
		ArrayList<UploadSchemeFileInfo> fileList = new ArrayList<UploadSchemeFileInfo>();
		UploadSchemeFileInfo fileInfo = new UploadSchemeFileInfo();
		// Splits on a literal pipe. Only parts 0 and 1 are read and extra parts are ignored; fewer
		// than two parts leave the list empty.
		String[] info = schemeParams.getFiles().split("\\|");
		
		if(info.length >= 2) {
			String fileUrl = info[0];
			// A non-numeric size falls back to 0 rather than throwing.
			long fileSize = NumberUtils.toLong(info[1], 0);

			String fileName = FilenameUtils.getName(fileUrl);
			try {
				// Decoding happens before the "?" cut, so "my%20file.txt?v=2" becomes "my
				// file.txt?v=2" and then "my file.txt". An encoded %3F would also become "?" and
				// be cut there. Malformed % escapes throw IllegalArgumentException, and the
				// undecoded name is kept.
				fileName = URLDecoder.decode(fileName);
			} catch (IllegalArgumentException e) {
				NLog.e(TAG, e, e.toString());
			}
			if (StringUtils.isNotEmpty(fileName) && fileName.indexOf("?") > 0) {
			  fileName = fileName.substring(0, fileName.indexOf("?"));
			}

			fileInfo.setFileUri(info[0]);
			fileInfo.setFileName(fileName);
			fileInfo.setFileSize(fileSize);
			fileList.add(fileInfo);
		}

		return fileList;
	}


	/**
	 * Shared by the back key and by deleting the last remaining list item. Only the positive
	 * button ends the activity; the negative button just closes the dialog.
	 */
	private void showConfirmCancelUploadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SchemeUploadActivity.this);
		builder.setMessage(R.string.dialog_message_scheme_save_cancel);

		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 아무 파일도 업로드하지 않도록 RESULT_CANCELED로 결과값을 설정하고 종료한다.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 취소 버튼
			}
		});
		builder.show();
	}

	//--------------------------------------------------
	//	사용자가 지정한 위치가 유효한 위치 인지 체크하기 위해 폴더 생성으로 체크한다.
    //--------------------------------------------------
    @Override
    public void onBaseWorkDone() {
        // The folder creation runs for every configuration, before the banner and group-folder
        // branches below.
        makeFolder();

        // With isNaver() only the banner is scheduled. Otherwise, a folder user gets no further
        // checks here, and the remaining users go to the no-group dialog or to the works-list
        // query.
        if (NDriveConfig.isNaver()){
            checkSpaceBanner();
        } else {
            // 그룹폴더 유저의 경우 그룹폴더이용하는 폴더 selector를 띄운다
            if(UserPreferences.getInstance(this).isFolderUser()==false && UserPreferences.getInstance(this).isGroupFolderUser()==false) {
                // 폴더유저도 아니고 공유폴더(works)유저도 아닌경우 스트리지폴더로 사용하는 경우로 안내 후 종료한다
                showNoGroupDomainDialog();
            } else if(UserPreferences.getInstance(this).isFolderUser() == false) {
                // 그룹 폴더유저인 경우 폴더가 존재하는지 체크
                // 폴더가 있으면 폴더선택 화면을 보여주며, 폴더가 없으면 안내 다이얼로그를 띄운다.
                checkGroupDomainCount();
            }
        }
    }

    @Override
    public void onBaseWorkFailed() {
    }

    /**
     * Checks that the destination is usable by asking MakeFolderActionHelper to create fetchPath.
     * Progress is shown here and hidden by the callbacks.
     */
    private void makeFolder() {
		showProgress();
		MakeFolderActionHelper helper = new MakeFolderActionHelper(this);
		helper.setFolderName(fetchPath, "/");
		helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<String>() {

			@Override
			public void onSuccess(final String item) {
				hideProgress();
			}

			@Override
			public void onError(String item, final int errorCode) {
				// Error codes other than the two listed show the NDRIVE error dialog; onComplete
				// still runs afterwards to hide the progress.
				switch (errorCode) {
				// 이미 존재하는 폴더는 오류로 보지 않는다
				case 6:
				case 8:
					break;

				default:
					showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, null);
					break;
				}
			}

			@Override
			public void onComplete(int successCount, int errorCount) {
				// Enables the upload button whatever the success and error counts are.
				hideProgress();
				uploadButton.setEnabled(true);
			}
		});
		helper.performActions();
	}

    //-----------------------------------------------------
	//	onClick
    //-----------------------------------------------------
    private View.OnClickListener actionBarClickListener	= new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Closing from the action bar finishes directly, without the cancel confirmation that
			// the back key shows.
			if (view.getId() == R.id.actionbar_close_button) {
				finish();
			}
		}
	};


	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// One listener serves the folder button, the upload button, the banner's close button
			// and the banner itself, dispatched by view id.
			if (view.getId() == R.id.scheme_upload_folder_change_button) {
				// 업로드 위치 변경
				AceHelper.nClick(TAG, "its", "folder", null);
				startFindFolderActivity();
			} else if (view.getId() == R.id.scheme_upload_up_button) {
				// 업로드

				// 업로드 위치를 설정하도록 안내
                if(StringUtils.isEmpty(uploadFolderText.getText())){
					// An empty folder label means no destination was chosen yet, so an alert is
					// shown and nothing is uploaded.
					AlertDialog.Builder builder = new AlertDialog.Builder(SchemeUploadActivity.this);
					builder.setTitle(getApplication().getString(R.string.alarm_title));
					builder.setMessage(getApplication().getString(R.string.dialog_message_need_folder_change));

					builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener()
					{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
                    // The intent action picks the route: ACTION_VIEW and the office action go
                    // through SchemeUploadResultActivity; any other action uploads here with
                    // UploadWorker.
                    if( Intent.ACTION_VIEW.equals(intent.getAction())) {
                        // SchemeUploadResultActivity 엑티비티로 이동하여 업로드 수행
                        startUploadResultActivity();
                    } else if("com.nhn.android.ndrive.ACTION_SCHEME_OFFICE".equals(intent.getAction())) {
                        // SchemeUploadResultActivity 엑티비티로 이동하여 업로드 수행
                        startUploadResultActivity();
                    } else {
                        // 일반 클라이언트를 통한 업로드 요청이면 워커를 이용해 업로드 수행
                        checkNetworkStatus();
                    }

					// The click is logged after the chosen route has started, whichever route it
					// was.
					AceHelper.nClick(TAG, "its", "done", null );
				}
			} else if (view.getId() == R.id.banner_btn_x){
	        	// Turning the preference off means checkSpaceHandler will not show the banner
	        	// again on later checks.
	        	SettingsPreferences.getInstance(getApplicationContext()).setShow1TbBannerUpload(false);

                int uploadLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);
                SchemeUploadActivity.this.bannerEntire.animate().translationY(-uploadLayoutHideY).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(BANNER_UP_DELAY).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The banner is hidden only after the slide-out ends, so the animation
                        // stays visible.
                        bannerEntire.setVisibility(View.GONE);
                    }
                });
			} else if (view.getId() == R.id.promotion_banner) {
				// 광고 배너 클릭
				AceHelper.nClick(TAG, "its", "upload1tb", null );
				SpaceUtils.openUpgradeSpaceUrl(SchemeUploadActivity.this);
			}
		}
	};

	/**
	 * Maps the current item type to the picker's type. For example, SHARED_FOLDER becomes
	 * SHARED_ONLY_FOLDER, while MY_FOLDER, SHARING_ROOT_FOLDER, null and any other value become
	 * MY_ONLY_FOLDER. The current destination and share fields go along as extras.
	 */
	private void startFindFolderActivity() {
		Intent intent = new Intent(this, FindFolderActivity.class);
		ItemFetchManager.ItemType type;
		if (itemType == null) {
			type = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
		} else {
			switch (itemType) {
			case MY_FOLDER:
			case SHARING_ROOT_FOLDER:
				type = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
				break;

			case SHARED_ROOT_FOLDER:
				type = ItemFetchManager.ItemType.SHARED_ROOT_FOLDER;
				break;

			case SHARED_FOLDER:
				type = ItemFetchManager.ItemType.SHARED_ONLY_FOLDER;
				break;

			default:
				type = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
				break;
			}
		}
		intent.putExtra("item_type", type);
		intent.putExtra("fetch_path", fetchPath);
		intent.putExtra("share_no", shareNo);
		intent.putExtra("owner_id", ownerId);
		intent.putExtra("owner_idx", ownerIdx);
		intent.putExtra("owner_idc", ownerIdc);
		intent.putExtra("share_name", shareName);
		startActivityForResult(intent, REQUEST_CODE_FIND_FOLDER);
	}

	/**
	 * Does nothing when no adapter exists. Unlike the picker, it passes itemType unchanged,
	 * defaulting only null to MY_ONLY_FOLDER.
	 */
	private void startUploadResultActivity() {
		if (adapter != null) {
			Intent intent = new Intent(this, SchemeUploadResultActivity.class);
            // Copies the original action so the result screen sees the same action this activity
            // was launched with.
            intent.setAction(this.intent.getAction());

			ItemFetchManager.ItemType type;
			if (itemType == null) {
				type = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
			} else {
				type = itemType;
			}
			intent.putExtra("item_type", type);
			intent.putExtra("fetch_path", fetchPath);
			intent.putExtra("share_no", shareNo);
			intent.putExtra("owner_id", ownerId);
			intent.putExtra("owner_idx", ownerIdx);
			intent.putExtra("owner_idc", ownerIdc);
			intent.putExtra("share_name", shareName);
			intent.putExtra("upload_scheme_params", schemeParams);
			// Sends the adapter's current items, so files deleted from the list are not uploaded.
			intent.putExtra("upload_file_list", adapter.getItems());
			startActivityForResult(intent, REQUEST_CODE_UPLOAD_RESULT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_FIND_FOLDER:
			// A cancelled picker, or one without data, leaves the previous destination and label
			// in place.
			if (resultCode == RESULT_OK && data != null) {
				itemType = (ItemFetchManager.ItemType) data.getSerializableExtra("item_type");
				fetchPath = data.getStringExtra("fetch_path");
				// shareNo falls back to 0 when the picker returns no share number.
				shareNo = data.getLongExtra("share_no", 0);
				ownerId = data.getStringExtra("owner_id");
				ownerIdx = data.getStringExtra("owner_idx");
				ownerIdc = data.getStringExtra("owner_idc");
				shareName = data.getStringExtra("share_name");

				// 공유 폴더의 루트인 경우에만 shareName을 표시한다
				if (itemType == ItemFetchManager.ItemType.MY_ONLY_FOLDER) {
					uploadFolderText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
				} else {
					// For shared types the root "/" has no folder name of its own, so shareName is
					// shown. For example, SHARED_ROOT_FOLDER with "/" shows the share's name.
					if ("/".equals(fetchPath)) {
						uploadFolderText.setText(shareName);
					} else {
						uploadFolderText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
					}
				}
			}
			break;

		case REQUEST_CODE_UPLOAD_RESULT:
            // data가 있으면 결과값과 함께 전달한다
            if( data == null ) {
				// The result screen's outcome is forwarded as this activity's result, with its
				// data when present.
				setResult(resultCode);
            } else {
                setResult(resultCode, data);
            }
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes directly; it asks for confirmation first.
		showConfirmCancelUploadDialog();
	}

    /**
     * Created during construction with no explicit Looper, so it posts to the thread that builds
     * the activity. Each message re-reads the banner preference and SpaceUtils before sliding the
     * banner in.
     */
    protected Handler checkSpaceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Context con = getApplicationContext();
            boolean showBanner = SettingsPreferences.getInstance(con).getShow1TbBannerUpload();

            // x버튼을 눌렀으면 바로 보이지 않게 하고, 아니면서 표시 여부 를 판단 (체크 및 표시)
            if (showBanner) {
                if ( SpaceUtils.isShowQuantityBanner(con)) {
                    // setListener(null) clears the listener that the close button may have left on
                    // the shared animator; otherwise it would set the banner to GONE when this
                    // slide-in ends.
                    SchemeUploadActivity.this.bannerEntire.animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(BANNER_UP_DELAY).setListener(null);
                    bannerEntire.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Removing a pending message first means repeated calls restart the 2000 ms wait instead of
     * queuing several checks.
     */
    private void checkSpaceBanner() {
        // 배너 표시 여부는 지연 후 판단한다
        if (checkSpaceHandler.hasMessages(0)) {
            checkSpaceHandler.removeMessages(0);
        }
        Message msg = checkSpaceHandler.obtainMessage();
        msg.what = 0;
        checkSpaceHandler.sendMessageDelayed(msg, HANDLER_DELAY);
    }
	
    //-----------------------------------------------------
	//	그룹폴더 관련 처리
    //-----------------------------------------------------
	private void showNoGroupDomainDialog() {
		// The message is set with an empty label first and replaced for the NCS or works
		// configuration; the builder keeps the last message set.
		AlertDialog.Builder builder = new AlertDialog.Builder(SchemeUploadActivity.this);
		builder.setTitle(getApplication().getString(R.string.alarm_title));
		builder.setMessage(Html.fromHtml(getApplication().getString(R.string.dialog_message_use_only_storage_folder, "")));
		if(NDriveConfig.isNCS()) {
			builder.setMessage(Html.fromHtml(getApplication().getString(R.string.dialog_message_use_only_storage_folder, "NCS")));
		} else if(NDriveConfig.isNaverWorks()) {
            builder.setMessage(Html.fromHtml(getApplication().getString(R.string.dialog_message_use_only_storage_folder, "Works")));
        }

		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pressing OK cancels the whole scheme request, so no file is uploaded.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
		
	private void checkGroupDomainCount() {
		// A non-empty works list opens the folder picker. An empty list, a failed API check or a
		// network error all show the no-group dialog, and a cancel does nothing.
		GroupFolderBO.requestWorksList(SchemeUploadActivity.this, new HttpListener(){
			@Override
			public void onSuccess(Object response) {
				if(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetWorksList.class)) {
					GetWorksList worksList = (GetWorksList) response;
					ArrayList<PropStat> temp = worksList.getWorksList();
					if(!CollectionUtils.isEmpty(temp)) {
						// 공유폴더가 있는경우에 대한 처리 폴더 선택 화면을 실행한다
						startFindFolderActivity();
					} else {
						// 정상 응답이지만 공유폴더가 아닌경우에 대한 처리(참가한 공유폴더가 없다)
						// 스트리지폴더 관련 다이얼로그를 띄우고 취소처리한다
						showNoGroupDomainDialog();
					}
				} else {
					// 공유폴더 판단 에러에 대한 처리
					// 스트리지폴더 관련 다이얼로그를 띄우고 취소처리한다
					showNoGroupDomainDialog();
				}
			}
			@Override
			public void onError(int statusCode, InputStream errorStream) {
				// 공유폴더 판단 네트워크 에러에 대한 처리
				// 스트리지폴더 관련 다이얼로그를 띄우고 취소처리한다
				showNoGroupDomainDialog();
			}
			
			@Override
			public void onCancel() {
			
			}
		}, false);
	}
	

	//--------------------------------------------------
    //	local upload 처리
    //--------------------------------------------------
    /**
     * 업로드 시작(네트워크 상태 체크)
     */
    private void checkNetworkStatus() {

        // When the network is unavailable, the dialog's listener still starts localFileUpload, so
        // the user can go ahead with the upload from there.
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(this.getApplicationContext());
        if (isTransferNetworkAvailable) {
            localFileUpload();
        } else {
            SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    localFileUpload();
                }
            });
        }
    }

    /**
     * 업로드 시작(네트워크 사용 가능시)
     */
    private void localFileUpload() {

        // Only each file's URI is carried into MediaData; the names and sizes in the list are not
        // passed to the worker.
        ArrayList<MediaData> uploadList = new ArrayList<MediaData>();
        for(UploadSchemeFileInfo item : adapter.getItems()) {
            MediaData data = new MediaData();
            data.setData(item.getFileUri());
            uploadList.add(data);
        }

        UploadWorker uploadWorker = new UploadWorker(SchemeUploadActivity.this, uploadList);
        uploadWorker.setMode(2);
        uploadWorker.setDstResource(fetchPath);
        // fetchPath is passed both as the destination resource and as the share path, together
        // with the share fields from the picker.
        uploadWorker.setShareInfo(fetchPath, shareNo, ownerId, ownerIdx, ownerIdc, shareName);
        uploadWorker.setListener(new BaseWorkerListener(){
            @Override
            public void onCompleted() {
                // When the worker completes, the upload list screen opens and this activity
                // finishes with RESULT_OK.
                Intent intent = new Intent(SchemeUploadActivity.this, UploadListActivity.class);
                startActivity(intent);

                setResult(RESULT_OK);
                finish();
            }
        });
        WorkerManager.getInstance().executeWorker(uploadWorker);
    }
}
