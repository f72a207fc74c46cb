/*
 * Helpers for transfer results. A fixed ranking of error codes lets many per-file upload failures
 * be folded into one code to report. On the Naver build, a fire-and-forget request sets the last
 * auto-upload time.
 */
package com.naver.android.ndrive.transfer.helper;

import android.content.Context;

import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.settings.FileTransferSettingBO;

import java.io.InputStream;
import java.util.HashMap;

public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Maps an error code to its rank. When two codes are compared the smaller rank wins, and code
     * 0 sits last at 999.
     */
    private static final HashMap<Integer, Integer> ERROR_CODE_PRIORITY = new HashMap<Integer, Integer>();

    static {
        ERROR_CODE_PRIORITY.put(998, 1);
        ERROR_CODE_PRIORITY.put(90003, 2);
        ERROR_CODE_PRIORITY.put(3, 2);
        ERROR_CODE_PRIORITY.put(90012, 3);
        ERROR_CODE_PRIORITY.put(7, 4);
        ERROR_CODE_PRIORITY.put(9, 4);
        ERROR_CODE_PRIORITY.put(16, 5);
        ERROR_CODE_PRIORITY.put(-2000, 6);
        ERROR_CODE_PRIORITY.put(-4000, 6);
        ERROR_CODE_PRIORITY.put(-5000, 6);
        ERROR_CODE_PRIORITY.put(-3000, 6);
        ERROR_CODE_PRIORITY.put(90010, 7);
        ERROR_CODE_PRIORITY.put(58, 8);
        ERROR_CODE_PRIORITY.put(59, 8);
        ERROR_CODE_PRIORITY.put(60, 8);
        ERROR_CODE_PRIORITY.put(1, 9);
        ERROR_CODE_PRIORITY.put(0, 999);
    }

    /**
     * - 복수개의 파일을 업로드 하던중, 각각의 파일 업로드 결과에 대한 처리(실패한 경우)를 위해 ResultCode 의미/우선순위를 부여하여 처리
     */
    public static int getOutputErrorCode(int currentErrorCode, int outputErrorCode) {
        // Only a ranked current code can replace the kept one, and only if it ranks strictly
        // better. Example: kept 1 (rank 9) and current 998 (rank 1) gives 9 > 1, so 998 is
        // returned. Kept 3 and current 90003 share rank 2, so 3 stays.
        if (ERROR_CODE_PRIORITY.containsKey(currentErrorCode)) {
            if (ERROR_CODE_PRIORITY.get(outputErrorCode) > ERROR_CODE_PRIORITY.get(currentErrorCode)) {
                return currentErrorCode;
            }
        }

        return outputErrorCode;
    }

    public static void requestSetLastAutoUploadTime(Context context) {
        if (NDriveConfig.isNaver()) {
            // Sent only on the Naver build, with the application context. All three listener
            // callbacks are empty, so success, error and cancel are ignored alike.
            FileTransferSettingBO.requestSetLastAutoUploadTime(context.getApplicationContext(), new HttpListener() {
                @Override
                public void onSuccess(Object resultData) {
                }

                @Override
                public void onError(int errorCode, InputStream responseMessage) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}
