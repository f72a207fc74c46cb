/*
 * Keeps the mobile-data transfer and auto-upload settings in SettingsPreferences and mirrors them
 * to the server. The dialog confirmations write a preference first and then push it. The transfer
 * dialog calls setTransferStatus, and the auto-upload dialog also calls requestSetAutoUploadStatus
 * and printAutoUploadPrefInNelo. Those two build their values with getUploadFileTypeParam and
 * getUploadStartDateParam, which turn stored codes into request strings. isNetworkAvailable reads
 * the same mobile-data preference to gate transfers, and getBucketIdListFromString parses a
 * comma-separated id list.
 */
package com.naver.android.ndrive.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.TraceUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.settings.FileTransferSettingBO;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingsUtils {

    private static final String TAG = SettingsUtils.class.getSimpleName();

    /**
     * 네트워크 상태 체크하여 리턴(모바일 네트워크 체크 포함)
     *
     * <pre>
     * 설정에서 모바일 네트워크 전송을 허용하지 않았다면
     *        >  WIFI 접속 후.. MOBILE 접속이 아니어야만 True
     * 설정에서 모바일 네트워크 전송을 허용했다면
     *        > 전체 Network Type에서 네트워크 체크
     * </pre>
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean mobileNetworkUse = SettingsPreferences.getInstance(context).getUseMobileNetwork();
        boolean networkAvailable;

        // When mobile data is not allowed, a transfer is only permitted on Wi-Fi with no mobile
        // connection reported at the same time. Otherwise any connection that NetworkStateUtils
        // accepts counts.
        if(mobileNetworkUse) {
            NLog.d(TAG, "mobileNetworkUse is true");
            networkAvailable = NetworkStateUtils.isNetworkAvailable(context);
        }else {
            NLog.d(TAG, "mobileNetworkUse is false");
            networkAvailable = NetworkStateUtils.isWifiConnected(context) && !NetworkStateUtils.isMobileConnected(context);
        }

        return networkAvailable;
    }

    /**
     * 모바일 다운로드 허용여부 Dialog Show
     */
    public static void showMobileNetworkDialog(final BaseActivity activity, boolean isPlayAllow, final DialogInterface.OnClickListener yesListener) {
        // Passes a null cancel listener, so cancelling only closes the dialog.
        showMobileNetworkDialog(activity, isPlayAllow, yesListener, null);
    }

    /**
     * 모바일 다운로드 허용여부 Dialog Show
     */
    public static void showMobileNetworkDialog(final BaseActivity activity, boolean isPlayAllow, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_allow_mobile_network);
        // isPlayAllow picks the playback wording over the transfer wording; the buttons behave the
        // same in both cases.
        if (isPlayAllow) {
            builder.setMessage(R.string.dialog_message_allow_play_mobile_network);
        } else {
            builder.setMessage(R.string.dialog_message_allow_transfer_mobile_network);
        }

        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The preference is saved before yesListener runs, so the listener already sees
                // mobile data allowed. The server is then sent both flags through
                // setTransferStatus. Cancel leaves the preference unchanged.
                SettingsPreferences.getInstance(activity).setUseMobileNetwork(true);

                if (yesListener != null) {
                    yesListener.onClick(dialog, which);
                }

                setTransferStatus(activity);
            }
        });

        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (noListener != null) {
                    noListener.onClick(dialog, which);
                }
            }
        });

        builder.show();
    }

    public static void showAutoUploadMobileNetworkDialog(final BaseActivity activity, final DialogInterface.OnClickListener yesListener) {

        // When NDriveConfig.isNaver() is false, no dialog is shown and yesListener is never
        // called.
        if(NDriveConfig.isNaver()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.dialog_title_allow_mobile_network);
            builder.setMessage(R.string.dialog_message_allow_transfer_mobile_network);

            builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming turns on auto-upload over mobile data and runs the caller's
                    // listener. It then sends the transfer flags and the full auto-upload status,
                    // and logs the resulting settings.
                    SettingsPreferences.getInstance(activity).setAutoUploadOnMobile(true);

                    if (yesListener != null) {
                        yesListener.onClick(dialog, which);
                    }

                    setTransferStatus(activity);
                    requestSetAutoUploadStatus(activity);
                    printAutoUploadPrefInNelo(activity);
                }
            });

            builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();
        }
    }

    public static void setTransferStatus(Context context) {
        SettingsPreferences sp = SettingsPreferences.getInstance(context);
        // Both flags are read and sent together as 1 or 0 on every call, so the server receives
        // the current pair rather than only the flag that changed.
        final boolean updownload3g4g = sp.getUseMobileNetwork();
        final boolean autoupload3g4g = sp.getAutoUploadOnMobile();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("updownload3g4g", updownload3g4g ? 1 : 0);
        params.put("autoupload3g4g", autoupload3g4g? 1 : 0);

        // The caller is worked out here, when the request is made, and kept in a final local, so
        // each callback logs the value taken at request time.
        final String caller = TraceUtils.getCaller(1);

        FileTransferSettingBO.requestSetTransferStatus(context, params, new HttpListener() {

            @Override
            public void onSuccess(Object resultObject) {
                // Each outcome only logs the pair that was sent; nothing is retried or rolled back
                // on error or cancel.
                NeloLog.debug("SET_UPLOAD_STATUS", "(onSuccess) updownload3g4g="+updownload3g4g+", autoupload3g4g="+autoupload3g4g, caller);
            }

            @Override
            public void onError(int errorCode, InputStream errorBody) {
                NeloLog.debug("SET_UPLOAD_STATUS", "(onError) updownload3g4g="+updownload3g4g+", autoupload3g4g="+autoupload3g4g, caller);
            }

            @Override
            public void onCancel() {
                NeloLog.debug("SET_UPLOAD_STATUS", "(onCancel) updownload3g4g="+updownload3g4g+", autoupload3g4g="+autoupload3g4g, caller);
            }
        });
    }

    public static void requestSetAutoUploadStatus(Context context) {

        if (NDriveConfig.isNaver()) {
            SettingsPreferences settingsPreferences = SettingsPreferences.getInstance(context);
            HashMap<String, Object> params = new HashMap<>();
            // onOffStatus is always sent; the other three fields are added only when auto-upload
            // is on.
            params.put("onOffStatus", settingsPreferences.getAutoUpload() ? 1 : 0);

            if (settingsPreferences.getAutoUpload()) {
                params.put("allow3g4g", (settingsPreferences.getAutoUploadOnMobile()) ? 1 : 0);
                params.put("uploadFileType", getUploadFileTypeParam(context));
                params.put("uploadType", getUploadStartDateParam(context));
            } else {
                // With auto-upload off, a separate "remove" request is issued first, and the
                // status request then carries only onOffStatus=0.
                requestSetUserForAutoUpload(context);
            }

            // A null listener is passed, so the result of this request is not observed.
            FileTransferSettingBO.requestSetAutoUploadStatus(context, params, null);
        }
    }

    public static void printAutoUploadPrefInNelo(Context context) {
        SettingsPreferences settingsPreferences = SettingsPreferences.getInstance(context);

        // Logs the same four values that requestSetAutoUploadStatus sends when auto-upload is on,
        // to both the local log and NeloLog, tagged with the calling location.
        boolean onOffStatus =  settingsPreferences.getAutoUpload();
        boolean allow3g4g = settingsPreferences.getAutoUploadOnMobile();
        String uploadFileType = getUploadFileTypeParam(context);
        String uploadType = getUploadStartDateParam(context);

        NLog.d(TAG, "onOffStatus="  + onOffStatus + "/ allow3g4g=" + allow3g4g + "/ uploadFileType="+uploadFileType +
                "/ uploadType=" + uploadType + "/Location=" + TraceUtils.getCaller(1));
        NeloLog.debug("SET_AUTO_UPLOAD_STATUS", "onOffStatus="  + onOffStatus + "/ allow3g4g=" + allow3g4g + "/ uploadFileType="+uploadFileType +
                "/ uploadType=" + uploadType, TraceUtils.getCaller(1));
    }

    private static String getUploadFileTypeParam(Context context) {
        SettingsPreferences settingsPreferences = SettingsPreferences.getInstance(context);

        String uploadFileType;

        // Target 101 maps to "photo" and 102 to "movie". Any other value, including one never set,
        // maps to "all".
        int autoUploadTarget = settingsPreferences.getAutoUploadTarget();
        if (autoUploadTarget == 101) {
            uploadFileType = "photo";
        } else if (autoUploadTarget == 102) {
            uploadFileType = "movie";
        } else {
            uploadFileType = "all";
        }

        return uploadFileType;
    }

    private static String getUploadStartDateParam(Context context) {
        SettingsPreferences settingsPreferences = SettingsPreferences.getInstance(context);

        int autoUploadStartDateType = settingsPreferences.getAutoUploadStartDateType();
        // The stored start time is formatted as yyyyMMdd in the default time zone, even when the
        // "all" branch below ignores it.
        Date startDate = new Date(settingsPreferences.getAutoUploadStartDate());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String uploadStartDateParam = sdf.format(startDate);

        String uploadType;

        // Type 302 sends "all" and 303 sends "time_" plus the date. Anything else sends "now_"
        // plus the date, so an unknown type is reported as starting from the stored date.
        if (autoUploadStartDateType == 302) {
            uploadType = "all";
        } else if (autoUploadStartDateType == 303) {
            uploadType = "time_"+uploadStartDateParam;
        } else {
            uploadType = "now_"+uploadStartDateParam;
        }

        return uploadType;
    }

    public static void requestSetUserForAutoUpload(Context context) {
        HashMap<String, Object> param = new HashMap<>();
        // Sends uploadType "remove" with no listener; requestSetAutoUploadStatus calls this when
        // auto-upload is off.
        param.put("uploadType", "remove");
        FileTransferSettingBO.requestSetUserForAutoUpload(context, param, null);
    }

    public static List<Long> getBucketIdListFromString(String selectedBucketIdListStr) {
        String[] selectedBucketIdArr;
        List<Long> bucketIdList = new ArrayList<>();

        // Parsing stops at the first entry that is not a plain long and keeps what was already
        // added. "10,20" gives [10, 20], while "10,x,30" gives [10]. An entry with a space, such
        // as " 20", also fails to parse. Null or empty input gives an empty list, never null.
        try {
            if(StringUtils.isNotEmpty(selectedBucketIdListStr)) {

                selectedBucketIdArr = selectedBucketIdListStr.split(",");
                if (selectedBucketIdArr != null && selectedBucketIdArr.length > 0) {
                    for (String bucketId : selectedBucketIdArr) {
                        bucketIdList.add(Long.parseLong(bucketId));
                    }
                }
            }
        } catch(NumberFormatException e) {
        }

        return bucketIdList;
    }
}
