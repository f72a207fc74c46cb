/*
 * Reports manual uploads on top of the shared transfer counters. onSuccess re-checks each server
 * result, so only confirmed uploads count as successes, and it tallies videos separately.
 * changeNotification shows confirmed uploads over started-minus-cancelled items, and
 * onTransferComplete posts one summary. A batch that was not cancelled ends by clearing the
 * history of every item fetcher. Tapping the notification broadcasts a click action naming
 * UploadListActivity with init mode 2.
 */
package com.naver.android.ndrive.transfer.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.transfer.helper.NotificationHelper;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.naver.android.ndrive.utils.NumeralUtils;
import com.nhn.android.ndrive.ui.appwidget.GalleryWidgetUtils;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

public class UploadNotification extends TransferNotification {
    private static final String TAG = UploadNotification.class.getSimpleName();

    /**
     * Request code 200 separates this PendingIntent from the auto upload (300) and download (100)
     * ones, which use the same action string.
     */
    private static final int REQUEST_CODE_UPLOAD = 200;
    private static final int NOTIFICATION_ID_UPLOAD = 200;

    public UploadNotification(Context context) {
        super(context);
        notificationID = NOTIFICATION_ID_UPLOAD;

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
        intent.putExtra("upload_list_init_mode", 2);
        return PendingIntent.getBroadcast(context, REQUEST_CODE_UPLOAD, intent, PendingIntent.FLAG_CANCEL_CURRENT); // 항상 최신 Intent
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onSuccess(TransferItem item, Object response) {
        try {
            if (response instanceof BaseNDriveResult) {
                boolean isSuccess = ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, BaseNDriveResult.class);
                if (isSuccess == true) {
                    successCount++;

                    // A non-numeric file_type throws here after successCount was raised; the catch
                    // below logs it, so only videoTypeCount misses that file.
                    int fileType = Integer.valueOf(item.file_type).intValue();
                    // 2 : 비디오 파일
                    if (2 == fileType) {
                        videoTypeCount++;
                    }

                }
                else {
                    // Unlike the auto upload variant, every unsuccessful result code counts as an
                    // error.
                    errorCount++;
                    int errorCode = ApiHelper.getResultCode(response);
                    outputErrorCode = NotificationHelper.getOutputErrorCode(errorCode, outputErrorCode);
                }
            }
        }
        catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    @Override
    protected void changeNotification() {
        String strSuccessCount = NumeralUtils.getMaxCount(successCount, "9999+");
        // Example: 20 started, 4 cancelled and 10 confirmed give progress 10 of 16.
        String strTotalCount = NumeralUtils.getMaxCount((startedId.size() - cancelCount), "9999+");
        String title = context.getString(R.string.notification_doing_upload, strSuccessCount, strTotalCount);
        setTitle(title);
        setProgress((startedId.size() - cancelCount), successCount);
        showNotification();
    }

    @Override
    protected void onTransferComplete() {
        int failedCount = errorCount;
        String errorCode = errorCodeStringBuffer.toString();
        // Cancel takes priority and also skips the fetch-history reset below.
        if (isCanceled()) {
            NotificationUtils.transferCancelNoti(context);
        }
        else {
            if (failedCount > 0) {
                // Any failure replaces the success summary, even when other files uploaded.
                NotificationUtils.uploadFailNoti(context, outputErrorCode);
                NeloLog.debug(TAG, "Upload Failed. failedCount == " + failedCount + ", Error Code == " + errorCode);
            }
            else if (successCount > 0) {
                // 파일 업로드 타입
                NotificationUtils.UploadMode notificateUploadMode = NotificationUtils.UploadMode.UPLOAD_MODE;

                NotificationUtils.UploadFileType notificationFileType;
                // Example: 4 successes with 1 video give photo and video, 4 videos give only
                // movie, and 0 videos give only photo.
                if (videoTypeCount > 0 && videoTypeCount < successCount) { //사진 및 비디오
                    notificationFileType = NotificationUtils.UploadFileType.UPLOAD_PHOTO_AND_VIDEO_TYPE;
                }
                else if (videoTypeCount == successCount) {  //모두 비디오일 때
                    notificationFileType = NotificationUtils.UploadFileType.UPLOAD_ONLY_MOVIE_TYPE;
                }
                else { //모두 또는 일부만?(예외처리) 사진 일때
                    notificationFileType = NotificationUtils.UploadFileType.UPLOAD_ONLY_PHOTO_TYPE;
                }

                NotificationUtils.uploadCompleteNoti(context, successCount, notificationFileType, notificateUploadMode);
                GalleryWidgetUtils.loadNewPhotoMediaCount(context);

            }
            else {
                NotificationUtils.cancelNotification(context, NotificationUtils.NotificationGroupID.UPLOAD);
            }

            // 업로드 후 목록 조회 이력을 초기화한다.
            ItemFetchManager ifm = ItemFetchManager.getInstance();
            // This runs for failed, successful and empty batches alike, whenever the batch was not
            // cancelled.
            ifm.clearAllFetcherHistory();
        }
    }
}
