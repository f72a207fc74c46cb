/*
 * Creates a folder path, including any missing intermediate folders, by turning the requested name
 * into one item per folder level. setFolderName must be called before the action runs: it
 * normalizes the base path and name, fills the item list from the full path upward to the base
 * path's child, then reverses it. Each item is then created either in the user's own drive or,
 * when the owner fields name someone else, through the shared-folder request. The server result
 * code decides success or error.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;

public class MakeFolderActionHelper extends BaseFileActionHelper<String> {

    private static final String TAG = MakeFolderActionHelper.class.getSimpleName();

    private String folderName;
    private String currentPath;
    /**
     * shareNo and the owner fields stay unset unless the six-argument setFolderName is used, which
     * keeps performActionInternal on the own-drive path.
     */
    private long shareNo;
    private String ownerId;
    private String ownerIdx;
    private String ownerIdc;

    public MakeFolderActionHelper(BaseActivity activity) {
        super(activity);
    }

    public void setFolderName(String folderName, String currentPath) {
        this.folderName = folderName;
        this.currentPath = currentPath;
        setFolderName();
    }

    public void setFolderName(String folderName, String currentPath, long shareNo, String ownerId, String ownerIdx, String ownerIdc) {
        this.folderName = folderName;
        this.currentPath = currentPath;
        this.shareNo = shareNo;
        this.ownerId = ownerId;
        this.ownerIdx = ownerIdx;
        this.ownerIdc = ownerIdc;
        setFolderName();
    }

    private void setFolderName() {
        // The base path is forced to start and end with a slash, and the name loses duplicate,
        // leading and trailing slashes, so joining them needs no extra separator.
        currentPath = StringUtils.prependIfMissing(currentPath, "/");
        currentPath = StringUtils.appendIfMissing(currentPath, "/");
        folderName = StringUtils.replacePattern(folderName, "/+", "/");
        folderName = StringUtils.removeStart(folderName, "/");
        folderName = StringUtils.removeEnd(folderName, "/");

        // Walks upward from the full path, adding each level until only the base path remains; the
        // comparison ignores case. Example: base "docs" and name "/a//b/" become "/docs/" and
        // "a/b"; "/docs/a/b/" and then "/docs/a/" are added, and the loop stops at "/docs/". An
        // empty name adds nothing.
        String path = StringUtils.appendIfMissing(currentPath + folderName, "/");
        while (!StringUtils.equalsIgnoreCase(path, currentPath)) {
            addItem(path);
            path = StringUtils.removePattern(path, "[^/]+/$");
        }
        // Reversal puts each parent ahead of its children, giving "/docs/a/" then "/docs/a/b/"; it
        // reverses the whole list, including any items already present.
        Collections.reverse(items);
    }


    @Override
    protected void performActionInternal(final String item) {
        // An empty or null path is reported with -1.
        if (StringUtils.isEmpty(item)) {
            notifyError(item, -1);
        } else if (!StringUtils.isEmpty(ownerIdx) && !UserPreferences.getInstance(activity).isMe(ownerIdx)) { // 공유 폴더인 경우
            requestShareMakeFolder(item);
        } else {
            requestMakeDirectory(item);
        }
    }

    private void requestMakeDirectory(final String dstresource) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dstresource", dstresource);
        FileActionBO.requestMakeDirectory(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object resultData) {
                handleSuccess(dstresource, resultData);
            }

            @Override
            public void onError(int httpStatusCode, InputStream errorStream) {
                notifyError(dstresource, httpStatusCode);
            }

            @Override
            public void onCancel() {
                // Cancellation here reports -1 as the error code.
                notifyError(dstresource, -1);
            }

        }, false);
    }

    private void requestShareMakeFolder(final String subpath) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("subpath", subpath);
        params.put("shareno", shareNo);
        params.put("ownerid", ownerId);
        params.put("owneridx", ownerIdx);
        params.put("owneridcnum", ownerIdc);
        FileActionBO.requestShareMakeFolder(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object resultData) {
                handleSuccess(subpath, resultData);
            }

            @Override
            public void onError(int httpStatusCode, InputStream errorStream) {
                notifyError(subpath, httpStatusCode);
            }

            @Override
            public void onCancel() {
                notifyError(subpath, -1);
            }

        }, false);
    }

    private void handleSuccess(String resource, Object resultData) {
        // Only SUCCESS is reported as success. The four named folder conflicts are passed through
        // without logging, and any other code is logged before being passed on the same way.
        int result = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, resultData);
        switch (result) {
        case ApiResultCode.SUCCESS:
            notifySuccess(resource);
            break;
        case ApiResultCode.EXIST_PROTECTED_FOLDER:
        case ApiResultCode.DUPLICATED_FOLDER_EXIST:
        case ApiResultCode.OVER_FOLDER_LENGTH:
        case ApiResultCode.NOT_ALLOWED_NAME:
            notifyError(resource, result);
            break;
        default:
            NLog.d(TAG, "Make folder failed. (%s)", result);
            NeloLog.debug(TAG, String.format("Make folder failed. (%s)", result));
            notifyError(resource, result);
            break;
        }
    }

}
