/*
 * Drives the ongoing notification for automatic uploads on top of the shared transfer counters,
 * and holds a Wi-Fi lock for the life of a batch. The lock is taken when the first item starts and
 * released at the end of the completion summary. onSuccess re-judges each upload by its server
 * result. Progress redraws and the summary are produced only while NDriveConfig.isNaver() is true.
 * Tapping the notification broadcasts a click action naming UploadListActivity with init mode 3.
 */
package com.naver.android.ndrive.transfer.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.transfer.helper.NotificationHelper;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.naver.android.ndrive.utils.NumeralUtils;
import com.nhn.android.ndrive.ui.appwidget.GalleryWidgetUtils;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

public class AutoUploadNotification extends TransferNotification {
	private static final String TAG = AutoUploadNotification.class.getSimpleName();

	/**
	 * This differs from the upload (200) and download (100) request codes so that their
	 * PendingIntents, which share one action string, stay distinct.
	 */
	private static final int REQUEST_CODE_AUTO_UPLOAD = 300;
	private static final int NOTIFICATION_ID_AUTO_UPLOAD = 300; // Auto Upload Notification ID;

	public AutoUploadNotification(Context context) {
		super(context);
		notificationID = NOTIFICATION_ID_AUTO_UPLOAD;

		PendingIntent pendingIntent = makePendingIntent();
		if (pendingIntent != null) {
			setContentIntent(pendingIntent);
		}

		setIconResource(R.drawable.ic_stat_notify);
	}

	private PendingIntent makePendingIntent() {
		Intent intent = new Intent();
		intent.setAction(context.getPackageName() + ".push.NOTIFICATION_CLICK");
		intent.putExtra("next_activity", UploadListActivity.class.getName());
		intent.putExtra("upload_list_init_mode", 3);

		return PendingIntent.getBroadcast(context, REQUEST_CODE_AUTO_UPLOAD, intent, PendingIntent.FLAG_CANCEL_CURRENT); // 항상 최신 Intent

	}

	@Override
	public void onStart(long _id) {
		// totalCount is still 0 only before the first onStart of a batch, so the lock is acquired
		// once, ahead of super recording the id.
		if (totalCount == 0) {
			TransferHelper.wifiLockAcquire(context);
		}
		super.onStart(_id);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onSuccess(TransferItem item, Object response) {
		try {
			if (response instanceof BaseNDriveResult) {
				boolean isSuccess = ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, BaseNDriveResult.class);
				if (isSuccess == true) {
					successCount++;

					// If file_type is not a number, the exception is caught below after
					// successCount has already been raised, so only videoTypeCount misses that
					// file.
					int fileType = Integer.valueOf(item.file_type).intValue();
					// 2 : 비디오 파일
					if (2 == fileType) {
						videoTypeCount++;
					}
				}
				else {
					int resultCode = ApiHelper.getResultCode(response);
					switch (resultCode) {
						// Result codes 7 and 9 count as successes even though isSuccess was false;
						// every other code adds an error and is folded into outputErrorCode.
						case 7:
						case 9:
							successCount++;
							break;

						default:
							// 업로드에 성공한 파일만 카운트 되므로 에러 카운트를 올려줌
							errorCount++;
							outputErrorCode = NotificationHelper.getOutputErrorCode(
							ApiHelper.getResultCode(response), outputErrorCode);
							break;
					}
				}
			}
		}
		catch (Exception e) {
			NLog.e(TAG, e, e.toString());
		}
	}

	@Override
	protected void changeNotification() {
		if(NDriveConfig.isNaver()) {
			String strSuccessCount = NumeralUtils.getMaxCount(successCount, "9999+");
			// Cancelled items leave the denominator: with 10 started, 2 cancelled and 5 succeeded,
			// the notification shows 5 of 8.
			String strTotalCount = NumeralUtils.getMaxCount((startedId.size() - cancelCount), "9999+");
			String title = context.getString(R.string.notification_doing_autoupload, strSuccessCount, strTotalCount);
			setTitle(title);
			setProgress((startedId.size() - cancelCount), successCount);
			showNotification();
		}


	}

	@Override
	protected void onTransferComplete() {
		if(NDriveConfig.isNaver()) {
			// Outcomes are checked in order: user cancel, then any failure, then any success. When
			// none of these applies, the auto upload notification group is cancelled.
			int failedCount = errorCount;
			int cancelCount = this.cancelCount;
			String errorCode = errorCodeStringBuffer.toString();
			NLog.d(TAG, "isCanceled() == " + isCanceled());
			if (isCanceled()) {
				NotificationUtils.transferCancelNoti(context, cancelCount);
			}
			else if (failedCount > 0) {
				NotificationUtils.autoUploadingFailNoti(context, failedCount, outputErrorCode);
				// The last auto upload time is recorded after a failure or a success, but not
				// after a cancel or an empty batch.
				NotificationHelper.requestSetLastAutoUploadTime(context);
				NeloLog.debug(TAG, "AutoUpload Failed. failedCount == " + failedCount + ", Error Code == " + errorCode);
			}
			else if (successCount > 0) {
				NotificationUtils.UploadMode notificateUploadMode = NotificationUtils.UploadMode.AUTO_UPLOAD_MODE;

				NotificationUtils.UploadFileType notificationFileType;
				// Example: 5 successes with 2 videos give photo and video, 5 videos give only
				// movie, and 0 videos give only photo. successCount is above 0 here, so two zero
				// counts cannot reach the movie branch.
				if (videoTypeCount > 0 && videoTypeCount < successCount) {
					notificationFileType = NotificationUtils.UploadFileType.UPLOAD_PHOTO_AND_VIDEO_TYPE;
				}
				else if (videoTypeCount == successCount) {
					notificationFileType = NotificationUtils.UploadFileType.UPLOAD_ONLY_MOVIE_TYPE;
				}
				else {
					notificationFileType = NotificationUtils.UploadFileType.UPLOAD_ONLY_PHOTO_TYPE;
				}

				NotificationUtils.uploadCompleteNoti(context, successCount, notificationFileType, notificateUploadMode);
				NotificationHelper.requestSetLastAutoUploadTime(context);

				GalleryWidgetUtils.loadNewPhotoMediaCount(context);
			}
			else {
				NotificationUtils.cancelNotification(context, NotificationUtils.NotificationGroupID.AUTO_UPLOAD);
			}

			// Releases the lock acquired in onStart for the batch's first item.
			TransferHelper.wifiLockRelease();
		}
	}

}
