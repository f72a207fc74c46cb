/*
 * Runs the first-time auto upload guide. On open it stops any running auto upload and removes
 * unfinished transfers, then lets the user close, turn on uploads from now, or turn on uploads for
 * everything. The choice is kept in mode, because applying it can wait for an upload size notice
 * dialog or a return from the upload size settings screen. mode survives recreation through the
 * saved state. Every path that applies a choice or closes via the button ends in
 * setPreferenceAndFinish, which marks the guide as completed.
 */
package com.naver.android.ndrive.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.database.DatabaseListener;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.setting.SettingUploadSizeActivity;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class AutoUploadGuideActivity extends NDriveBaseActivity implements View.OnClickListener{
    private static final String TAG = AutoUploadGuideActivity.class.getSimpleName();

    /**
     * Which choice the user made; MODE_NONE means nothing is applied when a deferred step
     * finishes.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_NOW = 1;
    private static final int MODE_ALL = 2;

    /**
     * Set as soon as a button is tapped, so the dialog and settings callbacks know which setting
     * to apply later.
     */
    private int mode = MODE_NONE;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked: returning from the settings screen in any way applies
        // the pending choice and closes the guide.
        if (requestCode == SettingUploadSizeActivity.REQUEST_CODE) {
            if (mode == MODE_NOW) {
                setRecently();
            } else if (mode == MODE_ALL) {
                setAll();
            }

            setPreferenceAndFinish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBaseWorkDone() {

    }

    @Override
    public void onBaseWorkFailed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside the Naver configuration the screen closes before any layout, service or
        // preference work runs.
        if( NDriveConfig.isNaver() == false ){
            finish();
            return;
        }

        setContentView(R.layout.auto_upload_guide_activity);
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_default));

        initViews();

        // Auto upload is switched off here, so it only starts again when the user picks one of the
        // two options.
        stopAutoUploadService();

        // The shown flag is cleared, and the completed flag stays false until
        // setPreferenceAndFinish. Leaving by the back key therefore does not mark the guide as
        // completed.
        AppFirstRunPreferences.getInstance(this).setShowAutoUploadGuide(false);

        AppFirstRunPreferences.getInstance(this).setShowAutoUploadGuideComplete(false);
        AceHelper.site(this.getClass().getSimpleName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Stores mode so a pending choice is not lost if the activity is recreated while the
            // dialog or settings screen is up.
            outState.putInt("MODE", mode);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to MODE_NONE when no mode was saved.
            mode = savedInstanceState.getInt("MODE", MODE_NONE);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initViews(){
        ImageButton closeButton = (ImageButton)findViewById(R.id.auto_upload_guide_close_button);
        closeButton.setOnClickListener(this);

        Button setRecentlyButton = (Button)findViewById(R.id.auto_upload_guide_set_recently_button);
        setRecentlyButton.setOnClickListener(this);

        Button setAllButton = (Button)findViewById(R.id.auto_upload_guide_set_all_button);
        setAllButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.auto_upload_guide_close_button) {
            // The close path reports the now-stopped settings and finishes without turning auto
            // upload on.
            logSettingsToServer();
            AceHelper.nClick(AutoUploadGuideActivity.class.getSimpleName(), "atu", "close", null);
            setResult(RESULT_CANCELED);
            setPreferenceAndFinish();
        } else if (v.getId() == R.id.auto_upload_guide_set_recently_button) {
            AceHelper.nClick(AutoUploadGuideActivity.class.getSimpleName(), "atu", "now", null);
            mode = MODE_NOW;
            // The size notice appears only while the preference still asks for it, and it is
            // marked as shown before display so it appears once even if dismissed. With the dialog
            // up, applying the choice moves to the dialog callbacks.
            if (AppFirstRunPreferences.getInstance(getApplicationContext()).shouldShowUploadSizeChanged() == true) {
                AppFirstRunPreferences.getInstance(getApplicationContext()).setUploadSizeChangedIsShown();
                showDialog(DialogType.UploadSizeChanged);
            } else {
                setRecently();
                setPreferenceAndFinish();
            }

        } else if (v.getId() == R.id.auto_upload_guide_set_all_button) {
            AceHelper.nClick(AutoUploadGuideActivity.class.getSimpleName(), "atu", "all", null);
            mode = MODE_ALL;

            // Same deferral as the recent choice, but with MODE_ALL pending.
            if (AppFirstRunPreferences.getInstance(getApplicationContext()).shouldShowUploadSizeChanged() == true) {
                AppFirstRunPreferences.getInstance(getApplicationContext()).setUploadSizeChangedIsShown();
                showDialog(DialogType.UploadSizeChanged);
            } else {
                setAll();
                setPreferenceAndFinish();
            }
        }

    }

    @Override
    public void onDialogClick(DialogType type, int id) {
        switch (type) {
            case UploadSizeChanged:
                // Change settings opens the size settings screen and leaves the choice pending
                // until onActivityResult. Any other button applies it right away.
                if (id == R.string.dialog_button_change_settings) {
                    SettingUploadSizeActivity.startActivity(this);
                    AceHelper.nClick(TAG, "uploadsize", "changesettings", null);
                } else {
                    if (mode == MODE_NOW) {
                        setRecently();
                    } else if (mode == MODE_ALL) {
                        setAll();
                    }

                    AceHelper.nClick(TAG, "uploadsize", "close", null);
                    setPreferenceAndFinish();
                }
                break;

            default:
                super.onDialogClick(type, id);
        }
    }

    @Override
    public void onDialogCancel(DialogType type) {
        // Cancelling the size notice still applies the pending choice and closes the guide.
        switch (type) {
            case UploadSizeChanged:
                if (mode == MODE_NOW) {
                    setRecently();
                } else if (mode == MODE_ALL) {
                    setAll();
                }
                setPreferenceAndFinish();
                break;
            default:
                super.onDialogCancel(type);
                break;
        }
    }

    private void stopAutoUploadService(){
        // Stops the service through the helper and also sends the cancel action to
        // TransferService, so both routes are told to stop.
        TransferHelper.stopAutoUploadService(getApplicationContext());

        Intent intent = new Intent(this, TransferService.class);
        intent.setAction("com.naver.android.ndrive.CANCEL_AUTO_UPLOAD");
        startService(intent);

        // The listener only logs the result count from the removal.
        TransferDAO.removeUncompletedList(getApplicationContext(), 3,
                new DatabaseListener() {
                    @Override
                    public void onUpdateComplete(long result) {
                        NLog.d(TAG, "onUpdateComplete result == " + result);
                    }
                }
        );
    }

    /**
     * Turns auto upload on with the current time as the start date and start type 301. setAll
     * differs only in storing 0 and type 302. Both report the new settings and start the service.
     */
    private void setRecently() {
        SettingsPreferences.getInstance(this).setAutoUpload(true);
        SettingsPreferences.getInstance(this).setAutoUploadStartDate(System.currentTimeMillis());
        SettingsPreferences.getInstance(this).setAutoUploadStartDateType(301);
        logSettingsToServer();

        TransferHelper.startAutoUploadService(getApplicationContext());
    }

    private void setAll() {
        SettingsPreferences.getInstance(this).setAutoUpload(true);
        SettingsPreferences.getInstance(this).setAutoUploadStartDate(0L);
        SettingsPreferences.getInstance(this).setAutoUploadStartDateType(302);
        logSettingsToServer();

        TransferHelper.startAutoUploadService(getApplicationContext());
    }

    /**
     * Writes the current auto upload preferences to the log and sends the auto upload status to
     * the server.
     */
    private void logSettingsToServer(){
        SettingsUtils.printAutoUploadPrefInNelo(getApplicationContext());
        SettingsUtils.requestSetAutoUploadStatus(getApplicationContext());
    }

    /**
     * The only place the completed flag is set to true, after the choice has been applied.
     */
    private void setPreferenceAndFinish(){
        AppFirstRunPreferences.getInstance(this).setShowAutoUploadGuideComplete(true);
        finish();
    }

}
