/*
 * Builds and sends the drive's file requests. Each public method picks a server path and a
 * response processor. createWorker then makes an HttpWorker with the URL, the default params plus
 * the caller's, the listener and that processor, and execute runs it. Methods with shouldCancel
 * let the caller choose between the activity and the shared WorkerManager; the others go through
 * the two-argument execute and always run through the activity. Uploads and the crypto calls are
 * switched to POST after the worker is built, and downloads use a file processor instead of an XML
 * model.
 */
package com.naver.android.ndrive.data.bo;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.FileResponseProcessor;
import com.naver.android.base.worker.http.processor.ResponseProcessor;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.folder.CheckDuplicate;
import com.naver.android.ndrive.data.model.folder.Property;
import com.naver.android.ndrive.data.model.transfer.CheckUpload;

import java.io.File;
import java.util.HashMap;

/**
 * Requests on files and folders of the drive, each with the user's own API and the shared-folder
 * one (requestShare...). The caller's params come after the default ones. A null activity sends
 * nothing and returns null.
 */
public class FileActionBO {

    /**
     * Name of the multipart part that carries the file in upload requests; createUploadWorker sets
     * it on the worker.
     */
    private static final String UPLOAD_FILE_KEY = "filedata";

    /**
     * Makes a folder at dstresource.
     */
    public static HttpWorker requestMakeDirectory(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        // Trace: with a null activity createWorker gives null, so execute sends nothing and null
        // is returned. Otherwise shouldCancel true hands the worker to the activity and false
        // hands it to WorkerManager.
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/MakeDirectory.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class)));
    }

    /**
     * Makes a folder at subpath of a shared folder.
     */
    public static HttpWorker requestShareMakeFolder(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/Share/MakeFolder.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class)));
    }

    /**
     * Checks whether dstresource already holds a file of that name.
     */
    public static HttpWorker requestCheckDuplicate(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        // The reply is parsed into CheckDuplicate rather than BaseNDriveResult, so the listener
        // gets the duplicate check's own model.
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/CheckDuplicate.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<CheckDuplicate>(CheckDuplicate.class)));
    }

    /**
     * Same check for a shared folder, through the /Share/ path with the same CheckDuplicate model.
     */
    public static HttpWorker requestShareCheckDuplicate(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/Share/CheckDuplicate.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<CheckDuplicate>(CheckDuplicate.class)));
    }

    /**
     * Copies orgresource to dstresource.
     */
    public static HttpWorker requestDoCopy(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/DoCopy.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class)));
    }

    /**
     * Shared-folder copy, with the same processor and the same choice of runner as requestDoCopy.
     */
    public static HttpWorker requestShareDoCopy(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/Share/DoCopy.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class)));
    }

    /**
     * Moves (or renames) orgresource to dstresource.
     */
    public static HttpWorker requestDoMove(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/DoMove.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class)));
    }

    public static HttpWorker requestShareDoMove(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        // Shared-folder move; a rename inside a shared folder goes here too, except the shared
        // root, which has its own request.
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/Share/DoMove.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class)));
    }

    /**
     * Renames the root of a shared folder (newname).
     */
    public static HttpWorker requestShareDoRenameRoot(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/Share/DoRenameRoot.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class)));
    }

    /**
     * Deletes orgresource (to the trash unless forcedelete is T).
     */
    public static HttpWorker requestDoDelete(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/DoDelete.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class)));
    }

    public static HttpWorker requestShareDoDelete(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/Share/DoSharedDelete.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class)));
    }

    /**
     * Properties of one file.
     */
    public static HttpWorker requestGetProperty(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
        // There is no shouldCancel here: the two-argument execute passes true, so the request runs
        // through the activity.
        return execute(baseActivity, createWorker(baseActivity, "/GetProperty.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<Property>(Property.class)));
    }

    public static HttpWorker requestShareGetProperty(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
        return execute(baseActivity, createWorker(baseActivity, "/Share/GetProperty.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<Property>(Property.class)));
    }

    /**
     * Sets properties of a file, such as protect.
     */
    public static HttpWorker requestSetProperty(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        // For example, a caller passing shouldCancel false keeps the property change running on
        // WorkerManager after the activity ends.
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/SetProperty.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class)));
    }

    public static HttpWorker requestShareSetProperty(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener, boolean shouldCancel) {
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/Share/SetProperty.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class)));
    }

    /**
     * Whether an upload may go to the path, and from which offset.
     */
    public static HttpWorker requestCheckUpload(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
        // The answer is parsed into CheckUpload; like requestGetProperty, the request is bound to
        // the activity.
        return execute(baseActivity, createWorker(baseActivity, "/CheckUpload.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<CheckUpload>(CheckUpload.class)));
    }

    public static HttpWorker requestShareCheckUpload(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
        return execute(baseActivity, createWorker(baseActivity, "/Share/CheckUpload.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<CheckUpload>(CheckUpload.class)));
    }

    /**
     * Downloads orgresource into file.
     */
    public static HttpWorker requestDoDownload(BaseActivity baseActivity, HashMap<String, Object> params, File file, HttpListener httpListener, boolean shouldCancel) {
        // The response goes to a FileResponseProcessor built on file rather than to an XML parser.
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/DoDownload.ndrive", params, httpListener,
                new FileResponseProcessor(file)));
    }

    public static HttpWorker requestShareDoDownload(BaseActivity baseActivity, HashMap<String, Object> params, File file, HttpListener httpListener, boolean shouldCancel) {
        // The shared download goes to the path GetFileDown and uses the same file processor.
        return execute(baseActivity, shouldCancel, createWorker(baseActivity, "/Share/GetFileDown.ndrive", params, httpListener,
                new FileResponseProcessor(file)));
    }

    /**
     * Uploads the whole file (multipart, POST) to dstresource.
     */
    public static HttpWorker requestDoUpload(BaseActivity baseActivity, File file, HashMap<String, Object> params, HttpListener httpListener) {
        // createUploadWorker switches the worker to POST and attaches the file; with no
        // shouldCancel, the upload runs through the activity.
        return execute(baseActivity, createUploadWorker(baseActivity, "/DoUpload.ndrive", file, params, httpListener));
    }

    public static HttpWorker requestShareDoUpload(BaseActivity baseActivity, File file, HashMap<String, Object> params, HttpListener httpListener) {
        return execute(baseActivity, createUploadWorker(baseActivity, "/Share/DoUpload.ndrive", file, params, httpListener));
    }

    /**
     * Checks the password of an encrypted file. The crypto calls go by POST, so the password stays
     * out of the URL.
     */
    public static HttpWorker requestCryptoCheckFile(BaseActivity baseActivity, String orgresource, String password, HttpListener httpListener) {
        // All three crypto calls send only orgresource and password on top of the default params,
        // because the caller passes no map.
        return requestCrypto(baseActivity, "/Crypto/CheckFile.ndrive", orgresource, password, httpListener);
    }

    public static HttpWorker requestCryptoEncryption(BaseActivity baseActivity, String orgresource, String password, HttpListener httpListener) {
        return requestCrypto(baseActivity, "/Crypto/Encryption.ndrive", orgresource, password, httpListener);
    }

    public static HttpWorker requestCryptoDecryption(BaseActivity baseActivity, String orgresource, String password, HttpListener httpListener) {
        return requestCrypto(baseActivity, "/Crypto/Decryption.ndrive", orgresource, password, httpListener);
    }

    private static HttpWorker requestCrypto(BaseActivity baseActivity, String path, String orgresource, String password, HttpListener httpListener) {
        // A fresh map is built on each call, holding exactly the two crypto fields.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orgresource", orgresource);
        params.put("password", password);
        HttpWorker worker = createWorker(baseActivity, path, params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
        // Skipped for a null activity, where createWorker returns null; execute then returns that
        // null.
        if (worker != null) {
            worker.setMethod(HttpWorker.HttpMethods.POST);
        }
        return execute(baseActivity, worker);
    }

    /**
     * Follows createWorker's null rule: with a null activity the worker stays null and none of the
     * upload settings are applied.
     */
    private static HttpWorker createUploadWorker(BaseActivity baseActivity, String path, File file, HashMap<String, Object> params, HttpListener httpListener) {
        HttpWorker worker = createWorker(baseActivity, path, params, httpListener,
                new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
        if (worker != null) {
            worker.setMethod(HttpWorker.HttpMethods.POST);
            worker.setFileKey(UPLOAD_FILE_KEY);
            worker.setAttachment(0L, file, 0L);
        }
        return worker;
    }

    private static HttpWorker createWorker(BaseActivity baseActivity, String path, HashMap<String, Object> params,
                                           HttpListener httpListener, ResponseProcessor<?> responseProcessor) {
        // Every public method reaches this point, so this is where a null activity turns into a
        // null return.
        if (baseActivity == null) {
            return null;
        }
        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl(path));
        worker.setParams(ApiHelper.getDefaultParams(baseActivity));
        // A null params map is skipped, so the request then carries only the default params.
        if (params != null) {
            worker.addParams(params);
        }
        worker.addListener(httpListener);
        // The processor decides how the reply is read: into an XML model, or into a file for
        // downloads.
        worker.setResponseProcessor(responseProcessor);
        return worker;
    }

    private static HttpWorker execute(BaseActivity baseActivity, HttpWorker worker) {
        // Every caller of this overload (property, upload check, upload and crypto) is therefore
        // bound to the activity.
        return execute(baseActivity, true, worker);
    }

    /**
     * With shouldCancel the worker runs through the activity (and ends with it); otherwise on the
     * shared WorkerManager, so the action completes after the screen is left.
     */
    private static HttpWorker execute(BaseActivity baseActivity, boolean shouldCancel, HttpWorker worker) {
        // createWorker returns null for a null activity, so this check also keeps a null activity
        // from being used below.
        if (worker != null) {
            if (shouldCancel) {
                baseActivity.executeWorker(worker);
            } else {
                // Runs apart from the activity; for example, requestDoDelete with shouldCancel
                // false still deletes after the user has left the screen.
                WorkerManager.getInstance().executeWorker(worker);
            }
        }
        return worker;
    }
}
