/*
 * Sends the photo service's album requests, all through the private request helper. It fills a
 * worker with the NPhoto headers, the caller's params alone, a MACManager-signed URL, an XML
 * parser into the endpoint's result class and the listener, then runs it through the activity. The
 * four public methods differ only in path and result class.
 */
package com.naver.android.ndrive.data.bo.photo;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.HttpWorker.HttpMethods;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImageResult;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumResult;
import com.naver.android.ndrive.data.model.photo.PhotoDeleteImageResult;
import com.naver.android.ndrive.data.model.photo.PhotoExcludeImageResult;
import com.naver.api.security.client.MACManager;

import java.util.HashMap;

/**
 * Album requests, built like PhotoBO's: POST with the NPhoto headers to a URL signed by MACManager.
 */
public class AlbumBO {

    /**
     * Log tag for a failure while signing the URL.
     */
    private static final String TAG = AlbumBO.class.getSimpleName();

    /**
     * The user's albums, one page.
     */
    public static HttpWorker requestMyAlbumList(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        return request(activity, "/ndrivemobileapps/nphoto/myAlbum_getMyAlbumList.xml", params, new SimpleXmlResponseProcessor<PhotoAlbumResult>(PhotoAlbumResult.class), httpListener);
    }

    /**
     * The images of one album, one page.
     */
    public static HttpWorker requestAlbumImageList(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        // The answer is parsed into PhotoAlbumImageResult.
        return request(activity, "/ndrivemobileapps/nphoto/myAlbum_getAlbumImageList.xml", params, new SimpleXmlResponseProcessor<PhotoAlbumImageResult>(PhotoAlbumImageResult.class), httpListener);
    }

    /**
     * Deletes an album.
     */
    public static HttpWorker requestDeleteAlbum(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        // The answer is parsed into PhotoDeleteImageResult.
        return request(activity, "/ndrivemobileapps/nphoto/delete_deleteAlbum.xml", params, new SimpleXmlResponseProcessor<PhotoDeleteImageResult>(PhotoDeleteImageResult.class), httpListener);
    }

    /**
     * Takes an image out of an album.
     */
    public static HttpWorker requestMyAlbumExcludeImage(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        // The answer is parsed into PhotoExcludeImageResult.
        return request(activity, "/ndrivemobileapps/nphoto/myAlbum_excludeImage.xml", params, new SimpleXmlResponseProcessor<PhotoExcludeImageResult>(PhotoExcludeImageResult.class), httpListener);
    }

    private static HttpWorker request(BaseActivity activity, String path, HashMap<String, Object> params,
            SimpleXmlResponseProcessor<?> processor, HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        // The NPhoto headers are set on every album request.
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        // Only the caller's map is sent; unlike the .ndrive requests, ApiHelper's default params
        // are not added.
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            // The URL from UrlConstants is passed whole to MACManager. Because the call declares a
            // checked Exception, it is wrapped here and the exception is only logged, so request
            // itself never throws it.
            worker.setUrl(MACManager.getEncryptUrl(UrlConstants.getUrl(path)));
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        worker.setResponseProcessor(processor);
        worker.addListener(httpListener);

        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }
}
