/*
 * Relative paths of the file service endpoints, each ending in .ndrive. They cover upload,
 * download, search, folder listing and file operations; music, video, document, photo and movie
 * listings; and properties, statistics, trash, user registration, encryption and version history.
 * Most list endpoints come in pairs: a list path and a matching path with a Count suffix. Every
 * path sits at the root except the three under /Crypto/.
 */
package com.naver.android.ndrive.constants.apis;

// NDrive 파일 API

public interface MAPIs {
    //업로드 API
    public static final String DO_UPLOAD ="/DoUpload.ndrive";

    //다운로드 API
    public static final String DO_DOWNLOAD           = "/DoDownload.ndrive";
    public static final String DO_DOWNLOAD_BY_RN     =   "/DoDownloadByRn.ndrive";

    //검색 API
    public static final String DO_SEARCH             = "/DoSearch.ndrive";
    /**
     * Count companion of DO_SEARCH; the two paths differ only by the Count suffix.
     */
    public static final String DO_SEARCH_COUNT       = "/DoSearchCount.ndrive";

    //파일 복원
    public static final String GET_RESTORE 				= "/GetRestore.ndrive";

    //폴더 현황 정보(용량/ 사진&음악 별 통계)
    public static final String GET_DISK_SPACE           = "/GetDiskSpace.ndrive";
    public static final String CHECK_UPLOAD             = "/CheckUpload.ndrive"; 					// 업로드 전에 지정 경로의 업로드 가능 여부를 확인
    public static final String MAKE_DIRECTORY           = "/MakeDirectory.ndrive"; 					// 신규 폴더 만들기
    public static final String DO_DELETE           = "/DoDelete.ndrive";  				// 폴더/파일 삭제
    public static final String DO_COPY             = "/DoCopy.ndrive"; 					// 폴더/파일 복사
    public static final String DO_MOVE              = "/DoMove.ndrive"; 					// 폴더/파일 이동
    public static final String GET_LIST            	= "/GetList.ndrive"; 			// 폴더 및 파일 리스트 요청
    /**
     * Shares its comment with GET_LIST, but this is the Count variant of that path.
     */
    public static final String GET_LIST_COUNT      	= "/GetListCount.ndrive"; 		// 폴더 및 파일 리스트 요청

    /**
     * Music paths come as list/count pairs for albums, all tracks, tracks by album, tracks by
     * artist and artists; a new music listing path would follow the same pairing.
     */
    public static final String GET_MUSIC_ALBUM_LIST       = "/GetMusicAlbumList.ndrive";
    public static final String GET_MUSIC_ALBUM_LIST_COUNT       = "/GetMusicAlbumListCount.ndrive";
    public static final String GET_MUSIC_LIST_ALL         = "/GetMusicListAll.ndrive";
    public static final String GET_MUSIC_LIST_ALL_COUNT         = "/GetMusicListAllCount.ndrive";
    public static final String GET_MUSIC_LIST_BY_ALBUM         = "/GetMusicListByAlbum.ndrive";
    public static final String GET_MUSIC_LIST_BY_ALBUM_COUNT         = "/GetMusicListByAlbumCount.ndrive";
    public static final String GET_MUSIC_LIST_BY_ARTIST       = "/GetMusicListByArtist.ndrive";
    public static final String GET_MUSIC_LIST_BY_ARTIST_COUNT       = "/GetMusicListByArtistCount.ndrive";
    public static final String GET_ARTIST_LIST         = "/GetArtistList.ndrive";
    public static final String GET_ARTIST_LIST_COUNT         = "/GetArtistListCount.ndrive";

    /**
     * A single path with no count partner, used to get a video streaming URL.
     */
    public static final String GET_VIDEO_STREAMING_URL       = "/GetVideoStreamingUrl.ndrive";

    /**
     * Documents follow the same list/count pairing for all documents and by type;
     * GET_DOC_TYPE_LIST below has no count path.
     */
    public static final String GET_DOC_LIST_ALL       = "/GetDocListAll.ndrive";
    public static final String GET_DOC_LIST_ALL_COUNT       = "/GetDocListAllCount.ndrive";
    public static final String GET_DOC_LIST_BY_TYPE       = "/GetDocListByType.ndrive";
    public static final String GET_DOC_LIST_BY_TYPE_COUNT       = "/GetDocListByTypeCount.ndrive";
    public static final String GET_DOC_TYPE_LIST = "/GetDocTypeList.ndrive";

    /* music dedicated Response API */
    public static final String GET_MUSIC_INFO       = "/GetMusicInfo.ndrive";
    /**
     * The constant name is plural, but the path is /GetMusicLyric.ndrive in the singular.
     */
    public static final String GET_MUSIC_LYRICS     = "/GetMusicLyric.ndrive";
    /**
     * Extension listing also has a Count variant on the next line.
     */
    public static final String GET_LIST_EXTENSION      = "/GetListExtension.ndrive";
    public static final String GET_LIST_EXTENSION_COUNT      = "/GetListExtensionCount.ndrive";



    //각 파일의 공유 설정 정보를 요청
    public static final String GET_PROPERTY 			= "/GetProperty.ndrive";
    /**
     * Setter paired with GET_PROPERTY, using the same Property page name.
     */
    public static final String SET_PROPERTY 			= "/SetProperty.ndrive";
    //각 내부타입의 파일 카운트
    public static final String GET_STATISTICS 			= "/GetStatistics.ndrive";
    /**
     * Detail variant of GET_STATISTICS.
     */
    public static final String GET_STATISTICS_DETAIL 	= "/GetStatisticsDetail.ndrive";

    public static final String GET_USER_INFO 			= "/GetUserInfo.ndrive";

    //휴지통
    public static final String GET_WASTE_INFO= "/GetWasteInfo.ndrive";
    /**
     * Trash has an info getter and setter (GET_WASTE_INFO, SET_WASTE_INFO) plus a list/count pair.
     */
    public static final String GET_WASTE_LIST= "/GetWasteList.ndrive";
    public static final String GET_WASTE_LIST_COUNT= "/GetWasteListCount.ndrive";
    public static final String SET_WASTE_INFO= "/SetWasteInfo.ndrive";

    // 등록된 유저정보 업데이트
    public static final String GET_REGISTER_USER_INFO= "/GetRegisterUserInfo.ndrive";
    /**
     * Setter paired with GET_REGISTER_USER_INFO.
     */
    public static final String SET_REGISTER_USER_INFO= "/SetRegisterUserInfo.ndrive";

    //구성 설정
    public static final String GET_DOMAIN_CONFIG= "/GetDomainConfig.ndrive";

    public static final String DELETE_DEVICE_INFO= "/DeleteDeviceInfo.ndrive";

    //전화번호 인증여부
    public static final String IS_PHONE_AUTH = "/IsPhoneAuth.ndrive";

    //////////크립토 작업 ////////////
    public static final String CRYPTO_ENCRYPTION 		= "/Crypto/Encryption.ndrive";
    /**
     * The crypto paths sit under the /Crypto/ segment, unlike the root-level paths elsewhere in
     * this interface.
     */
    public static final String CRYPTO_DECRYPTION 		= "/Crypto/Decryption.ndrive";
    public static final String CRYPTO_CHECKFILE 		= "/Crypto/CheckFile.ndrive";


    /*******************
     * BEGIN PHOTO API *
     *******************/

    public static final String GET_PHOTO_LIST_ALL 					= "/GetPhotoListAll.ndrive";
    /**
     * Photo listing has a single all-photos list/count pair here.
     */
    public static final String GET_PHOTO_LIST_ALL_COUNT 			= "/GetPhotoListAllCount.ndrive";

    /**
     * Movies are listed as a date list, a month list, items by date and all items, each with its
     * own Count path.
     */
    public static final String GET_MOVIE_DATE_LIST 		= "/GetMovieDateList.ndrive";
    public static final String GET_MOVIE_DATE_LIST_COUNT 		= "/GetMovieDateListCount.ndrive";
    public static final String GET_MOVIE_MONTH_LIST 		= "/GetMovieMonthList.ndrive";
    public static final String GET_MOVIE_MONTH_LIST_COUNT 		= "/GetMovieMonthListCount.ndrive";
    public static final String GET_MOVIE_LIST_BY_DATE 		= "/GetMovieListByDate.ndrive";
    public static final String GET_MOVIE_LIST_BY_DATE_COUNT 		= "/GetMovieListByDateCount.ndrive";
    public static final String GET_MOVIE_LIST_ALL 		= "/GetMovieListAll.ndrive";
    public static final String GET_MOVIE_LIST_ALL_COUNT 		= "/GetMovieListAllCount.ndrive";
    /******************
     * END PHOTO API *
     ******************/

    /*******************
     * BEGIN CHECK DUPLICATED API  *
     *******************/

    public static final String CHECK_DUPLICATE = "/CheckDuplicate.ndrive"; //파일 중복 검사

    /**
     * Version history follows the list/count pairing, with the count path in
     * GET_VERSION_LIST_COUNT.
     */
    public static final String GET_VERSION_LIST = "/GetVersionList.ndrive";

    public static final String GET_VERSION_LIST_COUNT = "/GetVersionListCount.ndrive";
}
