package com.naver.android.ndrive.constants.apis;

/**
 * Share paths of the file API, served by the CMS domain (UrlConstants.addCmsShareApiUrls).
 */
public interface MAPIsShare {
    String GET_NEW_SHARE_COUNT = "/GetNewShareCount.ndrive";
    String ACCEPT_SHARE = "/AcceptShare.ndrive";
    String REJECT_SHARE = "/RejectShare.ndrive";
    String CHECK_SHARE_SUB_FOLDER = "/CheckShareSubFolder.ndrive";
    String SHARE_GET_SHARED_FOLDER_LIST_COUNT = "/Share/GetSharedFolderListCount.ndrive";
    String SHARE_GET_SHARED_FOLDER_LIST = "/Share/GetSharedFolderList.ndrive";
    String SHARE_GET_LIST_COUNT = "/Share/GetListCount.ndrive";
    String SHARE_GET_LIST = "/Share/GetList.ndrive";
    String SHARE_MAKE_FOLDER = "/Share/MakeFolder.ndrive";
    String SHARE_DO_SHARED_DELETE = "/Share/DoSharedDelete.ndrive";
    String SHARE_CHECK_DUPLICATE = "/Share/CheckDuplicate.ndrive";
    String SHARE_DO_COPY = "/Share/DoCopy.ndrive";
    String SHARE_CHECK_UPLOAD = "/Share/CheckUpload.ndrive";
    String SHARE_DO_UPLOAD = "/Share/DoUpload.ndrive";
    String SHARE_GET_FILE_DOWN = "/Share/GetFileDown.ndrive";
    String SHARE_GET_PROPERTY = "/Share/GetProperty.ndrive";
    String SHARE_SET_PROPERTY = "/Share/SetProperty.ndrive";
    String SHARE_GET_HISTORY = "/Share/GetHistory.ndrive";
    String SHARE_DO_RENAME_ROOT = "/Share/DoRenameRoot.ndrive";
    String GET_SHARING_USER_LIST = "/GetSharingUserList.ndrive";
    String GET_SHARING_USER_LIST_COUNT = "/GetSharingUserListCount.ndrive";
    String REMOVE_SHARING_FOLDER = "/RemoveSharingFolder.ndrive";
    String REMOVE_SHARED_FOLDER = "/RemoveSharedFolder.ndrive";
    String GET_SHARED_USER_LIST = "/GetSharedUserList.ndrive";
    String SHARE_GET_NEW_SHARE_AND_SHARED_LIST = "/Share/GetNewShareAndSharedList.ndrive";
    String UPDATE_DEVICE_INFO = "/UpdateDeviceInfo.ndrive";
    String SET_PUSH_FLAG = "/SetPushFlag.ndrive";
    String GET_PUSH_FLAG = "/GetPushFlag.ndrive";
    String SET_SHARE_AGREE_USER_INFO = "/SetShareAgreeUserInfo.ndrive";
    String SHARE_FOLDER = "/ShareFolder.ndrive";
    String GET_ALREADY_SHARE_USER_LIST = "/GetAlreadyShareUserList.ndrive";
    String CHANGE_USER_OWNER_SHIP = "/ChangeUserOwnerShip.ndrive";
    String ADD_SHARE_USER = "/AddShareUser.ndrive";
    String DELETE_SHARE_USER = "/DeleteShareUser.ndrive";
    String SHARE_GET_FILE_DOWN_BY_RN = "/Share/GetFileDownByRn.ndrive";
    String SHARE_DO_MOVE = "/Share/DoMove.ndrive";
    String SHARE_SEND_MAIL = "/Share/SendMail.ndrive";
    String SHARE_ALBUM_SEND_MAIL = "/Share/AlbumSendMail.ndrive";
    String SET_SHARE_ENV = "/SetShareEnv.ndrive";
    String GET_SHARE_ENV = "/GetShareEnv.ndrive";
    String UPDATE_SHARE_INVITATION = "/UpdateShareInvitation.ndrive";
    String SHARE_GET_VIDEO_STREAMING_URL = "/Share/GetVideoStreamingUrl.ndrive";
    String GET_SHARING_FOLDER_FILE_LIST = "/GetSharingFolderFileList.ndrive";
    String GET_SHARING_FOLDER_FILE_LIST_COUNT = "/GetSharingFolderFileListCount.ndrive";
    String CHECK_SHARE_UPPER_FOLDER = "/CheckShareUpperFolder.ndrive";
    String GET_SHARE_TOKEN = "/GetShareToken.ndrive";
    String SHARE_GET_VERSION_LIST_COUNT = "/Share/GetVersionListCount.ndrive";
    String SHARE_GET_VERSION_LIST = "/Share/GetVersionList.ndrive";
    String SHARE_GET_LIST_EXTENSION_COUNT = "/Share/GetListExtensionCount.ndrive";
    String SHARE_GET_LIST_EXTENSION = "/Share/GetListExtension.ndrive";
}
