/*
 * Static helpers that turn server errors into dialogs or toasts on a BaseActivity. On the error
 * paths, an HTTP 401 first stops the activity's workers and requests a logout instead of showing
 * anything. Otherwise, a few NDrive and NPhoto result codes are handled directly. Every other code
 * is mapped by ErrorDialogHelper.getErrorDialogType to a DialogType and passed to showDialog,
 * which replaces any dialog already registered under CommonDialog.TAG. Codes that map to
 * UnknownError are also written to NeloLog.
 */
package com.naver.android.ndrive.ui.dialog;

import android.annotation.SuppressLint;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.ActivityUtils;
import com.naver.android.base.utils.TraceUtils;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.login.LoginManager;
import com.nhncorp.nelo2.android.NeloLog;

public class DialogHelper {
    private static final String TAG = DialogHelper.class.getSimpleName();

    /**
     * show dialog of the specific type
     * 
     * @param activity
     * @param type
     * @param args : arguments for message. if the dialog doesn't have message
     *            formatter, this won't work
     */
    @SuppressLint("NewApi")
    public static void showDialog(BaseActivity activity, DialogType type, String... args) {
        NLog.d(TAG, "showDialog() activity=%s, type=%s", activity, type);
        if (activity == null) {
            return;
        }

        // A finishing or destroyed activity gets no dialog; the call only logs and returns.
        if (ActivityUtils.isFinishingOrDestroyed(activity)) {
            NLog.e(TAG, "showDialog() Activity is finishing or destroyed.");
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The removal of the old dialog and the adding of the new one share this one transaction,
        // so they take effect in a single commit under the same tag.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // remove previous dialog
        Fragment prev = fragmentManager.findFragmentByTag(CommonDialog.TAG);
        if (prev != null)
            ft.remove(prev);
        // add target dialog
        DialogFragment df = CommonDialog.newInstance(type, args);
        ft.add(df, CommonDialog.TAG);
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, where commit() would throw; the dialog may then be missing after a restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Variant for a bare error code: 401 leads to logout with no dialog, and any other code is
     * mapped using serverType to pick the dialog.
     */
    public static void showErrorDialog(BaseActivity activity, ErrorDialogHelper.ServerType serverType, int errCode, String message) {
        NLog.d(TAG, "showErrorDialog() from %s\n%s", activity, TraceUtils.getCaller(5));
        if (activity == null) {
            return;
        }

        // The workers are removed before the logout request, so running work is dropped before the
        // session ends.
        if (errCode == 401) {
            NLog.e(TAG, "showErrorDialog() SC_UNAUTHORIZED");
            if (activity instanceof BaseActivity) {
                activity.removeAllWorkers();
            }
            LoginManager.getInstance().requestNoServiceAuthLogout(activity);
        }
        else {
            // check error type
            DialogType dialogType = ErrorDialogHelper.getErrorDialogType(serverType, errCode);
            NLog.e(TAG, "showErrorDialog() activity=%s, type=%s, errorCode=%s, errorMessage=%s",
                    activity, dialogType, errCode, message);
            // Only unmapped codes reach NeloLog, and that entry records the server type and
            // message instead of the dialog type.
            if (dialogType == DialogType.UnknownError) {
                NeloLog.debug(TAG, String.format("showErrorDialog() activity=%s, type=%s, errorCode=%s, erroMessage=%s", activity, serverType, errCode, message));
            }
            showDialog(activity, dialogType);
        }
    }

    /**
     * Assumes the response came with HTTP 200, so only the result code inside result decides the
     * dialog.
     */
    public static void showErrorDialog(BaseActivity activity, ErrorDialogHelper.ServerType serverType, Object result) {
        showErrorDialog(activity, serverType, result, 200);
    }

    /**
     * NDrive, NPhoto, ...
     * 
     * @param activity
     * @param serverType
     * @param result
     * @param statusCode
     */
    public static void showErrorDialog(BaseActivity activity, ErrorDialogHelper.ServerType serverType, Object result, int statusCode) {
        NLog.d(TAG, "showErrorDialog() from %s\n%s", activity, TraceUtils.getCaller(5));
        if (activity == null) {
            return;
        }

        // A 401 returns before result is read, so result is never inspected in that case.
        if (statusCode == 401) {
            NLog.e(TAG, "showErrorDialog() SC_UNAUTHORIZED");
            if (activity instanceof BaseActivity) {
                activity.removeAllWorkers();
            }
            LoginManager.getInstance().requestNoServiceAuthLogout(activity);
            return;
        }

        int resultCode = ApiHelper.getResultCode(serverType, result);
        ApiHelper.getResultMessage(serverType, result);

        // 기타 서버별 예외사항 추가
        if (serverType == ErrorDialogHelper.ServerType.NDRIVE && result instanceof BaseNDriveResult) {
            // special case for nDrive, return directly
            switch (resultCode) {
            // An invalid cookie triggers requestLogout(activity, false) and no dialog is shown.
            case ApiResultCode.INVALID_COOKIE:
                LoginManager.getInstance().requestLogout(activity, false);
                return;
            // The dialog's message arguments are passed in the order start date, end date, server
            // message, matching the NotService format arguments.
            case ApiResultCode.NOT_SERVICE:
                String name = ((BaseNDriveResult) result).getCheckType();
                String startDate = ((BaseNDriveResult) result).getStartDate();
                String endDate = ((BaseNDriveResult) result).getEndDate();
                String serviceBlockedMessage = ((BaseNDriveResult) result).getResultMessage();
                NLog.e(TAG, String.format("%s / %s~%s / %s", name, startDate, endDate, serviceBlockedMessage));
                showDialog(activity, DialogType.NotService, startDate, endDate, serviceBlockedMessage);
                return;
            // The reserved ID is the only format argument for the UserAlreadyRegistered dialog.
            case ApiResultCode.ID_ALREADY_REGISTERED:
                String reservedId = ((BaseNDriveResult) result).getReservedId();
                NLog.e(TAG, "ReservedID=%s", reservedId);
                showDialog(activity, DialogType.UserAlreadyRegistered, reservedId);
                return;
            }
        }
        else if (serverType == ErrorDialogHelper.ServerType.NPHOTO && result instanceof BaseNPhotoResult) {
            // special case for nphoto, return directly
            switch (resultCode) {
            // Mirrors the NDrive cookie case: an NPhoto session error logs out without a dialog.
            // Result codes not listed in either switch fall through to the generic mapping below.
            case ApiResultCode.PHOTO_USER_NOT_LOGGED_IN:
                LoginManager.getInstance().requestLogout(activity, false);
                return;
            case ApiResultCode.PHOTO_UNDER_MAINTENANCE:// Under Maintenance
                showDialog(activity, DialogType.PhotoUnderMaintenance);
                return;
            }
        }

        // a non-OK HTTP status code takes priority over the server's result code
        int errorCode = resultCode;
        // For example, statusCode 500 with any result code maps using 500, while statusCode 200
        // maps using the server's result code.
        if (statusCode != 200) {
            errorCode = statusCode;
        }
        // find dialog type according to error code
        DialogType dialogType = ErrorDialogHelper.getErrorDialogType(serverType, errorCode);
        NLog.e(TAG, "showErrorDialog() activity=%s, dialogType=%s, httpStatusCode=%s, resultCode=%s, response=%s, location=%s",
                activity, dialogType, statusCode, resultCode, result, TraceUtils.getCaller(3));
        if (dialogType == DialogType.UnknownError) {
            NeloLog.debug(TAG, String.format("showErrorDialog() activity=%s, dialogType=%s, httpStatusCode=%s, resultCode=%s, response=%s, location=%s",
                    activity, dialogType, statusCode, resultCode, result, TraceUtils.getCaller(3)));
        }
        showDialog(activity, dialogType);
    }

    /**
     * A null activity is ignored silently; nothing is shown.
     */
    public static void showShortToast(BaseActivity activity, int resId) {
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The string is shown as given, with no format arguments applied.
     */
    public static void showShortToast(BaseActivity activity, String messageFormat) {
        if (activity != null) {
            Toast.makeText(activity, messageFormat, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the mapped type, or null when activity is null. An UnknownError is logged but gets
     * no toast, so callers can check the return value and handle that case themselves.
     */
    public static DialogType showErrorToast(BaseActivity activity, ErrorDialogHelper.ServerType serverType, int errorCode) {
        DialogType type = null;
        if (activity != null) {
            NLog.d(TAG, "showErrorToast() from %s\n%s", activity, TraceUtils.getCaller(3));
            type = ErrorDialogHelper.getErrorDialogType(serverType, errorCode);
            NLog.e(TAG, "showErrorToast() type=%s, errorCode=%s", type, errorCode);
            if (type == DialogType.UnknownError) {
                NeloLog.debug(TAG, String.format("showErrorToast() type=%s, errorCode=%s", serverType, errorCode));
            } else {
                // The toast text is the dialog type's own message string.
                showShortToast(activity, type.getMessage());
            }
        }
        return type;
    }

}
