/*
 * Reports fixed build settings: getDomain returns works, and every server predicate compares the
 * real setting against a named value. Thus isReal, isNaverWorks and isNaverWorksReal return true,
 * while the alpha, stage, naver and ncs checks and their combinations return false.
 */
package com.naver.android.ndrive.core;

import android.content.Context;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

public class NDriveConfig {
    private static final String TAG = NDriveConfig.class.getSimpleName();
    private static boolean debuggable;

    private static final String DOMAIN_NAVER = "naver";
    private static final String DOMAIN_WORKS = "works";
    private static final String DOMAIN_NCS = "ncs";

    private static final String SERVER_REAL = "real";
    private static final String SERVER_STAGE = "stage";
    private static final String SERVER_ALPHA = "alpha";

    /**
     * 빌드 설정(works 도메인, real 서버)을 로그로 남긴다.
     */
    public static void init(Context context) {
        NLog.d(TAG, "DOMAIN: %s, SERVER: %s, DEBUGGABLE: %s", DOMAIN_WORKS, SERVER_REAL, debuggable);
    }

    /**
     * Domain 관련 func
     */

    public static String getDomain() {
        return DOMAIN_WORKS;
    }

    /**
     * Server 관련 func
     */

    public static boolean isAlpha() {
        // The fixed real setting is compared against alpha, so the result is false; isStage works
        // the same way against stage.
        return StringUtils.equalsIgnoreCase(SERVER_REAL, SERVER_ALPHA);
    }

    public static boolean isStage() {
        return StringUtils.equalsIgnoreCase(SERVER_REAL, SERVER_STAGE);
    }

    public static boolean isReal() {
        // Stage also counts as real here; with the server fixed to real, the first comparison
        // already gives true.
        return StringUtils.equalsIgnoreCase(SERVER_REAL, SERVER_REAL) || StringUtils.equalsIgnoreCase(SERVER_REAL, SERVER_STAGE);
    }

    /**
     * Domain + Server 관련 func
     */

    public static boolean isNaver() {
        return StringUtils.equalsIgnoreCase(DOMAIN_WORKS, DOMAIN_NAVER);
    }

    /**
     * Each combined check is the domain test AND the server test, e.g. isNaverWorksReal is true &&
     * true, so true, and isNCSAlpha is false && false, so false.
     */
    public static boolean isNaverReal() {
        return isNaver() && isReal();
    }

    public static boolean isNaverAlpha() {
        return isNaver() && isAlpha();
    }

    public static boolean isNCS() {
        return StringUtils.equalsIgnoreCase(DOMAIN_WORKS, DOMAIN_NCS);
    }

    public static boolean isNCSReal() {
        return isNCS() && isReal();
    }

    public static boolean isNCSAlpha() {
        return isNCS() && isAlpha();
    }

    public static boolean isNaverWorks() {
        return StringUtils.equalsIgnoreCase(DOMAIN_WORKS, DOMAIN_WORKS);
    }

    public static boolean isNaverWorksReal() {
        return isNaverWorks() && isReal();
    }

    public static boolean isNaverWorksAlpha() {
        return isNaverWorks() && isAlpha();
    }
}
