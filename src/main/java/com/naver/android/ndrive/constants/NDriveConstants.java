/*
 * Picks the app's per-flavor identifiers (app name, service-type string, log and analytics app
 * IDs, notice code, app URL, office and mail package names) by testing NDriveConfig's flavor
 * predicates, usually in the order isNaver, isNCS, isNaverWorks, with a default when none matches.
 * It also builds the external-storage root folder for each flavor. For the default flavor, asking
 * for the root first moves a legacy folder into the new root whenever that root does not exist
 * yet, and then hands the old and new paths to a FolderChangeWorker. No state is kept: every
 * getter re-reads NDriveConfig and Environment on each call.
 */
package com.naver.android.ndrive.constants;

import android.content.Context;
import android.os.Environment;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.Worker;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.ui.storage.FolderChangeWorker;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;

/**
 * Holds only static members, so each result reflects the NDriveConfig flavor at the moment of the
 * call.
 */
public class NDriveConstants {

    private static final String APP_NAME = "NaverCloud";
    private static final String APP_NAME_NCS = "NCSDrive";
    private static final String APP_NAME_WORKS = "WorksDrive";

    /**
     * The first matching predicate wins, so the check order decides the result if more than one
     * flag were true; an unrecognized flavor gets the default name.
     */
    public static final String getAppName() {
        if (NDriveConfig.isNaver()) {
            return APP_NAME;
        } else if (NDriveConfig.isNCS()) {
            return APP_NAME_NCS;
        } else if (NDriveConfig.isNaverWorks()) {
            return APP_NAME_WORKS;
        } else {
            return APP_NAME;
        }
    }

    private static final String SVC_TYPE_NDRIVE = "Android Ndrive App ver ";
    private static final String SVC_TYPE_NCS_DRIVE = "Android NCSDrive App ver ";
    private static final String SVC_TYPE_WORKS_DRIVE = "Android WorksDrive App ver ";
    private static final String SVC_TYPE_UNKNOWN = "Android Unknown Drive App ver ";

    /**
     * The prefixes end in a space so the version name can be appended directly; with version
     * "5.0.1" in the isNaver flavor this yields "Android Ndrive App ver 5.0.1".
     */
    public static final String getServiceType(Context context) {
        String version = VersionUtils.getVersionName(context);
        if (NDriveConfig.isNaver()) {
            return SVC_TYPE_NDRIVE + version;
        } else if (NDriveConfig.isNCS()) {
            return SVC_TYPE_NCS_DRIVE + version;
        } else if (NDriveConfig.isNaverWorks()) {
            return SVC_TYPE_WORKS_DRIVE + version;
        } else {
            return SVC_TYPE_UNKNOWN + version;
        }
    }

    private static final String NELO2_APP_ID = "NDriveApp_Android";
    private static final String NELO2_APP_ID_DEV = "NDriveApp_Android_DEV";
    private static final String NELO2_APP_ID_NCS = "NDriveNCSApp_Android";
    private static final String NELO2_APP_ID_NCS_DEV = "NDriveNCSApp_Android_DEV";
    private static final String NELO2_APP_ID_WORKS = "NDriveWEApp_Android";
    private static final String NELO2_APP_ID_WORKS_DEV = "NDriveWEApp_Android_DEV";

    /**
     * The flavor picks the family of IDs, then isReal() picks the release ID or its _DEV twin.
     */
    public static final String getNeloAppId() {
        if (NDriveConfig.isNaver()) {
            if (NDriveConfig.isReal()) {
                return NELO2_APP_ID;
            } else {
                return NELO2_APP_ID_DEV;
            }
        } else if (NDriveConfig.isNCS()) {
            if (NDriveConfig.isReal()) {
                return NELO2_APP_ID_NCS;
            } else {
                return NELO2_APP_ID_NCS_DEV;
            }
        } else if (NDriveConfig.isNaverWorks()) {
            if (NDriveConfig.isReal()) {
                return NELO2_APP_ID_WORKS;
            } else {
                return NELO2_APP_ID_WORKS_DEV;
            }
        } else {
            // An unrecognized flavor always gets the DEV ID, even when isReal() is true.
            return NELO2_APP_ID_DEV;
        }
    }


    private static final String ACE_APP_ID = "ndrive.android";
    private static final String ACE_APP_ID_NCS = "ncsdrive.android";
    private static final String ACE_APP_ID_WORKS = "worksdrive.android";

    /**
     * Uses the same flavor order and default as getAppName.
     */
    public static final String getAceAppId() {
        if (NDriveConfig.isNaver()) {
            return ACE_APP_ID;
        } else if (NDriveConfig.isNCS()) {
            return ACE_APP_ID_NCS;
        } else if (NDriveConfig.isNaverWorks()) {
            return ACE_APP_ID_WORKS;
        } else {
            return ACE_APP_ID;
        }
    }


    private static final String NOTICE_APP_CODE_WORKS = "worksdrive";
    private static final String NOTICE_APP_CODE_NCS = "officedrive";
    private static final String NOTICE_APP_CODE = "ndrive";

    public static final String getNoticeAppCode() {
        if (NDriveConfig.isNaver()) {
            return NOTICE_APP_CODE;
        } else if (NDriveConfig.isNCS()) {
            return NOTICE_APP_CODE_NCS;
        } else if (NDriveConfig.isNaverWorks()) {
            return NOTICE_APP_CODE_WORKS;
        } else {
            return NOTICE_APP_CODE;
        }
    }


    private static final String APP_URL_WORKS = "client://works_drive.android";
    private static final String APP_URL_NCS = "client://ncs_drive.android";
    private static final String APP_URL = "client://ndrive.android";

    public static final String getAppURL() {
        if (NDriveConfig.isNaver()) {
            return APP_URL;
        } else if (NDriveConfig.isNCS()) {
            return APP_URL_NCS;
        } else if (NDriveConfig.isNaverWorks()) {
            return APP_URL_WORKS;
        } else {
            return APP_URL;
        }
    }


    /**
     * Each name starts with File.separator so it can be appended straight after the external
     * storage absolute path, which getAbsolutePath returns without a trailing separator.
     */
    private static final String STORAGE_FOLDER_NAME_NAVER = File.separator + "NAVER Cloud";
    private static final String STORAGE_FOLDER_NAME_NCS = File.separator + "NCS Drive";
    private static final String STORAGE_FOLDER_NAME_WORKS = File.separator + "Works Drive";

    /**
     * 파일 작업지가 사용하는 root 경로
     * ex) "/storage/emulated/0/NAVER Cloud/"
     */
    public static String getFileStorageRootPath() {
        // Only the default flavor runs the legacy-folder migration; NCS and Works return their
        // paths with no filesystem work. The migration runs on the caller's thread.
        if (NDriveConfig.isNCS()) {
            return getNCSFileStorageBasePath();
        } else if (NDriveConfig.isNaverWorks()) {
            return getWorksFileStorageBasePath();
        } else {
            renameOldFoldersIfNeeded();
            return getNaverFileStorageBasePath();
        }
    }

    /**
     * 이전 버전의 파일 저장소를 사용중인 경우 새로운 스토리지로 적용하기 위해 폴더 이동
     */
    private static void renameOldFoldersIfNeeded() {
        // If the new root already exists nothing is moved, so data already in the new root is
        // never replaced.
        File newFolderFile = new File(getNaverFileStorageBasePath());
        if (!newFolderFile.exists()) {
            // Forces a trailing separator so the literal folder names below can be concatenated
            // directly.
            String baseStorageFolder = StringUtils.appendIfMissing(Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator);
            long startTime = System.currentTimeMillis();
            // The finally block logs the elapsed time on every exit, including the early returns
            // inside each candidate block.
            try {
                {
                    // Candidates are tried from the nested legacy folder outward, and the first
                    // one that exists is the only one moved. If the outer "Ndrive" folder were
                    // tried first, the nested folder would end up inside the new root instead of
                    // becoming it.
                    File oldFolderFile = new File(baseStorageFolder + "Ndrive" + File.separator + "N드라이브" + File.separator);
                    if (oldFolderFile.exists()) {
                        // renameTo reports failure by returning false, not by throwing. On success
                        // the worker is told the old and new absolute paths. On failure the result
                        // is only logged, and because the new root still does not exist, the next
                        // call tries again.
                        boolean result = oldFolderFile.renameTo(newFolderFile);
                        NLog.e("RENAME", "%s to %s. RESULT=%s", oldFolderFile.getAbsolutePath(), newFolderFile.getAbsolutePath(), result);
                        if (result) {
                            Worker worker = new FolderChangeWorker(oldFolderFile.getAbsolutePath(), newFolderFile.getAbsolutePath());
                            WorkerManager.getInstance().executeWorker(worker);
                        } else {
                            NeloLog.debug("FOLDER_RENAME", String.format("%s to %s. RESULT=%s", oldFolderFile.getAbsolutePath(), newFolderFile.getAbsolutePath(), result));
                        }
                        // Returns even after a failed rename, so a failure here never falls
                        // through to the broader candidates below.
                        return;
                    }
                }

                {
                    // This is the second candidate, the outer legacy folder, tried only when the
                    // nested one is absent.
                    File oldFolderFile = new File(baseStorageFolder + "Ndrive" + File.separator);
                    if (oldFolderFile.exists()) {
                        boolean result = oldFolderFile.renameTo(newFolderFile);
                        NLog.e("RENAME", "%s to %s. RESULT=%s", oldFolderFile.getAbsolutePath(), newFolderFile.getAbsolutePath(), result);
                        if (result) {
                            Worker worker = new FolderChangeWorker(oldFolderFile.getAbsolutePath(), newFolderFile.getAbsolutePath());
                            WorkerManager.getInstance().executeWorker(worker);
                        } else {
                            NeloLog.debug("FOLDER_RENAME", String.format("%s to %s. RESULT=%s", oldFolderFile.getAbsolutePath(), newFolderFile.getAbsolutePath(), result));
                        }
                        return;
                    }
                }

                {
                    // This is the last candidate, a legacy folder directly under external storage;
                    // if none of the three exists, nothing happens.
                    File oldFolderFile = new File(baseStorageFolder + "N드라이브" + File.separator);
                    if (oldFolderFile.exists()) {
                        boolean result = oldFolderFile.renameTo(newFolderFile);
                        NLog.e("RENAME", "%s to %s. RESULT=%s", oldFolderFile.getAbsolutePath(), newFolderFile.getAbsolutePath(), result);
                        if (result) {
                            Worker worker = new FolderChangeWorker(oldFolderFile.getAbsolutePath(), newFolderFile.getAbsolutePath());
                            WorkerManager.getInstance().executeWorker(worker);
                        } else {
                            NeloLog.debug("FOLDER_RENAME", String.format("%s to %s. RESULT=%s", oldFolderFile.getAbsolutePath(), newFolderFile.getAbsolutePath(), result));
                        }
                        return;
                    }
                }
            } finally {
                // The elapsed time is in milliseconds from System.currentTimeMillis.
                long endTime = System.currentTimeMillis();
                NLog.e("RENAME", "time=%s", endTime - startTime);
            }
        }
    }

    public static String getNaverFileStorageBasePath() {
        // With external storage at "/sdcard" this returns "/sdcard/NAVER Cloud/". The trailing
        // separator lets callers append file names directly; the NCS and Works variants below
        // follow the same shape.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + STORAGE_FOLDER_NAME_NAVER + File.separator;
    }

    public static String getNCSFileStorageBasePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + STORAGE_FOLDER_NAME_NCS + File.separator;
    }

    public static String getWorksFileStorageBasePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + STORAGE_FOLDER_NAME_WORKS + File.separator;
    }


    /**
     * 인증 타입 쿠키
     */
    public static final String AUTH_TYPE_COOKIE = "0";

    /**
     * 인증 타입 OAuth
     */
    public static final String AUTH_TYPE_OAUTH = "1";

    /**
     * 인증 타입 IP
     */
    public static final String AUTH_TYPE_IP = "2";

    public static final String NCS_ONE_DOWNLOAD_URL = "https://deploy.example/app/402/android/real/recent";
    public static final String NCS_OFFICE_DOWNLOAD_URL = "https://deploy.example/app/394/android/real/recent";
    public static final String NCS_MAIL_DOWNLOAD_URL = "https://deploy.example/app/392/android/real/recent";


    private static final String OFFICE_PACKAGE_NAME_NAVER = "com.naver.synap.office";
    private static final String OFFICE_PACKAGE_NAME_NCS = "com.naver.android.ncs.office";
    private static final String OFFICE_PACKAGE_NAME_WORKS = "com.naver.android.works.office";

    /**
     * Checks only NCS and Works, so every other flavor, including an unrecognized one, gets the
     * default office package.
     */
    public static String getNaverOfficePackageName() {
        if (NDriveConfig.isNCS()) {
            return OFFICE_PACKAGE_NAME_NCS;
        } else if (NDriveConfig.isNaverWorks()) {
            return OFFICE_PACKAGE_NAME_WORKS;
        }
        return OFFICE_PACKAGE_NAME_NAVER;
    }

    private static final String MAIL_PACKAGE_NAME_NAVER = "com.nhn.android.mail";
    private static final String MAIL_PACKAGE_NAME_NCS = "com.nhn.android.ncs.mail";
    private static final String MAIL_PACKAGE_NAME_WORKS = "com.nhn.works.android.mail";


    /**
     * Uses the same rule as the office lookup: anything other than NCS or Works gets the default
     * mail package.
     */
    public static String getNaverMailPackageName() {
        if (NDriveConfig.isNCS()) {
            return MAIL_PACKAGE_NAME_NCS;
        } else if (NDriveConfig.isNaverWorks()) {
            return MAIL_PACKAGE_NAME_WORKS;
        }
        return MAIL_PACKAGE_NAME_NAVER;
    }

    public static final String KAKAO_TALK_PACKAGE_NAME = "com.kakao.talk";
}
