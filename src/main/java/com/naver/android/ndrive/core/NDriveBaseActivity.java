/*
 * Base activity for the app's screens: it gates each foreground entry behind a passcode screen and
 * single sign-on login, then runs a fixed chain of server requests before telling the subclass and
 * its visible fragments that setup is finished. The login callback is registered on resume and
 * removed on background, destroy or failed login. On login success it runs
 * requestGetRegisterUserInfo, then requestDiskSpace, then either requestNPhotoMemberGetInitData or
 * requestGetDomainConfig followed by requestMyContactInfo, and the last step calls
 * onBaseWorkDone() and onBaseWorkDoneForFragment(). Dialog button and cancel events are handled
 * here for account and service states and forwarded to the fragment whose tag was last set as
 * visible. It also owns logout cleanup, the edit-menu height animation and hiding the action bar
 * while a list scrolls.
 */
package com.naver.android.ndrive.core;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.base.image.ImageCacheManager;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.PackageUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.data.bo.BaseWorkBO;
import com.naver.android.ndrive.data.bo.ContactBO;
import com.naver.android.ndrive.data.bo.settings.PushBO;
import com.naver.android.ndrive.data.bo.settings.SpaceBO;
import com.naver.android.ndrive.data.fetcher.FetchConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.GetDomainConfig;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.data.model.NPhotoMemberGetInitData;
import com.naver.android.ndrive.data.model.contact.MyContactInfo;
import com.naver.android.ndrive.data.model.settings.DiskSpace;
import com.naver.android.ndrive.helper.DownloadFileUtils;
import com.naver.android.ndrive.login.BaseLogin.LoginResult;
import com.naver.android.ndrive.login.BaseLogin;
import com.naver.android.ndrive.login.LoginCallback;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.prefs.PhotoCollectPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.push.NPush;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.common.PasscodeLockActivity;
import com.naver.android.ndrive.ui.common.ShareAgreementActivity;
import com.naver.android.ndrive.ui.dialog.DialogCallbacks;
import com.naver.android.ndrive.ui.dialog.DialogHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper.ServerType;
import com.naver.android.ndrive.ui.folder.RecentFolderActivity;
import com.naver.android.ndrive.ui.music.player.MusicPlayService;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.scheme.SchemeActivity;
import com.naver.android.ndrive.utils.NDrivePermissionCheckUtil;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.naver.android.stats.lcs.LCSManager;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * NDrive 모든 Activity의 부모 Class.<br>
 * 로그인, 잠금 설정, 기본 작업(사용자 등록 정보, 용량 조회 등)을 처리한 후 {@link #onBaseWorkDone()}을 호출한다.
 */
public abstract class NDriveBaseActivity extends BaseActivity implements DialogCallbacks {
    private static final String TAG = NDriveBaseActivity.class.getSimpleName();

    /**
     * Request code for the passcode screen; onActivityResult re-runs onAppRestarted on RESULT_OK
     * and otherwise sends the whole task to the back.
     */
    public static final int REQUEST_CODE_PASSCODE = 7864;
    /**
     * Request code for the real-name check browser; every result of it ends in a logout, delayed
     * by 500 ms for result codes 1000 and 1001.
     */
    private static final int REQUEST_CODE_CHECK_REAL_NAME = 4387;

    /**
     * Milliseconds that onScrollChanged ignores further direction changes after it has toggled the
     * action bar.
     */
    protected static final int HANDLER_DELAY_TIME = 250;

    /**
     * Created in onCreate, so it is null in any code that runs before super.onCreate().
     */
    protected NDriveActionBar actionbar;

    /**
     * Set to true in onRestart so onResumeForeground does not call onBaseWorkDone again for an
     * activity coming back from the stop state; this class itself never sets it back to false.
     */
    protected boolean skipBaseWorkDone = false;

    /**
     * Worker returned by the photo init request, kept so the success callback can put the cookie
     * into that same worker.
     */
    private HttpWorker nphotoWorker;

    /**
     * Tag stored by setUserVisibleFragmentTag; while it is null or empty, dialog events are not
     * forwarded to any fragment and getCurrentFragment finds nothing.
     */
    private String visibleFragmentTag;

    /**
     * Weak references are added on each attach and never removed here, so cleared references stay
     * in the list and are skipped by getActiveFragments; a fragment attached twice appears twice.
     */
    private List<WeakReference<Fragment>> fragmentRefs = new ArrayList<WeakReference<Fragment>>();

    /**
     * Zero means the edit menu is at full height; a nonzero value is the full height saved by
     * toggleHeightForEditMenu while the menu is shrunk.
     */
    protected int editMenuHeight = 0;

    /**
     * Debounce flag: true from an action-bar toggle until scrollHandler clears it
     * HANDLER_DELAY_TIME ms later.
     */
    private boolean isScrollChanged = false;
    /**
     * Pixel height of the theme's action bar, read in onCreate; stays 0 if the theme defines no
     * size. The scroll listener also uses it as the top offset at which a list counts as scrolled
     * to the top.
     */
    protected int actionbarHeight = 0;
    /**
     * Subclasses set this to false to stop list scrolling from showing or hiding the action bar.
     */
    protected boolean isActiveActionbarScroll = true;

    /**
     * Makes sure the storage permission is requested only once per activity until a grant resets
     * it in onRequestPermissionsResult.
     */
    private boolean isCheckPermission = false;

    /**
     * Set after a SUCCESS or SKIPPED login event; together with the CMS domain it decides whether
     * onResumeForeground starts a login or goes straight to onBaseWorkDone.
     */
    private boolean isLoggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the passcode lock on, FLAG_SECURE blocks screenshots and hides the window content
        // in the recent-apps list.
        if (SettingsPreferences.getInstance(this).getPasscodeLock()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setStatusBarColor(getResources().getColor(R.color.actionbar_background_default));

        actionbar = new NDriveActionBar();

        // Reads the platform actionBarSize attribute from the current theme; the TypedArray has to
        // be recycled after use, and the cast drops any fractional pixel.
        final TypedArray styledAttributes = this.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        actionbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        // simple activity log
        AceHelper.site(this.getClass().getSimpleName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so that later getIntent() calls in subclasses see the newest
        // extras and not the ones the activity was created with.
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // An activity coming back from the stop state has already finished its setup once, so the
        // direct onBaseWorkDone path in onResumeForeground is skipped for it.
        skipBaseWorkDone = true;
    }

    @Override
    protected void onResume() {
        // The login callback is registered before super.onResume(), so it is already in place when
        // the base class's resume handling runs, and only once storage permission has been
        // granted.
        if (NDrivePermissionCheckUtil.getInstance().checkStoragePermission(this)) {
            setLoginCallback();
        }

        super.onResume();

        // With permission granted the update notice popup is shown; without it the permission is
        // requested once, and onRequestPermissionsResult handles the answer.
        if (NDrivePermissionCheckUtil.getInstance().checkStoragePermission(this)) {
            NaverNoticeManager.getInstance().showUpdateNoticePopup(this);
        } else {
            if (!isCheckPermission) {
                isCheckPermission = true;
                NDrivePermissionCheckUtil.getInstance().requestStoragePermission(this);
            }
        }
    }

    @Override
    protected void onScreenOn() {
        super.onScreenOn();

        // The result is not used here; this call only puts up the passcode screen when the lock
        // rules require it.
        if (startPasscodeLockActivityIfNeeded()) {
            //passcodelock 실행된 상태
        }
    }

    @Override
    protected void onEnterForeground() {
        super.onEnterForeground();

        // When the passcode screen is opened, login and the notice count wait until it returns
        // RESULT_OK in onActivityResult; otherwise they run at once.
        if (!startPasscodeLockActivityIfNeeded()) {
            onAppRestarted();
        }
    }

    @Override
    protected void onResumeForeground() {
        super.onResumeForeground();

        // Login is requested only when neither a CMS domain nor a login is known; in that case the
        // setup chain starts from loginCallback instead of the direct onBaseWorkDone call below.
        if (!UrlConstants.isCmsDomainSet() && !isLoggedIn) {
            LoginManager.getInstance().requestSsoLogin(this);
        } else {
            if (!skipBaseWorkDone) {
                onBaseWorkDone();
                onBaseWorkDoneForFragment();
            }
        }

    }

    @Override
    protected void onEnterBackground() {
        super.onEnterBackground();

        // The callback is removed in the background so login events do not reach an activity the
        // user cannot see; onResume adds it again.
        LCSManager.getInstance().enterBackground();
        removeLoginCallback();

        // The photo viewer is matched by simple class name, ignoring case; for that screen the
        // fetcher history and the download cache folder are kept when the app goes to the
        // background.
        if (!StringUtils.equalsIgnoreCase(getClass().getSimpleName(), PhotoViewerActivity.class.getSimpleName())) {
            ItemFetchManager.getInstance().clearAllFetcherHistory();

            // clean up the download cache folder
            DownloadFileUtils.cleanup(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        removeLoginCallback();
    }

    @Override
    protected void onRootFinish() {
        super.onRootFinish();

        // Runs when the root activity finishes: it shuts down the notice and statistics managers,
        // drops all fetchers and memory image caches, resets the static sort type, and stops the
        // transfer and music services.
        NaverNoticeManager.getInstance().finish();
        LCSManager.getInstance().enterBackground();
        LCSManager.destroy();

        // clear all fetcher
        ItemFetchManager.getInstance().removeAllFetchers();

        // clear glide cache
        Glide.get(this).clearMemory();

        ImageCacheManager.getInstance().clearMemoryCache();

        // sortType is a static field and outlives the activity, so it is put back to the
        // newest-date-first default here.
        RecentFolderActivity.sortType = FetchConstants.SortType.DateDesc;

        stopTransferService();
        stopMusicPlayService();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d(TAG, "%s.onActivityResult() requestCode=%s resultCode=%s data=%s", this.getClass().getSimpleName(), requestCode, resultCode, data);

        switch (requestCode) {
            // The callback was removed before the login screen opened on a failed login, so it is
            // registered again before the result is handed to LoginManager, letting the login
            // event reach this activity.
            case BaseLogin.REQUEST_CODE_LOGIN:
                setLoginCallback();
                LoginManager.getInstance().handleLoginActivityResult(requestCode, resultCode, data);
                break;

            // Request code 1002 is handed to LoginManager's login-info result handler.
            case 1002:
                LoginManager.getInstance().handleLoginInfoActivityResult(requestCode, resultCode, data);
                break;

            case REQUEST_CODE_CHECK_REAL_NAME:
                // Result codes 1001 and 1000 log out after a 500 ms delay on a new main-thread
                // Handler; any other result logs out at once.
                if (resultCode == 1001 || resultCode == 1000) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LoginManager.getInstance().requestLogout(NDriveBaseActivity.this, false);
                        }
                    }, 500L);
                } else {
                    LoginManager.getInstance().requestLogout(this, false);
                }
                break;

            // Request code 4388 closes every activity through FinishActivity.
            case 4388:
                finishAllActivities();
                break;

            case REQUEST_CODE_PASSCODE:
                if (resultCode == RESULT_OK) {
                    onAppRestarted();
                } else {
                    // moveTaskToBack(true) works from any activity while false works only from the
                    // root activity, so passing !isRootActivity sends the task to the back in both
                    // cases.
                    moveTaskToBack(!isRootActivity);
                }
                break;
            case ShareAgreementActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Only a RESULT_OK from the share agreement screen records the agreement;
                    // cancelling leaves the stored value as it was.
                    UserPreferences.getInstance(this).setShareAgree(true);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case NDrivePermissionCheckUtil.REQUEST_CODE_PERMISSION_STORAGE:
                // On denial the dialog is called with true when the platform says no rationale
                // should be shown and with false when it says one should; on grant the flag is
                // cleared so a later revocation can trigger a new request.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        NDrivePermissionCheckUtil.getInstance().showStoragePermissionDialog(true, this);
                    } else {
                        NDrivePermissionCheckUtil.getInstance().showStoragePermissionDialog(false, this);
                    }
                } else {
                    isCheckPermission = false;
                }
                break;
        }
    }

    /**
     * foreground일때만 실행되는 함수
     */
    private void onAppRestarted() {
        // Runs on foreground entry or after the passcode screen returns OK: it asks for SSO login,
        // refreshes the new-notice badge count and logs an execution click event.
        LoginManager.getInstance().requestSsoLogin(this);

        requestNaverNoticeNewCount();

        AceHelper.nClick(getClass().getSimpleName(), "exe", "cnt", null);
    }

    /**
     * Hook for subclasses, called when the register-info request fails with status -2000; the
     * error dialog is shown after it anyway. Empty by default.
     */
    protected void onNoNetworkError() {

    }

    /**
     * DialogHelper를 통해 보여지는 다이얼로그를 띄우는 메소드
     *
     * @param dialogType 띄우려는 다이얼로그 타입
     * @param params     다이얼로그에 수정될 입력값
     */
    public void showDialog(DialogType dialogType, String... params) {
        DialogHelper.showDialog(this, dialogType, params);
    }

    /**
     * DialogHelper를 통해 보여지는 에러 다이얼로그를 띄우는 메소드
     *
     * @param serverType 서버 타입 {@link ErrorDialogHelper}
     * @param errorCode  에러 코드
     * @param message    에러 메세지
     */
    public void showErrorDialog(ServerType serverType, int errorCode, String message) {
        DialogHelper.showErrorDialog(this, serverType, errorCode, message);
    }

    /**
     * DialogHelper를 통해 보여지는 에러 다이얼로그를 띄우는 메소드
     *
     * @param serverType 서버 타입 {@link ErrorDialogHelper}
     * @param response   서버로 부터 받은 응답
     */
    public void showErrorDialog(ServerType serverType, Object response) {
        // Sets the HTTP code to HTTP_OK (200), so the error shown is taken from the response
        // object alone.
        DialogHelper.showErrorDialog(this, serverType, response, HttpURLConnection.HTTP_OK);
    }

    /**
     * DialogHelper를 통해 보여지는 에러 다이얼로그를 띄우는 메소드
     *
     * @param serverType   서버 타입 {@link ErrorDialogHelper}
     * @param response     서버로 부터 받은 응답
     * @param httpErrorCode HTTP 응답 에러
     */
    public void showErrorDialog(ServerType serverType, Object response, int httpErrorCode) {
        DialogHelper.showErrorDialog(this, serverType, response, httpErrorCode);
    }

    /**
     * DialogHelper를 통해 보여지는 에러 Toast를 띄우는 메소드
     *
     * @param serverType 서버 타입 {@link ErrorDialogHelper}
     * @param errorCode  에러 코드
     */
    public DialogType showErrorToast(ServerType serverType, int errorCode) {
        // Returns the dialog type that DialogHelper reports for the shown toast.
        return DialogHelper.showErrorToast(this, serverType, errorCode);
    }

    @Override
    public void onDialogClick(DialogType type, int buttonTextResourceId) {
        NLog.d(TAG, "%s.onDialogClick() type=%s", this.getClass().getSimpleName(), type);

        // Account and login problem types all end in a logout without a restart; maintenance and
        // no-service types close the app except for photo and video maintenance, which do nothing;
        // any type not listed goes to the visible fragment.
        switch (type) {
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

            case NotConfirmRealName:
                // Only the real-name check button opens the check page; any other button on this
                // dialog logs the user out.
                if (buttonTextResourceId == R.string.dialog_button_check_real_name) {
                    startCheckRealNameActivityForResult();
                } else {
                    LoginManager.getInstance().requestLogout(this, false);
                }
                return;

            case NDriveUnderMaintenance:
                finishAllActivities();
                return;

            case PhotoUnderMaintenance:
                return;

            case VideoUnderMaintenance:
                return;

            case CantUseService:
            case NotService:
                finishAllActivities();
                return;

            case InstallNaverCafe:
                if (buttonTextResourceId == R.string.dialog_button_install) {
                    PackageUtils.startAppStore(this, getString(R.string.cafe_app_package_name));
                }
                break;

            case InstallNaverBlog:
                if (buttonTextResourceId == R.string.dialog_button_install) {
                    PackageUtils.startAppStore(this, getString(R.string.blog_app_package_name));
                }
                break;

            case InstallLineApp:
                if (buttonTextResourceId == R.string.dialog_button_install) {
                    PackageUtils.startAppStore(this, getString(R.string.line_app_package_name));
                }
                break;

            case InstallBandApp:
                if (buttonTextResourceId == R.string.dialog_button_install) {
                    PackageUtils.startAppStore(this, getString(R.string.band_app_package_name));
                }
                break;

            case InstallKakaoApp:
                if (buttonTextResourceId == R.string.dialog_button_install) {
                    PackageUtils.startAppStore(this, getString(R.string.kakao_app_package_name));
                }
                break;

            case InstallNaverOffice:
                if (buttonTextResourceId == R.string.dialog_button_install) {
                    // In NCS builds the install page opens in the in-app MiniWebBrowser; other
                    // builds open the app store for the package name from NDriveConstants.
                    if (NDriveConfig.isNCS()) {
                        Intent browser = new Intent(Intent.ACTION_VIEW);
                        browser.setClass(this, MiniWebBrowser.class);
                        browser.setData(Uri.parse("https://pub.deploy.example/app/394/android/real/recent"));
                        startActivity(browser);
                    } else {
                        PackageUtils.startAppStore(this, NDriveConstants.getNaverOfficePackageName());
                    }
                }
                break;

            case InstallNaverMail:
            case InstallOneApp:
                if (buttonTextResourceId == R.string.dialog_button_install) {
                    if (NDriveConfig.isNCS()) {
                        Intent browser = new Intent(Intent.ACTION_VIEW);
                        browser.setClass(this, MiniWebBrowser.class);
                        // The mail and one-app dialogs share one handler: the stored one-app user
                        // flag picks which page or package is opened, and alpha builds send
                        // one-app users to a browser page instead of the store.
                        if (UserPreferences.getInstance(this).isOneAppUser()) {
                            browser.setData(Uri.parse("https://pub.deploy.example/app/402/android/real/recent"));
                        } else {
                            browser.setData(Uri.parse("https://pub.deploy.example/app/392/android/real/recent"));
                        }
                        startActivity(browser);
                    } else {
                        if (UserPreferences.getInstance(this).isOneAppUser()) {
                            if (NDriveConfig.isAlpha()) {
                                Intent browser = new Intent(Intent.ACTION_VIEW);
                                browser.setClass(this, MiniWebBrowser.class);
                                browser.setData(Uri.parse("https://deploy.example/app/189/android/dev/recent"));
                                startActivity(browser);
                            } else {
                            PackageUtils.startAppStore(this, getString(R.string.one_app_package_name));
                            }
                        } else {
                            PackageUtils.startAppStore(this, getString(R.string.mail_app_package_name));
                        }
                    }
                }
                break;

            case InstallPholarApp:
                if (buttonTextResourceId == R.string.dialog_button_install) {
                    PackageUtils.startAppStore(this, getString(R.string.pholar_app_package_name));
                }
                break;

            case StorageExceeded:
            case DataExceededFreeUserLimitShare:
            case DataExceededFreeUserLimitPlay:
                // Only the buy button opens the storage upgrade page; other buttons simply close
                // the dialog.
                if (buttonTextResourceId == R.string.dialog_button_buy1tb) {
                    SpaceUtils.openUpgradeSpaceUrl(this);
                }
                break;

            default:
                // Dialog types not handled here are passed on to the fragment whose tag was last
                // set as visible.
                onDialogClickForFragment(type, buttonTextResourceId);
                return;
        }
    }

    @Override
    public void onDialogCancel(DialogType type) {
        NLog.d(TAG, "%s.onDialogCancel() type=%s", this.getClass().getSimpleName(), type);

        // Mirrors onDialogClick for cancellation, but there is no real-name case here, so
        // cancelling that dialog goes on to the fragment instead of logging out.
        switch (type) {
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
                return;

            case NDriveUnderMaintenance:
                finishAllActivities();
                return;

            case PhotoUnderMaintenance:
                return;

            case VideoUnderMaintenance:
                return;

            case CantUseService:
            case NotService:
                finishAllActivities();
                return;

            default:
                onDialogCancelForFragment(type);
                return;
        }
    }

    /**
     * Request를 요청한 Activity에 Login Callback 이 전달되도록 Login을 시작하기 전에 수행
     */
    private void setLoginCallback() {
        // Binds this activity as the receiver of login results; it is called from onResume and
        // again before a login activity result is handled.
        LoginManager.getInstance().setCallback(this, loginCallback);
    }

    /**
     * 수신한 LoginCallback은 삭제.
     */
    private void removeLoginCallback() {
        // Uses the same loginCallback instance that was registered, so only this activity's
        // callback is dropped.
        LoginManager.getInstance().removeCallback(loginCallback);
    }

    /**
     * Kept in a field so the exact object given to setCallback can later be passed to
     * removeCallback.
     */
    private LoginCallback loginCallback = new LoginCallback() {

        @Override
        public void onLoginEvent(LoginResult result) {
            NLog.i(TAG, "LoginCallback.onLoginEvent() Activity=%s, LoginResult=%s", NDriveBaseActivity.this.getClass()
                    .getSimpleName(), result.toString());

            switch (result) {
                // Both SUCCESS and SKIPPED start the server setup chain and mark the activity as
                // logged in, even if onLoginSuccess has just redirected to the login screen.
                case SUCCESS:
                case SKIPPED:
                    onLoginSuccess();
                    requestGetRegisterUserInfo();
                    isLoggedIn = true;
                    break;

                case FAILED:
                    // The callback is removed before the login screen opens; onActivityResult for
                    // REQUEST_CODE_LOGIN registers it again before handing on the result.
                    removeLoginCallback();
                    LoginManager.getInstance().requestLoginActivity(NDriveBaseActivity.this);
                    break;

                default:
                    // Any result other than SUCCESS, SKIPPED or FAILED closes all activities.
                    finishAllActivities();
                    break;
            }
        }

        @Override
        public void onLogoutEvent(LoginResult result) {
            NLog.i(TAG, "LoginCallback.onLogoutEvent() Activity=%s, LoginResult=%s", NDriveBaseActivity.this.getClass()
                    .getSimpleName(), result.toString());

            // Every logout result runs the same cleanup; onLogoutSuccess checks for
            // NO_SERVICE_AUTH itself.
            onLogoutSuccess(result);
        }
    };

    protected void onLoginSuccess() {
    	// 로그인 후 Id 세팅
    	String id = LoginManager.getInstance().getLoginId();
    	
    	// An empty login id or a LoginManager that reports no login both send the user back to the
    	// login screen, with the callback removed first, and no id or cookie is stored.
    	if (StringUtils.isEmpty(id)) {
    		NLog.e(TAG, "LOGIN ID is EMPTY!!!");
    		removeLoginCallback();
            LoginManager.getInstance().requestLoginActivity(NDriveBaseActivity.this);
    		return;
    	}
        if (!LoginManager.getInstance().isLoggedIn()) {
    		NLog.e(TAG, "BaseLogin.isLoggedIn() == false");
    		removeLoginCallback();
            LoginManager.getInstance().requestLoginActivity(NDriveBaseActivity.this);
    		return;
    	}

    	// After both checks pass, the id is remembered as the last login and the display id is
    	// attached to error logs.
    	LoginManager.getInstance().setLastLoginId(id);
        NeloLog.setUserID(LoginManager.getInstance().getDisplayId());

        // 로그인 후 쿠키 세팅
        String cookie = LoginManager.getInstance().getCookie();
        // The statistics cookie is set only when one exists, but the statistics request is sent
        // either way.
        if(StringUtils.isNotEmpty(cookie)) {
            LCSManager.getInstance().setLoginCookie(cookie);
        }
        LCSManager.getInstance().request();
    }

    private void onLogoutSuccess(LoginResult result) {
        // Clears all server and local user state: push registration, statistics cookie, fetchers,
        // preferences and CMS domain, then cancels transfers, stops music and sets the launcher
        // badge to 0.
        PushBO.requestDeleteDeviceInfo(this);

        LCSManager.getInstance().removeLoginCookie();

        // clear all fetcher
        ItemFetchManager.getInstance().removeAllFetchers();

        // reset preferences
        resetPreferences();

        // cms domain 초기화
        UrlConstants.resetCmsDomain();

        cancelAllTransfer();
        stopMusicPlayer();
        PackageUtils.setBadge(this, 0);

        removeLoginCallback();

        // NO_SERVICE_AUTH closes this screen and opens the no-service login; a scheme entry
        // activity just closes; every other result restarts the app from SplashActivity.
        if(result == LoginResult.NO_SERVICE_AUTH) {
            finish();
            LoginManager.getInstance().requestNoServiceAuthLoginActivity(this);
        } else {
            if (this instanceof SchemeActivity) {
                finish();
            } else {
                restartSplashActivity();
            }
        }
    }

    private void cancelAllTransfer() {
        // Sends the cancel-all action to TransferService through startService, which delivers the
        // intent to the service and starts it first if it is not running.
        Intent intent = new Intent(this, TransferService.class);
        intent.setAction("com.naver.android.ndrive.CANCEL_ALL");
        startService(intent);
    }

    private void stopMusicPlayer() {
        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.STOP_MUSIC");
        startService(intent);
    }

    private void resetPreferences() {
        // Sets cached space, payment, badge, push, photo-collect and user values back to defaults,
        // so the next account does not see the old account's numbers.
        AppFirstRunPreferences.getInstance(this).setShowPaymentExpiredLayer(0);
        AppPreferences.getInstance(this).resetLastActivity();
        AppPreferences.getInstance(this).resetPush();

        SettingsPreferences.getInstance(this).removeSharePush();
        SettingsPreferences.getInstance(this).removeNoticePush();
        SettingsPreferences.getInstance(this).setUsedSpace(0);
        SettingsPreferences.getInstance(this).setTotalSpace(0);
        SettingsPreferences.getInstance(this).setPaymentRemainedDays(0);
        BadgePreferences.getInstance(this).reset();
        PhotoCollectPreferences.getInstance(this).reset();

        UserPreferences.getInstance(this).reset();
    }

    private void requestNaverNoticeNewCount() {
        // The count is saved in BadgePreferences through the application context rather than the
        // activity.
        NaverNoticeManager.getInstance().checkNewNoticeCount(this, new NaverNoticeManager.NewNoticeCountRequestHandler() {

            @Override
            public void onNewNoticeCount(int count) {
                NLog.i(TAG, "onNewNoticeCount() count=%s", count);
                BadgePreferences badgePreferences = BadgePreferences.getInstance(getApplicationContext());
                badgePreferences.setNewNoticeCount(count);
            }
        });
    }

    private void requestGetRegisterUserInfo() {
        // First step of the setup chain after login; a successful parse continues in
        // handleGetRegisterUserInfoSuccess, which goes on to requestDiskSpace.
        BaseWorkBO.requestGetRegisterUserInfo(this, new HttpListener() {

            @Override
            public void onSuccess(Object result) {
                if (ApiHelper.isSuccess(ServerType.NDRIVE, result, GetRegisterUserInfo.class)) {
                    handleGetRegisterUserInfoSuccess(result);
                } else {
                    handleGetRegisterUserInfoFail(result);
                }
            }

            @Override
            public void onError(int statusCode, InputStream responseBody) {
                // Status -2000 calls onNoNetworkError and then still shows the error dialog; 401
                // logs out to the no-service login and shows no dialog; any other status only
                // shows the dialog.
                if (statusCode == -2000) {
                    onNoNetworkError();
                } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    LoginManager.getInstance().requestNoServiceAuthLogout(NDriveBaseActivity.this);
                    return;
                }
                showErrorDialog(ServerType.NDRIVE, (Object) null, statusCode);
            }

            @Override
            public void onCancel() {
                // nothing
            }
        });
    }

    private void handleGetRegisterUserInfoSuccess(Object result) {
        GetRegisterUserInfo response = (GetRegisterUserInfo) result;

        // set cms domain
        String cmsDomain = response.getCmsDomain();
        // An empty CMS domain or user id stops the chain with the CantUseService dialog, whose
        // click or cancel closes the app; the domain is stored before the user id check.
        if (StringUtils.isEmpty(cmsDomain)) {
            NeloLog.error(TAG, String.format("CMS domain is empty.\n%s", result));
            showDialog(DialogType.CantUseService);
            return;
        } else {
            UrlConstants.setCmsDomain(cmsDomain);
        }

        // check user id
        String userId = response.getUserId();
        if (StringUtils.isEmpty(userId)) {
            NeloLog.error(TAG, "User ID is null.");
            showDialog(DialogType.CantUseService);
            return;
        }

        // check use folder
        String useFolder = UserPreferences.getInstance(this).getUseFolder();
        // Both stored values are compared with the server's, ignoring case: "Y" and "y" match,
        // while a stored null against "Y" does not; any mismatch restarts from SplashActivity and
        // skips the rest of the chain.
        if (!StringUtils.equalsIgnoreCase(useFolder, response.getUseFolder())) {
            restartSplashActivity();
            return;
        }

        // check mobile download auth
        String downloadAuth = UserPreferences.getInstance(this).getDownloadAuth();
        if (!StringUtils.equalsIgnoreCase(downloadAuth, response.getMobileDownloadAuth())) {
            restartSplashActivity();
            return;
        }

        // Only a response that passed every check above is saved to preferences.
        UserPreferences.getInstance(getApplicationContext()).setGetRegisterInfo(response);

        String pushId = AppPreferences.getInstance(getApplicationContext()).getPushRegistrationId();
        String pushType = AppPreferences.getInstance(getApplicationContext()).getPushType();

        // Registers for push when either the stored registration id or the push type is null or
        // empty.
        if (pushId == null || pushType == null || StringUtils.isEmpty(pushId) || StringUtils.isEmpty(pushType)) {
            NPush.registerGCM(this);
        }

        TransferHelper.startAutoUploadService(getApplicationContext());

        // The auto-upload service is started before the disk space request, and the chain moves on
        // to that request.
        requestDiskSpace();
    }

    private void handleGetRegisterUserInfoFail(Object result) {
        int errorCode = ApiHelper.getResultCode(ServerType.NDRIVE, result);

        // USER_NOT_REGISTERED restarts from SplashActivity; any other error code shows the
        // server's error dialog and stops the chain.
        switch (errorCode) {
            case ApiResultCode.USER_NOT_REGISTERED:
                restartSplashActivity();
                break;

            default:
                showErrorDialog(ServerType.NDRIVE, result);
                break;
        }
    }

    private void requestDiskSpace() {
        SpaceBO.requestGetDiskSpace(this, new HttpListener() {

            @Override
            public void onSuccess(Object result) {
                // Used and total space and the maximum file size are stored only on a valid
                // response; success, parse failure and HTTP error all go on to the same next step,
                // chosen by an NDriveConfig build flag.
                if (ApiHelper.isSuccess(ServerType.NDRIVE, result, DiskSpace.class)) {
                    DiskSpace diskSpace = (DiskSpace) result;
                    SettingsPreferences preference = SettingsPreferences.getInstance(getApplicationContext());
                    preference.setUsedSpace(diskSpace.getUsedSpace());
                    preference.setTotalSpace(diskSpace.getTotalSpace());

                    UserPreferences userPref = UserPreferences.getInstance(getApplicationContext());
                    userPref.setMaxFileSize(diskSpace.getFileMaxSize());
                }

                if (NDriveConfig.isNaver()) {
                    requestNPhotoMemberGetInitData();
                } else {
                    requestGetDomainConfig();
                }
            }

            @Override
            public void onError(int statusCode, InputStream responseBody) {
                if (NDriveConfig.isNaver()) {
                    requestNPhotoMemberGetInitData();
                } else {
                    requestGetDomainConfig();
                }
            }

            @Override
            public void onCancel() {
                // nothing
            }
        });
    }

    private void requestNPhotoMemberGetInitData() {
        // The returned worker is kept in nphotoWorker so that ApiHelper.setNPhotoCookie can be
        // called on it once the init data has arrived.
        nphotoWorker = BaseWorkBO.requestNPhotoMemberGetInitData(this, new HttpListener() {

            @Override
            public void onSuccess(Object result) {
                if (ApiHelper.isSuccess(ServerType.NPHOTO, result, NPhotoMemberGetInitData.class)) {
                    NPhotoMemberGetInitData nPhotoMemberGetInitData = (NPhotoMemberGetInitData) result;

                    // set thumbnail cms domain
                    String thumbDomain = nPhotoMemberGetInitData.getThumbDomain();
                    // An empty thumbnail domain is only logged, and the stored domain stays as it
                    // was; nickname, profile image URL and the cookie are still set.
                    if (StringUtils.isEmpty(thumbDomain)) {
                        NeloLog.error(TAG, String.format("Thumbnail domain is empty. \n%s", result));
                    } else {
                        UrlConstants.setThumbnailDomain(thumbDomain);
                    }

                    String name = nPhotoMemberGetInitData.getUserNickname();
                    UserPreferences.getInstance(getApplicationContext()).setUserNickname(name);

                    String url = nPhotoMemberGetInitData.getProfileImageUrl();
                    UserPreferences.getInstance(getApplicationContext()).setNaverProfileImageUrl(url);

                    // insert cookie value to nphoto worker
                    ApiHelper.setNPhotoCookie(nphotoWorker);
                }

                // The chain ends here whether the init data was valid or not, and also on HTTP
                // error; a cancelled request ends it without calling onBaseWorkDone.
                onBaseWorkDone();
                onBaseWorkDoneForFragment();
            }

            @Override
            public void onError(int statusCode, InputStream responseBody) {
                onBaseWorkDone();
                onBaseWorkDoneForFragment();
            }

            @Override
            public void onCancel() {
                // nothing
            }
        });
    }

    private void requestGetDomainConfig() {
        BaseWorkBO.requestGetDomainConfig(this, new HttpListener() {

            @Override
            public void onSuccess(Object result) {
                // A valid domain config is stored, and an invalid response or HTTP error resets
                // the stored config; the chain always continues to requestMyContactInfo.
                if (ApiHelper.isSuccess(ServerType.NDRIVE, result, GetDomainConfig.class)) {
                    GetDomainConfig domainConfig = (GetDomainConfig) result;
                    UserPreferences.getInstance(getApplicationContext()).setDomainConfig(domainConfig);
                } else {
                    UserPreferences.getInstance(getApplicationContext()).resetDomainConfig();
                }

                requestMyContactInfo();
            }

            @Override
            public void onError(int statusCode, InputStream responseBody) {
                UserPreferences.getInstance(getApplicationContext()).resetDomainConfig();

                requestMyContactInfo();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void requestMyContactInfo() {
        ContactBO.requestMyContactInfo(this, new HttpListener() {

            @Override
            public void onSuccess(Object result) {
                // The contact name is stored both as user name and as nickname, so it overwrites
                // any nickname stored earlier.
                if (result instanceof MyContactInfo) {
                    MyContactInfo myContactInfo = (MyContactInfo) result;

                    UserPreferences.getInstance(getApplicationContext()).setUserName(myContactInfo.getName());
                    UserPreferences.getInstance(getApplicationContext()).setUserNickname(myContactInfo.getName());
                    UserPreferences.getInstance(getApplicationContext()).setUserEmail(myContactInfo.getEmail());
                }

                // Final step for builds that take the domain-config branch: onBaseWorkDone and the
                // fragment fan-out run on both success and error.
                onBaseWorkDone();
                onBaseWorkDoneForFragment();
            }

            @Override
            public void onError(int statusCode, InputStream responseBody) {
                onBaseWorkDone();
                onBaseWorkDoneForFragment();
            }

            @Override
            public void onCancel() {
                // nothing
            }
        });
    }

    /**
     * 잠금 설정이 되어 있고 최근 1초 이내에 잠금 해제에 성공하지 않았다면 {@link PasscodeLockActivity}를 띄운다.
     *
     * @return PasscodeLockActivity 실행 여부
     */
    private boolean startPasscodeLockActivityIfNeeded() {
        // Example: with the last unlock at 10,000 ms, a check at 10,999 ms does nothing because
        // 11,000 <= 10,999 is false, while a check at 11,000 ms opens the lock screen.
        boolean bPasscodeLockActivityStarted = false;

        SettingsPreferences sp = SettingsPreferences.getInstance(getApplicationContext());
        if (sp.getPasscodeLock() && !sp.getPassCodeShow()) {
            if (sp.getPasscodeLockSuccessTimeMillis() + 1000 <= System.currentTimeMillis()) {
                Intent intent = new Intent(this, PasscodeLockActivity.class);
                // SINGLE_TOP together with REORDER_TO_FRONT brings an existing passcode activity
                // to the front instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("PasscodeLockUseMode", PasscodeLockActivity.PasscodeLockUseMode.CONFIRM);
                startActivityForResult(intent, REQUEST_CODE_PASSCODE);
                bPasscodeLockActivityStarted = true;
            }
        }

        return bPasscodeLockActivityStarted;
    }

    private void startCheckRealNameActivityForResult() {
        // Opens the real-name check page in the in-app browser with the app name as an extra; the
        // outcome comes back to onActivityResult under REQUEST_CODE_CHECK_REAL_NAME.
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setClass(this, MiniWebBrowser.class);
        browser.setData(Uri.parse("https://id.portal.example/mobile/user/help/realNameCheck.nhn?type=2"));
        browser.putExtra("appID", NDriveConstants.getAppName());
        startActivityForResult(browser, REQUEST_CODE_CHECK_REAL_NAME);
    }

    protected void startShareAgreementActivity() {
    	// A RESULT_OK from this screen sets the share-agree flag in onActivityResult.
    	Intent intent = new Intent(this, ShareAgreementActivity.class);
        startActivityForResult(intent, ShareAgreementActivity.REQUEST_CODE);
    }
    
    /**
     * {@link SplashActivity}를 구동한다.
     */
    private void restartSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the splash
        // screen starts the app from scratch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void finishAllActivities() {
        Intent intent = new Intent(this, FinishActivity.class);
        // Uses the same task-clearing flags as restartSplashActivity, leaving only FinishActivity
        // in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * {@link MusicPlayService}를 중지한다.
     */
    private void stopMusicPlayService() {
        Intent intent = new Intent(this, MusicPlayService.class);
        // Uses the STOP action, which is a different action string from the STOP_MUSIC one sent by
        // stopMusicPlayer on logout.
        intent.setAction("com.nhn.android.ndrive.STOP");
        startService(intent);
    }

    /**
     * {@link TransferService}를 중지한다.
     */
    private void stopTransferService() {
        Intent intent = new Intent(this, TransferService.class);
        intent.setAction("com.naver.android.ndrive.STOP");
        startService(intent);
    }

    /**
     * 상속된 클래스 이름에 따라 스크린 네임을 변경한다.
     *
     * @return 스크린 이름
     */
    protected String getScreenName() {
        // Defaults to the runtime subclass's simple name; subclasses can override it to report
        // another screen name.
        return this.getClass().getSimpleName();
    }

    /**
     * Activity안에 fragment 는 Tag값들을 가질 수 있음으로,
     * Activity가 Visible 하였을때 User가 Visible한 Fragment의 Tag값을 저장.
     *
     * @param tag
     */
    public void setUserVisibleFragmentTag(String tag) {
        NLog.d(TAG, "%s.setUserVisibleFragmentTag() tag=%s", this.getClass().getSimpleName(), tag);
        visibleFragmentTag = tag;
    }

    /**
     * Activity에서 visible 한 Fragment 조회
     *
     * @return
     */
    public Fragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Returns null when no tag has been set or no fragment with that tag is attached.
        Fragment f = fm.findFragmentByTag(visibleFragmentTag);
        return f;
    }

    private void onDialogClickForFragment(DialogType type, int buttonTextResourceId) {
        NLog.d(TAG, "%s.onDialogClickForFragment() type=%s, visibleFragmentTag=%s", this.getClass().getSimpleName(), type, visibleFragmentTag);
        // Forwards the event only when a tag is set and the tagged fragment extends
        // NDriveBaseFragment; otherwise the event is dropped.
        if (!StringUtils.isEmpty(visibleFragmentTag)) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(visibleFragmentTag);
            if (f instanceof NDriveBaseFragment) {
                ((NDriveBaseFragment) f).onDialogClick(type, buttonTextResourceId);
            }
        }
    }

    private void onDialogCancelForFragment(DialogType type) {
        NLog.d(TAG, "%s.onDialogCancelForFragment() type=%s, visibleFragmentTag=%s", this.getClass().getSimpleName(), type, visibleFragmentTag);
        if (!StringUtils.isEmpty(visibleFragmentTag)) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(visibleFragmentTag);
            if (f instanceof NDriveBaseFragment) {
                ((NDriveBaseFragment) f).onDialogCancel(type);
            }
        }
    }

    public void onBaseWorkDoneForFragment() {
        // Only fragments that are visible right now are told that setup is done; hidden or
        // detached ones get no call.
        List<Fragment> fragments = getActiveFragments();
        for (Fragment f : fragments) {
            if (f instanceof NDriveBaseFragment) {
                ((NDriveBaseFragment) f).onBaseWorkDone();
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Every attached fragment is tracked through a weak reference, so this list does not keep
        // fragments in memory.
        fragmentRefs.add(new WeakReference<Fragment>(fragment));
    }

    public List<Fragment> getActiveFragments() {

        ArrayList<Fragment> ret = new ArrayList<Fragment>();
        // Skips references whose fragment has been garbage collected and fragments that are not
        // currently visible.
        for (WeakReference<Fragment> ref : fragmentRefs) {
            Fragment f = ref.get();
            if (f != null) {
                if (f.isVisible()) {
                    ret.add(f);
                }
            }
        }
        return ret;
    }

    protected void toggleHeightForEditMenu(final View targetView) {
        int editLayoutHideY = getResources().getDimensionPixelSize(R.dimen.edit_mode_layout_height);
        ValueAnimator valueAnimator;

        // Example: with a view height of 500 px and a hide height of 120 px, the first call
        // animates 500 to 380 and saves 500, and the next call animates 380 back to 500 and resets
        // the field to 0; if the view has not been laid out yet its height is 0 and the toggle
        // never leaves the shrink step.
        if (editMenuHeight == 0) {
            editMenuHeight = targetView.getHeight();
            valueAnimator = ValueAnimator.ofInt(editMenuHeight, editMenuHeight - editLayoutHideY);
        } else {
            valueAnimator = ValueAnimator.ofInt(editMenuHeight - editLayoutHideY, editMenuHeight);
            editMenuHeight = 0;
        }

        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Integer value = (Integer) animator.getAnimatedValue();
                // Writes the animated height into the layout params on each frame; requestLayout
                // is needed for the new height to take effect.
                targetView.getLayoutParams().height = value;
                targetView.requestLayout();
            }
        });

        valueAnimator.start();
    }

    /**
     * Works out scroll direction from the first visible position and the pixel top of the first
     * child; it shows or hides the action bar and turns fast scroll off at the top of the list.
     */
    protected AbsListView.OnScrollListener onScrollListenerForActionbar = new AbsListView.OnScrollListener() {
        private int oldFirstVisibleItem;
        private int oldTop;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // When scrolling stops with position 0 at an offset equal to actionbarHeight, the
                // list counts as back at its top and the action bar is shown.
                if (oldTop == actionbarHeight && oldFirstVisibleItem == 0) {
                    setVisibleActionbar(true);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            onDetectedListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            // Fast scroll is off while the first item is at position 0 and on once the list has
            // scrolled past it.
            if (firstVisibleItem < 1) {
                view.setFastScrollEnabled(false);
            } else {
                view.setFastScrollEnabled(true);
            }
        }

        private void onDetectedListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View currentFirstVisibleItem = view.getChildAt(0);
            int newTop = 0;
            // An empty list has no child, so its top is taken to be actionbarHeight, which counts
            // as the list's top position.
            if (currentFirstVisibleItem == null) {
                newTop = actionbarHeight;
            } else {
                newTop = currentFirstVisibleItem.getTop();
            }

            // Same first item: the pixel top decides, e.g. -40 to -20 means content moved down and
            // the bar is shown. A different first item: a lower index counts as upward scrolling
            // and a higher one as downward; equal tops change nothing.
            if (firstVisibleItem == oldFirstVisibleItem) {
                if (newTop > oldTop) {
                    onScrollChanged(true);
                } else if (newTop < oldTop) {
                    onScrollChanged(false);
                }
            } else if (firstVisibleItem < oldFirstVisibleItem) {
                onScrollChanged(true);
            } else {
                onScrollChanged(false);
            }

            oldTop = newTop;
            oldFirstVisibleItem = firstVisibleItem;
        }
    };

    private void onScrollChanged(boolean isUpScroll) {
        // While the flag is set, further direction changes are ignored, so the bar toggles at most
        // once per HANDLER_DELAY_TIME.
        if (isActiveActionbarScroll && !isScrollChanged) {
            isScrollChanged = true;

            if (isUpScroll) {
                setVisibleActionbar(true);
            } else {
                setVisibleActionbar(false);
            }

            // The message carries no data; its only job is to reach scrollHandler after the delay.
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), HANDLER_DELAY_TIME);
        }
    }

    /**
     * Built without a Looper argument, so it is tied to the looper of the thread creating the
     * activity, and the flag is reset on that thread.
     */
    protected Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            isScrollChanged = false;
        }
    };

    public void setVisibleActionbar(boolean isShow) {
        // Acts only when an NDriveConfig build flag is off, and only on the platform action bar;
        // show or hide is called only when the state actually changes.
        if (!NDriveConfig.isNaver()) {
            ActionBar titleActionbar = getActionBar();
            if (titleActionbar != null) {
                if (isShow) {
                    if (!titleActionbar.isShowing()) {
                        titleActionbar.show();
                    }
                } else {
                    if (titleActionbar.isShowing()) {
                        titleActionbar.hide();
                    }
                }
            }
        }
    }

    /**
     * Called when the post-login request chain ends and, for activities not coming back from a
     * restart, directly from onResumeForeground once a CMS domain or login is known, so subclasses
     * may receive it more than once.
     */
    public abstract void onBaseWorkDone();

    public abstract void onBaseWorkFailed();

}
