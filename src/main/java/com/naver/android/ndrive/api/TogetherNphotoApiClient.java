/*
 * Wraps the Retrofit interface TogetherNphotoApis so callers can reach the shared-group (together
 * space) endpoints with plain arguments. Every public method forwards to one interface method on
 * the api instance inherited from NPhotoApiClient and passes along the caller's Callback, which
 * receives the parsed response asynchronously. The class keeps no state of its own beyond what the
 * superclass sets up in the constructor. Some methods add fixed request values the caller never
 * sees, such as the cover type codes D, U and N, needPath true and needImage Y, or they choose
 * between sending a sticker and sending a text comment.
 */
package com.naver.android.ndrive.api;

import android.content.Context;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.together.AddImageResponse;
import com.naver.android.ndrive.data.model.together.CommentListResponse;
import com.naver.android.ndrive.data.model.together.ContentImageInfo;
import com.naver.android.ndrive.data.model.together.ContentInfo;
import com.naver.android.ndrive.data.model.together.CreateGroupResponse;
import com.naver.android.ndrive.data.model.together.GenerateUrlResponse;
import com.naver.android.ndrive.data.model.together.GetAllMemberResponse;
import com.naver.android.ndrive.data.model.together.GetNewClusterNameResponse;
import com.naver.android.ndrive.data.model.together.GetPushConfigResponse;
import com.naver.android.ndrive.data.model.together.GetRecommentSendGift;
import com.naver.android.ndrive.data.model.together.GroupListResponse;
import com.naver.android.ndrive.data.model.together.ModifyGroupCoverResponse;
import com.naver.android.ndrive.data.model.together.StickerItemsResponse;
import com.naver.android.ndrive.data.model.together.StickerPackagesResponse;
import com.naver.android.ndrive.data.model.together.TogetherContentList;
import com.naver.android.ndrive.data.model.together.TogetherDetailContentList;
import com.naver.android.ndrive.data.model.together.TogetherImageList;
import com.naver.android.ndrive.data.model.together.UploadSessionResponse;
import com.naver.android.ndrive.data.model.together.WriteCommentResponse;
import com.naver.android.ndrive.data.model.together.WriteContentResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;

public class TogetherNphotoApiClient extends NPhotoApiClient<TogetherNphotoApis> {
    private static final String TAG = TogetherNphotoApiClient.class.getSimpleName();

    public TogetherNphotoApiClient(Context context, Class<TogetherNphotoApis> clazz) {
        // Only the application context is handed to the superclass, so a short-lived Activity
        // passed in is not held by the client; a null context stays null rather than throwing.
        super(clazz, context != null ? context.getApplicationContext() : null);
    }

    /**
     * Each entry of source becomes its own repeated source query value; overWriteYN and protectYN
     * are passed through unchanged and, per the interface's doc, take Y or N.
     */
    public void requestCopyMyCloud(List<String> source, String target, String overWriteYN, String protectYN, Callback<BaseNPhotoResult> callback) {
        api.copyMydrive(source, target, overWriteYN, protectYN, callback);
    }

    public void requestWritePost(int groupId, String message, Callback<WriteContentResponse> callback) {
        api.writePost(groupId, message, callback);
    }

    public void modifyPost(int groupId, long contentId, String message, Callback<WriteContentResponse> callback) {
        api.modifyPost(groupId, contentId, message, callback);
    }

    public void deletePost(int groupId, long contentId, Callback<BaseNPhotoResult> callback) {
        api.deletePost(groupId, contentId, callback);
    }

    /**
     * Same endpoint as the single-id overload, but every id in the list is sent as a repeated
     * contentId query value, so several posts go in one request.
     */
    public void deletePost(int groupId, ArrayList<String> contentIdList, Callback<BaseNPhotoResult> callback) {
        api.deletePost(groupId, contentIdList, callback);
    }

    // 함께하는 공간에 첨부 : 파일 목록
    public void requestAddImageFileList(List<String> fileList, Map<String, Object> options, Callback<AddImageResponse> callback) {
        // Both attach methods hit the same addImage endpoint: here the list fills the fileId form
        // field and the album-id argument is left null.
        api.addImage(fileList, null, options, callback);
    }

    // 함께하는 공간에 첨부 : 앨범 목록
    public void requestAddImageAlbumList(List<Long> albumList, Map<String, Object> options, Callback<AddImageResponse> callback) {
        // Mirror of the file-list case: albumList fills sourceAlbumId and the fileId argument is
        // null.
        api.addImage(null, albumList, options, callback);
    }

    public void requestAddImageSingleAlbum(long albumId, List<String> excludedFileList, Map<String, Object> options, Callback<AddImageResponse> callback) {
        // Also posts to shareGroup_addImage, sending one sourceAlbumId and listing files to skip
        // under excludeFileId.
        api.addImageSingleAlbum(albumId, excludedFileList, options, callback);
    }

    public void requestAddPhotoTogether(int ownerGroupID, long contentId, List<String> excludedFileList, Map<String, Object> options, Callback<AddImageResponse> callback) {
        // Same addImage endpoint, keyed by the owning group's ownerGroupId and contentId, with
        // excludedFileList sent as excludeFileId.
        api.addPhotoTogether(ownerGroupID, contentId, excludedFileList, options, callback);
    }

    public void requestGetContentList(int shareGroupKey, int start, int count, int limit, Callback<TogetherContentList> responseCallback) {
        // The limit argument goes out under the query name imageCount, not limit.
        api.getContentList(shareGroupKey, start, count, limit, responseCallback);
    }
    public void requestGetContentImageList(int groupId, int startIndex, int displayCount, Callback<TogetherImageList> callback) {
        // needPath is always sent as true here; callers cannot turn it off.
        api.getContentImageList(groupId, startIndex, displayCount, true, callback);
    }

    public void requestChangePushConfigForType(String deviceId, String pushYn, String pushType, String pushType2, Callback<BaseNPhotoResult> callback) {
        // pushType and pushType2 are both sent under the same query name pushType, so the server
        // receives two values for that key in one request.
        api.changePushConfigForType(deviceId, pushYn, pushType, pushType2, callback);
    }

    public void requestChangePushConfigForGroup(String deviceId, String pushYn, int groupId, Callback<BaseNPhotoResult> callback) {
        api.changePushConfigForGroup(deviceId, pushYn, groupId, callback);
    }

    /**
     * Java picks this overload over the int one only by the third argument's type: a String goes
     * out as pushType, an int as groupId, both to the same changePushConfig endpoint.
     */
    public void requestChangePushConfigForGroup(String deviceId, String pushYn, String pushType, Callback<BaseNPhotoResult> callback) {
        api.changePushConfigForGroup(deviceId, pushYn, pushType, callback);
    }

    public void requestLeaveGroup(int groupId, Callback<BaseNPhotoResult> callback) {
        api.leaveGroup(groupId, callback);
    }

    public void requestBanMember(int groupId, int banUserIdx, Callback<BaseNPhotoResult> callback) {
        api.banMember(groupId, banUserIdx, callback);
    }

    public void requestAddUser(int groupId, ArrayList<String> addUserList, Callback<BaseNPhotoResult> responseCallback) {
        api.addUser(groupId, addUserList, responseCallback);
    }

    public void requestGetPushConfig(String deviceId, int groupId, Callback<GetPushConfigResponse> callback) {
        api.getPushConfig(deviceId, groupId, callback);
    }

    public void requestGetPushConfig(String deviceId, Callback<GetPushConfigResponse> callback) {
        // Leaves out groupId, so the request carries only deviceId, unlike the per-group overload
        // above.
        api.getPushConfig(deviceId, callback);
    }

    public void requestCreateGroupDefault(String groupName, int coverType, Callback<CreateGroupResponse> responseCallback) {
        // Type D marks a default cover; coverType is the index of the built-in image, per the
        // interface's doc.
        api.createGroup(groupName, "D", coverType, responseCallback);
    }

    public void requestCreateGroupWithLocalImg(String groupName, String coverUrl, Callback<CreateGroupResponse> responseCallback) {
        // Type U marks a user image, so the cover is given by coverUrl instead of an index.
        api.createGroupWithLocalImg(groupName, "U", coverUrl, responseCallback);
    }

    public void requestCreateGroupWithDriveImg(String groupName, String fileId, Callback<CreateGroupResponse> responseCallback) {
        // Type N marks an image from the user's own cloud storage, identified by fileId.
        api.createGroupWithDriveImg(groupName, "N", fileId, responseCallback);
    }

    public void requestModifyGroupName(int groupId, String groupName, Callback<BaseNPhotoResult> callback) {
        api.modifyGroupName(groupId, groupName, callback);
    }

    public void requestGetGroupList(int startIndex, int count, Callback<GroupListResponse> responseCallback) {
        api.getGroupList(startIndex, count, responseCallback);
    }

    public void requestGetUploadSession(Callback<UploadSessionResponse> callback) {
        api.getUploadSession(callback);
    }

    public void requestModifyGroupCoverWithDriveImg(int groupId, String fileId, Callback<ModifyGroupCoverResponse> responseCallback) {
        // The three cover-change methods match the create-group codes: N with fileId here, U with
        // coverUrl and D with an index.
        api.modifyGroupCoverDrive(groupId, "N", fileId, responseCallback);
    }

    public void requestModifyGroupCoverWithLocalImg(int groupId, String coverUrl, Callback<ModifyGroupCoverResponse> responseCallback) {
        api.modifyGroupCoverUser(groupId, "U", coverUrl, responseCallback);
    }

    public void requestModifyGruopCoverDefault(int groupId, int imageIndex, Callback<ModifyGroupCoverResponse> responseCallback) {
        // imageIndex is sent under the query name coverType, as in requestCreateGroupDefault.
        api.modifyGroupCoverDefault(groupId, "D", imageIndex, responseCallback);
    }


    /**
     * 코멘트 등록하기
     *
     * @param groupId
     * @param comment
     */
    public void requestWritecomment(int groupId, long contentId, String comment, String stickerId, Callback<WriteCommentResponse> callback) {
        Map<String, Object> options = new HashMap<>();
        // A sticker takes priority: when stickerId is non-null and non-empty, only stickerId is
        // put in the map and comment is dropped. For example, stickerId "s1" with comment "hi"
        // sends just stickerId=s1.
        if (!StringUtils.isEmpty(stickerId)) {
            options.put("stickerId", stickerId);
        } else {
            // Reached when stickerId is null or empty; comment is sent as is, even if it is itself
            // null or empty. The map is then added to the query string through @QueryMap.
            options.put("comment", comment);
        }
        api.writeComment(groupId, contentId, options, callback);
    }

    /**
     * 코멘트 삭제하기
     *
     * @param groupId
     * @param contentId
     * @param commentId
     */
    public void requestRemoveComment(int groupId, long contentId, long commentId, Callback<BaseNPhotoResult> callback) {
        api.removeComment(groupId, contentId, commentId, callback);
    }

    /**
     * 코멘트 리스트 가져오기
     *
     * @param groupId
     * @param contentId
     * @param displayCount
     */
    public void requestCommentList(int groupId, long contentId, int displayCount, Callback<CommentListResponse> callback) {
        api.getCommentList(groupId, contentId, displayCount, callback);
    }

    /**
     * 코멘트 리스트 가져오기
     *
     * @param groupId
     * @param contentId
     * @param displayCount
     */
    public void requestCommentList(int groupId, long contentId, long commentId, int displayCount, Callback<CommentListResponse> callback) {
        // Adds commentId as a query value next to displayCount; otherwise it uses the same
        // comment_getList endpoint as the overload above.
        api.getCommentList(groupId, contentId, commentId, displayCount, callback);
    }

    /**
     * 생성-수정된 함께하는공간의 URL생성
     *
     * @param groupId
     * @param callback
     */
    public void requestGenerateUrl(int groupId, Callback<GenerateUrlResponse> callback) {
        // needImage is always sent as Y.
        api.generateUrl(groupId, "Y", callback);
    }

    /**
     * 함께하는 공간 참여자 리스트 정보 가져오기
     */
    public void requestGetAllMember(int shareGroupKey, String sort, String order, Callback<GetAllMemberResponse> callback) {
        api.getAllMember(shareGroupKey, sort, order, callback);
    }

    /**
     * 함께하는 공간 최근 접근기록 작성
     */
    public void adjustRecentAccessHistory(int shareGroupKey, Callback<BaseNPhotoResult> callback) {
        api.adjustRecentAccessHistory(shareGroupKey, callback);
    }


    public void requestDetailContentList(int shareGroupKey, long contentId, int start, int count,
                                         Callback<TogetherDetailContentList> callback) {
        // Calls content_getAlbumImages for one contentId with needPath fixed to true, paged by
        // start and count.
        api.getDetailContentList(shareGroupKey, contentId, start, count, true, callback);
    }



    public void requestGetContentImageInfo(int shareGroupKey, long contentId, Callback<ContentImageInfo> responseCallback) {
        api.getContentImageInfo(shareGroupKey, contentId, responseCallback);
    }

    public void requestGetContentInfo(int shareGroupKey, List<Long> contentId, Callback<ContentInfo> responseCallback) {
        // Takes a list, so several content ids go out as repeated contentId values, whereas
        // requestGetContentDownloadInfo below accepts a single id.
        api.getContentInfo(shareGroupKey, contentId, responseCallback);
    }

    public void requestGetContentDownloadInfo(int shareGroupKey, long contentId, Callback<ContentInfo> responseCallback) {
        api.getContentDownloadInfo(shareGroupKey, contentId, responseCallback);
    }

    public void requestStickerPackages(Callback<StickerPackagesResponse> responseCallback) {
        api.getStickerPackages(responseCallback);
    }

    public void requestStickerItems(int version, String packageId, Callback<StickerItemsResponse> responseCallback) {
        api.getStickerItems(version, packageId, responseCallback);
    }

    public void sendParticipateGroup(String key, int shareGroupKey, String from, Callback<BaseNPhotoResult> callback) {
        // key, shareGroupKey and from are forwarded as the key, groupId and from query values of
        // the participateByApp endpoint.
        api.sendShareGroupParicipate(key, shareGroupKey, from, callback);
    }

    /**
     * 새로운 클러스터링 명을 가져온다.
     * @param fileList
     * @param responseCallback
     */
    public void requestGetNewClusterName(List<String> fileList, Callback<GetNewClusterNameResponse> responseCallback) {
        // Sent as a form POST, with every file id added as a repeated fileId field.
        api.getNewClusterName(fileList, responseCallback);
    }


    public void requestGetRecommentSendGift(int shareGroupKey, Callback<GetRecommentSendGift> responseCallback) {
        api.getRecommentSendGift(shareGroupKey, responseCallback);
    }
}
