package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

/**
 * App-wide settings in the "settings" file. Each getter casts to the type its setter writes, so a
 * key must always hold one type. For example, an Integer read through a Long cast throws
 * ClassCastException.
 */
public class SettingsPreferences extends BasePreferences
{
    private final static String PREF_NAME = "settings";
    private static SettingsPreferences instance;

    private final static String KEY_SELECT_MOVIE_PLAYER = "select_movie_player";
    private final static String KEY_PHOTO_VIEWER_SCALE_TYPE = "photo_viewer_scale_type";
    private final static String KEY_PASSCODE_LOCK = "passcode_lock";    // 패스코드 사용 (on/off)
    private final static String KEY_PASSCODE_LOCK_SUCCESS_TIME = "passcode_lock_success_time"; // 패스코드 통과 시간
    private final static String KEY_PASSCODE_SHOW_STATE = "passcode_show_state";

    private final static String KEY_AUTO_UPLOAD = "auto_upload";
    private final static String KEY_AUTO_UPLOAD_TARGET = "auto_upload_target";
    private final static String KEY_EXCLUDE_AUTO_UPLOAD_FOLDERS = "exclude_auto_upload_folders";
    private final static String KEY_AUTO_UPLOAD_ON_MOBILE = "auto_upload_on_mobile";
    private final static String KEY_AUTO_UPLOAD_START_DATE = "auto_upload_start_date";
    private final static String KEY_AUTO_UPLOAD_START_DATE_TYPE = "auto_upload_start_date_type";
    private final static String KEY_AUTO_UPLOAD_LAST_UPDATE_TIME = "auto_upload_last_update_time";
    private final static String KEY_UPLOAD_COUNT = "upload_count";
    private final static String KEY_UPLOAD_SIZE = "upload_size";
    
    private final static String KEY_MOVIE_SUBTITLE = "movie_subtitle";
    
    private final static String KEY_INVITE_NOTI = "invite_noti";
    private final static String KEY_NOTICE_NOTI = "notice_noti";
    private final static String KEY_SHOW_POPUP_NOTI = "show_popup_noti";
    private final static String KEY_NO_SOUND_NOTI = "no_sound_noti";
    
    private final static String KEY_USED_SPACE = "used_space";
    private final static String KEY_TOTAL_SPACE = "total_space";
    /**
     * The saved key string does not match the constant name. Keep it as is, or existing values
     * will no longer be found.
     */
    private final static String KEY_PAYMENT_REMAINED_DAYS = "size_expire_data";
    
    private final static String KEY_AUTO_ACCEPT_INVITATIONS = "auto_accept_invitations";
    
    private final static String KEY_USE_MOBILE_NETWORK = "use_mobile_network";

    // 업로드 폴더 설정
    private final static String KEY_STORAGE_FOLDER_PATH = "storage_folder_path"; // 저장 시 기본 경로

    // 외부 오피스 뷰어
    private final static String KEY_DEFAULT_DOCS_VIEWER = "default_docs_viewer";

    // 뮤직 플레이어 반복
    private final static String KEY_MUSIC_PLAYER_REPEAT = "music_player_repeat";
    private final static String SHOW_1TB_BANNER = "show_1tb_banner";
    private final static String SHOW_1TB_BANNER_ATTACH = "show_1tb_banner_attach";
    private final static String SHOW_1TB_BANNER_UPLOAD = "show_1tb_banner_upload";

    private final static String KEY_FIRST_SCREEN = "set_first_screen";
    /**
     * Values for setDefaultDocumentsViewer. 0 is also what getDefaultDocumentsViewer returns when
     * nothing is set.
     */
    public final static int NO_DEFAULT_DOCS_VIEWER = 0;
    public final static int NAVER_OFFICE = 1;
    public final static int OTHER_DOCS_VIEWER = 2;

    private final static String KEY_LAST_OPENED_GROUP_LIST = "last_opened_group_list";

    /**
     * Built once from the first context given. Later context arguments are ignored.
     */
    public static SettingsPreferences getInstance(Context context)
    {
        if(instance == null) {
            instance = new SettingsPreferences(context, PREF_NAME);
        }
        return instance;
    }
    
    private SettingsPreferences(Context context, String name)
    {
        super(context, name);
    }

    // ------------------------ 파일 자동 업로드 관련 저장 정보 ------------------------ //

    /**
     * 파일 자동업로드 여부를 반환합니다. [기본값 : false(사용안함)]
     */
    public boolean getAutoUpload()
    {
        return (Boolean)get(KEY_AUTO_UPLOAD, false);
    }

    /**
     * 파일 자동업로드 여부를 설정합니다. [true : 사용, false : 사용안함]
     * @param value
     */
    public void setAutoUpload(boolean value)
    {
        put(KEY_AUTO_UPLOAD, value);
    }

    /**
     * 파일 자동업로드 대상을 반환합니다. [기본값 : 101]
     */
    public int getAutoUploadTarget()
    {
        return (Integer)get(KEY_AUTO_UPLOAD_TARGET, 101);
    }

    /**
     * 파일 자동업로드 대상을 설정합니다.
     * @param value
     */
    public void setAutoUploadTarget(int value)
    {
        put(KEY_AUTO_UPLOAD_TARGET, value);
    }

    /**
     * 업로드에서 제외할 폴더 목록을 반환합니다. [ex : /Edit/.thumnail/:/Edit/.temp/] 
     * @return
     */
    public String getExcludeAutoUploadFolders()
    {
        return (String)get(KEY_EXCLUDE_AUTO_UPLOAD_FOLDERS);
    }
    
    /**
     * 업로드에서 제외할 폴더 목록을 설정합니다. [ex : /Edit/.thumnail/:/Edit/.temp/]
     * @param value
     */
    public void setExcludeAutoUploadFolders(String value)
    {
        put(KEY_EXCLUDE_AUTO_UPLOAD_FOLDERS, value);
    }
    
    /**
     * 모바일(데이터 사용) 환경에서의 자동업로드 여부를 반환합니다. [기본값 : false(사용안함)]
     */
    public boolean getAutoUploadOnMobile()
    {
        return (Boolean)get(KEY_AUTO_UPLOAD_ON_MOBILE, false);
    }

    /**
     * 모바일(데이터 사용) 환경에서의 자동업로드 여부를 설정합니다. [true : 사용, false : 사용안함]
     * @param value
     */
    public void setAutoUploadOnMobile(boolean value)
    {
        put(KEY_AUTO_UPLOAD_ON_MOBILE, value);
    }

    /**
     * 업로드 기준일자를 반환합니다. [기본값 : 0(1970년1월1일 00:00:00)]
     */
    public long getAutoUploadStartDate()
    {
        return (Long)get(KEY_AUTO_UPLOAD_START_DATE, 0L);
    }

    /**
     * 업로드 기준일자를 설정합니다.
     * @param value
     */
    public void setAutoUploadStartDate(long value)
    {
        put(KEY_AUTO_UPLOAD_START_DATE, value);
    }

    /**
     * 업로드 기준일자 타입을 반환합니다. [기본값 : 301]
     * @return
     */
    public int getAutoUploadStartDateType()
    {
        return (Integer)get(KEY_AUTO_UPLOAD_START_DATE_TYPE, 301);
    }

    /**
     * 업로드 기준일자 타입을 설정합니다.
     * @param value
     */
    public void setAutoUploadStartDateType(int value)
    {
        put(KEY_AUTO_UPLOAD_START_DATE_TYPE, value);
    }

    /**
     * 자동업로드를 실행한 마지막 시간을 가져옵니다. [기본값 : 0(1970년1월1일 00:00:00)]
     * @return
     */
    public long getAutoUploadLastUpdateTime()
    {
        return (Long)get(KEY_AUTO_UPLOAD_LAST_UPDATE_TIME, 0L);
    }

    /**
     * 자동업로드가 실행된 마지막 시간을 설정합니다.
     * @param value
     */
    public void setAutoUploadLastUpdateTime(long value)
    {
        put(KEY_AUTO_UPLOAD_LAST_UPDATE_TIME, value);
    }
    
    /**
     * 업로드 크기 제한 설정 여부를 반환합니다.
     */
    public boolean hasSetUploadSize()
    {
        // This is a presence test. It is true once setUploadSize has run, even with a value equal
        // to the 204 default.
        return contains(KEY_UPLOAD_SIZE);
    }
    
    /**
     * 이미지 업로드시 px 제한값을 반환합니다. [기본값 : 204]
     */
    public int getUploadSize()
    {
        return (Integer)get(KEY_UPLOAD_SIZE, 204);
    }

    /**
     * 이미지 업로드시 px 제한값을 설정합니다.
     * @param value
     */
    public void setUploadSize(int value)
    {
        put(KEY_UPLOAD_SIZE, value);
    }
    
    /**
     * 기본 업로드 사이즈를 사용자 및 유/무료 상태별로 설정한다.
     * 업로드사이즈 설정이 없을 때, 이전 앱 버전 정보가 있고 현재 버전과 다르면 기본사이즈를 FULL(203)로 설정하고,
     * 이전 앱 버전 정보가 없을경우 1. 무료사용자는 SMALL(204)로, 2. 유료사용자는 FULL(203)로 설정
     * @param context
     */
    public static void setDefaultUploadSizeIfNeeded(Context context) {
        // A null context makes this a no-op.
        if(context != null) {  
            SettingsPreferences settingsPreferences = SettingsPreferences.getInstance(context);

            // Runs only while no size is stored. Any write below sends later calls to the else
            // branch.
            if(!settingsPreferences.hasSetUploadSize()) {    //업로드 사이즈 설정 이력 없는 경우
                // This method only reads the stored app version and never updates it.
                String ndriveApp = AppPreferences.getInstance(context).getAppVersion();
                final String ndriveVersion = VersionUtils.getVersionName(context);
                // An empty stored version counts as first run: paid users get 203, others 204. A
                // different version gets 203. If the stored version equals the running one,
                // nothing is written and getUploadSize keeps returning 204.
                if(StringUtils.isEmpty(ndriveApp)) {  
                    if (UserPreferences.getInstance(context).isPaidUser()) {
                        //최초 실행시, 유료유저는 원본사이즈
                        settingsPreferences.setUploadSize(203);
                    } else {
                        settingsPreferences.setUploadSize(204);
                    }
                } else if(!ndriveApp.equals(ndriveVersion)) {
                    //업데이트후 처음 한번만 접근하는 곳, 권한 상관 없이 원본사이즈
                    settingsPreferences.setUploadSize(203);
                }
                
            } else {
                //업로드 사이즈 설정 이력이 있으면 '업로드 사이즈 변경 안내'를 표시된 것으로 처리
                if (AppFirstRunPreferences.getInstance(context).shouldShowUploadSizeChanged()) {
                    // Once a size exists, the upload-size-changed notice is marked as shown. The
                    // check skips a redundant write.
                    AppFirstRunPreferences.getInstance(context).setUploadSizeChangedIsShown();
                }    
            }    
        }
    }

    /**
     * 한번에 업로드 최대 파일 개수를 반환한다. [기본값 : 602]
     * @return
     */
    public int getUploadCount()
    {
        return (Integer)get(KEY_UPLOAD_COUNT, 602);
    }

    /**
     * 한번에 업로드 가능한 최대 개수를 설정합니다.
     * @param value
     */
    public void setUploadCount(int value)
    {
        put(KEY_UPLOAD_COUNT, value);
    }

    // ------------------------ 알림 ------------------------ //

    /**
     * 공유 푸시 알림 여부를 반환합니다. [기본값 : false(미수신)]
     */
    public boolean getSharePush()
    {
        return (Boolean)get(KEY_INVITE_NOTI, false);
    }
    
    /**
     * 공유 푸시 알림 여부를 설정합니다. [true : 수신, false : 미수신]
     * @param value
     */
    public void setSharePush(boolean value)
    {
        put(KEY_INVITE_NOTI, value);
    }
    
    /**
     * getSharePush returns false both when never set and when explicitly false. This tells the two
     * cases apart.
     */
    public boolean hasSetSharePush()
    {
        return contains(KEY_INVITE_NOTI);
    }

    /**
     * 공유 푸시 알림 여부를 삭제한다.
     */
    public void removeSharePush()
    {
        // Afterwards getSharePush falls back to false and hasSetSharePush is false again.
        remove(KEY_INVITE_NOTI);
    }

    /**
     * 공지 푸시 알림 여부를 반환합니다. [기본값 : true(수신)]
     */
    public boolean getNoticePush()
    {
        return (Boolean)get(KEY_NOTICE_NOTI, true);
    }
    
    /**
     * 공지 푸시 알림 여부를 설정합니다. [true : 수신, false : 미수신]
     * @param value
     */
    public void setNoticePush(boolean value)
    {
        put(KEY_NOTICE_NOTI, value);
    }

    /**
     * getNoticePush defaults to true, so only this shows whether true was explicitly chosen.
     */
    public boolean hasSetNoticePush()
    {
        return contains(KEY_NOTICE_NOTI);
    }

    /**
     * 공지 푸시 알림 여부를 삭제한다.
     */
    public void removeNoticePush()
    {
        // Afterwards getNoticePush falls back to true.
        remove(KEY_NOTICE_NOTI);
    }
    
    /**
     * 새 소식('알림' 메뉴) 존재여부에 따라, 팝업 표시 여부를 반환합니다. [기본값 : true(표시함)]
     */
    public boolean getShowNoti()
    {
        return (Boolean)get(KEY_SHOW_POPUP_NOTI, true);
    }

    /**
     * 새 소식('알림' 메뉴) 존재여부에 따라, 팝업 표시 여부를 설정합니다. [true : 수신, false : 미수신]
     * @param vale
     */
    public void setShowNoti(boolean vale)
    {
        put(KEY_SHOW_POPUP_NOTI, vale);
    }

    /**
     * 소리 없는 알림의 수신 여부를 반환합니다. [기본값 : false(듣기)]
     */
    public boolean getNoSoundNoti()
    {
        return (Boolean)get(KEY_NO_SOUND_NOTI, false);
    }

    /**
     * 소리 없는 알림의 수신 여부를 설정합니다. [true : 듣기, false : 그만듣기]
     * @param value
     */
    public void setNoSoundNoti(boolean value)
    {
        put(KEY_NO_SOUND_NOTI, value);
    }

    // ------------------------ 기타 ------------------------ //

    /**
     * 데이터 사용를 사용할수 있는지 여부를 반환합니다. [기본값 : false(미사용)]
     */
    public boolean getUseMobileNetwork()
    {
        return (Boolean)get(KEY_USE_MOBILE_NETWORK, false);
    }
    
    /**
     * 데이터 사용 여부를 설정합니다. [true : 사용, false : 미사용]
     * @param value
     */
    public void setUseMobileNetwork(boolean value)
    {
        put(KEY_USE_MOBILE_NETWORK, value);
    }

    /**
     * 사용중인 저장공간을 반환합니다. [기본값 : 0 B]
     */
    public long getUsedSpace()
    {
        return (Long)get(KEY_USED_SPACE, 0L);
    }

    /**
     * 사용중인 저장공간을 설정합니다.
     * @param value
     */
    public void setUsedSpace(long value)
    {
        put(KEY_USED_SPACE, value);
    }

    /**
     * 전체 저장공간을 반환합니다. [기본값 : 0 B]
     */
    public long getTotalSpace()
    {
        return (Long)get(KEY_TOTAL_SPACE, 0L);
    }

    /**
     * 전체 저장공간을 설정합니다.
     * @param value
     */
    public void setTotalSpace(long value)
    {
        put(KEY_TOTAL_SPACE, value);
    }

    public long getPaymentRemainedDays()
    {
        return (Long)get(KEY_PAYMENT_REMAINED_DAYS, 0L);
    }
    
    public void setPaymentRemainedDays(long value)
    {
        put(KEY_PAYMENT_REMAINED_DAYS, value);
    }

    /**
     * 미디어 스트리밍 서비스 자막 사용 여부를 반환합니다. [기본값 : true(사용)]
     */
    public boolean getMovieSubtitle()
    {
        return (Boolean)get(KEY_MOVIE_SUBTITLE, true);
    }

    /**
     * 미디어 스트리밍 서비스 자막 사용 여부를 설정합니다. [true : 사용, false : 사용안함]
     * @param value
     */
    public void setMovieSubtitle(boolean value)
    {
        put(KEY_MOVIE_SUBTITLE, value);
    }

    /**
     * 동영상 재생 플레이어를 반환합니다. [기본값 : 403]
     */
    public int getSelectMoviePlayer()
    {
        return (Integer)get(KEY_SELECT_MOVIE_PLAYER, 403);
    }
    
    /**
     * 동영상 재생 플레이어를 설정합니다.
     * @param value
     */
    public void setSelectMoviePlayer(int value)
    {
        put(KEY_SELECT_MOVIE_PLAYER, value);
    }

    /**
     * 패스코드 잠금 해제 여부를 반환합니다. [기본값 : false(해제)]
     */
    public boolean getPasscodeLock() {
        return (Boolean)get(KEY_PASSCODE_LOCK, false);
    }

    /**
     * 패스코드 잠금 해제 여부를 설정합니다. [true : 잠금 적용, false : 잠금 해제]
     * @param value
     */
    public void setPasscodeLock(boolean value) {
        put(KEY_PASSCODE_LOCK, value);
    }

    /**
     * 패스코드 인증 성공 시의 시간값을 milliseconds 단위로 반환합니다. [기본값 : 0]
     */
    public long getPasscodeLockSuccessTimeMillis() {
        return (Long)get(KEY_PASSCODE_LOCK_SUCCESS_TIME, 0L);
    }

    /**
     * 패스코드 인증 성공 시의 시간값을 milliseconds 단위로 설정합니다.
     * @param value
     */
    public void setPasscodeLockSuccessTimeMillis(long value) {
        put(KEY_PASSCODE_LOCK_SUCCESS_TIME, value);
    }

    /**
     * 패스코드 알럿창 표시 상태 값을 설정합니다.
     * @param isShow
     */
    public void setPassCodeShow(boolean isShow) {
        put(KEY_PASSCODE_SHOW_STATE, isShow);
    }

    /**
     * 패스코드 알럿창 표시 상태 값을 반환합니다.
     * @return
     */
    public boolean getPassCodeShow() {
        return (Boolean)get(KEY_PASSCODE_SHOW_STATE, false);
    }

    /**
     * 공유 자동수락 설정 여부를 반환합니다. [기본값 : false(미사용)]
     */
    public boolean getAutoAcceptInvitations()
    {
        return (Boolean)get(KEY_AUTO_ACCEPT_INVITATIONS, false);
    }

    /**
     * 공유 자동수락 여부를 설정합니다. [true : 설정, false : 미설정]
     * @param value
     */
    public void setAutoAcceptInvitations(boolean value)
    {
        put(KEY_AUTO_ACCEPT_INVITATIONS, value);
    }

    // ------------------------ 사진 및 동영상 페이지 기능 ------------------------ //

    public void setPhotoViewerScaleType(int photoViewerScaleType) {
        put(KEY_PHOTO_VIEWER_SCALE_TYPE, photoViewerScaleType);
    }

    /**
     * 다운로드 권한이 없으면 저장된 값과 관계없이 기본값(501)을 반환합니다.
     */
    public int getPhotoViewerScaleType() {
        // Download permission is read from UserPreferences on every call. While it is missing, the
        // stored value is left untouched but 501 is returned. The stored value applies again once
        // permission returns.
        return UserPreferences.getInstance(context).hasDownloadAuth() ? (Integer) get(KEY_PHOTO_VIEWER_SCALE_TYPE, 501) : 501;
    }

    /**
     * 저장 시 기본 경로를 설정합니다.
     * @param folderPath
     */
    public void setStorageFolderPath(String folderPath) {
        put(KEY_STORAGE_FOLDER_PATH, folderPath);
    }

    /**
     * 저장 시 기본 경로를 반환합니다.
     */
    public String getStorageFolderPath() {
        // The explicit null default means callers must handle a missing storage path.
        return (String)get(KEY_STORAGE_FOLDER_PATH, null);
    }

    // ------------------------ 외부 오피스 문서 뷰어 기능 ------------------------ //

    /**
     * 외부 오피스 문서 뷰어를 설정합니다.
     * @param viewerType
     */
    public void setDefaultDocumentsViewer(int viewerType) {
        put(KEY_DEFAULT_DOCS_VIEWER, viewerType);
    }

    /**
     * 설정된 외부 오피스 문서 뷰어를 가져옵니다.
     * @return
     */
    public int getDefaultDocumentsViewer() {
        // The default 0 equals NO_DEFAULT_DOCS_VIEWER.
        return (Integer)get(KEY_DEFAULT_DOCS_VIEWER, 0);
    }

    public void setMusicPlayerRepeat(int type) {
        put(KEY_MUSIC_PLAYER_REPEAT, type);
    }

    public int getMusicPlayerRepeat() {
        // 0 when no repeat mode has been saved.
        return (Integer)get(KEY_MUSIC_PLAYER_REPEAT, 0);
    }

    public void setShow1TbBanner(boolean isShow){
        put(SHOW_1TB_BANNER, isShow);
    }

    public void setShow1TbBannerAttach(boolean isShow){
        put(SHOW_1TB_BANNER_ATTACH, isShow);
    }

    public void setShow1TbBannerUpload(boolean isShow){
        put(SHOW_1TB_BANNER_UPLOAD, isShow);
    }

    /**
     * The three banner flags are independent and all default to true. Each banner shows until its
     * own setter stores false.
     */
    public boolean getShow1TbBanner() {
        return (Boolean) get(SHOW_1TB_BANNER, true);
    }

    public boolean getShow1TbBannerAttach() {
        return (Boolean) get(SHOW_1TB_BANNER_ATTACH, true);
    }

    public boolean getShow1TbBannerUpload() {
        return (Boolean) get(SHOW_1TB_BANNER_UPLOAD, true);
    }

    /**
     * 첫화면 설정.
     */
    public void setFirstScreen(int firstScreen) {
        put(KEY_FIRST_SCREEN, firstScreen);
    }

    public int getFirstScreen() {
        // Falls back to 701 when no first screen has been chosen.
        return (Integer)get(KEY_FIRST_SCREEN, 701);
    }

    public void setLastOpenedGroupList(String lastOpenedGroupList) {
        put(KEY_LAST_OPENED_GROUP_LIST, lastOpenedGroupList);
    }

    public String getLastOpenedGroupList() {
        // null when nothing is saved. The string's format is whatever the caller passed in.
        return (String) get(KEY_LAST_OPENED_GROUP_LIST, null);
    }
}
