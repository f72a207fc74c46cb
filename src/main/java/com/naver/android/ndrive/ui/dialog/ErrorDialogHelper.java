/*
 * Translates a numeric error code from a backend into the DialogType to show, keeping one lookup
 * table per ServerType. The static initializer fills every table once, when the class loads. Each
 * table first receives the shared entries from addDefaultErrors and then its service-specific
 * codes, so a later put with the same key replaces the shared value. getErrorDialogType picks the
 * table for the given server type and falls back to UnknownError for any code the table does not
 * hold.
 */
package com.naver.android.ndrive.ui.dialog;

import android.util.SparseArray;

public class ErrorDialogHelper {

    /**
     * Selects which table getErrorDialogType consults. OFFICE, CONTACT and ELSE currently get
     * tables that hold only the shared defaults.
     */
    public enum ServerType {
        NDRIVE,
        NPHOTO,
        OFFICE,
        CONTACT,
        ELSE
    }

    /**
     * SparseArray maps int keys to values without boxing them. Negative keys such as -1 and -9999
     * are valid keys.
     */
    private static final SparseArray<DialogType> NDRIVE_ERRORS = new SparseArray<DialogType>();
    private static final SparseArray<DialogType> PHOTO_ERRORS = new SparseArray<DialogType>();
    private static final SparseArray<DialogType> OFFICE_ERRORS = new SparseArray<DialogType>();
    private static final SparseArray<DialogType> CONTACT_ERRORS = new SparseArray<DialogType>();
    private static final SparseArray<DialogType> ELSE_ERRORS = new SparseArray<DialogType>();

    static {
        // Each call fills a separate table, so their order does not matter. All of them finish in
        // the class initializer, before any lookup can run.
        addNdriveErrors();
        addPhotoErrors();
        addOfficeErrors();
        addContactErrors();
        addElseErrors();
    }

    private static void addNdriveErrors() {
        // The defaults must go in before the specific codes below, because SparseArray.put
        // overwrites an existing key and the specific entry has to be the one that remains.
        addDefaultErrors(NDRIVE_ERRORS);
        // This repeats the default entry for -1 with the same value, so the lookup result does not
        // change.
        NDRIVE_ERRORS.put(-1, DialogType.UnknownError); // DEFINE_DEFAULT: default code
        NDRIVE_ERRORS.put(1, DialogType.ParentFolderNotFound); // DEFINE_PARENT_FOLDER_NOT_FOUND
        NDRIVE_ERRORS.put(3, DialogType.NotEnoughSpace); // DEFINE_QUOTA_LIMITED
        // Several codes share one dialog: 6, 7, 43 and 61 all resolve to ProtectedFile, and 11,
        // 36, 37, 202 and 2006 all resolve to FileNotExist.
        NDRIVE_ERRORS.put(6, DialogType.ProtectedFile); // DEFINE_RENAME_FAILED
        NDRIVE_ERRORS.put(7, DialogType.ProtectedFile); // DEFINE_MOVE_FAILED
        NDRIVE_ERRORS.put(8, DialogType.DuplicatedFile); // DEFINE_ALREADY_EXIST_COPY
        NDRIVE_ERRORS.put(9, DialogType.DuplicatedFile); // DEFINE_ALREADY_EXIST_MOVE
        NDRIVE_ERRORS.put(10, DialogType.FolderNameLengthLimit); // DEFINE_INVALID_FOLDERNAMESIZE
        NDRIVE_ERRORS.put(11, DialogType.FileNotExist); // DEFINE_NOT_EXIST_FILE
        NDRIVE_ERRORS.put(12, DialogType.PathNotFound); // DEFINE_FAIL_TO_GET_PROPERTY
        NDRIVE_ERRORS.put(14, DialogType.UserInfoFail); // DEFINE_FAIL_TO_GET_USERINFO
        NDRIVE_ERRORS.put(16, DialogType.IllegalFilename); // DEFINE_ILLEGAL_FILENAME
        NDRIVE_ERRORS.put(17, DialogType.CantCreateRootFolder); // DEFINE_CANNOT_CREATE_ROOTFOLDER
        NDRIVE_ERRORS.put(19, DialogType.CantUploadFolder); // DEFINE_CANNOT_UPLOAD_FOLDER
        NDRIVE_ERRORS.put(27, DialogType.UserNotNaverId); // DEFINE_NOT_NAVER_ID
        NDRIVE_ERRORS.put(28, DialogType.UserNotRegistered); // DEFINE_NOT_REGISTER_NATIONAL_AGENCY
        NDRIVE_ERRORS.put(31, DialogType.ForbiddenUser); // DEFINE_FORBIDDEN_USER
        NDRIVE_ERRORS.put(35, DialogType.UserNotExist); // DEFINE_NOT_EXIST_USER
        NDRIVE_ERRORS.put(36, DialogType.FileNotExist); // DEFINE_DELETED_FILE
        NDRIVE_ERRORS.put(37, DialogType.FileNotExist); // DEFINE_NOT_EXIST_FILEORFOLDER
        NDRIVE_ERRORS.put(40, DialogType.UserNotExist); // DEFINE_DELETED_USER
        NDRIVE_ERRORS.put(42, DialogType.TotalPathLengthLimit); // DEFINE_INVALID_TOTALPATHLENGTH
        NDRIVE_ERRORS.put(43, DialogType.ProtectedFile); // DEFINE_RENAME_NOT_ALLOW
        NDRIVE_ERRORS.put(46, DialogType.PathNotFound); // DEFINE_INVALID_SOURCE_PATH
        NDRIVE_ERRORS.put(47, DialogType.PathNotFound); // DEFINE_INVALID_DESTINATION_PATH
        NDRIVE_ERRORS.put(58, DialogType.LockedFile); // DEFINE_FILE_LOCKED
        NDRIVE_ERRORS.put(59, DialogType.LockedFile); // DEFINE_FILE_UNLOCK
        NDRIVE_ERRORS.put(60, DialogType.LockedFile); // DEFINE_FILE_USE_ONLYOWNER
        NDRIVE_ERRORS.put(61, DialogType.ProtectedFile); // DEFINE_FOLDER_NOUSE_SHAREWITHME
        NDRIVE_ERRORS.put(63, DialogType.FilenameLengthLimit); // INVALID_FILENAME
        NDRIVE_ERRORS.put(66, DialogType.NotSupportedDocType); // DEFINE_INVALID_WORDS
        NDRIVE_ERRORS.put(69, DialogType.MediaFileCopyright); // DEFINE_MEDIAFILE_COPYRIGHT
        // The same number can mean something different in each table. For example, 200 here gives
        // FolderIsAlreadyShared, while 200 in PHOTO_ERRORS gives UserNotRegistered, which is why
        // the tables are kept apart.
        NDRIVE_ERRORS.put(200, DialogType.FolderIsAlreadyShared); // DEFINE_ALREADY_INVITED_SHARE
        NDRIVE_ERRORS.put(202, DialogType.FileNotExist); // DEFINE_DELETED_SHAREFILEORFOLDER
        NDRIVE_ERRORS.put(206, DialogType.DeletedOrNotExistFile); // 타겟 폴더가 이미 삭제된 경우
        NDRIVE_ERRORS.put(210, DialogType.NeedWriteAuth); // DEFINE_NOT_INVITED_USER
        NDRIVE_ERRORS.put(215, DialogType.ForbiddenWhiteUser); // DEFINE_FORBIDDEN_WHITEUSER
        NDRIVE_ERRORS.put(226, DialogType.AlreadyAnswered); // DEFINE_ANOTHER_DEVICE_ANSWER
        NDRIVE_ERRORS.put(227, DialogType.AlreadyAnswered); // DEFINE_ANSWER_ALREADY_COMPLETE
        NDRIVE_ERRORS.put(998, DialogType.ReadOnlyServiceError); // DEFINE_SERVICE_READONLY
        NDRIVE_ERRORS.put(2000, DialogType.ServerInternalError); // DEFINE_INTERWORKING_FAILED
        NDRIVE_ERRORS.put(2006, DialogType.FileNotExist); // VIDEO DEFINE FILE DOES NOT EXIST
        NDRIVE_ERRORS.put(2007, DialogType.NDriveUnderMaintenance); // DEFINE_UNDER_MAINTENANCE_NDRIVE
        NDRIVE_ERRORS.put(2008, DialogType.AuthenticationError); // DEFINE_AUTHENTICATION_ERROR
        NDRIVE_ERRORS.put(2009, DialogType.NotConfirmRealName); // DEFINE_NOT_CONFIRM_REALNAME
        NDRIVE_ERRORS.put(2040, DialogType.VideoUnderMaintenance); // DEFINE_UNDER_MAINTENANCE_VIDEO
        NDRIVE_ERRORS.put(2050, DialogType.NoLyrics); // DEFINE_NO_LYRICS
        NDRIVE_ERRORS.put(3001, DialogType.UserNotRegistered); // DEFINE_DCS_USER_NOT_FOUND
        NDRIVE_ERRORS.put(3010, DialogType.ParameterError); // DEFINE_DCS_PARAMETER_ERROR
        // These codes carry no name comment. They map to account-related dialogs.
        NDRIVE_ERRORS.put(20001, DialogType.UserNotExist);
        NDRIVE_ERRORS.put(20002, DialogType.UserAlreadyRegistered);
        NDRIVE_ERRORS.put(20003, DialogType.UserNotNaverId);
    }

    private static void addPhotoErrors() {
        addDefaultErrors(PHOTO_ERRORS);
        // Three different server-failure codes all collapse into the same ServerInternalError
        // dialog.
        PHOTO_ERRORS.put(100, DialogType.ServerInternalError); // DEFINE_LOCAL_SERVER_ERROR
        PHOTO_ERRORS.put(101, DialogType.ServerInternalError); // DEFINE_TARGET_SERVER_ERROR
        PHOTO_ERRORS.put(102, DialogType.ServerInternalError); // DEFINE_EXCEPTION_OCCUR
        PHOTO_ERRORS.put(200, DialogType.UserNotRegistered); // DEFINE_NOT_REGISTERED_USERNO
        PHOTO_ERRORS.put(201, DialogType.NotLoggedIn); // DEFINE_NO_LOGIN_COOKIE
        PHOTO_ERRORS.put(202, DialogType.UserAlreadyRegistered); // DEFINE_ALREADY_REGISTER_USER
        PHOTO_ERRORS.put(204, DialogType.NotConfirmRealName); // DEFINE_NO_INVITE_COOKIE
        PHOTO_ERRORS.put(205, DialogType.GroupIdNotAllowed); // DEFINE_NO_ALREADY_INVITE_GROUP_ID // 저장할아카이브, 친한가족가입차단(필터링)
        PHOTO_ERRORS.put(206, DialogType.AcceptShareAgreement); // DEFINE_NOT_AGREE_INVITE_USER // 친구간태그 - 공유 동의 여부
        PHOTO_ERRORS.put(210, DialogType.NotShareGroupUser); // DEFINE_NOT_EXIST_USER
        PHOTO_ERRORS.put(211, DialogType.BanishGroupUser); // DEFINE_BANISH_USER
        PHOTO_ERRORS.put(301, DialogType.ParameterError); // DEFINE_INVALID_ARG_DATE
        PHOTO_ERRORS.put(306, DialogType.ParameterError); // DEFINE_INVALID_PARAMETER
        PHOTO_ERRORS.put(311, DialogType.ParameterError); // DEFINE_INVALID_SHARE_ID
        PHOTO_ERRORS.put(312, DialogType.FileNotExist); // DEFINE_INVALID_KEY_INFO
        PHOTO_ERRORS.put(315, DialogType.AlbumIsDeleted); // DEFINE_NOT_EXIST_GROUP_ALBUM
        PHOTO_ERRORS.put(317, DialogType.AlbumIsDeleted); // DEFINE_DELETED_GROUP_ALBUM
        PHOTO_ERRORS.put(333, DialogType.TogetherInvalidAlbumName); // DEFINE_INVALID_ALBUM_NAME // together 에서만 사용
        PHOTO_ERRORS.put(369, DialogType.TogetherAddImageMaxCount); // DEFINE_MAX_COUNT_OF_ALBUM_IMAGE // together 에서만 사용
        PHOTO_ERRORS.put(900, DialogType.PhotoUnderMaintenance); // DEFINE_UNDER_MAINTENANCE_PHOTO
        // SparseArray keeps its keys sorted internally, so it does not matter that this code is
        // inserted after 900, or 325 after the 30000 codes.
        PHOTO_ERRORS.put(410, DialogType.TogetherAddInvalidError); // DEFINE_NOT_EXOST_OR_ALREADY_SHARE_GALLERY
        PHOTO_ERRORS.put(30001, DialogType.PhotoBrokenImage); // PHOTO_UPLOAD_BROKEN_IMAGE_ERROR
        PHOTO_ERRORS.put(30002, DialogType.PhotoUnknownBrokenImage); // PHOTO_UPLOAD_UNKNOWN_BROKEN_IMAGE_ERROR
        PHOTO_ERRORS.put(30005, DialogType.PhotoAbuse); // PHOTO_UPLOAD_ABUSE_IMAGE_ERROR
        PHOTO_ERRORS.put(30003, DialogType.PhotoUnsupportedImage); // PHOTO_UPLOAD_UNSUPPORTED_IMAGE_ERROR
        PHOTO_ERRORS.put(30004, DialogType.PhotoUnsupportedExtension); // PHOTO_UPLOAD_UNSUPPORTED_EXTENSION_ERROR
        PHOTO_ERRORS.put(30006, DialogType.PhotoLimitationByImage); // PHOTO_UPLOAD_ETC_ERROR
        PHOTO_ERRORS.put(325, DialogType.TogetherCopyErrorDuplicatedFileName); // together에서 이미지 저장 시 이건 에러 발생
    }

    private static void addOfficeErrors() {
        // With only the defaults present, any other code sent to OFFICE, CONTACT or ELSE resolves
        // to UnknownError through the fallback in getErrorDialogType.
        addDefaultErrors(OFFICE_ERRORS);
    }

    private static void addContactErrors() {
        addDefaultErrors(CONTACT_ERRORS);
    }

    private static void addElseErrors() {
        addDefaultErrors(ELSE_ERRORS);
    }

    /**
     * Builds the shared baseline that every table receives first. Most entries here map to
     * UnknownError, which equals the lookup fallback. Only -1000 (CantUseService) and -2000
     * (NoNetworkConnection) actually change what a lookup returns.
     */
    private static void addDefaultErrors(SparseArray<DialogType> map) {
        map.put(-1, DialogType.UnknownError);
        map.put(400, DialogType.UnknownError); // HTTP STATUS -- BAD REQUEST
        map.put(403, DialogType.UnknownError); // HTTP STATUS -- FORBIDDEN
        map.put(404, DialogType.UnknownError); // HTTP STATUS -- NOT FOUND
        map.put(500, DialogType.UnknownError); // HTTP STATUS -- EXCEPTION
        map.put(-9999, DialogType.UnknownError); // HTTP STATUS -- SSO ERROR
        map.put(-1000, DialogType.CantUseService); // HTTP STATUS -- socket close
        map.put(-1500, DialogType.UnknownError); // HTTP STATUS -- client protocol exception
        map.put(-2000, DialogType.NoNetworkConnection); // HTTP STATUS -- client network exception
        map.put(-3000, DialogType.UnknownError); // HTTP STATUS -- server network exception
        map.put(-4000, DialogType.UnknownError); // client other exception
        map.put(-5000, DialogType.UnknownError); // server other exception
        map.put(-6000, DialogType.UnknownError); // server other exception
    }

    /**
     * Looks up the table for the type and returns UnknownError when the code is absent. Worked
     * examples: (NDRIVE, 3) gives NotEnoughSpace, (NPHOTO, 3) gives UnknownError, and (CONTACT,
     * -2000) gives NoNetworkConnection. A null type makes the enum switch throw
     * NullPointerException.
     */
    public static DialogType getErrorDialogType(ServerType type, int errorCode) {
        switch (type) {
            case NDRIVE:
                return NDRIVE_ERRORS.get(errorCode, DialogType.UnknownError);
            case NPHOTO:
                return PHOTO_ERRORS.get(errorCode, DialogType.UnknownError);
            case OFFICE:
                return OFFICE_ERRORS.get(errorCode, DialogType.UnknownError);
            case CONTACT:
                return CONTACT_ERRORS.get(errorCode, DialogType.UnknownError);
            case ELSE:
                return ELSE_ERRORS.get(errorCode, DialogType.UnknownError);

        }
        // Every current ServerType constant returns inside the switch. This line covers a constant
        // that has no case.
        return DialogType.UnknownError;
    }
}
