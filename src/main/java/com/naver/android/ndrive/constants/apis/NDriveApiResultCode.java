package com.naver.android.ndrive.constants.apis;

// NDrive 서버 API 결과 코드
public interface NDriveApiResultCode {

	/**
	 * Codes are listed by topic, not by value. None is 0, -1 or -2 (SUCCESS, UNKNOWN, CANCELED) or
	 * in the 90000 client range, and each value must stay unique.
	 */
	int ALREADY_SHARED_FOLDER = 200; // 이미 공유설정된 폴더입니다.
	int OVER_MAX_SHARED_FOLDER = 201; // 공유설정 가능한 폴더 숫자 초과
	int NOT_EXIST_SHARED_FOLDER = 202; // 공유설정된 폴더가 없음
	
	int SHARE_AUTH_FAIL = 206; // 공유한 사용자와 접근한 사용자가 틀림
	int NEED_WRITE_AUTH = 210; // 상위 공유폴더가 읽기 권한이라서 쓰기 작업이 불가능
	int SHARE_FOLDER = 216; // 공유된 폴더 입니다.
	/**
	 * Listed after 216 although smaller; numeric order is not kept here.
	 */
	int FORBIDDEN_BLACK_USER = 215; // 정지된 사용자입니다.
	int EXIST_PROTECT_SHARE_FOLDER = 217;
	int EXIST_PROTECT_SHARE_FILE = 228; // 파일과 동일한 명의 보안 공유 폴더가 존재합니다.
	int ALREADY_ACCEPT_FOLDER = 226; // 이미 해당 폴더를 수락하였습니다.
	int ALREADY_DENY_FOLDER = 227; // 이미 해당 폴더를 거부하였습니다.
	int OVER_MAX_SHARED_USER = 230; // 공유설정 가능한 친구 숫자 초과
	int LYRIC_NOT_EXIST = 2050; // 음악파일의 가사정보가 없습니다.
	int ADD_QUOTA_NOT_ALLOWED = 2051; // 추가 쿼타가 허용되지 않음
	
	int DOWNLOAD_ENCRYPTED_FILE = 422; // 암호화된 파일은 다운로드가 불가능합니다.
	/**
	 * A distinct value from DOWNLOAD_ENCRYPTED_FILE (422); a check for one does not match the
	 * other.
	 */
	int DOWNLOAD_ENCRYPTED_FILE_RETRY = 422000;

	/**
	 * Low codes (1 to 69) are general file and folder errors and are scattered through this file.
	 */
	int PARENT_FOLDER_NOT_FOUND = 1; // 상위 폴더가 존재하지 않음
	int USER_INFO_FAIL = 14; // 사용자 정보 가져오기 실패
	int OVER_UPLOAD_QUOTA = 3; // 업로드 Quota 이상으로 업로드 불가능

	int OVER_QUOTA_FILE_SIZE = 22; // 업로드 파일 사이즈가 클라이언트에서 보낸 파일 사이즈와 틀림.

	//하루 업로드 용량 초과
	int OVER_SUM_BIG_FILE = 23; // 1일 업로드 가능한 파일 사이즈 초과
	
	
	int CAN_NOT_UPLOAD_FOLDER = 19; // 폴더 업로드 불가
	int NOT_ALLOWED_NAME = 16; // 금칙폴더명
	int DATA_FAULT = 18; // 데이터 에러
	
	int GET_USER_ID_FROM_NAVER_FAIL = 27; // ID가 없습니다.
	
	int USER_NOT_REGISTERED = 28; // 사용자 등록이 안된 상태
	int FORBIDDEN_USER = 31; // 사용금지된 사용자
	int EXIST_PROTECTED_FOLDER = 6; // 보안폴더가 있어 작업이 불가능
	int EXIST_PROTECTED_FILE = 7; // 보안폴더가 있어 작업이 불가능
	
	int DUPLICATED_FOLDER_EXIST = 8; // 중복된 폴더 이름이 존재함
	int DUPLICATED_FILE_EXIST = 9; // 중복된 파일 이름이 존재함
	int OVER_FOLDER_LENGTH = 10; // 폴더 경로가 너무 깊음

	int PARAMS_NOT_EXIST = 3010; // 요청 파라미터가 없습니다

	int EXIST_PROTECTED_ROOT_FOLDER = 43; // 잠금 및 보안 설정에서 설정된 보호 폴더가 있습니다.

	int TOTAL_PATH_MAX_SIZE_OVER = 42; // 전체 경로 길이 초과
	int FILE_INFOMATION_NOT_FOUND = 36; // 파일 정보를 찾을 수 없음
	int FOLDER_INFOMATION_NOT_FOUND = 37; // 폴더 정보를 찾을 수 없음
	int SOURCE_PATH_NOT_EXIST = 46; // 해당 소스 폴더/경로가 없습니다.
	int DESTINATION_PATH_NOT_EXIST = 47;//해당 목표 폴더/경로가 없습니다.

	int NOT_EXIST_PATH = 11; // 해당 폴더/경로가 없습니다.
	int NOT_FOLDER_PATH = 12; // 폴더 경로가 아닙니다.
	int EXIST_PROTECT_FOLDER_OF_FILE = 61; // 파일과 동일한 명의 보안 폴더가 존재합니다.

	int USER_INFOMATION_NOT_FOUND = 35; // 사용자 정보를 찾을 수 없음
	int USER_ID_NOT_FOUND = 40; // 사용자 ID 찾는데 에러

	int FOLDER_LOCK = 59;//해당 폴더가 Lock 중입니다.
	int FILE_LOCK = 58;//해당 파일이 Lock 중입니다.
	int FILE_OR_FOLDER_LOCK = 60;//해당 파일이나 폴더가 Lock 중입니다.
	int FILE_STORAGE_ERROR = 2001; // 파일 Storage 에러
	int OVER_MAX_NAME_LENGTH = 63;//허용 가능한 폴더이름 글자수 초과로 폴더 생성에 실패하였습니다.
	
	int AUTHENTICATION_ERROR = 2008; // 인증에러
	int NOT_CONFIRM_REAL_NAME = 2009; // 실명인증이 필요합니다.
	int INVALID_DOCUMENT_TYPE = 66; //업로드 불가능한 사용자 절대 조건 파일입니다. 또는, 파일 확장자가 틀린 비암호화 문서 조건입니다.
	/**
	 * Interface fields are implicitly public static final, so these four are declared the same as
	 * the rest.
	 */
	public static final int INVALID_FILE_COPYRIGHT = 69; //위조된 파일 에러
	public static final int INVALID_COOKIE = 2002; //잘못된 쿠키 정보
	public static final int FILE_DOES_NOT_EXIST = 2006; //파일이 존재하지 않음
	public static final int DEVICE_ID_NOT_EXIST = 301; //해당 Device id 가 없습니다.
	
	
	int SERVER_INTERNAL_ERROR = 2000; // 서버 에러
	int READ_FILE_FROM_SOCKET = 2004; // 소켓에서 데이터 전송 중에 에러 발생
	int NOT_SERVICE = 2007; // 서비스 제한중
	int ROOT_FOLDER = 17;//루트 폴더(HOME)에 대한 작업
	/**
	 * The 20001 to 20003 range covers user registration.
	 */
	int ALREADY_REGISTERD = 20001; // 이미 등록된 사용자입니다.
	int ID_ALREADY_REGISTERED = 20002; // ID가 중복되었습니다.
	int ID_IS_NOT_EXIST_IN_NAVER = 20003; // ID가 존재하지 않습니다.

	// 암호화/복호화
	int ENCRYPT_ERROR = 4000; // 암호화 실패
	int DECRYPT_WRONG_PASSWORD = 4001; // 암호가 틀립니다.
	int ENCRYPT_OWFS_ERROR = 4002; // OWFS 연결 에러
	int ENCRYPT_ALREADY_ENCRYPTED = 4003; // 이미 암호화된 폴더입니다.
	int DECRYPT_NOT_ENCRYPTED = 4004; // 폴더가 암호화되어 있지 않음
	int ENCRYPT_IN_PROGRESS = 4005; // 다른 사용자에 의해 암호화 중인 폴더
	int DECRYPT_LOCKED = 4006; // 폴더 잠겨 있음
    
	// 사진 업로드 관련
	int PHOTO_ABUSE = 30005; // 사진 제한 권한 초과
	/**
	 * The 30001 to 30006 range covers photo uploads; PHOTO_ABUSE (30005) is listed first.
	 */
	int PHOTO_BROKEN_IMAGE = 30001; // 사진 이상으로 업로드 불가능
	int PHOTO_UNKNOWN_BROKEN_IMAGE = 30002; // 알 수 없는 문제로 업로드 불가능
	int PHOTO_UNSUPPORTED_IMAGE = 30003; // 지원하지 않는 이미지 형식으로 업로드 불가능
	int PHOTO_UNSUPPORTED_EXTENSION = 30004; // 지원하지 않는 확장자
	int PHOTO_LIMITATION_BY_IMAGE = 30006; // 화상 작업 한도 초과로 업로드 불가능

	int READ_ONLY_SERVICE_ERROR = 998; // 점검 시간에 쓰기 모드가 아닙니다.
	
	// 리치문서 관련
	int RTS_NOT_IN_SERVICE_RTS = 2040;

	// 워크스
	int WORKS_AUTH_FAIL = 600; // 워크스 멤버가 아닙니다
	
	int USER_NOT_EXIST = 3001; // 사용자가 존재하지 않음


	int ALREADY_QUOTA_ADDED = 106; // 이미 쿼타를 추가하였습니다
}
