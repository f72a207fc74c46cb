/*
 * Enumerates the preset dialogs the UI can show. Each constant bundles the Android resource ids
 * for its icon, title, message and two button labels with a flag saying whether the dialog may be
 * cancelled. Constants are built once through the constructor and never change; callers pick a
 * constant and read its slots through the getters to assemble a dialog. The value -1 fills any
 * slot a dialog does not use, so code reading the getters has to test for it before treating a
 * value as a resource id. Every constant passes -1 as its icon, and most also pass -1 for title
 * and negative button, giving a message-only dialog with one button.
 */
package com.naver.android.ndrive.ui.dialog;

import com.nhn.android.works.drive.R;

public enum DialogType {
    // common
    UnknownError(-1, -1, R.string.dialog_message_unknown_error, R.string.dialog_button_ok, -1, true),
    NoNetworkConnection(-1, -1, R.string.dialog_message_no_network_connection, R.string.dialog_button_ok, -1, true),
    /**
     * Unlike the two constants above, this passes false for cancelable, so isCancelable() reports
     * false for it.
     */
    CantUseService(-1, -1, R.string.dialog_message_cant_use_service, R.string.dialog_button_ok, -1, false),

    // server exceptions
    ServerInternalError(-1, -1, R.string.dialog_message_server_internal_error, R.string.dialog_button_ok, -1, false),
    ParameterError(-1, -1, R.string.dialog_message_invalid_parameter, R.string.dialog_button_ok, -1, false),
    /**
     * First constant with a title, which is the second argument. The same title id is shared by
     * the three maintenance constants below, which differ only in their message id.
     */
    NotService(-1, R.string.dialog_title_not_service, R.string.dialog_message_not_service,
            R.string.dialog_button_ok, -1, true),
    NDriveUnderMaintenance(-1, R.string.dialog_title_not_service, R.string.dialog_message_under_maintenance,
            R.string.dialog_button_ok, -1, true),
    PhotoUnderMaintenance(-1, R.string.dialog_title_not_service, R.string.dialog_message_photo_under_maintenance,
            R.string.dialog_button_ok, -1, true),
    VideoUnderMaintenance(-1, R.string.dialog_title_not_service, R.string.dialog_message_video_under_maintenance,
            R.string.dialog_button_ok, -1, true),
    ReadOnlyServiceError(-1, -1, R.string.dialog_message_ros_error, R.string.dialog_button_ok, -1, true),
    /**
     * Each constant from here down to UserInfoFail passes false for cancelable, while the server
     * constants around it mix true and false.
     */
    UserNotExist(-1, -1, R.string.dialog_message_user_not_exist, R.string.dialog_button_ok, -1, false),
    UserNotNaverId(-1, -1, R.string.dialog_message_not_naver_id, R.string.dialog_button_ok, -1, false),
    NotLoggedIn(-1, -1, R.string.dialog_message_not_logged_in, R.string.dialog_button_ok, -1, false),
    GroupIdNotAllowed(-1, -1, R.string.dialog_message_group_id_is_not_allowed, R.string.dialog_button_ok, -1, false),
    UserAlreadyRegistered(-1, -1, R.string.dialog_message_user_already_registered, R.string.dialog_button_ok, -1, false),
    UserNotRegistered(-1, -1, R.string.dialog_message_user_not_registered, R.string.dialog_button_ok, -1, false),
    WorksUserNotRegisteredInNdrive(-1, -1, R.string.dialog_message_works_user_not_registered, R.string.dialog_button_ok, -1, false),
    ForbiddenUser(-1, -1, R.string.dialog_message_forbidden_user, R.string.dialog_button_ok, -1, false),
    /**
     * Two-button case: the positive slot carries a real-name check label and the negative slot a
     * cancel label, where the neighbouring constants pass -1 for the negative.
     */
    NotConfirmRealName(-1, -1, R.string.dialog_message_confirm_real_name, R.string.dialog_button_check_real_name, R.string.dialog_button_cancel, false),
    ForbiddenWhiteUser(-1, -1, R.string.dialog_message_forbidden_white_user, R.string.dialog_button_ok, -1, false),
    AcceptShareAgreement(-1, -1, R.string.dialog_message_accept_share_agreement, R.string.dialog_button_ok, -1, false),
    NotShareGroupUser(-1, -1, R.string.dialog_not_share_group_user, R.string.dialog_button_ok, -1, false),
    BanishGroupUser(-1, -1, R.string.dialog_banish_group_user, R.string.dialog_button_ok, -1, false),
    AuthenticationError(-1, -1, R.string.dialog_message_authentication_error, R.string.dialog_button_ok, -1, false),
    /**
     * Has the same message, button and cancelable values as CantUseService; the two remain
     * distinct constants, so a caller can still tell them apart by identity.
     */
    UserInfoFail(-1, -1, R.string.dialog_message_cant_use_service, R.string.dialog_button_ok, -1, false),
    /**
     * Every constant from here through ShareUserLimitForFreeUser passes true for cancelable.
     */
    NotEnoughSpace(-1, -1, R.string.dialog_message_not_enough_space, R.string.dialog_button_ok, -1, true),
    /**
     * The positive slot holds a purchase label rather than OK, with close as the negative; the two
     * data-exceeded constants further down reuse the same button pair.
     */
    StorageExceeded(-1, -1, R.string.dialog_message_storage_exceeded, R.string.dialog_button_buy1tb, R.string.dialog_button_close, true),
    ProtectedFile(-1, -1, R.string.dilaog_message_file_is_protected, R.string.dialog_button_ok, -1, true),
    DuplicatedFile(-1, -1, R.string.dialog_message_file_is_duplicated, R.string.dialog_button_ok, -1, true),
    LockedFile(-1, -1, R.string.dialog_message_file_is_locked, R.string.dialog_button_ok, -1, true),
    FileNotExist(-1, -1, R.string.dialog_message_file_not_exist, R.string.dialog_button_ok, -1, true),
    IllegalFilename(-1, -1, R.string.dialog_message_invalid_character, R.string.dialog_button_ok, -1, true),
    PathNotFound(-1, -1, R.string.dialog_message_path_not_found, R.string.dialog_button_ok, -1, true),
    ParentFolderNotFound(-1, -1, R.string.dialog_message_no_parent_folder, R.string.dialog_button_ok, -1, true),
    CantCreateRootFolder(-1, -1, R.string.dialog_message_cant_create_root_folder, R.string.dialog_button_ok, -1, true),
    CantUploadFolder(-1, -1, R.string.dialog_message_cant_upload_folder, R.string.dialog_button_ok, -1, true),
    FilenameLengthLimit(-1, -1, R.string.dilaog_message_file_name_length_limit, R.string.dialog_button_ok, -1, true),
    FolderNameLengthLimit(-1, -1, R.string.dialog_message_folder_name_length_limit, R.string.dialog_button_ok, -1, true),
    TotalPathLengthLimit(-1, -1, R.string.dialog_message_total_path_length_limit, R.string.dialog_button_ok, -1, true),
    NotSupportedDocType(-1, -1, R.string.dialog_message_not_supported_document_type, R.string.dialog_button_ok, -1, true),
    NoLyrics(-1, -1, R.string.dialog_message_no_lyrics, R.string.dialog_button_ok, -1, true),
    MediaFileCopyright(-1, -1, R.string.dialog_message_media_file_copyright, R.string.dialog_button_ok, -1, true),
    AlreadyAnswered(-1, -1, R.string.dialog_message_already_answered, R.string.dialog_button_ok, -1, true),
    FolderIsAlreadyShared(-1, -1, R.string.dialog_message_folder_is_already_shared, R.string.dialog_button_ok, -1, true),
    ParentFolderIsAlreadyShared(-1, -1, R.string.dialog_message_parent_folder_is_already_shared, R.string.dialog_button_ok, -1, true),
    ParentFolderIsAlreadySharedReshare(-1, -1, R.string.dialog_message_parent_folder_is_already_shared_reshare, R.string.dialog_button_ok, -1, true),
    ChildFolderIsAlreadyShared(-1, -1, R.string.dialog_message_child_folder_is_already_shared, R.string.dialog_button_ok, -1, true),
    ChildFolderIsAlreadySharedReshare(-1, -1, R.string.dialog_message_child_folder_is_already_shared_reshare, R.string.dialog_button_ok, -1, true),
    AlbumIsDeleted(-1, -1, R.string.dialog_message_album_is_deleted, R.string.dialog_button_ok, -1, true),
    NeedWriteAuth(-1, -1, R.string.dialog_message_need_write_auth, R.string.dialog_button_ok, -1, true),
    NoticeAvailableSpace(-1, -1, R.string.dialog_message_notice_available_space, R.string.dialog_button_ok, -1, true),
    DataExceededFreeUserLimitShare(-1, -1, R.string.dialog_message_data_exceeded_free_user_limit_share, R.string.dialog_button_buy1tb, R.string.dialog_button_close, true),
    DataExceededFreeUserLimitPlay(-1, -1, R.string.dialog_message_data_exceeded_free_user_limit_play, R.string.dialog_button_buy1tb, R.string.dialog_button_close, true),
    /**
     * The positive slot is not tied to an affirmative word: here it holds close, and with no
     * negative button that single button is the only action.
     */
    ShareFolderLimit(-1, -1, R.string.dialog_message_share_folder_limit, R.string.dialog_button_close, -1, true),
    ShareUserLimit(-1, -1, R.string.dialog_message_share_user_limit, R.string.dialog_button_close, -1, true),
    /**
     * Free-user variant: puts an upgrade label in the positive slot and moves close to the
     * negative slot.
     */
    ShareFolderLimitForFreeUser(-1, -1, R.string.dialog_message_share_folder_limit_for_free_user, R.string.dialog_button_upgrade, R.string.dialog_button_close, true),
    ShareUserLimitForFreeUser(-1, -1, R.string.dialog_message_share_user_limit_for_free_user, R.string.dialog_button_upgrade, R.string.dialog_button_close, true),

    // others
    NoNetworkConnectionMovingToLocalStorage(-1, -1, R.string.dialog_message_no_network_connection_moving_to_local_storage, R.string.dialog_button_ok, -1, false),
    /**
     * Add and no labels give a two-choice prompt without a title.
     */
    CreateAppShortcut(-1, -1, R.string.dialog_message_create_app_shortcut, R.string.dialog_button_add, R.string.dialog_button_no, true),
    NoLinkApp(-1, -1, R.string.dialog_message_no_link_app, R.string.dialog_button_ok, -1, false),
    /**
     * Its resource values are identical to CopyOverwriteDuplicated and MoveOverwriteDuplicated
     * further down, and ProtectedFileOverwriteConfirm likewise matches the copy and move protected
     * variants. Only the constant's identity separates them, so merging them would remove the only
     * way a caller can distinguish these cases.
     */
    DuplicateFileOverwriteConfirm(-1, R.string.dialog_title_duplicate_file_overwrite_confirm, R.string.dialog_message_duplicate_file_overwrite_confirm,
            R.string.dialog_button_yes, R.string.dialog_button_no, true),
    ProtectedFileOverwriteConfirm(-1, R.string.dialog_title_protected_file_overwrite_confirm, R.string.dialog_message_protected_file_overwrite_confirm,
            R.string.dialog_button_yes, R.string.dialog_button_no, true),
    CancelTransferConfirm(-1, -1, R.string.dialog_message_cancel_transfer_confirm, R.string.dialog_button_yes, R.string.dialog_button_no, true),
    /**
     * Both mobile-network prompts share one title id and an OK/cancel pair, and they differ only
     * in the message.
     */
    AllowPlayMobileNetwork(-1, R.string.dialog_title_allow_mobile_network, R.string.dialog_message_allow_play_mobile_network,
            R.string.dialog_button_ok, R.string.dialog_button_cancel, true),
    AllowTransferMobileNetwork(-1, R.string.dialog_title_allow_mobile_network, R.string.dialog_message_allow_transfer_mobile_network,
            R.string.dialog_button_ok, R.string.dialog_button_cancel, true),
    DeletedOrNotExistFile(-1, -1, R.string.dialog_message_deleted_or_not_exist_file, R.string.dialog_button_ok, -1, true),
    /**
     * The delete confirmations with a title share the delete title and a yes/no pair; only the
     * message id separates the server, device, device photo and together cases.
     */
    ServerFileDeleteConfirm(-1, R.string.dialog_title_delete, R.string.dialog_message_server_file_delete, R.string.dialog_button_yes, R.string.dialog_button_no, true),
    DeviceFileDeleteConfirm(-1, R.string.dialog_title_delete, R.string.dialog_message_device_file_delete, R.string.dialog_button_yes, R.string.dialog_button_no, true),
    DevicePhotoFileDeleteConfirm(-1, R.string.dialog_title_delete, R.string.dialog_message_device_photo_file_delete, R.string.dialog_button_yes, R.string.dialog_button_no, true),
    /**
     * The two album confirmations have no title and use OK/cancel rather than the yes/no pair of
     * the delete prompts around them.
     */
    ExcludeImageConfirm(-1, -1, R.string.dialog_album_exclude_image_message, R.string.dialog_button_ok, R.string.dialog_button_cancel, true),
    AlbumDeleteConfirm(-1, -1, R.string.dialog_album_delete_message, R.string.dialog_button_ok, R.string.dialog_button_cancel, true),
    TogetherFileDeleteConfirm(-1, R.string.dialog_title_delete, R.string.dialog_message_together_file_delete, R.string.dialog_button_yes, R.string.dialog_button_no, true),

    /**
     * The scheme constants mix two-button confirmations with single-button limit notices. The
     * login and login-id constants use OK/cancel, the save-cancel constant uses yes/no, and the
     * attachment count and total-size limits have OK only.
     */
    SchemeDifferenceLoginId(-1, -1, R.string.dialog_message_scheme_different_login_id, R.string.dialog_button_ok, R.string.dialog_button_cancel, true),
    SchemeNotLogin(-1, -1, R.string.dialog_message_scheme_not_login, R.string.dialog_button_ok, R.string.dialog_button_cancel, true),
    SchemeAttachExceedMaxCount(-1, -1, R.string.dialog_message_scheme_attach_exceed_max_count, R.string.dialog_button_ok, -1, true),
    SchemeAttachExceedMaxTotalSize(-1, -1, R.string.dialog_message_scheme_attach_exceed_max_total_size, R.string.dialog_button_ok, -1, true),
    SchemeCancelSaveConfirm(-1, -1, R.string.dialog_message_scheme_save_cancel, R.string.dialog_button_yes, R.string.dialog_button_no, true),

    /**
     * Each install prompt in this run shares the install-app title and an install/later button
     * pair, so another target needs only a new message id.
     */
    InstallNaverOffice(-1, R.string.dialog_title_install_app, R.string.dialog_message_install_naver_office,
            R.string.dialog_button_install, R.string.dialog_button_later, true),
    InstallNaverCafe(-1, R.string.dialog_title_install_app, R.string.dialog_message_install_naver_cafe,
            R.string.dialog_button_install, R.string.dialog_button_later, true),
    InstallNaverBlog(-1, R.string.dialog_title_install_app, R.string.dialog_message_install_naver_blog,
            R.string.dialog_button_install, R.string.dialog_button_later, true),
    InstallNaverMail(-1, R.string.dialog_title_install_app, R.string.dialog_message_install_naver_mail,
            R.string.dialog_button_install, R.string.dialog_button_later, true),
    InstallPholarApp(-1, R.string.dialog_title_install_app, R.string.dialog_message_install_pholar_app,
            R.string.dialog_button_install, R.string.dialog_button_later, true),
    InstallLineApp(-1, R.string.dialog_title_install_app, R.string.dialog_message_install_line_app,
            R.string.dialog_button_install, R.string.dialog_button_later, true),
    InstallLineCameraApp(-1, R.string.dialog_title_install_app, R.string.dialog_message_install_line_camera_app,
            R.string.dialog_button_install, R.string.dialog_button_later, true),
    InstallBandApp(-1, R.string.dialog_title_install_app, R.string.dialog_message_install_band_app,
            R.string.dialog_button_install, R.string.dialog_button_later, true),
    InstallKakaoApp(-1, R.string.dialog_title_install_app, R.string.dialog_message_install_kakao_app,
            R.string.dialog_button_install, R.string.dialog_button_later, true),
    InstallOneApp(-1, R.string.dialog_title_install_app, R.string.dialog_message_install_one_app,
            R.string.dialog_button_install, R.string.dialog_button_later, true),
    /**
     * Cafe size, count and type limits are single-button cancelable notices; the blog, mail and
     * photo-sharing groups below follow the same shape.
     */
    CafeFileSizeLimit(-1, -1, R.string.dialog_message_send_cafe_file_size_limit, R.string.dialog_button_ok, -1, true),
    CafeFileCountLimit(-1, -1, R.string.dialog_message_send_cafe_file_count_limit, R.string.dialog_button_ok, -1, true),
    CafeFileTypeLimit(-1, -1, R.string.dialog_message_send_cafe_file_type_limit, R.string.dialog_button_ok, -1, true),

    BlogImageFileCountLimit(-1, -1, R.string.dialog_message_send_blog_image_file_count_limit, R.string.dialog_button_ok, -1, true),
    BlogVideoFileCountLimit(-1, -1, R.string.dialog_message_send_blog_video_file_count_limit, R.string.dialog_button_ok, -1, true),
    BlogOtherFileCountLimit(-1, -1, R.string.dialog_message_send_blog_other_file_count_limit, R.string.dialog_button_ok, -1, true),
    BlogImageFileSizeLimit(-1, -1, R.string.dialog_message_send_blog_image_file_size_limit, R.string.dialog_button_ok, -1, true),
    BlogVideoFileSizeLimit(-1, -1, R.string.dialog_message_send_blog_video_file_size_limit, R.string.dialog_button_ok, -1, true),
    BlogOtherFileSizeLimit(-1, -1, R.string.dialog_message_send_blog_other_file_size_limit, R.string.dialog_button_ok, -1, true),
    BlogImageVideoTotalFileSizeLimit(-1, -1, R.string.dialog_message_send_blog_image_video_total_file_size_limit, R.string.dialog_button_ok, -1, true),
    BlogFileTypeLimit(-1, -1, R.string.dialog_message_send_blog_file_type_limit, R.string.dialog_button_ok, -1, true),

    MailFileSizeLimit(-1, -1, R.string.dialog_message_send_mail_file_size_limit, R.string.dialog_button_ok, -1, true),
    MailFileCountLimit(-1, -1, R.string.dialog_message_send_mail_file_count_limit, R.string.dialog_button_ok, -1, true),

    PholarFileCountLimit(-1, -1, R.string.dialog_message_send_pholar_file_count_limit, R.string.dialog_button_ok, -1, true),
    PholarFileTypeLimit(-1, -1, R.string.dialog_message_send_pholar_file_type_limit, R.string.dialog_button_ok, -1, true),
    /**
     * Takes its message id from the mail file-type limit string rather than from a string of its
     * own.
     */
    DefaultFileTypeLimit(-1, -1, R.string.dialog_message_send_mail_file_type_limit, R.string.dialog_button_ok, -1, true),

    CopyOverwriteProtected(-1, R.string.dialog_title_protected_file_overwrite_confirm, R.string.dialog_message_protected_file_overwrite_confirm,
            R.string.dialog_button_yes, R.string.dialog_button_no, true),
    CopyOverwriteDuplicated(-1, R.string.dialog_title_duplicate_file_overwrite_confirm, R.string.dialog_message_duplicate_file_overwrite_confirm,
            R.string.dialog_button_yes, R.string.dialog_button_no, true),
    MoveOverwriteProtected(-1, R.string.dialog_title_protected_file_overwrite_confirm, R.string.dialog_message_protected_file_overwrite_confirm,
            R.string.dialog_button_yes, R.string.dialog_button_no, true),
    MoveOverwriteDuplicated(-1, R.string.dialog_title_duplicate_file_overwrite_confirm, R.string.dialog_message_duplicate_file_overwrite_confirm,
            R.string.dialog_button_yes, R.string.dialog_button_no, true),

    // settings
    UseNetworkAlert(-1, R.string.settings_auto_upload_mobile_network, R.string.settings_auto_upload_mobile_network_desc,
            R.string.dialog_button_ok, -1, true),
    /**
     * Has no title, unlike UseNetworkAlert just above, which puts a settings label in the title
     * slot and its description in the message slot.
     */
    MinOneOverAlert(-1, -1, R.string.settings_alert_one_over, R.string.dialog_button_ok, -1, true),

    // alarm
    NonvalidatedAlarm(-1, R.string.alarm_title, R.string.alarm_nonvalidated_message, R.string.dialog_button_ok, -1, true),

    //waste
    WasteDelete(-1, R.string.alarm_title, R.string.setting_waste_delete_confirm_message,R.string.dialog_button_ok,  R.string.dialog_button_cancel, true),

    // folder make
    FolderMakeErrorDuplicatedName(-1, -1, R.string.dialog_folder_make_error_duplicated_message,R.string.dialog_button_retry,  R.string.dialog_button_cancel, true),
    /**
     * Folder-creation errors offer retry as the positive button and cancel as the negative instead
     * of a single OK.
     */
    FolderMakeErrorMaxSizeOver(-1, -1, R.string.dialog_folder_make_error_max_size_over,R.string.dialog_button_retry,  R.string.dialog_button_cancel, true),
    FolderMakeErrorNotAllowedName(-1, -1, R.string.dialog_folder_make_error_not_allowed_name_message,R.string.dialog_button_retry,  R.string.dialog_button_cancel, true),

    // photo search
    PhotoSearchDeepLearningMigrate(-1, -1, R.string.search_tip_collecting,R.string.dialog_button_ok,  -1, true),

    // photo broken image
    PhotoBrokenImage(-1, -1, R.string.together_photo_upload_error_borken_image,R.string.dialog_button_ok,  -1, true),
    /**
     * Photo upload errors are single-button cancelable notices, one constant per rejection reason,
     * each with its own message id.
     */
    PhotoUnknownBrokenImage(-1, -1, R.string.together_photo_upload_error_unknown_borken_image,R.string.dialog_button_ok,  -1, true),
    PhotoUnsupportedImage(-1, -1, R.string.together_photo_upload_error_unsupported_image,R.string.dialog_button_ok,  -1, true),
    PhotoUnsupportedExtension(-1, -1, R.string.together_photo_upload_error_unsupported_extension,R.string.dialog_button_ok,  -1, true),
    PhotoAbuse(-1, -1, R.string.together_photo_upload_error_abuse,R.string.dialog_button_ok,  -1, true),
    PhotoLimitationByImage(-1, -1, R.string.together_photo_upload_error_limiation_by_image,R.string.dialog_button_ok,  -1, true),

    // music player
    MusicPlayerLoadFailed(-1, -1, R.string.music_player_default_errror_message,R.string.dialog_button_ok,  -1, true),
    MusicPlayerUnavailableNetwork(-1, -1, R.string.music_player_unavailable_network,R.string.dialog_button_ok,  -1, true),

    // together add image
    TogetherAddImageExcludeAtLeastOnePictureNeeded(-1, -1, R.string.together_dialog_at_least_one_picture_needed,R.string.dialog_button_ok,  -1, true),
    TogetherAddImageMaxCount(-1, -1, R.string.together_dialog_add_photo_max,R.string.dialog_button_ok,  -1, true),
    TogetherInvalidAlbumName(-1, -1, R.string.together_invalid_album_name,R.string.dialog_button_ok,  -1, true),
    TogetherInvalidInputTitle(-1, -1, R.string.together_edit_space_input,R.string.dialog_button_ok,  -1, true),

    // together add
    TogetherAddInvalidZero(-1, -1, R.string.together_add_invalid_zero,R.string.dialog_button_ok,  -1, true),
    TogetherAddInvalidError(-1, -1, R.string.together_add_invalid_error,R.string.dialog_button_ok,  -1, true),

    // together copy file
    TogetherCopyErrorDuplicatedFileName(-1, -1, R.string.together_dialog_duplicated_file_description,R.string.dialog_button_skip,  R.string.dialog_button_single_overwrite_confirm_possitive, true),

    // encrypt
    EncryptFailed(-1, -1, R.string.dialog_message_encrypt_failed, R.string.dialog_button_ok, R.string.dialog_button_cancel, true),

    // decrypt
    DecryptFailed(-1, -1, R.string.dialog_message_decrypt_failed, R.string.dialog_button_ok, R.string.dialog_button_cancel, true),
    /**
     * The password and lock errors drop the cancel button that EncryptFailed and DecryptFailed
     * carry, leaving a single OK.
     */
    DecryptPasswordIncorrect(-1, -1, R.string.dialog_message_encrypt_passord_incorrect, R.string.dialog_button_ok, -1, true),
    DecryptPasswordNotAvailable(-1, -1, R.string.dialog_message_password_hint, R.string.dialog_button_ok, -1, true),
    DecryptLocked(-1, -1, R.string.dialog_message_decrypt_locked, R.string.dialog_button_ok, -1, true),

    HowToChangeProfile(-1, -1, R.string.dialog_how_to_change_gnb_profile, R.string.dialog_button_ok,  -1, true),

    // upload size changed
    UploadSizeChanged(-1, -1, R.string.dialog_message_upload_size_changed,R.string.dialog_button_close,  R.string.dialog_button_change_settings, false),
    /**
     * The semicolon closes the constant list and is required because fields, a constructor and
     * methods follow. UploadSizeChanged above is non-cancelable and puts close in the positive
     * slot with a change-settings label as the negative.
     */
    ;

    /**
     * Icon resource id; every constant passes -1 here, so getIcon() returns -1 for each one.
     */
    private final int icon;
    /**
     * Title resource id, or -1 when the dialog has no title, which is the case for most constants.
     */
    private final int title;
    /**
     * Message resource id; every constant supplies a string id here, so this slot is never -1.
     */
    private final int message;
    /**
     * Label id for the positive button. Every constant sets one, though the label is not always
     * affirmative: close, skip, retry and purchase labels also appear here.
     */
    private final int positiveButton;
    /**
     * Label id for the negative button, or -1 for a single-button dialog.
     */
    private final int negativeButton;
    /**
     * Cancelable flag handed back unchanged by isCancelable().
     */
    private final boolean cancelable;

    /**
     * Argument order is icon, title, message, positive, negative, cancelable. The first five are
     * all int, so swapped ids still compile: for example, a button id placed in the title slot
     * would be accepted without error.
     */
    DialogType(int icon, int title, int message, int positiveButton, int negativeButton, boolean cancelable) {
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.cancelable = cancelable;
    }

    /**
     * Returns the stored icon id as is; no constant sets an icon, so callers get -1.
     */
    public int getIcon() {
        return icon;
    }

    /**
     * Returns -1 for the many constants built without a title.
     */
    public int getTitle() {
        return title;
    }

    public int getMessage() {
        return message;
    }

    /**
     * The getter name shortens Button to Btn; it returns the positiveButton field, which is set
     * for every constant.
     */
    public int getPositiveBtn() {
        return positiveButton;
    }

    /**
     * Returns -1 when the constant defines only one button, so callers can use that value to
     * decide whether to add a second button.
     */
    public int getNegativeBtn() {
        return negativeButton;
    }

    /**
     * Returns the flag fixed at construction; the constant list mixes true and false, so callers
     * cannot assume either value.
     */
    public boolean isCancelable() {
        return cancelable;
    }
}
