/*
 * Drives a group feed screen: it loads the group's member list, then fills two shared item
 * fetchers, one for the post list and one for the image grid, and passes their progress,
 * completion and errors to the ITogetherList view. Server calls go through one
 * TogetherNphotoApiClient with Retrofit callbacks, and images are loaded into views with Glide.
 * Per-post actions open other screens or call the server: comments, detail view, photo viewer,
 * edit, delete, save to cloud or phone, share. requestTogetherList should run first, because it
 * sets the member list and the last-update date that profile images and red spots read.
 */
package com.naver.android.ndrive.ui.together;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.api.NdriveSignature;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher.OnFetchCallback;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager.ItemType;
import com.naver.android.ndrive.data.fetcher.together.TogetherDetailItemFetcher;
import com.naver.android.ndrive.data.fetcher.together.TogetherImageItemFetcher;
import com.naver.android.ndrive.data.fetcher.together.TogetherItemFetcher;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.together.CommentListResponse;
import com.naver.android.ndrive.data.model.together.ContentImageInfo;
import com.naver.android.ndrive.data.model.together.ContentInfo;
import com.naver.android.ndrive.data.model.together.GetAllMemberResponse;
import com.naver.android.ndrive.data.model.together.GetRecommentSendGift;
import com.naver.android.ndrive.data.model.together.TogetherContent;
import com.naver.android.ndrive.data.model.together.TogetherContent.PreviewImage;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.data.model.together.TogetherImage;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DownloadFileActionHelper;
import com.naver.android.ndrive.helper.DownloadTogetherContentActionHelper;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper.ServerType;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.sticker.StickerUtils;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.ui.transform.BlurTransform;
import com.naver.android.ndrive.ui.transform.CircleTransform;
import com.naver.android.ndrive.utils.DateConverter;
import com.nhn.android.works.drive.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.converter.SimpleXMLConverter;

public class TogetherListPresenter {

    private final static String TAG = TogetherListPresenter.class.getSimpleName();

    /**
     * Comment-count threshold for loadMoreComment. A post with 21 or more comments opens the
     * comment screen. A post with 20 or fewer has its comments fetched and shown inline in the
     * list.
     */
    private static final int PREVIEW_MAX_COMMENT_COUNT = 20;

    private NDriveBaseActivity activity;
    private ITogetherList togetherListUI;

    private TogetherNphotoApiClient client;
    private int groupId;
    private TogetherItemFetcher contentItemFetcher;
    private TogetherImageItemFetcher imageItemFetcher;
    /**
     * Access date taken from the first entry of the member list in requestTogetherList. It stays
     * null until that call succeeds, and isShowRedSpot returns false while it is null.
     */
    private Date curUpdateDate;
    /**
     * Cover image URL given to the constructor. When it is empty, the first completed list fetch
     * fills it from the fetcher.
     */
    private String coverUrl;

    /**
     * Glide targets keyed by list position, so the loads for one row can be cancelled together in
     * clearTargets.
     */
    private HashMap<Integer, ArrayList<Target>> targetsMap;

    private Transformation<Bitmap> circleTransformation;

    /**
     * Members returned by requestTogetherList. getProfileUrl searches it to map a post's userIdx
     * to a profile image URL.
     */
    private List<GetAllMemberResponse.MemberResponse> memberList;
    /**
     * Position of the item most recently saved through cloudSave. A later call with position -1
     * reads the item at this index.
     */
    private int itemPosition;

    /**
     * Image count of the post last opened through showDetailView or showParentDetailView. It is
     * read back through getClickItemImageCount.
     */
    private int clickItemImageCount = 0;

    /**
     * Filled only when requestRecommentSendGift gets a successful result whose userIdx is not "0".
     * Until then both fields stay null.
     */
    private String recommendGiftUserIdx = null;
    private String recommendGiftUserId = null;

    /**
     * Fetchers are bound before the client is created. Their callbacks touch the client only
     * indirectly, through the view, so this order only matters for the fields they read later.
     */
    public TogetherListPresenter(ITogetherList togetherListUI, NDriveBaseActivity activity, int groupId,
                                 String url) {
        this.togetherListUI = togetherListUI;
        this.groupId = groupId;
        this.activity = activity;
        this.coverUrl = url;

        targetsMap = new HashMap<Integer, ArrayList<Target>>();

        initItemFetcher();
        initClient();
        circleTransformation = new CircleTransform(Glide.get(this.activity).getBitmapPool());
    }

    /**
     * Reuses the list and grid fetchers held by the ItemFetchManager singleton when they exist,
     * and otherwise creates and registers them. Either way the callbacks are set again so they
     * point at this presenter and its view, replacing any callbacks a previous presenter left on a
     * reused fetcher.
     */
    private void initItemFetcher() {
        ItemFetchManager itemManager = ItemFetchManager.getInstance();

        // 리스트 Fetcher
        if (itemManager.hasFetcher(ItemType.TOGETHER_LIST) == true) {
            contentItemFetcher = (TogetherItemFetcher) itemManager.getFetcher(ItemType.TOGETHER_LIST);
            // 그룹 ID는 변년될 수 있음. Fetcher 재사용의 경우 그룹 ID는 재 셋팅 해 주어야 함.
            contentItemFetcher.setParameter(groupId);
            // Clears the reused fetcher's items so no posts from an earlier group stay visible
            // before the next fetch.
            contentItemFetcher.removeAll();
        } else {
            // 리스트 Fetcher가 없는 경우 새로 생성하여 매니저에 등록.
            contentItemFetcher = new TogetherItemFetcher(groupId);
            itemManager.addFetcher(ItemType.TOGETHER_LIST, contentItemFetcher);
        }
        if (contentItemFetcher != null) {
            contentItemFetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
                @Override
                public void onCountChange(int count) {
                    // An empty post list never reaches onFetchComplete for the grid. Here the
                    // image fetcher is reset and refetched from index 0 so the grid is refreshed
                    // as well.
                    if (count == 0) {
                        togetherListUI.hideProgressView();
                        togetherListUI.refreshComplete();

                        if (imageItemFetcher != null) {
                            imageItemFetcher.clearFetchHistory();
                            imageItemFetcher.forceFetchCount(activity, 0);
                        }
                    }
                }

                @Override
                public void onFetchComplete() {
                    togetherListUI.hideProgressView();
                    togetherListUI.refreshComplete();
                    togetherListUI.notifyListView();

                    // Only the first completion with an empty coverUrl takes the cover from the
                    // fetcher and asks the view for cover info. After coverUrl is set, later
                    // completions skip this, unless the fetcher returned an empty URL.
                    if (StringUtils.isEmpty(coverUrl) && contentItemFetcher != null) {
                        coverUrl = contentItemFetcher.getCoverUrl();
                        togetherListUI.requestCoverInfo(coverUrl, contentItemFetcher.getGroupName());
                    }
                }

                @Override
                public void onFetchAllComplete() {
                    togetherListUI.hideProgressView();
                    togetherListUI.refreshComplete();
                }

                @Override
                public void onFetchError(int errorCode, String errorMessage) {
                    togetherListUI.hideProgressView();
                    togetherListUI.refreshComplete();
                    togetherListUI.showErrorDialogView(ServerType.NPHOTO, errorCode, errorMessage);
                }
            });
        }

        // 모아보기 메인 그리드 Fetcher
        if (itemManager.hasFetcher(ItemType.TOGETHER_IMAGE_LIST) == true) {
            imageItemFetcher = (TogetherImageItemFetcher) itemManager.getFetcher(ItemType.TOGETHER_IMAGE_LIST);
            // 그룹 ID는 변년될 수 있음. Fetcher 재사용의 경우 그룹 ID는 재 셋팅 해 주어야 함.
            imageItemFetcher.setParameter(groupId);
            // Same reset as for the list fetcher: the group id is rebound and old grid items are
            // dropped.
            imageItemFetcher.removeAll();
        } else {
            imageItemFetcher = new TogetherImageItemFetcher(groupId);
            itemManager.addFetcher(ItemType.TOGETHER_IMAGE_LIST, imageItemFetcher);
        }
        if (imageItemFetcher != null) {

            imageItemFetcher.setCallback(new OnFetchCallback() {
                @Override
                public void onCountChange(int count) {
                    if (count == 0) {
                        togetherListUI.hideProgressView();
                        togetherListUI.refreshComplete();
                    }
                }

                @Override
                public void onFetchComplete() {
                    togetherListUI.hideProgressView();
                    togetherListUI.refreshComplete();
                    // Grid completion refreshes the grid and then asks the view to set its slide
                    // UI from the new grid data.
                    togetherListUI.notifyGridView();
                    togetherListUI.setSlideTogetherUI();
                }

                @Override
                public void onFetchAllComplete() {
                    togetherListUI.hideProgressView();
                    togetherListUI.refreshComplete();
                }

                @Override
                public void onFetchError(int errorCode, String errorMessage) {
                    togetherListUI.hideProgressView();
                    togetherListUI.refreshComplete();
                    togetherListUI.showErrorDialogView(ServerType.NPHOTO, errorCode, errorMessage);
                }
            });
        }
    }


    private void initClient() {
        client = new TogetherNphotoApiClient(activity, TogetherNphotoApis.class);
    }

    /**
     * Loads the cover into the action-bar image, blurred with the shared bitmap pool. The cache
     * signature is built from coverUrl.
     */
    public void requestHeaderActionBarImage(ImageView headerImageView ) {
        if( headerImageView != null ) {
            DrawableRequestBuilder<String> requestBuilder = Glide.with(activity).load(coverUrl);

            requestBuilder
                    .signature(new NdriveSignature(activity, coverUrl))
                    .bitmapTransform(new BlurTransform(activity, Glide.get(activity).getBitmapPool() , 25))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // 이미지 표시 중지
                            resource.setAlpha(0);
                            // Returning false lets Glide continue its default handling and set the
                            // drawable into the view. Because its alpha was set to 0 first, the
                            // image is loaded but stays invisible.
                            return false;
                        }
                    }).into(headerImageView);
        }
    }

    /**
     * Nothing is loaded when coverUrl is empty. Otherwise a loading drawable is shown at once, and
     * the same drawable is passed as Glide's placeholder.
     */
    public void requestHeaderImage(ImageView headerImageView ) {
        if( !StringUtils.isEmpty(coverUrl)) {
            headerImageView.setImageResource(R.drawable.img_loading_photo_thum);
            headerImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The request loads a thumbnail URL derived from coverUrl, but the signature is keyed
            // on coverUrl itself.
            DrawableRequestBuilder<String> requestBuilder = Glide.with(activity).load(Thumbnail.getFaceThumbnailUrl(coverUrl,"ff1080_510"));
            requestBuilder
                    .signature(new NdriveSignature(activity, coverUrl))
                    .placeholder( headerImageView.getDrawable())
                    .centerCrop()
                    .into(headerImageView);
        }
    }

    /**
     * Main entry point. It loads members first, and only after a successful, non-empty member list
     * does it fetch the gift recommendation and the post and grid lists. An empty member list
     * hides the progress view and fetches nothing.
     */
    public void requestTogetherList() {
        togetherListUI.showProgressView();

        client.requestGetAllMember(groupId, null, null, new Callback<GetAllMemberResponse>() {
            @Override
            public void success(GetAllMemberResponse response, Response response2) {
                togetherListUI.hideProgressView();
                if (ApiHelper.isSuccess(ServerType.NPHOTO, response, GetAllMemberResponse.class) == true) {
                    UserPreferences userPref = UserPreferences.getInstance(activity);
                    userPref.getUserIdx();

                    // Kept for getProfileUrl, which maps each post's owner to a profile image.
                    memberList = response.getMemberList();
                    int size = (int) CollectionUtils.size(memberList);
                    if (size > 0) {
                        String myUserIdx = "" + memberList.get(0).getUserIdx();
                        String updateDate = memberList.get(0).getAccessDate();
                        // Stored as a Date for isShowRedSpot and, as the raw server string, in
                        // preferences.
                        curUpdateDate = DateConverter.getDateFromNPhoto(updateDate);
                        // 모아보기 갱신시간. 서버에서 주는 값.
                        UserPreferences.getInstance(activity).setTogetherLastUpdate(updateDate);
                        // 모아보기 멤버 수 설정.
                        togetherListUI.setMemberCount( memberList.size() );

                        // Both calls run without waiting for each other. The gift request only
                        // updates the recommendation fields and the view.
                        requestRecommentSendGift();
                        fetchList();
                    }

                } else {
                    // A server-side failure is shown with the response's own code and message, and
                    // no list fetch is started.
                    togetherListUI.showErrorDialogView(response.getResultCode(), response.getResultMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                togetherListUI.hideProgressView();
                togetherListUI.showErrorDialogView(ApiHelper.getErrorCode(error), null);
            }
        });
    }

    /**
     * Refreshes from scratch. It reports the visit to the server, then clears each fetcher's
     * history and forces it to fetch again from index 0. Completion and errors arrive through the
     * callbacks bound in initItemFetcher.
     */
    public void fetchList() {
        togetherListUI.showProgressView();
        requestAdjustRecentAccessHistory();

        if (contentItemFetcher != null) {
            contentItemFetcher.clearFetchHistory();
            contentItemFetcher.forceFetchCount(activity, 0);
        }

        if (imageItemFetcher != null) {
            imageItemFetcher.clearFetchHistory();
            imageItemFetcher.forceFetchCount(activity, 0);
        }
    }

    /**
     * Tells the server the group was just accessed. Success is only logged, and any failure shows
     * an error dialog without affecting the list fetch.
     */
    public void requestAdjustRecentAccessHistory() {
        client.adjustRecentAccessHistory(groupId, new Callback<BaseNPhotoResult>() {

            @Override
            public void success(BaseNPhotoResult baseResult, Response response) {
                if (ApiHelper.isSuccess(ServerType.NPHOTO, baseResult, BaseNPhotoResult.class) == true) {
                    NLog.i(TAG, "requestAdjustRecentAccessHistory() SUCCESS.");
                } else {
                    togetherListUI.showErrorDialogView(baseResult.getResultCode(), baseResult.getResultMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                togetherListUI.showErrorDialogView(ApiHelper.getErrorCode(error), null);
            }
        });
    }

    /**
     * Uses the group id from the fetcher rather than the field. The field can differ only if the
     * fetcher was reconfigured elsewhere.
     */
    public void loadMoreComment(int position) {

        final TogetherContent item = contentItemFetcher.getItem(position);
        final int groupId = contentItemFetcher.getGroupId();
        final long contentId = item.getContentId();

        // Posts whose comment list is null get no action here.
        if (item.getCommentList() != null) {
            // 미리보기 최대 개수를 넘으면 댓글 화면으로 이동한다.
            if (item.getCommentsTotalCount() > PREVIEW_MAX_COMMENT_COUNT) {
                togetherListUI.hideTaskMenu();
                TogetherCommentActivity.startActivity(activity, groupId, contentId);
            } else {
                togetherListUI.showProgressView();
                // Requests up to 100 comments. With at most 20 in total, that is enough to replace
                // the preview list with the full set, which the view then redraws.
                client.requestCommentList(groupId, contentId, 100, new Callback<CommentListResponse>() {
                    @Override
                    public void success(CommentListResponse commentListResponse, Response response) {
                        if (ApiHelper.isSuccess(ServerType.NPHOTO, commentListResponse, CommentListResponse.class) == true) {
                            item.setCommentList(commentListResponse.getCommentList());
                            togetherListUI.notifyListView();
                            togetherListUI.hideProgressView();
                        } else {
                            togetherListUI.showErrorDialogView(commentListResponse.getResultCode(), commentListResponse.getResultMessage());
                            togetherListUI.hideProgressView();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        togetherListUI.hideProgressView();
                        togetherListUI.showErrorDialogView(ApiHelper.getErrorCode(error), null);
                    }
                });
            }
        }
    }

    /**
     * 코멘트 작성 화면 열기
     */
    public void showDetailCommentView(int position) {

        TogetherContent item = contentItemFetcher.getItem(position);
        int groupId = contentItemFetcher.getGroupId();
        long contentId = item.getContentId();

        togetherListUI.hideTaskMenu();
        TogetherCommentActivity.startActivity(activity, groupId, contentId);
    }

    /**
     * Same as the one-argument form, but also passes setFocus on to the comment screen.
     */
    public void showDetailCommentView(int position, String setFocus){
        TogetherContent item = contentItemFetcher.getItem(position);
        int groupId = contentItemFetcher.getGroupId();
        long contentId = item.getContentId();

        togetherListUI.hideTaskMenu();
        TogetherCommentActivity.startActivity(activity, groupId, contentId, setFocus);
    }


    /**
     * Adapter-facing accessors. Each returns 0 or null when its fetcher was never created.
     */
    public int getCount() {
        return contentItemFetcher == null ? 0 : contentItemFetcher.getItemCount();
    }

    public TogetherContent getItem(int position) {
        return contentItemFetcher == null ? null : contentItemFetcher.getItem(position);
    }

    public int getImageFetcherCount() {
        return imageItemFetcher == null ? 0 : imageItemFetcher.getItemCount();
    }

    public TogetherImage getImageItem(int position) {
        return contentItemFetcher == null ? null : imageItemFetcher.getItem(position);
    }

    /**
     * Asks the list fetcher to load the page that contains position. The result arrives through
     * the callbacks bound in initItemFetcher.
     */
    public void fetch(int position) {

        contentItemFetcher.fetch(activity, position);
    }

    public void fetchImageFetcher(int position) {
        imageItemFetcher.fetch(activity, position);
    }

    /**
     * A red spot is shown only for posts by another user (isShared) whose update date is later
     * than curUpdateDate.
     */
    public boolean isShowRedSpot(int position) {
        boolean bSharedContent = false;
        if( contentItemFetcher != null ) {
            TogetherContent item = getItem(position);
            bSharedContent = isShared(item.getUserIdx());
            if( bSharedContent ) {
                return isShowRedSpot(item.getUpdate());
            }
        }
        return false;
    }

    /**
     * Compares timestamps. For example, with curUpdateDate from an access date earlier than a
     * post's update date, the post's time is larger and this returns true. An empty string or an
     * unset curUpdateDate gives false.
     */
    public boolean isShowRedSpot(String strDate) {
        if (!StringUtils.isEmpty(strDate) && curUpdateDate != null) {
            Date date = DateConverter.getDateFromNPhoto(strDate);
            if (curUpdateDate.getTime() < date.getTime()) {
                return true;
            }
        }
        return false;
    }

    public void requestStickerImage(String stickerIdx, ImageView imageView) {
        String stickerUrl = StickerUtils.getStickerUrl(activity, stickerIdx);
        DrawableRequestBuilder<String> requestBuilder = Glide.with(activity).load(stickerUrl);
        requestBuilder.into(imageView);
    }

    /**
     * Requires a loaded item and a non-zero groupId. The post's image count is stored before the
     * detail screen opens so the caller can read it back later.
     */
    public void showDetailView(int position) {
        TogetherContent item = getItem(position);
        if (item != null && groupId != 0) {
            togetherListUI.hideTaskMenu();
            clickItemImageCount = item.getCount();
            TogetherDetailListActivity.startActivity(activity, groupId, item.getContentId(), item.getText(), item.getUserIdx());
        }
    }


    /**
     * Same as showDetailView, but opens the detail list of the post's parent content instead of
     * the post itself.
     */
    public void showParentDetailView(int position) {

        TogetherContent item = getItem(position);
        if (item != null && groupId != 0) {
            togetherListUI.hideTaskMenu();
            clickItemImageCount = item.getCount();
            TogetherDetailListActivity.startActivity(activity, groupId, item.getParentContentId(), item.getText(), item.getUserIdx());
        }
    }

    /**
     * A child post (parentContentId > 0) first asks the server for its image index, then opens the
     * parent's image list at that index. A top-level post opens its own list at index 0. The
     * progress view stays up until the fetch completes or fails.
     */
    public void showPhotoViewer(final int position) {
        final TogetherContent item = getItem(position);

        if (item != null) {
            togetherListUI.showProgressView();
            if (item.getParentContentId() > 0L) {
                // 해당 상위 콘텐츠의 아이디를 전송한다.
                client.requestGetContentImageInfo(item.getGroupId(), item.getContentId(), new Callback<ContentImageInfo>() {
                    @Override
                    public void success(ContentImageInfo imageInfo, Response response) {
                        fetchChildAndShowPhotoViewer(item.getGroupId(), item.getParentContentId(), imageInfo.getPositionIndex());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        togetherListUI.hideProgressView();
                        togetherListUI.showErrorDialogView(ApiHelper.getErrorCode(error), null);
                    }
                });
            } else {
                fetchChildAndShowPhotoViewer(item.getGroupId(), item.getContentId(), 0);
            }
        }
    }

    /**
     * Builds a fresh detail fetcher for the content and fetches the page at position.
     */
    private void fetchChildAndShowPhotoViewer(int groupId, long contentId, final int position) {

        final TogetherDetailItemFetcher fetcher = new TogetherDetailItemFetcher(groupId, contentId);
        fetcher.setType(ItemType.TOGETHER_DETAIL_LIST);
        fetcher.setCallback(new OnFetchCallback() {
            @Override
            public void onCountChange(int count) {
            }

            @Override
            public void onFetchComplete() {
                togetherListUI.hideProgressView();
                fetcher.setPhotoPosition(position);
                // The fetcher is registered in the manager only after a successful fetch, so a
                // failed fetch leaves the existing TOGETHER_DETAIL_LIST entry untouched. The owner
                // id and idx come from the item at the starting position.
                ItemFetchManager.getInstance().addFetcher(ItemType.TOGETHER_DETAIL_LIST, fetcher);
                fetcher.setOwnerId(((TogetherDetailContent) fetcher.getItem(position)).getOwnerId());
                fetcher.setOwnerIdx(String.valueOf(((TogetherDetailContent) fetcher.getItem(position)).getUserIdx()));
                PhotoViewerActivity.startActivity(activity, fetcher);
            }

            @Override
            public void onFetchAllComplete() {
            }

            @Override
            public void onFetchError(int errorCode, String errorMessage) {
                togetherListUI.hideProgressView();
                togetherListUI.showErrorDialogView(ServerType.NPHOTO, errorCode, errorMessage);
            }
        });
        fetcher.fetch(activity, position);
    }

    /**
     * 소유자 UID가 현재 사용자와 다른지 확인한다.
     *
     * @return 공유폴더이면 true, 소유 폴더이면 false
     */
    public boolean isShared(long ownerIdx) {

        // Compares the owner index with the stored user index as decimal strings. For example,
        // owner 42 against a stored "42" is not shared, and any other value is shared.
        String uid = Long.toString(ownerIdx);
        String myUid = UserPreferences.getInstance(activity).getUserIdx();
        return !StringUtils.equals(uid,myUid);
    }

    /**
     * Convenience overload that pulls owner, token and file id out of a preview image.
     */
    public Uri getThumbnailUrl(final PreviewImage previewImage, final String paramSize) {
        return getThumbnailUrl(previewImage.getUserIdx(), previewImage.getToken(), previewImage.getFileId(), paramSize);
    }


    /**
     * Only the part of fileId before the first colon is used as the path segment. For example,
     * fileId "123:4" with size "s" gives the thumbnail domain plus "/123?type=s", and "&t=" plus
     * the token is added when the owner is someone else or a token is present.
     */
    public Uri getThumbnailUrl(long ownerIdx, String token, final String fileId, final String paramSize) {

        String fileIdx = StringUtils.substringBefore(fileId, ":");
        Uri uri;

        if (isShared(ownerIdx) || StringUtils.isNotEmpty(token) ) {
            Uri.Builder builder = Uri.parse(UrlConstants.getThumbnailDomain()).buildUpon();
            builder.appendPath(fileIdx);
            builder.appendQueryParameter("type", paramSize);
            builder.appendQueryParameter("t", token);

            uri = builder.build();
        } else {
            Uri.Builder builder = Uri.parse(UrlConstants.getThumbnailDomain()).buildUpon();
            builder.appendPath(fileIdx);
            builder.appendQueryParameter("type", paramSize);

            uri = builder.build();
        }

        return uri;
    }

    /**
     * Cancels every pending Glide load stored for the row and forgets the list. A row with nothing
     * stored is a no-op.
     */
    public void clearTargets(int position) {
        ArrayList<Target> targetList = targetsMap.get(position);
        if (targetList != null) {
            for (Target cancelTarget : targetList) {
                Glide.clear(cancelTarget);
            }
            targetsMap.remove(position);
        }
    }

    /**
     * put replaces any list already stored for the position without cancelling its targets.
     * clearTargets is the step that cancels them.
     */
    public void addTargets(int position, ArrayList<Target> targetList) {
        targetsMap.put(position, targetList);
    }

    /**
     * Loads the URI as a Bitmap into a caller-supplied target, keyed by the URI string, so the
     * caller can combine several images.
     */
    public void loadCollageImageDownloadTarget(Uri thumbnailUri, Target target) {
        NLog.i(TAG, "loadCollageImageDownloadTarget() %s", thumbnailUri);

        Glide.with(activity)
                .load(thumbnailUri)
                .asBitmap()
                .signature(new NdriveSignature(activity, thumbnailUri.toString()))
                .into(target);

    }

    /**
     * Uses the default profile drawable directly when no member matches the post owner. Otherwise
     * the image is cropped to a circle, with the same drawable as placeholder.
     */
    public void requestProfileImage(final int position, final ImageView imageView) {
        String profileUrl = getProfileUrl(position);
        if (profileUrl == null) {
            imageView.setImageResource(R.drawable.profile_feed_default);
        } else {
            Glide.with(activity)
                    .load(profileUrl)
                    .bitmapTransform(circleTransformation)
                    .signature(new NdriveSignature(activity, profileUrl))
                    .placeholder(R.drawable.profile_feed_default)
                    .into(imageView);
        }
    }

    /**
     * Linear search of memberList for the post owner's userIdx. It returns null when the fetcher,
     * the item or the member list is missing, or when no member matches.
     */
    private String getProfileUrl(int position) {
        String profile = null;
        if (contentItemFetcher != null) {
            TogetherContent item = contentItemFetcher.getItem(position);
            if (item != null) {
                if (!CollectionUtils.isEmpty(memberList)) {
                    long ownerIdx = item.getUserIdx();
                    for (GetAllMemberResponse.MemberResponse mem : memberList) {
                        if (mem.getUserIdx() == ownerIdx) {
                            profile = mem.getProfileImageUrl();
                            break;
                        }
                    }
                }
            }
        }
        return profile;
    }

    /**
     * Picks a cropped thumbnail size from the view's current width, then loads the grid image's
     * thumbnail URL. Unloaded positions, where the item is null, are skipped.
     */
    public void requestImageView(int position, ImageView imageView) {
        TogetherImage image = imageItemFetcher.getItem(position);
        if (image != null) {
            String ThumbType = Thumbnail.getNPhotoCroppedThumbnailType(activity, imageView.getWidth());
            Uri uri = getThumbnailUrl(image.getUserIdx(), image.getToken(), "" + image.getImageId(), ThumbType);

            Glide.with(activity)
                    .load(uri)
                    .signature(new NdriveSignature(activity, uri.toString()))
                    .into(imageView);
        }
    }

    /**
     * Opens the message editor for the post with its current text.
     */
    public void modifyTogether(int position) {
        final TogetherContent item = contentItemFetcher.getItem(position);
        if (item != null) {
            togetherListUI.hideTaskMenu();
            // The stored text is unescaped from HTML entities before editing, so "&amp;" is shown
            // as "&".
            String curText = StringEscapeUtils.unescapeHtml4(item.getText());
            TogetherMessageActivity.startActivity(activity, groupId, item.getContentId(), curText);
        }
    }

    /**
     * On success the row at the original position is removed locally and the list redrawn, with no
     * refetch. On failure the list is left unchanged.
     */
    public void deleteTogether(int position) {
        final TogetherContent item = contentItemFetcher.getItem(position);
        if (item != null) {

            togetherListUI.showProgressView();
            client.deletePost(groupId, item.getContentId(), new Callback<BaseNPhotoResult>() {
                @Override
                public void success(BaseNPhotoResult baseResult, Response response) {
                    if (ApiHelper.isSuccess(ServerType.NPHOTO, baseResult, BaseNPhotoResult.class) == true) {
                        // 삭제는 로컬의 아이템을 직접 지운다.
                        contentItemFetcher.removeItem(position);
                        togetherListUI.notifyListView();
                    } else {
                        togetherListUI.showErrorDialogView(baseResult.getResultCode(), baseResult.getResultMessage());
                    }
                    togetherListUI.hideProgressView();
                }

                @Override
                public void failure(RetrofitError error) {
                    togetherListUI.hideProgressView();
                    togetherListUI.showErrorDialogView(ApiHelper.getErrorCode(error), null);
                }
            });
        }
    }


    /**
     * Copies a post into the user's cloud storage using the plain target string. Position -1 means
     * reuse itemPosition from an earlier call.
     */
    public void cloudSave(int position, String overWriteYN, String protectYN, String target) {

        final TogetherContent item;

        if (position == -1) {
            item = contentItemFetcher.getItem(itemPosition);
        } else {
            item = contentItemFetcher.getItem(position);
        }

        if (item != null) {
            // The source string has the form "G:userId:userIdx:groupId:contentId". See
            // makeSourceParamParttern.
            String source = makeSourceParamParttern(item.getUserId(), item.getUserIdx(), groupId, item.getContentId());
            requestCopyMyCloud(source, overWriteYN, protectYN, target);
            itemPosition = position;
        }
    }

    /**
     * Same as the other cloudSave, but the target is built as "ownerId:ownerIdx:shareNo:target"
     * for saving into a shared folder.
     */
    public void cloudSave(int position, String target, long shareNo, String ownerId, String ownerIdx, String overWriteYN, String protectYN) {

        final TogetherContent item;

        if (position == -1) {
            item = contentItemFetcher.getItem(itemPosition);
        } else {
            item = contentItemFetcher.getItem(position);
        }

        if (item != null) {
            String source = makeSourceParamParttern(item.getUserId(), item.getUserIdx(), groupId, item.getContentId());
            requestCopyMyCloud(source, overWriteYN, protectYN, makeTargetParamParttern(shareNo, ownerId, ownerIdx,target));

            itemPosition = position;
        }
    }

    /**
     * For example, userId "abc", userIdx 7, groupId 12 and ContentId 345 give "G:abc:7:12:345".
     */
    public String makeSourceParamParttern(String userId, int userIdx, int groupId, long ContentId) {
        StringBuilder resultParttern = new StringBuilder();
        resultParttern.append("G").append(":").append(userId).append(":").append(userIdx).append(":").append(groupId).append(":").append(ContentId);
        return resultParttern.toString();
    }

    /**
     * For example, shareNo 9, ownerId "abc", ownerIdx "7" and target "/photos" give
     * "abc:7:9:/photos".
     */
    public String makeTargetParamParttern(long shareNo, String ownerId, String ownerIdx, String target) {
        StringBuilder resultParttern = new StringBuilder();
        resultParttern.append(ownerId).append(":").append(ownerIdx).append(":").append(shareNo).append(":").append(target);
        return resultParttern.toString();
    }

    /**
     * Downloads a post to the device. A child post uses the per-file path. A top-level post is the
     * only checked item of the list fetcher and goes through the content action helper, which
     * opens the download list when it completes.
     */
    public void phoneSave(int position) {
        // 바로 다운로드 실행.
        final TogetherContent item = getItem(position);
        if (item != null) {
            if (item.getParentContentId() > 0L) {
                phoneSaveSingleContent(item);
            } else {
                // 콘텐츠를 가져와서 다운로드 실행. 그리고 다운로드 페이지로 전환.
                contentItemFetcher.clearCheckedItems();
                // Checked items are cleared first so that performActions below downloads only this
                // one post.
                contentItemFetcher.setChecked(position, true);
                togetherListUI.showProgressView();
                DownloadTogetherContentActionHelper helper = new DownloadTogetherContentActionHelper(activity);
                helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<TogetherContent>() {
                    @Override
                    public void onSuccess(TogetherContent item) {

                    }

                    @Override
                    public void onError(TogetherContent item, int errorCode) {
                        if (activity != null) {
                            activity.showErrorDialog(ServerType.NPHOTO, null, errorCode);
                        }
                    }

                    @Override
                    public void onComplete(int successCount, int errorCount) {
                        if (activity != null) {
                            togetherListUI.hideProgressView();

                            Intent intent = new Intent(activity, DownloadListActivity.class);

                            activity.startActivity(intent);
                        }
                    }
                });
                helper.performActions(contentItemFetcher.getCheckedItems());
            }
        }
    }


    /**
     * Fetches the download info of every file in the content, then starts one download helper per
     * file. The progress view is hidden as soon as the info arrives.
     */
    public void phoneSaveSingleContent(TogetherContent item) {

        togetherListUI.showProgressView();

        client.requestGetContentDownloadInfo(item.getGroupId(), item.getContentId(), new Callback<ContentInfo>() {
            @Override
            public void success(ContentInfo result, Response response) {
                togetherListUI.hideProgressView();

                if (ApiHelper.isSuccess(ServerType.NPHOTO, result, ContentInfo.class) == true) {

                    ArrayList<TogetherDetailContent> items = result.getContentsList();

                    // Each file gets its own helper and callback. The download list is started
                    // once, after every file has finished and none had errors.
                    final int[] pending = {items.size()};
                    final int[] failed = {0};
                    for (TogetherDetailContent item : items) {

                        DownloadFileActionHelper helper = new DownloadFileActionHelper(activity);
                        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                            @Override
                            public void onSuccess(PropStat item) {
                            }

                            @Override
                            public void onError(PropStat item, int errorCode) {
                                NLog.e(TAG, "onError(%s, %s)", item.getHref(), errorCode);
                                activity.showShortToast(activity.getString(R.string.dialog_message_unknown_error_code, errorCode));
                            }

                            @Override
                            public void onComplete(int successCount, int errorCount) {
                                failed[0] += errorCount;
                                // Each helper's completion decrements the pending count. Only the
                                // last one continues. For example, with 3 files reporting 0, 1 and
                                // 0 errors, failed becomes 1 and the download list is not opened.
                                // An empty file list starts no helper at all.
                                if (--pending[0] > 0) {
                                    return;
                                }
                                togetherListUI.hideProgressView();

                                if (failed[0] <= 0) {
                                    Intent intent = new Intent(activity, DownloadListActivity.class);
                                    activity.startActivity(intent);
                                }
                            }
                        });
                        helper.performAction(ModelConverter.toPropStat(item));
                    }
                } else {
                    togetherListUI.showErrorDialogView(result.getResultCode(), result.getResultMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                togetherListUI.hideProgressView();
                togetherListUI.showErrorDialogView(ApiHelper.getErrorCode(error), null);
            }
        });
    }


    /**
     * Prepares the photo-add screen to add photos to this post. It returns silently when the post
     * is missing, has no preview image, or the preview file id does not start with a number.
     */
    public void shareTogether(int position) {

        final TogetherContent item = contentItemFetcher.getItem(position);
        if (item == null) {
            return;
        }

        int prevSize = item.getPreviewImageList().size();

        if (prevSize == 0) {
            return;
        }

        // PreviewImage의 파일 ID를 숫자값으로 변환
        PreviewImage previewImage = (PreviewImage) item.getPreviewImageList().get(0);
        // For example, fileId "123:4" splits into "123" and "4", and 123 becomes thumbImageId.
        String[] previewImageIdArr = previewImage.getFileId().split(":");
        long thumbImageId = 0;

        if (previewImageIdArr != null && previewImageIdArr.length > 0) {
            try {
                thumbImageId = Long.parseLong(previewImageIdArr[0]);
            } catch (Exception e) {
                return;
            }
        }

        // The count sent is the post's image count, or 1 for a child post.
        int curPostSize = item.getCount();
        // 부모 하위의 콘텐츠인 경우에는 1개로 넣어주도록 한다.
        if (item.getParentContentId() > 0L) {
            curPostSize = 1;
        }

        // Preview img Id, count, groupId 같이 넘기도록 함
        PhotoAddManager.getInstance().setPhotoAddParam(groupId, item.getContentId(), thumbImageId, curPostSize);
        PhotoAddManager.getInstance().setDefalutTitle( item.getText().toString() );
        PhotoAddManager.startPhotoAddActivity(activity);
    }

    /**
     * The grid fetcher is handed to the viewer with its photo position already set, so the viewer
     * opens at the tapped image.
     */
    public void startPhotoViewerActivity(int position) {
        boolean isCorrectData = imageItemFetcher != null;
        if(isCorrectData) {
            imageItemFetcher.setPhotoPosition(position);
            togetherListUI.hideTaskMenu();
            PhotoViewerActivity.startActivity(activity, imageItemFetcher);
        }
    }

    /**
     * The copy call needs the XML converter, so the shared client is switched before the request
     * and set back to Gson in both callbacks. Any other call made on this client in between would
     * use the XML converter.
     */
    public void requestCopyMyCloud(String source, String overWriteYN, String protectYN, String target) {

        client.changeConvert(new SimpleXMLConverter());

        final ArrayList<String> sourceList = new ArrayList<String>();
        sourceList.add(source);

        client.requestCopyMyCloud(sourceList, target, overWriteYN, protectYN, new Callback<BaseNPhotoResult>() {
            @Override
            public void success(BaseNPhotoResult baseNPhotoResult, Response response) {

                if (ApiHelper.isSuccess(ServerType.NPHOTO, baseNPhotoResult, BaseNPhotoResult.class) == true) {
                    togetherListUI.showShotToastView(R.string.together_ndrive_save_complete);
                } else {
                    // 사용자 용량 초과 에러 분류.
                    if (baseNPhotoResult.getResultCode() == ApiResultCode.OVER_UPLOAD_QUOTA_COPY_MY_CLOUD) {
                        // Paid users get a different space-shortage dialog from other users.
                        if( UserPreferences.getInstance(activity).isPaidUser() == true ) {
                            togetherListUI.showSpaceShortageDialogFor1TBUser();
                        } else {
                            togetherListUI.showSpaceShortageDialog();
                        }
                    } else {
                        togetherListUI.showErrorDialogView(ServerType.NPHOTO, baseNPhotoResult.getResultCode(), null);
                    }
                }
                //  원래 컨버터로 재 설정
                client.changeConvert(new GsonConverter(new Gson()));
            }

            @Override
            public void failure(RetrofitError error) {

                // 파일저장 타임아웃 오류 조건처리
                if ( error.getCause() instanceof SocketTimeoutException) {
                    // A socket timeout is reported with the same completion toast as a success.
                    // Every other failure shows an error dialog.
                    togetherListUI.showShotToastView(R.string.together_ndrive_save_complete);
                } else {
                    togetherListUI.showErrorDialogView(ApiHelper.getErrorCode(error), null);
                }

                //  원래 컨버터로 재 설정
                client.changeConvert(new GsonConverter(new Gson()));
            }
        });
    }

    /**
     * Forwards straight to the view, which owns the menu.
     */
    public void showOptionMenu(View source, int position) {
        togetherListUI.showOptionMenu(source, position);
    }

    /**
     * Image count recorded by showDetailView or showParentDetailView. It is 0 before either is
     * called.
     */
    public int getClickItemImageCount() {
        return clickItemImageCount;
    }

    /**
     * Asks the server whose member to suggest as a gift recipient. A result with userIdx "0" is
     * ignored. Otherwise the index and id are stored and the view shows the nickname. Failures are
     * dropped silently.
     */
    public void requestRecommentSendGift() {
        client.requestGetRecommentSendGift(groupId, new Callback<GetRecommentSendGift>() {
            @Override
            public void success(GetRecommentSendGift getRecommentSendGift, Response response) {
                if (ApiHelper.isSuccess(ServerType.NPHOTO, getRecommentSendGift, GetRecommentSendGift.class) == true) {
                    GetRecommentSendGift.RecommentSendGiftResultValue rsgResultValue = getRecommentSendGift.getResultValue();
                    if (rsgResultValue != null) {
                        if (!StringUtils.equals(rsgResultValue.getUserIdx(), "0")) {
                            recommendGiftUserIdx = rsgResultValue.getUserIdx();
                            recommendGiftUserId = rsgResultValue.getUserId();
                            togetherListUI.showSendGift(rsgResultValue.getNickname());
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    /**
     * Null unless requestRecommentSendGift stored a recommendation.
     */
    public String getRecommendGiftUserIdx() {
        return recommendGiftUserIdx;
    }

    public String getRecommendGiftUserId() {
        return recommendGiftUserId;
    }
}
