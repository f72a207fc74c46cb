package com.naver.android.ndrive.data.bo.scheme;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.model.scheme.FileExtensionCount;
import com.naver.android.ndrive.data.model.scheme.FileExtensionList;

import java.util.Map;

/**
 * A folder's entries filtered by extension, for the attach screen: orgresource (the folder), extension ("filetype|N",
 * "filetype|all", "filetype|E" or a list of extensions), sort, order, startnum, pagingrow; the Share ones add ownerid,
 * owneridx and shareno. A null activity sends nothing and gives null.
 */
public class FileExtensionListBO {

    public static HttpWorker requestGetListExtensionCount(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return ShareFolderBO.request(activity, "/GetListExtensionCount.ndrive", params, ShareFolderBO.xml(FileExtensionCount.class), listener, true);
    }

    public static HttpWorker requestGetListExtension(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return ShareFolderBO.request(activity, "/GetListExtension.ndrive", params, ShareFolderBO.xml(FileExtensionList.class), listener, true);
    }

    public static HttpWorker requestGetShareListExtensionCount(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return ShareFolderBO.request(activity, "/Share/GetListExtensionCount.ndrive", params, ShareFolderBO.xml(FileExtensionCount.class), listener, true);
    }

    public static HttpWorker requestGetShareListExtension(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return ShareFolderBO.request(activity, "/Share/GetListExtension.ndrive", params, ShareFolderBO.xml(FileExtensionList.class), listener, true);
    }
}
