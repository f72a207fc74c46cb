/*
 * Both requests go through ShareFolderBO.request: the activity's default params come first, then
 * the caller's. A null activity sends nothing and gives null, and cancelable picks the activity or
 * the global WorkerManager.
 */
package com.naver.android.ndrive.data.bo.folder;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.data.model.folder.GetList;
import com.naver.android.ndrive.data.model.folder.GetListCount;

import java.util.Map;

/**
 * Listing of a folder of the user's own drive, the count first and then pages of it.
 */
public class MyFolderBO {

    /**
     * The answer is parsed from XML into GetListCount.
     */
    public static HttpWorker requestGetListCount(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        return ShareFolderBO.request(activity, "/GetListCount.ndrive", params, ShareFolderBO.xml(GetListCount.class), listener, cancelable);
    }

    /**
     * The answer is parsed from XML into GetList, one page per call.
     */
    public static HttpWorker requestGetList(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        return ShareFolderBO.request(activity, "/GetList.ndrive", params, ShareFolderBO.xml(GetList.class), listener, cancelable);
    }
}
