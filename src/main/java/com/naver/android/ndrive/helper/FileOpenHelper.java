/*
 * Routes an opened file to a viewer, player or fallback screen, using the item's kind (remote
 * PropStat or local MediaData) and the file type NFileUtils derives from its extension. Remote
 * videos either stream, through a chain of a streaming-URL request, then an auth-token request,
 * then a custom-scheme view intent, or download first and then show the download list. Remote
 * documents either open in an in-app web viewer or pass through a version lookup, a bookmark
 * lookup and a temp-file download, each adding to one Bundle, before the office app is launched.
 * Music fills the shared MusicPlayListManager with a single track, starts MusicPlayService and
 * then opens the player screen. Network steps show the activity's progress indicator, and the
 * callback that ends each chain hides it again.
 */
package com.naver.android.ndrive.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.webkit.MimeTypeMap;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.PackageUtils;
import com.naver.android.base.utils.apache.commons.lang3.ArrayUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.SettingsConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.AppAuthBO;
import com.naver.android.ndrive.data.bo.VideoStreamingBO;
import com.naver.android.ndrive.data.bo.music.MusicPlayerBO;
import com.naver.android.ndrive.data.bo.scheme.BookmarkBO;
import com.naver.android.ndrive.data.bo.scheme.VersionBO;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.model.GetToken;
import com.naver.android.ndrive.data.model.GetVideoStreamingUrl;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.music.MusicInfo;
import com.naver.android.ndrive.data.model.scheme.GetVersionList;
import com.naver.android.ndrive.data.model.scheme.OfficeBookmark;
import com.naver.android.ndrive.data.model.scheme.OfficeBookmarkResult;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.common.NotSupportedFileViewerActivity;
import com.naver.android.ndrive.ui.dialog.ChooseDocumentViewerDialog;
import com.naver.android.ndrive.ui.dialog.ChooseVideoPlayerDialog;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper.ServerType;
import com.naver.android.ndrive.ui.music.player.Id3Worker;
import com.naver.android.ndrive.ui.music.player.MusicData;
import com.naver.android.ndrive.ui.music.player.MusicPlayListManager;
import com.naver.android.ndrive.ui.music.player.MusicPlayService;
import com.naver.android.ndrive.ui.music.player.MusicPlayerActivity;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.ndrive.utils.TempFileUtils;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class FileOpenHelper {

    private static final String TAG = FileOpenHelper.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult when the unsupported-file screen is opened, so
     * the calling activity's onActivityResult can tell that screen's result apart.
     */
    public static final int REQCODE_NOT_SUPPORTED_FILE_VIEWER = 7572;

    /**
     * Request code used when the office app is launched from startNaverOfficeActivity, so its
     * result can be told apart in onActivityResult.
     */
    public static final int REQCODE_DOCUMENT_VIEWER = 7595;

    public static final int REQCODE_PHOTO_VIEWER = 8734;

    /**
     * Public entry point that dispatches on the item's runtime class; an item of any other class,
     * or null, matches neither branch and nothing happens.
     */
    public static final void open(NDriveBaseActivity context, Object item) {
        if (item instanceof PropStat) {
            open(context, (PropStat) item);
        } else if (item instanceof MediaData) {
            open(context, (MediaData) item);
        }
    }

    /**
     * Local files only take two paths: type 3 reads ID3 tags before playing, and every other type,
     * including videos and documents, is handed to the system ACTION_VIEW chooser.
     */
    private static final void open(NDriveBaseActivity context, MediaData item) {
        if (context == null || item == null) {
            return;
        }

        // The extension is lowercased before the type lookup, so a path like "/sdcard/A.MP3"
        // yields "mp3".
        String itemExtension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getData()));
        int type = NFileUtils.getFileType(itemExtension);

        switch (type) {
            case 3:    // 음악
                startMusicPlayerWithId3Info(context, item);
                break;
            default:
                startActionViewActivity(context, item);
                break;
        }
    }

    /**
     * Remote files: video, music and document types each take their own path, and anything else
     * goes to the unsupported-file screen.
     */
    private static final void open(NDriveBaseActivity context, PropStat item) {
        if (context == null || item == null) {
            return;
        }
        String itemExtension = FilenameUtils.getExtension(item.getHref());
        int type = NFileUtils.getFileType(itemExtension);
        switch (type) {
            case 2:    // 동영상
                // Outside the isNaver configuration, video is only played from a local copy, and
                // that copy requires download authority; without it the user only sees a toast.
                if (!NDriveConfig.isNaver()) {
                    if (UserPreferences.getInstance(context).hasDownloadAuth()) {
                        checkExistFileAndPlay(context, item);
                    } else {
                        context.showShortToast(R.string.toast_video_download_auth_fail);
                    }
                    break;
                } else {
                    showChooseVideoPlayerDialogIfNeeded(context, item);
                    break;
                }
            case 3:    // 음악
                requestMusicInfo(context, item);
                break;
            case 4:    // 문서
                // Without download authority the document is shown through the web viewer, which
                // needs no local copy; with it, the stored viewer preference or the chooser dialog
                // decides.
                if (!UserPreferences.getInstance(context).hasDownloadAuth()) {
                    startOfficeWebViewer(context, item);
                    break;
                } else {
                    showChooseDocumentViewerDialogIfNeeded(context, item);
                    break;
                }
            default:    // ETC는 기본 activity 실행
                startNotSupportedFileViewerActivity(context, item);
                break;
        }
    }

    /**
     * Looks for an earlier download under the file storage root and plays it directly when it is
     * complete, otherwise starts a new download. Shared items take the file name from the sub-path
     * and own items from the href, so an own file with href "/docs/clip.mp4" is looked up as root
     * + "clip.mp4".
     */
    private static void checkExistFileAndPlay(NDriveBaseActivity context, PropStat item) {
        String tempPath = "";
        if (item.isShared(context)) {
            tempPath = NDriveConstants.getFileStorageRootPath() + FilenameUtils.getName(item.getSubPath());
        } else {
            tempPath = NDriveConstants.getFileStorageRootPath() + FilenameUtils.getName(item.getHref());
        }
        File tempFile = new File(tempPath);
        String extension = FilenameUtils.getExtension(item.getHref());

        // 파일이 없거나,용량이 안맞으면 재다운로드 요청
        if (!tempFile.exists() || tempFile.length() != item.getContentLength()) {
            checkMobileNetworkForDownload(context, item);
            return;
        }

        // MimeTypeMap returns null for extensions it does not know, so the library MimeUtils table
        // is consulted as a second source.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        if (StringUtils.isEmpty(mimeType)) {
            mimeType = com.naver.android.base.utils.MimeUtils.getMimeTypeFromExtension(extension);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(tempFile),
                mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Only ActivityNotFoundException is caught; when no installed app handles the MIME
            // type, the unsupported-file screen opens instead of the app crashing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startNotSupportedFileViewerActivity(context, item);
        }
    }

    /**
     * 데이터 초과 사용자가 아닌 경우, 설정된 비디오 플레이어에 따라 다이얼로그 출력
     */
    private static void showChooseVideoPlayerDialogIfNeeded(NDriveBaseActivity context, PropStat item) {
        // Adding a dialog fragment to a finishing activity would have no visible effect, so the
        // method stops early.
        if (context == null || context.isFinishing()) {
            return;
        }

        // Free users over their data limit get a dialog, and no download or stream is started.
        if (SpaceUtils.isDataExceededFreeUser(context)) {
            context.showDialog(DialogType.DataExceededFreeUserLimitPlay);
            return;
        }

        final DialogFragment dialog;
        // The stored player preference decides: SELECT_OTHER_PLAYER downloads right away with no
        // dialog, the three media-player choices build the dialog with false, and any other value
        // builds it with true.
        int viewer = SettingsPreferences.getInstance(context).getSelectMoviePlayer();
        switch (viewer) {
            case SettingsConstants.SELECT_OTHER_PLAYER:    // 다운로드 후 재생
                checkMobileNetworkForDownload(context, item);

                dialog = null;
                break;
            case SettingsConstants.SELECT_NAVER_MEDIA_PLAYER:
            case SettingsConstants.SELECT_HD_NAVER_MEDIA_PLAYER:
            case SettingsConstants.SELECT_NORMAL_NAVER_MEDIA_PLAYER:
                dialog = ChooseVideoPlayerDialog.newInstance(item, false);
                break;
            default:
                dialog = ChooseVideoPlayerDialog.newInstance(item, true);
                break;
        }

        if (dialog != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, ChooseVideoPlayerDialog.TAG);
            // commitAllowingStateLoss lets the dialog be added even after onSaveInstanceState,
            // where commit() would throw IllegalStateException; in return, the dialog may not be
            // restored if the activity is recreated.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 모바일 네트워크 확인 다이얼로그 출력
     */
    public static void checkMobileNetworkForDownload(final BaseActivity activity, final PropStat item) {
        // When SettingsUtils reports the network as available, the download starts at once;
        // otherwise it starts only from the click listener given to showMobileNetworkDialog.
        boolean isAvailable = SettingsUtils.isNetworkAvailable(activity);
        if (isAvailable) {
            onSelectDownloadAndPlay(activity, item);
        } else {
            SettingsUtils.showMobileNetworkDialog(activity, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSelectDownloadAndPlay(activity, item);
                }
            });
        }
    }

    /**
     * Checks that some installed app can open this MIME type before any bytes are downloaded. The
     * intent carries a type and no data, so it serves only as a query for isIntentAvailable.
     * Activities that are not NDriveBaseActivity are logged and ignored, because the later steps
     * need its progress and toast helpers.
     */
    public static void onSelectDownloadAndPlay(Activity activity, PropStat item) {
        if (activity == null) {
            return;
        }

        if ((activity instanceof NDriveBaseActivity) == false) {
            NLog.e(TAG, "FileOpenHelper.onSelectNaverMediaPlayer() Activity is %s", activity);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (StringUtils.isEmpty(mimeType)) {
            mimeType = com.naver.android.base.utils.MimeUtils.getMimeTypeFromExtension(extension);
        }
        intent.setType(mimeType);

        if (PackageUtils.isIntentAvailable(activity, intent)) {
            downloadVideoFile((NDriveBaseActivity) activity, item);
        } else {
            ((NDriveBaseActivity) activity).showShortToast(activity.getString(R.string.dialog_message_no_link_app));
        }
    }

    /**
     * Downloads through DownloadFileActionHelper and does nothing without download authority.
     * onSuccess is empty; each failed item gets a toast with its error code, and onComplete hides
     * the progress indicator and opens DownloadListActivity only when errorCount is zero.
     */
    private static final void downloadVideoFile(final NDriveBaseActivity activity, PropStat item) {
        if (activity == null) {
            return;
        }

        if (UserPreferences.getInstance(activity).hasDownloadAuth()) {
            activity.showProgress();
            DownloadFileActionHelper helper = new DownloadFileActionHelper(activity);
            helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {

                @Override
                public void onSuccess(PropStat item) {
                }

                @Override
                public void onError(PropStat item, int errorCode) {
                    NLog.e(TAG, "onError(%s, %s)", item.getHref(), errorCode);
                    activity.showShortToast(activity.getString(R.string.dialog_message_unknown_error_code, Integer.toString(errorCode)));
                }

                @Override
                public void onComplete(int successCount, int errorCount) {
                    activity.hideProgress();
                    if (errorCount <= 0) {
                        Intent intent = new Intent(activity, DownloadListActivity.class);
                        activity.startActivity(intent);
                    }
                }

            });
            helper.performAction(item);
        }
    }

    /**
     * Runs three checks in order: a missing player app ends the flow (possibly at the app store),
     * a non-NDriveBaseActivity is logged and ignored, and only then is the streaming URL
     * requested, with viewer carried through to pick the quality.
     */
    public static void onSelectNaverMediaPlayer(Activity activity, PropStat item, int viewer) {
        if (activity == null) {
            return;
        }

        if (installNaverMediaPlayerIfNeeded(activity)) {
            return;
        }

        if ((activity instanceof NDriveBaseActivity) == false) {
            NLog.e(TAG, "FileOpenHelper.onSelectNaverMediaPlayer() Activity is %s", activity);
            return;
        }

        requestVideoStreamingUrl((NDriveBaseActivity) activity, item, viewer);
    }

    /**
     * Returns true when the player package is missing, which tells the caller to stop; the store
     * page is opened only in the isNaver configuration, and otherwise nothing is shown. Returns
     * false when the package is installed, so the caller continues.
     */
    public static final boolean installNaverMediaPlayerIfNeeded(Activity activity) {
        boolean install;
        install = PackageUtils.isPackageInstalled(activity, "com.nhn.android.naverplayer");
        if (install) {
            return false;
        }

        if (NDriveConfig.isNaver()) {
            PackageUtils.startAppStore(activity, "com.nhn.android.naverplayer");
        }
        return true;
    }

    /**
     * Starts the streaming chain. Shared items are identified by sub-path, share number and owner,
     * and own items by href. The model name depends on screen size: large and bigger layouts send
     * the Pad value, smaller ones the Phone value. isShared is also passed to the BO so it can
     * pick the request to send.
     */
    private static void requestVideoStreamingUrl(final NDriveBaseActivity activity, final PropStat item, final int viewer) {
        if (activity == null) {
            return;
        }

        activity.showProgress();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("resourceno", item.getResourceNo());

        if (item.isShared(activity)) {
            map.put("subpath", item.getSubPath());
            map.put("shareno", item.getShareNo());
            map.put("ownerid", item.getOwnerId());
            map.put("owneridx", item.getOwnerIdx());
        } else {
            map.put("orgresource", item.getHref());
        }

        map.put("enum", "all");

        if (activity.getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            map.put("modelname", "NMPlayer-Pad");
        } else {
            map.put("modelname", "NMPlayer-Phone");
        }

        VideoStreamingBO.getVideoStreamingUrl(activity, map, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                // On success the progress indicator stays up, because the token request that
                // follows hides it; every other branch hides it and shows an error dialog.
                if (ApiHelper.isSuccess(ServerType.NDRIVE, response, GetVideoStreamingUrl.class)) {
                    GetVideoStreamingUrl result = (GetVideoStreamingUrl) response;

                    // 404 플레이어는 480p, 그 외는 270p 스트리밍
                    String streamingUrl = result.getStreamingUrl(viewer == 404 ? "480" : "270");

                    if (StringUtils.isNotEmpty(streamingUrl)) {
                        requestGetToken(activity, item, streamingUrl);
                    } else {
                        activity.hideProgress();
                        activity.showErrorDialog(ServerType.NDRIVE, -1, "Streaming URL is empty.");
                    }

                } else {
                    activity.hideProgress();

                    int resultCode = ApiHelper.getResultCode(response);
                    String resultMessage = ApiHelper.getResultMessage(response);
                    activity.showErrorDialog(ServerType.NDRIVE, resultCode, resultMessage);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorResponse) {

                activity.hideProgress();

                activity.showErrorDialog(ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                activity.hideProgress();
            }
        }, item.isShared(activity));
    }

    /**
     * Last network step of the streaming chain, so each callback hides the progress indicator.
     * Only the code "SUCCESS" continues to the player; any other code is shown as the error
     * dialog's message.
     */
    private static void requestGetToken(final NDriveBaseActivity activity, final PropStat item, final String streamingUrl) {
        AppAuthBO.getToken(activity, new HttpListener() {

            @Override
            public void onSuccess(Object result) {
                activity.hideProgress();

                if (result instanceof GetToken) {
                    GetToken getToken = (GetToken) result;

                    if (("SUCCESS").equals(getToken.getCode())) {
                        String authKey = getToken.getAuthKey();

                        NLog.d(TAG, "requestGetToken() token received");

                        startNaverMediaPlayer(activity, FilenameUtils.getName(item.getHref()), streamingUrl, authKey);
                    } else {
                        activity.showErrorDialog(ServerType.NDRIVE, -1, getToken.getCode());
                    }
                } else {
                    activity.showErrorDialog(ServerType.NDRIVE, -1, "Token is null.");
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorResponse) {
                activity.hideProgress();

                activity.showErrorDialog(ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                activity.hideProgress();
            }
        });
    }

    /**
     * Opens the player through its custom-scheme URL; when no installed activity resolves that
     * URL, the app store page for the player opens instead.
     */
    private static void startNaverMediaPlayer(NDriveBaseActivity activity, String videoTitle, String videoUrl, String token) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(makeNaverMediaPlayerUrl(videoTitle, videoUrl, token)));

        if (PackageUtils.isIntentAvailable(activity, intent)) {
            activity.startActivity(intent);
        } else {
            PackageUtils.startAppStore(activity, "com.nhn.android.naverplayer");
        }
    }

    public static String makeNaverMediaPlayerUrl(String videoTitle, String videoUrl, String token) {
        String href = null;

        try {
            if (StringUtils.isEmpty(token)) {
                href = "naverplayer://def_play?minAppVersion=1100&serviceID=100001&item1=" + URLEncoder.encode("title=" + videoTitle + "&&videoUrl=" + videoUrl, "UTF-8");
            } else {
                href = "naverplayer://def_play?minAppVersion=1100&serviceID=100001&tokenID=" + token + "&item1=" + URLEncoder.encode("title=" + videoTitle + "&&videoUrl=" + videoUrl, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            NLog.e(TAG, e, "makeNaverMediaPlayerUrl()");
        }

        return href;
    }

    /**
     * Restricted accounts always go to other apps. Otherwise the stored default viewer picks the
     * office app (1) or other apps (2), and any other value shows the chooser dialog, added with
     * commitAllowingStateLoss just as the video dialog is.
     */
    private static void showChooseDocumentViewerDialogIfNeeded(NDriveBaseActivity context, PropStat item) {
        if (context == null || context.isFinishing()) {
            return;
        }

        // 연동 방지 계정
        if (UserPreferences.isOfficeRestricted(context)) {
            onSelectOtherApps(context, item);
            return;
        }

        int viewer = SettingsPreferences.getInstance(context).getDefaultDocumentsViewer();
        switch (viewer) {
            case 1:    // 오피스 앱
                onSelectNaverOffice(context, item);
                break;
            case 2:    // 다른 앱
                onSelectOtherApps(context, item);
                break;

            default:
                final DialogFragment dialog;
                dialog = ChooseDocumentViewerDialog.newInstance(item);
                FragmentManager fm = context.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, ChooseDocumentViewerDialog.TAG);
                ft.commitAllowingStateLoss();
        }
    }

    /**
     * Checks that an app can open the MIME type, then downloads the file to a temp location. The
     * null Bundle tells downloadDocumentFile to open the result with ACTION_VIEW instead of the
     * office app.
     */
    public static void onSelectOtherApps(Activity activity, PropStat item) {
        if (activity == null) {
            return;
        }

        if ((activity instanceof NDriveBaseActivity) == false) {
            NLog.e(TAG, "FileOpenHelper.onSelectNaverOffice() Activity is %s", activity);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (StringUtils.isEmpty(mimeType)) {
            mimeType = com.naver.android.base.utils.MimeUtils.getMimeTypeFromExtension(extension);
        }
        intent.setType(mimeType);

        if (PackageUtils.isIntentAvailable(activity, intent)) {
            downloadDocumentFile((NDriveBaseActivity) activity, item, null);
        } else {
            ((NDriveBaseActivity) activity).showShortToast(activity.getString(R.string.dialog_message_no_link_app));
        }

    }

    /**
     * Starts the office chain. A Bundle gets the resource number, the owner and share fields
     * (shared items) or the href (own items), and the user id and index. requestFileVersion then
     * adds versionkey, requestBookmarkList adds bookmarklist, and startNaverOfficeActivity hands
     * the Bundle to the office app. NumberUtils.toLong turns a null or non-numeric owner index
     * into 0.
     */
    public static void onSelectNaverOffice(Activity activity, PropStat item) {
        if (activity == null) {
            return;
        }

        if (installNaverOfficeAppIfNeeded(activity)) {
            return;
        }

        if ((activity instanceof NDriveBaseActivity) == false) {
            NLog.e(TAG, "FileOpenHelper.onSelectNaverOffice() Activity is %s", activity);
            return;
        }

        Bundle additionalInfo = new Bundle();
        additionalInfo.putLong("resourceno", item.getResourceNo());

        if (item.isShared(activity)) {
            additionalInfo.putString("subpath", item.getSubPath());
            additionalInfo.putLong("shareno", item.getShareNo());
            additionalInfo.putString("ownerid", item.getOwnerId());
            additionalInfo.putLong("owneridx", NumberUtils.toLong(item.getOwnerIdx()));
            additionalInfo.putLong("owneridcnum", NumberUtils.toLong(item.getOwnerIdcNum()));
            additionalInfo.putString("ownership", item.getOwnership());
        } else {
            additionalInfo.putString("href", item.getHref());
        }

        additionalInfo.putString("userid", LoginManager.getInstance().getLoginId());
        additionalInfo.putString("useridx", UserPreferences.getInstance(activity).getUserIdx());

        requestFileVersion((NDriveBaseActivity) activity, item, additionalInfo);
    }

    /**
     * Returns true whenever the office package is missing, so the caller stops. In the isNCS
     * configuration a fixed page opens in MiniWebBrowser; in all others the app store opens.
     */
    public static final boolean installNaverOfficeAppIfNeeded(Activity activity) {
        boolean install = PackageUtils.isPackageInstalled(activity, NDriveConstants.getNaverOfficePackageName());

        if (install) {
            return false;
        }

        if (NDriveConfig.isNCS()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(activity, MiniWebBrowser.class);
            intent.setData(Uri.parse("https://apps.example/app/394/android/real/recent"));
            activity.startActivity(intent);
        } else {
            PackageUtils.startAppStore(activity, NDriveConstants.getNaverOfficePackageName());
        }
        return true;
    }

    /**
     * Asks for only the first version row (startnum 0, pagingrow 1), because only its version key
     * is needed. Shared and own files use different BO requests with the same listener.
     */
    private static final void requestFileVersion(final NDriveBaseActivity activity, final PropStat item, final Bundle additionalInfo) {
        if (activity == null) {
            return;
        }

        activity.showProgress();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("startnum", 0);
        map.put("pagingrow", 1);

        if (item.isShared(activity)) {
            map.put("subpath", item.getSubPath());
            map.put("shareno", item.getShareNo());
            map.put("ownerid", item.getOwnerId());
            map.put("owneridx", item.getOwnerIdx());
            map.put("owneridcnum", item.getOwnerIdcNum());
        } else {
            map.put("orgresource", item.getHref());
        }

        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ServerType.NDRIVE, response, GetVersionList.class)) {
                    GetVersionList version = (GetVersionList) response;

                    // The version key goes into the Bundle that later reaches the office app as
                    // the additionalinfo extra.
                    additionalInfo.putLong("versionkey", version.getVersionKey());

                    requestBookmarkList(activity, item, additionalInfo);
                } else {
                    int resultCode = ApiHelper.getResultCode(response);

                    // A file with no version history is not an error here: the chain continues
                    // without a versionkey entry.
                    if (resultCode == 11) { // 이력이 없는 파일
                        requestBookmarkList(activity, item, additionalInfo);
                    } else {
                        activity.hideProgress();

                        String resultMessage = ApiHelper.getResultMessage(response);
                        activity.showErrorDialog(ServerType.NDRIVE, resultCode, resultMessage);
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorResponse) {

                activity.hideProgress();

                activity.showErrorDialog(ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                activity.hideProgress();
            }
        };

        if (item.isShared(activity)) {
            VersionBO.requestGetShareVersionList(activity, map, listener);
        } else {
            VersionBO.requestGetVersionList(activity, map, listener);
        }
    }

    /**
     * Progress is shown again here, and it has not been hidden since requestFileVersion, so the
     * indicator stays up across both requests. Only an HTTP error or a cancel stops the chain; a
     * failed result code or an empty page list still goes on to download, just without bookmarks.
     */
    private static final void requestBookmarkList(final NDriveBaseActivity activity, final PropStat item, final Bundle additionalInfo) {
        if (activity == null) {
            return;
        }

        activity.showProgress();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("resourceno", item.getResourceNo());

        if (item.isShared(activity)) {
            map.put("shareno", item.getShareNo());
            map.put("ownerid", item.getOwnerId());
            map.put("owneridx", item.getOwnerIdx());
        }

        BookmarkBO.requestGetBookmarkList(activity, map, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                activity.hideProgress();

                if (ApiHelper.isSuccess(ServerType.NDRIVE, response, OfficeBookmark.class)) {
                    OfficeBookmark officeBookmark = (OfficeBookmark) response;

                    if (officeBookmark != null && officeBookmark.getResultValue() != null) {
                        OfficeBookmarkResult officeBookmarkResult = officeBookmark.getResultValue();

                        List<Integer> pages = officeBookmarkResult.getPagenos();

                        if (pages != null && pages.size() > 0) {
                            // Because the list holds at least one entry, toArray fills an array of
                            // exactly its size, and toPrimitive unboxes it, so [3, 7] becomes
                            // int[]{3, 7}. A null element would make toPrimitive throw.
                            int[] primitivePages = ArrayUtils.toPrimitive(pages.toArray(new Integer[1]));

                            additionalInfo.putIntArray("bookmarklist", primitivePages);
                        }
                    }
                }

                downloadDocumentFile(activity, item, additionalInfo);
            }

            @Override
            public void onError(int statusCode, InputStream errorResponse) {

                activity.hideProgress();

                activity.showErrorDialog(ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                activity.hideProgress();
            }
        });
    }

    /**
     * Downloads the document to a temp file. onSuccess chooses the consumer from the Bundle: null
     * opens the system viewer, non-null opens the office app with the collected data. Each failed
     * item gets a toast, and onComplete hides the progress indicator.
     */
    private static final void downloadDocumentFile(final NDriveBaseActivity activity, final PropStat item, final Bundle additionalInfo) {
        if (activity == null) {
            return;
        }

        activity.showProgress();
        DownloadTempFileActionHelper helper = new DownloadTempFileActionHelper(activity);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {

            @Override
            public void onSuccess(PropStat item) {
                if (additionalInfo == null) {
                    startActionViewActivity(activity, item);
                } else {
                    FileOpenHelper.startNaverOfficeActivity(activity, item, additionalInfo);
                }
            }

            @Override
            public void onError(PropStat item, int errorCode) {
                NLog.e(TAG, "onError(%s, %s)", item.getHref(), errorCode);
                activity.showShortToast(activity.getString(R.string.dialog_message_unknown_error_code, Integer.toString(errorCode)));
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                activity.hideProgress();
            }
        });
        helper.performAction(item);

    }

    /**
     * Expects the temp file to be present already (it returns quietly when TempFileUtils finds
     * none) and expects additionalInfo to be non-null, because it is read without a check. The
     * intent names the office app's main activity explicitly, so no chooser appears.
     */
    public final static void startNaverOfficeActivity(NDriveBaseActivity activity, PropStat item, Bundle additionalInfo) {
        if (activity == null) {
            return;
        }

        File tempFile = TempFileUtils.getFile(activity, item.getHref());

        if (tempFile == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setComponent(new ComponentName(NDriveConstants.getNaverOfficePackageName(), "com.synap.office.MainActivity"));

        String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        if (StringUtils.isEmpty(mimeType)) {
            mimeType = com.naver.android.base.utils.MimeUtils.getMimeTypeFromExtension(extension);
        }

        intent.setDataAndType(Uri.fromFile(tempFile), mimeType);

        // "ndrive" is the default service type; the two configuration checks replace it for those
        // builds.
        String service = "ndrive";
        if (NDriveConfig.isNCS()) {
            service = "ncsdrive";
        } else if (NDriveConfig.isNaverWorks()) {
            service = "worksdrive";
        }

        intent.putExtra("servicetype", service);

        // The bookmark pages are moved to a top-level extra and removed from the Bundle, so they
        // are not sent twice; getIntArray gives null when no bookmarks were found.
        intent.putExtra("bookmarklist", additionalInfo.getIntArray("bookmarklist"));

        additionalInfo.remove("bookmarklist");
        intent.putExtra("additionalinfo", additionalInfo);

        NLog.d(TAG, "startDefaultOfficeActivity() %s", intent);
        try {
            // The catch takes any Exception, so a missing component or a refused launch both end
            // in a toast instead of a crash.
            activity.startActivityForResult(intent, REQCODE_DOCUMENT_VIEWER);
        } catch (Exception e) {
            activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
            NLog.e(TAG, e, e.toString());
        }
    }

    /**
     * Opens the document in the in-app browser through a server-side viewer page, so no local copy
     * is needed. The file's download URL, with the lgtype flag, is passed as the url parameter,
     * and appendQueryParameter encodes it so its own query survives inside the outer one. The
     * language parameter is the default locale, such as "ko_KR", with "en_US" as the fallback.
     */
    private final static void startOfficeWebViewer(final NDriveBaseActivity activity, final PropStat item) {
        Uri.Builder uriBuilder = Uri.parse(UrlConstants.getUrl("/viewer.nhn")).buildUpon();

        // 웹 문서 뷰어 요청 파라미터 (문서 URL, 언어, 캐시 사용 여부 등)
        uriBuilder.appendQueryParameter("sourceId", "ndrive");
        uriBuilder.appendQueryParameter("url", getDownloadUrl(activity, item, true));
        uriBuilder.appendQueryParameter("language", Locale.getDefault().toString());
        uriBuilder.appendQueryParameter("defaultLanguage", "en_US");
        uriBuilder.appendQueryParameter("save", "false");
        uriBuilder.appendQueryParameter("lgtype", "exe");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(activity, MiniWebBrowser.class);
        intent.setData(uriBuilder.build());

        intent.putExtra("appID", NDriveConstants.getAppName());

        NLog.d(TAG, "startOfficeWebViewer() intent=%s", intent);
        activity.startActivity(intent);
    }

    /**
     * Builds the direct download URL: shared files use the share endpoint with owner and share
     * fields, and own files use the plain endpoint with orgresource. Every URL then gets auth,
     * svctype, userid and useridx. An own href "/a.txt" appears as orgresource=%2Fa.txt, since
     * appendQueryParameter encodes '/'. The web viewer passes true for the lgtype flag; music
     * playback passes false.
     */
    public static String getDownloadUrl(NDriveBaseActivity activity, PropStat item, boolean addInspectionLog) {
        Uri.Builder builder;
        if (item.isShared(activity)) {
            builder = Uri.parse(UrlConstants.getUrl("/Share/GetFileDown.ndrive")).buildUpon();

            builder.appendQueryParameter("subpath", item.getSubPath());
            builder.appendQueryParameter("ownerid", item.getOwnerId());
            builder.appendQueryParameter("owneridx", item.getOwnerIdx());
            builder.appendQueryParameter("owneridcnum", item.getOwnerIdc());
            builder.appendQueryParameter("shareno", Long.toString(item.getShareNo()));
        } else {
            builder = Uri.parse(UrlConstants.getUrl("/DoDownload.ndrive")).buildUpon();

            builder.appendQueryParameter("orgresource", item.getHref());
        }

        builder.appendQueryParameter("auth", "0");
        builder.appendQueryParameter("svctype", NDriveConstants.getServiceType(activity));
        builder.appendQueryParameter("userid", UserPreferences.getInstance(activity).getUserId());
        builder.appendQueryParameter("useridx", UserPreferences.getInstance(activity).getUserIdx());

        if (addInspectionLog) {
            builder.appendQueryParameter("lgtype", "exe");
        }

        return builder.toString();
    }

    /**
     * @param context
     * @param item    PropStat
     */
    public final static void startNotSupportedFileViewerActivity(NDriveBaseActivity context, PropStat item) {
        // Remote items go under the "item" extra; the local variant below uses "media_data_item",
        // so the receiving screen can tell which kind it got.
        Intent intent = new Intent(context, NotSupportedFileViewerActivity.class);
        intent.putExtra("item", item);
        context.startActivityForResult(intent, REQCODE_NOT_SUPPORTED_FILE_VIEWER);
    }

    /**
     * @param context
     * @param item    MediaData 로컬 파일일 경우
     */
    public final static void startNotSupportedFileViewerActivity(NDriveBaseActivity context, MediaData item) {
        Intent intent = new Intent(context, NotSupportedFileViewerActivity.class);
        intent.putExtra("media_data_item", item);
        context.startActivityForResult(intent, REQCODE_NOT_SUPPORTED_FILE_VIEWER);
    }

    /**
     * android native 파일 실행 intent 로 처리
     *
     * @param context {@link Activity}
     * @param item    임시 파일로 받은 file 아이템
     */
    public final static void startActionViewActivity(NDriveBaseActivity context, PropStat item) {
        // Opens a document already downloaded by DownloadTempFileActionHelper; if TempFileUtils
        // finds no file, the call returns without feedback. Unlike the MediaData variant, a
        // missing handler ends in a toast rather than the unsupported-file screen.
        if (context == null) {
            return;
        }

        File tempFile = TempFileUtils.getFile(context, item.getHref());

        if (tempFile == null) {
            return;
        }

        String itemExtension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(itemExtension);

        if (StringUtils.isEmpty(mimeType)) {
            mimeType = com.naver.android.base.utils.MimeUtils.getMimeTypeFromExtension(itemExtension);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(tempFile), mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NLog.d(TAG, "ACTION_VIEW MimeType=%s\nIntent=%s\nExtras=%s", mimeType, intent, intent.getExtras());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.showShortToast(context.getString(R.string.dialog_message_no_link_app));
            NLog.e(TAG, e, e.toString());
        }
    }

    /**
     * android native 파일 실행
     *
     * @param context
     * @param item    MediaData 로컬 파일일 경우
     */
    public static void startActionViewActivity(NDriveBaseActivity context, MediaData item) {
        // Uses the local path as-is, without checking that the file exists; when no app handles
        // the type, the local unsupported-file screen opens.
        if (context == null) {
            return;
        }

        String itemExtension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getData()));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(itemExtension);

        if (StringUtils.isEmpty(mimeType)) {
            mimeType = com.naver.android.base.utils.MimeUtils.getMimeTypeFromExtension(itemExtension);
        }

        File tempFile = new File(item.getData());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(tempFile), mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NLog.d(TAG, "ACTION_VIEW MimeType=%s\nIntent=%s\nExtras=%s", mimeType, intent, intent.getExtras());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startNotSupportedFileViewerActivity(context, item);
        }
    }

    /**
     * android native 파일 공유
     *
     * @param context
     * @param item    MediaData 로컬 파일일 경우
     */
    public static void startActionSendActivity(NDriveBaseActivity context, MediaData item) {
        // Shares a local file: the same file Uri is set both as the intent data and as
        // EXTRA_STREAM, the extra that ACTION_SEND receivers read for content. When no app accepts
        // the share, the user sees a toast.
        if (context == null) {
            return;
        }

        String itemExtension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getData()));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(itemExtension);

        if (StringUtils.isEmpty(mimeType)) {
            mimeType = com.naver.android.base.utils.MimeUtils.getMimeTypeFromExtension(itemExtension);
        }

        File tempFile = new File(item.getData());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setDataAndType(Uri.fromFile(tempFile), mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NLog.d(TAG, "ACTION_SEND MimeType=%s\nIntent=%s\nExtras=%s", mimeType, intent, intent.getExtras());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.showShortToast(context.getString(R.string.dialog_message_no_link_app));
            NLog.e(TAG, e, e.toString());
        }
    }

    /**
     * 뮤직 정보를 원격으로 가져오는 요청 호출
     */
    private static void requestMusicInfo(final NDriveBaseActivity activity, final PropStat item) {
        // Free users over their data limit are stopped before any request is made. The metadata is
        // optional: a failed result, a null body or an HTTP error all still play, with null info,
        // and only a cancel ends without playback, hiding the progress indicator.
        if (SpaceUtils.isDataExceededFreeUser(activity)) {
            activity.showDialog(DialogType.DataExceededFreeUserLimitPlay);
            return;
        }
        activity.showProgress();

        HttpListener musicInfoHttpListener = new HttpListener() {

            @Override
            public void onSuccess(Object response) {

                if (ApiHelper.isSuccess(ServerType.NDRIVE, response, MusicInfo.class)) {
                    MusicInfo musicInfo = (MusicInfo) response;
                    if (musicInfo != null) {
                        playMusic(activity, item, musicInfo);
                    } else {
                        playMusic(activity, item, null);
                    }
                } else {
                    playMusic(activity, item, null);
                }

            }

            @Override
            public void onError(int statusCode, InputStream errorResponse) {
                playMusic(activity, item, null);
            }

            @Override
            public void onCancel() {
                activity.hideProgress();
            }
        };

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("resourceno", item.getResourceNo());
        if (item.isShared(activity)) {
            param.put("ownerid", item.getOwnerId());
            param.put("owneridx", item.getOwnerIdx());
            param.put("owneridcnum", item.getOwnerIdcNum());
            param.put("shareno", item.getShareNo());
            param.put("subpath", item.getSubPath());

            // Shared files use the share request with owner and share fields; own files only send
            // the resource number.
            MusicPlayerBO.requestShareMusicInfo(activity, param, musicInfoHttpListener);
        } else {
            MusicPlayerBO.requestMusicInfo(activity, param, musicInfoHttpListener);
        }

    }

    /**
     * 경량화된 뮤직 플레이어 엑티비티로 이동한다.
     *
     * @param activity
     * @param musicInfo
     */
    private static void playMusic(final NDriveBaseActivity activity, final PropStat item, final MusicInfo musicInfo) {
        MusicPlayListManager.getInstance(activity.getApplicationContext()).clearItems();
        MusicData data = new MusicData();
        data.setMusicUri(getDownloadUrl(activity, item, false));
        data.setHref(item.getHref());
        data.setResourceNo(item.getResourceNo());
        data.setProtect(item.getProtect());
        data.setSize(item.getContentLength());
        data.setOwnerId(item.getOwnerId());
        if (!StringUtils.isEmpty(item.getOwnerIdx()))
            data.setOwnerIdx(Long.parseLong(item.getOwnerIdx()));
        if (!StringUtils.isEmpty(item.getOwnerIdcNum()))
            data.setOwnerIdcNum(Integer.parseInt(item.getOwnerIdcNum()));

        data.setShareNo(item.getShareNo());
        data.setSubpath(item.getSubPath());

        // A thumbnail URL is set only when the item reports a thumbnail; otherwise the track has
        // none.
        if (ItemProperties.ThumbnailYN.hasThumbnail(item.getThumbnail())) {
            Uri thumbnailUri = DriveURLs.getNDriveThumbnailUrl(activity, item, "m1280_1280_2");
            data.setThumbnailUrl(thumbnailUri.toString());
        }

        if (musicInfo == null) {
            data.setTitle(activity.getString(R.string.music_no_info_album));
            data.setArtist(activity.getString(R.string.music_no_info_artist));
        } else {
            data.setTitle(musicInfo.getTitle());
            data.setArtist(musicInfo.getArtist());
        }
        // The track is added before the service is sent PLAY_START, so the shared list already
        // holds it when the service starts.
        MusicPlayListManager.getInstance(activity.getApplicationContext()).addItem(data);

        Intent intent = new Intent(activity, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.PLAY_START");
        activity.startService(intent);

        MusicPlayerActivity.startActivity(activity);

        // Final step of the remote music chain, so the progress indicator shown in
        // requestMusicInfo is hidden here.
        activity.hideProgress();
    }

    /**
     * id3정보를 가져오고, 경량화된 뮤직 플레이어 엑티비티로 이동한다.
     *
     * @param activity
     * @param item
     */
    private static void startMusicPlayerWithId3Info(final NDriveBaseActivity activity, final MediaData item) {
        Uri uri = Uri.fromFile(new File(item.getData()));
        // from here, musicUri is file path.
        Id3Worker id3Worker = new Id3Worker(activity.getApplicationContext(), uri.getPath());
        id3Worker.setListener(new Id3Worker.OnId3WorerListener() {

            @Override
            public void onComplete(String lyrics, String title, String artist) {
                MusicPlayListManager.getInstance(activity.getApplicationContext()).clearItems();
                MusicData data = new MusicData();
                data.setMusicUri(uri.toString());
                data.setTitle(title);
                data.setArtist(artist);

                data.setSize(item.getFileSize());

                MusicPlayListManager.getInstance(activity.getApplicationContext()).addItem(data);

                Intent intent = new Intent(activity, MusicPlayService.class);
                intent.setAction("com.nhn.android.ndrive.PLAY_START");
                activity.startService(intent);

                MusicPlayerActivity.startActivity(activity);
            }
        });

        WorkerManager.getInstance().executeWorker(id3Worker);
    }
}
