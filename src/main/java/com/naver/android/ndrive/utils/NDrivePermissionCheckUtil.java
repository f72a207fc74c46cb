/*
 * Checks and requests the Android storage and contacts runtime permissions for an activity, and
 * shows the UI that follows a refusal. Callers share one instance from getInstance. The check
 * methods return true only when every listed permission is granted, and the request methods start
 * the system prompt, whose result returns to the activity under the matching request code. The
 * storage dialog either prompts again or opens this app's settings page, and its cancel button
 * starts FinishActivity in a cleared task. The custom toast is a bottom popup whose text opens
 * settings and which dismisses itself after three seconds.
 */
package com.naver.android.ndrive.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.core.FinishActivity;
import com.nhn.android.works.drive.R;

public class NDrivePermissionCheckUtil {
    /**
     * Results for this code arrive in the activity's onActivityResult; the two permission codes
     * below arrive in onRequestPermissionsResult instead.
     */
    public static final int REQUEST_CODE_PERMISSION_GOTO_SETTINGS = 0x1124;
    public static final int REQUEST_CODE_PERMISSION_STORAGE = 217;
    public static final int REQ_CODE_CONTACT_PERMISSION = 223;
    /**
     * Set lazily by getInstance and never reset, so every caller gets the same object.
     */
    private static NDrivePermissionCheckUtil instance;

    private NDrivePermissionCheckUtil() {
    }

    /**
     * Created on first call and reused afterwards.
     */
    public static NDrivePermissionCheckUtil getInstance() {
        if (instance == null) {
            instance = new NDrivePermissionCheckUtil();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Both storage permissions must be granted: read granted with write denied still returns
     * false.
     */
    public boolean checkStoragePermission(Activity activity) {
        int isGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int isGranted2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (isGranted == PackageManager.PERMISSION_GRANTED
                && isGranted2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * The activity receives the outcome under code 217, with one grant result per permission in
     * the order listed here.
     */
    public void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_STORAGE);
    }

    public boolean checkContactPermission(Activity activity) {
        int isGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        if (isGranted == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    public void requestContactPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_CONTACTS}, REQ_CODE_CONTACT_PERMISSION);
    }

    /**
     * gotoSettings chooses both the message and the OK action. When it is true, OK opens the
     * settings screen under REQUEST_CODE_PERMISSION_GOTO_SETTINGS. When it is false, OK repeats
     * the same request as requestStoragePermission. Both messages take the app name as a format
     * argument.
     */
    public void showStoragePermissionDialog(final boolean gotoSettings, final Activity targetActivity) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(targetActivity);

        if (gotoSettings) {
            alertDialog.setMessage(targetActivity.getString(R.string.storage_permission_dialog_goto_settings, NDriveConstants.getAppName()));
        } else {
            alertDialog.setMessage(targetActivity.getString(R.string.storage_permission_dialog, NDriveConstants.getAppName()));
        }
        alertDialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (gotoSettings) {
                    Intent openSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package:" URI points the settings screen at this app's own details page
                    // instead of a general list.
                    openSettingIntent.setData(Uri.parse("package:" + targetActivity.getPackageName()));
                    targetActivity.startActivityForResult(openSettingIntent, REQUEST_CODE_PERMISSION_GOTO_SETTINGS);
                } else {
                    ActivityCompat.requestPermissions(targetActivity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_STORAGE);
                }
            }
        });
        alertDialog.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel does more than close the dialog: it hands off to finishAllActivities.
                finishAllActivities(targetActivity);
            }
        });
        alertDialog.show();
    }

    private void finishAllActivities(Activity activity) {
        Intent intent = new Intent(activity, FinishActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes every activity already in the task before
        // FinishActivity starts, so back navigation cannot reach them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public void showCustomToast(final Activity activity, String message) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) activity.findViewById(R.id.toast_layout_id));

        TextView text = (TextView) layout.findViewById(com.nhn.android.navernotice.R.id.text);
        text.setText(message);

        // Tapping the message opens the same settings screen as the dialog's gotoSettings path,
        // under the same request code.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                openSettingIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(openSettingIntent, REQUEST_CODE_PERMISSION_GOTO_SETTINGS);
            }
        });

        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // First run schedules itself once after 3 seconds; the second run dismisses the popup.
        final Handler popupHandler = new Handler();
        // runOnUiThread runs the Runnable at once when called on the UI thread. The Handler binds
        // to the calling thread's looper, so the delayed second run is delivered there too.
        activity.runOnUiThread(new Runnable() {
            // Flips from false to true on the first run and back to false on the second, so one
            // Runnable object serves as both the timer and the dismissal.
            private boolean durationExpired = false;

            @Override
            public void run() {
                if(!durationExpired) {
                    durationExpired = true;
                    popupHandler.postDelayed(this, 3000);
                } else {
                    popupWindow.dismiss();
                    // Drops any still-pending post of this Runnable, so a duplicate post cannot
                    // make it run again.
                    popupHandler.removeCallbacks(this);
                    durationExpired = false;
                }
            }
        });

    }
}
