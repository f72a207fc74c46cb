/*
 * Shows an agreement whose title and HTML body arrive as intent extras, and returns the user's
 * answer as an activity result. Accept stays disabled until the check box is ticked. Accept then
 * sends a register user info request, and a server success sets RESULT_OK and closes the screen.
 * Decline sets RESULT_CANCELED and closes it. A failed request shows an error dialog, and the
 * dialog callbacks close the screen as cancelled for the listed account and service error types.
 */
package com.naver.android.ndrive.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.BaseWorkBO;
import com.naver.android.ndrive.data.model.SetRegisterUserInfo;
import com.naver.android.ndrive.ui.dialog.DialogCallbacks;
import com.naver.android.ndrive.ui.dialog.DialogHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;

public class AgreementActivity extends BaseActivity implements View.OnClickListener, DialogCallbacks {
    private static final String TAG = AgreementActivity.class.getSimpleName();

    /**
     * Intent extra keys read in initData; the message extra is rendered as HTML in the WebView.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Request code published for callers that start this screen for a result.
     */
    public static final int REQUEST_CODE = 8472;

    private TextView titleText;
    private WebView webView;
    private CheckBox agreeCheck;
    private Button agreeButton;
    private Button declineButton;

    private String agreementTitle;
    private String agreementMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_activity);
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_white));

        // initData must run before initViews, which puts the title and message fields into the
        // views.
        initData();
        initViews();
        AceHelper.site(this.getClass().getSimpleName());
    }

    private void initData() {
        Intent intent = getIntent();
        agreementTitle = intent.getStringExtra(EXTRA_TITLE);
        agreementMessage = intent.getStringExtra(EXTRA_MESSAGE);
    }

    private void initViews() {
        titleText = (TextView)findViewById(R.id.agreement_title);
        titleText.setText(agreementTitle);

        webView = (WebView)findViewById(R.id.agreement_message);
        // The message is rendered as HTML, with the charset given as the encoding.
        webView.loadDataWithBaseURL(null, agreementMessage, "text/html", "UTF-8", null);

        agreeCheck = (CheckBox)findViewById(R.id.agreement_check);
        // The listener only reads agreeButton when the box changes, and by then the assignment
        // below has run.
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeButton.setEnabled(isChecked);
            }
        });

        agreeButton = (Button)findViewById(R.id.accept_button);
        agreeButton.setOnClickListener(this);
        // Starts disabled, so the request cannot be sent until the check box turns it on.
        agreeButton.setEnabled(false);

        declineButton = (Button)findViewById(R.id.decline_button);
        declineButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Both buttons share this handler, and the view id picks the action.
        switch (id) {
            case R.id.accept_button:
                requestSetUserInfo();
                break;
            case R.id.decline_button:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void requestSetUserInfo() {
        // Each of the three callbacks hides the progress shown here. Only a response that
        // ApiHelper accepts as a success closes the screen. Any other response leaves the screen
        // open behind an error dialog.
        showProgress();
        BaseWorkBO.requestSetRegisterUserInfo(this, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                // A response can arrive without a transport error and still fail this check, which
                // then shows a server error dialog instead of finishing.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, SetRegisterUserInfo.class)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogHelper.showErrorDialog(AgreementActivity.this, ErrorDialogHelper.ServerType.NDRIVE, response);
                }
            }

            @Override
            public void onError(int statusCode, InputStream rawData) {
                hideProgress();
                // Only the status code is passed on to the error dialog, and the raw body is
                // ignored.
                DialogHelper.showErrorDialog(AgreementActivity.this, ErrorDialogHelper.ServerType.NDRIVE, statusCode, null);
            }

            @Override
            public void onCancel() {
                // A cancelled request only hides progress, so the user stays on the screen and can
                // press accept again.
                hideProgress();
            }
        });

    }

    @Override
    public void onDialogClick(DialogType type, int id) {
        NLog.d(TAG, "onDialogClick() type == " + type);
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
            case NotConfirmRealName:
            case CantUseService:
            case NotService:
            case NDriveUnderMaintenance:
            case PhotoUnderMaintenance:
            case VideoUnderMaintenance:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onDialogCancel(DialogType type) {
        NLog.d(TAG, "onDialogCancel() type == " + type);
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
            case CantUseService:
            case NotService:
            case NDriveUnderMaintenance:
            case PhotoUnderMaintenance:
            case VideoUnderMaintenance:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
