/*
 * Saves a locally edited office document back to the drive and returns the server's version key
 * and resource number to the calling activity. In a plain save, the bundle from the launching
 * intent names the server file. The fragment fetches that file's latest version, asks before
 * overwriting a newer server copy, runs a check-upload and the upload, then re-reads the version
 * and the file property. In save-as, it first hands the file to SchemeUploadActivity and, once a
 * target location comes back, jumps straight to the post-upload version and property lookups. Each
 * request is asynchronous, and its success listener starts the next one, while the shared fields
 * additionalInfo and uploadFilename decide which server path each request targets.
 */
package com.naver.android.ndrive.ui.scheme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.BooleanUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.listener.ProgressHttpListener;
import com.naver.android.ndrive.constants.SchemeConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.bo.scheme.VersionBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.Property;
import com.naver.android.ndrive.data.model.scheme.GetVersionList;
import com.naver.android.ndrive.data.model.scheme.UploadSchemeParams;
import com.naver.android.ndrive.data.model.transfer.CheckUpload;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public class SchemeOfficeSaveFragment extends SchemeOfficeBaseFragment {

    protected static final String TAG = SchemeOfficeSaveFragment.class.getSimpleName();

    /**
     * Values sent as the overwrite flag of the check-upload and upload requests; the "F" value is
     * also reused as the upload's resume flag.
     */
    private static final String OVERWRITE_TRUE = "T";
    private static final String OVERWRITE_FALSE = "F";

    /**
     * Set from the launching intent's "issaveas" extra; in onAttach it picks between the
     * upload-activity path and the direct background save.
     */
    private boolean isSaveAs;
    /**
     * Path of the local file being saved. Its size and modification time go with each check-upload
     * and upload, and its base name prefills the rename field of the overwrite dialog.
     */
    private String localAbsolutePath;
    /**
     * Describes the server-side target: owner and share keys plus subpath for shared folders, or
     * href for the user's own drive. It comes from the launching intent or, for save-as, is built
     * in onActivityResult. On success it is returned with versionkey and resourceno added.
     */
    private Bundle additionalInfo;

    /**
     * File name used on the server, starting as the local file's name. The rename button of the
     * overwrite dialog replaces it, and the check-upload, upload and property requests all join it
     * to the target folder.
     */
    private String uploadFilename;
    /**
     * Filled only after the upload finishes and copied into the result bundle. If the version list
     * reports code 11, or the property has no PropStat, they keep their previous values, which
     * start at 0.
     */
    private long versionKey;
    private long resourceNo;

    public static SchemeOfficeSaveFragment newInstance() {
        SchemeOfficeSaveFragment fragment = new SchemeOfficeSaveFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A null or unrecognised extra converts to false, so a missing "issaveas" means a normal
        // save.
        String saveAs = activity.getIntent().getStringExtra("issaveas");
        isSaveAs = BooleanUtils.toBoolean(saveAs);
        localAbsolutePath = activity.getIntent().getStringExtra("filepath");
        // getName keeps only the part after the last separator, e.g. "/sdcard/docs/report.docx"
        // gives "report.docx".
        uploadFilename = FilenameUtils.getName(localAbsolutePath);

        if ( isSaveAs ) {
            startSchemeUploadActivity();
        } else {
            additionalInfo = activity.getIntent().getBundleExtra("additionalinfo");
            // Without a bundle there is no server target to save to, so when a listener is
            // attached the activity is finished with result code 10000.
            if ( additionalInfo == null && officeListener != null ) {
                officeListener.setResultAndFinish(10000, null);
            } else {
                // The progress indicator started here stays up while the request chain runs; the
                // check-upload, upload and property steps hide it on their failure and cancel
                // paths, and the final step hides it before finishing.
                showProgress(true);
                executeBackgroundSave();
            }
        }
    }

    /**
     * Delegates the save-as case to SchemeUploadActivity, passing the local file as its file info;
     * the outcome arrives in onActivityResult under SCHEME_UPLOAD_REQUEST_CODE.
     */
    private void startSchemeUploadActivity() {
        UploadSchemeParams params = new UploadSchemeParams();
        params.setAuthType("1");
        params.setFileInfos(SchemeUtils.makeFileinfosForActionSend(localAbsolutePath));

        Intent intent = new Intent(getActivity(), SchemeUploadActivity.class);
        intent.setAction("com.nhn.android.ndrive.ACTION_SCHEME_OFFICE");
        intent.putExtra("upload_scheme_params", params);
        startActivityForResult(intent, SchemeConstants.SCHEME_UPLOAD_REQUEST_CODE);
    }

    /**
     * Starts the pre-save version check at once when a network is available; otherwise the network
     * dialog's click listener starts the same check.
     */
    private void executeBackgroundSave() {
        final boolean isNetworkAvailable = SettingsUtils.isNetworkAvailable(getActivity());

        if ( isNetworkAvailable ) {
            requestGetVersion(true);
        } else {
            SettingsUtils.showMobileNetworkDialog((BaseActivity)getActivity(), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestGetVersion(true);
                }
            });
        }
    }

    /**
     * Fetches the newest version of the target file. With isBeforeSave true it decides whether an
     * overwrite needs confirmation before uploading. With false it runs after the upload to record
     * the new version key and then fetch the file property. It does nothing when the fragment is
     * detached or there is no target bundle.
     */
    private void requestGetVersion(final boolean isBeforeSave) {
        if ( getActivity() == null || additionalInfo == null ) return;

        HttpListener beforeSaveHttpListener = new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                if ( ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetVersionList.class) ) {
                    GetVersionList version = (GetVersionList) response;
                    NLog.d(TAG, "version.getVersionKey() == " + version.getVersionKey());
                    // Example: the bundle holds versionkey 5 and the server reports 7, so a newer
                    // copy exists and the user is asked first. If the server reports 5, the upload
                    // proceeds with overwrite "T".
                    if ( version.getVersionKey() > additionalInfo.getLong("versionkey") ) {
                        // 서버의 버전이 더 최신이면 덮어쓰기 여부 창
                        showOverwriteConfirmDialog(R.string.dialog_message_office_single_overwrite_confirm_duplicated);
                    } else {
                        requestCheckUpload(OVERWRITE_TRUE);
                    }
                } else {
                    int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
                    switch ( resultCode ) {
                        case 11:		// 버전 정보가 없을 때
                            // Treated like an up-to-date file, so the check-upload runs with
                            // overwrite allowed.
                            requestCheckUpload(OVERWRITE_TRUE);
                            break;
                        default:
                            if ( officeListener != null ) {
                                officeListener.onErrorDialog(resultCode);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                if ( officeListener != null ) {
                    officeListener.onErrorDialog(statusCode);
                }
            }

            @Override
            public void onCancel() {
                if ( officeListener != null ) {
                    // A cancelled request ends the whole save with result code 0.
                    officeListener.setResultAndFinish(0, null);
                }
            }
        };

        HttpListener afterSaveHttpListener = new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                if ( ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetVersionList.class) ) {
                    GetVersionList version = (GetVersionList) response;
                    NLog.d(TAG, "version.getVersionKey() == " + version.getVersionKey());
                    // This is the version the upload just created, and it is what the result
                    // bundle carries back.
                    versionKey = version.getVersionKey();
                    requestGetProperty();

                } else {
                    int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
                    switch ( resultCode ) {
                        case 11:		// 버전 정보가 없을 때
                            // The version key keeps its current value here, but the property
                            // lookup still runs so the result can be delivered.
                            requestGetProperty();
                            break;
                        default:
                            if ( officeListener != null ) {
                                officeListener.onErrorDialog(resultCode);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                if ( officeListener != null ) {
                    officeListener.onErrorDialog(statusCode);
                }
            }

            @Override
            public void onCancel() {
                if ( officeListener != null ) {
                    officeListener.setResultAndFinish(0, null);
                }
            }
        };

        // Only the first entry of the version list is requested (start 0, one row), and its key is
        // read as the file's latest version.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startnum", 0);
        params.put("pagingrow", 1);

        // Shared-folder targets are addressed by owner, share number and subpath; the user's own
        // files are addressed by href sent as orgresource.
        if ( isShare() ) {
            params.put("ownerid", additionalInfo.getString("ownerid"));
            params.put("owneridx", additionalInfo.getLong("owneridx"));
            params.put("owneridcnum", additionalInfo.getLong("owneridcnum"));
            params.put("shareno", additionalInfo.getLong("shareno"));
            params.put("subpath", additionalInfo.getString("subpath"));

            if ( isBeforeSave ) {
                VersionBO.requestGetShareVersionList((BaseActivity)getActivity(), params, beforeSaveHttpListener);
            } else {
                VersionBO.requestGetShareVersionList((BaseActivity)getActivity(), params, afterSaveHttpListener);
            }
        } else {
            params.put("orgresource", additionalInfo.getString("href"));
            if ( isBeforeSave ) {
                VersionBO.requestGetVersionList((BaseActivity)getActivity(), params, beforeSaveHttpListener);
            } else {
                VersionBO.requestGetVersionList((BaseActivity)getActivity(), params, afterSaveHttpListener);
            }
        }
    }

    /**
     * Asks the server whether the local file may be uploaded to the target folder under
     * uploadFilename with the given overwrite flag. On approval it starts the real upload with the
     * same flag. A local file that no longer exists ends the save with result code 0.
     */
    private void requestCheckUpload(final String overwrite) {
        if ( getActivity() == null ) return;
        File file = new File(localAbsolutePath);
        if ( file.exists() == false ) {
            if ( officeListener != null ) {
                officeListener.setResultAndFinish(0, null);
            }
            return;
        }

        HttpListener httpListener = new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                if ( ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, CheckUpload.class) ) {
                    requestDoUpload(overwrite);
                } else {
                    hideProgress();
                    int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
                    switch ( resultCode ) {
                        // Codes 7 and 9 open the overwrite dialog, where the user can overwrite,
                        // rename or cancel; any other code is shown as an error.
                        case 7:
                        case 9:
                            showOverwriteConfirmDialog(R.string.dialog_message_single_overwrite_confirm_duplicated);
                            break;
                        default:
                            if ( officeListener != null ) {
                                officeListener.onErrorDialog(resultCode);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                hideProgress();
                if ( officeListener != null ) {
                    officeListener.onErrorDialog(statusCode);
                }
            }

            @Override
            public void onCancel() {
                hideProgress();
                if ( officeListener != null ) {
                    officeListener.setResultAndFinish(0, null);
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        // Size and last-modified time of the local file go to the server with the check; the
        // upload request sends the same two values.
        params.put("uploadsize", file.length());
        params.put("getlastmodified", DateConverter.getNDriveDateTime(file.lastModified()));
        params.put("overwrite", overwrite);

        if ( isShare() ) {
            // getFullPath keeps the folder part with its trailing separator, so a renamed file
            // lands next to the original: subpath "/docs/report.docx" with uploadFilename
            // "report2.docx" gives "/docs/report2.docx".
            String subpath = FilenameUtils.getFullPath(additionalInfo.getString("subpath"));
            params.put("ownerid", additionalInfo.getString("ownerid"));
            params.put("owneridx", additionalInfo.getLong("owneridx"));
            params.put("owneridcnum", additionalInfo.getLong("owneridcnum"));
            params.put("shareno", additionalInfo.getLong("shareno"));
            params.put("subpath", subpath + uploadFilename);
            FileActionBO.requestShareCheckUpload((BaseActivity)getActivity(), params, httpListener);
        } else {
            // Same idea for the own-drive case, with FilenameUtils.concat joining the folder of
            // href and uploadFilename.
            String serverPath = FilenameUtils.getFullPath(additionalInfo.getString("href"));
            String orgResource = FilenameUtils.concat(serverPath, uploadFilename);
            params.put("dstresource", orgResource);
            FileActionBO.requestCheckUpload((BaseActivity)getActivity(), params, httpListener);
        }
    }

    /**
     * Uploads the local file to the same target, with the same overwrite flag as the approved
     * check-upload. On success it calls requestGetVersion(false) to learn the version the upload
     * created.
     */
    private void requestDoUpload(final String overwrite) {
        if ( getActivity() == null ) return;
        ProgressHttpListener httpListener = new ProgressHttpListener() {

            @Override
            public void onSuccess(Object response) {
                if ( ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, BaseNDriveResult.class) ) {
                    requestGetVersion(false);
                } else {
                    hideProgress();
                    int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
                    if ( officeListener != null ) {
                        officeListener.onErrorDialog(resultCode);
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                hideProgress();
                if ( officeListener != null ) {
                    officeListener.onErrorDialog(statusCode);
                }

            }

            @Override
            public void onCancel() {
                hideProgress();
                if ( officeListener != null ) {
                    officeListener.setResultAndFinish(0, null);
                }
            }

            // Progress callbacks are ignored, so no per-byte progress is shown.
            @Override
            public void onProgress(long total, long progress, long percentage) {
            }

        };

        File file = new File(localAbsolutePath);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("overwrite", overwrite);
        params.put("getlastmodified", DateConverter.getNDriveDateTime(file.lastModified()));
        // Resume is always off, so each save sends the whole file. The manual-upload options from
        // TransferHelper are merged in last and replace any key of the same name.
        params.put("resume", OVERWRITE_FALSE);
        params.put("filesize", file.length());
        params.putAll(TransferHelper.getManualUploadOptionParams(getActivity()));

        if ( isShare() ) {
            String subpath = FilenameUtils.getFullPath(additionalInfo.getString("subpath"));
            params.put("ownerid", additionalInfo.getString("ownerid"));
            params.put("owneridx", additionalInfo.getLong("owneridx"));
            params.put("owneridcnum", additionalInfo.getLong("owneridcnum"));
            params.put("shareno", additionalInfo.getLong("shareno"));
            params.put("subpath", subpath + uploadFilename);
            FileActionBO.requestShareDoUpload((BaseActivity)getActivity(), file, params, httpListener);
        } else {
            String serverPath = FilenameUtils.getFullPath(additionalInfo.getString("href"));
            String orgResource = FilenameUtils.concat(serverPath, uploadFilename);
            params.put("dstresource", orgResource);
            FileActionBO.requestDoUpload((BaseActivity)getActivity(), file, params, httpListener);
        }
    }

    /**
     * Reads the property of the uploaded file at the target folder plus uploadFilename to get its
     * resource number, then finishes with the updated bundle. A response without PropStat still
     * finishes, keeping the earlier resourceNo.
     */
    private void requestGetProperty() {
        if ( getActivity() == null ) return;
        HttpListener httpListener = new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                if ( ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, Property.class) ) {
                    Property property = (Property) response;
                    PropStat propstat = property.getPropStat();
                    if ( propstat != null ) {
                        resourceNo = propstat.getResourceNo();
                    }
                    setAdditionalInfoAndFinish();
                } else {
                    hideProgress();
                    int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
                    if ( officeListener != null ) {
                        officeListener.onErrorDialog(resultCode);
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                hideProgress();
                if ( officeListener != null ) {
                    officeListener.onErrorDialog(statusCode);
                }
            }

            @Override
            public void onCancel() {
                hideProgress();
                if ( officeListener != null ) {
                    officeListener.setResultAndFinish(0, null);
                }
            }

        };

        HashMap<String, Object> params = new HashMap<String, Object>();

        if ( isShare() ) {
            String subpath = FilenameUtils.getFullPath(additionalInfo.getString("subpath"));
            params.put("ownerid", additionalInfo.getString("ownerid"));
            params.put("owneridx", additionalInfo.getLong("owneridx"));
            params.put("owneridcnum", additionalInfo.getLong("owneridcnum"));
            params.put("shareno", additionalInfo.getLong("shareno"));
            params.put("subpath", subpath + uploadFilename);
            FileActionBO.requestShareGetProperty((BaseActivity)getActivity(), params, httpListener);
        } else {
            String serverPath = FilenameUtils.getFullPath(additionalInfo.getString("href"));
            String orgResource = FilenameUtils.concat(serverPath, uploadFilename);
            params.put("orgresource", orgResource);
            FileActionBO.requestGetProperty((BaseActivity)getActivity(), params, httpListener);
        }
    }

    /**
     * A target counts as shared only when it has a positive share number and an owner id that
     * differs from the signed-in user's. A missing shareno reads as 0. For example, shareno 12
     * with the user's own id as owner is treated as the user's own drive and addressed by href.
     */
    private boolean isShare() {
        String userId = UserPreferences.getInstance(getActivity()).getUserId();
        String ownerId = additionalInfo.getString("ownerid");
        return additionalInfo.getLong("shareno", 0) > 0 && ownerId != null && !ownerId.equals(userId);
    }

    /**
     * Adds the version key and resource number gathered after the upload to the same bundle, so
     * the caller gets back its input keys plus these two, with RESULT_OK.
     */
    private void setAdditionalInfoAndFinish() {
        additionalInfo.putLong("versionkey", versionKey);
        additionalInfo.putLong("resourceno", resourceNo);

        NLog.d(TAG, "additionalInfo == " + additionalInfo);

        Intent intent = new Intent();
        intent.putExtra("additionalinfo", additionalInfo);

        hideProgress();
        if ( officeListener != null ) {
            officeListener.setResultAndFinish(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Shows the overwrite prompt with a name field prefilled with the local file's base name.
     * Overwrite re-runs the check-upload with "T" and the current uploadFilename. Rename stores
     * the typed name plus the original extension and re-runs it with "F". Cancel ends the save
     * with result code 0.
     */
    private void showOverwriteConfirmDialog(int messageId) {
        final String filename = FilenameUtils.getBaseName(localAbsolutePath);
        final String extension = FilenameUtils.getExtension(localAbsolutePath);
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(filename);
        input.setSelection(filename.length());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_single_overwrite_confirm);
        builder.setView(input);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.dialog_button_single_overwrite_confirm_possitive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestCheckUpload(OVERWRITE_TRUE);
                        AceHelper.nClick(TAG, "its", "overlay", null);
                    }
                });
        builder.setNeutralButton(R.string.dialog_button_single_overwrite_confirm_neutral,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: local "report.docx" and typed "report2" give "report2.docx",
                        // while a local file without an extension keeps the typed text as is. If
                        // the server again reports codes 7 or 9 for the new name, the check-upload
                        // listener shows this dialog again.
                        uploadFilename = input.getText().toString() + (StringUtils.isEmpty(extension) ? "" : "." + extension);
                        requestCheckUpload(OVERWRITE_FALSE);
                        AceHelper.nClick(TAG, "its", "saveas", null);
                    }
                });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ( officeListener != null ) {
                    officeListener.setResultAndFinish(0, null);
                }
                AceHelper.nClick(TAG, "its", "saveascancel", null);
            }
        });
        final AlertDialog dialog = builder.create();
        // Rename starts disabled because the field first holds the unchanged name, which only
        // overwriting can use.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // 대화상자가 보여졌을 때 다른 이름으로 버튼 비활성
                Button anotherNameButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                anotherNameButton.setEnabled(false);
            }
        });

        // Keeps the two buttons exclusive: a changed name enables only rename, and the original
        // name enables only overwrite. An empty field also disables rename, leaving only cancel
        // usable.
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // YES, NEUTRAL 버튼 설정
                Button overwriteButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button anotherNameButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                if ( !StringUtils.equals(s.toString(), filename) ) {
                    overwriteButton.setEnabled(false);
                    anotherNameButton.setEnabled(true);
                } else {
                    overwriteButton.setEnabled(true);
                    anotherNameButton.setEnabled(false);
                }

                if ( StringUtils.isEmpty(s.toString()) ) {
                    anotherNameButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {    }

            @Override
            public void afterTextChanged(Editable s) {    }
        });

        dialog.show();
    }

    /**
     * Handles the result of the save-as upload activity. Cancel ends with result code 0. RESULT_OK
     * with data builds a new target bundle from the returned extras and goes straight to
     * requestGetVersion(false), so on this path the fragment sends no check-upload or upload of
     * its own. Any other result for this request does nothing, and any other request code ends
     * with 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SchemeConstants.SCHEME_UPLOAD_REQUEST_CODE:
                if ( resultCode == Activity.RESULT_CANCELED ) {
                    if ( officeListener != null ) {
                        officeListener.setResultAndFinish(0, null);
                    }
                } else if ( resultCode == Activity.RESULT_OK && data != null ) {
                    additionalInfo = new Bundle();
                    additionalInfo.putString("ownerid", data.getStringExtra("ownerid"));
                    // The owner index and number arrive as strings; NumberUtils.toLong turns a
                    // missing or non-numeric value into 0.
                    additionalInfo.putLong("owneridx", NumberUtils.toLong(data.getStringExtra("owneridx")));
                    additionalInfo.putLong("owneridcnum", NumberUtils.toLong(data.getStringExtra("owneridcnum")));
                    // Only shareno and ownerid decide isShare, so a result without a share number
                    // makes every later request use href.
                    additionalInfo.putLong("shareno", data.getLongExtra("shareno", 0));
                    additionalInfo.putString("subpath", data.getStringExtra("subpath"));
                    additionalInfo.putString("href", data.getStringExtra("href"));

                    requestGetVersion(false);
                }

                break;

            default:
                if ( officeListener != null ) {
                    officeListener.setResultAndFinish(0, null);
                }
                break;
        }
    }

}
