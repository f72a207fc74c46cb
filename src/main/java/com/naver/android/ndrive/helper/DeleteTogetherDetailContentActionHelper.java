/*
 * Deletes one together-album detail content on the photo server through a Retrofit client and
 * reports the outcome through the base helper's notify callbacks. The client is built once in the
 * constructor and reused for every item. Each item triggers one asynchronous deletePost call, and
 * its callback decides success or error.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteTogetherDetailContentActionHelper extends BaseFileActionHelper<TogetherDetailContent> {
	private static final String TAG = DeleteTogetherDetailContentActionHelper.class.getSimpleName();
	private final TogetherNphotoApiClient client;

	public DeleteTogetherDetailContentActionHelper(BaseActivity activity) {
		super(activity);
		client = new TogetherNphotoApiClient(activity, TogetherNphotoApis.class);
	}

	@Override
	protected String getProgressTitle() {
		return activity == null ? null : activity.getString(R.string.progress_dialog_title_delete);
	}

	/**
	 * A null item is reported with code -1 and no request is sent.
	 */
	@Override
	protected void performActionInternal(final TogetherDetailContent item) {
		if (item == null) {
			notifyError(item, -1);
			return;
		}
		requestDeleteContent(item);
	}

	private void requestDeleteContent(final TogetherDetailContent item) {
		// The post is keyed by the item's group id and content id. A reply that reaches success
		// but whose body fails the photo-server check is still an error, reported with that body's
		// result code. Transport failures are turned into a code by ApiHelper.getErrorCode.
		client.deletePost(item.getGroupId(), item.getContentId(), new Callback<BaseNPhotoResult>() {
			@Override
			public void success(BaseNPhotoResult baseNPhotoResult, Response response) {
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, baseNPhotoResult, BaseNPhotoResult.class)) {
					notifySuccess(item);
				} else {
					int errorCode = ApiHelper.getResultCode(baseNPhotoResult);
					notifyError(item, errorCode);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				notifyError(item, ApiHelper.getErrorCode(error));
			}
		});
	}

}
