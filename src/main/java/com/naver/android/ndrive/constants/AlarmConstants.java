package com.naver.android.ndrive.constants;

/**
 * Alarm type codes compared as plain ints, so each value must stay unique. Declaration order is
 * not numeric order (ITEMS_UPDATED is 8, AUTO_UPLOAD is 32), and 6, 18 and 19 are unused.
 */
public class AlarmConstants {

    public static final int SHARE_ACCEPT = 1; // 공유 수락
    public static final int SHARE_REJECT = 2; // 공유 거절
    public static final int SHARE_DISCONNECT = 3; // 공유 연결 해제
    public static final int SHARE_INVITE = 4; // 사용자 초대

    public static final int AUTHORITY_CHANGED = 5; // 권한변경
    public static final int ITEM_UPDATED = 7; // 파일 업데이트

    public static final int AUTO_ACCEPT = 9; // 공유 자동수락
    public static final int ACCEPT_DELAYED = 10; // 공유 수락 지연
    public static final int NEW_COMMENT = 11; // 등록된 폴더에 신규댓글
    public static final int RE_COMMENTED = 12; // 내가 남긴 글에 신규댓글
    public static final int ITEM_MOVED = 13; // 단일 파일(or폴더) 이동
    public static final int ITEMS_MOVED = 14; // 여러 파일(or폴더) 이동
    public static final int ITEM_RENAMED = 15; // 파일(or폴더) 리네임
    public static final int ITEM_DELETED = 16; // 단일 파일(or폴더) 삭제

    public static final int ITEMS_DELETED = 17; // 폴더 내 여러파일(or폴더) 삭제
    /**
     * Sits beside ITEMS_DELETED by meaning, but its value falls between ITEM_UPDATED (7) and
     * AUTO_ACCEPT (9).
     */
    public static final int ITEMS_UPDATED = 8; // 폴더 내 여러파일(or폴더) 업데이트

    public static final int AUTO_UPLOAD = 32; // 자동 업로드

    public static final int SHARE_FROM_AUTO_ACCEPT = 20;
    public static final int SHARE_FROM_UPDATE_CANCEL = 23;

    public static final int FOLDER_URL_EXPIRE_ALARM = 21; // 폴더 URL 만료 알람
    public static final int FOLDER_URL_EXPIRED = 22; // 폴더 URL 만료됨

    public static final int PAID_ITEM_EXPIRE_ALARM = 24; // 유료 공유 만료 알람
    public static final int PAID_ITEM_EXPIRED = 25; // 유료 공유 만료
    public static final int PAID_ITEM_EXPIRED_FILE_DELETE_ALARM = 26; // 만료된 파일 삭제 알람
    public static final int PAID_ITEM_EXPIRED_FILE_DELETED = 27; // 만료된 파일 삭제됨

    public static final int ENCOURAGE_APP_DOWNLOAD = 28; // 앱 다운로드 유도

    /* 구독형 결제 */
    public static final int REGULAR_PAYMENT_ALARM = 29; // 구독형 결제 (구독 서비스 알림)
    public static final int REGULAR_PAYMENT_PAID = 30; // 구독형 결제 (결제 완료)
    public static final int REGULAR_PAYMENT_FAILED = 31; // 구독형 결제 (결제 실패)

    /**
     * Album and photo codes start at 101, apart from the drive codes, which all stay below 33.
     */
    public static final int ALBUM_SHARE_DISCONNECT = 101; // 앨범 공유 해제

    public static final int INVITE_TOGETHER = 102; // 함께 보기 초대


    public static final int ALBUM_ADD_PHOTO = 103; // 앨범에 사진 추가

    public static final int ALBUM_NEW_COMMENT = 104; // 앨범에 신규댓글
    public static final int ALBUM_NEW_RE_COMMENTED = 105; // 내가 남긴 앨범 댓글에 신규댓글
    public static final int PHOTO_NEW_COMMENT = 106; // 사진에 신규댓글
    public static final int PHOTO_NEW_RE_COMMENTED = 107; // 내가 남긴 사진 댓글에 신규댓글

}
