/*
 * Both group requests go through ShareFolderBO.request. The activity's default params are sent
 * first, a null activity gives null, and cancelable picks which runner executes the worker. Both
 * answers are parsed from XML.
 */
package com.naver.android.ndrive.data.bo.folder;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.data.model.folder.GetWorksList;
import com.naver.android.ndrive.data.model.folder.group.GetWorksInfo;

import java.util.Map;

/**
 * Group (works) folders: the groups the user belongs to, and one group's folder.
 */
public class GroupFolderBO {

    /**
     * Passes null params, so only the activity's default params are sent.
     */
    public static HttpWorker requestWorksList(BaseActivity activity, HttpListener listener, boolean cancelable) {
        return ShareFolderBO.request(activity, "/Works/GetWorksList.ndrive", null, ShareFolderBO.xml(GetWorksList.class), listener, cancelable);
    }

    /**
     * The caller's params are added after the activity's defaults.
     */
    public static HttpWorker requestWorksInfo(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        return ShareFolderBO.request(activity, "/Works/GetWorksInfo.ndrive", params, ShareFolderBO.xml(GetWorksInfo.class), listener, cancelable);
    }
}
