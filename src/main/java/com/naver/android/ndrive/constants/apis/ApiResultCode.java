package com.naver.android.ndrive.constants.apis;

/**
 * Implements every result-code interface so all codes are reachable through one name. Client-side
 * values here (negative or 90000s) must stay distinct from the server codes in
 * NDriveApiResultCode.
 */
public class ApiResultCode implements NDriveApiResultCode, NPhotoApiResultCode, OfficeApiResultCode, ContactApiResultCode {

    // 90000 대 : 클라이언트 에러들 (시스템, 전송 오류)

    public static final int UNKNOWN = -1;
    /**
     * Negative codes never come from the server; -1 and -2 are client-only states.
     */
    public static final int CANCELED = -2;
    /**
     * The value that ApiHelper.isSuccess treats as success.
     */
    public static final int SUCCESS = 0;

    public static final int BASE_WORK_ERROR = 90008; // 서버에서 받을수 없는 형태의 폴더명 (폴더명 마지막이 .으로 끝남)

    public static final int EXTERNAL_STORAGE_NOT_AVAILABLE = 90002; // 외부메모리 인식 문제
    public static final int INSUFFICIENT_STORAGE_AVAILABLE = 90003; // 용량 부족
    public static final int FILE_NOT_EXIST = 90004; // 파일 없음
    public static final int NSERIES_FILE_DOWNLOAD = 90005; // 엔시리즈 다운로드
    public static final int NO_NETWORK_CONNECTIVITY = 90006; // 네트워크 장애
    public static final int LOGIN_FAULT = 90007; // 로그인 실패

    public static final int MAX_AVAILABLE_FILE_LENGTH = 90010; // 업로드 가능한 파일의 크기 제한에 걸린 경우

    public static final int CANCEL_TRANSFER_NETWORK_CHANGED = 90011; // 네트워크 변경으로 인해 전송 취소
    public static final int CANCEL_TRANSFER_SETTINGS_CHANGED = 90012; // 설정 값 변경으로 인해 전송 취소
    public static final int CANCEL_TRANSFER_LOGOUT = 90013; // 로그아웃으로 인한 전송 취소
    public static final int FILE_LENGTH_ZERO = 90014; // 용량이 0인 파일
    public static final int FILE_CAN_NOT_READ = 90015; // 파일 읽기 권한 없음
    public static final int INVALID_USER_INFO = 90016; // 사용자 정보가 유효하지 않습니다

}
