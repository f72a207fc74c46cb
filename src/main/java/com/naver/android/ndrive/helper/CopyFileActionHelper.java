/*
 * Copies files and folders, given as PropStat entries, into one destination folder, using the base
 * helper's queue that handles one item at a time. performActionInternal uses the personal-drive
 * APIs only when the item is not shared and the destination belongs to the current user, and uses
 * the share APIs in every other case. Unless overwrite is set, each item first goes through a
 * duplicate check, and only a result code of 0 there leads to the copy request. Every response,
 * HTTP error or cancel ends in notifySuccess or notifyError, which moves the queue to the next
 * item. Call setDestinationPath before any perform call, because every request builds its paths
 * from dstFolder.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * 파일 및 폴더 복사 Helper
 */
public class CopyFileActionHelper extends BaseFileActionHelper<PropStat> {

    private static final String TAG = CopyFileActionHelper.class.getSimpleName();

    /**
     * Destination folder path, which setDestinationPath gives a leading and a trailing slash. The
     * request builders append item names straight onto it.
     */
    private String dstFolder;
    /**
     * Share number of the destination folder. It is read only when the destination owner is not
     * the current user, and then it prefixes topath as shareNo|path.
     */
    private String dstFolderShareNo;
    /**
     * Owner ids of the destination folder, sent as toid, toidx and toidcnum in share requests.
     * dstFolderOwnerIdx also decides between the personal and the share API path.
     */
    private String dstFolderOwnerId;
    private String dstFolderOwnerIdx;
    private String dstFolderOwnerIdc;
    /**
     * When true, the duplicate check is skipped and every item goes straight to its copy request.
     */
    private boolean overwrite = false;

    public CopyFileActionHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getProgressTitle() {
        // Without an activity, null is returned, so the base helper shows no progress dialog.
        // Otherwise the copy title turns the dialog on for runs of more than one item.
        if(this.activity == null) {
            return null;
        }

        return this.activity.getString(R.string.progress_dialog_title_copy);
    }

    /**
     * 복사 대상 경로를 지정한다.
     *
     * @param dstFolder 쿼리스트링을 제외한 경로정보
     */
    public void setDestinationPath(String dstFolder) {
        // Normalizes the path so that appending a name gives a child path. For example, "photos"
        // becomes "/photos/", and "/a/b/" stays as it is.
        this.dstFolder =  StringUtils.prependIfMissing(dstFolder, "/");
        this.dstFolder =  StringUtils.appendIfMissing(this.dstFolder, "/");
    }

    /**
     * 복사 대상 경로를 지정한다.
     *
     * @param dstFolder 쿼리스트링을 제외한 경로정보
     * @param dstFolderShareNo any or null
     * @param dstFolderOwnerId any or null
     * @param dstFolderOwnerIdx any or null
     * @param dstFolderOwnerIdc any or null
     */
    public void setDestinationPath(String dstFolder, String dstFolderShareNo, String dstFolderOwnerId, String dstFolderOwnerIdx, String dstFolderOwnerIdc) {
        // Uses the same slash normalization as the one-argument form.
        this.dstFolder =  StringUtils.prependIfMissing(dstFolder, "/");
        this.dstFolder =  StringUtils.appendIfMissing(this.dstFolder, "/");

        // The share number is stored as given, null included, because it is only read for
        // destinations owned by someone else.
        this.dstFolderShareNo = dstFolderShareNo;

        this.dstFolderOwnerId = dstFolderOwnerId;
        this.dstFolderOwnerIdx = dstFolderOwnerIdx;
        this.dstFolderOwnerIdc = dstFolderOwnerIdc;

        // Empty owner fields fall back to the signed-in user, so a destination in the user's own
        // drive needs only the path. The one-argument form never touches these fields and leaves
        // whatever an earlier call set.
        if(StringUtils.isEmpty(this.dstFolderOwnerId)) {
            this.dstFolderOwnerId = UserPreferences.getInstance(this.activity).getUserId();
        }

        if(StringUtils.isEmpty(this.dstFolderOwnerIdx)) {
            this.dstFolderOwnerIdx = UserPreferences.getInstance(this.activity).getUserIdx();
        }

        if(StringUtils.isEmpty(this.dstFolderOwnerIdc)) {
            this.dstFolderOwnerIdc = UserPreferences.getInstance(this.activity).getUserIdc();
        }
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * 내부적으로 호출되는 서버 API들을 위해 목적지 파일명을 포함한 목적지 경로를 구성한다.
     *
     * @param orgResource 대상(폴더/파일) 경로
     * @param isFolder 대상이 폴더인지 여부
     * @param includeOrignailName 목적지 원본파일명 포함여부
     *                            (파일 복사 중 중복 확인 API만 true)
     * @return 목적지 파일명까지 포함된 경로
     */
    private String makeDestinationResource(String orgResource, boolean isFolder, boolean includeOrignailName) {
        // Example with dstFolder "/backup/": the folder "/docs/reports/" gives "/backup/reports/"
        // with its name and "/backup/" without it. The file "/docs/a.txt" gives "/backup/a.txt" or
        // "/backup/". Duplicate checks pass true and copy requests pass false, so a copy request
        // names only the target folder.
        String dstResource;

        if(isFolder) {
            // The trailing slash is removed first because getName of a path ending in "/" returns
            // an empty string, which would drop the folder's name.
            String folderName = FilenameUtils.getName(StringUtils.removeEnd(orgResource, "/"));

            if(includeOrignailName) {
                dstResource = this.dstFolder + folderName;
            } else {
                dstResource = this.dstFolder;
            }

            // A folder destination always ends in "/", even when no name is appended.
            dstResource = StringUtils.appendIfMissing(dstResource, "/");
        } else {
            if(includeOrignailName) {
                dstResource = this.dstFolder + FilenameUtils.getName(orgResource);
            } else {
                dstResource = this.dstFolder;
            }
        }

        return dstResource;
    }

    @Override
    protected void performActionInternal(final PropStat item) {
        // A null entry is reported with code -1 and the queue moves on. The base helper stores it
        // under a null key in errorItems.
        if(item == null) {
            notifyError(item, -1);
            return;
        }

        // The personal APIs are used only when both source and destination are in the current
        // user's own drive. A shared source or a destination owned by someone else goes through
        // the share APIs, which carry owner ids for both sides.
        if(item.isShared(this.activity) == false && UserPreferences.getInstance(this.activity).isMe(this.dstFolderOwnerIdx)) {
            if(this.overwrite) {
                requestDoCopy(item, this.overwrite);
            } else {
                requestCheckDuplicate(item);
            }
        } else {
            if(this.overwrite) {
                requestShareDoCopy(item, this.overwrite);
            } else {
                requestShareCheckDuplicate(item);
            }
        }
    }

    /**
     * not share
     */
    private void requestCheckDuplicate(final PropStat item) {
        String orgResource = item.getHref();
        // The item's own name is included so the server checks that exact target name in the
        // destination.
        String dstResource = makeDestinationResource(orgResource, item.isFolder(), true);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orgresource", orgResource);
        params.put("dstresource", dstResource);

        FileActionBO.requestCheckDuplicate(this.activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                handleCheckDuplicateSuccess(item, response);
            }

            // An HTTP failure passes its status code through, while a cancelled request is
            // reported as -2 so callers can tell the two apart.
            @Override
            public void onError(int statusCode, InputStream rawData) {
                notifyError(item, statusCode);
            }

            @Override
            public void onCancel() {
                notifyError(item, -2);
            }
        }, false);
    }

    /**
     * share
     */
    private void requestShareCheckDuplicate(final PropStat item) {
        // When the item carries no source owner ids, the current user's ids are used in their
        // place.
        String fromId = item.getOwnerId();
        String fromIdx = item.getOwnerIdx();
        String fromIdc = item.getOwnerIdc();

        if(StringUtils.isEmpty(fromId)) {
            fromId = UserPreferences.getInstance(this.activity).getUserId();
        }

        if(StringUtils.isEmpty(fromIdx)) {
            fromIdx = UserPreferences.getInstance(this.activity).getUserIdx();
        }

        if(StringUtils.isEmpty(fromIdc)) {
            fromIdc = UserPreferences.getInstance(this.activity).getUserIdc();
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // A shared source is addressed as shareNo|subPath, and an unshared source by its plain
        // href.
        if(item.isShared(this.activity)) {
            params.put("frompath", item.getShareNo() + "|" + item.getSubPath());
        } else {
            params.put("frompath", item.getHref());
        }
        params.put("fromid", fromId);
        params.put("fromidx", fromIdx);
        params.put("fromidcnum", fromIdc);

        // A destination in the user's own drive takes a plain path built from the href. A
        // destination owned by someone else is built from the item's subPath and prefixed with
        // dstFolderShareNo.
        if (UserPreferences.getInstance(this.activity).isMe(this.dstFolderOwnerIdx)) {
            String dstResource = makeDestinationResource(item.getHref(), item.isFolder(), true);

            params.put("topath", dstResource);
        } else {
            String subPath = item.getSubPath();
            // A subPath of "/" would give an empty name: removeEnd yields "" and getName of "" is
            // "". The destination would then collapse to dstFolder, so the href is used instead to
            // keep the item's real name.
            if(StringUtils.equals(subPath, "/")) {
                subPath = item.getHref();
            }

            String dstResource = makeDestinationResource(subPath, item.isFolder(), true);

            params.put("topath", this.dstFolderShareNo + "|" + dstResource);
        }

        params.put("toid", this.dstFolderOwnerId);
        params.put("toidx", this.dstFolderOwnerIdx);
        params.put("toidcnum", this.dstFolderOwnerIdc);

        FileActionBO.requestShareCheckDuplicate(this.activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                handleCheckDuplicateSuccess(item, response);
            }

            @Override
            public void onError(int statusCode, InputStream rawData) {
                notifyError(item, statusCode);
            }

            @Override
            public void onCancel() {
                notifyError(item, -2);
            }
        }, false);
    }

    private void handleCheckDuplicateSuccess(PropStat item, Object response) {
        // Only result code 0 lets the copy proceed. Any other code ends the item as an error, and
        // no copy request is sent.
        int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);

        switch (resultCode) {
            case 0:
                // Repeats the routing test of performActionInternal, so the copy goes through the
                // same API family as the check did.
                if(item.isShared(this.activity) || UserPreferences.getInstance(this.activity).isMe(this.dstFolderOwnerIdx) == false) {
                    requestShareDoCopy(item, this.overwrite);
                } else {
                    requestDoCopy(item, this.overwrite);
                }
                break;
            default:
                // The raw response is kept on the item, so a reader of the error map can inspect
                // the server's answer.
                item.setExtraData(response);
                notifyError(item, resultCode);
                break;
        }
    }

    /**
     * not share
     */
    private void requestDoCopy(final PropStat item, boolean overwrite) {
        String orgResource = item.getHref();
        // Without the item's name, dstresource is the destination folder itself.
        String dstResource = makeDestinationResource(orgResource, item.isFolder(), false);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orgresource", orgResource);
        params.put("dstresource", dstResource);
        params.put("overwrite", "T");

        FileActionBO.requestDoCopy(this.activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                handleDoCopySuccess(item, response);
            }

            @Override
            public void onError(int statusCode, InputStream rawData) {
                notifyError(item, statusCode);
            }

            @Override
            public void onCancel() {
                notifyError(item, -2);
            }
        }, false);
    }

    /**
     * share
     */
    private void requestShareDoCopy(final PropStat item, boolean overwrite) {
        String fromId = item.getOwnerId();
        String fromIdx = item.getOwnerIdx();
        String fromIdc = item.getOwnerIdc();

        if(StringUtils.isEmpty(fromId)) {
            fromId = UserPreferences.getInstance(this.activity).getUserId();
        }

        if(StringUtils.isEmpty(fromIdx)) {
            fromIdx = UserPreferences.getInstance(this.activity).getUserIdx();
        }

        if(StringUtils.isEmpty(fromIdc)) {
            fromIdc = UserPreferences.getInstance(this.activity).getUserIdc();
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        if(item.isShared(this.activity)) {
            params.put("frompath", item.getShareNo() + "|" + item.getSubPath());
        } else {
            params.put("frompath", item.getHref());
        }
        params.put("fromid", fromId);
        params.put("fromidx", fromIdx);
        params.put("fromidcnum", fromIdc);

        // Builds topath the same way as requestShareCheckDuplicate, but without the item's name.
        if (UserPreferences.getInstance(this.activity).isMe(this.dstFolderOwnerIdx)) {
            String dstResource = makeDestinationResource(item.getHref(), item.isFolder(), false);

            params.put("topath", dstResource);
        } else {
            String subPath = item.getSubPath();
            if(StringUtils.equals(subPath, "/")) {
                subPath = item.getHref();
            }

            String dstResource = makeDestinationResource(subPath, item.isFolder(), false);

            params.put("topath", this.dstFolderShareNo + "|" + dstResource);
        }

        params.put("toid", this.dstFolderOwnerId);
        params.put("toidx", this.dstFolderOwnerIdx);
        params.put("toidcnum", this.dstFolderOwnerIdc);
        params.put("overwrite", "T");

        FileActionBO.requestShareDoCopy(this.activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                handleDoCopySuccess(item, response);
            }

            @Override
            public void onError(int statusCode, InputStream rawData) {
                notifyError(item, statusCode);
            }

            @Override
            public void onCancel() {
                notifyError(item, -2);
            }
        }, false);
    }

    private void handleDoCopySuccess(PropStat item, Object response) {
        // A result code of 0 completes the item. Any other code is logged both locally and to
        // Nelo, attached to the item, and reported.
        int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);

        switch (resultCode) {
            case 0:
                notifySuccess(item);
                break;
            default:
                NLog.d(TAG, "Copy failed. (%s)", resultCode);
                NeloLog.debug(TAG, String.format("Copy failed. (%s)", resultCode));
                item.setExtraData(response);
                notifyError(item, resultCode);
                break;
        }
    }
}
