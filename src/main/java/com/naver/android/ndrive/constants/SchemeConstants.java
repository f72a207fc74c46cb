package com.naver.android.ndrive.constants;

/**
 * Keys and codes for URL scheme calls: hosts, query parameter names, request codes, result codes
 * and intent extras.
 */
public class SchemeConstants {

    /**
     * URL SCHEME 버전
     */
    public static final int URL_SCHEME_VERSION = 12;

    public static final String ACTION_SCHEME_OFFICE = "com.nhn.android.ndrive.ACTION_SCHEME_OFFICE";

    /**
     * scheme host
     */
    public static final class SchemeHost {

        /**
         * 업로드 발송처리
         */
        public static final String UP_SEND_FILE = "sendfile2";
        /**
         * 업로드
         */
        public static final String UP_FILE = "upfile";

        /**
         * 다운로드 발송처리
         */
        public static final String DN_RECEIVER_FILE = "receivefile2";
        /**
         * 다운로드
         */
        public static final String DN_FILE = "dnfile";

        /**
         * 모아보기 화면
         */
        public static final String VIEW_DEFAULT = "default";
        /**
         * Scheme URLs carry these string values, not the field names.
         */
        public static final String VIEW_PHOTO = "photo";
        public static final String VIEW_STORAGE = "storage";
        public static final String VIEW_EXPLORER = "explorer";

        /**
         * 기타 화면
         */
        public static final String VIEW_VIDEO = "video";
        public static final String VIEW_MUSIC = "music";
        public static final String VIEW_DOCUMENT = "document";
        public static final String VIEW_SETTINGS = "settings";
        public static final String VIEW_SETAUTOUPLOAD = "setautoupload";
        public static final String VIEW_SHARED = "shared";
        public static final String VIEW_SHARING = "sharing";
        public static final String VIEW_UPLOAD = "upload";

        public static final String VIEW_WORKS = "works";

        /**
         * together 그룹 바로 가기
         */
        public static final String VIEW_TOGETHER = "together";

        /**
         * 오피스 열기
         */
        public static final String OFFICE_OPEN = "officeopen";

        /**
         * 오피스저장
         */
        public static final String OFFICE_SAVE = "officesave";

        /**
         * 오피스 최근페이지
         */
        public static final String OFFICE_RECENT_PAGE = "officerecentpage";

        /**
         * 오피스 북마크
         */
        public static final String OFFICE_BOOKMARK = "officebookmark";
    }

    /**
     * scheme params
     */
    public static final class SchemeParams {

        public static final String SERVICE_TYPE = "servicetype";             //서비스타입
        public static final String VERSION = "version";                             //버전
        public static final String USER_ID = "userid";                                 //지정한 회원 아이디
        /**
         * The "0", "1" and "2" values are the same strings as NDriveConstants.AUTH_TYPE_COOKIE,
         * AUTH_TYPE_OAUTH and AUTH_TYPE_IP.
         */
        public static final String AUTH_TYPE = "authtype";             //사용자 인증 방식(0:쿠키인증 / 1:ACE인증(OAuth) / 2:IP인증)
        public static final String LOCAL_DOWNLOAD = "localdownload";             //로컬로 다운로드
        public static final String FILES = "files";             //첨부파일정보
        public static final String FILE_INFOS = "fileInfos";             //다운로드 파일정보
        public static final String COPYRIGHT = "copyright";             //카피라이트
        public static final String DESTINATION = "destination";   //저장 위치
        public static final String PERMISSION_FILE_TYPE = "permissionfiletype";   //파일 별 권한 구분
        public static final String MAX_FILES_SIZE = "maxfilesize";  //최대 파일 크기
        public static final String MAX_TOTAL_FILES_SIZE = "maxtotalfilessize";  //최대 전체 파일 크기
        public static final String MAX_FILES_COUNT = "maxfilescount";  //파일 수를 명시
        public static final String EXTENSION = "extension"; // 파일 확장자

        public static final String MAX_FILE_NAME_LENGTH = "maxfilenamelength";  //파일 명 허용 길이


        /**
         * Together parameters use mixed-case keys such as "coverUrl", unlike the all-lowercase
         * attach keys above.
         */
        public static final String TOGETHER_FROM = "from"; //together scheme data from

        public static final String TOGETHER_KEY = "key";

        public static final String TOGETHER_COVER_URL = "coverUrl";

        /**
         * Same string as PhotoConstants.EXTRA_KEY_GROUP_ID.
         */
        public static final String TOGETHER_GROUP_ID = "groupId";

        public static final String TOGETHER_GROUP_TITLE = "groupName";
    }

    /**
     * scheme intent request code
     */
    public static final int SCHEME_ATTACH_REQUEST_CODE = 1000; //scheme 첨부 요청 코드
    /**
     * Request codes are spaced 1000 apart and must stay distinct, so a returned result can be
     * traced to the request that started it.
     */
    public static final int SCHEME_UPLOAD_REQUEST_CODE = 2000; //scheme 업로드 요청 코드
    public static final int SCHEME_OFFICE_REQUEST_CODE = 3000; //scheme 오피스 요청 코드
    public static final int SCHEME_OFFICE_UPLOAD_REQUEST_CODE = 4000; //scheme 오피스 업로드 요청 코드
    public static final int SCHEME_OFFICE_OPEN_REQUEST_CODE = 5000; //scheme 오피스 열기 요청 코드

    /**
     * 오피스 화면에서 넘어오는 result 코드
     */
    public static final int OFFICE_RESULT_FAIL = 10000;
    /**
     * Office result codes start at 10000, clear of Activity.RESULT_OK (-1) and RESULT_CANCELED
     * (0).
     */
    public static final int OFFICE_RESULT_FAIL_FILE_NOT_FOUND = 10001;

    /**
     * scheme intent extra
     */
    public static final String EXTRA_ATTACH_SCHEME_PARAMS = "attach_scheme_params";
    public static final String EXTRA_TOGETHER_SCHEME_PARAMS = "together_scheme_params";
    public static final String EXTRA_UPLOAD_SCHEME_PARAMS = "upload_scheme_params";
    public static final String EXTRA_UPLOAD_FILE_LIST = "upload_file_list";
    public static final String EXTRA_SCHEME_HOST = "scheme_host";

    /**
     * 인증관련 상수
     */
    public static final String AUTH_NO_REQUIRE_LOGIN = "0";
    /**
     * These share the strings "0" and "1" with the authtype values, so a value means something
     * only together with the parameter it came from.
     */
    public static final String AUTH_REQUIRE_LOGIN = "1";
}
