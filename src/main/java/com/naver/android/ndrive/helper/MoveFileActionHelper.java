/*
 * Moves one PropStat item into a destination folder on the drive server, using either the
 * personal-folder APIs or the shared-folder APIs. The caller sets the destination with
 * setDestinationPath, and optionally setOverwrite, before performActionInternal runs for an item.
 * When overwrite is false, the item first goes through a duplicate-name check, and only result
 * code 0 leads on to the move request. With overwrite true, the check is skipped. Each listener
 * callback ends in notifySuccess or notifyError for the item, with -1 reported for a null item and
 * -2 for a cancelled request.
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

public class MoveFileActionHelper extends BaseFileActionHelper<PropStat> {

    private static final String TAG = MoveFileActionHelper.class.getSimpleName();

    /**
     * Destination folder path. Both setters store it with a leading and a trailing slash, so a
     * file or folder name can be appended directly.
     */
    private String dstFolder;
    /**
     * Destination share number and owner id, idx and idc. Only the shared-folder requests send
     * these. An owner idx that isn't the current user's routes every item to the shared APIs.
     */
    private String dstFolderShareNo;
    private String dstFolderOwnerId;
    private String dstFolderOwnerIdx;
    private String dstFolderOwnerIdc;
    /**
     * When true, the duplicate-name check is skipped and the move request goes out at once. The
     * constructor starts it as false.
     */
    private boolean overwrite;

    public MoveFileActionHelper(BaseActivity aActivity) {
        super(aActivity);
        overwrite = false; // 미리 지정
    }

    @Override
    protected String getProgressTitle() {
        // Returns null when no activity is attached, so the string lookup is not made on a missing
        // activity.
        return (activity == null) ? null : activity.getString(R.string.progress_dialog_title_move);
    }

    /**
     * Sets only the folder. The share number and owner fields keep whatever values they already
     * had, and the routing in performActionInternal still reads them.
     */
    public void setDestinationPath(String aDstFolder) {
        // For example, "docs" becomes "/docs/", "/docs/" stays as it is, and an empty string
        // becomes "/".
        dstFolder = StringUtils.prependIfMissing(aDstFolder, "/");
        dstFolder = StringUtils.appendIfMissing(dstFolder, "/");
    }

    public void setDestinationPath(String aDstFolder, String aDstFolderShareNo, String aDstFolderOwnerId, String aDstFolderOwnerIdx, String aDstFolderOwnerIdc) {
        dstFolder = StringUtils.prependIfMissing(aDstFolder, "/");
        dstFolder = StringUtils.appendIfMissing(dstFolder, "/");
        dstFolderShareNo = aDstFolderShareNo;
        dstFolderOwnerId = aDstFolderOwnerId;
        dstFolderOwnerIdx = aDstFolderOwnerIdx;
        dstFolderOwnerIdc = aDstFolderOwnerIdc;

        // Empty owner fields fall back to the signed-in user's id, idx and idc from
        // UserPreferences, so the destination defaults to the user's own drive.
        if(StringUtils.isEmpty(dstFolderOwnerId)){
            dstFolderOwnerId = UserPreferences.getInstance(activity).getUserId();
        }
        if(StringUtils.isEmpty(dstFolderOwnerIdx)){
            dstFolderOwnerIdx = UserPreferences.getInstance(activity).getUserIdx();
        }
        if(StringUtils.isEmpty(dstFolderOwnerIdc)){
            dstFolderOwnerIdc = UserPreferences.getInstance(activity).getUserIdc();
        }
    }

    public void setOverwrite(boolean aOverwrite) {
        overwrite = aOverwrite;
    }

    /**
     * Builds the target path under dstFolder. With dstFolder "/dst/" and includeOrginalName true,
     * file "/a/b.txt" gives "/dst/b.txt" and folder "/a/sub/" gives "/dst/sub/". Without the name,
     * both give "/dst/", which is what the move requests send.
     */
    private String makeDestinationResource(String aOrgResource, boolean isFolder, boolean includeOrginalName) {
        String dstResource;

        if (isFolder) {
            // The trailing slash is removed first because getName of "/a/sub/" is empty, while
            // getName of "/a/sub" is "sub".
            String srcFolderName = FilenameUtils.getName(StringUtils.removeEnd(aOrgResource, "/"));
            dstResource = includeOrginalName ? dstFolder + srcFolderName : dstFolder;
            dstResource = StringUtils.appendIfMissing(dstResource, "/");
        } else {
            dstResource = includeOrginalName ? dstFolder + FilenameUtils.getName(aOrgResource) : dstFolder;
        }

        return  dstResource;
    }

    @Override
    protected void performActionInternal(final PropStat aItem) {
        if (aItem == null) {
            notifyError(aItem, -1);
        } else {

            // Shared items, and any destination not owned by the current user, go through the
            // shared APIs, which carry source and target owners. Everything else uses the plain
            // orgresource/dstresource APIs. handleCheckDuplicateSuccess repeats this same test.
            if(aItem.isShared(activity) || !UserPreferences.getInstance(activity).isMe(dstFolderOwnerIdx)) {
                // 이름 중복 체크 없이, 덮어쓰기
                if(overwrite){
                    requestShareDoMove(aItem, overwrite);
                }
                // 중복체크 후, 덮어쓰기
                else{
                    requestShareCheckDuplicate(aItem);
                }
            } else {
                // 이름 중복 체크 없이, 덮어쓰기
                if(overwrite){
                    requestDoMove(aItem,overwrite);
                }
                // 중복체크 후, 덮어쓰기
                else{
                    requestCheckDuplicate(aItem);
                }
            }
        }
    }

    // 로컬폴더 이동 사전체크
    private void requestCheckDuplicate(final PropStat aItem) {
        // The check sends the full target path, including the item's name, so the server can
        // compare it against what already exists in the destination.
        String orgResource = aItem.getHref();
        String dstResource = makeDestinationResource(orgResource, aItem.isFolder(), true);

        HashMap<String, Object> params = new HashMap<>();
        params.put("orgresource", orgResource);
        params.put("dstresource", dstResource);

        // A successful HTTP response is judged by its result code in handleCheckDuplicateSuccess.
        // HTTP errors pass their status code to notifyError, and a cancel passes -2.
        FileActionBO.requestCheckDuplicate(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object jsonResult) {
                handleCheckDuplicateSuccess(aItem, jsonResult);
            }

            @Override
            public void onError(int statusCode, InputStream inputStream) {
                notifyError(aItem, statusCode);
            }

            @Override
            public void onCancel() {
                notifyError(aItem, -2);
            }
        }, false);
    }

    // 공유폴더,각폴더(/공유폴더) 이동 사전체크
    private void requestShareCheckDuplicate(final PropStat aItem) {

        // Source owner fields fall back to the current user when the item doesn't carry them, as
        // for items in the user's own drive.
        String fromId = aItem.getOwnerId();
        String fromIdx = aItem.getOwnerIdx();
        String fromIdc = aItem.getOwnerIdc();

        if(StringUtils.isEmpty(fromId)){
            fromId = UserPreferences.getInstance(activity).getUserId();
        }
        if(StringUtils.isEmpty(fromIdx)){
            fromIdx = UserPreferences.getInstance(activity).getUserIdx();
        }
        if(StringUtils.isEmpty(fromIdc)){
            fromIdc = UserPreferences.getInstance(activity).getUserIdc();
        }

        HashMap<String, Object> params = new HashMap<>();

        // A shared item is addressed relative to its share as "shareNo|subPath". Any other item is
        // addressed by its full href.
        if(aItem.isShared(activity)) {
            params.put("frompath", aItem.getShareNo() + "|" +aItem.getSubPath());
        } else {
            params.put("frompath", aItem.getHref());
        }
        params.put("fromid", fromId);
        params.put("fromidx", fromIdx);
        params.put("fromidcnum", fromIdc);

        // A destination in the user's own drive takes a plain path. A destination in someone
        // else's share is prefixed with its share number, as in "12|/dst/name/".
        if(UserPreferences.getInstance(activity).isMe(dstFolderOwnerIdx)){
            // 내 공유폴더(본인) <-> 내 공유폴더(타인)

            String dstResource = makeDestinationResource(aItem.getHref(), aItem.isFolder(), true);
            params.put("topath", dstResource);
        }else{
            // 내 공유폴더(본인) <-> 타인 공유폴더(타인)
            String orgSubPath = aItem.getSubPath();

            // A share root has subPath "/", whose name part is empty, so the href is used instead
            // to keep the folder's name in the target path.
            if(StringUtils.equals(orgSubPath, "/")){
                // 공유폴더 root인 경우 href 경로를 사용
                orgSubPath = aItem.getHref();
            }

            String dstResource = makeDestinationResource(orgSubPath, aItem.isFolder(), true);
            params.put("topath", dstFolderShareNo + "|" +dstResource);
        }
        params.put("toid", dstFolderOwnerId);
        params.put("toidx", dstFolderOwnerIdx);
        params.put("toidcnum", dstFolderOwnerIdc);

        FileActionBO.requestShareCheckDuplicate(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object jsonResult) {
                handleCheckDuplicateSuccess(aItem, jsonResult);
            }

            @Override
            public void onError(int statusCode, InputStream inputStream) {
                notifyError(aItem, statusCode);
            }

            @Override
            public void onCancel() {
                notifyError(aItem, -2);
            }
        }, false);
    }

    private void handleCheckDuplicateSuccess(final PropStat aItem, Object jsonResult) {
        // Code 0 means the name is free, so the move follows, using the current overwrite field.
        // Any other code keeps the raw JSON on the item through setExtraData and is reported as
        // the error code.
        int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, jsonResult);

        switch (resultCode) {
            case 0:
                if (aItem.isShared(activity) || !UserPreferences.getInstance(activity).isMe(dstFolderOwnerIdx)) {
                    requestShareDoMove(aItem, overwrite);
                } else {
                    requestDoMove(aItem, overwrite);
                }
                break;
            default:
                aItem.setExtraData(jsonResult);
                notifyError(aItem, resultCode);
                break;
        }
    }

    // 로컬폴더 이동 API
    private void requestDoMove(final PropStat aItem, boolean overwrite) {
        String orgResource = aItem.getHref();
        // Unlike the duplicate check, the move sends only the destination folder, without the
        // item's name: for example "/dst/" for both "/a/b.txt" and "/a/sub/".
        String dstResource = makeDestinationResource(orgResource, aItem.isFolder(), false);

        HashMap<String, Object> params = new HashMap<>();
        params.put("orgresource", orgResource);
        params.put("dstresource", dstResource);
        params.put("overwrite", "T"); // always 'T'

        FileActionBO.requestDoMove(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object jsonResult) {
                handleDoMoveSuccess(aItem, jsonResult);
            }

            @Override
            public void onError(int statusCode, InputStream inputStream) {
                notifyError(aItem, statusCode);
            }

            @Override
            public void onCancel() {
                notifyError(aItem, -2);
            }
        }, false);
    }

    // 공유폴더, 각폴더(/공유폴더, 내 공유폴더(본인) <-> 내 공유폴더(타인)) 이동 API
    private void requestShareDoMove(final PropStat aItem, boolean overwrite) {

        // Same owner fallback and "shareNo|subPath" addressing as requestShareCheckDuplicate. The
        // difference is that the target path here leaves out the item's name.
        String fromId = aItem.getOwnerId();
        String fromIdx = aItem.getOwnerIdx();
        String fromIdc = aItem.getOwnerIdc();

        if(StringUtils.isEmpty(fromId)){
            fromId = UserPreferences.getInstance(activity).getUserId();
        }
        if(StringUtils.isEmpty(fromIdx)){
            fromIdx = UserPreferences.getInstance(activity).getUserIdx();
        }
        if(StringUtils.isEmpty(fromIdc)){
            fromIdc = UserPreferences.getInstance(activity).getUserIdc();
        }

        HashMap<String, Object> params = new HashMap<>();

        if(aItem.isShared(activity)) {
            params.put("frompath", aItem.getShareNo() + "|" +aItem.getSubPath());
        } else {
            params.put("frompath", aItem.getHref());
        }

        params.put("fromid", fromId);
        params.put("fromidx", fromIdx);
        params.put("fromidcnum", fromIdc);

        if(UserPreferences.getInstance(activity).isMe(dstFolderOwnerIdx)){
            // 내 공유폴더(본인) <-> 내 공유폴더(타인)

            String dstResource = makeDestinationResource(aItem.getHref(), aItem.isFolder(), false);
            params.put("topath", dstResource);
        }else{
            // 내 공유폴더(본인) <-> 타인 공유폴더(타인)
            String orgSubPath = aItem.getSubPath();

            // At a share root the subPath "/" has no name part, so the href supplies the folder
            // name, as in the duplicate check.
            if(StringUtils.equals(aItem.getSubPath(), "/")){
                // 공유폴더 root인 경우 href 경로를 사용
                orgSubPath = aItem.getHref();
            }

            String dstResource = makeDestinationResource(orgSubPath, aItem.isFolder(), false);
            params.put("topath", dstFolderShareNo + "|" + dstResource);
        }

        params.put("toid",  dstFolderOwnerId);
        params.put("toidx", dstFolderOwnerIdx);
        params.put("toidcnum", dstFolderOwnerIdc);

        params.put("overwrite", "T"); // always 'T'

        FileActionBO.requestShareDoMove(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object jsonResult) {
                handleDoMoveSuccess(aItem, jsonResult);
            }

            @Override
            public void onError(int statusCode, InputStream inputStream) {
                notifyError(aItem, statusCode);
            }

            @Override
            public void onCancel() {
                notifyError(aItem, -2);
            }
        }, false);
    }

    private void handleDoMoveSuccess(final PropStat aItem, Object jsonResult) {
        // Code 0 reports success. Any other code is logged to NLog and NeloLog, attached to the
        // item as raw JSON, and reported as the error code.
        int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, jsonResult);

        switch (resultCode) {
            case 0:
                notifySuccess(aItem);
                break;
            default:
                NLog.d(TAG, "Move failed. (%s)", resultCode);
                NeloLog.debug(TAG, String.format("Move failed. (%s)", resultCode));
                aItem.setExtraData(jsonResult);
                notifyError(aItem, resultCode);
                break;
        }
    }
}
