/*
 * Builds and launches HTTP POST workers for the photo service: image counts and lists, date
 * navigation, deletion, shared-album clearing, image info and rotation, folder listings, and
 * cluster, flashback and date-album lists. Each method creates an HttpWorker, attaches the
 * photo-service headers, sets any parameters, switches to POST and passes the endpoint URL through
 * MACManager.getEncryptUrl. It then picks an XML or Gson response processor to match the
 * endpoint's .xml or .json suffix, adds the listener, starts the worker and returns it. The first
 * six methods start the worker only through a non-null activity. The rest take a cancelable flag
 * choosing between the activity and the global WorkerManager, and return null at once when
 * activity is null.
 */
package com.naver.android.ndrive.data.bo.photo;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.HttpWorker.HttpMethods;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.photo.ClearShareAlbum;
import com.naver.android.ndrive.data.model.photo.ImageGetInfo;
import com.naver.android.ndrive.data.model.photo.MyPhotoResult;
import com.naver.android.ndrive.data.model.photo.MyPhotoTotalCount;
import com.naver.android.ndrive.data.model.photo.PhotoDaysCountResult;
import com.naver.android.ndrive.data.model.photo.PhotoDeleteImageResult;
import com.naver.android.ndrive.data.model.photo.PhotoFolderResult;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImageResult;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImageXmlResult;
import com.naver.android.ndrive.data.model.photo.PhotoMomentResult;
import com.naver.android.ndrive.data.model.photo.PhotoMomentUpdateCountResult;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.api.security.client.MACManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 사진 BO
 * */
public class PhotoBO {

    /**
     * Log tag for the NLog calls that record URL-building failures; from the folder methods on,
     * failures are printed with printStackTrace instead.
     */
    private static final String TAG = PhotoBO.class.getSimpleName();

    /**
     * 전체 이미지 개수 구하기
     */
    public static HttpWorker requestGetTotalImageCount(BaseActivity activity, HttpListener httpListener) {
        // No parameters are set at all; the request carries only the photo headers and the signed
        // URL.
        HttpWorker worker = HttpWorker.createWorker();
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        worker.setMethod(HttpMethods.POST);
        // Any exception from building the signed URL is only logged; the remaining setup and the
        // execution below still run on the same worker.
        try {
            worker.setUrl(MACManager
                    .getEncryptUrl(UrlConstants.getUrl("/ndrivemobileapps/nphoto/image_getTotalImageCount.xml")));
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<MyPhotoTotalCount>(MyPhotoTotalCount.class));
        worker.addListener(httpListener);

        // With a null activity the worker is built but not started here; the returned worker is
        // then the caller's to run.
        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }
    /**
     * 전체 사진 목록 가져오기
     */
    public static HttpWorker requestGetAllUploadImageList(BaseActivity activity, HashMap<String, Object> params,
            HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        // The caller's map is installed as the whole parameter set, with no default API parameters
        // merged in.
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            // This path starts with /mobileapps rather than the /ndrivemobileapps prefix most
            // endpoints in this class use.
            worker.setUrl(MACManager
                    .getEncryptUrl(UrlConstants.getUrl("/mobileapps/nphoto/image_getAllUploadImageList.xml")));
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<MyPhotoResult>(MyPhotoResult.class));
        worker.addListener(httpListener);

        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }

    /**
     * 날짜별 사진 개수 가져오기(DateTreeNavigation)
     */
    public static HttpWorker requestDateTreeNavigationAllDays(BaseActivity activity,
            HttpListener httpListener) {
        // No parameter map is accepted, so like the total-count call the request is defined by
        // headers and URL alone.
        HttpWorker worker = HttpWorker.createWorker();
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        worker.setMethod(HttpMethods.POST);
        try {
            worker.setUrl(MACManager
                    .getEncryptUrl(UrlConstants.getUrl("/ndrivemobileapps/nphoto/dateTreeNavigation_getAllDays.xml")));
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<PhotoDaysCountResult>(PhotoDaysCountResult.class));
        worker.addListener(httpListener);

        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }

    /**
     * 사진 삭제 요청
     */
    public static HttpWorker requestDeleteImage(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        // Which images are deleted is decided entirely by the caller's params, which are set as
        // given.
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            worker.setUrl(MACManager
                    .getEncryptUrl(UrlConstants.getUrl("/ndrivemobileapps/nphoto/delete_deleteImage.xml")));
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<PhotoDeleteImageResult>(PhotoDeleteImageResult.class));
        worker.addListener(httpListener);

        if (activity != null) {
            activity.executeWorker(worker);
        }

        return worker;
    }

    /**
     * 공유앨범내에 있는 사진 목록 가져오기
     */
    public static HttpWorker requestClearSharingAlbum(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            // The plain URL is built first and then replaced by its getEncryptUrl form before
            // being set on the worker.
            String url = UrlConstants.getUrl("/ndrivemobileapps/nphoto/share_clearSharingAlbum.xml");
            url = MACManager.getEncryptUrl(url);
            worker.setUrl(url);
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        // Here the listener is added before the response processor, the reverse of the earlier
        // methods; both are in place before the worker is started.
        worker.addListener(httpListener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<ClearShareAlbum>(ClearShareAlbum.class));

        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }


    /**
     * 공유 앨범에 담긴 이미지 가져오기
     */
    public static HttpWorker requestClearSharedAlbum(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        // Same shape as requestClearSharingAlbum with a different endpoint; both parse into
        // ClearShareAlbum.
        HttpWorker worker = HttpWorker.createWorker();
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            String url = UrlConstants.getUrl("/ndrivemobileapps/nphoto/shareUserReq_clearSharedAlbum.xml");
            url = MACManager.getEncryptUrl(url);
            worker.setUrl(url);
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        worker.addListener(httpListener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<ClearShareAlbum>(ClearShareAlbum.class));

        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }

    /**
     * 사진 정보 가져오기
     * @param cancelable activity 에서 실행 하려면 true, 없이 하려면 false
     */
    public static HttpWorker requestImageInfo(BaseActivity activity, HashMap<String, Object> params, HttpListener listener, boolean cancelable) {
        // Returns null before building anything when activity is null, so an activity is required
        // even when cancelable is false; callers must handle a null worker.
        if (activity == null) {
            return null;
        }
        HttpWorker worker = HttpWorker.createWorker();
        worker.setMethod(HttpMethods.POST);
        try {
            String url = UrlConstants.getUrl("/ndrivemobileapps/nphoto/ImageProperty_getImageInfo.xml");
            url = MACManager.getEncryptUrl(url);
            worker.setUrl(url);
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        // Default API parameters derived from the activity go in first and the caller's params are
        // added on top. The list methods, by contrast, pass the caller's map as the whole set.
        worker.setParams(ApiHelper.getDefaultParams(activity));
        worker.addParams(params);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<ImageGetInfo>(ImageGetInfo.class));
        worker.addListener(listener);

        // cancelable true runs the worker through the activity's executeWorker; false hands it to
        // the process-wide WorkerManager singleton instead.
        if (cancelable) {
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    /**
     * 이미지 회전시키기
     * @param cancelable activity 에서 실행 하려면 true, 없이 하려면 false
     */
    public static HttpWorker requestRotateImage(BaseActivity activity, HashMap<String, Object> params, HttpListener listener, boolean cancelable) {
        if (activity == null) {
            return null;
        }
        // Same pipeline as requestImageInfo, including default parameters; the reply is parsed
        // only as a BaseNPhotoResult.
        HttpWorker worker = HttpWorker.createWorker();
        worker.setMethod(HttpMethods.POST);
        try {
            String url = UrlConstants.getUrl("/ndrivemobileapps/nphoto/imageRotate_rotate.xml");
            url = MACManager.getEncryptUrl(url);
            worker.setUrl(url);
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        worker.setParams(ApiHelper.getDefaultParams(activity));
        worker.addParams(params);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<BaseNPhotoResult>(BaseNPhotoResult.class));
        worker.addListener(listener);

        if (cancelable) {
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    /**
     * 사진 폴더(모바일에서 폴더 만들었을 때 해당 폴더)에 있는 사진 목록 가져오기
     *
     * @param cancelable activity 에서 실행 하려면 true, 없이 하려면 false
     */
    public static HttpWorker requestPhotoFolder_PhotoList(BaseActivity activity, HashMap<String, Object> params, HttpListener listener, boolean cancelable) {
        // A null activity yields a null return here as well, whatever cancelable is.
        if(activity == null) return null;

        HttpWorker worker = HttpWorker.createWorker();
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try{
            String url = UrlConstants.getUrl("/ndrivemobileapps/nphoto/ndriveFolder_getList.xml");
            url = MACManager.getEncryptUrl(url);
            worker.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Folder photo lists and folder lists share the PhotoFolderResult model.
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<PhotoFolderResult>(PhotoFolderResult.class));
        worker.addListener(listener);
        // Result printing is switched off for this call, while the moment-image and date-album
        // calls below switch it on.
        worker.setPrintResult(false);

        if(cancelable){
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }

        return worker;
    }



    /**
     * 사진 폴더 리스트  가져오기(해당 폴더에 속한 서브 폴더만 가져옴)
     */
    public static HttpWorker requestPhotoFolder_FolderList(BaseActivity activity, HashMap<String, Object> params, HttpListener listener, boolean cancelable) {
        if(activity == null) return null;

        // Same as the folder photo-list call except for the endpoint and the printResult setting,
        // which is left unset here.
        HttpWorker worker = HttpWorker.createWorker();
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            String url = UrlConstants.getUrl("/ndrivemobileapps/nphoto/ndriveFolder_getNdriveFolderList.xml");
            url = MACManager.getEncryptUrl(url);
            worker.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<PhotoFolderResult>(PhotoFolderResult.class));
        worker.addListener(listener);

        if(cancelable){
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }

        return worker;
    }



    /**
     * 서비스 내부에서 사용하는 전체 클러스터 리스트 가져오기
     */
    public static HttpWorker requestClusterList(BaseActivity activity, HashMap<String, Object> params, HttpListener listener, boolean cancelable) {

        if(activity == null) return null;

        HttpWorker worker = HttpWorker.createWorker();

        // The photo headers are extended with the logged-in user's id under userid. This is done
        // for the cluster, flashback, moment-image and date-album calls but not for the update
        // count.
        Map<String, String> headers = ApiHelper.getNPhotoHeaders();
        headers.put("userid", LoginManager.getInstance().getLoginId());

        worker.setHeaders(headers);
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try{
            // A .json endpoint, so the reply is decoded with GsonResponseProcessor instead of the
            // XML processor.
            String url = UrlConstants.getUrl("/ndrivemobileapps/nphoto/clusterAlbum_getAlbumList.json");
            url = MACManager.getEncryptUrl(url);
            worker.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        worker.setResponseProcessor(new GsonResponseProcessor<PhotoMomentResult>(PhotoMomentResult.class));
        worker.addListener(listener);

        if(cancelable){
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    /**
     * 과거 추억 리스트 가져오기
     */
    public static HttpWorker requestFlashbackList(BaseActivity activity, HashMap<String, Object> params, HttpListener listener, boolean cancelable) {
        if(activity == null) return null;

        HttpWorker worker = HttpWorker.createWorker();

        // Same userid header as requestClusterList; the flashback reply also parses into
        // PhotoMomentResult.
        Map<String, String> headers = ApiHelper.getNPhotoHeaders();
        headers.put("userid", LoginManager.getInstance().getLoginId());

        worker.setHeaders(headers);
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            String url = UrlConstants.getUrl("/ndrivemobileapps/nphoto/flashback_getAlbumList.json");
            url = MACManager.getEncryptUrl(url);
            worker.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        worker.setResponseProcessor(new GsonResponseProcessor<PhotoMomentResult>(PhotoMomentResult.class));
        worker.addListener(listener);

        if(cancelable){
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    /**
     * 클러스터 앨범에 속한 이미지 리스트 가져오기
     */
    public static HttpWorker requestMomoentImageList(BaseActivity activity, HashMap<String, Object> params, HttpListener listener, boolean cancelable) {
        if(activity == null) return null;

        HttpWorker worker = HttpWorker.createWorker();

        // userid header added as in the other cluster calls before the headers are set on the
        // worker.
        Map<String, String> headers = ApiHelper.getNPhotoHeaders();
        headers.put("userid", LoginManager.getInstance().getLoginId());

        worker.setHeaders(headers);
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            String url = UrlConstants.getUrl("/ndrivemobileapps/nphoto/clusterAlbum_getImageList.json");
            url = MACManager.getEncryptUrl(url);
            worker.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON reply is decoded into PhotoMomentImageResult, and result printing is turned on
        // for this call.
        worker.setResponseProcessor(new GsonResponseProcessor<PhotoMomentImageResult>(PhotoMomentImageResult.class));
        worker.addListener(listener);
        worker.setPrintResult(true);

        if (cancelable) {
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    /**
     * 추억 새로운 사진 카운트
     */
    public static HttpWorker requestClusterUpdateCount(BaseActivity activity, HashMap<String, Object> params, HttpListener listener, boolean cancelable) {
        // Only the photo headers are sent here, without the userid entry that the neighbouring
        // cluster calls add.
        if (activity == null) return null;
        HttpWorker worker = HttpWorker.createWorker();
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            String url = UrlConstants.getUrl("/ndrivemobileapps/nphoto/clusterAlbum_getUpdateCount.json");
            url = MACManager.getEncryptUrl(url);
            worker.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The update count is read from JSON into PhotoMomentUpdateCountResult.
        worker.setResponseProcessor(new GsonResponseProcessor<PhotoMomentUpdateCountResult>(PhotoMomentUpdateCountResult.class));
        worker.addListener(listener);
        if (cancelable) {
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }


    /**
     * 날짜별 이미지 목록 항목들 가져오기
     */
    public static HttpWorker requestDateAlbumImageList(BaseActivity activity, HashMap<String, Object> params, HttpListener listener, boolean cancelable) {
        if (activity == null) return null;
        HttpWorker worker = HttpWorker.createWorker();

        Map<String, String> headers = ApiHelper.getNPhotoHeaders();
        // userid header added as in the cluster and flashback calls.
        headers.put("userid", LoginManager.getInstance().getLoginId());

        worker.setHeaders(headers);

        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            // This /mobileapps endpoint returns XML, so the date-album images use
            // PhotoMomentImageXmlResult with the XML processor rather than the JSON model of
            // requestMomoentImageList.
            String url = UrlConstants.getUrl("/mobileapps/nphoto/dateAlbum_getImageList.xml");
            url = MACManager.getEncryptUrl(url);
            worker.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<PhotoMomentImageXmlResult>(PhotoMomentImageXmlResult.class));
        worker.addListener(listener);
        worker.setPrintResult(true);
        if (cancelable) {
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }
}
