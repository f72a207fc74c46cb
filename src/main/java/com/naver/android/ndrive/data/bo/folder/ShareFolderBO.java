/*
 * Builds and sends the folder-sharing requests through one helper, request. It fills a new
 * HttpWorker with the endpoint URL, the activity's default params, the caller's params, a response
 * parser and the listener. The per-endpoint methods differ only in the path, the answer class and
 * whether a params map is passed. All but GetSharingUserList and GetSharedUserList parse XML via
 * xml; those two parse JSON with Gson. GroupFolderBO, MyFolderBO and FileExtensionListBO reuse
 * request and xml, so a change to either helper reaches their requests too.
 */
package com.naver.android.ndrive.data.bo.folder;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.base.worker.http.processor.ResponseProcessor;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.folder.ChangeUserOwnership;
import com.naver.android.ndrive.data.model.folder.CheckFolderShare;
import com.naver.android.ndrive.data.model.folder.GetAlreadyShareUserList;
import com.naver.android.ndrive.data.model.folder.GetNewShareAndSharedList;
import com.naver.android.ndrive.data.model.folder.GetShareUserList;
import com.naver.android.ndrive.data.model.folder.GetSharedFolderList;
import com.naver.android.ndrive.data.model.folder.GetSharedFolderListCount;
import com.naver.android.ndrive.data.model.folder.GetSharingFolderFileList;
import com.naver.android.ndrive.data.model.folder.GetSharingFolderFileListCount;
import com.naver.android.ndrive.data.model.folder.ShareGetList;
import com.naver.android.ndrive.data.model.folder.ShareGetListCount;
import com.naver.android.ndrive.data.model.folder.ShareGetProperty;

import java.util.Map;

/**
 * Requests on shared folders: the share lists, their members and invitations. Each returns null
 * without sending when the activity is null. With cancelable the worker runs through the activity,
 * else on the global WorkerManager.
 */
public class ShareFolderBO {

    /**
     * The worker comes back already handed to a runner, so the caller can keep a reference to it.
     * A null return means nothing was built or sent, so callers must check for it before using the
     * worker.
     */
    public static HttpWorker request(BaseActivity activity, String api, Map<String, Object> params,
                              ResponseProcessor<?> processor, HttpListener listener, boolean cancelable) {
        // Checked before anything is built, because the default params are read from the activity
        // and the activity may also be the runner.
        if (activity == null) {
            return null;
        }

        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl(api));
        worker.setParams(ApiHelper.getDefaultParams(activity));
        // GetWorksList, GetSharedFolderListCount and GetAlreadyShareUserList pass null here, so
        // they send only the defaults.
        if (params != null) {
            worker.addParams(params);
        }
        // The processor fixes the answer's format and model: XML through xml(...) or JSON through
        // a GsonResponseProcessor.
        worker.setResponseProcessor(processor);
        worker.addListener(listener);
        // Result printing is turned on for every request built here; MusicListBO and
        // SettingShareBO do not set it on their workers.
        worker.setPrintResult(true);

        // True hands the worker to the activity's executeWorker; false hands it to the
        // WorkerManager singleton instead.
        if (cancelable) {
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    /**
     * Makes a new XML processor for clazz on each call, so no processor instance is shared between
     * requests.
     */
    public static <T> SimpleXmlResponseProcessor<T> xml(Class<T> clazz) {
        return new SimpleXmlResponseProcessor<T>(clazz);
    }

    /**
     * The /Share/ paths mirror MyFolderBO's GetListCount and GetList, each answered by its own
     * Share model class.
     */
    public static HttpWorker requestGetListCount(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        return request(activity, "/Share/GetListCount.ndrive", params, xml(ShareGetListCount.class), listener, cancelable);
    }

    public static HttpWorker requestGetList(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        return request(activity, "/Share/GetList.ndrive", params, xml(ShareGetList.class), listener, cancelable);
    }

    public static HttpWorker requestShareGetProperty(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        // The answer is parsed from XML into ShareGetProperty.
        return request(activity, "/Share/GetProperty.ndrive", params, xml(ShareGetProperty.class), listener, cancelable);
    }

    /**
     * Folders the user shares with others.
     */
    public static HttpWorker requestGetSharingFolderFileListCount(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        // Unlike the Shared-folder count and list, these two paths sit outside /Share/.
        return request(activity, "/GetSharingFolderFileListCount.ndrive", params, xml(GetSharingFolderFileListCount.class), listener, cancelable);
    }

    public static HttpWorker requestGetSharingFolderFileList(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        return request(activity, "/GetSharingFolderFileList.ndrive", params, xml(GetSharingFolderFileList.class), listener, cancelable);
    }

    /**
     * Folders others share with the user.
     */
    public static HttpWorker requestGetSharedFolderListCount(BaseActivity activity, HttpListener listener, boolean cancelable) {
        // Takes no params map, so only the activity's default params are sent.
        return request(activity, "/Share/GetSharedFolderListCount.ndrive", null, xml(GetSharedFolderListCount.class), listener, cancelable);
    }

    public static HttpWorker requestGetSharedFolderList(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        // The answer is parsed from XML into GetSharedFolderList.
        return request(activity, "/Share/GetSharedFolderList.ndrive", params, xml(GetSharedFolderList.class), listener, cancelable);
    }

    /**
     * The invitations not yet answered and the accepted shares, in one answer.
     */
    public static HttpWorker requestGetNewShareAndSharedList(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        // Both groups arrive in one GetNewShareAndSharedList answer, parsed from XML.
        return request(activity, "/Share/GetNewShareAndSharedList.ndrive", params, xml(GetNewShareAndSharedList.class), listener, cancelable);
    }

    public static HttpWorker requestSetReadSharingFolder(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        // The answer is parsed as the common BaseNDriveResult. ShareFolder, AddShareUser,
        // RemoveSharingFolder, RemoveSharedFolder, UpdateShareInvitation and DeleteShareUser use
        // the same class.
        return request(activity, "/SetReadSharingFolder.ndrive", params, xml(BaseNDriveResult.class), listener, cancelable);
    }

    /**
     * Whether a folder below dstresource is shared already; such a folder can't be shared again.
     */
    public static HttpWorker requestCheckShareSubFolder(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        // The answer is parsed from XML into CheckFolderShare.
        return request(activity, "/CheckShareSubFolder.ndrive", params, xml(CheckFolderShare.class), listener, cancelable);
    }

    /**
     * Shares the folder at sharefolderpath with the users of userinfolist.
     */
    public static HttpWorker requestShareFolder(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        return request(activity, "/ShareFolder.ndrive", params, xml(BaseNDriveResult.class), listener, cancelable);
    }

    public static HttpWorker requestAddShareUser(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        return request(activity, "/AddShareUser.ndrive", params, xml(BaseNDriveResult.class), listener, cancelable);
    }

    public static HttpWorker requestAlreadyShareUserList(BaseActivity activity, HttpListener listener, boolean cancelable) {
        // No params map: only the defaults are sent, and the XML answer is parsed into
        // GetAlreadyShareUserList.
        return request(activity, "/GetAlreadyShareUserList.ndrive", null, xml(GetAlreadyShareUserList.class), listener, cancelable);
    }

    /**
     * Members of a folder the user shares (as its owner).
     */
    public static HttpWorker requestGetSharingUserList(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        // One of the two JSON endpoints here. Gson parses the answer into GetShareUserList, the
        // same class the member-side list below uses.
        return request(activity, "/GetSharingUserList.ndrive", params, new GsonResponseProcessor<GetShareUserList>(GetShareUserList.class), listener, cancelable);
    }

    /**
     * Members of a folder shared with the user.
     */
    public static HttpWorker requestGetSharedUserList(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        // Same answer class and parser as the owner's list; only the path differs.
        return request(activity, "/GetSharedUserList.ndrive", params, new GsonResponseProcessor<GetShareUserList>(GetShareUserList.class), listener, cancelable);
    }

    /**
     * The owner ends the share.
     */
    public static HttpWorker requestRemoveSharingFolder(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        return request(activity, "/RemoveSharingFolder.ndrive", params, xml(BaseNDriveResult.class), listener, cancelable);
    }

    /**
     * A member leaves the share.
     */
    public static HttpWorker requestRemoveSharedFolder(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        return request(activity, "/RemoveSharedFolder.ndrive", params, xml(BaseNDriveResult.class), listener, cancelable);
    }

    public static HttpWorker requestUpdateShareInvitation(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        return request(activity, "/UpdateShareInvitation.ndrive", params, xml(BaseNDriveResult.class), listener, cancelable);
    }

    public static HttpWorker requestChangeUserOwnership(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        // The path spells OwnerShip with a capital S, unlike the method and model names; it is
        // sent exactly as written. The answer has its own model, ChangeUserOwnership.
        return request(activity, "/ChangeUserOwnerShip.ndrive", params, xml(ChangeUserOwnership.class), listener, cancelable);
    }

    public static HttpWorker requestDeleteShareUser(BaseActivity activity, Map<String, Object> params, HttpListener listener, boolean cancelable) {
        // The answer is read back only as BaseNDriveResult.
        return request(activity, "/DeleteShareUser.ndrive", params, xml(BaseNDriveResult.class), listener, cancelable);
    }
}
