/*
 * Presenter for a shared-group ("together") photo detail list: it keeps a
 * TogetherDetailItemFetcher for paging, checking and the photo viewer, and a
 * TogetherNphotoApiClient for comment, delete and copy calls. Results go back to the
 * ITogetherDetailList view through its progress, list-refresh, error-dialog, toast and mode-switch
 * methods. requestList must run before isShowRedSpot, because it sets the reference date that
 * isShowRedSpot compares against. The copy requests switch the shared client to an XML converter
 * and restore Gson in every callback, so other calls on the client still parse JSON. Selection
 * state lives in the fetcher, so download, delete, add and copy all act on the currently checked
 * items.
 */
package com.naver.android.ndrive.ui.together;

import android.content.DialogInterface;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.together.TogetherDetailItemFetcher;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.together.CommentListResponse;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.DownloadWorker;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.sticker.StickerUtils;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.converter.SimpleXMLConverter;

public class TogetherDetailListPresenter {
    private static final String TAG = TogetherDetailListPresenter.class.getSimpleName();

    /**
     * Comment count above which loadMoreComment opens the full comment screen instead of loading
     * comments into the list row.
     */
    private static final int PREVIEW_MAX_COMMENT_COUNT = 20;

    private ITogetherDetailList ui;
    private TogetherDetailItemFetcher itemFetcher;
    private TogetherNphotoApiClient client;
    private int groupId;
    private long contentId;
    /**
     * Parsed from the stored last-update time in requestList and used by isShowRedSpot as the
     * "already seen" boundary; it stays null until requestList runs.
     */
    private Date curUpdateDate;
    private NDriveBaseActivity activity;

    /**
     * The fetcher and client are built here, so every public method can use them right after
     * construction; groupId and contentId pick the post whose items are fetched.
     */
    public TogetherDetailListPresenter(ITogetherDetailList ui, NDriveBaseActivity activity, int groupId, long contentId){
        this.ui = ui;
        this.groupId = groupId;
        this.contentId = contentId;
        this.activity = activity;

        initItemFetcher();
        initClient();
    }

    /**
     * The fetcher is shared through the ItemFetchManager singleton, so the photo viewer and this
     * screen see the same items. A fetcher that is already registered is pointed at this group and
     * content and emptied, so it cannot show items from an earlier screen; otherwise a new one is
     * created and registered. The callback is replaced in both cases, so UI events always reach
     * this presenter's view.
     */
    private void initItemFetcher() {
        final ItemFetchManager manager = ItemFetchManager.getInstance();
        if (manager.hasFetcher(ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST)) {
            itemFetcher = (TogetherDetailItemFetcher) manager.getFetcher(ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST);
            itemFetcher.setParameter(groupId, contentId);
            itemFetcher.removeAll();
        } else {
            itemFetcher = new TogetherDetailItemFetcher(groupId, contentId);
            manager.addFetcher(ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST, itemFetcher);
        }
        if(itemFetcher != null) {
            itemFetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
                @Override
                public void onFetchComplete() {
                    // The count is pushed before the list refresh so the header and rows agree
                    // when the adapter redraws.
                    ui.updateCount(itemFetcher.getItemCount());
                    ui.notifyListView();

                    ui.hideProgressView();
                    // The title is only applied when the fetcher returned a non-empty one;
                    // otherwise the view keeps its current title.
                    if(itemFetcher != null && StringUtils.isNotEmpty(itemFetcher.getTitle())){
                        ui.updateTitle(itemFetcher.getTitle());
                    }
                }

                @Override
                public void onFetchError(int errorCode, String errorMessage) {
                    ui.hideProgressView();
                    ui.showErrorDialogView(errorCode, errorMessage);
                }

                @Override
                public void onCountChange(int count) {
                    // An empty list means there is nothing left to show, such as after the last
                    // item is removed, so the screen closes instead of showing an empty page.
                    if (count == 0) {
                        ui.hideProgressView();
                        ui.finishActivity();
                    }
                }
                @Override
                public void onFetchAllComplete() {}
            });
        }
    }

    private void initClient() {
        client = new TogetherNphotoApiClient(activity, TogetherNphotoApis.class);
    }

    /**
     * Fetching from position 0 only happens when the fetcher is empty, so coming back to the
     * screen does not reload items that are already there. The update date is read on every call,
     * so isShowRedSpot always compares against the latest stored value.
     */
    public void requestList() {
        String updateDate = UserPreferences.getInstance(activity).getTogetherLastUpdate();
        curUpdateDate = DateConverter.getDateFromNPhoto(updateDate);

        if(itemFetcher != null && itemFetcher.getItemCount() <= 0){
            itemFetcher.fetch(activity, 0);
            ui.showProgressView();
        }
    }

    /**
     * Does nothing when the item has no comment list yet. With more than PREVIEW_MAX_COMMENT_COUNT
     * comments (for example 25 against 20), the full comment screen opens instead. Otherwise up to
     * 100 comments are requested and replace the item's list in place, and the list is refreshed
     * to show them.
     */
    public void loadMoreComment(final int position) {
        final TogetherDetailContent item = itemFetcher.getItem(position);
        final int groupId = itemFetcher.getGroupId();
        final long contentId = item.getContentId();

        if (item.getCommentList() != null) {
            if(item.getCommentsTotalCount() > PREVIEW_MAX_COMMENT_COUNT){
                TogetherCommentActivity.startActivity(activity, groupId, contentId);
                return;
            }

            ui.showProgressView();
            client.requestCommentList(groupId, contentId, 100, new Callback<CommentListResponse>() {
                @Override
                public void success(CommentListResponse response, Response response2) {
                    // A response with a failing result code still arrives in success, so the
                    // result code decides between updating the item and showing the server's
                    // error.
                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, CommentListResponse.class)) {
                        item.setCommentList(response.getCommentList());
                        ui.notifyListView();
                        ui.hideProgressView();
                    } else {
                        ui.showErrorDialogView(response.getResultCode(), response.getResultMessage());
                        ui.hideProgressView();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    ui.hideProgressView();
                    ui.showErrorDialogView(ApiHelper.getErrorCode(error), null);
                }
            });
        }
    }

    public void showDetailCommentView(int position) {
        final TogetherDetailContent item = itemFetcher.getItem(position);
        final int groupId = itemFetcher.getGroupId();
        final long contentId = item.getContentId();

        TogetherCommentActivity.startActivity(activity, groupId, contentId);
    }

    /**
     * Same as the single-argument form, but passes params through to the comment screen.
     */
    public void showDetailCommentView(int position, String params) {
        final TogetherDetailContent item = itemFetcher.getItem(position);
        final int groupId = itemFetcher.getGroupId();
        final long contentId = item.getContentId();

        TogetherCommentActivity.startActivity(activity, groupId, contentId, params);
    }

    /**
     * Safe to call before any fetch; reports 0 and null when the fetcher is missing.
     */
    public int getCount() {
        return itemFetcher == null ? 0 : itemFetcher.getItemCount();
    }

    public TogetherDetailContent getItem(int position) {
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    public void fetch(int position) {
        itemFetcher.fetch(activity, position);
    }

    /**
     * Shows progress until every page is loaded, then checks all items. The fetch-all callback is
     * cleared first so a later fetchAll does not run this selection again.
     */
    public void fetchAll(BaseActivity activity) {
        ui.showProgressView();
        itemFetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
            @Override
            public void onFetchAllComplete() {
                ui.hideProgressView();
                itemFetcher.setFetchAllCallback(null);
                itemFetcher.checkAll();
            }
        });
        itemFetcher.fetchAll(activity);
    }

    /**
     * Returns true only when strLastUpdate is non-empty and strictly later than curUpdateDate. For
     * example, with a stored time of 10:00, an item updated at 10:05 is marked and one updated
     * exactly at 10:00 is not.
     */
    public boolean isShowRedSpot(String strLastUpdate){
        boolean showRedSpot = false;

        if(!StringUtils.isEmpty(strLastUpdate)){
            Date d = DateConverter.getDateFromNPhoto(strLastUpdate);
            if(curUpdateDate.getTime() < d.getTime()){
                showRedSpot = true;
            }
        }

        return showRedSpot;
    }

    /**
     * Glide loads the sticker image for the code straight into the given view.
     */
    public void requestStickerImage(final String stickerCode, final ImageView componentImage) {
        final String url = StickerUtils.getStickerUrl(activity, stickerCode);
        Glide.with(activity).load(url).into(componentImage);
    }

    /**
     * True when contentIdx is non-empty and differs from the signed-in user's index, so the item
     * belongs to someone else; an empty value gives false.
     */
    public boolean isShared(String contentIdx){
        boolean shared = false;

        if(!StringUtils.isEmpty(contentIdx)){
            final UserPreferences p = UserPreferences.getInstance(activity);
            final String userIdx = p.getUserIdx();
            shared = !StringUtils.equals(contentIdx, userIdx);
        }

        return shared;
    }

    /*
     *   NPhoto Thumbnail image Url
     */
    public Uri getThumbnailUrl(int position) {
        String thumbnailType = Thumbnail.getNphotoResizedThumbnailType(activity, true);
        return getThumbnailUrl(position, thumbnailType);
    }

    /**
     * Builds the thumbnail URI from the thumbnail domain, with the image id as a path segment and
     * the type as a query parameter. The "t" token parameter is added when the item belongs to
     * another user or carries a token. For image 123 with type T and token K, the result is
     * <domain>/123?type=T&t=K, and without the token it is <domain>/123?type=T.
     */
    public Uri getThumbnailUrl(int position, String thumbnailType) {
        final TogetherDetailContent item = itemFetcher.getItem(position);
        Uri thumbUrl;
        if(isShared("" + item.getUserIdx()) || StringUtils.isNotEmpty(item.getToken())){
            Uri.Builder builder = Uri.parse(UrlConstants.getThumbnailDomain()).buildUpon();
            builder.appendPath(Long.toString(item.getImageId()));
            builder.appendQueryParameter("type", thumbnailType);
            builder.appendQueryParameter("t", item.getToken());
            thumbUrl = builder.build();
        }else{
            Uri.Builder builder = Uri.parse(UrlConstants.getThumbnailDomain()).buildUpon();
            builder.appendPath(Long.toString(item.getImageId()));
            builder.appendQueryParameter("type", thumbnailType);
            thumbUrl = builder.build();
        }

        return thumbUrl;
    }

    /**
     * Loads by URL using the default resized thumbnail type, with the loading placeholder shown
     * until the image arrives.
     */
    public void requestImageView(int position, ImageView itemImage){
        Uri uri = getThumbnailUrl(position);

        Thumbnail.loadImageFileFromURI(activity, uri, itemImage, R.drawable.img_loading_photo_thum);
    }

    /**
     * Loads through the item's property form, made by ModelConverter, instead of a built URL.
     */
    public void requestThumbnailImageView(int position, ImageView itemImage){
        final TogetherDetailContent item = itemFetcher.getItem(position);

        Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(item), itemImage, R.drawable.img_loading_photo_thum);
    }

    public boolean isChecked(int position) {
        return itemFetcher.isChecked(position);
    }

    public void clearCheckedItems() {
        itemFetcher.clearCheckedItems();
    }

    /**
     * Before the viewer opens, the shared fetcher gets the position and owner of the tapped item,
     * and PhotoAddManager gets this group, because the viewer is handed the same fetcher and uses
     * them from there.
     */
    public void startPhotoViewerActivity(int position) {
        if (itemFetcher != null) {
            final TogetherDetailContent item = itemFetcher.getItem(position);
            if (item != null) {
                itemFetcher.setPhotoPosition(position);
                itemFetcher.setOwnerId(item.getOwnerId());
                itemFetcher.setOwnerIdx(String.valueOf(item.getUserIdx()));
                PhotoAddManager.getInstance().setOwnerGroupId(groupId);
                PhotoViewerActivity.startActivity(activity, itemFetcher);
            }
        }
    }

    public int getCheckedCount() {
        return itemFetcher.getCheckedCount();
    }

    public boolean isAllChecked() {
        return itemFetcher.isAllChecked();
    }

    public void toggleChecked(int position) {
        itemFetcher.toggleChecked(position);
    }

    public SparseArray<TogetherDetailContent> getCheckedItems() {
        return itemFetcher.getCheckedItems();
    }

    /**
     * Downloads at once when the transfer network is available. Otherwise the mobile-network
     * dialog asks first: its positive action downloads and its negative action does nothing.
     */
    public void download() {
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(activity);
        if(isTransferNetworkAvailable) {
            doDownload();
        } else {
            SettingsUtils.showMobileNetworkDialog(activity, false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doDownload();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
        }
    }

    /**
     * The worker gets the shared fetcher, so it downloads from the same item set. Progress stays
     * visible until the worker finishes.
     */
    private void doDownload() {
        ui.showProgressView();

        DownloadWorker<TogetherDetailContent> worker = new DownloadWorker<>(activity, itemFetcher);
        worker.setListener(new BaseWorkerListener() {

            @Override
            public void onCompleted() {

                // Once the activity is finishing, the view and the next screen are left alone, so
                // no dialog or activity is started for a screen that is closing.
                if (!activity.isFinishing()) {
                    ui.hideProgressView();
                    DownloadListActivity.startActivity(activity);
                }
            }
        });
        WorkerManager.getInstance().executeWorker(worker);
    }

    /**
     * Sends the content ids of all checked items in one deletePost call. isAllChecked is read
     * before the request, so the outcome is decided by the selection at the time of sending.
     */
    public void delete() {
        final boolean isAllChecked = itemFetcher.isAllChecked();
        final SparseArray<TogetherDetailContent> checkedItems = itemFetcher.getCheckedItems();
        ArrayList<String> contentsOwnerList = new ArrayList<>();
        for(int i = 0; checkedItems.size() > i; i++){
            TogetherDetailContent item = checkedItems.valueAt(i);
            contentsOwnerList.add("" + item.getContentId());
        }

        ui.showProgressView();
        client.deletePost(groupId, contentsOwnerList, new Callback<BaseNPhotoResult>() {
            @Override
            public void success(BaseNPhotoResult response, Response response2) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response,
                        BaseNPhotoResult.class)) {

                    // When every item was deleted the screen closes at once; the return skips the
                    // trailing hideProgressView, which has already run.
                    if( isAllChecked){
                        ui.hideProgressView();
                        ui.finishActivity();
                        return;
                    }else{
                        // Clearing the fetch history makes the fetcher load its pages again, so
                        // the refreshed list no longer shows the deleted posts.
                        itemFetcher.clearCheckedItems();
                        itemFetcher.clearFetchHistory();
                        ui.notifyListView();
                    }

                } else {
                    ui.showErrorDialogView(response.getResultCode(), response.getResultMessage());
                }

                ui.hideProgressView();
            }

            @Override
            public void failure(RetrofitError error) {
                ui.hideProgressView();
                ui.showErrorDialogView(ApiHelper.getErrorCode(error), null);
            }
        });
    }

    /**
     * Passes the image ids of the checked items to the PhotoAddManager singleton along with this
     * group, and uses the list title as the default title when there is one. The add screen then
     * reads these settings from the singleton.
     */
    public void addTogetherPhoto() {
        final SparseArray<TogetherDetailContent> checkedItems = itemFetcher.getCheckedItems();

        ArrayList<Long> imageList = new ArrayList<>();
        for(int i=0; checkedItems.size() > i; i++){
            TogetherDetailContent item = checkedItems.valueAt(i);
            imageList.add(item.getImageId());
        }

        final PhotoAddManager addManager = PhotoAddManager.getInstance();
        addManager.setPhotoAddParam(0, "", null, imageList, null, null);
        addManager.setOwnerGroupId(groupId);

        if(itemFetcher != null && StringUtils.isNotEmpty(itemFetcher.getTitle())){
            addManager.setDefalutTitle(itemFetcher.getTitle());
        }

        PhotoAddManager.getInstance();
        PhotoAddManager.startPhotoAddActivity(activity);
    }

    public void switchEditMode(){
        ui.switchToEditMode();
    }

    /**
     * Source list from the last copy request. It is reused as is when a copy is sent again with
     * overwriteYN set, so the retry covers the same items even if the selection has changed.
     */
    ArrayList<String> checkedList;

    /**
     * Builds one copy source as "G:owner:ownerIdx:group:content", for example ("abc", 7, 3, 42)
     * gives "G:abc:7:3:42".
     */
    public String makeSourceParamParttern(String ownerId, long ownerIdx, int groupId, long contentId){
        StringBuilder resultParttern = new StringBuilder();

        resultParttern.append("G:").append(ownerId).append(":").append(ownerIdx).append(":").append(groupId);
        resultParttern.append(":").append(contentId);

        return resultParttern.toString();
    }

    /**
     * Builds a share target as "owner:ownerIdx:shareNo:target", for example ("abc", "7", 9,
     * "/pics") with shareNo 9 gives "abc:7:9:/pics".
     */
    public String makeTargetParamParttern(long shareNo, String ownerId, String ownerIdx, String targetIdx){
        StringBuilder resultParttern = new StringBuilder();

        resultParttern.append(ownerId).append(":").append(ownerIdx).append(":").append(shareNo);
        resultParttern.append(":").append(targetIdx);

        return resultParttern.toString();
    }

    /**
     * Copies the checked items to the user's own cloud at targetPath. With a null overwriteYN,
     * sources are built from the current selection and kept in checkedList; otherwise the kept
     * list is sent again. A quota error shows one of two space-shortage dialogs, depending on
     * whether the user pays.
     */
    public void requestCopyMyCloud(final String targetPath, final String overwriteYN, final String protectYN) {
        final SparseArray<TogetherDetailContent> detailContentList = getCheckedItems();
        ArrayList<String> list = new ArrayList<>();
        if (overwriteYN != null) {
            list = checkedList;
        } else {
            for (int i = 0; i < detailContentList.size(); i++) {
                int index = detailContentList.keyAt(i);
                final TogetherDetailContent file = detailContentList.get(index);
                String source = makeSourceParamParttern(file.getOwnerId(), file.getUserIdx(), file.getGroupId(), file.getContentId());
                list.add(source);
            }
            checkedList = list;
        }

        // The copy response is parsed as XML, so the converter is changed only for this call and
        // set back to Gson in both callbacks.
        client.changeConvert(new SimpleXMLConverter());
        client.requestCopyMyCloud(list, targetPath, overwriteYN, protectYN, new retrofit.Callback<BaseNPhotoResult>() {
            @Override
            public void success(BaseNPhotoResult baseNPhotoResult, Response response) {
                client.changeConvert(new GsonConverter(new Gson()));
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, baseNPhotoResult, BaseNPhotoResult.class)) {
                    ui.showShortToastView(R.string.together_ndrive_save_complete);
                    ui.switchToNormalMode();
                } else if(baseNPhotoResult.getResultCode() == ApiResultCode.OVER_UPLOAD_QUOTA_COPY_MY_CLOUD) {
                    if (UserPreferences.getInstance(activity).isPaidUser()) {
                        ui.showSpaceShortageDialogFor1TBUser();
                    } else {
                        ui.showSpaceShortageDialog();
                    }
                } else {
                    ui.showErrorDialogView(baseNPhotoResult.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A timeout is reported as a completed save
                if (error.getCause() instanceof java.net.SocketTimeoutException) {
                    ui.showShortToastView(R.string.together_ndrive_save_complete);
                } else {
                    ui.showErrorDialogView(ApiHelper.getErrorCode(error), null);
                }
                client.changeConvert(new GsonConverter(new Gson()));
            }
        });
    }

    /**
     * Same flow as the other requestCopyMyCloud, but the destination is a shared folder, given as
     * a target built from shareNo, owner and path.
     */
    public void requestCopyMyCloud(final String targetPath, final long shareNo,
               final String ownerId, final String ownerIdx, final String overwriteYN, final String protectYN) {
        final SparseArray<TogetherDetailContent> detailContentList = getCheckedItems();
        ArrayList<String> list = new ArrayList<>();
        if (overwriteYN != null) {
            list = checkedList;
        } else {
            for (int i = 0; i < detailContentList.size(); i++) {
                int index = detailContentList.keyAt(i);
                final TogetherDetailContent file = detailContentList.get(index);
                String source = makeSourceParamParttern(file.getOwnerId(), file.getUserIdx(), file.getGroupId(), file.getContentId());
                list.add(source);
            }
            checkedList = list;
        }

        // The target string puts targetPath last, for example "abc:7:9:/pics".
        String target = makeTargetParamParttern(shareNo, ownerId, ownerIdx, targetPath);
        client.changeConvert(new SimpleXMLConverter());
        client.requestCopyMyCloud(list, target, overwriteYN, protectYN, new retrofit.Callback<BaseNPhotoResult>() {
            @Override
            public void success(BaseNPhotoResult baseNPhotoResult, Response response) {
                client.changeConvert(new GsonConverter(new Gson()));
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, baseNPhotoResult, BaseNPhotoResult.class)) {
                    ui.showShortToastView(R.string.together_ndrive_save_complete);
                    ui.switchToNormalMode();
                } else if(baseNPhotoResult.getResultCode() == ApiResultCode.OVER_UPLOAD_QUOTA_COPY_MY_CLOUD) {
                    if (UserPreferences.getInstance(activity).isPaidUser()) {
                        ui.showSpaceShortageDialogFor1TBUser();
                    } else {
                        ui.showSpaceShortageDialog();
                    }
                } else {
                    ui.showErrorDialogView(baseNPhotoResult.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A timeout is reported as a completed save
                if (error.getCause() instanceof java.net.SocketTimeoutException) {
                    ui.showShortToastView(R.string.together_ndrive_save_complete);
                } else {
                    ui.showErrorDialogView(ApiHelper.getErrorCode(error), null);
                }
                client.changeConvert(new GsonConverter(new Gson()));
            }
        });
    }

}
