/*
 * Builds and serves a static lookup table that maps API path keys to absolute URLs for the current
 * service and deployment stage. init() clears the table, picks the server domains through
 * initDomains() from NDriveConfig checks, then fills entries for the mapi, ems, photo, office,
 * contact and other groups by joining each domain with the key path. The cms and share entries are
 * not added by init(); they appear only when setCmsDomain() receives a domain. Callers must
 * therefore run init() before setCmsDomain(), because an init() that has not yet run clears the
 * map. resetCmsDomain() drops back to the stage defaults, and getUrl() reads the table, returning
 * null for keys not yet registered.
 */
package com.naver.android.ndrive.constants;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.apis.CMSAPIs;
import com.naver.android.ndrive.constants.apis.ContactApis;
import com.naver.android.ndrive.constants.apis.EMSAPIs;
import com.naver.android.ndrive.constants.apis.MAPIs;
import com.naver.android.ndrive.constants.apis.MAPIsShare;
import com.naver.android.ndrive.constants.apis.OfficeAPIs;
import com.naver.android.ndrive.constants.apis.OtherAPIs;
import com.naver.android.ndrive.constants.apis.PhotoAPIs;
import com.naver.android.ndrive.core.NDriveConfig;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.HashMap;

/**
 * 연동 api 를 관리한다.
 */
public class UrlConstants implements MAPIs, MAPIsShare, CMSAPIs, EMSAPIs, PhotoAPIs, OfficeAPIs,
        ContactApis, OtherAPIs {
    // url 정보를 모아놓은 map
    private static HashMap<String, String> urlMap = new HashMap<String, String>();
    // 기본이 되는 도메인 정보
    // 1. mapi
    private static String mapiDomain = null;
    // 2. cms
    private static String cmsDomain = null;
    // 3. ems : ems 서버용 domain
    private static String emsDomain = null;
    // 4. photo :  nPhoto 서버용 domain
    private static String photoDomain = null;
    // 5. thumb : 썸네일
    private static String thumbDomain = null;
    // office : office 뷰어
    private static String officeDomain = null;
    // contact : 연락처
    private static String contactDomain = null;
    // g2n
    private static String g2nDomain = null;
    // auth
    private static String authDomain = null;

    // api 가 초기화 되었는지를 구분하기 위한 플래그
    private static boolean isInitialized = false;

    /**
     * Runs only while isInitialized is false, so repeated calls leave the table untouched,
     * including any cms entries added by setCmsDomain(). The map is cleared first so that a second
     * run after resetCmsDomain() drops the cms and share entries, which makes isCmsDomainSet()
     * false again.
     */
    public static void init() {
        if (!isInitialized) {
            urlMap.clear();
            // Domains must be assigned before the add methods run, because each entry is built by
            // string concatenation at put time and a later domain change does not rewrite existing
            // values. If initDomains() throws, the flag stays false and the map stays empty, so
            // the next init() tries again.
            initDomains();
            // mapi
            addMAPIs();
            // ems
            addEMSAPIs();
            // photo
            addPhotoApis();
            // office
            addOfficeAPIs();
            // contact
            addContactAPIs();
            // others
            addOtherAPIs();

            // Set last, after every group has been added, so an exception part way through leaves
            // the next call free to rebuild the whole table.
            isInitialized = true;
        }
    }

    /**
     * Chooses one service branch and then one stage branch. In the isNCS() and isNaverWorks()
     * branches only the mapi, cms, ems, office and contact domains are assigned; the photo, thumb,
     * g2n and auth fields keep whatever they held, and getThumbnailDomain() returns cmsDomain for
     * those services instead. If the service matches but none of isAlpha(), isStage() or isReal()
     * holds, no field is changed.
     */
    private static void initDomains() {
        // 서비스와 단계(alpha/stage/real)에 맞는 domain 정보를 설정한다.
        if (NDriveConfig.isNaver()) {
            // At each stage the mapi and cms domains share one host here, and cmsDomain is only a
            // default that setCmsDomain() can later replace.
            if (NDriveConfig.isAlpha()) {
                mapiDomain = "http://alpha-mapi.cloud.naver.com";
                cmsDomain = "http://alpha-mapi.cloud.naver.com";
                emsDomain = "http://alpha.cloud.naver.com";
                photoDomain = "http://dev.apis.naver.com";
                thumbDomain = "http://dev-thumb.cloud.naver.com";
                officeDomain = "http://qa-viewer.cloud.naver.com";
                contactDomain = "http://test.api.contact.naver.com";
                g2nDomain = "http://g2n.naver.com";
                authDomain = "https://appauth.naver.com";
            } else if (NDriveConfig.isStage()) {
                mapiDomain = "http://stage-mapi.cloud.naver.com";
                cmsDomain = "http://stage-mapi.cloud.naver.com";
                emsDomain = "http://stage.cloud.naver.com";
                photoDomain = "http://apis.naver.com";
                thumbDomain = "http://thumb.cloud.naver.com";
                officeDomain = "http://st-viewer.cloud.naver.com";
                contactDomain = "http://api.contact.naver.com";
                g2nDomain = "http://g2n.naver.com";
                authDomain = "https://appauth.naver.com";
            } else if (NDriveConfig.isReal()) {
                mapiDomain = "http://mapi.ndrive.naver.com";
                cmsDomain = "http://mapi.ndrive.naver.com";
                emsDomain = "http://ndrive.naver.com";
                photoDomain = "http://apis.naver.com";
                thumbDomain = "http://thumb.nphoto.naver.com";
                officeDomain = "http://viewer.ndrive.naver.com";
                contactDomain = "http://api.contact.naver.com";
                g2nDomain = "http://g2n.naver.com";
                authDomain = "https://appauth.naver.com";
            }
        } else if (NDriveConfig.isNCS()) {
            if (NDriveConfig.isAlpha()) {
                mapiDomain = "https://alpha.mapi.ndrive.navercorp.com";
                cmsDomain = "https://alpha.mapi.ndrive.navercorp.com";
                emsDomain = "https://alpha.ndrive.navercorp.com";
                officeDomain = "https://qa-viewer.office.navercorp.com";
                contactDomain = "https://test.api.contact.navercorp.com";
            } else if (NDriveConfig.isStage()) {
                mapiDomain = "https://stage.mapi.ndrive.navercorp.com";
                cmsDomain = "https://stage.mapi.ndrive.navercorp.com";
                emsDomain = "https://stage.ndrive.navercorp.com";
                officeDomain = "https://st-viewer.office.navercorp.com";
                contactDomain = "https://api.contact.navercorp.com";
            } else if (NDriveConfig.isReal()) {
                mapiDomain = "https://mapi.ndrive.navercorp.com";
                cmsDomain = "https://mapi.ndrive.navercorp.com";
                emsDomain = "https://ndrive.navercorp.com";
                officeDomain = "https://viewer.office.navercorp.com";
                contactDomain = "https://api.contact.navercorp.com";
            }
        } else if (NDriveConfig.isNaverWorks()) {
            // The stage hosts in this service use a hyphenated form, which is why setCmsDomain()
            // rewrites a passed-in stage.mapi to stage-mapi when isNaverWorks() holds.
            if (NDriveConfig.isAlpha()) {
                mapiDomain = "https://alpha.mapi.drive.zalvirix.com";
                cmsDomain = "https://alpha.mapi.drive.zalvirix.com";
                emsDomain = "https://alpha.drive.zalvirix.com";
                officeDomain = "https://qa-viewer.drive.zalvirix.com";
                contactDomain = "https://test-api.contact.zalvirix.com";
            } else if (NDriveConfig.isStage()) {
                mapiDomain = "https://stage-mapi.drive.zalvirix.com";
                cmsDomain = "https://stage-mapi.drive.zalvirix.com";
                emsDomain = "https://stage.drive.zalvirix.com";
                officeDomain = "https://st-viewer.drive.zalvirix.com";
                contactDomain = "https://api.contact.zalvirix.com";
            } else if (NDriveConfig.isReal()) {
                mapiDomain = "https://mapi.drive.zalvirix.com";
                cmsDomain = "https://mapi.drive.zalvirix.com";
                emsDomain = "https://drive.zalvirix.com";
                officeDomain = "https://viewer.drive.zalvirix.com";
                contactDomain = "https://api.contact.zalvirix.com";
            }
        } else {
            // Reached when no service check holds; isInitialized stays false and the map has
            // already been cleared by init(), so getUrl() returns null for every key.
            throw new IllegalStateException("Domain is not set.");
        }
    }

    /**
     * Each value is the key appended to mapiDomain, so key /GetRegisterUserInfo.ndrive maps to
     * mapiDomain followed by that same path.
     */
    private static void addMAPIs() {
        urlMap.put("/GetRegisterUserInfo.ndrive", mapiDomain + "/GetRegisterUserInfo.ndrive");
        urlMap.put("/SetRegisterUserInfo.ndrive", mapiDomain + "/SetRegisterUserInfo.ndrive");
        urlMap.put("/DeleteDeviceInfo.ndrive", mapiDomain + "/DeleteDeviceInfo.ndrive");
    }

    /**
     * Called only from setCmsDomain(), after cmsDomain has been checked as non-empty and given a
     * scheme, so init() never adds these entries. Calling it again overwrites each key in place,
     * since HashMap.put replaces the value stored for an existing key.
     */
    private static void addCMSAPIs() {
        // isCmsDomainSet() tests for this key, so it must stay in this method for that check to
        // work.
        urlMap.put("/GetListCount.ndrive", cmsDomain + "/GetListCount.ndrive");
        urlMap.put("/GetList.ndrive", cmsDomain + "/GetList.ndrive");
        urlMap.put("/GetDiskSpace.ndrive", cmsDomain + "/GetDiskSpace.ndrive");
        urlMap.put("/GetProperty.ndrive", cmsDomain + "/GetProperty.ndrive");
        urlMap.put("/SetProperty.ndrive", cmsDomain + "/SetProperty.ndrive");
        urlMap.put("/MakeDirectory.ndrive", cmsDomain + "/MakeDirectory.ndrive");
        urlMap.put("/CheckDuplicate.ndrive", cmsDomain + "/CheckDuplicate.ndrive");
        urlMap.put("/DoCopy.ndrive", cmsDomain + "/DoCopy.ndrive");
        urlMap.put("/DoMove.ndrive", cmsDomain + "/DoMove.ndrive");
        urlMap.put("/DoDelete.ndrive", cmsDomain + "/DoDelete.ndrive");
        urlMap.put("/CheckUpload.ndrive", cmsDomain + "/CheckUpload.ndrive");
        urlMap.put("/DoUpload.ndrive", cmsDomain + "/DoUpload.ndrive");
        urlMap.put("/DoDownload.ndrive", cmsDomain + "/DoDownload.ndrive");
        urlMap.put("/DoSearchCount.ndrive", cmsDomain + "/DoSearchCount.ndrive");
        urlMap.put("/DoSearch.ndrive", cmsDomain + "/DoSearch.ndrive");
        urlMap.put("/GetMusicInfo.ndrive", cmsDomain + "/GetMusicInfo.ndrive");
        urlMap.put("/GetStatistics.ndrive", cmsDomain + "/GetStatistics.ndrive");
        urlMap.put("/GetStatisticsDetail.ndrive", cmsDomain + "/GetStatisticsDetail.ndrive");
        urlMap.put("/GetMusicListAllCount.ndrive", cmsDomain + "/GetMusicListAllCount.ndrive");
        urlMap.put("/GetMusicListAll.ndrive", cmsDomain + "/GetMusicListAll.ndrive");
        urlMap.put("/GetArtistListCount.ndrive", cmsDomain + "/GetArtistListCount.ndrive");
        urlMap.put("/GetArtistList.ndrive", cmsDomain + "/GetArtistList.ndrive");
        urlMap.put("/GetMusicListByArtistCount.ndrive", cmsDomain + "/GetMusicListByArtistCount.ndrive");
        urlMap.put("/GetMusicListByArtist.ndrive", cmsDomain + "/GetMusicListByArtist.ndrive");
        urlMap.put("/GetMusicAlbumListCount.ndrive", cmsDomain + "/GetMusicAlbumListCount.ndrive");
        urlMap.put("/GetMusicAlbumList.ndrive", cmsDomain + "/GetMusicAlbumList.ndrive");
        urlMap.put("/GetMusicListByAlbumCount.ndrive", cmsDomain + "/GetMusicListByAlbumCount.ndrive");
        urlMap.put("/GetMusicListByAlbum.ndrive", cmsDomain + "/GetMusicListByAlbum.ndrive");
        urlMap.put("/GetPhotoListAllCount.ndrive", cmsDomain + "/GetPhotoListAllCount.ndrive");
        urlMap.put("/GetPhotoListAll.ndrive", cmsDomain + "/GetPhotoListAll.ndrive");
        urlMap.put("/GetMovieListAllCount.ndrive", cmsDomain + "/GetMovieListAllCount.ndrive");
        urlMap.put("/GetMovieListAll.ndrive", cmsDomain + "/GetMovieListAll.ndrive");
        urlMap.put("/GetMovieDateListCount.ndrive", cmsDomain + "/GetMovieDateListCount.ndrive");
        urlMap.put("/GetMovieDateList.ndrive", cmsDomain + "/GetMovieDateList.ndrive");
        urlMap.put("/GetMovieListByDateCount.ndrive", cmsDomain + "/GetMovieListByDateCount.ndrive");
        urlMap.put("/GetMovieListByDate.ndrive", cmsDomain + "/GetMovieListByDate.ndrive");
        urlMap.put("/GetMovieMonthListCount.ndrive", cmsDomain + "/GetMovieMonthListCount.ndrive");
        urlMap.put("/GetMovieMonthList.ndrive", cmsDomain + "/GetMovieMonthList.ndrive");
        urlMap.put("/GetDocListAllCount.ndrive", cmsDomain + "/GetDocListAllCount.ndrive");
        urlMap.put("/GetDocListAll.ndrive", cmsDomain + "/GetDocListAll.ndrive");
        urlMap.put("/GetDocTypeList.ndrive", cmsDomain + "/GetDocTypeList.ndrive");
        urlMap.put("/GetDocListByTypeCount.ndrive", cmsDomain + "/GetDocListByTypeCount.ndrive");
        urlMap.put("/GetDocListByType.ndrive", cmsDomain + "/GetDocListByType.ndrive");
        urlMap.put("/GetVideoStreamingUrl.ndrive", cmsDomain + "/GetVideoStreamingUrl.ndrive");
        urlMap.put("/GetMusicLyric.ndrive", cmsDomain + "/GetMusicLyric.ndrive");
        urlMap.put("/GetWasteListCount.ndrive", cmsDomain + "/GetWasteListCount.ndrive");
        urlMap.put("/GetWasteList.ndrive", cmsDomain + "/GetWasteList.ndrive");
        urlMap.put("/GetRestore.ndrive", cmsDomain + "/GetRestore.ndrive");
        urlMap.put("/IsPhoneAuth.ndrive", cmsDomain + "/IsPhoneAuth.ndrive");
        urlMap.put("/SetWasteInfo.ndrive", cmsDomain + "/SetWasteInfo.ndrive");
        urlMap.put("/GetWasteInfo.ndrive", cmsDomain + "/GetWasteInfo.ndrive");
        urlMap.put("/DoDownloadByRn.ndrive", cmsDomain + "/DoDownloadByRn.ndrive");
        urlMap.put("/GetVersionListCount.ndrive", cmsDomain + "/GetVersionListCount.ndrive");
        urlMap.put("/GetVersionList.ndrive", cmsDomain + "/GetVersionList.ndrive");
        urlMap.put("/GetListExtensionCount.ndrive", cmsDomain + "/GetListExtensionCount.ndrive");
        urlMap.put("/GetListExtension.ndrive", cmsDomain + "/GetListExtension.ndrive");
        urlMap.put("/GetDomainConfig.ndrive", cmsDomain + "/GetDomainConfig.ndrive");
        urlMap.put("/GetUserInfo.ndrive", cmsDomain + "/GetUserInfo.ndrive");

        // 암호화 관련 api 는 항상 https 로 호출한다.
        if (StringUtils.startsWith(cmsDomain, "https://")) {
            urlMap.put("/Crypto/CheckFile.ndrive", cmsDomain + "/Crypto/CheckFile.ndrive");
            urlMap.put("/Crypto/Encryption.ndrive", cmsDomain + "/Crypto/Encryption.ndrive");
            urlMap.put("/Crypto/Decryption.ndrive", cmsDomain + "/Crypto/Decryption.ndrive");
        } else {
            urlMap.put("/Crypto/CheckFile.ndrive", "https://" + StringUtils.removeStart(cmsDomain, "http://") + "/Crypto/CheckFile.ndrive");
            urlMap.put("/Crypto/Decryption.ndrive", "https://" + StringUtils.removeStart(cmsDomain, "http://") + "/Crypto/Decryption.ndrive");
            urlMap.put("/Crypto/Encryption.ndrive", "https://" + StringUtils.removeStart(cmsDomain, "http://") + "/Crypto/Encryption.ndrive");
        }
    }

    /**
     * Registers the share, sharing-user, device, push and works endpoints on cmsDomain. Like
     * addCMSAPIs() it runs only from setCmsDomain(), so these keys are absent after init() or
     * resetCmsDomain() until a domain is set.
     */
    private static void addCmsShareApiUrls() {
        urlMap.put("/GetNewShareCount.ndrive", cmsDomain + "/GetNewShareCount.ndrive");
        urlMap.put("/AcceptShare.ndrive", cmsDomain + "/AcceptShare.ndrive");
        urlMap.put("/RejectShare.ndrive", cmsDomain + "/RejectShare.ndrive");
        urlMap.put("/CheckShareSubFolder.ndrive", cmsDomain + "/CheckShareSubFolder.ndrive");
        urlMap.put("/Share/GetSharedFolderListCount.ndrive", cmsDomain + "/Share/GetSharedFolderListCount.ndrive");
        urlMap.put("/Share/GetSharedFolderList.ndrive", cmsDomain + "/Share/GetSharedFolderList.ndrive");
        urlMap.put("/Share/GetListCount.ndrive", cmsDomain + "/Share/GetListCount.ndrive");
        urlMap.put("/Share/GetList.ndrive", cmsDomain + "/Share/GetList.ndrive");
        urlMap.put("/Share/MakeFolder.ndrive", cmsDomain + "/Share/MakeFolder.ndrive");
        urlMap.put("/Share/DoSharedDelete.ndrive", cmsDomain + "/Share/DoSharedDelete.ndrive");
        urlMap.put("/Share/CheckDuplicate.ndrive", cmsDomain + "/Share/CheckDuplicate.ndrive");
        urlMap.put("/Share/DoCopy.ndrive", cmsDomain + "/Share/DoCopy.ndrive");
        urlMap.put("/Share/CheckUpload.ndrive", cmsDomain + "/Share/CheckUpload.ndrive");
        urlMap.put("/Share/DoUpload.ndrive", cmsDomain + "/Share/DoUpload.ndrive");
        urlMap.put("/Share/GetFileDown.ndrive", cmsDomain + "/Share/GetFileDown.ndrive");
        urlMap.put("/Share/GetProperty.ndrive", cmsDomain + "/Share/GetProperty.ndrive");
        urlMap.put("/Share/SetProperty.ndrive", cmsDomain + "/Share/SetProperty.ndrive");
        urlMap.put("/Share/GetHistory.ndrive", cmsDomain + "/Share/GetHistory.ndrive");
        urlMap.put("/Share/DoRenameRoot.ndrive", cmsDomain + "/Share/DoRenameRoot.ndrive");
        urlMap.put("/GetSharingUserList.ndrive", cmsDomain + "/GetSharingUserList.ndrive");
        urlMap.put("/GetSharingUserListCount.ndrive", cmsDomain + "/GetSharingUserListCount.ndrive");
        urlMap.put("/RemoveSharingFolder.ndrive", cmsDomain + "/RemoveSharingFolder.ndrive");
        urlMap.put("/RemoveSharedFolder.ndrive", cmsDomain + "/RemoveSharedFolder.ndrive");
        urlMap.put("/GetSharedUserList.ndrive", cmsDomain + "/GetSharedUserList.ndrive");
        urlMap.put("/Share/GetNewShareAndSharedList.ndrive", cmsDomain + "/Share/GetNewShareAndSharedList.ndrive");
        urlMap.put("/UpdateDeviceInfo.ndrive", cmsDomain + "/UpdateDeviceInfo.ndrive");
        urlMap.put("/SetPushFlag.ndrive", cmsDomain + "/SetPushFlag.ndrive");
        urlMap.put("/GetPushFlag.ndrive", cmsDomain + "/GetPushFlag.ndrive");
        urlMap.put("/SetShareAgreeUserInfo.ndrive", cmsDomain + "/SetShareAgreeUserInfo.ndrive");
        urlMap.put("/ShareFolder.ndrive", cmsDomain + "/ShareFolder.ndrive");
        urlMap.put("/GetAlreadyShareUserList.ndrive", cmsDomain + "/GetAlreadyShareUserList.ndrive");
        urlMap.put("/ChangeUserOwnerShip.ndrive", cmsDomain + "/ChangeUserOwnerShip.ndrive");
        urlMap.put("/AddShareUser.ndrive", cmsDomain + "/AddShareUser.ndrive");
        urlMap.put("/DeleteShareUser.ndrive", cmsDomain + "/DeleteShareUser.ndrive");
        urlMap.put("/Share/GetFileDownByRn.ndrive", cmsDomain + "/Share/GetFileDownByRn.ndrive");
        urlMap.put("/Share/DoMove.ndrive", cmsDomain + "/Share/DoMove.ndrive");
        urlMap.put("/Share/SendMail.ndrive", cmsDomain + "/Share/SendMail.ndrive");
        urlMap.put("/Share/AlbumSendMail.ndrive", cmsDomain + "/Share/AlbumSendMail.ndrive");
        urlMap.put("/SetShareEnv.ndrive", cmsDomain + "/SetShareEnv.ndrive");
        urlMap.put("/GetShareEnv.ndrive", cmsDomain + "/GetShareEnv.ndrive");
        urlMap.put("/UpdateShareInvitation.ndrive", cmsDomain + "/UpdateShareInvitation.ndrive");
        urlMap.put("/Share/GetVideoStreamingUrl.ndrive", cmsDomain + "/Share/GetVideoStreamingUrl.ndrive");
        urlMap.put("/GetSharingFolderFileList.ndrive", cmsDomain + "/GetSharingFolderFileList.ndrive");
        urlMap.put("/GetSharingFolderFileListCount.ndrive", cmsDomain + "/GetSharingFolderFileListCount.ndrive");
        urlMap.put("/CheckShareUpperFolder.ndrive", cmsDomain + "/CheckShareUpperFolder.ndrive");
        urlMap.put("/GetShareToken.ndrive", cmsDomain + "/GetShareToken.ndrive");
        urlMap.put("/SetReadSharingFolder.ndrive", cmsDomain + "/SetReadSharingFolder.ndrive");
        urlMap.put("/Share/GetMusicInfo.ndrive", cmsDomain + "/Share/GetMusicInfo.ndrive");
        urlMap.put("/Share/GetMusicLyric.ndrive", cmsDomain + "/Share/GetMusicLyric.ndrive");
        urlMap.put("/Works/GetWorksList.ndrive", cmsDomain + "/Works/GetWorksList.ndrive");
        urlMap.put("/Works/GetWorksInfo.ndrive", cmsDomain + "/Works/GetWorksInfo.ndrive");
        urlMap.put("/Share/GetVersionListCount.ndrive", cmsDomain + "/Share/GetVersionListCount.ndrive");
        urlMap.put("/Share/GetVersionList.ndrive", cmsDomain + "/Share/GetVersionList.ndrive");
        urlMap.put("/Share/GetListExtensionCount.ndrive", cmsDomain + "/Share/GetListExtensionCount.ndrive");
        urlMap.put("/Share/GetListExtension.ndrive", cmsDomain + "/Share/GetListExtension.ndrive");
    }

    /**
     * Registers the .nhn endpoints on emsDomain, grouped by the path segment after /api (general,
     * pay, memo, noti, files, share, works, bookmark, event), plus one /xapi session entry.
     */
    private static void addEMSAPIs() {
        urlMap.put("/api/general/setLastAutoUploadTime.nhn", emsDomain + "/api/general/setLastAutoUploadTime.nhn");
        urlMap.put("/api/general/setUserForAutoUpload.nhn", emsDomain + "/api/general/setUserForAutoUpload.nhn");
        urlMap.put("/api/general/getUserForAutoUpload.nhn", emsDomain + "/api/general/getUserForAutoUpload.nhn");
        urlMap.put("/api/general/setAutoUploadStatus.nhn", emsDomain + "/api/general/setAutoUploadStatus.nhn");
        urlMap.put("/api/general/setTransferStatus.nhn", emsDomain + "/api/general/setTransferStatus.nhn");
        urlMap.put("/api/general/setPhotoUploaderWidget.nhn", emsDomain + "/api/general/setPhotoUploaderWidget.nhn");
        urlMap.put("/api/general/getNoticePush.nhn", emsDomain + "/api/general/getNoticePush.nhn");
        urlMap.put("/api/general/setNoticePush.nhn", emsDomain + "/api/general/setNoticePush.nhn");
        urlMap.put("/api/general/registerIndexedFolderList.nhn", emsDomain + "/api/general/registerIndexedFolderList.nhn");
        urlMap.put("/api/works/registerIndexedFolderList.nhn", emsDomain + "/api/works/registerIndexedFolderList.nhn");
        urlMap.put("/xapi/general/availableSessionInfo.nhn", emsDomain + "/xapi/general/availableSessionInfo.nhn");
        urlMap.put("/api/pay/getPayUserInfo.nhn", emsDomain + "/api/pay/getPayUserInfo.nhn");
        urlMap.put("/api/memo/writeMemo.nhn", emsDomain + "/api/memo/writeMemo.nhn");
        urlMap.put("/api/memo/deleteMemo.nhn", emsDomain + "/api/memo/deleteMemo.nhn");
        urlMap.put("/api/memo/deleteReply.nhn", emsDomain + "/api/memo/deleteReply.nhn");
        urlMap.put("/api/memo/selectMemo.nhn", emsDomain + "/api/memo/selectMemo.nhn");
        urlMap.put("/api/memo/getShareMemoCount.nhn", emsDomain + "/api/memo/getShareMemoCount.nhn");
        // noti
        urlMap.put("/api/noti/appRetrieveIntegratedNoti.nhn", emsDomain + "/api/noti/appRetrieveIntegratedNoti.nhn");
        urlMap.put("/api/noti/appCountIntegratedNoti.nhn", emsDomain + "/api/noti/appCountIntegratedNoti.nhn");
        urlMap.put("/api/noti/appReadSingleNoti.nhn", emsDomain + "/api/noti/appReadSingleNoti.nhn");
        urlMap.put("/api/noti/appDeleteSingleNoti.nhn", emsDomain + "/api/noti/appDeleteSingleNoti.nhn");
        urlMap.put("/api/noti/appDeleteAllReadNoti.nhn", emsDomain + "/api/noti/appDeleteAllReadNoti.nhn");
        // upload
        urlMap.put("/api/files/uploadfiles.nhn", emsDomain + "/api/files/uploadfiles.nhn");
        // link
        urlMap.put("/api/files/createFileLink.nhn", emsDomain + "/api/files/createFileLink.nhn");
        urlMap.put("/api/files/removeFileLink.nhn", emsDomain + "/api/files/removeFileLink.nhn");
        urlMap.put("/api/files/getFileLinkInfo.nhn", emsDomain + "/api/files/getFileLinkInfo.nhn");
        // 공유속성
        urlMap.put("/api/share/clearSharingFolder.nhn", emsDomain + "/api/share/clearSharingFolder.nhn");
        urlMap.put("/api/share/changePasswd.nhn", emsDomain + "/api/share/changePasswd.nhn");
        urlMap.put("/api/share/getUrlShareProperty.nhn", emsDomain + "/api/share/getUrlShareProperty.nhn");
        urlMap.put("/api/share/findAutoContact.nhn", emsDomain + "/api/share/findAutoContact.nhn");
        urlMap.put("/api/share/findUserToContact.nhn", emsDomain + "/api/share/findUserToContact.nhn");
        urlMap.put("/api/works/findMyEmailNGroup.nhn", emsDomain + "/api/works/findMyEmailNGroup.nhn");
        urlMap.put("/api/share/getUser.nhn", emsDomain + "/api/share/getUser.nhn");
        urlMap.put("/api/works/getWorksMemberList.nhn", emsDomain + "/api/works/getWorksMemberList.nhn");
        // bookmark
        urlMap.put("/api/bookmark/getBookmarkList.nhn", emsDomain + "/api/bookmark/getBookmarkList.nhn");
        urlMap.put("/api/bookmark/setBookmark.nhn", emsDomain + "/api/bookmark/setBookmark.nhn");
        urlMap.put("/api/bookmark/resetBookmark.nhn", emsDomain + "/api/bookmark/resetBookmark.nhn");
        urlMap.put("/api/bookmark/getRecentPage.nhn", emsDomain + "/api/bookmark/getRecentPage.nhn");
        urlMap.put("/api/bookmark/setRecentPage.nhn", emsDomain + "/api/bookmark/setRecentPage.nhn");
        // event
        urlMap.put("/api/event/getEventInfo.nhn", emsDomain + "/api/event/getEventInfo.nhn");
    }

    /**
     * Registers photo endpoints, some under /mobileapps and most under /ndrivemobileapps, with
     * .xml or .json suffixes; the values use photoDomain, which only the isNaver() branches of
     * initDomains() assign.
     */
    private static void addPhotoApis() {
        urlMap.put("/mobileapps/nphoto/dateAlbum_getDayAlbumList.xml", photoDomain + "/mobileapps/nphoto/dateAlbum_getDayAlbumList.xml");
        urlMap.put("/mobileapps/nphoto/dateTreeNavigation_getYears.xml", photoDomain + "/mobileapps/nphoto/dateTreeNavigation_getYears.xml");
        urlMap.put("/mobileapps/nphoto/dateAlbum_getImageList.xml", photoDomain + "/mobileapps/nphoto/dateAlbum_getImageList.xml");
        urlMap.put("/ndrivemobileapps/nphoto/dateTreeNavigation_getMonthsAll.xml", photoDomain + "/ndrivemobileapps/nphoto/dateTreeNavigation_getMonthsAll.xml");
        urlMap.put("/ndrivemobileapps/nphoto/dateTreeNavigation_getAllDays.xml", photoDomain + "/ndrivemobileapps/nphoto/dateTreeNavigation_getAllDays.xml");
        urlMap.put("/mobileapps/nphoto/shareAlbum_getUpdatedAndWaitingAlbumCount.xml", photoDomain + "/mobileapps/nphoto/shareAlbum_getUpdatedAndWaitingAlbumCount.xml");
        urlMap.put("/ndrivemobileapps/nphoto/shareUserReq_accept.xml", photoDomain + "/ndrivemobileapps/nphoto/shareUserReq_accept.xml");
        urlMap.put("/ndrivemobileapps/nphoto/shareAlbum_getSharedAlbumList.xml", photoDomain + "/ndrivemobileapps/nphoto/shareAlbum_getSharedAlbumList.xml");
        urlMap.put("/ndrivemobileapps/nphoto/shareAlbum_getSharingAlbumList.xml", photoDomain + "/ndrivemobileapps/nphoto/shareAlbum_getSharingAlbumList.xml");
        urlMap.put("/ndrivemobileapps/nphoto/shareMangerInfo_getAlbumSharingProperty.xml", photoDomain + "/ndrivemobileapps/nphoto/shareMangerInfo_getAlbumSharingProperty.xml");
        urlMap.put("/ndrivemobileapps/nphoto/share_clearSharingAlbum.xml", photoDomain + "/ndrivemobileapps/nphoto/share_clearSharingAlbum.xml");
        urlMap.put("/ndrivemobileapps/nphoto/shareUserReq_clearSharedAlbum.xml", photoDomain + "/ndrivemobileapps/nphoto/shareUserReq_clearSharedAlbum.xml");
        urlMap.put("/ndrivemobileapps/nphoto/ndriveFolder_getList.xml", photoDomain + "/ndrivemobileapps/nphoto/ndriveFolder_getList.xml");
        urlMap.put("/ndrivemobileapps/nphoto/ndriveFolder_getNdriveFolderList.xml", photoDomain + "/ndrivemobileapps/nphoto/ndriveFolder_getNdriveFolderList.xml");
        urlMap.put("/ndrivemobileapps/nphoto/clusterAlbum_getAlbumList.json", photoDomain + "/ndrivemobileapps/nphoto/clusterAlbum_getAlbumList.json");
        urlMap.put("/ndrivemobileapps/nphoto/flashback_getAlbumList.json", photoDomain + "/ndrivemobileapps/nphoto/flashback_getAlbumList.json");
        urlMap.put("/ndrivemobileapps/nphoto/clusterAlbum_getImageList.json", photoDomain + "/ndrivemobileapps/nphoto/clusterAlbum_getImageList.json");
        urlMap.put("/ndrivemobileapps/nphoto/clusterAlbum_getUpdateCount.json", photoDomain + "/ndrivemobileapps/nphoto/clusterAlbum_getUpdateCount.json");
        urlMap.put("/ndrivemobileapps/nphoto/image_getInfo.xml", photoDomain + "/ndrivemobileapps/nphoto/image_getInfo.xml");
        urlMap.put("/mobileapps/nphoto/image_getAllUploadImageList.xml", photoDomain + "/mobileapps/nphoto/image_getAllUploadImageList.xml");
        urlMap.put("/ndrivemobileapps/nphoto/image_getTotalImageCount.xml", photoDomain + "/ndrivemobileapps/nphoto/image_getTotalImageCount.xml");
        urlMap.put("/ndrivemobileapps/nphoto/ImageProperty_getImageInfo.xml", photoDomain + "/ndrivemobileapps/nphoto/ImageProperty_getImageInfo.xml");
        urlMap.put("/ndrivemobileapps/nphoto/imageRotate_rotate.xml", photoDomain + "/ndrivemobileapps/nphoto/imageRotate_rotate.xml");
        urlMap.put("/ndrivemobileapps/nphoto/myAlbum_getMyAlbumList.xml", photoDomain + "/ndrivemobileapps/nphoto/myAlbum_getMyAlbumList.xml");
        urlMap.put("/ndrivemobileapps/nphoto/myAlbum_getSharedAlbumList.xml", photoDomain + "/ndrivemobileapps/nphoto/myAlbum_getSharedAlbumList.xml");
        urlMap.put("/ndrivemobileapps/nphoto/myAlbum_getAlbumImageList.xml", photoDomain + "/ndrivemobileapps/nphoto/myAlbum_getAlbumImageList.xml");
        urlMap.put("/ndrivemobileapps/nphoto/myAlbum_getAlbumShareInfo.xml", photoDomain + "/ndrivemobileapps/nphoto/myAlbum_getAlbumShareInfo.xml");
        urlMap.put("/ndrivemobileapps/nphoto/myAlbum_getSharedAlbumDownloadUrl.xml", photoDomain + "/ndrivemobileapps/nphoto/myAlbum_getSharedAlbumDownloadUrl.xml");
        urlMap.put("/ndrivemobileapps/nphoto/shareComment_getCommentCount.xml", photoDomain + "/ndrivemobileapps/nphoto/shareComment_getCommentCount.xml");
        urlMap.put("/ndrivemobileapps/nphoto/shareComment_getCommentList.xml", photoDomain + "/ndrivemobileapps/nphoto/shareComment_getCommentList.xml");
        urlMap.put("/ndrivemobileapps/nphoto/shareComment_writeComment.xml", photoDomain + "/ndrivemobileapps/nphoto/shareComment_writeComment.xml");
        urlMap.put("/ndrivemobileapps/nphoto/shareComment_removeComment.xml", photoDomain + "/ndrivemobileapps/nphoto/shareComment_removeComment.xml");
        urlMap.put("/mobileapps/nphoto/member_getInitData.xml", photoDomain + "/mobileapps/nphoto/member_getInitData.xml");
        urlMap.put("/ndrivemobileapps/nphoto/myAlbum_excludeImage.xml", photoDomain + "/ndrivemobileapps/nphoto/myAlbum_excludeImage.xml");
        urlMap.put("/ndrivemobileapps/nphoto/delete_deleteImage.xml", photoDomain + "/ndrivemobileapps/nphoto/delete_deleteImage.xml");
        urlMap.put("/ndrivemobileapps/nphoto/delete_deleteAlbum.xml", photoDomain + "/ndrivemobileapps/nphoto/delete_deleteAlbum.xml");
        urlMap.put("/ndrivemobileapps/nphoto/search_getConfig.xml", photoDomain + "/ndrivemobileapps/nphoto/search_getConfig.xml");
        urlMap.put("/ndrivemobileapps/nphoto/search_getTotalImageCount.xml", photoDomain + "/ndrivemobileapps/nphoto/search_getTotalImageCount.xml");
        urlMap.put("/ndrivemobileapps/nphoto/search_getImageList.xml", photoDomain + "/ndrivemobileapps/nphoto/search_getImageList.xml");
    }

    /**
     * Registers a single office viewer entry on officeDomain.
     */
    private static void addOfficeAPIs() {
        urlMap.put("/viewer.nhn", officeDomain + "/viewer.nhn");
    }

    private static void addContactAPIs() {
        // This key carries a query string, so getUrl() callers must pass the path with
        // ?m=myContactInfo exactly as written to find it.
        urlMap.put("/mobile/contact.nhn?m=myContactInfo", contactDomain + "/mobile/contact.nhn?m=myContactInfo");
        urlMap.put("/mobile/mainContact.nhn", contactDomain + "/mobile/mainContact.nhn");
        urlMap.put("/mobile/searchContact.nhn", contactDomain + "/mobile/searchContact.nhn");
    }

    private static void addOtherAPIs() {
        // The access-token entry uses g2nDomain and the token entry uses authDomain; both fields
        // are assigned only by the isNaver() branches of initDomains(), where the auth host is the
        // same at all three stages.
        urlMap.put("/upload/getAccessToken.json", g2nDomain + "/upload/getAccessToken.json");
        urlMap.put("/getToken.nhn", authDomain + "/getToken.nhn");
        // These two entries are keyed by their full absolute URL and map to themselves, so they
        // depend on no domain field or stage; one uses http and the other https.
        urlMap.put("http://nid.naver.com/iasystem/mobile_session.nhn", "http://nid.naver.com/iasystem/mobile_session.nhn");
        urlMap.put("https://nid.naver.com/iasystem/mobile_pop.nhn", "https://nid.naver.com/iasystem/mobile_pop.nhn");
    }

    /**
     * Checks the map rather than the cmsDomain field, because initDomains() already gives
     * cmsDomain a stage default, so the field is non-null even before setCmsDomain(). The key is
     * put only by addCMSAPIs(), so this returns true after the first successful setCmsDomain() and
     * false again after resetCmsDomain(), whose init() clears the map.
     */
    public static boolean isCmsDomainSet() {
        return urlMap.containsKey("/GetListCount.ndrive");
    }

    /**
     * Returns the stage default from initDomains() until setCmsDomain() runs, then the
     * scheme-prefixed value passed in; it is null before the first init().
     */
    public static String getCmsDomain() {
        return cmsDomain;
    }

    /**
     * Replaces the cms domain and then registers the cms and share entries on it. The URL values
     * are built at this moment, so the new domain affects only entries added here and what
     * getThumbnailDomain() returns for isNCS() and isNaverWorks(). Call it after init(), because
     * an init() that has not yet run clears the map and would drop these entries.
     */
    public static void setCmsDomain(String domain) {
        // An empty or null domain is rejected before any field changes. The log records the
        // currently stored cmsDomain, not the rejected argument.
        if (StringUtils.isEmpty(domain)) {
            NeloLog.error("CMS_DOMAIN", String.format("CmsDomain is %s", cmsDomain));
            throw new IllegalArgumentException("domain is not valid");
        }
        // For isNaverWorks() only, every occurrence of stage.mapi is rewritten to stage-mapi, the
        // hyphenated host form that initDomains() uses for that service's stage.
        if (StringUtils.contains(domain, "stage.mapi") && NDriveConfig.isNaverWorks()) {
            domain = StringUtils.replace(domain, "stage.mapi", "stage-mapi");
        }
        if (NDriveConfig.isNaver()) {
            if (NDriveConfig.isReal()) {
                cmsDomain = StringUtils.prependIfMissingIgnoreCase(domain, "http://");
            } else {
                cmsDomain = StringUtils.prependIfMissingIgnoreCase(domain, "http://");
            }
        } else {
            if (NDriveConfig.isNCS() || NDriveConfig.isNaverWorks()) {
                cmsDomain = StringUtils.prependIfMissingIgnoreCase(domain, "https://");
            } else {
                cmsDomain = StringUtils.prependIfMissingIgnoreCase(domain, "http://");
            }
        }

        // Both must run after cmsDomain is assigned, since each value is concatenated from the
        // field at put time.
        addCMSAPIs();
        addCmsShareApiUrls();
    }

    /**
     * Nulls cmsDomain and clears the flag so init() runs fully again: the map is rebuilt without
     * cms or share entries, and cmsDomain receives its stage default. Nulling first means that if
     * initDomains() assigns nothing because no stage check holds, the field ends null instead of
     * keeping the previously set domain. A thumb domain from setThumbnailDomain() is replaced only
     * where initDomains() assigns thumbDomain, which is in the isNaver() branches.
     */
    public static void resetCmsDomain() {
        cmsDomain = null;
        isInitialized = false;
        init();
    }

    /**
     * For isNCS() and isNaverWorks() the cms domain serves as the thumbnail host, since
     * initDomains() assigns no thumbDomain for those services. For isNaver() it returns
     * thumbDomain, either its stage default or a value from setThumbnailDomain().
     */
    public static String getThumbnailDomain() {
        return (NDriveConfig.isNCS() || NDriveConfig.isNaverWorks()) ? cmsDomain : thumbDomain;
    }

    public static void setThumbnailDomain(String domain) {
        if (StringUtils.isEmpty(domain)) {
            throw new IllegalArgumentException("domain is not valid");
        }
        if (NDriveConfig.isNaver()) {
            thumbDomain = StringUtils.prependIfMissingIgnoreCase(domain, "http://");
        } else {
            if (NDriveConfig.isNCS() || NDriveConfig.isNaverWorks()) {
                thumbDomain = StringUtils.prependIfMissingIgnoreCase(domain, "https://");
            } else {
                thumbDomain = StringUtils.prependIfMissingIgnoreCase(domain, "http://");
            }
        }
    }

    /**
     * Looks up the absolute URL by its registered key, which for most entries is the path part of
     * that URL. It returns null for an unknown key, for every key before init(), and for cms or
     * share keys until setCmsDomain() has run.
     */
    public static String getUrl(String key) {
        return urlMap.get(key);
    }

    /**
     * Returns the value assigned by the isNaver() branches of initDomains(), or null if init() has
     * not run; nothing else in this class changes it.
     */
    public static String getPhotoDomain() {
        return photoDomain;
    }
}
