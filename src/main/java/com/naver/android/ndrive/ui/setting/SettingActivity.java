/*
 * Runs the settings screen: it shows stored preferences in rows and switches, opens a separate
 * settings screen for rows that need one, and syncs a few options with the server. onCreate binds
 * the views and hides rows by build type and user rights. onResume redraws every value from
 * preferences each time the screen comes back to the front. onBaseWorkDone starts the server
 * requests for the share auto-accept flag, disk space and trash. User changes to switches all
 * arrive in one checked-change listener, which writes preferences at once; for the two
 * server-backed switches, a failed, errored or cancelled request writes the opposite value back,
 * and the trash count kept in trashCount feeds the empty-trash confirmation.
 */
package com.naver.android.ndrive.ui.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.bo.settings.SettingShareBO;
import com.naver.android.ndrive.data.bo.settings.SpaceBO;
import com.naver.android.ndrive.data.bo.settings.UseDocIndexBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.setting.GetShareEnvResponse;
import com.naver.android.ndrive.data.model.setting.WasteInfo;
import com.naver.android.ndrive.data.model.setting.WasteListCount;
import com.naver.android.ndrive.data.model.settings.DiskSpace;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.CheckableUtil;
import com.naver.android.ndrive.utils.NetworkStateUtils;
import com.naver.android.ndrive.utils.NumeralUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Setting main activity
 */
public class SettingActivity extends NDriveBaseActivity {

    /**
     * Passed as the first argument of every AceHelper.nClick call in this class.
     */
    private static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * Preference singletons fetched in onCreate before initViews runs, because setVisibleControls
     * and the display methods read userPreferences and settingsPreferences.
     */
    AppPreferences appPreferences;
    SettingsPreferences settingsPreferences;
    UserPreferences userPreferences;

    /**
     * Each switchable row pairs a clickable layout with its Switch; clicking the layout calls
     * toggle() on the switch, which ends in onCheckedChangeListener just as a direct tap on the
     * switch does.
     */
    private RelativeLayout settingMobileNetworkAcceptLayout;
    private Switch settingCheckboxMobileNetworkAccept;
    /**
     * Outer container of the mobile auto-upload row, shown or hidden as a whole by
     * setAutoUploadMobileNetworkVisibility depending on whether auto upload is on.
     */
    private View settingMobileAutoUploadAcceptLayoutWithLine;
    private RelativeLayout settingMobileAutoUploadAcceptLayout;
    private Switch settingCheckboxMobileAutoUploadAccept;
    private View settingAutoUploadLayout;
    private TextView txtMobileAutoUpload;
    private View settingPhonePhotoSetLayout;
    private View settingUploadSizeLayout;
    private TextView txtUploadSize;
    private View settingUploadCountLayout;
    private TextView txtUploadCount;
    private View settingPasswordLockLayout;
    private TextView txtPasswordLock;
    private View settingNotiSetLayout;
    private View settingViewPhotoViewerScaleLayout;
    private View settingViewPhotoDocMovSetLayout;
    private RelativeLayout settingInviteShareAutoAcceptLayout;
    private Switch settingCheckboxInviteShareAutoAccept;
    private RelativeLayout settingSettingsContentSearchAcceptLayout;
    private Switch settingCheckboxContentSearchAccept;
    private View settingInfoLoginLayout;
    private TextView txtInfoLogin;
    private View settingInfoSizeLayout;
    private View settingAddInfoLayout;
    /**
     * Filled from the disk-space and trash responses, and set to null text when those requests
     * fail or are cancelled.
     */
    private TextView totalSpaceValueText;
    private TextView useSpaceValueText;
    private TextView trashSpaceValueText;
    /**
     * Enabled only after the trash count request reports more than zero items; disabled on any
     * failure, error or cancel of that request.
     */
    private FrameLayout trashButton;
    /**
     * Protected so subclasses can reach it; its visibility is set once in onCreate from the stored
     * group-folder flag.
     */
    protected View worksSizeLayout;
    private View settingServiceHelpLayout;
    private View settingReportLayout;
    private View settingHelpNoticeLayout;
    private View settingInfoProgramLayout;
    private TextView programInfoValueText;
    private TextView scaleTitle;
    private View settingTrashLayout;
    private View settingFirstLayout;
    /**
     * Marks unread notices; setShowBadgeData shows it while the stored new-notice count is above
     * zero.
     */
    private ImageView imgNoticeNew;
    /**
     * Divider views that setVisibleControls hides together with the rows around them in the
     * trimmed builds.
     */
    private View lineNotify;
    private View lineUploadsize;

    /**
     * Item count from the last trash count response; 0 until that response arrives or when its
     * body is null, and passed to the confirmation dialog when the trash button is clicked.
     */
    protected int trashCount;

    /**
     * The close button of this action bar is handled by actionBarClickListener, which finishes the
     * activity.
     */
    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_layout);
        actionbar.setTitleText(R.string.setting_title_name);
    }

    /**
     * Single handler for all four switches, reached both by direct taps and by row clicks that
     * call toggle(). Local preference changes happen here before any server reply. Code that sets
     * a switch from stored or server values goes through CheckableUtil.setSwitchCheckWithOutEvent
     * with this listener, because a plain setChecked would run onCheckedChanged again and resend
     * requests.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            // Turning either mobile-data switch on first shows the UseNetworkAlert dialog; turning
            // it off only records the analytics event.
            if (id == R.id.setting_checkbox_mobile_network_accept) {
                if (isChecked) {
                    AceHelper.nClick(TAG, "set", "set_34goff", null);
                    showNetwork3g4gSettingDialog();
                } else {
                    AceHelper.nClick(TAG, "set", "set_34gon", null);
                }
                // Runs for both states; the method reads the switch itself rather than isChecked,
                // stores the value and, when turned off away from Wi-Fi, stops transfers.
                useMobileNetworkSetting();

            } else if (id == R.id.setting_checkbox_mobile_auto_upload_accept) {
                if (isChecked) {
                    AceHelper.nClick(TAG, "set", "atu34goff", null);
                    showNetwork3g4gSettingDialog();
                } else {
                    AceHelper.nClick(TAG, "set", "atu34gon", null);
                }
                // Same flow for the auto-upload switch: store the value, and cancel auto uploads
                // when turned off away from Wi-Fi.
                autoUploadMobileNetworkSetting();

            } else if (id == R.id.setting_checkbox_invite_share_auto_accept) {
                if (isChecked) {
                    AceHelper.nClick(TAG, "set", "ivtaacton", null);
                } else {
                    AceHelper.nClick(TAG, "set", "ivtaactoff", null);
                }
                // setSharePush is written before the request; requestSetShareEnv updates the
                // separate auto-accept preference only once the server answers, or opens the
                // agreement screen instead of sending anything.
                settingsPreferences.setSharePush(isChecked);
                requestSetShareEnv(isChecked);

            } else if (id == R.id.setting_checkbox_content_search_accept) {
                if (isChecked) {
                    // The stored "Y"/"N" flag changes before the request so preference and switch
                    // agree at once; requestSetUseDocIndex writes the opposite value back if the
                    // server does not confirm.
                    userPreferences.setUseDocIndex("Y");
                    AceHelper.nClick(TAG, "set", "contenton", null);
                } else {
                    userPreferences.setUseDocIndex("N");
                    AceHelper.nClick(TAG, "set", "contentoff", null);
                }
                requestSetUseDocIndex(isChecked);
            }

        }
    };

    /**
     * Shared click handler for every row wired in initViews; each branch opens a sub-screen,
     * toggles a switch or starts an action, then records an analytics event. Sub-screens change
     * preferences that onResume reads back when this activity returns to the front.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.setting_mobile_network_accept_layout) {
                // toggle() flips the switch and fires onCheckedChangeListener, so a row click and
                // a tap on the switch take the same path.
                settingCheckboxMobileNetworkAccept.toggle();

            } else if (id == R.id.setting_mobile_auto_upload_accept_layout) {
                settingCheckboxMobileAutoUploadAccept.toggle();

            } else if (id == R.id.setting_auto_upload_layout) {
                startAutoUploadActivity();
                AceHelper.nClick(TAG, "set", "autoupload", null);

            } else if (id == R.id.setting_upload_size_layout) {
                startUploadSizeActivity();
                AceHelper.nClick(TAG, "set", "upload", null);

            } else if (id == R.id.setting_upload_count_layout) {
                startUploadCountActivity();
                AceHelper.nClick(TAG, "set", "cnt", null);

            } else if (id == R.id.setting_noti_set_layout) {
                startNotiSetActivity();
                AceHelper.nClick(TAG, "set", "alarm", null);

            } else if (id == R.id.setting_photo_viewer_scale_title_layout) {
                startPhotoViewerScaleActivity();
                // Only the analytics event name differs by build type; the screen opened is the
                // same.
                if(NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "set", "docviewer", null);
                } else {
                    AceHelper.nClick(TAG, "set", "doc", null);
                }


            } else if (id == R.id.setting_view_photo_doc_mov_set_layout) {
                // As with the scale row, the build type picks the event name only.
                startPhotoDocMovActivity();
                if(NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "set", "viewset", null);
                } else {
                    AceHelper.nClick(TAG, "set", "picdoc", null);
                }

            } else if (id == R.id.setting_phone_photo_set_layout) {
                startPhonePhotoActivity();
                AceHelper.nClick(TAG, "set", "phone", null);

            } else if (id == R.id.setting_password_lock_layout) {
                // The lock screen changes the passcode preference, which setEtcData shows on
                // return.
                Intent intent = new Intent(SettingActivity.this, SettingPasscodeLockActivity.class);
                startActivity(intent);
                AceHelper.nClick(TAG, "set", "lock", null);

            } else if (id == R.id.setting_invite_share_auto_accept_layout) {
                settingCheckboxInviteShareAutoAccept.toggle();

            } else if (id == R.id.setting_settings_content_search_accept_layout) {
                settingCheckboxContentSearchAccept.toggle();

            } else if (id == R.id.setting_info_login_layout) {
                // LoginManager opens its own login info screen, with this activity as the context.
                LoginManager.getInstance().requestLoginInfoActivity(SettingActivity.this);
                AceHelper.nClick(TAG, "set", "login", null);

            } else if (id == R.id.setting_add_info_layout) {
                SpaceUtils.openUpgradeSpaceUrl(SettingActivity.this);

            } else if (id == R.id.settings_trash_button) {// 휴지통 비우기
                // trashCount holds whatever the last count response set; the button is clickable
                // only when that count was above zero.
                showWasteClearConfirmDialog(trashCount);
                AceHelper.nClick(TAG, "set", "trash", null);

            } else if (id == R.id.setting_works_use_space_layout) {// Works 내용 용량 설정 화면
                // The works-size row is visible only for group-folder users, so this branch is
                // reachable only for them.
                Intent intent = new Intent(SettingActivity.this, SettingWorksSizeActivity.class);
                startActivity(intent);
                AceHelper.nClick(TAG, "set", "works", null);

            } else if (id == R.id.setting_service_help_layout) {
                // Opens help in the in-app MiniWebBrowser in a new task; the URL depends on build
                // type and, for one build type, on the device language.
                Intent returnIntent = new Intent(Intent.ACTION_VIEW);
                returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                returnIntent.setClass(SettingActivity.this, MiniWebBrowser.class);

                if(NDriveConfig.isNaver()) {
                    returnIntent.setData(Uri.parse("http://m.help.example/faq/list.nhn?falias=mo_drive_app"));
                } else if(NDriveConfig.isNaverWorks()) {
                    // Only the language part of the default locale is compared, so Korean or
                    // Japanese in any region picks the matching page, and every other language
                    // gets the page without a lang parameter.
                    String language = Locale.getDefault().getLanguage();
                    if (StringUtils.equals(language, Locale.KOREAN.getLanguage())) {
                        returnIntent.setData(Uri.parse("https://mhelp.example/service/main.nhn?serviceNo=131&lang=ko"));
                    } else if(StringUtils.equals(language, Locale.JAPANESE.getLanguage())) {
                        returnIntent.setData(Uri.parse("https://mhelp.example/service/main.nhn?serviceNo=131&lang=ja"));
                    } else {
                        returnIntent.setData(Uri.parse("https://mhelp.example/service/main.nhn?serviceNo=131"));
                    }
                } else {
                    // no help page for other builds
                    return;
                }

                // The appID extra travels with the URL to the browser activity.
                returnIntent.putExtra("appID", NDriveConstants.getAppName());
                startActivity(returnIntent);
                AceHelper.nClick(TAG, "set", "help", null);

            } else if(id == R.id.setting_report_layout) {
                // The report page opens the same way as help but with one fixed URL for every
                // build that still shows this row.
                Intent returnIntent = new Intent(Intent.ACTION_VIEW);
                returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                returnIntent.setClass(SettingActivity.this, MiniWebBrowser.class);
                returnIntent.setData(Uri.parse("http://m.help.example/inquiry.nhn?alias=mo_drive_app"));
                returnIntent.putExtra("appID", NDriveConstants.getAppName());
                startActivity(returnIntent);
                AceHelper.nClick(TAG, "set", "report", null);

            } else if (id == R.id.setting_help_notice_layout) { // 공지사항
                // Clearing the badge count before leaving means setShowBadgeData, run from
                // onResume on return, hides the new-notice mark.
                BadgePreferences.getInstance(getApplicationContext()).setNewNoticeCount(0);
                Intent returnIntent = new Intent(SettingActivity.this, NaverNoticeArchiveActivity.class);
                startActivity(returnIntent);
                AceHelper.nClick(TAG, "set", "noti", null);

            } else if (id == R.id.setting_info_program_layout) {
                Intent intent = new Intent(SettingActivity.this, SettingProgramInfoActivity.class);
                startActivity(intent);
                AceHelper.nClick(TAG, "set", "info", null);

            } else if (id == R.id.setting_first_layout) {
                // The first-screen setting screen is reachable only in builds where
                // setVisibleControls leaves this row visible.
                Intent intent = new Intent(SettingActivity.this, SettingFirstScreenActivity.class);
                startActivity(intent);
                AceHelper.nClick(TAG, "set", "first", null);
            }

        }
    };

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.actionbar_close_button) {
                finish();
            }
        }
    };

    /**
     * Shows one progress indicator and starts four requests at once: the share setting, disk
     * space, and the two trash requests. Each callback calls hideProgress when it finishes,
     * whether by success, error or cancel.
     */
    @Override
    public void onBaseWorkDone() {
        showProgress();
        requestGetShareEnv();
        requestDiskSpace();
        requestTrashSpace();
    }

    /**
     * Nothing is requested here, so on failure the share switch and the space and trash labels are
     * never filled from the server.
     */
    @Override
    public void onBaseWorkFailed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView; Android throws if a window feature is
        // requested after content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.setting_activity);

        // Preferences are assigned before initViews because setVisibleControls, called at its end,
        // reads userPreferences.
        appPreferences = AppPreferences.getInstance(getApplicationContext());
        settingsPreferences = SettingsPreferences.getInstance(getApplicationContext());
        userPreferences = UserPreferences.getInstance(this);
        initActionBar();
        initViews();
        // Works-size row visibility is decided once here from the stored group-folder flag, not on
        // each resume.
        setGroupFolderVisibility(userPreferences.isGroupFolderUser());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every displayed value is redrawn on each resume, since the sub-screens opened from here
        // change the same preferences.
        setData();
        setAutoUploadMobileNetworkVisibility();
    }

    /**
     * Each step reads its own preferences and writes its own views, so the order among them does
     * not matter; setSpaceData is empty here and left for subclasses to override.
     */
    protected void setData() {
        setLoginData();
        setUploadData();
        setMobileNetworkData();
        setSpaceData();
        setViewerData();
        setEtcData();
        setInfoData();
        setShowBadgeData();
    }

    private void setShowBadgeData(){
        int count = BadgePreferences.getInstance(getApplicationContext()).getNewNoticeCount();
        if (count > 0) {
            imgNoticeNew.setVisibility(View.VISIBLE);
        } else {
            imgNoticeNew.setVisibility(View.GONE);
        }
    }

    /**
     * Also syncs the content-search switch to the stored flag without triggering a server request.
     */
    protected void setLoginData() {

        // In one build type only the part before "@" is shown, so "name@domain" becomes "name";
        // StringUtils.substringBefore returns the whole id when it has no "@".
        if(NDriveConfig.isNaverWorks()){
            txtInfoLogin.setText(StringUtils.substringBefore(LoginManager.getInstance().getDisplayId(),"@"));
        } else {
            txtInfoLogin.setText(LoginManager.getInstance().getDisplayId());
        }

        // Only an exact "Y" turns the switch on; any other stored value shows it off.
        if(userPreferences.getUseDocIndex().equals("Y")){
            CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxContentSearchAccept, true, onCheckedChangeListener);
        } else {
            CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxContentSearchAccept, false, onCheckedChangeListener);
        }
    }

    protected void setUploadData() {
        String size = "";
        String count = "";
        // Only the exact codes 204 and 602 select the best-fit size and best-count labels; every
        // other stored value shows the original-size and one-count labels.
        int isUploadPref = settingsPreferences.getUploadSize();
        int isUploadCountPref = settingsPreferences.getUploadCount();
        if (isUploadPref == 204) {
            size = getResources().getString(R.string.settings_upsize_bestfit);
        } else {
            size = getResources().getString(R.string.settings_upsize_original);
        }
        if (isUploadCountPref == 602) {
            count = getResources().getString(R.string.settings_upload_best_count);
        } else {
            count = getResources().getString(R.string.settings_upload_one_count);
        }
        txtUploadSize.setText(size);
        txtUploadCount.setText(count);
    }

    protected void setMobileNetworkData() {
        // Switches are set from stored values outside onCheckedChanged, so opening the screen
        // neither shows the network dialog nor cancels transfers.
        CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxMobileNetworkAccept, settingsPreferences.getUseMobileNetwork(), onCheckedChangeListener);
        CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxMobileAutoUploadAccept, settingsPreferences.getAutoUploadOnMobile(), onCheckedChangeListener);
    }

    /**
     * Reads the switch rather than taking a parameter, so it must run after the switch has changed
     * state.
     */
    protected void useMobileNetworkSetting() {
        boolean chk = settingCheckboxMobileNetworkAccept.isChecked();
        settingsPreferences.setUseMobileNetwork(chk);

        // Cancelling is needed only when the device is not on Wi-Fi and mobile data was just
        // disallowed; downloads and uploads are stopped by two separate TransferService actions.
        if (!NetworkStateUtils.isWifiConnected(this)) {
            if (!chk) {
                Intent it = new Intent(this, TransferService.class);
                it.setAction("com.naver.android.ndrive.CANCEL_DOWNLOAD");
                startService(it);
                Intent it2 = new Intent(this, TransferService.class);
                it2.setAction("com.naver.android.ndrive.CANCEL_UPLOAD");
                startService(it2);
            }
        }
        // Runs in every case so the transfer status follows the new preference, including when
        // mobile data was just allowed.
        SettingsUtils.setTransferStatus(getApplicationContext());
    }

    /**
     * Mirrors useMobileNetworkSetting for auto upload only: it cancels just the auto-upload queue
     * and also logs the auto-upload preferences through SettingsUtils before updating transfer
     * status.
     */
    protected void autoUploadMobileNetworkSetting() {
        boolean chk = settingCheckboxMobileAutoUploadAccept.isChecked();
        settingsPreferences.setAutoUploadOnMobile(chk);

        if (!NetworkStateUtils.isWifiConnected(this)) {
            if (!chk) {
                Intent it = new Intent(this, TransferService.class);
                it.setAction("com.naver.android.ndrive.CANCEL_AUTO_UPLOAD");
                startService(it);
            }
        }
        SettingsUtils.printAutoUploadPrefInNelo(getApplicationContext());
        SettingsUtils.setTransferStatus(getApplicationContext());
    }

    /**
     * The mobile auto-upload row exists only while auto upload itself is on, and the auto-upload
     * row's label shows on or off to match.
     */
    private void setAutoUploadMobileNetworkVisibility() {
        if (settingsPreferences.getAutoUpload()) {
            settingMobileAutoUploadAcceptLayoutWithLine.setVisibility(View.VISIBLE);
            txtMobileAutoUpload.setText(getString(R.string.settings_on));
        } else {
            settingMobileAutoUploadAcceptLayoutWithLine.setVisibility(View.GONE);
            txtMobileAutoUpload.setText(getString(R.string.settings_off));
        }
    }

    protected void setSpaceData() {

    }

    protected void setViewerData() {
        // The stored value 501 selects the fit-screen label; any other value shows fit-width.
        if (settingsPreferences.getPhotoViewerScaleType() == 501) {
            scaleTitle.setText(getResources().getString(R.string.settings_fit_screen));
        } else {
            scaleTitle.setText(getResources().getString(R.string.settings_fit_width));
        }
    }

    protected void setEtcData() {
        String isLockPref = "";

        // Shows on or off from the stored passcode-lock flag.
        if (settingsPreferences.getPasscodeLock()) {
            isLockPref = getResources().getString(R.string.settings_on);
        } else {
            isLockPref = getResources().getString(R.string.settings_off);
        }
        txtPasswordLock.setText(isLockPref);
    }

    protected void setInfoData() {
        try {
            // Reads the app's own versionName; if the package lookup fails, the stack trace is
            // printed and the text view keeps its previous content.
            PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            programInfoValueText.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these starters opens one sub-screen with no extras; the result comes back only
     * through preferences read in onResume.
     */
    private void startAutoUploadActivity() {
        Intent intent = new Intent(SettingActivity.this, SettingAutoUploadActivity.class);
        startActivity(intent);
    }

    private void startUploadSizeActivity() {
        Intent intent = new Intent(SettingActivity.this, SettingUploadSizeActivity.class);
        startActivity(intent);
    }

    private void startUploadCountActivity() {
        Intent intent = new Intent(SettingActivity.this, SettingUploadCountActivity.class);
        startActivity(intent);
    }

    private void startNotiSetActivity() {
        Intent intent = new Intent(SettingActivity.this, SettingNotiActivity.class);
        startActivity(intent);
    }

    private void startPhotoDocMovActivity() {
        Intent intent = new Intent(SettingActivity.this, SettingPhotoDocMovActivity.class);
        startActivity(intent);
    }

    private void startPhotoViewerScaleActivity() {
        Intent intent = new Intent(SettingActivity.this, SettingPhotoViewerScaleActivity.class);
        startActivity(intent);
    }

    private void startPhonePhotoActivity() {
        Intent intent = new Intent(SettingActivity.this, SettingPhonePhotoActivity.class);
        startActivity(intent);
    }

    /**
     * Binds every view field and wires rows to the two shared listeners: clickable rows get
     * onClickListener and switches get onCheckedChangeListener. The upgrade row, trash button and
     * works-size row also share onClickListener. setVisibleControls runs last because it uses the
     * fields assigned here.
     */
    private void initViews() {
        settingMobileNetworkAcceptLayout = (RelativeLayout) findViewById(R.id.setting_mobile_network_accept_layout);
        settingMobileNetworkAcceptLayout.setOnClickListener(onClickListener);
        settingCheckboxMobileNetworkAccept = (Switch) findViewById(R.id.setting_checkbox_mobile_network_accept);
        settingCheckboxMobileNetworkAccept.setOnCheckedChangeListener(onCheckedChangeListener);

        settingMobileAutoUploadAcceptLayoutWithLine = findViewById(R.id.setting_mobile_auto_upload_accept_layout_with_line);
        settingMobileAutoUploadAcceptLayout = (RelativeLayout) findViewById(R.id.setting_mobile_auto_upload_accept_layout);
        settingMobileAutoUploadAcceptLayout.setOnClickListener(onClickListener);
        settingCheckboxMobileAutoUploadAccept = (Switch) findViewById(R.id.setting_checkbox_mobile_auto_upload_accept);
        settingCheckboxMobileAutoUploadAccept.setOnCheckedChangeListener(onCheckedChangeListener);

        settingAutoUploadLayout = findViewById(R.id.setting_auto_upload_layout);
        txtMobileAutoUpload = (TextView) findViewById(R.id.txt_mobile_auto_upload);
        settingAutoUploadLayout.setOnClickListener(onClickListener);

        settingUploadSizeLayout = findViewById(R.id.setting_upload_size_layout);
        txtUploadSize = (TextView) findViewById(R.id.txt_upload_size);
        settingUploadSizeLayout.setOnClickListener(onClickListener);

        settingUploadCountLayout = findViewById(R.id.setting_upload_count_layout);
        txtUploadCount = (TextView) findViewById(R.id.txt_upload_count);
        settingUploadCountLayout.setOnClickListener(onClickListener);

        settingPasswordLockLayout = findViewById(R.id.setting_password_lock_layout);
        txtPasswordLock = (TextView) findViewById(R.id.txt_password_lock);
        settingPasswordLockLayout.setOnClickListener(onClickListener);

        settingNotiSetLayout = findViewById(R.id.setting_noti_set_layout);
        settingNotiSetLayout.setOnClickListener(onClickListener);

        settingViewPhotoViewerScaleLayout = findViewById(R.id.setting_photo_viewer_scale_title_layout);
        settingViewPhotoViewerScaleLayout.setOnClickListener(onClickListener);

        scaleTitle = (TextView) findViewById(R.id.txt_img_photo_viewer_scale_title);
        settingViewPhotoDocMovSetLayout = findViewById(R.id.setting_view_photo_doc_mov_set_layout);
        settingViewPhotoDocMovSetLayout.setOnClickListener(onClickListener);
        // Exactly one of the two viewer rows is shown: the scale row when office use is
        // restricted, the photo, document and movie row otherwise.
        if (UserPreferences.isOfficeRestricted(this)) {
            settingViewPhotoViewerScaleLayout.setVisibility(View.VISIBLE);
            settingViewPhotoDocMovSetLayout.setVisibility(View.GONE);
        } else {
            settingViewPhotoViewerScaleLayout.setVisibility(View.GONE);
            settingViewPhotoDocMovSetLayout.setVisibility(View.VISIBLE);
        }

        settingPhonePhotoSetLayout = findViewById(R.id.setting_phone_photo_set_layout);
        settingPhonePhotoSetLayout.setOnClickListener(onClickListener);

        settingInviteShareAutoAcceptLayout = (RelativeLayout) findViewById(R.id.setting_invite_share_auto_accept_layout);
        settingInviteShareAutoAcceptLayout.setOnClickListener(onClickListener);
        settingCheckboxInviteShareAutoAccept = (Switch) findViewById(R.id.setting_checkbox_invite_share_auto_accept);
        settingCheckboxInviteShareAutoAccept.setOnCheckedChangeListener(onCheckedChangeListener);

        settingSettingsContentSearchAcceptLayout = (RelativeLayout) findViewById(R.id.setting_settings_content_search_accept_layout);
        settingSettingsContentSearchAcceptLayout.setOnClickListener(onClickListener);
        settingCheckboxContentSearchAccept = (Switch) findViewById(R.id.setting_checkbox_content_search_accept);
        settingCheckboxContentSearchAccept.setOnCheckedChangeListener(onCheckedChangeListener);

        settingInfoLoginLayout = findViewById(R.id.setting_info_login_layout);
        settingInfoLoginLayout.setOnClickListener(onClickListener);
        txtInfoLogin = (TextView) findViewById(R.id.txt_info_login);

        settingInfoProgramLayout = findViewById(R.id.setting_info_program_layout);
        settingInfoProgramLayout.setOnClickListener(onClickListener);
        programInfoValueText = (TextView) findViewById(R.id.txt_info_program);

        settingAddInfoLayout = findViewById(R.id.setting_add_info_layout);
        totalSpaceValueText = (TextView) findViewById(R.id.txt_total_space);
        useSpaceValueText = (TextView) findViewById(R.id.txt_use_space);
        trashSpaceValueText = (TextView) findViewById(R.id.txt_trash_size);

        trashButton = (FrameLayout) findViewById(R.id.settings_trash_button);
        worksSizeLayout = findViewById(R.id.setting_works_use_space_layout);
        settingAddInfoLayout.setOnClickListener(onClickListener);
        trashButton.setOnClickListener(onClickListener);
        worksSizeLayout.setOnClickListener(onClickListener);

        settingServiceHelpLayout = findViewById(R.id.setting_service_help_layout);
        settingReportLayout = findViewById(R.id.setting_report_layout);
        settingHelpNoticeLayout = findViewById(R.id.setting_help_notice_layout);
        settingServiceHelpLayout.setOnClickListener(onClickListener);
        settingReportLayout.setOnClickListener(onClickListener);
        settingHelpNoticeLayout.setOnClickListener(onClickListener);

        settingInfoSizeLayout = findViewById(R.id.setting_use_size_info);
        settingTrashLayout = findViewById(R.id.setting_trash_layout);

        settingFirstLayout = findViewById(R.id.setting_first_layout);
        settingFirstLayout.setOnClickListener(onClickListener);

        imgNoticeNew = (ImageView)findViewById(R.id.img_notice_newalarm);
        lineNotify = findViewById(R.id.line_notify);
        lineUploadsize = findViewById(R.id.line_uploadsize);

        setVisibleControls();
    }

    /**
     * Only ever hides views, so rows it does not touch keep the visibility set in the layout or
     * elsewhere. Users who are not folder users lose the space and trash rows, users without
     * download rights lose the whole view-settings group, and builds that fail the first
     * NDriveConfig check lose a longer list, including upgrade, upload count, auto upload, the
     * share and search switches, report and first screen.
     */
    private void setVisibleControls() {

        if (!userPreferences.isFolderUser()) {
            settingInfoSizeLayout.setVisibility(View.GONE);
            settingTrashLayout.setVisibility(View.GONE);
        }
        if (!UserPreferences.getInstance(this).hasDownloadAuth()) {
            findViewById(R.id.set_view_layout).setVisibility(View.GONE);
        }

        if(!NDriveConfig.isNaver()) {
            settingAddInfoLayout.setVisibility(View.GONE);
            settingAutoUploadLayout.setVisibility(View.GONE);
            settingUploadCountLayout.setVisibility(View.GONE);
            settingPhonePhotoSetLayout.setVisibility(View.GONE);
            settingInviteShareAutoAcceptLayout.setVisibility(View.GONE);
            settingSettingsContentSearchAcceptLayout.setVisibility(View.GONE);
            settingReportLayout.setVisibility(View.GONE);
            settingFirstLayout.setVisibility(View.GONE);
            lineNotify.setVisibility(View.GONE);
            lineUploadsize.setVisibility(View.GONE);
            // Within those trimmed builds, two further build checks each hide one more row: help
            // for one build type, notices for the other.
            if(NDriveConfig.isNCS()) {
                settingServiceHelpLayout.setVisibility(View.GONE);
            }
            if(NDriveConfig.isNaverWorks()){
                settingHelpNoticeLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Called once from onCreate with the stored group-folder flag.
     */
    private void setGroupFolderVisibility(boolean isVisible) {

        if (isVisible) {
            worksSizeLayout.setVisibility(View.VISIBLE);
        } else {
            worksSizeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 공유 자동 수신 여부를 가져 온다.
     */
    private void requestGetShareEnv() {
        // The switch is cleared before the request so it shows off until the server answers; on
        // error or cancel it stays off.
        CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxInviteShareAutoAccept, false, onCheckedChangeListener);

        SettingShareBO.requestGetShareEnv(this, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                hideProgress();

                // On success the server value is stored and shown; a response that is not a
                // success leaves the switch off and shows an error dialog.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetShareEnvResponse.class)) {
                    boolean autoaccept = ((GetShareEnvResponse) response).getAutoAccept();
                    settingsPreferences.setAutoAcceptInvitations(autoaccept);
                    CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxInviteShareAutoAccept, autoaccept, onCheckedChangeListener);
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream responseBody) {
                hideProgress();
                // Only the HTTP status reaches the error dialog; the response body is not read.
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        });
    }

    /**
     * 공유 자동 수신 여부를 설정 한다.
     */
    protected void requestSetShareEnv(final boolean flag) {

        // ndrive 미이용자는 약관동의 화면 이동.
        if (!UserPreferences.getInstance(this).isShareAgree()) {
            // Without share agreement no request is sent; the agreement screen opens, and both the
            // switch and setSharePush keep the value the user just set.
            startShareAgreementActivity();
        } else {
            showProgress();
            Map<String, Object> params = new HashMap<String, Object>();
            // The server takes "Y" or "N" for the auto-accept flag.
            params.put("autoaccept", flag ? "Y" : "N");

            SettingShareBO.requestSetShareEnv(this, params, new HttpListener() {

                @Override
                public void onSuccess(Object response) {
                    hideProgress();

                    // Success stores and shows flag; a failed result, an HTTP error and a cancel
                    // all store and show !flag, undoing the user's toggle.
                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, BaseNDriveResult.class)) {
                        settingsPreferences.setAutoAcceptInvitations(flag);
                        CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxInviteShareAutoAccept, flag, onCheckedChangeListener);
                    } else {
                        settingsPreferences.setAutoAcceptInvitations(!flag);
                        CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxInviteShareAutoAccept, !flag, onCheckedChangeListener);
                        showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                    }

                }

                @Override
                public void onError(int httpStatusCode, InputStream responseBody) {
                    // Same rollback as a failed result, so the switch never stays in a state the
                    // server did not accept.
                    settingsPreferences.setAutoAcceptInvitations(!flag);
                    CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxInviteShareAutoAccept, !flag, onCheckedChangeListener);
                    hideProgress();
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, httpStatusCode);
                }

                @Override
                public void onCancel() {
                    settingsPreferences.setAutoAcceptInvitations(!flag);
                    CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxInviteShareAutoAccept, !flag, onCheckedChangeListener);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Sends the content-search choice as useYn 1 or 0, with totalpathlist set to a JSON array
     * holding one path. Success stores "Y" or "N" to match and shows a toast when turning on; a
     * failed result, error or cancel stores the opposite and flips the switch back. Example:
     * turning on sends useYn 1, and if the server rejects it the preference becomes "N" and the
     * switch shows off again.
     */
    protected void requestSetUseDocIndex(final boolean docIndexFlag){
        showProgress();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("totalpathlist", "[\"N:/\"]");
        params.put("useYn", docIndexFlag ? 1 : 0);

        UseDocIndexBO.requestSetUseDocIndex(this, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                hideProgress();
                if(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE,response, BaseNDriveResult.class)){
                    if(docIndexFlag){
                        userPreferences.setUseDocIndex("Y");
                        showShortToast(getString(R.string.setting_content_toast_message));
                    } else {
                        userPreferences.setUseDocIndex("N");
                    }
                    CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxContentSearchAccept, docIndexFlag, onCheckedChangeListener);
                } else {
                    if(docIndexFlag){
                        userPreferences.setUseDocIndex("N");
                    } else {
                        userPreferences.setUseDocIndex("Y");
                    }
                    CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxContentSearchAccept, !docIndexFlag, onCheckedChangeListener);
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream responseBody) {
                if(docIndexFlag){
                    userPreferences.setUseDocIndex("N");
                } else {
                    userPreferences.setUseDocIndex("Y");
                }
                CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxContentSearchAccept, !docIndexFlag, onCheckedChangeListener);
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {
                if(docIndexFlag){
                    userPreferences.setUseDocIndex("N");
                } else {
                    userPreferences.setUseDocIndex("Y");
                }
                CheckableUtil.setSwitchCheckWithOutEvent(settingCheckboxContentSearchAccept, !docIndexFlag, onCheckedChangeListener);
                hideProgress();
            }
        });

    }

    /**
     * Starts two independent requests, one for the total size of the trash and one for its item
     * count. The size goes to trashSpaceValueText; the count goes to trashCount and the trash
     * button's enabled state.
     */
    private void requestTrashSpace() {
        SpaceBO.requestGetWasteInfo(this, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                hideProgress();

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, WasteInfo.class)) {
                    WasteInfo diskSpace = (WasteInfo) response;
                    long trashTotalSize = diskSpace.getGetContentLength();
                    // Uses SpaceUtils.getReadableFileSize without a pattern argument, unlike the
                    // used-space label in setDiskSpaceInfo.
                    trashSpaceValueText.setText(SpaceUtils.getReadableFileSize(trashTotalSize));
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                    trashSpaceValueText.setText(null);
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream responseBody) {
                trashSpaceValueText.setText(null);
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {
                trashSpaceValueText.setText(null);
                hideProgress();
            }
        });

        // No request parameters are passed for the count.
        SpaceBO.requestGetWasteListCount(this, null, new HttpListener() {

            @Override
            public void onSuccess(Object response) {

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, WasteListCount.class)) {

                    WasteListCount wasteListCount = (WasteListCount) response;
                    // Reset before reading, so a null response leaves the count at 0 and the
                    // button disabled.
                    trashCount = 0;

                    if (wasteListCount != null) {
                        trashCount = wasteListCount.getCount();
                    }

                    // With an empty trash the button is disabled, so the confirmation dialog opens
                    // only with a positive count.
                    if (trashCount > 0) {
                        trashButton.setEnabled(true);
                    } else {
                        trashButton.setEnabled(false);
                    }

                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                    trashButton.setEnabled(false);
                    hideProgress();
                }
                hideProgress();
            }

            @Override
            public void onError(int httpStatusCode, InputStream responseBody) {
                trashButton.setEnabled(false);
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {
                trashButton.setEnabled(false);
                hideProgress();
            }
        });
    }

    /**
     * Fetches used and total space; success hands off to setDiskSpaceInfo, and any other outcome
     * blanks both labels.
     */
    private void requestDiskSpace() {

        SpaceBO.requestGetDiskSpace(this, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                hideProgress();

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, DiskSpace.class)) {
                    DiskSpace diskSpace = (DiskSpace) response;
                    setDiskSpaceInfo(diskSpace);
                } else {
                    useSpaceValueText.setText(null);
                    totalSpaceValueText.setText(null);
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                }

            }

            @Override
            public void onError(int httpStatusCode, InputStream responseBody) {
                useSpaceValueText.setText(null);
                totalSpaceValueText.setText(null);
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {
                useSpaceValueText.setText(null);
                totalSpaceValueText.setText(null);
                hideProgress();
            }
        });

    }

    /**
     * The count passes through NumeralUtils.getMaxCount with "999+" as its overflow text before
     * reaching the dialog; the user's choice comes back through onDialogClick.
     */
    protected void showWasteClearConfirmDialog(final int count) {
        CommonDialog dialog = CommonDialog.newInstance(DialogType.WasteDelete, NumeralUtils.getMaxCount(count, "999+"));
        dialog.show(getSupportFragmentManager(), CommonDialog.TAG);
    }

    /**
     * Handles only the WasteDelete dialog here: the OK button empties the trash and any other
     * button does nothing. Other dialog types, such as the mobile network alert, go to the base
     * class.
     */
    @Override
    public void onDialogClick(DialogType type, int button) {
        switch (type) {
            case WasteDelete:
                if (button == R.string.dialog_button_ok) {
                    requestEmptyTrash();
                }
                break;

            default:
                super.onDialogClick(type, button);
                break;
        }
    }

    /**
     * Asks the server to delete the contents of the trash folder as a forced waste deletion. On
     * success it shows a toast and reloads disk space and trash, which refreshes the size labels,
     * trashCount and the trash button.
     */
    private void requestEmptyTrash() {
        showProgress();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orgresource", "/.recycled/");
        params.put("deletetype", "waste");
        params.put("forcedelete", "T");

        FileActionBO.requestDoDelete(this, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                hideProgress();

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, BaseNDriveResult.class)) {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.dialog_empty_trash_success), Toast.LENGTH_SHORT).show();
                    // Progress is shown again because it was hidden above and the two refreshes
                    // below each call hideProgress when they finish.
                    showProgress();
                    requestDiskSpace();
                    requestTrashSpace();
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream responseBody) {
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        }, false);
    }

    /**
     * Stores used, total and maximum file size in preferences for other screens, then colors the
     * used-space label by remaining space and writes the used and total text.
     */
    protected void setDiskSpaceInfo(DiskSpace diskSpace) {
        long used = diskSpace.getUsedSpace();
        long total = diskSpace.getTotalSpace();
        settingsPreferences.setUsedSpace(used);
        settingsPreferences.setTotalSpace(total);

        UserPreferences userPrefs = UserPreferences.getInstance(getApplicationContext());
        userPrefs.setMaxFileSize(diskSpace.getFileMaxSize());

        long remainSpace = total - used;// 남은 용량

        // Thresholds are 524,288,000 bytes (500 MiB) and 2,147,483,648 bytes (2 GiB), both
        // inclusive. Example: total 10,737,418,240 and used 9,000,000,000 leave 1,737,418,240,
        // above the first limit but not the second, so the middle color applies. If used exceeds
        // total, the negative remainder takes the first branch.
        if (remainSpace <= 524288000L) {
            useSpaceValueText.setTextColor(getResources().getColor(R.color.settings_max_space_color));
        } else if (remainSpace <= 2147483648L) {
            useSpaceValueText.setTextColor(getResources().getColor(R.color.settings_middle_space_color));
        } else {
            useSpaceValueText.setTextColor(getResources().getColor(R.color.settings_nomal_space_color));
        }

        // Used space is formatted with the "###,###.##" pattern, and total gets a " / " prefix so
        // the two labels read as used / total.
        useSpaceValueText.setText(SpaceUtils.getReadableFileSize(used, "###,###.##"));
        totalSpaceValueText.setText(" / " + SpaceUtils.getReadableFileSize(total));
    }

    /**
     * Called only when a mobile-data switch is turned on; clicks on this UseNetworkAlert dialog
     * are passed to the base class by onDialogClick.
     */
    private void showNetwork3g4gSettingDialog() {
        showDialog(DialogType.UseNetworkAlert);
    }

}
