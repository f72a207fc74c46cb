/*
 * Lets an office-document caller pick or name a Drive file and returns its local path, latest
 * version key, bookmarked pages and identifying metadata. onAttach chooses one of two entry paths.
 * In background mode it reads an "additionalinfo" bundle from the launching intent and downloads
 * the file to a temp location. Otherwise it launches SchemeAttachActivity, and onActivityResult
 * rebuilds that bundle from the picker's extras. Both paths then run requestGetVersion,
 * requestGetBookmarkList and setAdditionalInfoAndFinish in order, filling the shared fields
 * additionalInfo, filePath, versionKey and bookmarkPages, which the last step packs into the
 * result intent.
 */
package com.naver.android.ndrive.ui.scheme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.ArrayUtils;
import com.naver.android.base.utils.apache.commons.lang3.BooleanUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.SchemeConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.scheme.BookmarkBO;
import com.naver.android.ndrive.data.bo.scheme.VersionBO;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.scheme.AttachSchemeParams;
import com.naver.android.ndrive.data.model.scheme.GetVersionList;
import com.naver.android.ndrive.data.model.scheme.OfficeBookmark;
import com.naver.android.ndrive.data.model.scheme.OfficeBookmarkResult;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DownloadTempFileActionHelper;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.TempFileUtils;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class SchemeOfficeOpenFragment extends SchemeOfficeBaseFragment {

    protected static final String TAG = SchemeOfficeOpenFragment.class.getSimpleName();

    private boolean isBackground;
    /**
     * Holds the file's identity under keys such as "ownerid", "shareno", "subpath", "href" and
     * "resourceno". Every request after the download reads it, and it is returned to the caller
     * with "versionkey" added.
     */
    private Bundle additionalInfo;
    /**
     * Stays null unless the bookmark request succeeds with a non-empty page list.
     */
    private int[] bookmarkPages;
    /**
     * Stays 0 if the version request fails or reports no success.
     */
    private long versionKey;
    /**
     * Set from the downloaded temp file in background mode, or taken directly from the picker
     * result in the interactive mode.
     */
    private String filePath;

    public static SchemeOfficeOpenFragment newInstance(){

        SchemeOfficeOpenFragment fragment = new SchemeOfficeOpenFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // BooleanUtils.toBoolean treats values such as "true", "yes" or "on" as true, ignoring
        // case, and treats null or any other string as false. A missing extra therefore means
        // interactive mode.
        String background = activity.getIntent().getStringExtra("isbackground");
        isBackground = BooleanUtils.toBoolean(background);

        if(isBackground){
            additionalInfo = activity.getIntent().getBundleExtra("additionalinfo");
            // Result code 10000 tells the caller that background mode was requested without the
            // bundle it needs.
            if(additionalInfo == null && officeListener != null) {
                officeListener.setResultAndFinish(10000, null);
            }else{
                executeBackgroundOpen();
            }
        }else{
            startAttachActivity();
        }
    }

    private void executeBackgroundOpen(){
        boolean isNetworkAvailable = SettingsUtils.isNetworkAvailable(getActivity());

        // Without a network, the progress indicator is hidden and a dialog appears. Its first
        // listener calls doDownload again without rechecking the network. Its second listener ends
        // with RESULT_CANCELED.
        if(isNetworkAvailable){
            doDownload();
        }else{
            hideProgress();
            SettingsUtils.showMobileNetworkDialog((BaseActivity)getActivity(), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doDownload();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResultCanceledAndFinish();
                }
            });
        }
    }

    private void doDownload(){
        if(additionalInfo != null){

            showProgress(true);

            PropStat item = new PropStat();

            // For a file shared by another user, the owner fields and share number are copied into
            // the PropStat, and subpath doubles as href. For the user's own file, only href is
            // needed.
            if(isShare()){
                item.setOwnerId(additionalInfo.getString("ownerid"));
                item.setOwnerIdx(Long.toString(additionalInfo.getLong("owneridx")));
                item.setOwnerIdc(Long.toString(additionalInfo.getLong("owneridcnum")));
                item.setShareNo(additionalInfo.getLong("shareno"));
                item.setSubPath(additionalInfo.getString("subpath"));
                item.setHref(additionalInfo.getString("subpath"));
            }else{
                item.setHref(additionalInfo.getString("href"));
            }

            DownloadTempFileActionHelper helper = new DownloadTempFileActionHelper((BaseActivity) getActivity());
            helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                @Override
                public void onSuccess(PropStat item) {
                    // The callback can arrive after the fragment has detached, so all later steps
                    // are skipped when there is no activity.
                    if(getActivity() != null){
                        // The temp file is located again from the same href the download used. If
                        // it cannot be found, filePath keeps its previous value, and the chain
                        // still continues.
                        File tempfile = TempFileUtils.getFile(getActivity(), item.getHref());
                        if(tempfile != null) {
                            filePath = tempfile.getAbsolutePath();
                        }
                        requestGetVersion();
                    }
                }

                @Override
                public void onError(PropStat item, int errorCode) {
                    hideProgress();
                    // A 404 gets a dedicated dialog that finishes with code 10001. Every other
                    // error code is handed to the listener to present.
                    if(errorCode == 404){
                        showNotExistPathErrorDialog();
                    }else if(officeListener != null){
                        officeListener.onErrorDialog(errorCode);
                    }
                }

                // Nothing is done here, because onSuccess already drives the rest of the chain.
                @Override
                public void onComplete(int successCount, int errorCount) {
                }
            });
            helper.performAction(item);
        }
    }

    private void showNotExistPathErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_message_scheme_not_exist_path);
        // The dialog cannot be cancelled, so pressing OK is the only way to dismiss it and report
        // 10001.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(officeListener != null){
                    officeListener.setResultAndFinish(10001, null);
                }
            }
        });
        builder.show();
    }

    private void requestGetVersion(){
        if(getActivity() != null){
            HttpListener httpListener = new HttpListener() {
                @Override
                public void onSuccess(Object response) {
                    // versionKey is updated only on a successful response. In both the success and
                    // error cases the bookmark request still runs, so a version failure does not
                    // abort the flow; only onCancel does.
                    if(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetVersionList.class)) {
                        GetVersionList version = (GetVersionList) response;
                        NLog.d(TAG, "version.getVersionKey() == " + version.getVersionKey());

                        versionKey = version.getVersionKey();
                    }
                    requestGetBookmarkList();
                }

                @Override
                public void onError(int statusCode, InputStream errorStream) {
                    requestGetBookmarkList();
                }

                @Override
                public void onCancel() {
                    setResultCanceledAndFinish();
                }
            };

            HashMap<String, Object> params = new HashMap<>();
            // Requests a single row starting at 0, and the key of that one entry becomes
            // versionKey.
            params.put("startnum", 0);
            params.put("pagingrow", 1);
            // Shared files are addressed by owner, owner index, owner number, share number and
            // subpath. Own files are addressed by their href passed as "orgresource".
            if(isShare()){
                params.put("ownerid", additionalInfo.getString("ownerid"));
                params.put("owneridx", additionalInfo.getLong("owneridx"));
                params.put("owneridcnum", additionalInfo.getLong("owneridcnum"));
                params.put("shareno", additionalInfo.getLong("shareno"));
                params.put("subpath", additionalInfo.getString("subpath"));
                VersionBO.requestGetShareVersionList((BaseActivity)getActivity(), params, httpListener);
            }else {
                params.put("orgresource", additionalInfo.getString("href"));
                VersionBO.requestGetVersionList((BaseActivity) getActivity(), params, httpListener);
            }
        }
    }

    private void requestGetBookmarkList(){
        if(getActivity() != null){

            HashMap<String, Object> params = new HashMap<>();
            // The bookmark lookup always uses "resourceno". For shared files it adds owner and
            // share number, but not owneridcnum or subpath as the version request does.
            params.put("resourceno", additionalInfo.getLong("resourceno"));
            if(isShare()) {
                params.put("ownerid", additionalInfo.getString("ownerid"));
                params.put("owneridx", additionalInfo.getLong("owneridx"));
                params.put("shareno", additionalInfo.getLong("shareno"));
            }
            BookmarkBO.requestGetBookmarkList((BaseActivity) getActivity(), params, new HttpListener() {
                @Override
                public void onSuccess(Object response) {
                    if(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, OfficeBookmark.class)) {
                        OfficeBookmark officeBookmark = (OfficeBookmark) response;
                        if (officeBookmark != null && officeBookmark.getResultValue() != null) {
                            OfficeBookmarkResult officeBookmarkResult = officeBookmark.getResultValue();
                            List<Integer> pages = officeBookmarkResult.getPagenos();
                            // An empty or null list leaves bookmarkPages null. For example, pages
                            // [3, 7] become int[]{3, 7} after the boxed array is unboxed by
                            // ArrayUtils.toPrimitive.
                            if (pages != null && pages.size() > 0) {
                                bookmarkPages = ArrayUtils.toPrimitive(pages.toArray(new Integer[1]));
                            }
                        }
                    }
                    setAdditionalInfoAndFinish();
                }

                @Override
                public void onError(int statusCode, InputStream errorStream) {
                    // A bookmark failure still finishes with RESULT_OK, just without bookmark
                    // pages.
                    setAdditionalInfoAndFinish();
                }

                @Override
                public void onCancel() {
                    setResultCanceledAndFinish();
                }
            });
        }
    }

    private boolean isShare(){
        String userId = UserPreferences.getInstance(getActivity()).getUserId();
        String ownerId = additionalInfo.getString("ownerid");
        NLog.d(TAG, "userId == " + userId + ", ownerId == " + ownerId + ", shareno == " + additionalInfo.getLong("shareno", 0));
        // A file counts as shared only when shareno is positive and the owner differs from the
        // current user. For example, shareno 12 with ownerid equal to the user's id returns false,
        // so the href path is used. StringUtils.equals treats two nulls as equal.
        return (additionalInfo.getLong("shareno", 0) > 0 && !StringUtils.equals(ownerId, userId));
    }

    private void setAdditionalInfoAndFinish(){
        // Written into the same bundle that is returned, so the caller receives the version key
        // alongside its original metadata.
        additionalInfo.putLong("versionkey", versionKey);
        NLog.d(TAG, "additionalInfo == " + additionalInfo);

        // NCS is checked before Naver Works, so if both flags were true the result would be
        // "ncsdrive". When neither is true, it stays "ndrive".
        String servicetype = "ndrive";
        if(NDriveConfig.isNCS()){
            servicetype = "ncsdrive";
        }else if(NDriveConfig.isNaverWorks()){
            servicetype = "worksdrive";
        }
        Intent intent = new Intent();
        intent.putExtra("servicetype", servicetype);
        intent.putExtra("filepath", filePath);
        // May be null when no bookmarks were found.
        intent.putExtra("bookmarklist", bookmarkPages);
        intent.putExtra("additionalinfo", additionalInfo);

        // The progress indicator is hidden here, before handing back the result, because this is
        // the end of the successful chain.
        hideProgress();
        if(officeListener != null) {
            officeListener.setResultAndFinish(Activity.RESULT_OK, intent);
        }
    }

    private void setResultCanceledAndFinish(){
        if(officeListener != null) {
            officeListener.setResultAndFinish(Activity.RESULT_CANCELED, null);
        }
    }

    private void startAttachActivity(){
        AttachSchemeParams params = SchemeUtils.getDefaultAttachSchemeParams();
        params.setPermissionFileType(Integer.toString(8));

        Intent callIntent = new Intent(getActivity(), SchemeAttachActivity.class);
        callIntent.setAction("com.nhn.android.ndrive.ACTION_SCHEME_OFFICE");
        callIntent.putExtra("attach_scheme_params", params);

        // The picker's answer comes back through onActivityResult under the same request code.
        startActivityForResult(callIntent, SchemeConstants.SCHEME_ATTACH_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SchemeConstants.SCHEME_ATTACH_REQUEST_CODE:
                // Cancelling the picker cancels the whole scheme. Result codes other than
                // RESULT_CANCELED and RESULT_OK fall through without any action.
                if(resultCode == Activity.RESULT_CANCELED){
                    if(officeListener != null) {
                        officeListener.setResultAndFinish(Activity.RESULT_CANCELED, null);
                    }
                }else if(resultCode == Activity.RESULT_OK){
                    additionalInfo = new Bundle();
                    additionalInfo.putString("ownerid", data.getStringExtra("ownerid"));
                    // NumberUtils.toLong returns 0 for a null or unparsable string, so missing
                    // owner numbers are stored as 0 instead of failing.
                    additionalInfo.putLong("owneridx", NumberUtils.toLong(data.getStringExtra("owneridx")));
                    additionalInfo.putLong("owneridcnum", NumberUtils.toLong(data.getStringExtra("owneridcnum")));
                    // A missing share number defaults to 0, which makes isShare return false.
                    additionalInfo.putLong("shareno", data.getLongExtra("shareno", 0));
                    additionalInfo.putString("subpath", data.getStringExtra("subpath"));
                    additionalInfo.putString("ownership", data.getStringExtra("ownership"));
                    additionalInfo.putString("href", data.getStringExtra("href"));
                    additionalInfo.putLong("resourceno", data.getLongExtra("resourceno", 0));
                    // The picker already supplies a local path, so this mode skips doDownload and
                    // goes straight to the version lookup.
                    filePath = data.getStringExtra("filepath");

                    NLog.d(TAG, "additionalInfo == %s", additionalInfo);

                    showProgress(true);

                    requestGetVersion();
                }
                break;
            // Any unexpected request code ends the flow with RESULT_CANCELED.
            default:
                if(officeListener != null) {
                    officeListener.setResultAndFinish(Activity.RESULT_CANCELED, null);
                }
                break;
        }
    }

}
