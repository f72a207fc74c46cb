package com.nhn.android.works.drive;

import com.naver.android.ndrive.push.NDriveNPushIntentService;

/**
 * @Todo NPUSH 서비스클래스
 *
 */
public class NPushIntentService extends NDriveNPushIntentService {
}
