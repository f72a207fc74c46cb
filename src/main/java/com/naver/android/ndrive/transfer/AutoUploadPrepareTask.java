/*
 * Collects images and/or videos added to MediaStore since the last recorded upload time and, if
 * any qualify, hands them to an UploadWorker aimed at the auto-upload folder. run() checks the
 * setting and network, and selectMedia() queries MediaStore. The chain then continues inside
 * callbacks: the SSO login callback, then an optional registration request when no CMS domain is
 * set, then a make-folder request whose result decides whether the upload is queued. The
 * last-update timestamp saved for the next scan is the one captured when the task was constructed.
 */
package com.naver.android.ndrive.transfer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.SettingsConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.login.BaseLogin;
import com.naver.android.ndrive.login.LoginCallback;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.TransferPreference;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AutoUploadPrepareTask implements Runnable {
    private static final String TAG = AutoUploadPrepareTask.class.getSimpleName();

    private static final String NELO_TAG = "AUTO_UPLOAD_SERVICE";

    /**
     * Converts between MediaStore's DATE_ADDED, which is in seconds, and the millisecond values of
     * System.currentTimeMillis and File.lastModified.
     */
    private static final int MILLI_SECOND = 1000;
    private Context context = null;
    /**
     * Saved as the last update time only once an upload worker is queued, so the next scan starts
     * from this moment rather than from when the upload finishes.
     */
    private long dbUpdateTime = 0;
    /**
     * Read once per task and sent as dstresource of the make-folder request.
     */
    private String autoUploadFolder = null;

    public AutoUploadPrepareTask(Context context) {
        this.context = context;
        this.autoUploadFolder = TransferHelper.getAutoUploadFolderName();
        // Backdated by two seconds, so media added in the two seconds before this task was built
        // is still newer than the saved time on the next scan; e.g. construction at 10,000 ms
        // stores 8,000 ms.
        this.dbUpdateTime = System.currentTimeMillis() - 2 * MILLI_SECOND;
    }

    @Override public void run() {
        // The check is repeated because the task runs later on the service's executor than the
        // check made before it was queued.
        boolean isAutoUpload = TransferHelper.isAutoUploadAndNetworkAvailable(context);
        if (isAutoUpload) {
            selectMedia();
        }
    }

    private void selectMedia() {
        long startUploadDate = SettingsPreferences.getInstance(context).getAutoUploadStartDate();
        long lastUploadDate = SettingsPreferences.getInstance(context).getAutoUploadLastUpdateTime();
        int autoUploadTarget = SettingsPreferences.getInstance(context).getAutoUploadTarget();

        // 오토업로드 시작일 체크
        if (startUploadDate > System.currentTimeMillis()) {
            NeloLog.debug(NELO_TAG, "Auto upload Time is Not! startUploadDate == " + startUploadDate + ", currentTimeMillis == " + System.currentTimeMillis());
            return;
        }
        ArrayList<MediaData> data = new ArrayList<>();
        // Zero means no upload has been recorded yet, so the scan starts from the configured start
        // date.
        lastUploadDate = (lastUploadDate == 0) ? startUploadDate : lastUploadDate;

        // MediaStore compares in seconds, so the remainder is dropped: 1,500,999 ms becomes 1,500
        // s, and the query then matches DATE_ADDED of 1,501 and above.
        long searchDate = lastUploadDate / MILLI_SECOND;
        NLog.d(TAG, "autoUploadTarget=%s, startUploadDate=%s, lastUploadDate=%s", autoUploadTarget, startUploadDate, lastUploadDate);
        // There is no default case, so any other target value leaves the list empty and the run
        // ends without logging in.
        switch (autoUploadTarget) {
            case SettingsConstants.AUTO_UPLOAD_TARGET_PHOTO:
                // False means the query threw. The whole run stops and nothing is uploaded; in the
                // ALL case this includes images already found before the video query failed.
                if (addItems(data, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, searchDate) == false) {
                    logging("IMAGE", autoUploadTarget, startUploadDate, lastUploadDate);
                    return ;
                }
                break;

            case SettingsConstants.AUTO_UPLOAD_TARGET_MOVIE:
                if (addItems(data, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, searchDate) == false ) {
                    logging("VIDEO", autoUploadTarget, startUploadDate, lastUploadDate);
                    return ;
                }
                break;

            case SettingsConstants.AUTO_UPLOAD_TARGET_ALL:
                if (addItems(data, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, searchDate) == false) {
                    logging("IMAGE", autoUploadTarget, startUploadDate, lastUploadDate);
                    return ;
                }
                if (addItems(data, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, searchDate) == false) {
                    logging("VIDEO", autoUploadTarget, startUploadDate, lastUploadDate);
                    return ;
                }
                break;
        }
        // Login and every server request happen only when at least one file qualified.
        if (data.size() > 0) {
            ssoLogin(data);
        }
    }

    /**
     * Returns false only when the query returned null after an exception; an empty result still
     * returns true.
     */
    private boolean addItems(ArrayList<MediaData> data, Uri mediaUri, long lastUploadDate) {
        ArrayList<MediaData> tempData = selectUploadMediaForDate(mediaUri, lastUploadDate);
        if (tempData == null)
            return false;
        data.addAll(tempData);
        return true;
    }

    private void logging(String mediaType, int autoUploadTarget, long startUploadDate, long lastUploadDate) {
        NeloLog.debug(NELO_TAG, String.format(mediaType + " autoUploadTarget=%s, startUploadDate=%s, lastUploadDate=%s", autoUploadTarget, startUploadDate, lastUploadDate));
    }

    /**
     * The rest of the chain runs inside onLoginEvent; a logout event does nothing.
     */
    private void ssoLogin(final ArrayList<MediaData> data) {
        LoginManager.getInstance().requestSsoLogin(context, new LoginCallback() {

            @Override public void onLoginEvent(BaseLogin.LoginResult result) {
                // The callback fires whatever the result, so the login state is checked here
                // instead of relying on the result argument.
                if (LoginManager.getInstance().isLoggedIn() == false) {
                    return;
                }
                String loginId = LoginManager.getInstance().getLoginId();

                if (StringUtils.isEmpty(loginId)) {
                    NeloLog.debug(NELO_TAG, "Login ID is empty.");
                    return;
                }

                // Subsequent remote log entries are tagged with this user.
                NeloLog.setUserID(loginId);

                // A CMS domain that is already set means registration info is known, so the
                // registration request is skipped.
                if (UrlConstants.isCmsDomainSet()) {
                    requestMakeFolder(data);
                } else {
                    requestGetRegisterUserInfo(data);
                }
            }

            @Override public void onLogoutEvent(BaseLogin.LoginResult result) {

            }
        });
    }


    /**
     * N드라이브 서버로부터 등록정보를 요청한다.
     */
    private void requestGetRegisterUserInfo(final ArrayList<MediaData> data) {
        String userId = LoginManager.getInstance().getLoginId();

        // The request sends the login ID and the default locale, and the XML response is parsed
        // into GetRegisterUserInfo.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        params.put("locale", Locale.getDefault().toString());

        HttpWorker worker = HttpWorker.createWorker(null);
        worker.setUrl(UrlConstants.getUrl("/GetRegisterUserInfo.ndrive"));
        worker.setParams(params);
        worker.addParams(ApiHelper.getDefaultParams(context));
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<>(GetRegisterUserInfo.class));
        worker.addListener(new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetRegisterUserInfo.class)) {
                    GetRegisterUserInfo rdo = (GetRegisterUserInfo) response;

                    String cmsDomain = rdo.getCmsDomain();
                    if (StringUtils.isEmpty(cmsDomain)) {
    NeloLog.error(NELO_TAG, "CMS Domain is null.");
                        return;
                    }

                    // The domain is stored before the user ID is checked, so it stays set even
                    // when the user ID is empty, and later runs then skip this request.
                    UrlConstants.setCmsDomain(cmsDomain);

                    String uId = rdo.getUserId();
                    if (StringUtils.isEmpty(uId)) {
    NeloLog.error(NELO_TAG, "User ID is null.");
                        return;
                    }

                    // Registration info is saved only when both the domain and the user ID are
                    // non-empty, and only then does the chain move on to creating the folder.
                    UserPreferences.getInstance(context).setGetRegisterInfo(rdo);

                    requestMakeFolder(data);

                } else {
                    // A failed result code is only logged; this run ends without a retry.
                    int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
                    NeloLog.debug(NELO_TAG, "get register user info failed resultCode == " + resultCode);
                }
            }

            @Override
            public void onError(int statusCode, InputStream is) {
                // An HTTP error is only logged, and the upload is not attempted.
                NLog.d(TAG, "statusCode == " + statusCode);
                NeloLog.debug(NELO_TAG, "get register user info failed statusCode == " + statusCode);
            }

            @Override
            public void onCancel() {
            }
        });
        worker.executeSync();
    }

    /**
     * Asks the server to create the auto-upload folder. The result code decides whether the
     * collected files are uploaded.
     */
    private void requestMakeFolder(final ArrayList<MediaData> uploadData) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dstresource", autoUploadFolder);
        HttpWorker worker = HttpWorker.createWorker(null);
        worker.setUrl(UrlConstants.getUrl("/MakeDirectory.ndrive"));
        worker.setParams(params);
        worker.addParams(ApiHelper.getDefaultParams(context));
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<>(BaseNDriveResult.class));
        worker.addListener(new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
                NLog.d(TAG, "requestMakeFolder resultCode == " + resultCode);
                // SUCCESS and the three folder-exists or folder-locked codes all continue with the
                // upload. INVALID_COOKIE stops the auto-upload service. Any other code is only
                // logged.
                switch (resultCode) {
                    case ApiResultCode.SUCCESS:
                    case ApiResultCode.EXIST_PROTECTED_FOLDER:
                    case ApiResultCode.DUPLICATED_FOLDER_EXIST:
                    case ApiResultCode.FOLDER_LOCK:
                        executeUploadWorker(uploadData);
                        break;
                    case ApiResultCode.INVALID_COOKIE:
                        NeloLog.debug(NELO_TAG, "Make directory failed resultCode == " + resultCode);
                        TransferHelper.stopAutoUploadService(context);
                        break;
                    default:
                        NeloLog.debug(NELO_TAG, "Make directory failed resultCode == " + resultCode + ", dstresource == " + autoUploadFolder);
                }
            }

            @Override
            public void onError(int statusCode, InputStream is) {
                NLog.d(TAG, "statusCode == " + statusCode);
                NeloLog.debug(NELO_TAG, "MakeFolder Error statusCode == " + statusCode);
            }

            @Override
            public void onCancel() {
            }
        });
        worker.executeSync();
    }

    /**
     * Checks the setting and the network again before queuing, because two server round trips have
     * passed since the first check.
     */
    private void executeUploadWorker(ArrayList<MediaData> uploadData) {
        boolean isAutoUpload = TransferHelper.isAutoUploadAndNetworkAvailable(context);
        if (isAutoUpload) {
            UploadWorker uploadWorker = new UploadWorker(context, uploadData);
            uploadWorker.setMode(3);
            // The folder name is read again here instead of reusing the value captured at
            // construction.
            uploadWorker.setDstResource(TransferHelper.getAutoUploadFolderName());
            WorkerManager.getInstance().executeWorker(uploadWorker);
            // Saved right after the worker is passed to WorkerManager, not from the upload result,
            // so the next scan only looks at media added after dbUpdateTime.
            SettingsPreferences.getInstance(context).setAutoUploadLastUpdateTime(dbUpdateTime);
        }

        // Runs whether or not a worker was queued: when auto upload is paused, a cancel
        // notification reports how many files were collected.
        if (TransferPreference.getInstance(context).isPauseAutoUpload()) {
            NotificationUtils.transferCancelNoti(context, uploadData.size());
        }
    }

    /**
     * Returns the rows newer than lastUploadDate (in seconds) that pass the file checks, an empty
     * list when nothing matches, or null if any exception occurs. The Images column names are used
     * for video URIs as well, since both tables share the _id, _data, date_added and bucket_id
     * columns.
     */
    private ArrayList<MediaData> selectUploadMediaForDate(Uri contentUri, long lastUploadDate) {
        ArrayList<MediaData> retVal = new ArrayList<MediaData>();
        Cursor cursor = null;
        try {
            String[] columns = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.BUCKET_ID};
            String where;
            String date = Long.toString(lastUploadDate);
            where = MediaStore.Images.Media.DATE_ADDED + ">?";

            cursor = context.getContentResolver().query(contentUri, columns, where, new String[] {date}, null);
            // A null or empty cursor skips the loop and returns the empty list, not null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int count = 0;
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    File file = new File(data);

                    // A second filter runs on the file itself: it must exist, and its modification
                    // time in milliseconds must be later. For lastUploadDate 1,500 this requires
                    // lastModified above 1,500,000, so a newly added file with an older
                    // modification time is skipped.
                    if (file.exists() && file.lastModified() > lastUploadDate * MILLI_SECOND) {
                        if (TransferHelper.isUploadableFile(context, data, bucketId)) {
                            // count numbers only the kept items, from 0 for each query, so in the
                            // ALL case image and video indexes both start at 0.
                            MediaData mediaData = new MediaData(count);
                            mediaData.setId(id);
                            mediaData.setData(data);
                            mediaData.setAddedDate(dateAdded);
                            mediaData.setBucketId(bucketId);
                            retVal.add(mediaData);
                            count++;
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
            NeloLog.error(e, NELO_TAG, "select Upload Media Exception == " + e.toString() + ", Uri == " + contentUri.toString());
            // Null signals failure to addItems, which then stops the run.
            retVal = null;
        } finally {
            // The cursor is closed on both success and exception.
            if (cursor != null)
                cursor.close();
        }
        return retVal;
    }
}
