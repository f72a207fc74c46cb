/*
 * Renames one PropStat item on the drive server by moving it to a new name inside the same parent
 * folder. The caller sets the new name with setTargetName before performActionInternal runs. Items
 * in the user's own drive, and shared items below a share root, first pass a duplicate-name check,
 * and only result code 0 leads on to the rename. A share root is renamed directly through its own
 * API. On success the item's href, and for shared items its subPath, is updated before
 * notifySuccess; failures go to notifyError, with -1 for a null item and -2 for a cancel.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public class RenameFileActionHelper extends BaseFileActionHelper<PropStat> {

    private static final String TAG = RenameFileActionHelper.class.getSimpleName();

    /**
     * The new name alone, without a path. makeDestinationResource appends it to the parent folder,
     * and a share root rename sends it as it is.
     */
    private String targetName;

    public RenameFileActionHelper(BaseActivity aActivity) {
        super(aActivity);
    }

    public void setTargetName(String aTargetName) {
        targetName = aTargetName;
    }

    /**
     * Keeps the parent folder and swaps in targetName. With targetName "new", folder "/a/b/" loses
     * its last segment "b/" and becomes "/a/new/". With targetName "new.txt", file "/a/b.txt"
     * keeps "/a/" and becomes "/a/new.txt".
     */
    private String makeDestinationResource(String aOrgResource, boolean isFolder) {
        String dstResource;

        if (isFolder) {
            // The pattern matches only a last segment that ends in '/'. For "/a/b" nothing is
            // removed, and the result is "/a/bnew/".
            dstResource = StringUtils.removePattern(aOrgResource, "[^/]+/$");
            dstResource = dstResource + targetName;
            dstResource = StringUtils.appendIfMissing(dstResource, "/");
        } else {
            dstResource = FilenameUtils.getFullPath(aOrgResource);
            // getFullPath returns an empty string for a bare name, so a slash is ensured first:
            // "b.txt" gives "/new.txt".
            dstResource = StringUtils.appendIfMissing(dstResource, "/");
            dstResource = dstResource + targetName;
        }

        return dstResource;
    }

    @Override
    protected void performActionInternal(final PropStat aItem) {
        if (aItem == null) {
            notifyError(aItem, -1);
        } else {
            // A share root, which has subPath "/", is renamed by share number through
            // requestRenameSharedRoot and skips the duplicate check.
            if (aItem.isShared(activity)) {
                // 공유폴더 root('/')인 경우 별도 API로 이름 변경
                if (StringUtils.equals("/", aItem.getSubPath())) {
                    requestRenameSharedRoot(aItem);
                } else {
                    requestShareCheckDuplicate(aItem);
                }
            } else {
                requestCheckDuplicate(aItem);
            }
        }
    }

    // 로컬폴더 중복여부 체크
    private void requestCheckDuplicate(final PropStat aItem) {
        // The check compares the item's href with its renamed path in the same folder.
        String orgResource = aItem.getHref();
        String dstResource = makeDestinationResource(orgResource, aItem.isFolder());

        HashMap<String, Object> params = new HashMap<>();
        params.put("orgresource", orgResource);
        params.put("dstresource", dstResource);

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

    // 공유폴더 중복여부 체크
    private void requestShareCheckDuplicate(final PropStat aItem) {
        // Both paths are share-relative, "shareNo|subPath", and the same owner fields fill both
        // the from and to sides, since a rename stays inside one share.
        String orgResource = aItem.getSubPath();
        String dstResource = makeDestinationResource(orgResource, aItem.isFolder());

        HashMap<String, Object> params = new HashMap<>();
        params.put("frompath", aItem.getShareNo() + "|" + orgResource);
        params.put("fromid", aItem.getOwnerId());
        params.put("fromidx", aItem.getOwnerIdx());
        params.put("fromidcnum", aItem.getOwnerIdc());

        params.put("topath", aItem.getShareNo() + "|" + dstResource);
        params.put("toid", aItem.getOwnerId());
        params.put("toidx", aItem.getOwnerIdx());
        params.put("toidcnum", aItem.getOwnerIdc());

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
        // Code 0 means the new name is free, and the rename follows with overwrite false. Any
        // other code keeps the raw JSON on the item and is reported as the error code.
        int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, jsonResult);

        switch (resultCode) {
            case 0:
                if (aItem.isShared(activity)) {
                    requestRenameShared(aItem, false);
                } else {
                    requestRenameMine(aItem, false);
                }
                break;
            default:
                aItem.setExtraData(jsonResult);
                notifyError(aItem, resultCode);
                break;
        }
    }

    // 로컬폴더 이름변경 API
    private void requestRenameMine(final PropStat aItem, boolean overwrite) {
        String orgResource = aItem.getHref();
        String dstResource = makeDestinationResource(orgResource, aItem.isFolder());

        NLog.d(TAG, "%s >>> %s", orgResource, dstResource);

        HashMap<String, Object> params = new HashMap<>();
        params.put("orgresource", orgResource);
        params.put("dstresource", dstResource);
        // The only caller passes false, so "F" is sent here.
        params.put("overwrite", overwrite ? "T" : "F");

        FileActionBO.requestDoMove(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object jsonResult) {
                // The href is updated only when the result code is 0. handleSuccess then reads the
                // code again and reports the outcome.
                if (ApiHelper.getResultCode(jsonResult) == 0) {
                    aItem.setHref(dstResource);
                }

                handleSuccess(aItem, jsonResult);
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

    // 공유폴더(공유폴더 / 공유폴더의 서브폴더) 이름변경 API
    private void requestRenameShared(final PropStat aItem, boolean overwrite) {
        String orgResource = aItem.getSubPath();
        String dstResource = makeDestinationResource(orgResource, aItem.isFolder());

        NLog.d(TAG, "%s >>> %s", orgResource, dstResource);

        HashMap<String, Object> params = new HashMap<>();
        params.put("frompath", aItem.getShareNo() + "|" + orgResource);
        params.put("fromid", aItem.getOwnerId());
        params.put("fromidx", aItem.getOwnerIdx());
        params.put("fromidcnum", aItem.getOwnerIdc());

        params.put("topath", aItem.getShareNo() + "|" + dstResource);
        params.put("toid", aItem.getOwnerId());
        params.put("toidx", aItem.getOwnerIdx());
        params.put("toidcnum", aItem.getOwnerIdc());

        FileActionBO.requestShareDoMove(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object jsonResult) {
                if (ApiHelper.getResultCode(jsonResult) == 0) {
                    // Both href and subPath take the new share-relative path, for example
                    // "/a/new/", so later share requests use the renamed location.
                    aItem.setHref(dstResource);
                    aItem.setSubPath(dstResource);
                }

                handleSuccess(aItem, jsonResult);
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

    // 공유폴더(공유폴더 root) 이름변경 API
    private void requestRenameSharedRoot(final PropStat aItem) {
        NLog.d(TAG, "%s >>> %s", aItem.getHref(), targetName);

        HashMap<String, Object> params = new HashMap<>();
        params.put("ownerid", aItem.getOwnerId());
        params.put("owneridx", aItem.getOwnerIdx());
        params.put("shareno", aItem.getShareNo());
        params.put("newname", targetName);

        FileActionBO.requestShareDoRenameRoot(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object jsonResult) {
                if (ApiHelper.getResultCode(jsonResult) == 0) {
                    // For a root rename, the href becomes the bare new name, not a path.
                    aItem.setHref(targetName);
                }

                handleSuccess(aItem, jsonResult);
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

    private void handleSuccess(final PropStat aItem, Object jsonResult) {
        // Code 0 reports success. Any other code is logged to NLog and NeloLog and reported as the
        // error code, without attaching the JSON to the item.
        int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, jsonResult);

        switch (resultCode) {
            case 0:
                notifySuccess(aItem);
                break;
            default:
                NLog.d(TAG, "Rename failed. (%s)", resultCode);
                NeloLog.debug(TAG, String.format("Rename failed. (%s)", resultCode));
                notifyError(aItem, resultCode);
                break;
        }
    }
}
