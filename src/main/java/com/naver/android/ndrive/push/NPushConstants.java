package com.naver.android.ndrive.push;

import com.naver.android.ndrive.core.NDriveConfig;

/**
 * <pre>
 * N-PUSH 관련 상수정보 저장소
 * </pre>
 *
 */
public class NPushConstants {

    /** NAVER GCM Project ID */
    public static final String GCM_PROJECT_ID_NAVER = "YOUR_GCM_PROJECT_ID_NAVER";
    /** NAVER WORKS GCM Project ID */
    public static final String GCM_PROJECT_ID_NAVER_WORKS = "YOUR_GCM_PROJECT_ID_NAVER_WORKS";
    /** NHN CLOUD Service GCM Project ID */
    public static final String GCM_PROJECT_ID_NCS = "YOUR_GCM_PROJECT_ID_NCS";

    /**
     * <pre>
     * get GCM Project ID by defined SERVICE_TYPE
     * </pre>
     *
     * @return
     */
    public static final String getGCMProjectId() {

        // Naver builds get the Naver id and Naver Works builds get the Works id. Every other build
        // falls through to the NCS id.
        return NDriveConfig.isNaver() ? GCM_PROJECT_ID_NAVER : NDriveConfig.isNaverWorks() ? GCM_PROJECT_ID_NAVER_WORKS : GCM_PROJECT_ID_NCS;
    }

}
