package com.naver.android.ndrive.constants.apis;

/**
 * Path strings starting with '/', joined to a server base by the caller.
 */
public interface CMSAPIs {

    public static final String SET_READ_SHARING_FOLDER = "/SetReadSharingFolder.ndrive";

    /*
     *  음악 트랜스코딩 정보 조회
     *  음악 가사 정보 조회
     * */
    public static final String SHARE_GET_MUSIC_INFO = "/Share/GetMusicInfo.ndrive";
    /**
     * Same "/GetMusicLyric.ndrive" name as in MAPIs, but under the /Share/ prefix.
     */
    public static final String SHARE_GET_MUSIC_LYRIC = "/Share/GetMusicLyric.ndrive";

    public static final String GET_WORKS_LIST = "/Works/GetWorksList.ndrive"; // 가입된 워크스 리스트 가져오기
    public static final String GET_WORKS_INFO = "/Works/GetWorksInfo.ndrive"; // 워크스 상세 정보 확인

}
