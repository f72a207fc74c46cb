/*
 * Uploads the files handed over by the launching intent into one drive folder, shows the per-file
 * result and returns a result to the caller. onCreate reads the target folder and the file list,
 * binds them to a result list and starts uploading at once. For ACTION_VIEW the batch goes through
 * SchemeUploadFileActionHelper. For the office-scheme action, a check request runs on the first
 * file (or on the retried one), and only a successful check leads to the real upload. Callbacks
 * write status, error code and time into the shared UploadSchemeFileInfo objects, then refresh the
 * adapter and the header through updateUploadStatus, which also sets isUploadComplete. A retry
 * opens an overwrite-or-rename dialog and runs doUpload again for that one item.
 */
package com.naver.android.ndrive.ui.scheme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.listener.ProgressHttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.scheme.UploadSchemeFileInfo;
import com.naver.android.ndrive.data.model.scheme.UploadSchemeParams;
import com.naver.android.ndrive.data.model.transfer.CheckUpload;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.SchemeUploadFileActionHelper;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public class SchemeUploadResultActivity extends NDriveBaseActivity {

	public static final String TAG = SchemeUploadResultActivity.class.getSimpleName();


	private ItemFetchManager.ItemType itemType;

	/**
	 * These target folder and owner fields are read once in initData and reused by every request
	 * and by the result intent.
	 */
	private String fetchPath;
	private long shareNo;
	private String ownerId;
	private String ownerIdx;
	private String ownerIdc;
	private String shareName;

	/**
	 * Set to true only in updateUploadStatus, once every listed item has status 1. It is never
	 * reset to false.
	 */
	private boolean isUploadComplete = false;

	private UploadSchemeParams schemeParams;
	private ArrayList<UploadSchemeFileInfo> fileList;
	private SchemeUploadResultAdapter adapter;

	/**
	 * Rebuilt by each successful requestDoUpload with that file's location. On the ACTION_VIEW
	 * path it stays null, so RESULT_OK carries no data.
	 */
	private Intent resultData;

	private TextView statusText;
	private TextView statusLastDateText;
	private TextView folderNameText;
	private ImageView statusMarkImage;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature has to run before setContentView; Android throws if content was already
		// added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		setContentView(R.layout.scheme_upload_result_activity);

		// The views must exist before initData fills folderNameText and listView. doUpload needs
		// the fileList, schemeParams and adapter that initData sets up.
		initViews();
		initActionBar();
		initData(getIntent());

		// Passing null means the first run: the whole list for ACTION_VIEW, or the first file for
		// the office action.
		doUpload(null);
	}

	private void initViews() {
		statusMarkImage = (ImageView) findViewById(R.id.scheme_upload_status_mark_image);
		statusText = (TextView) findViewById(R.id.scheme_upload_status_text);
		statusLastDateText = (TextView) findViewById(R.id.scheme_upload_last_date_text);
		folderNameText = (TextView) findViewById(R.id.scheme_folder_name_text);
		listView = (ListView) findViewById(R.id.scheme_upload_listview);
	}

	private void initActionBar() {
		actionbar.initialize(this, actionBarClickListener);
		actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_layout);

		actionbar.setTitleText(R.string.scheme_upload_title);
	}

	private void initData(Intent intent) {
		// With a null intent, adapter and fileList stay null.
		if (intent != null) {
			itemType = (ItemFetchManager.ItemType) intent.getSerializableExtra("item_type");
			fetchPath = intent.getStringExtra("fetch_path");

			shareNo = intent.getLongExtra("share_no", 0L);
			ownerId = intent.getStringExtra("owner_id");
			ownerIdx = intent.getStringExtra("owner_idx");
			ownerIdc = intent.getStringExtra("owner_idc");
			shareName = intent.getStringExtra("share_name");

			schemeParams = intent.getParcelableExtra("upload_scheme_params");
			fileList = intent.getParcelableArrayListExtra("upload_file_list");

			// MY_ONLY_FOLDER always shows the last path segment. Other types at the root "/" show
			// shareName instead.
			if(itemType == ItemFetchManager.ItemType.MY_ONLY_FOLDER){
				folderNameText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
			}else if ("/".equals(fetchPath)) {
				folderNameText.setText(shareName);
			} else {
				folderNameText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
			}


			// The owner check ignores case against the logged-in user id. An ownerId starting with
			// "@" sets the group-folder flag, and both flags go to the result adapter.
			boolean isOwner = StringUtils.equalsIgnoreCase(ownerId, UserPreferences.getInstance(getApplicationContext()).getUserId());
			boolean isGroupFolder = StringUtils.startsWith(ownerId, "@");
			adapter = new SchemeUploadResultAdapter(getApplicationContext(), fileList, isOwner, isGroupFolder);

			adapter.setSchemeUploadResultAdapterListener(new SchemeUploadResultAdapter.SchemeUploadResultAdapterListener() {
				@Override
				public void onRetryButtonClick(final int position) {
					AceHelper.nClick(TAG, "its", "iretry", null);

					// A null item makes the dialog return without showing anything.
					showOverwriteConfirmDialog(adapter.getItem(position));
				}
			});

			listView.setAdapter(adapter);

			// Runs before any request, so with no item at status 1 or 5 the header shows the
			// uploading text.
			updateUploadStatus();
		}
	}

	private void doUpload(UploadSchemeFileInfo data) {
		// Only these two actions start an upload. For any other action nothing runs,
		// isUploadComplete stays false, and back asks for confirmation.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			requestUploadFiles(data);
		} else if ("com.nhn.android.ndrive.ACTION_SCHEME_OFFICE".equals(getIntent().getAction())) {
			// fileList.get(0) throws if the list is empty.
			requestCheckUpload(data == null ? fileList.get(0) : data);
		}
	}

	private void requestUploadFiles(final UploadSchemeFileInfo data) {
		SchemeUploadFileActionHelper helper = new SchemeUploadFileActionHelper(SchemeUploadResultActivity.this);
		// The helper receives the same objects the adapter lists, either all of them or just the
		// retried one.
		if (data == null) {
			helper.addItems(fileList);
		} else {
			helper.addItem(data);
		}

		helper.setServiceType(schemeParams.getServiceType());
		helper.setFolderInfo(fetchPath, shareNo, ownerId, ownerIdx, ownerIdc);

		// Each per-item callback redraws the list and the header. onComplete does nothing, and
		// this path never sets resultData.
		helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<UploadSchemeFileInfo>() {
			@Override
			public void onSuccess(UploadSchemeFileInfo item) {
				adapter.notifyDataSetChanged();
				updateUploadStatus();
			}

			@Override
			public void onError(UploadSchemeFileInfo item, int errorCode) {
				adapter.notifyDataSetChanged();
				updateUploadStatus();
			}

			@Override
			public void onComplete(int succeedCount, int failedCount) {
			}
		});

		helper.performActions();
	}

	private void requestCheckUpload(final UploadSchemeFileInfo item) {
		// getFileUri is used as a plain file path. A missing file is marked status 5 with error
		// 90004 locally, and no request is sent.
		final File file = new File(item.getFileUri());
		if (!file.exists()) {
			item.setStatus(5);
			item.setErrorCode(90004);
			item.setLastDate(System.currentTimeMillis());

			adapter.notifyDataSetChanged();
			updateUploadStatus();
		} else {
			// Only a successful check leads to requestDoUpload. A failed check stores the server
			// result code, and an HTTP error stores the status code, both with status 5.
			HttpListener checkUploadListener = new HttpListener() {
				@Override
				public void onSuccess(Object response) {
					boolean isSuccess = ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, CheckUpload.class);

					if (isSuccess) {
						requestDoUpload(item);
					} else {
						int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
						NLog.d(TAG, "resultCode == " + resultCode);

						item.setStatus(5);
						item.setErrorCode(resultCode);
						item.setLastDate(System.currentTimeMillis());

						adapter.notifyDataSetChanged();
						updateUploadStatus();
					}
				}

				@Override
				public void onError(int statusCode, InputStream errorResponse) {
					item.setStatus(5);
					item.setErrorCode(statusCode);
					item.setLastDate(System.currentTimeMillis());

					adapter.notifyDataSetChanged();
					updateUploadStatus();
				}

				@Override
				public void onCancel() {
				}
			};

			HashMap<String, Object> params = new HashMap<String, Object>();
			// Size and last-modified time come from the file on disk. The overwrite flag is "T"
			// only after the dialog's overwrite button set it.
			params.put("uploadsize", file.length());
			params.put("getlastmodified", DateConverter.getNDriveDateTime(file.lastModified()));
			params.put("overwrite", item.isOverwrite() ? "T" : "F");

			// Another user's share addresses the file by owner identifiers plus subpath; the
			// user's own drive uses dstresource. fetchPath is joined directly with the name, so
			// "/docs/" and "a.txt" give "/docs/a.txt".
			if (isShare()) {
				params.put("ownerid", ownerId);
				params.put("owneridx", ownerIdx);
				params.put("owneridcnum", ownerIdc);
				params.put("shareno", shareNo);
				params.put("subpath", fetchPath + item.getFileName());

				FileActionBO.requestShareCheckUpload(this, params, checkUploadListener);
			} else {
				params.put("dstresource", fetchPath + item.getFileName());

				FileActionBO.requestCheckUpload(this, params, checkUploadListener);
			}
		}
	}

	private void requestDoUpload(final UploadSchemeFileInfo data) {
		ProgressHttpListener httpListener = new ProgressHttpListener() {
			@Override
			public void onSuccess(Object response) {
				// Success sets status 1 and replaces resultData, so the last finished upload
				// decides what the caller receives.
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, BaseNDriveResult.class)) {
					data.setStatus(1);
					data.setLastDate(System.currentTimeMillis());

					resultData = new Intent();
					if (isShare()) {
						resultData.putExtra("ownerid", ownerId);
						resultData.putExtra("owneridx", ownerIdx);
						resultData.putExtra("owneridcnum", ownerIdc);
						resultData.putExtra("shareno", shareNo);
						resultData.putExtra("subpath", fetchPath + data.getFileName());
					} else {
						resultData.putExtra("href", fetchPath + data.getFileName());
					}
				} else {
					int errorCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
					data.setStatus(5);
					data.setErrorCode(errorCode);
					data.setLastDate(System.currentTimeMillis());
				}

				adapter.notifyDataSetChanged();
				updateUploadStatus();
			}

			@Override
			public void onError(int statusCode, InputStream errorResponse) {
				data.setStatus(5);
				data.setErrorCode(statusCode);
				data.setLastDate(System.currentTimeMillis());

				adapter.notifyDataSetChanged();
				updateUploadStatus();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onProgress(long totalLength, long currentLength, long remainSeconds) {
				data.setProgress(currentLength);
				adapter.notifyDataSetChanged();
			}
		};

		File file = new File(data.getFileUri());

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("overwrite", data.isOverwrite() ? "T" : "F");
		params.put("getlastmodified", DateConverter.getNDriveDateTime(file.lastModified()));
		// Always a fresh upload, never a resume. putAll comes after the fixed keys, so upload
		// options with the same name replace them.
		params.put("resume", "F");
		params.put("filesize", file.length());
		params.putAll(TransferHelper.getManualUploadOptionParams(SchemeUploadResultActivity.this));

		if (isShare()) {
			params.put("ownerid", ownerId);
			params.put("owneridx", ownerIdx);
			params.put("owneridcnum", ownerIdc);
			params.put("shareno", shareNo);
			params.put("subpath", fetchPath + data.getFileName());

			FileActionBO.requestShareDoUpload(SchemeUploadResultActivity.this, file, params, httpListener);
		} else {
			params.put("dstresource", fetchPath + data.getFileName());

			FileActionBO.requestDoUpload(SchemeUploadResultActivity.this, file, params, httpListener);
		}

		// Status 6 is set after the request is issued, and the list is redrawn to show it.
		data.setStatus(6);

		adapter.notifyDataSetChanged();
	}

	private void updateUploadStatus() {
		// A missing or empty adapter leaves the header as it is.
		if (adapter != null && adapter.getCount() > 0) {
			int succeedCount = 0;
			int failedCount = 0;

			ArrayList<UploadSchemeFileInfo> fileInfoList = adapter.getItems();

			int totalCount = fileInfoList.size();
			for (int i = 0; i < totalCount; i++) {
				UploadSchemeFileInfo temp = fileInfoList.get(i);
				if (temp != null) {
					// Only status 1 counts as a success and status 5 as a failure. Items at other
					// statuses, such as 2 or 6, count toward neither.
					if (temp.getStatus() == 1) {
						succeedCount++;
					} else if (temp.getStatus() == 5) {
						failedCount++;
					}
				}
			}

			// Failure wins. For example, 2 succeeded and 1 failed shows the failed count with the
			// mark and no date. The success count and the current time appear only when nothing
			// failed and at least one file succeeded.
			if (failedCount > 0) {
				statusMarkImage.setVisibility(View.VISIBLE);
				statusText
					.setText(Html.fromHtml(getString(R.string.transfer_failed_count, failedCount)));

				statusLastDateText.setVisibility(View.GONE);
			} else if (succeedCount > 0) {
				statusMarkImage.setVisibility(View.GONE);
				statusText.setText(Html.fromHtml(getString(R.string.upload_completed_count, succeedCount)));

				statusLastDateText.setVisibility(View.VISIBLE);
				statusLastDateText.setText(DateConverter.getDefaultDateTime(System.currentTimeMillis()));
			} else {
				statusMarkImage.setVisibility(View.GONE);
				statusText.setText(getString(R.string.scheme_uploading));

				statusLastDateText.setVisibility(View.GONE);
			}

			// For example, 3 of 3 succeeded marks the upload complete. A single failure keeps it
			// incomplete even after every request has ended, so back still asks before cancelling.
			if (succeedCount >= totalCount) {
				isUploadComplete = true;
			}
		}
	}

	private void showOverwriteConfirmDialog(final UploadSchemeFileInfo item) {
		if (item == null) {
			return;
		}

		// fileName, extension 분리
		final String filename = FilenameUtils.getBaseName(item.getFileName());
		// For example, "report.final.docx" splits into "report.final" and "docx".
		final String extension = FilenameUtils.getExtension(item.getFileName());

		// 대체 이름
		final EditText input = new EditText(SchemeUploadResultActivity.this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setText(filename);
		input.setSelection(filename.length()); // cursor position 초기화

		// 대체 이름 지정하는 Dialog 생성
		AlertDialog.Builder builder = new AlertDialog.Builder(SchemeUploadResultActivity.this);
		builder.setTitle(R.string.dialog_title_single_overwrite_confirm);
		builder.setView(input);
		// The message depends on status 9 or 7. Any other status shows only the title and the
		// input.
		if (item.getStatus() == 9) {
			builder.setMessage(R.string.dialog_message_single_overwrite_confirm_duplicated);
		} else if (item.getStatus() == 7) {
			builder.setMessage(R.string.dialog_message_single_overwrite_confirm_protected);
		}

		// 덮어쓰기
		builder.setPositiveButton(R.string.dialog_button_single_overwrite_confirm_possitive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AceHelper.nClick(TAG, "its", "overlay", null); // 덮어쓰기 탭

				// Overwrite keeps the name, sets status 2 and uploads only this item again. On the
				// ACTION_VIEW path that goes through a new helper holding this single item.
				item.setOverwrite(true);
				item.setStatus(2);

				adapter.notifyDataSetChanged();

				doUpload(item);
			}
		});

		// 다른 이름으로 저장
		builder.setNeutralButton(R.string.dialog_button_single_overwrite_confirm_neutral, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				AceHelper.nClick(TAG, "its", "saveas", null); // 대체이름 입력 탭

				// For example, input "report2" with extension "docx" becomes "report2.docx", and
				// an empty extension adds no dot. The overwrite flag is left as it was.
				String newName = input.getText().toString() + (StringUtils.isEmpty(extension) ? "" : "." + extension);
				item.setFileName(newName);
				item.setStatus(2);

				adapter.notifyDataSetChanged();

				doUpload(item);
			}
		});

		// 취소
		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				AceHelper.nClick(TAG, "its", "saveascancel", null); // 다른이름 저장 취소 탭
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The text starts equal to the original base name, so only overwrite is enabled at
				// first.
				dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
			}
		});
		// Overwrite stays enabled only while the text equals the original base name. Rename is
		// enabled only while the text differs and is not empty. The watcher is added after
		// setText, so it fires only on edits made while the dialog is shown, when getButton
		// returns the buttons.
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int i, int i2, int i3) {
				Button btnOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button btnOtherName = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
				if (!StringUtils.equals(s.toString(), filename)) {
					btnOK.setEnabled(false);
					btnOtherName.setEnabled(true);
				} else {
					btnOK.setEnabled(true);
					btnOtherName.setEnabled(false);
				}
				if (StringUtils.isEmpty(s.toString())) {
					btnOtherName.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

			@Override
			public void afterTextChanged(Editable editable) {}
		});

		dialog.show();
	}

	@Override
	public void onBaseWorkDone() {
	}

	@Override
	public void onBaseWorkFailed() {
	}

	@Override
	public void onBackPressed() {
		// While the upload is incomplete, back asks before leaving. Otherwise it returns the
		// result and finishes.
		if (isUploadComplete == false) {
			// 업로드 중일때는 취소 확인 팝업
			showConfirmCancelDialog();
		} else {
			setResultAndFinish();

			super.onBackPressed();
		}
	}

	private void showConfirmCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_message_scheme_save_cancel);
		builder.setPositiveButton(R.string.dialog_button_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
									int whichButton) {
					// Confirming returns RESULT_CANCELED even if some files already uploaded.
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
		builder.setNegativeButton(R.string.dialog_button_cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
									int whichButton) {
				}
			});
		builder.show();
	}

	private boolean isShare() {
		String userId = UserPreferences.getInstance(this).getUserId();

		// True only for a positive shareNo and an ownerId that differs from the current user. This
		// compare is case-sensitive, unlike the isOwner check in initData.
		return shareNo > 0L && !ownerId.equals(userId);
	}

	private void setResultAndFinish() {
		// A completed upload returns RESULT_OK, with resultData when a single upload set it.
		// Anything else returns RESULT_CANCELED.
		if (isUploadComplete) {
			if (resultData == null) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_OK, resultData);
			}
		} else {
			setResult(Activity.RESULT_CANCELED);
		}

		finish();
	}

	private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The close button skips the cancel confirmation, so an incomplete upload returns
			// RESULT_CANCELED at once.
			if (v.getId() == R.id.actionbar_close_button) {
				setResultAndFinish();
			}
		}
	};
}
