/*
 * Deletes one together image on the photo server and signals success or error to the base helper.
 * It follows the same flow as the detail-content deletion: one client built in the constructor,
 * and one asynchronous deletePost call per item, keyed by the image's group id and content id.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.together.TogetherImage;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteTogetherImageActionHelper extends BaseFileActionHelper<TogetherImage> {
	private static final String TAG = DeleteTogetherImageActionHelper.class.getSimpleName();
	private final TogetherNphotoApiClient client;

	public DeleteTogetherImageActionHelper(BaseActivity activity) {
		super(activity);
		client = new TogetherNphotoApiClient(activity, TogetherNphotoApis.class);
	}

	@Override
	protected String getProgressTitle() {
		return activity == null ? null : activity.getString(R.string.progress_dialog_title_delete);
	}

	@Override
	protected void performActionInternal(final TogetherImage item) {
		// Null items fail at once with code -1.
		if (item == null) {
			notifyError(item, -1);
			return;
		}
		requestDeleteContent(item);
	}

	private void requestDeleteContent(final TogetherImage item) {
		client.deletePost(item.getGroupId(), item.getContentId(), new Callback<BaseNPhotoResult>() {
			@Override
			public void success(BaseNPhotoResult baseNPhotoResult, Response response) {
				// Reaching success does not prove the server accepted the deletion, so the body is
				// checked again. A failing body yields its own result code, while network or HTTP
				// failures go through failure below.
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
