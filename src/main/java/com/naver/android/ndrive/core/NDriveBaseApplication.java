/*
 * Performs process-wide startup for the app: onCreate sets up screen info, the build config, URLs,
 * the HTTP user agent and a series of SDK clients, then the stored device key, the notice manager,
 * app activity monitoring, Realm and the cookie sync manager. initDeviceUniqueKey must store the
 * device key before initNelo reads it back from AppPreferences, so those two calls keep their
 * order. Each SDK's real or alpha endpoint is picked from NDriveConfig.isReal(). The anonymous
 * activity listener and startPasscodeLockActivityIfNeeded work together to show the passcode
 * screen when the app comes back from the background. They share the isDeactivated flag across
 * callbacks, and share with onTerminate the passcode-show flag in SettingsPreferences.
 */
package com.naver.android.ndrive.core;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieSyncManager;

import com.naver.android.base.BaseApplication;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.ActivityUtils;
import com.naver.android.base.utils.NaverUtils;
import com.naver.android.base.utils.UniqueKeyUtils;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.ui.common.PasscodeLockActivity;
import com.naver.android.stats.ace.AceHelper;
import com.naver.android.stats.lcs.LCSManager;
import com.naver.api.security.client.MACManager;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.inappwebview.InAppWebViewSettings;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.pwe.android.common.system.AppActiveStateMonitor;
import com.nhncorp.nelo2.android.NeloLog;
import com.nhncorp.nstatlog.StatLogClientFactory;
import com.nhncorp.nstatlog.ace.Ace;
import com.nhncorp.nstatlog.ace.AceClient;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Locale;

public abstract class NDriveBaseApplication extends BaseApplication {
    private static final String TAG = NDriveBaseApplication.class.getSimpleName();

    /**
     * Added in initAppActiveChecker and removed in releaseAppActiveChecker; both calls must use
     * this same instance so that removal finds it.
     */
    private AppActiveStateMonitor.AppActiveStateListener appActiveStateListener = new AppActiveStateMonitor.AppActiveStateListener() {
        // Starts true, so the first activation of a non-splash activity can prompt; onDeactivated
        // then records whether the last pause was only a configuration change.
        boolean isDeactivated = true;

        @Override
        public void onActivated(Activity activity, boolean isMyTask, boolean isTaskLaunching) {
            // The splash screen is excluded, and the prompt fires only for this task when it is
            // resumed rather than freshly launched after a real trip to the background; e.g. a
            // rotation leaves isDeactivated false, so the recreated activity does not prompt
            // again.
            if (activity.getClass().equals(SplashActivity.class) == false) {
                if(isMyTask && isDeactivated && isTaskLaunching == false) {
                    startPasscodeLockActivityIfNeeded(activity);
                }
            }
        }

        @Override
        public void onDeactivated(Activity activity) {
            // A non-zero changing-configurations mask means the activity is being torn down for a
            // rotation or similar change, not because the user left.
            if(activity.getChangingConfigurations() != 0) {
                // configuration (orientation or others) changing 인경우
                isDeactivated = false;
            }
            else {
                // background 에서 activated 된 경우
                isDeactivated = true;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // When ActivityUtils.isProcess matches this process name, onCreate returns right after the
        // base setup, so nothing below is initialized in that process; onTerminate applies the
        // same check.
        if (ActivityUtils.isProcess(this, "com.nhn.nni")) {
            return;
        }
        ScreenInfo.create(this);
        NDriveConfig.init(getApplicationContext());
        UrlConstants.init();
        HttpWorker.setUserAgent(NaverUtils.getUserAgent(this, NDriveConstants.getAppName()));
        initHMAC();
        initAce();
        initLCS();
        // Must run before initNelo, which attaches the stored key to its logs.
        initDeviceUniqueKey();
        initNelo();

        initNaverNotice();

        initAppActiveChecker();

        setRealmDefaultConfig();
        // CookieSyncManager.createInstance must have run before any later
        // CookieSyncManager.getInstance call, which otherwise throws.
        CookieSyncManager.createInstance(getApplicationContext());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        NLog.i(TAG, "%s.onTrimMemory(%s)", getClass().getSimpleName(), level);

        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI has left the screen, and that
        // moment is used to persist the last Ace event time.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            AceHelper.saveLastEventTime();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (ActivityUtils.isProcess(this, "com.nhn.nni")) {
            return;
        }

        // Clears the flag that startPasscodeLockActivityIfNeeded sets, then detaches the activity
        // listener.
        SettingsPreferences.getInstance(this).setPassCodeShow(false);

        releaseAppActiveChecker();
    }

    private void initHMAC() {
        NLog.i(TAG, "initHMAC()");
        // Initialization errors are logged and swallowed, so the rest of onCreate still runs.
        try {
            MACManager.initialize();
        } catch (Exception e) {
            NLog.e(TAG, e, "MACManager.initialize()");
        }
    }

    private void initLCS() {
        NLog.i(TAG, "initLCS()");
        // NDriveConfig.isReal() returns true for the fixed real server setting, so the first host
        // is the one used; the other branch serves non-real builds.
        if (NDriveConfig.isReal()) {
            LCSManager.getInstance().init(getApplicationContext(), "lcs.example",
                    NDriveConstants.getAppURL(), NDriveConstants.getAppName());
        } else {
            LCSManager.getInstance().init(getApplicationContext(), "alpha-lcs.example",
                    NDriveConstants.getAppURL(), NDriveConstants.getAppName());
        }
    }

    private void initAce() {
        NLog.i(TAG, "initAce()");

        StatLogClientFactory factory = new StatLogClientFactory(this, NDriveConstants.getAceAppId());
        AceClient aceClient;
        // Same real/alpha choice as initLCS; the chosen client becomes the one Ace.init installs.
        if (NDriveConfig.isReal()) {
            aceClient = factory.createAceClient("ace.example");
        } else {
            aceClient = factory.createAceClient("alpha-ace.example");
        }
        Ace.init(aceClient);
    }

    private void initDeviceUniqueKey() {
        AppPreferences app = AppPreferences.getInstance(getApplicationContext());
        if(app == null) {
            return;
        }
        // Each launch clears the saved previous key first, so a previous key stored below lasts
        // only until the next start.
        String uniqueKey = app.getDeviceUniqueKey();
        app.removePreDeviceUniqueKey();
        // On first run there is no stored key, so the current key is computed and persisted.
        // Otherwise, if the stored key no longer matches the freshly computed one (e.g. stored A,
        // computed B), A is kept as the previous key and B becomes the stored key.
        if(StringUtils.isEmpty(uniqueKey)) {
            uniqueKey = UniqueKeyUtils.getDeviceUniqueKey(getApplicationContext());
            app.setDeviceUniqueKey(uniqueKey);
        }
        else {
            // 저장된 UDID 와 현재 UDID 가 다르면 이전 값을 보관하고 새로운 UDID 로 교체
            if (uniqueKey.equals(UniqueKeyUtils.getDeviceUniqueKey(getApplicationContext())) == false) {
                app.setPreDeviceUniqueKey(uniqueKey);
                uniqueKey = UniqueKeyUtils.getDeviceUniqueKey(getApplicationContext());
                app.setDeviceUniqueKey(uniqueKey);
            }
        }
    }

    private void initNelo() {
        NLog.i(TAG, "initNelo()");
        // Depends on initDeviceUniqueKey having stored the key earlier in onCreate; the key is
        // attached as a custom field on collected logs.
        NeloLog.init(this, "nelo-collector.example", 10006, NDriveConstants.getNeloAppId(), VersionUtils.getVersionName(getApplicationContext()));

        AppPreferences app = AppPreferences.getInstance(getApplicationContext());
        if(app != null) {
            String uniqueKey = app.getDeviceUniqueKey();
            NeloLog.putCustomMessage("UniqueKey", uniqueKey);
        }
    }

    private void initNaverNotice() {
        NLog.i(TAG, "initNaverNotice()");

        String userAgent = NaverUtils.getUserAgent(getApplicationContext(), NDriveConstants.getAppName());

        // The first notice argument differs between real and non-real builds; with
        // NDriveConfig.isReal() true, the first branch runs.
        if(NDriveConfig.isReal()) {
            NaverNoticeManager.getInstance().init(0, NDriveConstants.getNoticeAppCode(), userAgent, NDriveConstants.getAppURL());
        } else {
            NaverNoticeManager.getInstance().init(2, NDriveConstants.getNoticeAppCode(), userAgent, NDriveConstants.getAppURL());
        }

        String naverUserAgent = InAppWebViewSettings.getNaverUserAgentKey(this, NDriveConstants.getAppName(), false, null);
        NaverNoticeManager.getInstance().setWebViewUserAgentTag(naverUserAgent);

        // isNaver() is false for the fixed works domain, so this branch runs. The default locale
        // becomes a tag, e.g. ko_KR becomes ko-KR. fr_FR becomes fr-FR, which is not in the list,
        // so en-US is used instead. The check is a substring match, so a locale with no country,
        // such as ko, also passes through unchanged.
        if(NDriveConfig.isNaver() == false) {
            // 네이버 버전이 아닌 경우 공지 언어 설정하기
            String language = StringUtils.replace(Locale.getDefault().toString(), "_", "-");
            String availableLanguage = "ko-KR, en-US, ja-JP";
            if (StringUtils.containsIgnoreCase(availableLanguage, language) == false) {
                language = "en-US"; // 지원하지 않을 경우 en-US 설정한다.
            }
            NaverNoticeManager.getInstance().setLanguage(language);
        }
    }

    private void initAppActiveChecker() {
        NLog.i(TAG, "initAppActiveChecker()");

        AppActiveStateMonitor appActiveStateMonitor = AppActiveStateMonitor.getInstance();
        appActiveStateMonitor.init(this, true);
        appActiveStateMonitor.addListener(appActiveStateListener);
    }

    private void releaseAppActiveChecker() {
        AppActiveStateMonitor.getInstance().removeListener(appActiveStateListener);
    }

    /**
     * Called only from the listener; shows the confirm-mode passcode screen when the passcode-lock
     * setting is on, and marks it shown in SettingsPreferences.
     */
    private void startPasscodeLockActivityIfNeeded(Activity activity) {
        SettingsPreferences pref = SettingsPreferences.getInstance(this);
        boolean isLocked = pref.getPasscodeLock();

        if(isLocked) {
            Intent intent = new Intent(activity, PasscodeLockActivity.class);
            // SINGLE_TOP together with REORDER_TO_FRONT brings an existing PasscodeLockActivity
            // forward instead of stacking a second one when activations repeat.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("PasscodeLockUseMode", PasscodeLockActivity.PasscodeLockUseMode.CONFIRM);
            // The result comes back to the resumed activity's onActivityResult under
            // REQUEST_CODE_PASSCODE.
            activity.startActivityForResult(intent, NDriveBaseActivity.REQUEST_CODE_PASSCODE);
            pref.setPassCodeShow(true);
        }
    }

    private void setRealmDefaultConfig() {
        // deleteRealmIfMigrationNeeded makes a schema change wipe the local Realm file instead of
        // migrating it, so stored data is lost after such an update; this config becomes the
        // default for later Realm.getDefaultInstance calls.
        RealmConfiguration config = new RealmConfiguration.Builder(this)
                .deleteRealmIfMigrationNeeded()
                .build();

        Realm.setDefaultConfiguration(config);
    }
}
