/*
 * Routes incoming intents to the right screen. These are scheme links opened with VIEW, plus pick
 * and share requests from other apps, and the targets are attach, upload, office, group-join or
 * splash screens, after checks on scheme version, login state and user id. Dispatch starts only
 * once the base activity reports its work done, or right away when a new intent reaches a running
 * instance. Every handler reads the intent held in a field. Child screens are started for result,
 * and their result is relayed to this activity's caller before it closes. The login and
 * share-agreement screens either resume or abort the flow, and errors appear as dialogs or toasts
 * that end the activity.
 */
package com.naver.android.ndrive.ui.scheme;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.naver.android.base.log.NLog;
import com.naver.android.base.prefs.LifeCyclePreferences;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.SchemeConstants;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.scheme.AttachSchemeParams;
import com.naver.android.ndrive.data.model.scheme.TogetherSchemeParams;
import com.naver.android.ndrive.data.model.scheme.UploadSchemeParams;
import com.naver.android.ndrive.login.BaseLogin;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.common.ShareAgreementActivity;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.utils.TempFileUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SchemeActivity extends NDriveBaseActivity {

    public static final String TAG = SchemeActivity.class.getSimpleName();

    /**
     * Intent being handled. It is set from getIntent() in onCreate and replaced in onNewIntent,
     * then read by every handler and by the share-agreement case in onActivityResult.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only captures the intent. Dispatch waits for onBaseWorkDone, so the base activity's
        // startup work completes first.
        super.onCreate(savedInstanceState);

        intent = getIntent();
    }

    @Override
    public void onBaseWorkDone() {
        // Starts dispatch once the base activity's preparatory work succeeds. If that work fails,
        // the activity just closes.
        doSchemeProcess();
    }

    @Override
    public void onBaseWorkFailed() {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // For a reused instance, the new intent replaces the field and is dispatched at once,
        // without waiting for base work again.
        super.onNewIntent(intent);

        this.intent = intent;

        doSchemeProcess();
    }

    /**
     * Picks a handler from the action: VIEW for scheme links, GET_CONTENT or PICK for attaching,
     * SEND or SENDTO for one upload, and SEND_MULTIPLE for several. The three non-VIEW branches
     * log a click statistic first. An action that matches no branch leaves the activity open with
     * nothing started.
     */
    private void doSchemeProcess() {
        if (intent == null) {
            finish();
        } else {
            NLog.d(TAG, "intent=%s", intent);

            if (intent.getAction() == Intent.ACTION_VIEW) {
                doActionViewProcess();
            } else if (intent.getAction() == Intent.ACTION_GET_CONTENT || intent.getAction() == Intent.ACTION_PICK) {
                AceHelper.nClick(TAG, "cln", "exattach", null);
                doActionGetContentProcess();
            } else if (intent.getAction() == Intent.ACTION_SEND || intent.getAction() == Intent.ACTION_SENDTO) {
                AceHelper.nClick(TAG, "cln", "exup", null);
                doActionSendProcess();
            } else if (intent.getAction() == Intent.ACTION_SEND_MULTIPLE) {
                AceHelper.nClick(TAG, "cln", "exmultiup", null);
                doActionSendMultipleProcess();
            }
        }
    }

    /**
     * A link without data finishes at once. A version above the supported one asks for an update.
     * Otherwise the host chooses attach, upload, office, group join or a plain app launch.
     */
    private void doActionViewProcess() {
        Uri uri = intent.getData();
        if (uri == null) {
            finish();
            return;
        }
        NLog.e(TAG, "Uri == " + uri.toString());

        if (isHigherVersion(uri)) {
            showUpdateCheckDialog();
        } else {
            String host = uri.getHost();
            NLog.d(TAG, "host == " + host);

            //@formatter:off
            if (SchemeUtils.isFromAttach(host)) {
                doAttach(uri);
            } else if (SchemeUtils.isFromUpload(host)) {
                doUpload(uri);
            } else if (SchemeUtils.isFromOffice(host)) {
                doOffice(uri);
            } else if (SchemeUtils.isFromTogether(host)) {
                // Joining a group needs share agreement. Without it the agreement screen opens,
                // and onActivityResult resumes the join when that screen returns RESULT_OK under
                // ShareAgreementActivity.REQUEST_CODE.
                if(!UserPreferences.getInstance(this).isShareAgree()) {
                    startShareAgreementActivity();
                }else {
                    doTogetherView(uri, host);
                }
            } else {
                AceHelper.nClick(TAG, "cln", "run", null);
                // Any other host just launches the app.
                startSplashActivity(host);
            }
            //@formatter:on
        }
    }

    /**
     * Checks whether the "version" query parameter of the scheme is newer than this app supports.
     *
     * @param uri
     * @return true if the scheme version is higher, false otherwise
     */
    private boolean isHigherVersion(Uri uri) {
        boolean isHigherVersion = false;

        try {
            // A missing parameter passes null to parseInt, which throws NumberFormatException just
            // as non-numeric text does, so both count as not higher. Example: version=13 gives
            // true; version=12 or version=abc gives false.
            int svnVersion = Integer.parseInt(uri.getQueryParameter("version"));
            if (svnVersion > 12) {
                isHigherVersion = true;
            }
        } catch (NumberFormatException e) {
            // missing or invalid version parameter
        }

        return isHigherVersion;
    }

    /**
     * Builds the splash intent that lands on the host's screen, then joins the group with the
     * parsed key, group id and source. Only a successful join opens that screen, and either
     * outcome closes this activity.
     */
    private void doTogetherView(Uri uri, final String host) {
        TogetherSchemeParams params = SchemeUtils.parseTogetherUri(uri);
        NLog.d(TAG, "doTogetherView - params : %s", params.toString());

        TogetherNphotoApiClient togetherNphotoApiClient = new TogetherNphotoApiClient(this, TogetherNphotoApis.class);
        // This local shadows the intent field, which still holds the incoming link.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Class<?> targetActivityClass = SchemeUtils.getViewLandingActivity(host);
        // The landing class goes into the add_next_activity extra only when it is not the splash
        // screen itself.
        if(targetActivityClass != SplashActivity.class) {
            intent.putExtra("add_next_activity", targetActivityClass.getName());
        }

        intent = SchemeUtils.setViewIntentExtra(intent, host);

        intent.putExtra("coverUrl", params.getCoverURL());
        intent.putExtra("groupName", params.getGroupTitle());
        intent.putExtra("groupId", params.getGroupId());

        // A final copy is needed because the local was reassigned above and so can't be captured
        // by the anonymous callback.
        final Intent landingIntent = intent;

        // Join the group, then open the landing screen
        togetherNphotoApiClient.sendParticipateGroup(params.getKey(), params.getGroupId(), params.getFrom(),
                new retrofit.Callback<BaseNPhotoResult>() {
                    @Override
                    public void success(BaseNPhotoResult baseNPhotoResult, Response response) {
                        startActivity(landingIntent);
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        finish();
                    }
                });
    }

    private void doAttach(Uri uri) {
        // With auth type "1", compared ignoring case, the link's user id must match the logged-in
        // id; any other auth type goes straight to the attach screen. When the check fails, the
        // dialog it showed decides what happens next.
        AttachSchemeParams params = SchemeUtils.parseAttachUri(uri);
        AceHelper.nClick(TAG, "cln", "attach" + params.getServiceType(), null);

        if ("1".equalsIgnoreCase(params.getAuthType())) {
            String browserUserId = params.getUserId();
            boolean isValid = validateLoginId(browserUserId);
            if (isValid) {
                startAttachActivity(params);
            }
        } else {
            startAttachActivity(params);
        }
    }

    /**
     * Returns true only when the browser id is non-empty and equals the login id ignoring case;
     * for example "User1" against "user1" passes. An empty id shows the parameter dialog and a
     * different id the different-login dialog. Both cases return false and leave closing to the
     * dialog.
     */
    private boolean validateLoginId(String browserUserId) {
        boolean result = false;
        String loginUserId = LoginManager.getInstance().getLoginId();
        NLog.d(TAG, "loginUserId == " + loginUserId + ", userId == " + browserUserId);
        if (StringUtils.isEmpty(browserUserId)) {
            showParameterErrorDialog();
        } else if (!browserUserId.equalsIgnoreCase(loginUserId)) {
            showLoginErrorDialog(R.string.dialog_message_scheme_different_login_id);
        } else {
            result = true;
        }

        return result;
    }

    private void startAttachActivity(AttachSchemeParams params) {
        // Passes the incoming action on and starts for result under the attach request code, so
        // onActivityResult can relay the outcome to this activity's caller.
        Intent intent = new Intent(this, SchemeAttachActivity.class);
        intent.setAction(this.intent.getAction());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("attach_scheme_params", params);

        startActivityForResult(intent, SchemeConstants.SCHEME_ATTACH_REQUEST_CODE);
    }

    private void doUpload(Uri uri) {
        // Auth type "1" applies the version-aware id check below. Any other auth type only needs
        // someone to be logged in.
        UploadSchemeParams params = SchemeUtils.parseUploadUri(uri);
        AceHelper.nClick(TAG, "cln", "up" + params.getServiceType(), null);

        if ("1".equalsIgnoreCase(params.getAuthType())) {
            String browserUserId = params.getUserId();
            boolean isValid = validateLoginIdByUploadProcess(browserUserId, params.getVersion());
            if (isValid) {
                startUploadActivity(params);
            }
        } else {
            String loginUserId = LoginManager.getInstance().getLoginId();
            if (StringUtils.isEmpty(loginUserId)) {
                showLoginErrorDialog(R.string.dialog_message_scheme_not_login);
            } else {
                startUploadActivity(params);
            }
        }
    }

    private void startUploadActivity(UploadSchemeParams params) {
        Intent intent = new Intent(this, SchemeUploadActivity.class);
        intent.setAction(this.intent.getAction());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("upload_scheme_params", params);

        startActivityForResult(intent, SchemeConstants.SCHEME_UPLOAD_REQUEST_CODE);
    }

    /**
     * From scheme version 6, or when the link carries no user id, any login suffices. Below 6 with
     * an id, that id must match the login id ignoring case. Example: version 5, id "abc", login
     * "ABC" returns true; version 5 with login "xyz" shows the different-login dialog; version 7
     * with any login returns true whatever the id.
     */
    private boolean validateLoginIdByUploadProcess(String browserUserId, int version) {
        boolean result = false;
        String loginUserId = LoginManager.getInstance().getLoginId();

        // From scheme version 6 on, or without a user id, only a login is required
        if (version >= 6 || StringUtils.isEmpty(browserUserId)) {
            if (StringUtils.isEmpty(loginUserId)) {
                showLoginErrorDialog(R.string.dialog_message_scheme_not_login);
            } else {
                result = true;
            }
        } else {
            if (StringUtils.isEmpty(browserUserId)) {
                showParameterErrorDialog();
            } else if (!browserUserId.equalsIgnoreCase(loginUserId)) {
                showLoginErrorDialog(R.string.dialog_message_scheme_different_login_id);
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Needs a login. The landing screen is chosen by host and receives the host plus all extras of
     * getIntent() rather than of the intent field, and it is started for result under the office
     * request code.
     */
    private void doOffice(Uri uri) {
        String loginUserId = LoginManager.getInstance().getLoginId();
        if (StringUtils.isEmpty(loginUserId)) {
            showLoginErrorDialog(R.string.dialog_message_scheme_not_login);
        } else {
            Intent intent = new Intent(this, SchemeUtils.getOfficeLandingActivity(uri.getHost()));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra("scheme_host", uri.getHost());

            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }

            startActivityForResult(intent, SchemeConstants.SCHEME_OFFICE_REQUEST_CODE);
        }
    }

    /**
     * Opens the splash screen as a new task, clearing activities above it, then closes. When the
     * host's landing class is not the splash screen it is passed under next_activity, a different
     * key from the one doTogetherView uses.
     */
    private void startSplashActivity(final String host) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Class<?> targetActivityClass = SchemeUtils.getViewLandingActivity(host);
        if(targetActivityClass != SplashActivity.class) {
            intent.putExtra("next_activity", targetActivityClass.getName());
        }

        intent = SchemeUtils.setViewIntentExtra(intent, host);

        startActivity(intent);

        finish();
    }

    private void doActionGetContentProcess() {
        // Starts from default attach params. A non-empty mime type narrows the permitted file type
        // by prefix: image gives "1", audio "2", video "4" and anything else "63". A null or empty
        // type keeps the default.
        AttachSchemeParams params = SchemeUtils.getDefaultAttachSchemeParams();

        String mimeType = intent.getType();
        NLog.d(TAG, "mimeType == " + mimeType);
        if (StringUtils.isNotEmpty(mimeType)) {
            // Restrict the selectable file types by the requested mime type
            if (mimeType.startsWith("image")) {
                params.setPermissionFileType(Integer.toString(1));
            } else if (mimeType.startsWith("audio")) {
                params.setPermissionFileType(Integer.toString(2));
            } else if (mimeType.startsWith("video")) {
                params.setPermissionFileType(Integer.toString(4));
            } else {
                params.setPermissionFileType(Integer.toString(63));
            }
        }

        // validate
        if (validateLoginId(params.getUserId()))
            startAttachActivity(params);
    }

    /**
     * Builds upload params with auth type "1" from either shared text or a shared stream. Every
     * rejected input shows a toast and finishes instead of starting the upload screen.
     */
    private void doActionSendProcess() {
        String mimeType = intent.getType();
        NLog.d(TAG, "mimeType == %s", mimeType);

        UploadSchemeParams params = new UploadSchemeParams();
        params.setAuthType("1");

        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Taken for text/plain with non-empty EXTRA_TEXT, or for application/text whatever the
        // text. Example: application/text with empty text reaches the check below and ends with
        // the parameter toast, while text/plain with empty text falls to the stream branch.
        if ((!StringUtils.isEmpty(text) && "text/plain".equals(mimeType)) || "application/text".equals(mimeType)) {
            if (StringUtils.isEmpty(text)) {
                Toast.makeText(this, R.string.dialog_message_scheme_parameter, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            NLog.d(TAG, "text == %s", text);
            // The text is saved to a temporary file named from its content, and that file's path
            // is uploaded. A null file is reported as an unknown error.
            File tempFile = TempFileUtils.getFile(getApplicationContext(), SchemeUtils.getTextFileName(text));
            if (tempFile == null) {
                Toast.makeText(this, R.string.dialog_message_unknown_error, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            SchemeUtils.writeStringToTxtFile(tempFile, text);

            params.setFileInfos(SchemeUtils.makeFileinfosForActionSend(tempFile.getAbsolutePath()));
        } else {
            // A missing stream, a uri that resolves to no local path, or a path inside this app's
            // data directory is refused.
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {
                Toast.makeText(this, R.string.dialog_message_scheme_parameter, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            String filePath = SchemeUtils.getLocalFilePathFromUri(getApplicationContext(), uri);
            if (StringUtils.isEmpty(filePath) || isInAppDataDir(filePath)) {
                Toast.makeText(this, R.string.dialog_message_scheme_parameter, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            params.setFileInfos(SchemeUtils.makeFileinfosForActionSend(filePath));
        }

        startUploadActivity(params);
    }

    private void doActionSendMultipleProcess() {
        // Only a missing list aborts. Null uris, unresolvable paths and paths inside the app data
        // directory are dropped without notice, so the upload screen may start with fewer files
        // than were shared, or none.
        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uriList == null) {
            Toast.makeText(this, R.string.dialog_message_scheme_parameter, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ArrayList<String> filePathList = new ArrayList<String>();
        for (Uri uri : uriList) {
            if (uri != null) {
                String filePath = SchemeUtils.getLocalFilePathFromUri(getApplicationContext(), uri);
                if (StringUtils.isNotEmpty(filePath) && !isInAppDataDir(filePath)) {
                    filePathList.add(filePath);
                }
            }
        }

        UploadSchemeParams params = new UploadSchemeParams();
        params.setAuthType("1");
        params.setFileInfos(SchemeUtils.makeFileinfosForActionSend(filePathList));

        startUploadActivity(params);
    }

    /**
     * Compares canonical paths, so symlinks and ".." segments are resolved before the check.
     * Appending the separator keeps a sibling such as dataDir + "x" from matching. If either path
     * can't be resolved, the file counts as inside and the callers refuse it.
     */
    private boolean isInAppDataDir(String filePath) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(filePath).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Asks the user to update the app from the market.
     */
    private void showUpdateCheckDialog() {
        // Not cancelable, so the user must choose. The positive button opens the store page and
        // closes; the negative one returns RESULT_CANCELED and closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_scheme_version_check);
        builder.setMessage(R.string.dialog_message_scheme_version_check);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_button_scheme_version_check_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Uri uri = Uri.parse("market://details?id=com.nhn.android.ndrive");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                finish();
            }
        });

        builder.setNegativeButton(R.string.dialog_button_scheme_version_check_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SchemeActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });

        builder.show();
    }

    private void showParameterErrorDialog() {
        // Can be dismissed only through OK, which returns RESULT_CANCELED and closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_message_scheme_parameter);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.show();
    }

    private void showLoginErrorDialog(int messageId) {
        // Yes opens login while this activity stays open, and onActivityResult later decides
        // whether it closes. No returns RESULT_CANCELED and closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginManager.getInstance().requestLoginActivity(SchemeActivity.this);
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Attach, upload and office screens hand their result code, plus data when present, back
        // to this activity's caller. The background flag is set before closing.
        NLog.d(TAG, "requestCode == %s, resultCode == %s", requestCode, resultCode);

        switch (requestCode) {
        //@formatter:off
        case SchemeConstants.SCHEME_ATTACH_REQUEST_CODE:
        case SchemeConstants.SCHEME_UPLOAD_REQUEST_CODE:
        case SchemeConstants.SCHEME_OFFICE_REQUEST_CODE:
            if (data == null) {
                SchemeActivity.this.setResult(resultCode);
            } else {
                SchemeActivity.this.setResult(resultCode, data);
            }

            LifeCyclePreferences.setBackground(this, true);

            finish();
            break;

        case BaseLogin.REQUEST_CODE_LOGIN:
            // A successful login goes on to the base class; any other result closes the activity.
            if(resultCode == RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                finish();
            }
            break;
        case ShareAgreementActivity.REQUEST_CODE:
            if(resultCode == RESULT_OK) {
                // Agreement is saved so later group links skip the screen. The join then resumes
                // with the link still held in the intent field.
                UserPreferences.getInstance(this).setShareAgree(true);

                Uri uri = intent.getData();
                doTogetherView(uri, uri.getHost());
            } else {
                finish();
            }
            break;
        //@formatter:on
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onDialogClick(DialogType type, int itemIndex) {
        // These four service or network dialogs end the scheme flow when clicked. Other types keep
        // the base handling.
        switch (type) {
        //@formatter:off
        case NoNetworkConnection:
        case CantUseService:
        case NotService:
        case NDriveUnderMaintenance:
            finish();
            break;
        //@formatter:on
        default:
            super.onDialogClick(type, itemIndex);
            break;
        }
    }

    @Override
    public void onDialogCancel(DialogType type) {
        // Mirrors onDialogClick, so dismissing one of these four dialogs also closes the activity.
        switch (type) {
        //@formatter:off
        case NoNetworkConnection:
        case CantUseService:
        case NotService:
        case NDriveUnderMaintenance:
            finish();
            break;
        //@formatter:on
        default:
            super.onDialogCancel(type);
            break;
        }
    }

}
