/*
 * Deletes one music item on the drive server and maps the reply onto the base helper's success and
 * error callbacks. performActionInternal checks the item and starts the request. The HTTP listener
 * sends replies to handleSuccess. Errors go straight to notifyError with the HTTP error code, and
 * a cancel goes there with -2.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.music.MusicPropStat;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.util.HashMap;

public class DeleteMusicFileActionHelper extends BaseFileActionHelper<MusicPropStat> {
	private static final String TAG = DeleteMusicFileActionHelper.class.getSimpleName();

	public DeleteMusicFileActionHelper(BaseActivity activity) {
		super(activity);
	}

	@Override
	protected String getProgressTitle() {
        return activity == null ? null : activity.getString(R.string.progress_dialog_title_delete);
	}

	/**
	 * A null item has no href to send, so it is reported with code -1 and no request is made.
	 */
	@Override
	protected void performActionInternal(final MusicPropStat item) {
		if (item == null) {
			notifyError(item, -1);
			return;
		}
		requestDoDelete(item, true);
	}

	/**
	 * The request carries the item's href and delete type normal. forcedelete becomes T or F, and
	 * the only caller passes true, so T is sent. The -2 used on cancel keeps a cancelled request
	 * apart from the -1 used for a null item.
	 */
	private void requestDoDelete(final MusicPropStat item, boolean forcedelete) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orgresource", item.getHref());
		params.put("deletetype", "normal");
		params.put("forcedelete", forcedelete ? "T" : "F");
		FileActionBO.requestDoDelete(activity, params, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				handleSuccess(item, response);
			}

			@Override
			public void onError(int errorCode, InputStream is) {
				notifyError(item, errorCode);
			}

			@Override
			public void onCancel() {
				notifyError(item, -2);
			}
		}, false);
	}

	/**
	 * A reply can reach onSuccess and still carry a failing result code, so the body is checked
	 * against the drive result model first.
	 */
	private void handleSuccess(MusicPropStat item, Object response) {
		if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, BaseNDriveResult.class)) {
			notifySuccess(item);
		} else {
			int code = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
			// Protected-item and shared-folder codes go to the caller without logging. Any other
			// failing code is logged locally and to Nelo first, then reported the same way.
			switch (code) {
			case ApiResultCode.EXIST_PROTECTED_FOLDER:
			case ApiResultCode.EXIST_PROTECTED_FILE:
			case ApiResultCode.EXIST_PROTECTED_ROOT_FOLDER:
			case ApiResultCode.EXIST_PROTECT_FOLDER_OF_FILE:
			case ApiResultCode.SHARE_FOLDER:
			case ApiResultCode.EXIST_PROTECT_SHARE_FOLDER:
			case ApiResultCode.EXIST_PROTECT_SHARE_FILE:
				notifyError(item, code);
				return;
			}
			NLog.d(TAG, "Delete failed. (%s)", code);
			NeloLog.debug(TAG, String.format("Delete failed. (%s)", code));
			notifyError(item, code);
		}
	}
}
