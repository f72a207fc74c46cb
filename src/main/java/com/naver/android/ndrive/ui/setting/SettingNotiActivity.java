/*
 * Settings screen for notification switches: share push, notice push, silent notifications, an
 * app-icon badge count, and, when NDriveConfig.isNaver() is true, four per-topic push switches
 * backed by a second photo API. onCreate loads the preference singletons and builds the views.
 * onResume copies stored preference values into the first four switches, then onBaseWorkDone asks
 * the servers for the current flags and rewrites switches and preferences. A row tap toggles its
 * switch, and the shared check listener routes the change to a handler that stores it locally and
 * sends it to the server; failed share or notice requests restore the opposite value. The together
 * topic switches are kept only on the server and read back as a list of blocked push types.
 */
package com.naver.android.ndrive.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.naver.android.base.utils.PackageUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.settings.PushBO;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.setting.NoticePushFlagResponse;
import com.naver.android.ndrive.data.model.setting.PushFlagResponse;
import com.naver.android.ndrive.data.model.together.GetPushConfigResponse;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.CheckableUtil;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 설정>알림 설정 (공유, 공지사항, 무음)
 */
public class SettingNotiActivity extends NDriveBaseActivity {

	/**
	 * Supplies the push type, push registration id and device unique key sent with every push
	 * request; protected, so subclasses can read it.
	 */
	protected AppPreferences appPreferences;
	/**
	 * Local copy of the share, notice and silent switch states; setData reads it and the request
	 * callbacks rewrite it from server results.
	 */
	private SettingsPreferences settingsPreferences;
	/**
	 * Holds the badge switch state and recomputes the launcher badge count.
	 */
	private BadgePreferences badgePreferences;

	/**
	 * Created only when NDriveConfig.isNaver() is true, so the together requests check the same
	 * flag before using it.
	 */
	private TogetherNphotoApiClient client;

	private static final String TAG = SettingNotiActivity.class.getSimpleName();

	//SHARE
	RelativeLayout noticationShareLayout;
	private Switch noticationShareSwitch;

	//NOTICE
	RelativeLayout noticationNoticeLayout;
	private Switch noticationNoticeSwitch;

	//NO SOUND
	RelativeLayout noticationNoSoundLayout;
	private Switch noticationNoSoundSwitch;

	//APP ICON NUM
	RelativeLayout settingAppIconNumLayout;
	private Switch settingAppIconNumSwitch;


	// ----------------------------------------------------------------------------------
	//
	// Together API
	//
	// ----------------------------------------------------------------------------------
	private RelativeLayout momentLayout;
	/**
	 * The together rows and switches below are looked up only under NDriveConfig.isNaver();
	 * otherwise they stay null.
	 */
	private Switch momentSwitch;

	private RelativeLayout groupInviteLayout;
	private Switch groupInviteSwitch;

	private RelativeLayout newPostLayout;
	private Switch newPostSwitch;

	private RelativeLayout newCommentLayout;
	private Switch newCommentSwitch;

	/**
	 * Push type names exchanged with the together API; NEW_MESSAGE and NEW_IMAGE are both sent for
	 * the new-post switch, and EVENT_NOTI backs the moment switch.
	 */
	private static final String PUSH_TYPE_NEW_MESSAGE = "NEW_MESSAGE";
	private static final String PUSH_TYPE_NEW_IMAGE = "NEW_IMAGE";
	private static final String PUSH_TYPE_INVITE = "INVITE";
	private static final String PUSH_TYPE_NEW_COMMENT = "NEW_COMMENT";
	private static final String PUSH_TYPE_NEW_MOMENT = "EVENT_NOTI";

	/**
	 * Values for the pushYn argument of requestChangePushConfig: Y when the switch is on, N when
	 * it is off.
	 */
	private static final String PUSH_PARAM_Y = "Y";
	private static final String PUSH_PARAM_N = "N";

	/**
	 * Container for the together rows, made visible only under NDriveConfig.isNaver().
	 */
	private View settingForTogether;

	/**
	 * Left empty, so a failed base work leaves the switches at the values setData loaded from
	 * preferences.
	 */
	@Override
	public void onBaseWorkFailed() {
	}

	@Override
	public void onBaseWorkDone() {
		// Server values are fetched here, after onResume has already shown the stored ones, so the
		// switches may change once responses arrive. requestGetSharePushFlag also chains
		// requestGetNoticePushFlag on success, so the notice flag can be requested twice.
		requestGetSharePushFlag();
		requestGetNoticePushFlag();

		if(NDriveConfig.isNaver()) {
			// The together API identifies the device by its unique key, not by the push
			// registration id.
			requestGetPushConfig(appPreferences.getDeviceUniqueKey());
		}

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.setting_noti_activity);

        // initData must run before initViews and before any request, because views and callbacks
        // use the preferences and the client it sets.
        initData();
        initActionBar();
        initViews();
    }

    private void initData() {
    	appPreferences = AppPreferences.getInstance(getApplicationContext());
    	settingsPreferences = SettingsPreferences.getInstance(this);
		badgePreferences = BadgePreferences.getInstance(this);

		if(NDriveConfig.isNaver()) {
			client = new TogetherNphotoApiClient(this, TogetherNphotoApis.class);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies stored preference values each time the screen returns to the foreground, so
		// changes made while it was away are shown.
		setData();
	}

	private void setData() {
		// Only the four local switches are reset here; the together switches are set only from
		// server responses in setPushCheckButton.
		CheckableUtil.setSwitchCheckWithOutEvent(noticationShareSwitch, settingsPreferences.getSharePush(), onCheckedChangeListener);
		CheckableUtil.setSwitchCheckWithOutEvent(noticationNoticeSwitch, settingsPreferences.getNoticePush(), onCheckedChangeListener);
		CheckableUtil.setSwitchCheckWithOutEvent(noticationNoSoundSwitch, settingsPreferences.getNoSoundNoti(), onCheckedChangeListener);
		CheckableUtil.setSwitchCheckWithOutEvent(settingAppIconNumSwitch, badgePreferences.getShowIconNum(), onCheckedChangeListener);
	}

	/**
	 * Reads the state the switch already has, stores it right away, then asks the server; the
	 * server's reply or a failure may later overwrite both the preference and the switch.
	 */
	protected void sharePushSetting() {
    	boolean isChecked = noticationShareSwitch.isChecked();
		settingsPreferences.setSharePush(isChecked);
		requestSetSharePushFlag(isChecked);

		if(isChecked) {
			AceHelper.nClick(TAG, "set", "inviteon", null);
		} else {
			AceHelper.nClick(TAG, "set", "infiteoff", null);
		}
	}

	/**
	 * Same flow as sharePushSetting for the notice flag: the toggle is stored before the server
	 * confirms it.
	 */
	protected void noticePushSetting() {
    	boolean isChecked = noticationNoticeSwitch.isChecked();
		settingsPreferences.setNoticePush(isChecked);
		requestSetNoticePushFlag(isChecked);

		if(isChecked) {
			AceHelper.nClick(TAG, "set", "ntcon", null);
		} else {
			AceHelper.nClick(TAG, "set", "ntcoff", null);
		}
	}

	/**
	 * Silent mode is kept only in preferences; no server call is made.
	 */
	protected void noticeNoSoundSetting() {
		boolean isChecked = noticationNoSoundSwitch.isChecked();
		settingsPreferences.setNoSoundNoti(isChecked);

		if(isChecked) {
			AceHelper.nClick(TAG, "set", "silenton", null);	
		} else {
			AceHelper.nClick(TAG, "set", "silentoff", null);
		}
		
	}

	/**
	 * Turning the badge on saves the flag before updateBadgeCount, so the recount sees it enabled;
	 * turning it off clears the launcher badge to 0 first and then saves the flag.
	 */
	protected void appIconNumSetting() {
		boolean isChecked = settingAppIconNumSwitch.isChecked();
		if(isChecked) {
			badgePreferences.setShowIconNum(isChecked);
			badgePreferences.updateBadgeCount();
		} else {
			PackageUtils.setBadge(this, 0);
			badgePreferences.setShowIconNum(isChecked);
		}

	}

	/**
	 * Rows forward taps to their switch; toggle goes through setChecked, which fires
	 * onCheckedChangeListener, so that switch's handler runs before setData below.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.setting_notication_share_layout: {
					noticationShareSwitch.toggle();
				} break;
				case R.id.setting_notication_notice_layout: {
					noticationNoticeSwitch.toggle();
				} break;
				case R.id.setting_notication_no_sound_layout: {
					noticationNoSoundSwitch.toggle();
				} break;
				case R.id.setting_app_icon_num: {
					settingAppIconNumSwitch.toggle();
				} break;

				case R.id.setting_notication_together_moment_layout: {
					momentSwitch.toggle();
				} break;
				case R.id.setting_notication_together_group_invite_layout: {
					groupInviteSwitch.toggle();
				} break;
				case R.id.setting_notication_together_new_post_layout: {
					newPostSwitch.toggle();
				} break;
				case R.id.setting_notication_together_comment_layout: {
					newCommentSwitch.toggle();
				} break;
			}

			// Resyncs the four local switches with preferences after the handler ran; for the
			// share and notice rows this shows what the handler just stored.
			setData();
		}

	};

	/**
	 * One listener for all eight switches, dispatching on view id. The local cases delegate to the
	 * Setting methods, which read isChecked themselves, while the together cases send the new
	 * state and log an on or off click event.
	 */
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			switch (compoundButton.getId()) {
				case R.id.setting_checkbox_notication_share:{
					sharePushSetting();
				} break;
				case R.id.setting_checkbox_notication_notice:{
					noticePushSetting();
				} break;
				case R.id.setting_checkbox_notication_no_sound:{
					noticeNoSoundSetting();
				} break;
				case R.id.setting_app_icon_num:{
					appIconNumSetting();
				} break;

				case R.id.setting_checkbox_together_moment:{
					// The moment switch maps to the single type EVENT_NOTI.
					setPushConfig(momentSwitch, PUSH_TYPE_NEW_MOMENT, null);
					if(checked){
						AceHelper.nClick(TAG, "set", "spon", null);
					} else {
						AceHelper.nClick(TAG, "set", "spoff", null);	
					}
				} break;
				case R.id.setting_checkbox_together_group_invite:{
					setPushConfig(groupInviteSwitch, PUSH_TYPE_INVITE, null);
					if(checked) {
						AceHelper.nClick(TAG, "set", "spinvon", null);
					} else {
						AceHelper.nClick(TAG, "set", "spinvoff", null);	
					}
					
				} break;
				case R.id.setting_checkbox_together_new_post:{
					// New post is the only switch that changes two push types at once; for
					// example, switching it off sends N with NEW_MESSAGE and NEW_IMAGE.
					setPushConfig(newPostSwitch, PUSH_TYPE_NEW_MESSAGE, PUSH_TYPE_NEW_IMAGE);
					if(checked) {
						AceHelper.nClick(TAG, "set", "spnewon", null);
					} else {
						AceHelper.nClick(TAG, "set", "spnewoff", null);	
					}
				} break;
				case R.id.setting_checkbox_together_comment:{
					setPushConfig(newCommentSwitch, PUSH_TYPE_NEW_COMMENT, null);
					if(checked) {
						AceHelper.nClick(TAG, "set", "sprepon", null);
					} else {
						AceHelper.nClick(TAG, "set", "sprepoff", null);	
					}
					
				} break;
			}
		}
	};

	/**
	 * Layout rows get clickListener and switches get onCheckedChangeListener; the together block
	 * is wired only under isNaver, so those fields stay null otherwise.
	 */
	private void initViews() {
		noticationShareLayout = (RelativeLayout) findViewById(R.id.setting_notication_share_layout);
		noticationNoticeLayout = (RelativeLayout) findViewById(R.id.setting_notication_notice_layout);
		noticationNoSoundLayout = (RelativeLayout) findViewById(R.id.setting_notication_no_sound_layout);
		settingAppIconNumLayout = (RelativeLayout) findViewById(R.id.setting_app_icon_num_layout);



		this.noticationShareSwitch = (Switch) this.findViewById(R.id.setting_checkbox_notication_share);
		this.noticationShareSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

		this.noticationNoticeSwitch = (Switch) this.findViewById(R.id.setting_checkbox_notication_notice);
		this.noticationNoticeSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

		this.noticationNoSoundSwitch = (Switch) this.findViewById(R.id.setting_checkbox_notication_no_sound);
		this.noticationNoSoundSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

		this.settingAppIconNumSwitch = (Switch) this.findViewById(R.id.setting_app_icon_num);
		this.settingAppIconNumSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

		if(NDriveConfig.isNaver()) {
			settingForTogether = findViewById(R.id.setting_for_together);
			settingForTogether.setVisibility(View.VISIBLE);

			this.momentLayout = (RelativeLayout) findViewById(R.id.setting_notication_together_moment_layout);
			this.momentLayout.setOnClickListener(clickListener);
			this.momentSwitch = (Switch) this.findViewById(R.id.setting_checkbox_together_moment);
			this.momentSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

			this.groupInviteLayout = (RelativeLayout) findViewById(R.id.setting_notication_together_group_invite_layout);
			this.groupInviteLayout.setOnClickListener(clickListener);
			this.groupInviteSwitch = (Switch) this.findViewById(R.id.setting_checkbox_together_group_invite);
			this.groupInviteSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

			this.newPostLayout = (RelativeLayout) findViewById(R.id.setting_notication_together_new_post_layout);
			this.newPostLayout.setOnClickListener(clickListener);
			this.newPostSwitch = (Switch) this.findViewById(R.id.setting_checkbox_together_new_post);
			this.newPostSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

			this.newCommentLayout = (RelativeLayout) findViewById(R.id.setting_notication_together_comment_layout);
			this.newCommentLayout.setOnClickListener(clickListener);
			this.newCommentSwitch = (Switch) this.findViewById(R.id.setting_checkbox_together_comment);
			this.newCommentSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		}

		noticationShareLayout.setOnClickListener(clickListener);
		noticationNoticeLayout.setOnClickListener(clickListener);
		noticationNoSoundLayout.setOnClickListener(clickListener);
		settingAppIconNumLayout.setOnClickListener(clickListener);
		// The badge row is wired but hidden, so users cannot reach it from this screen; setData
		// still sets its switch from preferences.
		settingAppIconNumLayout.setVisibility(View.GONE);
	}

	private void initActionBar() {
		actionbar.initialize(this, actionBarClickListener);
		actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
		actionbar.setTitleText(R.string.settings_noti_set);
	}

	/**
	 * Reads the share flag from the server. Without a push type or registration id it only shows
	 * an error toast and leaves the switch as loaded. onSuccess does not hide the progress shown
	 * here; the chained notice request's callbacks hide it.
	 */
	private void requestGetSharePushFlag() {
		final String deviceType = appPreferences.getPushType();
		final String deviceId = appPreferences.getPushRegistrationId();
		final String deviceUniqueKey = appPreferences.getDeviceUniqueKey();

		if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(deviceId)) {
			showShortToast(R.string.dialog_message_unknown_error);
		} else {
			showProgress();

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("devicetype", deviceType);
			params.put("deviceid", deviceId);
			params.put("uniquekey", deviceUniqueKey);
			PushBO.requestGetSharePushFlag(this, params, new HttpListener() {
				@Override
				public void onSuccess(Object responseObj) {
					// Chained before the result check, so the notice fetch runs whether or not the
					// share response succeeded.
					requestGetNoticePushFlag();

					// A failed result code leaves the switch at the preference value that setData
					// loaded.
					if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, responseObj, PushFlagResponse.class)) {
						PushFlagResponse response = (PushFlagResponse) responseObj;
						boolean pushFlag = response.getPushFlag();
						settingsPreferences.setSharePush(pushFlag);
						CheckableUtil.setSwitchCheckWithOutEvent(noticationShareSwitch, pushFlag, onCheckedChangeListener);
					}
				}

				@Override
				public void onError(int errorCode, InputStream errorResponse) {
					hideProgress();
					showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, errorCode);
					// On error or cancel the switch falls back to the stored preference.
					CheckableUtil.setSwitchCheckWithOutEvent(noticationShareSwitch, settingsPreferences.getSharePush(), onCheckedChangeListener);
				}

				@Override
				public void onCancel() {
					hideProgress();
					CheckableUtil.setSwitchCheckWithOutEvent(noticationShareSwitch, settingsPreferences.getSharePush(), onCheckedChangeListener);
				}
			});
		}
	}

	/**
	 * Sends the new share flag. Every failure path sets both preference and switch to the opposite
	 * of pushFlag, the state before the toggle; for example, turning it on with no registration id
	 * leaves both false.
	 */
	private void requestSetSharePushFlag(final boolean pushFlag) {
		final String deviceType = appPreferences.getPushType();
		final String deviceId = appPreferences.getPushRegistrationId();
		final String deviceUniqueKey = appPreferences.getDeviceUniqueKey();

		if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(deviceId)) {
			showShortToast(R.string.dialog_message_unknown_error);
			settingsPreferences.setSharePush(!pushFlag);
			CheckableUtil.setSwitchCheckWithOutEvent(noticationShareSwitch, pushFlag ? false : true, onCheckedChangeListener);
		} else {
			if (pushFlag) { // switch ON, 알림 켜기
				AceHelper.nClick(TAG, "set", "inviteon", null);
			} else { // switch OFF, 알림 끄기
				AceHelper.nClick(TAG, "set", "inviteoff", null);
			}

			showProgress();

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("devicetype", deviceType);
			params.put("deviceid", deviceId);
			params.put("uniquekey", deviceUniqueKey);
			// The share flag is encoded as T or F, so pushFlag true sends pushflag=T; the notice
			// request uses a different key and format.
			params.put("pushflag", (pushFlag? "T":"F"));
			PushBO.requestSetSharePushFlag(this, params, new HttpListener() {
				@Override
				public void onSuccess(Object responseObj) {
					hideProgress();

					if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, responseObj, PushFlagResponse.class)) {
						PushFlagResponse response = (PushFlagResponse) responseObj;
						// Stores the flag the server returns, which can differ from the one
						// requested.
						boolean resultFlag = response.getPushFlag();
						settingsPreferences.setSharePush(resultFlag);
						CheckableUtil.setSwitchCheckWithOutEvent(noticationShareSwitch, resultFlag, onCheckedChangeListener);
					} else {
						settingsPreferences.setSharePush(!pushFlag);
						CheckableUtil.setSwitchCheckWithOutEvent(noticationShareSwitch, pushFlag ? false : true, onCheckedChangeListener);
					}
				}

				@Override
				public void onError(int errorCode, InputStream errorResponse) {
					settingsPreferences.setSharePush(!pushFlag);
					CheckableUtil.setSwitchCheckWithOutEvent(noticationShareSwitch, !pushFlag, onCheckedChangeListener);
					hideProgress();
					showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, errorCode);
				}

				@Override
				public void onCancel() {
					settingsPreferences.setSharePush(!pushFlag);
					CheckableUtil.setSwitchCheckWithOutEvent(noticationShareSwitch, !pushFlag, onCheckedChangeListener);
					hideProgress();
				}
			});
		}
	}

	/**
	 * Uses the same identifier checks as the share fetch but shows no progress of its own; its
	 * callbacks hide progress, which also ends the spinner started by requestGetSharePushFlag.
	 */
	private void requestGetNoticePushFlag() {
		final String deviceType = appPreferences.getPushType();
		final String deviceId = appPreferences.getPushRegistrationId();
		final String deviceUniqueKey = appPreferences.getDeviceUniqueKey();

		if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(deviceId)) {
			showShortToast(R.string.dialog_message_unknown_error);
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("devicetype", deviceType);
			params.put("deviceid", deviceId);
			params.put("uniquekey", deviceUniqueKey);
			PushBO.requestGetNoticePushFlag(this, params, new HttpListener() {
				@Override
				public void onSuccess(Object responseObj) {
					hideProgress();

					if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, responseObj, NoticePushFlagResponse.class)) {
						NoticePushFlagResponse response = (NoticePushFlagResponse) responseObj;
						boolean pushFlag = response.getPushFlag();
						settingsPreferences.setNoticePush(pushFlag);
						CheckableUtil.setSwitchCheckWithOutEvent(noticationNoticeSwitch, pushFlag, onCheckedChangeListener);
					}
				}

				@Override
				public void onError(int errorCode, InputStream errorResponse) {
					hideProgress();
					showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, errorCode);
					CheckableUtil.setSwitchCheckWithOutEvent(noticationNoticeSwitch, settingsPreferences.getNoticePush(), onCheckedChangeListener);
				}

				@Override
				public void onCancel() {
					hideProgress();
					CheckableUtil.setSwitchCheckWithOutEvent(noticationNoticeSwitch, settingsPreferences.getNoticePush(), onCheckedChangeListener);
				}
			});
		}
	}

	/**
	 * Sends the notice flag; the failure handling mirrors requestSetSharePushFlag.
	 */
	private void requestSetNoticePushFlag(final boolean pushFlag) {
		final String deviceType = appPreferences.getPushType();
		final String deviceId = appPreferences.getPushRegistrationId();
		final String deviceUniqueKey = appPreferences.getDeviceUniqueKey();

		if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(deviceId)) {
			showShortToast(R.string.dialog_message_unknown_error);
			NeloLog.debug(TAG, "SettingsActivity.requestGetNoticePushFlag() deviceType="+deviceType+"/deviceId="+deviceId);
			settingsPreferences.setNoticePush(!pushFlag);
			CheckableUtil.setSwitchCheckWithOutEvent(noticationNoticeSwitch, pushFlag ? false : true, onCheckedChangeListener);
		} else {
			if (pushFlag) { // switch ON, 알림 켜기
				AceHelper.nClick(TAG, "set", "ntcon", null);
			} else { // switch OFF, 알림 끄기
				AceHelper.nClick(TAG, "set", "ntcoff", null);
			}

			showProgress();

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("devicetype", deviceType);
			params.put("deviceid", deviceId);
			params.put("uniquekey", deviceUniqueKey);
			// The notice flag is sent under the key flag as the text true or false.
			params.put("flag", pushFlag ? "true" : "false");
			PushBO.requestSetNoticePushFlag(this, params, new HttpListener() {
				@Override
				public void onSuccess(Object responseObj) {
					hideProgress();

					if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, responseObj, NoticePushFlagResponse.class)) {
						// Unlike the share request, success stores the requested flag rather than
						// a value read from the response.
						settingsPreferences.setNoticePush(pushFlag);
						CheckableUtil.setSwitchCheckWithOutEvent(noticationNoticeSwitch, pushFlag, onCheckedChangeListener);
					} else {
						settingsPreferences.setNoticePush(!pushFlag);
						CheckableUtil.setSwitchCheckWithOutEvent(noticationNoticeSwitch, pushFlag ? false : true, onCheckedChangeListener);
					}
				}

				@Override
				public void onError(int errorCode, InputStream errorResponse) {
					settingsPreferences.setNoticePush(!pushFlag);
					CheckableUtil.setSwitchCheckWithOutEvent(noticationNoticeSwitch, !pushFlag, onCheckedChangeListener);
					hideProgress();
					showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, errorCode);
				}

				@Override
				public void onCancel() {
					settingsPreferences.setNoticePush(!pushFlag);
					CheckableUtil.setSwitchCheckWithOutEvent(noticationNoticeSwitch, !pushFlag, onCheckedChangeListener);
					hideProgress();
				}
			});
		}
	}

	/**
	 * Only the back button is handled; other action bar views do nothing.
	 */
	private View.OnClickListener actionBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.actionbar_back_button:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	};


	// ----------------------------------------------------------------------------------
	//
	// together
	//
	// ----------------------------------------------------------------------------------
	/**
	 * 그 계정의 PUSH 관심사 설정 값들을 가져온다.
	 * @param deviceId device unique key
	 */
	public void requestGetPushConfig(String deviceId){
		// Skipped entirely when isNaver is false, since client is only created in that case.
		if(NDriveConfig.isNaver()) {
			showProgress();
			client.requestGetPushConfig(deviceId, new retrofit.Callback<GetPushConfigResponse>() {
				@Override
				public void success(GetPushConfigResponse getPushConfigResponse, Response response) {
					if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, getPushConfigResponse, GetPushConfigResponse.class)) {
						// The response lists blocked types, which setPushCheckButton turns into
						// switch states.
						setPushCheckButton(getPushConfigResponse.getBlockedPushType());
						hideProgress();
					} else {
						showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, getPushConfigResponse.getResultCode(), null);
						hideProgress();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
					hideProgress();
				}
			});
		}
	}

	/**
	 * 그 계정의 PUSH 관심사 설정 값들을 변경한다. 특정 PUSH 타입을 blocked 추가, blocked 제외 할 때 요청한다.
	 * @param deviceId device unique key
	 * @param pushYn "Y" or "N"
	 * @param pushType push type (NEW_MESSAGE, NEW_IMAGE, INVITE, NEW_COMMENT, EVENT_NOTI)
	 * @param pushType2 second push type, may be null
	 */
	public void requestChangePushConfig(String deviceId, String pushYn, String pushType, String pushType2){
		if(NDriveConfig.isNaver()) {
			showProgress();
			// pushType2 is passed through as given and is null for every switch except new post.
			client.requestChangePushConfigForType(deviceId, pushYn, pushType, pushType2, new retrofit.Callback<BaseNPhotoResult>() {
				@Override
				public void success(BaseNPhotoResult changePushConfigResponse, Response response) {
					// On failure only an error dialog appears; the switch keeps the user's choice
					// until the next requestGetPushConfig.
					if (!ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, changePushConfigResponse, BaseNPhotoResult.class)) {
						showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, changePushConfigResponse.getResultCode(), null);
					}
					hideProgress();
				}

				@Override
				public void failure(RetrofitError error) {
					showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
					hideProgress();
				}
			});
		}
	}

	/**
	 * Treats the list as the types the user blocked: every together switch is turned on first,
	 * then each listed type turns its switch off. For example, [INVITE, EVENT_NOTI] leaves new
	 * post and comment on, and invite and moment off. NEW_IMAGE and unknown names change nothing,
	 * and the list must not be null because it is iterated directly.
	 */
	private void setPushCheckButton(List<String> pushType){
		CheckableUtil.setSwitchCheckWithOutEvent(newPostSwitch, true, onCheckedChangeListener);
		CheckableUtil.setSwitchCheckWithOutEvent(groupInviteSwitch, true, onCheckedChangeListener);
		CheckableUtil.setSwitchCheckWithOutEvent(newCommentSwitch, true, onCheckedChangeListener);
		CheckableUtil.setSwitchCheckWithOutEvent(momentSwitch, true, onCheckedChangeListener);

		for(String pushTypeConfig : pushType){
			if(pushTypeConfig.equals(PUSH_TYPE_NEW_MESSAGE)){
				CheckableUtil.setSwitchCheckWithOutEvent(newPostSwitch, false, onCheckedChangeListener);
			}else if(pushTypeConfig.equals(PUSH_TYPE_INVITE)){
				CheckableUtil.setSwitchCheckWithOutEvent(groupInviteSwitch, false, onCheckedChangeListener);
			}else if(pushTypeConfig.equals(PUSH_TYPE_NEW_COMMENT)){
				CheckableUtil.setSwitchCheckWithOutEvent(newCommentSwitch, false, onCheckedChangeListener);
			}else if(pushTypeConfig.equals(PUSH_TYPE_NEW_MOMENT)){
				CheckableUtil.setSwitchCheckWithOutEvent(momentSwitch, false, onCheckedChangeListener);
			}
		}
	}

	/**
	 * Maps the switch's current state to Y or N and sends it with the device unique key; for
	 * example, turning the comment switch on sends Y with NEW_COMMENT and a null second type.
	 */
	private void setPushConfig(Switch checkLayout, String pushType, String pushTypeTwo){
		if(checkLayout.isChecked()){
			requestChangePushConfig(appPreferences.getDeviceUniqueKey(), PUSH_PARAM_Y, pushType, pushTypeTwo);
		}else{
			requestChangePushConfig(appPreferences.getDeviceUniqueKey(), PUSH_PARAM_N, pushType, pushTypeTwo);
		}
	}
}
