/*
 * Startup screen that gets the user from launch to the first working screen. It waits for a
 * network connection with a few timed retries and runs a passcode check if one is set. It then
 * starts SSO login and, on success, chains HTTP requests: registration info, disk space, then
 * either profile and thumbnail data or domain config plus contact info. Control moves through
 * splashHandler messages, LoginCallback events, onActivityResult request codes and dialog
 * callbacks. These share isLoggedIn, skipPasscode, retryCount and the landing names read from the
 * intent. Each completed chain ends in startNextActivityAndFinish; errors lead to logout, the
 * storage screen or closing every activity.
 */
package com.nhn.android.ndrive.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.PackageUtils;
import com.naver.android.base.utils.UniqueKeyUtils;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.SettingsConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.FinishActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.BaseWorkBO;
import com.naver.android.ndrive.data.bo.ContactBO;
import com.naver.android.ndrive.data.bo.settings.PushBO;
import com.naver.android.ndrive.data.bo.settings.SpaceBO;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.GetDomainConfig;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.data.model.NPhotoMemberGetInitData;
import com.naver.android.ndrive.data.model.contact.MyContactInfo;
import com.naver.android.ndrive.data.model.settings.DiskSpace;
import com.naver.android.ndrive.helper.DownloadFileUtils;
import com.naver.android.ndrive.login.BaseLogin;
import com.naver.android.ndrive.login.LoginCallback;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.prefs.SettingPrevVersionPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.push.NPush;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.common.AgreementActivity;
import com.naver.android.ndrive.ui.common.PasscodeLockActivity;
import com.naver.android.ndrive.ui.dialog.DialogCallbacks;
import com.naver.android.ndrive.ui.dialog.DialogHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.document.DocumentActivity;
import com.naver.android.ndrive.ui.folder.GroupDomainActivity;
import com.naver.android.ndrive.ui.folder.GroupFolderActivity;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.naver.android.ndrive.ui.folder.ProtectedFolderActivity;
import com.naver.android.ndrive.ui.folder.RecentFolderActivity;
import com.naver.android.ndrive.ui.folder.ShareRootFolderActivity;
import com.naver.android.ndrive.ui.folder.SharedFolderActivity;
import com.naver.android.ndrive.ui.folder.share.ShareFolderInfoActivity;
import com.naver.android.ndrive.ui.music.MusicActivity;
import com.naver.android.ndrive.ui.photo.PhotoActivity;
import com.naver.android.ndrive.ui.search.FileSearchActivity;
import com.naver.android.ndrive.ui.setting.SettingActivity;
import com.naver.android.ndrive.ui.setting.SettingAutoUploadActivity;
import com.naver.android.ndrive.ui.storage.StorageActivity;
import com.naver.android.ndrive.ui.together.TogetherListActivity;
import com.naver.android.ndrive.ui.together.photoadd.TogetherPhotoAddGateActivity;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.ui.video.VideoActivity;
import com.naver.android.ndrive.utils.NDrivePermissionCheckUtil;
import com.naver.android.ndrive.utils.NetworkStateUtils;
import com.naver.android.stats.ace.AceHelper;
import com.naver.android.stats.lcs.LCSManager;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements DialogCallbacks so that dialogs opened through DialogHelper with this activity report
 * their button clicks and cancels back to onDialogClick and onDialogCancel.
 */
public class SplashActivity extends BaseActivity implements DialogCallbacks {
	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Checked against the pre-incremented retryCount in delayLogin. Offline, the first check makes
	 * it 1 and the second makes it 2, and both schedule a retry. The third makes it 3, which gives
	 * up and opens the next screen without logging in.
	 */
	private static final int MAX_RETRY_COUNT = 3;
	/**
	 * Both codes are matched in onActivityResult and must differ from every other request code in
	 * that switch.
	 */
	private static final int REQUEST_CODE_CHECK_REAL_NAME = 4387;
	private static final int REQUEST_CODE_PASSCODE = 7864;

	/**
	 * The screens that the app's own shortcuts, notifications, pushes and links name as the next (or sub) activity.
	 * This screen is exported as the launcher, so any other name that an intent gives is ignored.
	 */
	private static final Set<String> LANDING_ACTIVITIES = new HashSet<String>(Arrays.asList(
			MyFolderActivity.class.getName(), GroupFolderActivity.class.getName(), SharedFolderActivity.class.getName(),
			ShareRootFolderActivity.class.getName(), ShareFolderInfoActivity.class.getName(), GroupDomainActivity.class.getName(),
			ProtectedFolderActivity.class.getName(), RecentFolderActivity.class.getName(), StorageActivity.class.getName(),
			PhotoActivity.class.getName(), VideoActivity.class.getName(), MusicActivity.class.getName(),
			DocumentActivity.class.getName(), FileSearchActivity.class.getName(), TogetherListActivity.class.getName(),
			TogetherPhotoAddGateActivity.class.getName(), SettingActivity.class.getName(), SettingAutoUploadActivity.class.getName(),
			UploadListActivity.class.getName(), DownloadListActivity.class.getName(), MiniWebBrowser.class.getName()));

	/**
	 * Milliseconds before EVENT_START_LOGIN is handled once the network is available.
	 */
	private static final int SPLASH_DELAY_TIME = 100;
	/**
	 * Milliseconds between offline network checks.
	 */
	private static final int RETRY_DELAY_TIME = 1000;

	// handler event
	private static final int EVENT_DELAY_LOGIN = 10;
	/**
	 * Any message other than EVENT_DELAY_LOGIN falls to the default branch of handleMessage, so
	 * this value only needs to differ from EVENT_DELAY_LOGIN.
	 */
	private static final int EVENT_START_LOGIN = 20;

	/**
	 * Set only from an intent extra that names an entry of LANDING_ACTIVITIES. While empty, the
	 * first-screen setting picks the target.
	 */
	private String nextActivityName;
	private String addNextActivityName; // sub activity
	private Intent prevIntentData;

	/**
	 * Counts offline checks for this instance; delayLogin compares it with MAX_RETRY_COUNT.
	 */
	private int retryCount = 0;
	/**
	 * Set true by the skip_passcode extra or by a confirmed passcode. Reset when the screen turns
	 * on or the app returns to the foreground, so the passcode is asked again after leaving.
	 */
	private boolean skipPasscode = false;
	private boolean isLoggedIn = false; // 로그인이 완료되었는가

	/**
	 * Held so that ApiHelper.setNPhotoCookie can read this worker once its response arrives.
	 */
	private HttpWorker nphotoWorker;

	// 메시지가 수신되면 로그인 프로세스를 실행
	private final Handler splashHandler = new Handler() {
		// EVENT_DELAY_LOGIN repeats the network check. Every other message starts SSO login, with
		// the passcode screen first unless skipPasscode is set.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EVENT_DELAY_LOGIN:
					delayLogin();
					break;
				default:
					if (skipPasscode) {
						LoginManager.getInstance().requestSsoLogin(SplashActivity.this);
					} else {
						// 패스코드를 먼저 수행, 패스코드 화면을 띄웠다면 로직 종료
						if (startPasscodeLockActivityIfNeeded()) {
							// Login resumes from the REQUEST_CODE_PASSCODE result, which sets
							// skipPasscode and calls delayLogin again.
							return;
						}
						LoginManager.getInstance().requestSsoLogin(SplashActivity.this);
					}
					break;
			}
		}
	};

	/**
	 * Registered with LoginManager by setLoginCallback and removed before this screen hands over
	 * to another screen or finishes.
	 */
	private LoginCallback loginCallback = new LoginCallback() {
		@Override
		public void onLoginEvent(BaseLogin.LoginResult loginResult) {
			NLog.i(TAG, "LoginCallback.onLoginEvent() LoginResult=%s", loginResult.toString());
			switch (loginResult) {
				case SUCCESS:
				// SKIPPED is handled like SUCCESS. onLoginSuccess can still send the user to the
				// login screen without setting isLoggedIn, and this check then keeps the
				// registration request from running.
				case SKIPPED:
					onLoginSuccess();
					if (isLoggedIn) {
						requestGetRegisterUserInfo();
					}
					break;
				// The callback is removed first; the login screen's result returns through
				// BaseLogin.REQUEST_CODE_LOGIN in onActivityResult, which registers it again.
				case FAILED:
					// 로그인 실패 시 로그인 화면으로 이동
					removeLoginCallback();
					LoginManager.getInstance().requestLoginActivity(SplashActivity.this);
					break;
				// Any other result closes the whole task through FinishActivity.
				default:
					finishAllActivities();
					break;
			}
		}

		@Override
		public void onLogoutEvent(BaseLogin.LoginResult loginResult) {
			NLog.e(TAG, "LoginCallback.onLogoutEvent() LoginResult=%s", loginResult.toString());
			onLogoutSuccess(loginResult);
		}
	};

	/**
	 * Rejects an empty login id or a LoginManager that does not report a login, sending the user
	 * to the login screen in either case. Otherwise it records the login, passes the display id
	 * and cookie to logging and LCS, and resets push data for this id.
	 */
	private void onLoginSuccess() {
		String loginId = LoginManager.getInstance().getLoginId();
		if (StringUtils.isEmpty(loginId)) {
			NLog.e(TAG, "LOGIN ID is EMPTY!!!");
			removeLoginCallback();
			LoginManager.getInstance().requestLoginActivity(this);
			return;
		}

		if (!LoginManager.getInstance().isLoggedIn()) {
			NLog.e(TAG, "BaseLogin.isLoggedIn() == false");
			removeLoginCallback();
			LoginManager.getInstance().requestLoginActivity(this);
			return;
		}

		// delayLogin checks this flag, so login is not started again after this point, for example
		// when the passcode result arrives later.
		isLoggedIn = true;
		LoginManager.getInstance().setLastLoginId(loginId);
		NeloLog.setUserID(LoginManager.getInstance().getDisplayId());

		// 쿠키를 받아왔을 때만 값을 셋팅하도록 함
		final String cookie = LoginManager.getInstance().getCookie();
		// LCS gets a cookie only when one was returned, but its request is sent either way.
		if (StringUtils.isNotEmpty(cookie)) {
			LCSManager.getInstance().setLoginCookie(cookie);
		}
		LCSManager.getInstance().request();

		resetPushData(loginId);
	}

	/**
	 * Clears the signed-out account's push registration, cookie, fetchers, preferences, CMS
	 * domain, transfers and badge before choosing the next screen.
	 */
	private void onLogoutSuccess(BaseLogin.LoginResult result) {
		isLoggedIn = false;

		// to clear push registration_id
		PushBO.requestDeleteDeviceInfo(this);

		// to clear lcs cookie
		LCSManager.getInstance().removeLoginCookie();

		// 목록 fetcher clear
		ItemFetchManager.getInstance().removeAllFetchers();

		// initialize preferences
		resetPreferences();

		// initialize url constants
		UrlConstants.resetCmsDomain();

		// all transfer clear
		cancelAllTransfer();

		// Badge 표시 초기화
		PackageUtils.setBadge(this, 0);

		// NO_SERVICE_AUTH opens its own login screen. ACCOUNT_CHANGED keeps the callback and opens
		// nothing from here. Every other result opens the regular login screen.
		if (result == BaseLogin.LoginResult.NO_SERVICE_AUTH) {
			removeLoginCallback();
			LoginManager.getInstance().requestNoServiceAuthLoginActivity(this);
		} else if (result != BaseLogin.LoginResult.ACCOUNT_CHANGED) {
			removeLoginCallback();
			LoginManager.getInstance().requestLoginActivity(this);
		}
	}

	/**
	 * TransferService must handle this exact action string to cancel every transfer.
	 */
	private void cancelAllTransfer() {
		Intent intent = new Intent(this, TransferService.class);
		intent.setAction("com.naver.android.ndrive.CANCEL_ALL");
		startService(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isCrashed = false;
		setContentView(R.layout.splash_activity);

		// 스테이터스 바 배경색 설정
		if (NDriveConfig.isNaver()) {
			// The status bar color depends on which NDriveConfig build flag is set; with none of
			// them set it is left unchanged.
			setStatusBarColor(Color.parseColor("#418CFF"));

		} else if (NDriveConfig.isNaverWorks()) {
			setStatusBarColor(Color.parseColor("#4F9DF9"));

		} else if(NDriveConfig.isNCS()) {
			setStatusBarColor(Color.WHITE);
		}

		// permission check
		if (!NDrivePermissionCheckUtil.getInstance().checkStoragePermission(this)) {
			// The permission request is asynchronous. If it is granted, onRequestPermissionsResult
			// registers the login callback.
			NDrivePermissionCheckUtil.getInstance().requestStoragePermission(this);
		}

		// 데이터를 셋팅
		initDataFromIntent(getIntent());

		// 이전버전 설정 확인
		checkPrevVersionPasscode();

		// Ace
		AceHelper.site(this.getClass().getSimpleName());
		AceHelper.nClick(this.getClass().getSimpleName(), "exe", "cnt", null);
	}

	/**
	 * Permission comes before login: the callback is registered here only while storage permission
	 * is held.
	 */
	@Override protected void onResume() {
		// flow : OS Permission -> Login
		if (NDrivePermissionCheckUtil.getInstance().checkStoragePermission(this)) {
			setLoginCallback();
		}

		super.onResume();

		// Returns at once after login, so resuming a logged-in splash does not start login again.
		delayLogin();
	}

	@Override protected void onScreenOn() {
		super.onScreenOn();
		skipPasscode = false;
	}

	@Override protected void onEnterForeground() {
		super.onEnterForeground();
		skipPasscode = false;
	}

	/**
	 * setIntent makes startNextActivityAndFinish use the newest intent. initDataFromIntent
	 * overwrites only the fields whose extras are present and allowed.
	 */
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initDataFromIntent(intent);
	}

	/**
	 * Dropping pending messages keeps login from starting while paused; onResume schedules it
	 * again through delayLogin.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		splashHandler.removeMessages(EVENT_DELAY_LOGIN);
		splashHandler.removeMessages(EVENT_START_LOGIN);
	}

	/**
	 * Without the callback, login events that arrive in the background are not handled here.
	 */
	@Override protected void onEnterBackground() {
		super.onEnterBackground();
		LCSManager.getInstance().enterBackground();
		removeLoginCallback();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeLoginCallback();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		NLog.d(TAG, "%s.onActivityResult() requestCode=%s resultCode=%s data=%s", getClass().getSimpleName(), requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_CHECK_REAL_NAME:
				// Both result codes checked here log out after a 500 ms delay. Any other result
				// logs out at once, so every outcome ends in logout.
				if (resultCode == 1001 || resultCode == 1000) {
					// 인증 등록 성공. 잠시 딜레이를 주고 로그아웃 처리.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							LoginManager.getInstance().requestLogout(SplashActivity.this, false);
						}
					}, 500);

				} else {
					// 그렇지 않은 경우 로그아웃 처리.
					LoginManager.getInstance().requestLogout(this, false);
				}
				break;

			case REQUEST_CODE_PASSCODE:
				// With skipPasscode set, the next EVENT_START_LOGIN goes straight to SSO login
				// instead of reopening the passcode screen.
				if (resultCode == RESULT_OK) {
					skipPasscode = true;
					delayLogin();
				} else {
					// Passcode 입력을 취소하거나 혹은 입력 후 실패한 경우에는 무조건 앱 종료
					finish();
				}
				break;

			// After agreement the registration info is requested again so startup can continue.
			case AgreementActivity.REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					requestGetRegisterUserInfo();
				} else {
					// agreement disagree(not now)
					LoginManager.getInstance().requestLogout(this, false);
				}
				break;

			// This request code closes every activity.
			case 4388:
				finishAllActivities();
				break;

			// The callback was removed before the login screen opened, so it must be registered
			// again before LoginManager reports the result.
			case BaseLogin.REQUEST_CODE_LOGIN:
				setLoginCallback();
				LoginManager.getInstance().handleLoginActivityResult(requestCode, resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Connection and unknown errors close every activity, and account and authentication problems
	 * log out. Service-unavailable types, and the offline type that names local storage, open
	 * StorageActivity. Any other type finishes only this screen.
	 */
	@Override
	public void onDialogClick(DialogType dialogType, int btnResId) {
		// 서버 오류 및 네트워크 연결 오류 시에 "이전"버튼을 누르면
		// 모든 Activity 종료
		switch (dialogType) {
			case UnknownError:
			case NoNetworkConnection:
				finishAllActivities();
				break;
			case UserNotExist:
			case UserNotNaverId:
			case NotLoggedIn:
			case GroupIdNotAllowed:
			case UserAlreadyRegistered:
			case UserNotRegistered:
			case WorksUserNotRegisteredInNdrive:
			case ForbiddenUser:
			case ForbiddenWhiteUser:
			case AuthenticationError:
			case UserInfoFail:
				LoginManager.getInstance().requestLogout(this, false);
				break;
			// Only the check-real-name button opens the check page; every other button logs out.
			case NotConfirmRealName:
				if (btnResId == R.string.dialog_button_check_real_name) {
					startCheckRealNameActivityForResult();
				} else {
					LoginManager.getInstance().requestLogout(this, false);
				}
				break;

			case CantUseService:
			case NotService:
			case NDriveUnderMaintenance:
			case PhotoUnderMaintenance:
			case NoNetworkConnectionMovingToLocalStorage:
				startStorageActivityAndFinish();
				break;
			default:
				finish();
				break;
		}
	}

	/**
	 * Mirrors onDialogClick, except that the service-unavailable types close every activity
	 * instead of opening storage. Types without a case do nothing.
	 */
	@Override
	public void onDialogCancel(DialogType dialogType) {
		switch (dialogType) {
			case UnknownError:
			case NoNetworkConnection:
				finishAllActivities();
				break;
			case UserNotExist:
			case UserNotNaverId:
			case NotLoggedIn:
			case GroupIdNotAllowed:
			case UserAlreadyRegistered:
			case UserNotRegistered:
			case WorksUserNotRegisteredInNdrive:
			case ForbiddenUser:
			case ForbiddenWhiteUser:
			case AuthenticationError:
			case UserInfoFail:
				LoginManager.getInstance().requestLogout(this, false);
				break;
			case CantUseService:
			case NotService:
			case NDriveUnderMaintenance:
			case PhotoUnderMaintenance:
				finishAllActivities();
				break;
			// After the preference is saved, login resumes through delayLogin.
			case CreateAppShortcut:
				// 바로가기를 생성 다이얼로그에서 '아니오'를 클릭했을 경우에는 '다시 묻지 않기'를 체크한 것과 같다.
				AppFirstRunPreferences.getInstance(getApplicationContext()).setInstallShortcut(false);
				delayLogin();
				break;
		}
	}

	/**
	 * Only the first grant result is read. On a denial, the dialog gets true when no rationale is
	 * to be shown, which after a denial means the user chose not to be asked again. Otherwise it
	 * gets false. On a grant the login callback is registered.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == NDrivePermissionCheckUtil.REQUEST_CODE_PERMISSION_STORAGE && grantResults.length > 0) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
					NDrivePermissionCheckUtil.getInstance().showStoragePermissionDialog(true, this);
				} else {
					NDrivePermissionCheckUtil.getInstance().showStoragePermissionDialog(false, this);
				}
			} else {
				setLoginCallback();
			}
		}
	}

	/**
	 * 전달 받은 인텐트의 데이터를 초기화 한다.
	 */
	private void initDataFromIntent(Intent intent) {
		// A null intent changes nothing. A name that is absent or not in LANDING_ACTIVITIES leaves
		// the earlier value in place.
		if (intent != null) {
			if (intent.hasExtra("skip_passcode")) {
				skipPasscode = intent.getBooleanExtra("skip_passcode", false);
			}

			if (intent.hasExtra("next_activity") && LANDING_ACTIVITIES.contains(intent.getStringExtra("next_activity"))) {
				nextActivityName = intent.getStringExtra("next_activity");
			}

			if (intent.hasExtra("add_next_activity") && LANDING_ACTIVITIES.contains(intent.getStringExtra("add_next_activity"))) {
				addNextActivityName = intent.getStringExtra("add_next_activity");
			}

			// TODO 이 부분이 여전히 필요한지 확인이 필요할것 같다.
			prevIntentData = intent;
		}
	}

	/**
	 * The activity is passed along with the callback; removeLoginCallback undoes this.
	 */
	private void setLoginCallback() {
		LoginManager.getInstance().setCallback(this, loginCallback);
	}

	private void removeLoginCallback() {
		LoginManager.getInstance().removeCallback(loginCallback);
	}

	/**
	 * Called on logout so that no per-user settings, badge count or push data outlive the account.
	 */
	private void resetPreferences() {
		// reset payment expired layer
		AppFirstRunPreferences.getInstance(this).setShowPaymentExpiredLayer(0L);

		// reset last activity
		AppPreferences.getInstance(this).resetLastActivity();

		// reset push schema info
		AppPreferences.getInstance(this).resetPush();

		// share push 정보를 초기화 시킨다.
		SettingsPreferences.getInstance(this).removeSharePush();

		// saved notice last pushid
		SettingsPreferences.getInstance(this).removeNoticePush();

		// badge count
		BadgePreferences.getInstance(this).reset();

		// reset user info
		UserPreferences.getInstance(this).reset();
	}

	/**
	 * 처음실행하거나, 이전에 실행하던 버전에서 업데이트 된 경우.
	 */
	private void checkInstalledOrUpdated() {
		// An empty stored version counts as an install and a different one as an update; both
		// store the current version. For example, stored "2.0" with current "2.1" logs "Updated.
		// (2.0 > 2.1)". An equal version does nothing.
		AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());

		String prevVersion = appPreferences.getAppVersion();
		String currVersion = VersionUtils.getVersionName(getApplicationContext());

		if (StringUtils.isEmpty(prevVersion)) {
			// Installed.
			NeloLog.info("INSTALL", "Installed. (" + currVersion + ")");
			appPreferences.setAppVersion(currVersion);
		} else if (!prevVersion.equals(currVersion)) {
			// Updated.
			NeloLog.info("INSTALL", "Updated. (" + prevVersion + " > " + currVersion + ")");
			appPreferences.setAppVersion(currVersion);
		}
	}

	/**
	 * 이전버전 Passcode 설정 확인
	 */
	private void checkPrevVersionPasscode() {
		// Runs in one build configuration only, and is skipped once AppFirstRunPreferences reports
		// the check done; this method does not set that flag.
		if (!NDriveConfig.isNaver()) {
			return;
		}

		AppFirstRunPreferences preferences = AppFirstRunPreferences.getInstance(getApplicationContext());
		if (preferences.isCheckedPrevVersionPreferences()) {
			return;
		}

		SettingPrevVersionPreferences.settingPasscode(getApplicationContext());
	}

	/**
	 * 이전버전 Upload 설정 확인
	 */
	private void checkPrevVersionUploadState(String loginId) {
		// Same guards as checkPrevVersionPasscode, but it needs the user id that comes back from
		// the registration request.
		if (!NDriveConfig.isNaver()) {
			return;
		}

		AppFirstRunPreferences preferences = AppFirstRunPreferences.getInstance(getApplicationContext());
		if (preferences.isCheckedPrevVersionPreferences()) {
			return;
		}

		SettingPrevVersionPreferences.settingUploadState(getApplicationContext(), loginId);
	}

	/**
	 * The device key is created only when none is stored. Push type and registration id are
	 * cleared when the id differs from the stored push login id. For example, stored "a" and
	 * current "b" clears both and then stores "b"; the same id keeps them.
	 */
	private void resetPushData(String currentLoginId) {
		AppPreferences appPrefs = AppPreferences.getInstance(getApplicationContext());

		// 1. device key가 없으면 생성
		String deviceUniqueKey = appPrefs.getDeviceUniqueKey();
		if (StringUtils.isEmpty(deviceUniqueKey)) {
			deviceUniqueKey = UniqueKeyUtils.getDeviceUniqueKey(getApplicationContext());
			appPrefs.setDeviceUniqueKey(deviceUniqueKey);
		}

		// 2. 이전 로그인 아이디와 현재 아이디가 다르면 푸시 정보 삭제
		if (!StringUtils.equals(currentLoginId, appPrefs.getPushLoginId())) {
			appPrefs.setPushType(null);
			appPrefs.setPushRegistrationId(null);
		}

		// 현재 로그인 아이디 저장
		appPrefs.setPushLoginId(currentLoginId);
	}

	/**
	 * MAX_RETRY_COUNT 횟수만큼 네트워크 연결 여부를 체크함. 연결되면 로그인, 그리고 실패 시 다음 액티비티로 이동.
	 */
	private void delayLogin() {
		// Passcode results, the shortcut dialog and onResume all call this method, so the
		// isLoggedIn guard prevents a second login.
		if (isLoggedIn) {
			// 로그인이 성공했다면 더 이상 delayLogin 로직을 수행하지 않음. 
			// Passcode Activity 종료 시 delayLogin를 호출하기 때문에 해당 코드가 꼭 필요한 상태.
			return;
		}

		boolean isNetworkAvailable = NetworkStateUtils.isNetworkAvailable(getApplicationContext());
		if (isNetworkAvailable) {
			// Clearing first leaves at most one pending start even when several callers run this
			// in a row.
			splashHandler.removeMessages(EVENT_START_LOGIN);
			splashHandler.sendEmptyMessageDelayed(EVENT_START_LOGIN, SPLASH_DELAY_TIME);
		} else {
			// retryCount rises on every offline call. Once it reaches MAX_RETRY_COUNT the app
			// opens the next screen without login.
			if (++retryCount < MAX_RETRY_COUNT) {
				splashHandler.sendEmptyMessageDelayed(EVENT_DELAY_LOGIN, RETRY_DELAY_TIME);
			} else {
				startNextActivityAndFinish();
			}
		}
	}

	/**
	 * HTTP success can still carry an API error, which ApiHelper.isSuccess tells apart. A 401 logs
	 * out for lack of service auth, other HTTP errors show an error dialog, and a cancel does
	 * nothing.
	 */
	private void requestGetRegisterUserInfo() {
		BaseWorkBO.requestGetRegisterUserInfo(SplashActivity.this, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetRegisterUserInfo.class)) {
					handleGetRegisterUserInfoSuccess(response);
				} else {
					handleGetRegisterUserInfoFail(response);
				}
			}

			@Override
			public void onError(int statusCode, InputStream errorStream) {
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					// case. stoken(cookie)이 틀린 경우 401 에러 발생
					LoginManager.getInstance().requestNoServiceAuthLogout(SplashActivity.this);
				} else {
					DialogHelper.showErrorDialog(SplashActivity.this, ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * The CMS domain and user id must both be present, or the CantUseService dialog stops startup.
	 * Stored user info and the domain are set before requestDiskSpace continues the request chain.
	 */
	private void handleGetRegisterUserInfoSuccess(Object response) {
		GetRegisterUserInfo info = (GetRegisterUserInfo) response;

		// set domain
		String cmsDomain = info.getCmsDomain();
		if (StringUtils.isEmpty(cmsDomain)) {
			NeloLog.error(TAG, String.format("CMS domain is empty.\n%s", response));
			DialogHelper.showDialog(this, DialogType.CantUseService);
			return;
		}
		UrlConstants.setCmsDomain(cmsDomain);

		// set userId
		String userId = info.getUserId();
		if (StringUtils.isEmpty(userId)) {
			NeloLog.error(TAG, "User ID is null.");
			DialogHelper.showDialog(this, DialogType.CantUseService);
			return;
		}

		// Uses the user id from the server, not the login id.
		checkPrevVersionUploadState(userId);

		// set user information
		UserPreferences.getInstance(getApplicationContext()).setGetRegisterInfo(info);

		// set default upload size
		SettingsPreferences.setDefaultUploadSizeIfNeeded(this);

		checkInstalledOrUpdated();

		// register push service
		NPush.registerGCM(this);

		// initialize auto upload, media upload
		TransferHelper.startAutoUploadService(getApplicationContext());

		// get my space
		requestDiskSpace();

		// mobile download
		// 모바일 다운로드 권한이 없으면, 다운로드 파일이 저장되는 path를 삭제한다.
		if (!info.hasMobileDownloadAuth()) {
			// Without mobile download rights, the folder where downloads are stored is deleted.
			DownloadFileUtils.deleteStorageDirectory(this);
		}
	}

	/**
	 * USER_NOT_REGISTERED shows a dialog in one build or opens the agreement screen in the others.
	 * Every other result code shows an error dialog.
	 */
	private void handleGetRegisterUserInfoFail(Object response) {
		int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
		switch (resultCode) {
			case ApiResultCode.USER_NOT_REGISTERED: // 처음사용자 약관 미확인
				if (NDriveConfig.isNaverWorks()) {
					// 웍스 유저가 아직 N드라이브를 가입하지 않았을 때의 처리.
					DialogHelper.showDialog(this, DialogType.WorksUserNotRegisteredInNdrive);
				} else {
					// The agreement title and text come from the same response.
					if (response instanceof GetRegisterUserInfo) {
						GetRegisterUserInfo info = (GetRegisterUserInfo) response;
						String title = info.getAgreementTitle();
						String agreement = info.getAgreement();
						startAgreementActivityForResult(title, agreement);
					}
				}
				break;

			default:
				// The HTTP call itself succeeded, so 200 is passed and the dialog works from the
				// error in the response body.
				DialogHelper.showErrorDialog(this, ErrorDialogHelper.ServerType.NDRIVE, response, 200);
				break;
		}
	}

	/**
	 * Disk space is stored only when valid, but success and error both move on to the
	 * thumbnail-domain step, so a failure here does not stop startup.
	 */
	private void requestDiskSpace() {
		SpaceBO.requestGetDiskSpace(this, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, DiskSpace.class)) {
					DiskSpace diskSpace = (DiskSpace) response;
					SettingsPreferences settingPrefs = SettingsPreferences.getInstance(getApplicationContext());
					settingPrefs.setUsedSpace(diskSpace.getUsedSpace());
					settingPrefs.setTotalSpace(diskSpace.getTotalSpace());

					UserPreferences userPrefs = UserPreferences.getInstance(getApplicationContext());
					userPrefs.setMaxFileSize(diskSpace.getFileMaxSize());
				}

				// to get thumbnail domain
				if (NDriveConfig.isNaver()) {
					requestNPhotoMemberGetInitData();
				} else {
					requestGetDomainConfig();
				}
			}

			@Override
			public void onError(int statusCode, InputStream errorStream) {
				// to get thumbnail domain
				if (NDriveConfig.isNaver()) {
					requestNPhotoMemberGetInitData();
				} else {
					requestGetDomainConfig();
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * The returned worker is kept in nphotoWorker for the cookie step. Success, API failure and
	 * HTTP error all end in startNextActivityAndFinish; only a cancel stops here.
	 */
	private void requestNPhotoMemberGetInitData() {
		nphotoWorker = BaseWorkBO.requestNPhotoMemberGetInitData(this, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, NPhotoMemberGetInitData.class)) {
					NPhotoMemberGetInitData data = (NPhotoMemberGetInitData) response;

					// set thumb domain
					String thumbDomain = data.getThumbDomain();
					// An empty thumbnail domain is logged and not stored, and startup continues.
					if (StringUtils.isEmpty(thumbDomain)) {
						NeloLog.error(TAG, String.format("Thumbnail domain is empty. \n%s", response));
					} else {
						UrlConstants.setThumbnailDomain(thumbDomain);
					}

					String nickName = data.getUserNickname();
					UserPreferences.getInstance(getApplicationContext()).setUserNickname(nickName);

					String profileImageUrl = data.getProfileImageUrl();
					UserPreferences.getInstance(getApplicationContext()).setNaverProfileImageUrl(profileImageUrl);
					// Runs after the response has arrived, so the worker already holds the
					// response from this request.
					ApiHelper.setNPhotoCookie(nphotoWorker);
					startNextActivityAndFinish();

				} else {
					startNextActivityAndFinish();
				}
			}

			@Override
			public void onError(int statusCode, InputStream errorStream) {
				startNextActivityAndFinish();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * A failed or invalid response resets the stored domain config so that no earlier value
	 * remains. Each non-cancel outcome then requests contact info.
	 */
	private void requestGetDomainConfig() {
		BaseWorkBO.requestGetDomainConfig(this, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetDomainConfig.class)) {
					GetDomainConfig getDomainConfig = (GetDomainConfig) response;
					UserPreferences.getInstance(getApplicationContext()).setDomainConfig(getDomainConfig);
				} else {
					UserPreferences.getInstance(getApplicationContext()).resetDomainConfig();
				}
				requestMyContactInfo();
			}

			@Override
			public void onError(int statusCode, InputStream errorStream) {
				UserPreferences.getInstance(getApplicationContext()).resetDomainConfig();
				requestMyContactInfo();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * The contact name fills both user name and nickname. Each non-cancel outcome opens the next
	 * screen, with or without the data.
	 */
	private void requestMyContactInfo() {
		ContactBO.requestMyContactInfo(this, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				if (response instanceof MyContactInfo) {
					MyContactInfo info = (MyContactInfo)response;
					UserPreferences.getInstance(getApplicationContext()).setUserName(info.getName());
					UserPreferences.getInstance(getApplicationContext()).setUserNickname(info.getName());
					UserPreferences.getInstance(getApplicationContext()).setUserEmail(info.getEmail());
				}
				startNextActivityAndFinish();
			}

			@Override
			public void onError(int statusCode, InputStream errorStream) {
				startNextActivityAndFinish();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Returns false when the passcode lock is off. Otherwise it opens the passcode screen in
	 * confirm mode; SINGLE_TOP and REORDER_TO_FRONT reuse an instance already in the task.
	 */
	private boolean startPasscodeLockActivityIfNeeded() {
		SettingsPreferences preferences = SettingsPreferences.getInstance(SplashActivity.this);
		if (!preferences.getPasscodeLock()) {
			return false;
		}
		Intent intent = new Intent(SplashActivity.this, PasscodeLockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
			Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("PasscodeLockUseMode", PasscodeLockActivity.PasscodeLockUseMode.CONFIRM);
		startActivityForResult(intent, REQUEST_CODE_PASSCODE);
		return true;
	}

	/**
	 * The page opens in MiniWebBrowser; its result comes back as REQUEST_CODE_CHECK_REAL_NAME, and
	 * every outcome there logs out.
	 */
	private void startCheckRealNameActivityForResult() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setClass(this, MiniWebBrowser.class);
		i.setData(Uri.parse("https://login.example/mobile/user/help/realNameCheck.nhn?type=2"));
		i.putExtra("appID", NDriveConstants.getAppName());
		startActivityForResult(i, REQUEST_CODE_CHECK_REAL_NAME);
	}

	/**
	 * The result returns as AgreementActivity.REQUEST_CODE; OK requests registration info again,
	 * and any other result logs out.
	 */
	private void startAgreementActivityForResult(String title, String message) {
		Intent i = new Intent(this, AgreementActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("title", title);
		i.putExtra("message", message);
		startActivityForResult(i, AgreementActivity.REQUEST_CODE);
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses a StorageActivity already in the task before this screen
	 * finishes.
	 */
	private void startStorageActivityAndFinish() {
		Intent intent = new Intent(this, StorageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 다음으로 이동할 액티비티를 실행한다.
	 */
	private void startNextActivityAndFinish() {
		// When the welcome page is due, the last activity is reset before the default case below
		// reads it.
		boolean showRenewWelcome = AppPreferences.getInstance(getApplicationContext()).shouldShowWelcomePage();
		if (showRenewWelcome) {
			AppPreferences.getInstance(getApplicationContext()).resetLastActivity();
		}

		// Reuses the launching intent, so its extras and data reach the target screen.
		Intent intent = getIntent();
		if (StringUtils.isEmpty(nextActivityName)) {
			// Picks the screen from the first-screen setting. For example, FIRST_SCREEN_PIC_FOLDER
			// opens PhotoActivity with page_position 2.
			int screenId = SettingsPreferences.getInstance(this).getFirstScreen();
			switch (screenId) {
				case SettingsConstants.FIRST_SCREEN_MOMENT:
					intent.setClass(this, PhotoActivity.class);
					intent.putExtra("page_position", 4);
					break;
				case SettingsConstants.FIRST_SCREEN_PIC_DATE:
					intent.setClass(this, PhotoActivity.class);
					intent.putExtra("page_position", 0);
					break;
				case SettingsConstants.FIRST_SCREEN_PIC_FOLDER:
					intent.setClass(this, PhotoActivity.class);
					intent.putExtra("page_position", 2);
					break;
				case SettingsConstants.FIRST_SCREEN_DOC:
					intent.setClass(this, DocumentActivity.class);
					break;
				case SettingsConstants.FIRST_SCREEN_MOVIE:
					intent.setClass(this, VideoActivity.class);
					break;
				case SettingsConstants.FIRST_SCREEN_FOLDER:
					intent.setClass(this, MyFolderActivity.class);
					break;
				default:
					// An unmatched setting opens the last stored activity.
					intent.setClassName(this, AppPreferences.getInstance(this).getLastActivity());
					break;
			}
		} else {
			intent.setClassName(this, nextActivityName);
		}

		// NEW_TASK with CLEAR_TASK starts the target in a cleared task, so back does not return to
		// the splash.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("is_refresh_badge_count", true);

		startActivity(intent);

		// start sub activity
		if (StringUtils.isNotEmpty(addNextActivityName)) {
			Intent subIntent = new Intent();
			subIntent.setClassName(this, addNextActivityName);
			subIntent.putExtras(getIntent());
			if (getIntent().getData() != null) {
				subIntent.setData(getIntent().getData());
			}
			startActivity(subIntent);
		}

		// The callback is removed before finishing so that later login events do not reach a
		// finished activity.
		removeLoginCallback();
		finish();
	}

	/**
	 * 모든 액티비티를 종료하기 위해서 FinishActivity 실행.
	 */
	private void finishAllActivities() {
		// Starts FinishActivity in a cleared task, removing every other activity, then removes the
		// callback and finishes this one.
		Intent finishIntent = new Intent(this, FinishActivity.class);
		finishIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(finishIntent);
		removeLoginCallback();
		finish();
	}
}
