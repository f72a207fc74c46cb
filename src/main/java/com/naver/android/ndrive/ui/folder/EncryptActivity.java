/*
 * Shows one of four panels stacked in a single layout (simple, decrypt, encrypt and help) and
 * drives a file encryption or decryption request for the resource named in the launch intent.
 * startActivity passes the mode and resource; onCreate binds the views and reads them, and
 * onBaseWorkDone shows the panel. Buttons and keyboard actions validate the password, call
 * FileActionBO and then schedule a delayed finish on FinishHandler. A request's failure or cancel
 * callback removes that pending message; if it is not removed, it shows a toast, returns RESULT_OK
 * and closes the activity.
 */
package com.naver.android.ndrive.ui.folder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.ActivityUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class EncryptActivity extends NDriveBaseActivity {

    private static final String TAG = EncryptActivity.class.getSimpleName();

    /**
     * Message codes for FinishHandler, one per operation, so a pending decrypt finish and a
     * pending encrypt finish can be removed independently. handleMessage picks the toast text from
     * the same codes.
     */
    private static final int DECRYPT = 1000;
    private static final int ENCRYPT = 2000;

    /**
     * Passed to startActivityForResult. RESULT_OK is set only by FinishHandler; any other finish
     * leaves the default canceled result.
     */
    public static final int REQUEST_CODE = 4532;
    public static final String EXTRA_MODE = "MODE";
    public static final String EXTRA_ORGRESOURCE = "ORGRESOURCE";

    /**
     * Accepts one or more ASCII letters, digits or the symbols @#$%^&+=. For example "abc1" and
     * "a@b" match, while "" and "ab c" do not. Both password validation methods use it.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[a-zA-Z0-9@#$%^&+=]{1,}$");

    /**
     * Does nothing when activity is null. The no-animation flag and overridePendingTransition(0,
     * 0) together suppress the opening transition. The mode is sent as its constant name, which
     * initData turns back into the enum with valueOf.
     */
    public static void startActivity(Activity activity, DialogMode mode, final String orgresource) {
        if (null != activity) {
            Intent intent = new Intent(activity, EncryptActivity.class);
            intent.putExtra(EXTRA_MODE, mode.toString());
            intent.putExtra(EXTRA_ORGRESOURCE, orgresource);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivityForResult(intent, REQUEST_CODE);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * The constant name travels as a string in the intent and in the saved state, so renaming a
     * constant breaks both round trips.
     */
    public enum DialogMode {SIMPLE, DECRYPT, ENCRYPT, HELP}

    /**
     * Opens the panel for the mode read from the intent or from restored state. With no mode there
     * is nothing to show, so the activity closes.
     */
    @Override
    public void onBaseWorkDone() {
        if (mode == null) {
            finish();
        } else {
            showDialog(mode);
        }
    }

    @Override
    public void onBaseWorkFailed() {
        finish();
    }

    /**
     * Each panel root below is switched between VISIBLE and GONE by the show methods, so only one
     * panel is visible at a time.
     */
    @Bind(com.nhn.android.navernotice.R.id.dialog)
    View simpleDialog;

    @Bind(R.id.message)
    TextView simpleMessage;

    @Bind(R.id.decrypt_dialog)
    View decryptDialog;

    @Bind(R.id.decrypt_password)
    EditText decryptPassword;

    @Bind(R.id.decrypt_password_clear)
    View decryptPasswordClearButton;

    @Bind(R.id.encrypt_dialog)
    View encryptDialog;

    @Bind(R.id.encrypt_password)
    EditText encryptPassword;

    @Bind(R.id.encrypt_password_clear)
    View encryptPasswordClearButton;

    @Bind(R.id.encrypt_password_confirm)
    EditText encryptPasswordConfirm;

    @Bind(R.id.encrypt_password_confirm_clear)
    View encryptPasswordConfirmClearButton;

    @Bind(R.id.password_error_message)
    TextView passwordErrorMessage;

    @Bind(R.id.dialog_encrypt_description_1)
    TextView encryptDescription1;

    @Bind(R.id.dialog_encrypt_description_2)
    TextView encryptDescription2;

    @Bind(R.id.dialog_encrypt_description_3)
    TextView encryptDescription3;

    @Bind(R.id.help_dialog)
    View helpDialog;

    /**
     * The panel currently shown. Each show method updates it, and onBackPressed and
     * onSaveInstanceState read it.
     */
    private DialogMode mode;

    /**
     * Resource identifier passed unchanged to every FileActionBO request.
     */
    private String orgresource;

    /**
     * Created in onCreate after initData. cancelFinish and setResultOkAndFinish check it for null
     * before use.
     */
    FinishHandler finishHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView; the window refuses feature requests once
        // content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.encrypt_activity);

        // Binding needs the content view set above, since every bound view is required.
        ButterKnife.bind(this);

        initData(getIntent());

        finishHandler = new FinishHandler(this);
    }

    /**
     * 인텐트에서 실행 모드와 대상 리소스를 읽음
     *
     * @param intent 인텐트의 extra값은 MODE와 ORGRESOURCE 있어야됨
     */
    private void initData(Intent intent) {
        // A missing MODE extra makes valueOf throw a NullPointerException and an unknown name
        // throws IllegalArgumentException, so callers must go through startActivity or supply a
        // valid constant name.
        if (intent != null) {
            mode = DialogMode.valueOf(intent.getStringExtra(EXTRA_MODE));
            orgresource = intent.getStringExtra(EXTRA_ORGRESOURCE);

            NLog.d(TAG, "MODE=%s, ORGRESOURCE=%s", mode, orgresource);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the closing transition suppressed as well, matching the flag used at start.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key strings as the intent extras. mode must be set by this point, because
        // calling toString on null would throw.
        outState.putString("MODE", mode.toString());
        outState.putString("ORGRESOURCE", orgresource);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so restored values replace the ones initData read from the intent.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("MODE")) {
                mode = DialogMode.valueOf(savedInstanceState.getString("MODE"));
            }

            if (savedInstanceState.containsKey("ORGRESOURCE")) {
                orgresource = savedInstanceState.getString("ORGRESOURCE");
            }
        }
    }

    @Override
    public void onDialogClick(DialogType type, int which) {
        // OK on a failed encrypt or decrypt retries the request with the password still in the
        // field; any other button closes the activity. A locked decrypt closes the activity
        // whichever button is pressed.
        switch (type) {
            case EncryptFailed:
                if (which == R.string.dialog_button_ok) {
                    requestEncryptFile();
                } else {
                    finish();
                }
                break;
            case DecryptFailed:
                if (which == R.string.dialog_button_ok) {
                    requestDecryptFile();
                } else {
                    finish();
                }
                break;
            case DecryptLocked:
                finish();
                break;
            default:
                super.onDialogClick(type, which);
                break;
        }
    }

    @Override
    public void onDialogCancel(DialogType type) {
        // Dismissing any of the three failure dialogs closes the activity instead of returning to
        // the panel.
        switch (type) {
            case EncryptFailed:
                finish();
                break;
            case DecryptFailed:
                finish();
                break;
            case DecryptLocked:
                finish();
                break;
            default:
                super.onDialogCancel(type);
                break;
        }
    }

    @OnClick({R.id.cancel_button, R.id.ok_button, R.id.decrypt_cancel_button, R.id.decrypt_ok_button, R.id.encrypt_ok_button, R.id.encrypt_cancel_button, R.id.encrypt_help_button, R.id.help_close_button})
    public void onDialogButtonClick(View v) {
        int viewId = v.getId();

        // Cancel on any panel closes the activity with the default canceled result.
        if (viewId == R.id.cancel_button || viewId == R.id.decrypt_cancel_button || viewId == R.id.encrypt_cancel_button) {
            finish();
        } else if (viewId == R.id.ok_button) {
            // OK on the simple panel only switches to the decrypt panel; nothing is sent yet.
            showDecryptDialog();
        } else if (viewId == R.id.decrypt_ok_button) {
            requestCheckFile();
        } else if (viewId == R.id.encrypt_ok_button) {
            requestEncryptFile();
        } else if (viewId == R.id.encrypt_help_button) {
            showHelpDialog();
        } else if (viewId == R.id.help_close_button) {
            // Closing help returns to the encrypt panel, which is the only panel with a help
            // button.
            showEncryptDialog();
        }
    }

    @OnClick({R.id.decrypt_password_clear, R.id.encrypt_password_clear, R.id.encrypt_password_confirm_clear})
    public void onClearButtonClick(View v) {
        // setText(null) empties the field, and the text watcher added by the show method then
        // hides the matching clear button.
        switch (v.getId()) {
            case R.id.decrypt_password_clear:
                decryptPassword.setText(null);
                break;
            case R.id.encrypt_password_clear:
                encryptPassword.setText(null);
                break;
            case R.id.encrypt_password_confirm_clear:
                encryptPasswordConfirm.setText(null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from help returns to the encrypt panel, mirroring help_close_button. From any other
        // panel it closes the activity.
        if (mode == DialogMode.HELP) {
            showEncryptDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showDialog(DialogMode mode) {
        // Stores the requested mode here as well, though each show method sets it again itself.
        this.mode = mode;

        switch (mode) {
            case SIMPLE:
                showSimpleDialog();
                break;
            case DECRYPT:
                showDecryptDialog();
                break;
            case ENCRYPT:
                showEncryptDialog();
                break;
            case HELP:
                showHelpDialog();
                break;
            default:
                break;

        }
    }

    private void showSimpleDialog() {
        mode = DialogMode.SIMPLE;
        simpleDialog.setVisibility(View.VISIBLE);
        decryptDialog.setVisibility(View.GONE);
        encryptDialog.setVisibility(View.GONE);
        helpDialog.setVisibility(View.GONE);
    }

    private void showDecryptDialog() {
        mode = DialogMode.DECRYPT;

        simpleDialog.setVisibility(View.GONE);
        decryptDialog.setVisibility(View.VISIBLE);
        encryptDialog.setVisibility(View.GONE);
        helpDialog.setVisibility(View.GONE);

        // Listeners are attached every time the panel is shown. setOnEditorActionListener replaces
        // the earlier listener, but addTextChangedListener adds another watcher each time; since
        // all the watchers do the same thing, this only repeats the same visibility update.
        decryptPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                // The keyboard's done action submits just like the OK button. Returning true
                // consumes the action, so the keyboard skips its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requestCheckFile();
                    isHandled = true;
                }
                return isHandled;
            }
        });

        decryptPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    decryptPasswordClearButton.setVisibility(View.VISIBLE);
                } else {
                    decryptPasswordClearButton.setVisibility(View.GONE);
                }
            }
        });

        decryptPassword.requestFocus();

    }

    private void showEncryptDialog() {
        mode = DialogMode.ENCRYPT;

        simpleDialog.setVisibility(View.GONE);
        decryptDialog.setVisibility(View.GONE);
        encryptDialog.setVisibility(View.VISIBLE);
        helpDialog.setVisibility(View.GONE);

        encryptPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                // The next action moves focus to the confirm field, and done on the confirm field
                // submits the encryption.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    encryptPasswordConfirm.requestFocus();
                    isHandled = true;
                }
                return isHandled;
            }
        });

        encryptPasswordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requestEncryptFile();
                    isHandled = true;
                }
                return isHandled;
            }
        });

        encryptPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Calling bringToFront on the field and then on its clear button reorders them
                // within their parent, so the button is drawn above the field. The button appears
                // on focus only if the field already has text, and losing focus hides it even when
                // text remains.
                if (hasFocus) {
                    encryptPassword.bringToFront();

                    if (encryptPassword.length() > 0) {
                        encryptPasswordClearButton.bringToFront();
                        encryptPasswordClearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    encryptPasswordClearButton.setVisibility(View.GONE);
                }
            }
        });

        encryptPasswordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    encryptPasswordConfirm.bringToFront();

                    if (encryptPasswordConfirm.length() > 0) {
                        encryptPasswordConfirmClearButton.bringToFront();
                        encryptPasswordConfirmClearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    encryptPasswordConfirmClearButton.setVisibility(View.GONE);
                }
            }
        });

        encryptPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    encryptPasswordClearButton.setVisibility(View.VISIBLE);
                } else {
                    encryptPasswordClearButton.setVisibility(View.GONE);
                }
            }
        });

        encryptPasswordConfirm.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    encryptPasswordConfirmClearButton.setVisibility(View.VISIBLE);
                } else {
                    encryptPasswordConfirmClearButton.setVisibility(View.GONE);
                }

            }
        });

        encryptPassword.requestFocus();
        // The description strings are parsed as HTML, so markup in them is rendered rather than
        // shown as text.
        encryptDescription1.setText(Html.fromHtml(getString(R.string.dialog_encrypt_description_1)));
        encryptDescription2.setText(Html.fromHtml(getString(R.string.dialog_encrypt_description_2)));
        encryptDescription3.setText(Html.fromHtml(getString(R.string.dialog_encrypt_description_3)));
    }

    private void showHelpDialog() {
        mode = DialogMode.HELP;

        simpleDialog.setVisibility(View.GONE);
        decryptDialog.setVisibility(View.GONE);
        encryptDialog.setVisibility(View.GONE);
        helpDialog.setVisibility(View.VISIBLE);
    }

    private boolean validateDecryptPassword() {
        boolean isValidate = false;
        String password = decryptPassword.getText().toString();

        // An empty or non-matching password opens the DecryptPasswordNotAvailable dialog and
        // returns false, so nothing is sent.
        if (!PASSWORD_PATTERN.matcher(password).matches()) {
            showDialog(DialogType.DecryptPasswordNotAvailable);
        } else {
            isValidate = true;
        }

        return isValidate;
    }

    /**
     * Checks the password with the server first, and only if that succeeds starts the actual
     * decryption. The progress indicator shown here stays up into requestDecryptFile, whose
     * callbacks hide it.
     */
    private void requestCheckFile() {
        if (validateDecryptPassword()) {
            String password = decryptPassword.getText().toString();
            showProgress();
            FileActionBO.requestCryptoCheckFile(this, orgresource, password, new HttpListener() {
                @Override
                public void onSuccess(Object element) {
                    // On success requestDecryptFile is called without hiding progress, so the
                    // indicator carries on into the decryption request.
                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, element, BaseNDriveResult.class)) {
                        // 성공
                        requestDecryptFile();
                    } else {
                        // 오류코드를 체크해야됨.
                        hideProgress();
                        final int resultCode = ApiHelper.getResultCode(element);
                        // Maps result codes to dialogs. A wrong password keeps the user on the
                        // panel to try again. The listed encryption-state codes give
                        // DecryptFailed, whose OK retries the decryption. A locked file gets a
                        // dialog whose buttons close the activity. Any other code only shows a
                        // toast.
                        switch (resultCode) {
                            // 4001 : 잘못된 암호
                            case ApiResultCode.DECRYPT_WRONG_PASSWORD:
                                showDialog(DialogType.DecryptPasswordIncorrect);
                                break;
                            case ApiResultCode.ENCRYPT_ERROR:
                            case ApiResultCode.ENCRYPT_OWFS_ERROR:
                            case ApiResultCode.ENCRYPT_ALREADY_ENCRYPTED:
                            case ApiResultCode.DECRYPT_NOT_ENCRYPTED:
                            case ApiResultCode.ENCRYPT_IN_PROGRESS:
                                showDialog(DialogType.DecryptFailed);
                                break;
                            case ApiResultCode.DECRYPT_LOCKED:
                                showDialog(DialogType.DecryptLocked);
                                break;
                            default:
                                showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, resultCode);
                                break;
                        }
                    }
                }

                // Transport failures carry an HTTP status instead of a result code, so they go to
                // the generic error dialog.
                @Override
                public void onError(int statusCode, InputStream errorBody) {
                    hideProgress();
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, statusCode);
                }

                @Override
                public void onCancel() {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Sends the decryption request and, without waiting for a result, schedules the RESULT_OK
     * finish 1000 ms later. The callbacks below remove that message on failure or cancel. Unlike
     * requestCheckFile, this method neither validates the password nor calls showProgress itself.
     */
    private void requestDecryptFile() {
        String password = decryptPassword.getText().toString();

        FileActionBO.requestCryptoDecryption(this, orgresource, password, new HttpListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onSuccess(Object element) {
                // A callback that arrives once the delayed finish has already closed the activity
                // returns here without doing anything. A failure must therefore arrive within the
                // 1000 ms delay to be shown.
                if (ActivityUtils.isFinishingOrDestroyed(EncryptActivity.this))
                    return;
                hideProgress();
                // Only the failure path does work. On success the pending finish message is left
                // in place and closes the activity. On failure the pending finish is removed
                // before the error is shown, keeping the activity open for the dialog and the
                // retry it offers.
                if (!ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, element, BaseNDriveResult.class)) {
                    // 오류코드를 체크해야됨.
                    cancelFinish(DECRYPT);

                    final int resultCode = ApiHelper.getResultCode(element);
                    switch (resultCode) {
                        // 4001 : 잘못된 암호
                        case ApiResultCode.DECRYPT_WRONG_PASSWORD:
                            showDialog(DialogType.DecryptPasswordIncorrect);
                            break;
                        case ApiResultCode.ENCRYPT_ERROR:
                        case ApiResultCode.ENCRYPT_OWFS_ERROR:
                        case ApiResultCode.ENCRYPT_ALREADY_ENCRYPTED:
                        case ApiResultCode.DECRYPT_NOT_ENCRYPTED:
                        case ApiResultCode.ENCRYPT_IN_PROGRESS:
                            showDialog(DialogType.DecryptFailed);
                            break;
                        case ApiResultCode.DECRYPT_LOCKED:
                            showDialog(DialogType.DecryptLocked);
                            break;
                        default:
                            showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, resultCode);
                            break;
                    }
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onError(int statusCode, InputStream errorBody) {
                if (ActivityUtils.isFinishingOrDestroyed(EncryptActivity.this))
                    return;
                // Removing the pending finish keeps the error dialog from being closed along with
                // the activity.
                cancelFinish(DECRYPT);
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, statusCode);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onCancel() {
                if (ActivityUtils.isFinishingOrDestroyed(EncryptActivity.this))
                    return;
                cancelFinish(DECRYPT);
                hideProgress();
            }
        });

        // Scheduled right after requestCryptoDecryption returns, so the 1000 ms is counted from
        // sending, not from the response.
        setResultOkAndFinish(DECRYPT);
    }

    private boolean validateEncryptPassword() {
        boolean isValidate = false;
        String password = encryptPassword.getText().toString();
        String passwordConfirm = encryptPasswordConfirm.getText().toString();

        // The mismatch check comes before the pattern check. So "abc1" against "abc2" reports the
        // confirmation error even though both would match. Only when the two fields are equal is
        // the shared value tested against PASSWORD_PATTERN, which shows the input hint for a value
        // such as "ab c". Both errors appear inline in passwordErrorMessage rather than in a
        // dialog.
        if (!StringUtils.equals(password, passwordConfirm)) {
            passwordErrorMessage.setText(R.string.dialog_message_encrypt_passord_confirm_incorrect);
            passwordErrorMessage.setVisibility(View.VISIBLE);
        } else if (!PASSWORD_PATTERN.matcher(password).matches()) {
            passwordErrorMessage.setText(R.string.dialog_decrypt_input_hint);
            passwordErrorMessage.setVisibility(View.VISIBLE);
        } else {
            isValidate = true;
        }

        return isValidate;
    }

    private void requestEncryptFile() {
        // Invalid input only updates the inline message; no request is sent and no finish is
        // scheduled.
        if (validateEncryptPassword()) {
            showProgress();
            String password = encryptPassword.getText().toString();

            FileActionBO.requestCryptoEncryption(this, orgresource, password, new HttpListener() {

                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void onSuccess(Object element) {
                    if (ActivityUtils.isFinishingOrDestroyed(EncryptActivity.this))
                        return;

                    hideProgress();
                    if (!ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, element, BaseNDriveResult.class)) {
                        cancelFinish(ENCRYPT);

                        final int resultCode = ApiHelper.getResultCode(element);
                        // The wrong-password code is grouped with the other encryption errors
                        // here. All of them give EncryptFailed, whose OK retries with the current
                        // field values.
                        switch (resultCode) {
                            case ApiResultCode.ENCRYPT_ERROR:
                            case ApiResultCode.DECRYPT_WRONG_PASSWORD:
                            case ApiResultCode.ENCRYPT_OWFS_ERROR:
                            case ApiResultCode.ENCRYPT_ALREADY_ENCRYPTED:
                            case ApiResultCode.ENCRYPT_IN_PROGRESS:
                                showDialog(DialogType.EncryptFailed);
                                break;
                            default:
                                showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, resultCode);
                                break;
                        }
                    }
                }

                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void onError(int statusCode, InputStream errorBody) {
                    if (ActivityUtils.isFinishingOrDestroyed(EncryptActivity.this))
                        return;
                    cancelFinish(ENCRYPT);
                    hideProgress();
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, statusCode);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void onCancel() {
                    if (ActivityUtils.isFinishingOrDestroyed(EncryptActivity.this))
                        return;
                    cancelFinish(ENCRYPT);
                    hideProgress();
                }
            });

            // As in requestDecryptFile, the finish is scheduled right after sending and is removed
            // only by a failure or cancel callback.
            setResultOkAndFinish(ENCRYPT);
        }
    }

    /**
     * Removes any pending finish message with this code; has no effect when none is queued.
     */
    private void cancelFinish(int finishCode) {
        if (finishHandler != null) {
            finishHandler.removeMessages(finishCode);
        }
    }

    /**
     * Clearing first keeps at most one pending finish per code, so a retry restarts the 1000 ms
     * delay instead of queuing a second finish.
     */
    private void setResultOkAndFinish(int finishCode) {
        cancelFinish(finishCode);
        if (finishHandler != null) {
            // 요청 실패 시 cancelFinish 로 취소됨
            finishHandler.sendEmptyMessageDelayed(finishCode, 1000);
        }
    }

    /**
     * Static and holding the activity only weakly, so a queued message does not keep a destroyed
     * activity alive; if the activity has been collected, the message is dropped. The no-argument
     * Handler constructor ties it to the looper of the creating thread, here the main thread in
     * onCreate.
     */
    static class FinishHandler extends Handler {
        final WeakReference<NDriveBaseActivity> activityRefs;

        FinishHandler(final NDriveBaseActivity activity) {
            activityRefs = new WeakReference<NDriveBaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NDriveBaseActivity activity = activityRefs.get();
            if (activity == null) {
                return;
            }
            // Hides the progress left up during the request, shows a toast chosen by operation
            // code, and returns the launching intent as the RESULT_OK data; that intent still
            // carries MODE and ORGRESOURCE.
            activity.hideProgress();
            if (msg.what == EncryptActivity.DECRYPT) {
                activity.showShortToast(R.string.toast_message_decrypt);
            } else if (msg.what == EncryptActivity.ENCRYPT) {
                activity.showShortToast(R.string.toast_message_encrypt);
            }

            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        }
    }
}
