/*
 * Presents the share terms for acceptance and reports the outcome to the calling activity through
 * its result code. Once base work completes, it fetches the user's registration info. If sharing
 * is already agreed, it saves that flag, returns RESULT_CANCELED and closes; otherwise it shows
 * the title and the HTML terms. The accept button is enabled only while the checkbox is ticked.
 * Accepting posts agree=T, saves the agreement locally and returns RESULT_OK, while declining
 * returns RESULT_CANCELED. Each request shows a progress indicator that every one of its callbacks
 * hides.
 */
package com.naver.android.ndrive.ui.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.bo.BaseWorkBO;
import com.naver.android.ndrive.data.bo.share.ShareBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.DialogCallbacks;
import com.naver.android.ndrive.ui.dialog.DialogHelper;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.util.HashMap;

public class ShareAgreementActivity extends NDriveBaseActivity implements View.OnClickListener, DialogCallbacks {

    public static final int REQUEST_CODE = 3862;

    private static final String TAG = ShareAgreementActivity.class.getSimpleName();
    private Button agreeButton;
    private Button declineButton;
    private TextView titleText;
    private WebView webView;
    private CheckBox agreeCheck;

    @Override
    public void onBaseWorkDone() {

        // The terms are fetched only here, so the screen stays empty until this callback runs;
        // failed base work leaves it with no terms and sends no request.
        requestGetRegisterUserInfo();
    }

    @Override
    public void onBaseWorkFailed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.agreement_activity);

        initViews();
    }

    private void initViews() {

        titleText = (TextView) findViewById(R.id.agreement_title);
        webView = (WebView) findViewById(R.id.agreement_message);

        agreeCheck = (CheckBox) findViewById(R.id.agreement_check);
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Ties the accept button's enabled state to the checkbox; agreeButton is assigned
                // further down in initViews, before any user change can fire this listener.
                agreeButton.setEnabled(isChecked);
            }
        });

        agreeButton = (Button) findViewById(R.id.accept_button);
        agreeButton.setOnClickListener(this);
        // Starts disabled so that accepting requires a tick; the listener above runs only on a
        // change, not for the checkbox's initial state.
        agreeButton.setEnabled(false);

        declineButton = (Button) findViewById(R.id.decline_button);
        declineButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.accept_button) {
            requestSetShareAgreeUserInfo();

        } else if (id == R.id.decline_button) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void requestGetRegisterUserInfo() {

        this.showProgress();

        BaseWorkBO.requestGetRegisterUserInfo(this, new HttpListener() {
            @Override
            public void onSuccess(Object response) {

                hideProgress();
                // A response that parses but is not a success shows an error dialog and leaves the
                // screen open with no terms loaded.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetRegisterUserInfo.class)) {

                    GetRegisterUserInfo result = (GetRegisterUserInfo) response;

                    if (result.isShareAgree()) {
                        NLog.e(TAG, "Share agreement is already accepted.");
                        NeloLog.error(TAG, "Share agreement is already accepted.");
                        // The server's value is saved as the local flag, and the caller still
                        // receives RESULT_CANCELED because nothing was accepted on this screen.
                        UserPreferences.getInstance(getApplicationContext()).setIsShareAgree(result.getIsShareAgree());
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        String title = result.getAgreementTitle();
                        String agreement = result.getAgreement();

                        titleText.setText(title);
                        // The terms HTML is loaded as-is with UTF-8 encoding and no base URL.
                        webView.loadDataWithBaseURL(null, agreement, "text/html", "UTF-8", null);
                    }
                } else {
                    DialogHelper.showErrorDialog(ShareAgreementActivity.this, ErrorDialogHelper.ServerType.NDRIVE, response);
                }

            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {

                hideProgress();
                DialogHelper.showErrorDialog(ShareAgreementActivity.this, ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {

                hideProgress();
                // Cancelling the fetch closes the screen, since there are no terms to accept.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void requestSetShareAgreeUserInfo() {

        this.showProgress();

        HashMap<String, Object> params = new HashMap<>();
        params.put("agree", "T");

        ShareBO.requestSetShareAgreeUserInfo(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {

                hideProgress();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, BaseNDriveResult.class)) {

                    // The local flag is set only after the server confirms, so a failed request
                    // leaves the user unagreed both locally and in the result.
                    UserPreferences.getInstance(getApplicationContext()).setShareAgree(true);

                    setResult(RESULT_OK);
                    finish();

                } else {
                    DialogHelper.showErrorDialog(ShareAgreementActivity.this, ErrorDialogHelper.ServerType.NDRIVE, response);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {

                hideProgress();
                // On transport errors the screen stays open, so the user can tap accept again.
                DialogHelper.showErrorDialog(ShareAgreementActivity.this, ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {

                // Unlike the fetch, cancelling here keeps the screen open with the terms still
                // shown.
                hideProgress();
            }
        });
    }
}
