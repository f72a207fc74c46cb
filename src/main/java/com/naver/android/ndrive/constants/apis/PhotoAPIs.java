package com.naver.android.ndrive.constants.apis;

/**
 * Every path is relative to a host and uses one of two prefixes, "/mobileapps/" or
 * "/ndrivemobileapps/". Each prefix belongs to its own constant, so copying a neighbour's prefix
 * sends that call to a different path.
 */
public interface PhotoAPIs {
	String NPHOTO_MEMBER_GET_INIT_DATA = "/mobileapps/nphoto/member_getInitData.xml"; //멤버 가입 확인
    String NPHOTO_SHAREALBUM_GET_UPDATED_AND_WAITING_ALBUM_COUNT = "/mobileapps/nphoto/shareAlbum_getUpdatedAndWaitingAlbumCount.xml"; //증가된 대기중 & 업데이트 된 앨범 갯수

    String NPHOTO_MY_ALBUM_GET_MY_ALBUM_LIST = "/ndrivemobileapps/nphoto/myAlbum_getMyAlbumList.xml";   //내 앨범 목록
    String NPHOTO_MY_ALBUM_GET_SHARED_ALBUM_LIST = "/ndrivemobileapps/nphoto/myAlbum_getSharedAlbumList.xml";   //같이본 앨범 목록
    String NPHOTO_MY_ALBUM_GET_SHARED_ALBUM_DOWNLOAD_URL = "/ndrivemobileapps/nphoto/myAlbum_getSharedAlbumDownloadUrl.xml";    //같이본 앨범 다운로드 URL
    String NPHOTO_MY_ALBUM_GET_ALBUM_IMAGE_LIST = "/ndrivemobileapps/nphoto/myAlbum_getAlbumImageList.xml";  //내 앨범 이미지
    String NPHOTO_MY_ALBUM_EXCLUDE_IMAGE = "/ndrivemobileapps/nphoto/myAlbum_excludeImage.xml";    //앨범에서 이미지 제외
    String NPHOTO_MY_ALBUM_GET_ALBUM_SHARE_INFO = "/ndrivemobileapps/nphoto/myAlbum_getAlbumShareInfo.xml";    //같이본 앨범 공유 정보

    String NPHOTO_IMAGE_GET_INFO = "/ndrivemobileapps/nphoto/image_getInfo.xml";    //이미지 정보
    String NPHOTO_IMAGE_GET_ALL_UPLOAD_IMAGE_LIST = "/mobileapps/nphoto/image_getAllUploadImageList.xml";    //업로드 이미지 목록
    String NPHOTO_GET_TOTAL_IMAGE_COUNT = "/ndrivemobileapps/nphoto/image_getTotalImageCount.xml";    //사진 총 개수

    String NPHOTO_IMAGE_ROTATE_ROTATE = "/ndrivemobileapps/nphoto/imageRotate_rotate.xml";    //회전
    String NPHOTO_IMAGE_PROPERTY_GET_IMAGE_INFO = "/ndrivemobileapps/nphoto/ImageProperty_getImageInfo.xml";    //이미지 속성 정보

    String NPHOTO_DELETE_DELETEIMAGE = "/ndrivemobileapps/nphoto/delete_deleteImage.xml";    //이미지 삭제
    String NPHOTO_DELETE_DELETEALBUM = "/ndrivemobileapps/nphoto/delete_deleteAlbum.xml";    //앨범 삭제

    /**
     * The date album, year and all-upload lookups use the /mobileapps prefix, while the month and
     * day lookups below use /ndrivemobileapps.
     */
    String NPHOTO_DATEALBUM_GET_IMAGE_LIST = "/mobileapps/nphoto/dateAlbum_getImageList.xml";    //날짜하 사진 목록

    String NPHOTO_DATE_TREE_NAVIGATION_GET_YEARS = "/mobileapps/nphoto/dateTreeNavigation_getYears.xml";    //날짜별 년도 목록
    String NPHOTO_DATEALBUM_GET_DAY_ALBUM_LIST = "/mobileapps/nphoto/dateAlbum_getDayAlbumList.xml";    //날짜별 앨범 목록
    String NPHOTO_DATE_TREE_NAVIGATION_MONTHS_ALL = "/ndrivemobileapps/nphoto/dateTreeNavigation_getMonthsAll.xml";    //날짜별 월 목록
    String NPHOTO_DATE_TREE_NAVIGATION_ALL_DAYS = "/ndrivemobileapps/nphoto/dateTreeNavigation_getAllDays.xml";    //날짜별 일 목록

    String NPHOTO_SEARCH_GET_CONFIG = "/ndrivemobileapps/nphoto/search_getConfig.xml";    //검색 설정정보
    String NPHOTO_SEARCH_GET_COUNT = "/ndrivemobileapps/nphoto/search_getTotalImageCount.xml";    //검색 개수
    String NPHOTO_SEARCH_GET_IMAGELIST = "/ndrivemobileapps/nphoto/search_getImageList.xml";    //검색 결과

    String NPHOTO_SHAREALBUM_GET_SHARING_ALBUM_LIST = "/ndrivemobileapps/nphoto/shareAlbum_getSharingAlbumList.xml";    //같이본 앨범 나가기 목록
    String NPHOTO_SHAREALBUM_GET_SHARED_ALBUM_LIST = "/ndrivemobileapps/nphoto/shareAlbum_getSharedAlbumList.xml";    //같이본 앨범 들어오기 요청 목록

    String NPHOTO_SHAREMANAGERINFO_GET_ALBUM_SHARING_PROPERTY = "/ndrivemobileapps/nphoto/shareMangerInfo_getAlbumSharingProperty.xml";    //같이본 앨범 속성정보?

    String NPHOTO_SHARE_COMMENT_GET_COMMENT_COUNT = "/ndrivemobileapps/nphoto/shareComment_getCommentCount.xml";    //코멘트 개수
    String NPHOTO_SHARE_COMMENT_GET_COMMENT_LIST = "/ndrivemobileapps/nphoto/shareComment_getCommentList.xml";    //코멘트 목록
    String NPHOTO_SHARE_COMMENT_WRITE_COMMENT = "/ndrivemobileapps/nphoto/shareComment_writeComment.xml";    //같이본 앨범 코멘트 쓰기
    String NPHOTO_SHARE_COMMENT_REMOVE_COMMENT = "/ndrivemobileapps/nphoto/shareComment_removeComment.xml";    //같이본 앨범 코멘트 삭제

    String NPHOTO_SHARE_CLEAR_SHARING_ALBUM = "/ndrivemobileapps/nphoto/share_clearSharingAlbum.xml";    //같이본 앨범 나가기

    String NPHOTO_SHARE_USER_REQ_ACCEPT = "/ndrivemobileapps/nphoto/shareUserReq_accept.xml";    //같이본 앨범 들어오기 수락
    String NPHOTO_SHARE_USER_REQ_CLEAR_SHARED_ALBUM = "/ndrivemobileapps/nphoto/shareUserReq_clearSharedAlbum.xml";    //같이본 앨범 들어오기 거절

    // ndrive folder
    String NPHOTO_NDRIVE_FOLDER_GET_FOLDERLIST = "/ndrivemobileapps/nphoto/ndriveFolder_getNdriveFolderList.xml";
    /**
     * This differs from the folder path above only in the method segment, getList versus
     * getNdriveFolderList, so the two are easy to swap by mistake.
     */
    String NPHOTO_NDRIVE_FOLDER_GET_LIST = "/ndrivemobileapps/nphoto/ndriveFolder_getList.xml";    //폴더 리스트

    // cluster
    String NPHOTO_NDRIVE_CLUSTER_GET_LIST = "/ndrivemobileapps/nphoto/clusterAlbum_getAlbumList.json";    //추억 목록
    /**
     * The cluster and flashback paths end in .json, unlike the .xml paths above. The suffix is
     * part of the path and must stay as written.
     */
    String NPHOTO_NDRIVE_CLUSTER_UPDATE_COUNT = "/ndrivemobileapps/nphoto/clusterAlbum_getUpdateCount.json"; //추억에서 새로추가된 아이템 개수
    String NPHOTO_NDRIVE_MOMENT_IMAGE_LIST = "/ndrivemobileapps/nphoto/clusterAlbum_getImageList.json";    //추억 이미지 목록

    // flashback
    String NPHOTO_NDRIVE_FLASHBACK_GET_LIST = "/ndrivemobileapps/nphoto/flashback_getAlbumList.json";
}
