/*
 * Application subclass that sets up login once per process: every process except the one matched
 * by the package string below installs WorksLogin and turns off manual cookie setting in
 * HttpWorker.
 */
package com.nhn.android.works.drive;

import com.naver.android.base.utils.ActivityUtils;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.ndrive.core.NDriveBaseApplication;
import com.naver.android.ndrive.login.LoginManager;
import com.nhn.android.works.drive.login.WorksLogin;

/**
 * WorksDrive Application
 *
 */
public class WorksDriveApplication extends NDriveBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // The matched process skips this setup, so only the other processes create a WorksLogin
        // and initialize its SDK.
        if (!ActivityUtils.isProcess(this, "com.nhn.nni")) {
            LoginManager.init(new WorksLogin(this));
            HttpWorker.setShouldSetCookieManually(false);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (ActivityUtils.isProcess(this, "com.nhn.nni")) {
        }
    }
}
