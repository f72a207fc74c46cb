/*
 * Shows and edits the auto upload settings held in SettingsPreferences: the on/off switch, the
 * mobile network switch, the upload target, the start date and the last update time. initData
 * copies the stored values into the prev fields before any edit is made. The listeners then write
 * each change straight to preferences and redraw the views through setDisplayData. When the
 * activity is finishing, onPause compares preferences with that copy to choose between clearing
 * unfinished transfers and sending the start action to TransferService. The isChanged flag is set
 * by any handled row tap or by the main switch, and it gates the final service restart.
 */
package com.naver.android.ndrive.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.database.DatabaseListener;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.TransferPreference;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.utils.CheckableUtil;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SettingAutoUploadActivity extends NDriveBaseActivity {

    private static final String TAG = SettingAutoUploadActivity.class.getSimpleName();

    private RelativeLayout autoUploadLayout;
    private Switch autoUploadSwitch;
    private LinearLayout configLayout;
    private RelativeLayout autoUploadTargetLayout;
    private TextView autoUploadTargetValueText;
    private RelativeLayout mobileNetworkLayout;
    private Switch mobileNetworkSwitch;
    private RelativeLayout startDateLayout;
    private TextView startDateValueText;
    private TextView lastUpdateTimeValueText;

    private SettingsPreferences settingsPreferences;

    /**
     * Set by the main switch listener and by every tap handled in clickListener;
     * startAutoUploadService restarts the service only when this is true and auto upload is on.
     */
    private boolean isChanged = false;

    // Temp
    private boolean prevAutoUpload;
    /**
     * These values are copied once in initData, before the user edits anything, and compared field
     * by field in isPreferenceChanged when the activity finishes.
     */
    private int prevStartDateType;
    private long prevStartDate;
    private int prevTarget;
    private List<Long> prevExcludeFolders;

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds for which isNaver is false close the screen before the layout is set, so no view
        // or preference field is initialized on that path.
        if (!NDriveConfig.isNaver()) {
            finish();
            return;
        }

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.setting_auto_upload_activity);

        settingsPreferences = SettingsPreferences.getInstance(this);

        initActionBar();
        // initData runs before initViews attaches any listener, so the copy holds the stored
        // values rather than anything this screen writes.
        initData();
        initViews();
    }

    private void initData() {
        prevAutoUpload = settingsPreferences.getAutoUpload();
        prevStartDateType = settingsPreferences.getAutoUploadStartDateType();
        prevStartDate = settingsPreferences.getAutoUploadStartDate();
        prevTarget = settingsPreferences.getAutoUploadTarget();
        prevExcludeFolders = SettingsUtils.getBucketIdListFromString(settingsPreferences.getExcludeAutoUploadFolders());
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.settings_mobile_auto_upload);
    }

    private void initViews() {
        // auto upload switch
        autoUploadLayout = (RelativeLayout) findViewById(R.id.setting_auto_upload_layout);
        autoUploadLayout.setOnClickListener(clickListener);
        autoUploadSwitch = (Switch) findViewById(R.id.setting_auto_upload_checkbox);
        autoUploadSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

        // config
        configLayout = (LinearLayout)findViewById(R.id.settings_auto_upload_config_layout);

        autoUploadTargetLayout = (RelativeLayout) findViewById(R.id.setting_upload_target_layout);
        autoUploadTargetLayout.setOnClickListener(clickListener);
        autoUploadTargetValueText = (TextView) findViewById(R.id.txt_auto_upload_object);

        mobileNetworkLayout = (RelativeLayout) findViewById(R.id.setting_auto_3g_4g_arrow_upload_layout);
        mobileNetworkLayout.setOnClickListener(clickListener);
        mobileNetworkSwitch = (Switch) findViewById(R.id.setting_checkbox_auto_upload_3g_4g_arrow);
        mobileNetworkSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

        startDateLayout = (RelativeLayout) findViewById(R.id.setting_auto_upload_start_date_layout);
        startDateLayout.setOnClickListener(clickListener);
        startDateValueText = (TextView) findViewById(R.id.txt_auto_upload_start_date);

        lastUpdateTimeValueText = (TextView) findViewById(R.id.txt_auto_upload_last_update_time);

        // This only hides the config section; the switches and texts are filled later by
        // setDisplayData in onResume.
        if (!settingsPreferences.getAutoUpload()) {
            configLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the main switch. Whatever the new state, the target is reset to 101 (shown as the
     * photo label), the exclude list is cleared, the start date type is reset to 301 and the last
     * update time to 0, so toggling wipes earlier target and folder choices. Enabling also stamps
     * the start date with the current time and clears the pause flag in TransferPreference.
     * Disabling also turns off mobile upload and sets the start date to 0. Both branches end in
     * setDisplayData, which redraws from the new values.
     */
    private void settingAutoUploadPreferences(boolean isChecked){
        //사용 여부
        //자동 업로드 목표
        //제외 폴더
        //업로드 시작 일자
        //마지막 업데이트 일자
        settingsPreferences.setAutoUpload(isChecked);

        settingsPreferences.setAutoUploadTarget(101);
        settingsPreferences.setExcludeAutoUploadFolders(null);
        settingsPreferences.setAutoUploadStartDateType(301);
        settingsPreferences.setAutoUploadLastUpdateTime(0l);

        if (isChecked) {
            configLayout.setVisibility(View.VISIBLE);
            settingsPreferences.setAutoUploadStartDate(System.currentTimeMillis());
            setDisplayData();
            TransferPreference.getInstance(getApplicationContext()).setPauseAutoUpload(false);
        } else {
            configLayout.setVisibility(View.GONE);
            settingsPreferences.setAutoUploadOnMobile(false);
            settingsPreferences.setAutoUploadStartDate(0);
            setDisplayData();
        }
    }

    private void showSettingAutoUploadTargetActivity() {
        Intent intent = new Intent(this, SettingAutoUploadTargetActivity.class);
        startActivity(intent);
    }

    /**
     * Runs after the mobile switch has already changed state. Turning it on shows the network
     * alert, and the new state is saved right away in either case, independent of the alert.
     */
    private void settingMobileNetwork() {
        if (mobileNetworkSwitch.isChecked()) {
            showNetwork3g4gSettingDialog();
        }
        settingsPreferences.setAutoUploadOnMobile(mobileNetworkSwitch.isChecked());
    }

    @Override
    public void onBaseWorkDone() {

    }

    @Override
    public void onBaseWorkFailed() {

    }

    /**
     * Serves both switches and tells them apart by view id. For the main switch it logs an on or
     * off click event, marks the screen changed and applies the new state to preferences. For the
     * mobile switch it stores the new value.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.setting_auto_upload_checkbox) {
                if(autoUploadSwitch.isChecked()){
                    AceHelper.nClick(SettingAutoUploadActivity.class.getSimpleName(), "set", "atuon", null);
                }else{
                    AceHelper.nClick(SettingAutoUploadActivity.class.getSimpleName(), "set", "atuoff", null);
                }
                isChanged = true;
                settingAutoUploadPreferences(autoUploadSwitch.isChecked());
            } else if (id == R.id.setting_checkbox_auto_upload_3g_4g_arrow) {
                settingMobileNetwork();
            }
        }
    };

    /**
     * Handles taps on the row layouts, not on the switches themselves. Tapping a switch row
     * toggles that switch, which fires onCheckedChangeListener in turn. After any branch,
     * isChanged is set and the auto upload service is stopped and told to cancel. Even opening the
     * target screen therefore halts uploading; onPause starts it again only if auto upload is
     * still on.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.setting_auto_upload_layout) {
                autoUploadSwitch.toggle();

            } else if (viewId == R.id.setting_upload_target_layout) {
                showSettingAutoUploadTargetActivity();

            } else if (viewId == R.id.setting_auto_3g_4g_arrow_upload_layout) {
                mobileNetworkSwitch.toggle();

            } else if (viewId == R.id.setting_auto_upload_start_date_layout) {
                AceHelper.nClick(SettingAutoUploadActivity.class.getSimpleName(), "set", "att", null);

                settingStartDate();
            }

            isChanged = true;
            stopAutoUploadService();
        }
    };

    /**
     * The dialog is seeded with the stored type and date. The OK callback only redraws the date
     * text from preferences, so the label shows whatever the preferences hold at that moment.
     */
    private void settingStartDate() {
        SettingStartDateDialog dialog = SettingStartDateDialog.newInstance(settingsPreferences.getAutoUploadStartDateType(), settingsPreferences.getAutoUploadStartDate());
        dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDateValueText.setText(getFormattedStartDate());
            }
        });
        dialog.setNegativeButton(R.string.dialog_button_cancel, null);
        dialog.show(getSupportFragmentManager(), "SettingsStartDateDialog");
    }

    /**
     * 업로드 경고창 출력
     */
    private void showNetwork3g4gSettingDialog() {
        showDialog(DialogType.UseNetworkAlert);
    }

    @Override
    protected  void onResume() {
        // Re-reads every value, which also picks up a target chosen in
        // SettingAutoUploadTargetActivity after returning from it.
        super.onResume();
        setDisplayData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The edits are acted on only when the activity is closing, not when it merely goes to the
        // background.
        if (isFinishing()) {
            NLog.d(TAG, "isPreferenceChanged() == " + isPreferenceChanged());

            // Any difference from the copy removes the unfinished entries through TransferDAO.
            // With no difference, the service is only sent the start action.
            if (isPreferenceChanged()) {

                TransferDAO.removeUncompletedList(getApplicationContext(), 3,
                        new DatabaseListener() {
                            @Override
                            public void onUpdateComplete(long result) {
                                NLog.d(TAG, "result == " + result);
                            }
                        });

            } else {

                Intent intent = new Intent(this, TransferService.class);
                intent.setAction("com.naver.android.ndrive.START_AUTO_UPLOAD");
                startService(intent);

            }


            // Runs in both cases, and restarts auto upload only if it is on and something was
            // touched on this screen.
            startAutoUploadService();

            // write prefs in Nelo
            SettingsUtils.printAutoUploadPrefInNelo(getApplicationContext());
            SettingsUtils.requestSetAutoUploadStatus(getApplicationContext());
        }
    }

    /**
     * Passes the stored values and the shared listener to CheckableUtil for both switches, then
     * fills the target, start date and last update texts.
     */
    private void setDisplayData() {
        CheckableUtil.setSwitchCheckWithOutEvent(autoUploadSwitch, settingsPreferences.getAutoUpload(), onCheckedChangeListener);
        CheckableUtil.setSwitchCheckWithOutEvent(mobileNetworkSwitch, settingsPreferences.getAutoUploadOnMobile(), onCheckedChangeListener);

        autoUploadTargetValueText.setText(getUploadTargetText());
        startDateValueText.setText(getFormattedStartDate());
        lastUpdateTimeValueText.setText(getFormattedLastUpdateTime());
    }

    /**
     * Maps the stored target to a label. 101 gives the photo label and 102 the movie label. Every
     * other value, such as the 103 written when both kinds are chosen, gives the all label.
     */
    private String getUploadTargetText() {
        int autoUploadTarget = settingsPreferences.getAutoUploadTarget();

        String text;
        if (autoUploadTarget == 101) {
            text = getResources().getString(R.string.settings_auto_upload_target_photo);

        } else if (autoUploadTarget == 102) {
            text = getResources().getString(R.string.settings_auto_upload_target_movie);

        } else {
            text = getResources().getString(R.string.settings_auto_upload_target_all);
        }

        return text;
    }

    /**
     * Type 302 shows the all-photo label instead of a date. Other types format the stored
     * milliseconds as yyyy.MM.dd in the default locale and time zone, so a start date of 0, as
     * written on disable, shows as the epoch day (1970.01.01 in UTC).
     */
    private String getFormattedStartDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return settingsPreferences.getAutoUploadStartDateType() == 302 ?
                getResources().getString(R.string.settings_start_date_type_all_photo) :
                sdf.format(new Date(settingsPreferences.getAutoUploadStartDate()));
    }

    private String getFormattedLastUpdateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        // A last update time of 0, which settingAutoUploadPreferences writes on every toggle,
        // shows the dash placeholder instead of a date.
        return settingsPreferences.getAutoUploadLastUpdateTime() == 0l ? "----.--.-- --:--" : sdf.format(new Date(settingsPreferences.getAutoUploadLastUpdateTime()));
    }

    private void startAutoUploadService() {
        // 설정값이 바뀌었고 오토업로드가 사용중일 경우에만 재시작
        if (settingsPreferences.getAutoUpload() && isChanged) {
            TransferHelper.startAutoUploadService(getApplicationContext());
        }
    }

    /**
     * Called on every handled row tap, so editing any row setting halts auto upload for the rest
     * of the visit.
     */
    private void stopAutoUploadService() {
        // 오토 업로드 서비스 중단
        TransferHelper.stopAutoUploadService(getApplicationContext());

        // 등록작업이 있다면 진행중인 작업과, 등록된 작업은 제거해야 한다.
        Intent intent = new Intent(this, TransferService.class);
        intent.setAction("com.naver.android.ndrive.CANCEL_AUTO_UPLOAD");
        startService(intent);
    }

    /**
     * Compares preferences with the copy from initData and returns true at the first scalar that
     * differs. The exclude lists count as equal when they have the same size and every previous id
     * appears in the current list, so order does not matter: previous [1, 2] against current [2,
     * 1] gives false, while [1, 2] against [1, 3] gives true because 2 is not found.
     */
    private boolean isPreferenceChanged() {

        if (prevAutoUpload != settingsPreferences.getAutoUpload()) {
            return true;
        }

        if (prevStartDateType != settingsPreferences.getAutoUploadStartDateType()) {
            return true;
        }

        if (prevStartDate != settingsPreferences.getAutoUploadStartDate()) {
            return true;
        }

        if (prevTarget != settingsPreferences.getAutoUploadTarget()) {
            return true;
        }

        List<Long> excludeFolders = SettingsUtils.getBucketIdListFromString(settingsPreferences.getExcludeAutoUploadFolders());
        if (prevExcludeFolders.size() != excludeFolders.size()) {
            return true;
        }

        for (long folderId : prevExcludeFolders) {
            boolean isDifferent = true;
            for (long id : excludeFolders) {
                if (folderId == id) {
                    isDifferent = false;
                    break;
                }
            }

            if (isDifferent) {
                return true;
            }
        }

        return false;
    }
}
