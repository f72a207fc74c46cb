package com.naver.android.ndrive.api;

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
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface TogetherNphotoApis {

    /**
     * 함께하는공간 리스트 조회
     *
     * @param start
     * @param count
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_getGroupList.json")
    void getGroupList(
            @Query("startIndex") int start,
            @Query("displayCount") int count,
            Callback<GroupListResponse> responseCallback
    );

    /**
     * 클러스터링 명 요청하기
     * @param fileList
     * @param responseCallback
     */
    @FormUrlEncoded
    @POST("/ndrivemobileapps/nphoto/clusterAlbum_createNewClusterName.json")
    void getNewClusterName(
            @Field("fileId") List<String> fileList,
            Callback<GetNewClusterNameResponse> responseCallback
    );

    /**
     * 함께하는공간 컨텐츠 추가
     *
     * @param options
     */
    @FormUrlEncoded
    @POST("/ndrivemobileapps/nphoto/shareGroup_addImage.json")
    void addImage(
            @Field("fileId") List<String> source,
            @Field("sourceAlbumId") List<Long> sourceAlbumId,
            @FieldMap Map<String, Object> options,
            Callback<AddImageResponse> responseCallback
    );
    /**
     * Shares its endpoint with addImage. Here sourceAlbumId is a single album, and excludeFileId
     * lists the files in that album that are not to be added.
     */
    @FormUrlEncoded
    @POST("/ndrivemobileapps/nphoto/shareGroup_addImage.json")
    void addImageSingleAlbum(
            @Field("sourceAlbumId") long sourceAlbumId,
            @Field("excludeFileId") List<String> source,
            @FieldMap Map<String, Object> options,
            Callback<AddImageResponse> responseCallback
    );
    /**
     * Shares the addImage endpoint. The source is identified by ownerGroupId and contentId instead
     * of file or album ids, and excludeFileId works as in addImageSingleAlbum.
     */
    @FormUrlEncoded
    @POST("/ndrivemobileapps/nphoto/shareGroup_addImage.json")
    void addPhotoTogether(
            @Field("ownerGroupId") int ownerGroupId,
            @Field("contentId") long contentId,
            @Field("excludeFileId") List<String> source,
            @FieldMap Map<String, Object> options,
            Callback<AddImageResponse> responseCallback
    );

    /**
     * 함께하는공간 처음(접근)
     *
     * @param shareGroupKey
     * @param start
     * @param count
     * @param limit
     */

    @GET("/ndrivemobileapps/nphoto/shareGroupManagerInfo_getList.json")
    void getContentList(
            @Query("groupId") int shareGroupKey,
            @Query("startIndex") int start,
            @Query("displayCount") int count,
            @Query("imageCount") int limit,
            Callback<TogetherContentList> responseCallback
    );

    /**
     * 함께하는공간 처음(접근)
     * 함께보는 사진 리스트 정보 가져오기
     *
     * @param shareGroupKey
     * @param start
     * @param count
     */
    @GET("/ndrivemobileapps/nphoto/content_getAllImages.json")
    void getContentImageList(
            @Query("groupId") int shareGroupKey,
            @Query("startIndex") int start,
            @Query("displayCount") int count,
            @Query("needPath") boolean needPath,
            Callback<TogetherImageList> responseCallback
    );

    /**
     * 유형별 푸시 설정 업데이트
     *
     * @param deviceId  사용자 장치 아이디
     * @param pushYn    전송 여부 (Y : 전송, N : 중지)
     * @param pushType  푸시 유형
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_changePushConfig.json")
    void changePushConfigForType(
            @Query("deviceId") String deviceId,
            @Query("pushYn") String pushYn,
            @Query("pushType") String pushType,
            @Query("pushType") String pushType2,
            Callback<BaseNPhotoResult> callback
    );

    /**
     * 공간별 푸시 설정 업데이트
     *
     * @param deviceId  사용자 장치 아이디
     * @param pushYn    전송 여부 (Y : 전송, N : 중지)
     * @param groupId   함께하는 공간 그룹 아이디
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_changePushConfig.json")
    void changePushConfigForGroup(
            @Query("deviceId") String deviceId,
            @Query("pushYn") String pushYn,
            @Query("groupId") int groupId,
            Callback<BaseNPhotoResult> callback
    );

    /**
     * 유형별 푸시 설정 업데이트
     *
     * @param deviceId  사용자 장치 아이디
     * @param pushYn    전송 여부 (Y : 전송, N : 중지)
     * @param pushType  푸시 유형
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_changePushConfig.json")
    void changePushConfigForGroup(
            @Query("deviceId") String deviceId,
            @Query("pushYn") String pushYn,
            @Query("pushType") String pushType,
            Callback<BaseNPhotoResult> callback
    );

    /**
     * 함께보는 멤버 그룹 나가기
     *
     * @param groupId    그룹 아이디
     */
    @GET("/ndrivemobileapps/nphoto/member_leaveGroup.json")
    void leaveGroup(
            @Query("groupId") int groupId,
            Callback<BaseNPhotoResult> callback
    );

    /**
     * 함께하는 공간 참여자 리스트 정보 가져오기
     *
     * @param groupId    그룹 아이디
     */
    @GET("/ndrivemobileapps/nphoto/member_getAllMember.json")
    void getAllMember(
            @Query("groupId") int groupId,
            @Query("sort") String sort,
            @Query("order") String order,
            Callback<GetAllMemberResponse> callback
    );

    /**
     * 사용자 강퇴
     *
     * @param groupId    함께하는공간 그룹 아이디
     * @param secNum    해당 멤버 시퀀스 번호
     */
    @GET("/ndrivemobileapps/nphoto/member_banMember.json")
    void banMember(
            @Query("groupId") int groupId,
            @Query("banUserIdx") int secNum,
            Callback<BaseNPhotoResult> callback
    );

    /**
     * 함께하는 공간 최근 접근기록 작성
     *
     * @param groupId    함께하는공간 그룹 아이디
     */
    @GET("/ndrivemobileapps/nphoto/member_adjustRecentAccessHistory.json")
    void adjustRecentAccessHistory(
            @Query("groupId") int groupId,
            Callback<BaseNPhotoResult> callback
    );

    /**
     * 함께하는 공간 사용자 추가
     *
     * @param groupId    함께하는공간 그룹 아이디
     * @param userIdList 사용자 아이디 리스트
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_addUser.json")
    void addUser(
            @Query("groupId") int groupId,
            @Query("user") ArrayList<String> userIdList,
            Callback<BaseNPhotoResult> callback
    );

    /**
     * 함께하는 공간 설정 정보 가져오기
     *
     * @param deviceId 장치 아이디
     * @param groupId  그룹 아이디
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_getPushConfig.json")
    void getPushConfig(
            @Query("deviceId") String deviceId,
            @Query("groupId") int groupId,
            Callback<GetPushConfigResponse> callback
    );

    /**
     * 함께하는 공간 설정 정보 가져오기
     *
     * @param deviceId 장치 아이디
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_getPushConfig.json")
    void getPushConfig(
            @Query("deviceId") String deviceId,
            Callback<GetPushConfigResponse> callback
    );

    /**
     * 함께하는공간 글 삭제
     *
     * @param shareGroupKey
     */
    @GET("/ndrivemobileapps/nphoto/content_deleteContent.json")
    void deletePost(
            @Query("groupId") int shareGroupKey,
            @Query("contentId") long postId,
            Callback<BaseNPhotoResult> responseCallback
    );

    /**
     * Bulk form of deletePost. Every string in selectedList is sent as a repeated "contentId"
     * query value on the same endpoint as the single-id version.
     */
    @GET("/ndrivemobileapps/nphoto/content_deleteContent.json")
    void deletePost(
            @Query("groupId") int shareGroupKey,
            @Query("contentId") List<String> selectedList,
            Callback<BaseNPhotoResult> responseCallback
    );



    /**
     * ndrive 내클라우드 카피
     *
     * @param source      복사 파일ID
     * @param target      복사 폴더ID
     * @param overWriteYN 덮어쓰기 사용여부(Y or N)
     * @param protectYN   보호 여부 (Y or N)
     */
    @GET("/ndrivemobileapps/nphoto/ndriveFolder_copySharedFolder.xml")
    void copyMydrive(
            @Query("source") List<String> source,
            @Query("target") String target,
            @Query("overwrite") String overWriteYN,
            @Query("protect") String protectYN,
            Callback<BaseNPhotoResult> responseCallback
    );

    /**
     * 함께하는공간 글 작성
     *
     * @param shareGroupKey
     */
    @FormUrlEncoded
    @POST("/ndrivemobileapps/nphoto/content_writeContent.json")
    void writePost(@Field("groupId") int shareGroupKey,
                   @Field("contentText") String contentText,
                   Callback<WriteContentResponse> responseCallback
    );

    /**
     * 함께하는공간 글 수정
     *
     * @param groupId
     * @param contentId
     * @param contentText
     */
    @GET("/ndrivemobileapps/nphoto/content_modifyContent.json")
    void modifyPost(
            @Query("groupId") int groupId,
            @Query("contentId") long contentId,
            @Query("contentText") String contentText,
            Callback<WriteContentResponse> callback
    );

    /**
     * 그룹 생성
     *
     * @param groupName
     * @param type      D(기본유형) U(사용자이미지) N(내클라우드이미지)
     * @param coverType 기본이미지에 있는 이미지 번호
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_createGroup.json")
    void createGroup(
            @Query("groupName") String groupName,
            @Query("type") String type,
            @Query("coverType") int coverType,
            Callback<CreateGroupResponse> responseCallback
    );

    /**
     * 사용자 이미지 그룹 생성
     *
     * @param groupName
     * @param type      D(기본유형) U(사용자이미지) N(내클라우드이미지)
     * @param coverUrl
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_createGroup.json")
    void createGroupWithLocalImg(
            @Query("groupName") String groupName,
            @Query("type") String type,
            @Query("coverUrl") String coverUrl,
            Callback<CreateGroupResponse> responseCallback
    );

    /**
     * 내클라우드 이미지 그룹 생성
     *
     * @param groupName
     * @param type      D(기본유형) U(사용자이미지) N(내클라우드이미지)
     * @param fileId
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_createGroup.json")
    void createGroupWithDriveImg(
            @Query("groupName") String groupName,
            @Query("type") String type,
            @Query("fileId") String fileId,
            Callback<CreateGroupResponse> responseCallback
    );

    /**
     * 그룹명 수정
     *
     * @param shareGroupKey
     * @param groupName
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_modifyGroupName.json")
    void modifyGroupName(
            @Query("groupId") int shareGroupKey,
            @Query("groupName") String groupName,
            Callback<BaseNPhotoResult> responseCallback
    );

    /**
     * Takes no parameters. The session is tied to whatever identity the request already carries.
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_getUploadSession.json")
    void getUploadSession(
            Callback<UploadSessionResponse> responseCallback
    );

    /**
     * 그룹 커버사진 변경, ndrive 사진인 경우
     *
     * @param groupId
     * @param type
     * @param fileId
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_modifyGroupCover.json")
    void modifyGroupCoverDrive(
            @Query("groupId") int groupId,
            @Query("type") String type,
            @Query("fileId") String fileId,
            Callback<ModifyGroupCoverResponse> responseCallback
    );

    /**
     * Same endpoint as the drive-file variant. It is told apart by type, and the client always
     * sends "U" with a coverUrl here.
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_modifyGroupCover.json")
    void modifyGroupCoverUser(
            @Query("groupId") int groupId,
            @Query("type") String type,
            @Query("coverUrl") String coverUrl,
            Callback<ModifyGroupCoverResponse> responseCallback
    );

    /**
     * Same endpoint again. The client always sends type "D", and coverType is the index of a
     * default cover image.
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_modifyGroupCover.json")
    void modifyGroupCoverDefault(
            @Query("groupId") int groupId,
            @Query("type") String type,
            @Query("coverType") int coverType,
            Callback<ModifyGroupCoverResponse> responseCallback
    );

    /**
     * 코멘트 등록하기
     *
     * @param groupId
     * @param contentId
     * @param options
     */
    @GET("/ndrivemobileapps/nphoto/comment_register.json")
    void writeComment(
            @Query("groupId") int groupId,
            @Query("contentId") long contentId,
            @QueryMap Map<String, Object> options,
            Callback<WriteCommentResponse> callback
    );


    /**
     * 코멘트 삭제하기
     *
     * @param groupId
     * @param contentId
     * @param commentId
     */
    @GET("/ndrivemobileapps/nphoto/comment_remove.json")
    void removeComment(
            @Query("groupId") int groupId,
            @Query("contentId") long contentId,
            @Query("commentId") long commentId,
            Callback<BaseNPhotoResult> callback
    );

    /**
     * 코멘트 리스트 가져오기
     *
     * @param groupId
     * @param contentId
     * @param displayCount
     */
    @GET("/ndrivemobileapps/nphoto/comment_getList.json")
    void getCommentList(
            @Query("groupId") int groupId,
            @Query("contentId") long contentId,
            @Query("displayCount") int displayCount,
            Callback<CommentListResponse> callback
    );

    /**
     * 코멘트 리스트 가져오기
     *
     * @param groupId
     * @param contentId
     * @param displayCount
     */
    @GET("/ndrivemobileapps/nphoto/comment_getList.json")
    void getCommentList(
            @Query("groupId") int groupId,
            @Query("contentId") long contentId,
            @Query("commentId") long commentId,
            @Query("displayCount") int displayCount,
            Callback<CommentListResponse> callback
    );

    /**
     * 생성-수정된 함께하는공간의 URL생성
     *
     * @param groupId
     * @param callback
     */
    @GET("/ndrivemobileapps/nphoto/shareGroupURL_generateUrl.json")
    void generateUrl(
            @Query("groupId") int groupId,
            @Query("needImage") String needImage,
            Callback<GenerateUrlResponse> callback
    );


    /**
     * Lists the images inside one content item of a group, paged by startIndex and displayCount.
     * needPath asks for file paths, and the client always sets it to true.
     */
    @GET("/ndrivemobileapps/nphoto/content_getAlbumImages.json")
    void getDetailContentList(
            @Query("groupId") int shareGroupKey,
            @Query("contentId") long contentId,
            @Query("startIndex") int start,
            @Query("displayCount") int count,
            @Query("needPath") boolean needPath,
            Callback<TogetherDetailContentList> responseCallback
    );

    /**
     * 파일 정보
     *
     * @param shareGroupKey
     */
    @GET("/ndrivemobileapps/nphoto/contentImage_getInfo.json")
    void getContentImageInfo(
            @Query("groupId") int shareGroupKey,
            @Query("contentId") long contentId,
            Callback<ContentImageInfo> responseCallback
    );

    /**
     * Each element of contentIdList is sent as a repeated "contentId" query parameter.
     */
    @GET("/ndrivemobileapps/nphoto/content_getInfo.json")
    void getContentInfo(
            @Query("groupId") int shareGroupKey,
            @Query("contentId") List<Long> contentIdList,
            Callback<ContentInfo> responseCallback
    );

    /**
     * Takes the same group and content ids as getInfo, but hits the download-info endpoint. It
     * still parses into ContentInfo.
     */
    @GET("/ndrivemobileapps/nphoto/content_getDownloadInfo.json")
    void getContentDownloadInfo(
            @Query("groupId") int shareGroupKey,
            @Query("contentId") long contentId,
            Callback<ContentInfo> responseCallback
    );

    /**
     * 스티커 패키지 정보 가져오기
     * @param responseCallback
     */
    @GET("/ndrivemobileapps/nphoto/sticker_getPackages.json")
    void getStickerPackages(
            Callback<StickerPackagesResponse> responseCallback
    );

    /**
     * 스티커 목록 리스트 정보 가져오기
     *
     * @param version
     * @param packageId
     * @param responseCallback
     */
    @GET("/ndrivemobileapps/nphoto/sticker_items.json")
    void getStickerItems(
            @Query("version") int version,
            @Query("packageId") String packageId,
            Callback<StickerItemsResponse> responseCallback
    );

    /**
     * All three values are passed through unchanged from the caller. None of them is checked here.
     */
    @GET("/ndrivemobileapps/nphoto/shareGroupUserReq_paricipateByApp.json")
    void sendShareGroupParicipate(
            @Query("key") String key,
            @Query("groupId") int shareGroupKey,
            @Query("from") String from,
            Callback<BaseNPhotoResult> callback
    );

    /**
     * Takes only the group id. The result type carries the endpoint name as it stands.
     */
    @GET("/ndrivemobileapps/nphoto/shareGroup_getRecommendSendGift.json")
    void getRecommentSendGift(
            @Query("groupId") int groupId,
            Callback<GetRecommentSendGift> responseCallback
    );
}
