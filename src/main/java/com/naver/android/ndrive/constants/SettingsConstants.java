package com.naver.android.ndrive.constants;

/**
 * Each settings group uses its own hundreds block (101-103, 201-204, 301-303, 401-405, 501-502,
 * 601-602, 701-707), so values never collide across groups.
 */
public interface SettingsConstants {
    /**
     * 설정 - APP 스토어 접속 URl
     */
    String NAVER_APPLICATION_LIST_URL = "http://mobile.portal.example/application/androidApp.nhn?path=inApp";
    /**
     * 설정 - 웹 접속 URl
     */
    String NAVER_WEB_URL = "http://m.portal.example";
    /**
     * 설정 - 마켓 접속 URL
     */
    String NDRIVE_MARKET_URL = "market://details?id=com.nhn.android.ndrive";
    String NDRIVE_MARKET_WEB_URL = "http://play.google.com/store/apps/details?id=com.nhn.android.ndrive";
    /**
     * 설정 - 선물하기 접속 URL
     */
    String NDRIVE_SEND_GIFT_URL = "http://m.drive.example/mobile/payment/user/sendGiftForm.nhn";
    /**
     * The alpha URL differs from the real one only by the "alpha." host prefix.
     */
    String NDRIVE_SEND_GIFT_URL_ALPHA = "http://alpha.m.drive.example/mobile/payment/user/sendGiftForm.nhn";


    /**
     * 설정 - 업그레이드 접속 URL
     */
    String NDRIVE_UPGRADE_SPACE_URL = "http://m.drive.example/mobile/payment/user/upgrade.nhn";
    String NDRIVE_UPGRADE_SPACE_URL_ALPHA = "http://alpha.m.drive.example/mobile/payment/user/upgrade.nhn";

    /**
     * 설정 - 도움말 접속 URL
     */
    String NDRIVE_HELP_URL = "http://help.portal.example/faq/list.nhn?falias=mo_ndrive_app";

    /**
     * 설정 - Works Drive 도움말 접속 URL
     */
    String WORKS_DRIVE_HELP_URL = "https://help.teamsuite.example/service/main.nhn?serviceNo=131";

    /**
     * 설정 - 클라우드 제안하기 접속 URL
     */
    String NDRIVE_REPORT_URL = "http://help.portal.example/inquiry.nhn?alias=mo_ndrive_app";


    // 설정 - 업로드 크기 제한
    int UPLOAD_SIZE_SMALL = 201;
    int UPLOAD_SIZE_MEDIUM = 202;
    int UPLOAD_SIZE_FULL = 203;
    int UPLOAD_SIZE_BESTFIT = 204;

    // 설정 - 업로드 갯수 제한
    int UPLOAD_COUNT_BESTFIT = 602;
    /**
     * Declared after BESTFIT but numbered lower, so declaration order does not give value order.
     */
    int UPLOAD_COUNT_ONE = 601;

    // 설정 - 미디어 플레이어 설정
    int SELECT_NAVER_MEDIA_PLAYER = 401;
    int SELECT_OTHER_PLAYER = 402;
    int SELECT_NOT_PLAYER = 403;
    int SELECT_HD_NAVER_MEDIA_PLAYER = 404;
    int SELECT_NORMAL_NAVER_MEDIA_PLAYER = 405;

    // 설정 - 오토 업로드 대상 설정
    int AUTO_UPLOAD_TARGET_PHOTO = 101;
    int AUTO_UPLOAD_TARGET_MOVIE = 102;
    int AUTO_UPLOAD_TARGET_ALL = 103;

    // 설정 - 오토 업로드 시작 일자 설정
    int AUTO_UPLOAD_START_DATE_PHOTO_FROM_NOW = 301;
    int AUTO_UPLOAD_START_DATE_ALL_PHOTO = 302;
    int AUTO_UPLOAD_START_DATE_DESIGNATED_DATE = 303;
    String AUTO_UPLOAD_START_DATE_FORMAT = "yyyy.MM.dd";


    // 설정 - 오토 업로드 업데이트 시간 포맷 설정
    String AUTO_UPLOAD_LAST_UPDATE_TIME_DEFAULT = "----.--.-- --:--";
    /**
     * The default placeholder and this pattern are both 16 characters long, matching the displayed
     * shape.
     */
    String AUTO_UPLOAD_LAST_UPDATE_TIME_FORMAT = "yyyy.MM.dd HH:mm";

    // 설정 - 최초 화면 설정
    int FIRST_SCREEN_LAST = 701;
    int FIRST_SCREEN_MOMENT = 702;
    int FIRST_SCREEN_PIC_DATE = 703;
    int FIRST_SCREEN_PIC_FOLDER = 704;
    int FIRST_SCREEN_MOVIE = 705;
    int FIRST_SCREEN_DOC = 706;
    int FIRST_SCREEN_FOLDER = 707;

    // 설정 - 사진 뷰어 설정
    int PHOTO_VIEWER_SCALE_TYPE_FIT_SCREEN = 501;
    int PHOTO_VIEWER_SCALE_TYPE_FIT_WIDTH = 502;
}
