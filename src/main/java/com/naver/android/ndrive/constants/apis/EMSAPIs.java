/*
 * Relative endpoint paths grouped by feature area: files and links, sharing, general settings and
 * auto upload, widget, document indexing, bookmarks, memos, works, payment and notifications.
 * Every path ends in .nhn, and all but one sit under /api. As interface fields they are implicitly
 * public static final, so the mixed modifier order changes nothing.
 */
package com.naver.android.ndrive.constants.apis;

public interface EMSAPIs {
//	파일/폴더 API(Files)
    public static final String FILES_UPLOAD_FILES = "/api/files/uploadfiles.nhn";
    /**
     * Creating, removing and looking up a file link are three separate endpoints under the
     * /api/files prefix.
     */
    public static final String FILES_CREATE_FILE_LINK = "/api/files/createFileLink.nhn";
    public static final String FILES_REMOVE_FILE_LINK = "/api/files/removeFileLink.nhn";
    public static final String FILES_GET_FILE_LINK_INFO = "/api/files/getFileLinkInfo.nhn";

    //	공유하기 API(Share)
    public static final String SHARE_FIND_USER_TO_CONTACT		= "/api/share/findUserToContact.nhn";
    public static final String SHARE_FIND_AUTO_CONTACT	 		= "/api/share/findAutoContact.nhn";
    public static final String SHARE_GET_URL_SHARE_PROPERTY 	= "/api/share/getUrlShareProperty.nhn";
    /**
     * The path uses the shortened segment changePasswd; only the constant name spells the word
     * out.
     */
    public static final String SHARE_CHANGE_PASSWORD 			= "/api/share/changePasswd.nhn";
    public static final String SHARE_CLEAR_SHARING_FOLDER 		= "/api/share/clearSharingFolder.nhn";
    public static final String SHARE_GET_USER 			= "/api/share/getUser.nhn";

//	NDRIVE 사용하기 API (General)
    public final static String GET_NOTICE_PUSH 		= "/api/general/getNoticePush.nhn";
    /**
     * GET_NOTICE_PUSH and SET_NOTICE_PUSH share the page name noticePush and differ only by the
     * get/set prefix.
     */
    public final static String SET_NOTICE_PUSH 		= "/api/general/setNoticePush.nhn";
    /**
     * This path lives under /xapi instead of /api, unlike every other path here.
     */
    public final static String AVAILABLE_SESSION_INFO 		= "/xapi/general/availableSessionInfo.nhn";

//	NPhoto 오토 업로드 기능  REST 기반 API
    public final static String GET_USER_FOR_AUTO_UPLOAD 	= "/api/general/getUserForAutoUpload.nhn";
    public final static String SET_USER_FOR_AUTO_UPLOAD 	= "/api/general/setUserForAutoUpload.nhn";
    /**
     * Auto upload status, last upload time and transfer status each have their own setter path
     * under /api/general.
     */
    public final static String SET_AUTO_UPLOAD_STATUS 	= "/api/general/setAutoUploadStatus.nhn";
    public final static String SET_LAST_AUTO_UPLOAD_TIME 	= "/api/general/setLastAutoUploadTime.nhn";
    public final static String SET_TRANSFER_STATUS 			= "/api/general/setTransferStatus.nhn";

    /***************** widget API START *****************/
    // 사진 자동 업로드 위젯 내 정보 갱신
    public final static String SET_PHOTO_UPLOADER_WIDGET = "/api/general/setPhotoUploaderWidget.nhn";

    /***************** widget API END ***********************/


    /***************** NDN API START *****************

     Document Explorer 서비스를 위한 REST API

     */
    public final static String SET_USE_DOC_INDEX = "/api/general/registerIndexedFolderList.nhn";
    /**
     * Works counterpart of SET_USE_DOC_INDEX: the same registerIndexedFolderList page, but under
     * /api/works instead of /api/general.
     */
    public final static String WORKS_SET_USE_DOC_INDEX = "/api/works/registerIndexedFolderList.nhn";

    /***************** OFFICE API START *****************/
    public final static String OFFICE_SET_RECENT_PAGE_URL 			= "/api/bookmark/setRecentPage.nhn";
    /**
     * The bookmark paths pair setters with getters (setRecentPage with getRecentPage, setBookmark
     * with getBookmarkList), plus resetBookmark.
     */
    public final static String OFFICE_SET_BOOKMARK_LIST_URL		    = "/api/bookmark/setBookmark.nhn";
    public final static String OFFICE_GET_RECENT_PAGE_URL			= "/api/bookmark/getRecentPage.nhn";
    public final static String OFFICE_GET_BOOKMARK_LIST_URL 		= "/api/bookmark/getBookmarkList.nhn";
    public final static String OFFICE_RESET_BOOKMARK    		    = "/api/bookmark/resetBookmark.nhn";
    /***************** OFFICE API END *****************/

    //REST API (MEMO)
    public final static String MEMO_SELECT_MEMO = "/api/memo/selectMemo.nhn";
    /**
     * Deleting a memo and deleting a reply are separate endpoints.
     */
    public final static String MEMO_DELETE_MEMO = "/api/memo/deleteMemo.nhn";
    public final static String MEMO_DELETE_REPLY = "/api/memo/deleteReply.nhn";
    public final static String MEMO_WRITE_MEMO = "/api/memo/writeMemo.nhn";
    public final static String MEMO_GET_SHARE_MEMO_COUNT = "/api/memo/getShareMemoCount.nhn";

    //REST API (Works)
    public final static String WORKS_GET_WORKS_MEMBER_LIST = "/api/works/getWorksMemberList.nhn";
    public final static String WORKS_FIND_MY_EMAIL_N_GROUP = "/api/works/findMyEmailNGroup.nhn";

    // 결제 사용자 정보
    public final static String PAY_GET_PAY_USER_INFO = "/api/pay/getPayUserInfo.nhn";

    /***************** 알림 API START *****************/
    public final static String NOTI_APP_RETRIEVE_INTEGRATED_NOTI = "/api/noti/appRetrieveIntegratedNoti.nhn"; // 알림 가져오기
    public final static String NOTI_APP_COUNT_INTERGRATED_NOTI  = "/api/noti/appCountIntegratedNoti.nhn"; // 미독알림 개수
    public final static String NOTI_APP_DELETE_SINGLE_NOTI = "/api/noti/appDeleteSingleNoti.nhn"; // 알림 삭제
    public final static String NOTI_APP_READ_SINGLE_NOTI = "/api/noti/appReadSingleNoti.nhn"; // 알림 읽음 처리
    /**
     * Targets all read notifications at once, unlike the single-item delete and read paths above
     * it.
     */
    public final static String NOTI_APP_DELETE_ALL_READ_NOTI = "/api/noti/appDeleteAllReadNoti.nhn"; // 읽은 알림 전체삭제
    /***************** 알림 API END *****************/

}
