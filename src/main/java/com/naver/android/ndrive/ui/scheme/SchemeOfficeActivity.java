/*
 * Handles an incoming scheme request whose host, read from the intent, picks one of four office
 * actions: save, open, page bookmarks, or most recent page. Save and open are handed to fragments
 * added without a view container; those fragments end the activity through the listener callbacks
 * at the bottom (setResultAndFinish, onErrorDialog). Bookmark and recent-page requests are run
 * here. Each one builds parameters from the "additionalinfo" bundle, shows progress and calls
 * BookmarkBO. On success it sets RESULT_OK, with data for the get variants, and finishes. Server
 * or HTTP failures show an error dialog, and clicking that dialog finishes with result code 10000.
 */
package com.naver.android.ndrive.ui.scheme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.naver.android.base.utils.apache.commons.lang3.BooleanUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.bo.scheme.BookmarkBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.scheme.OfficeBookmark;
import com.naver.android.ndrive.data.model.scheme.OfficeBookmarkResult;
import com.naver.android.ndrive.data.model.scheme.OfficeRecentPage;
import com.naver.android.ndrive.data.model.scheme.OfficeRecentPageResult;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the fragment listener so the save and open fragments can close this activity with
 * their own result code, data or error code.
 */
public class SchemeOfficeActivity extends NDriveBaseActivity implements SchemeOfficeBaseFragment.OnSchemeOfficeListener {
    public static final String TAG = SchemeOfficeActivity.class.getSimpleName();

    /**
     * When the isbookmarkset extra matches this value, ignoring case, the request becomes a reset
     * instead of a set.
     */
    static final private String BOOKMARK_RESET = "R";
    /**
     * Compared case-insensitively with the "method" intent extra, so "GET" and "get" both select
     * the read variant.
     */
    static final private String METHOD_GET = "get";
    static final private String METHOD_SET = "set";

    /**
     * Taken from the "scheme_host" extra; a null or unrecognised value matches no branch in
     * doOfficeSchemeProcess and the activity just finishes.
     */
    private String host;
    /**
     * Holds resourceno and the share fields (ownerid, owneridx, shareno). The bookmark and
     * recent-page paths need it non-null, and get requests send it back unchanged in their result
     * intent.
     */
    private Bundle additionalInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields must be set before dispatch, because every process method below reads them.
        host = getIntent().getStringExtra("scheme_host");
        additionalInfo = getIntent().getBundleExtra("additionalinfo");
        doOfficeSchemeProcess();
    }

    private void doOfficeSchemeProcess() {
        // The literal is the receiver of equalsIgnoreCase, so a null host falls through to
        // finish() without an exception. The result stays at the platform default,
        // RESULT_CANCELED.
        if ("officesave".equalsIgnoreCase(host)) {
            // Click statistics are logged only for the save and open paths, before their fragment
            // starts.
            AceHelper.nClick(TAG, "cln", "officeup", null);
            saveProcess();
        } else if ("officebookmark".equalsIgnoreCase(host)) {
            bookmarkProcess();
        } else if ("officerecentpage".equalsIgnoreCase(host)) {
            recentPageProcess();
        } else if ("officeopen".equalsIgnoreCase(host)) {
            AceHelper.nClick(TAG, "cln", "officeattach", null);
            openProcess();
        } else {
            finish();
        }
    }

    private void saveProcess() {
        SchemeOfficeSaveFragment fragment = SchemeOfficeSaveFragment.newInstance();

        // The fragment is added by tag only, with no container, and pushed on the back stack so
        // that back navigation can pop it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, SchemeOfficeSaveFragment.TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void bookmarkProcess() {
        // Without the bundle there is no resourceno to send, so the activity closes silently, with
        // no toast.
        if (additionalInfo == null) {
            finish();
        } else {
            // The method selector comes from the intent itself, not from additionalInfo.
            String method = getIntent().getStringExtra("method");
            if (METHOD_GET.equalsIgnoreCase(method)) {
                requestGetBookmarkList();
            } else if (METHOD_SET.equalsIgnoreCase(method)) {
                String isBookmarkSet = getIntent().getStringExtra("isbookmarkset");
                // A null or empty flag is treated as a bad scheme parameter: a short toast is
                // shown and the activity closes.
                if (StringUtils.isEmpty(isBookmarkSet)) {
                    Toast.makeText(this, R.string.dialog_message_scheme_parameter, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (BOOKMARK_RESET.equalsIgnoreCase(isBookmarkSet)) {
                    requestResetBookmark();
                } else {
                    // Any other non-empty flag goes to set; the same string is read again there
                    // and turned into a boolean.
                    requestSetBookmark();
                }
            } else {
                Toast.makeText(this, R.string.dialog_message_scheme_parameter, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void requestGetBookmarkList() {
        HashMap<String, Object> params = new HashMap<>();
        // Bundle.getLong returns 0 when the key is absent, so a missing resourceno is sent as 0.
        params.put("resourceno", additionalInfo.getLong("resourceno"));
        // Owner and share fields are added only for a file shared by another user, as decided by
        // isShare.
        if (isShare()) {
            params.put("ownerid", additionalInfo.getString("ownerid"));
            params.put("owneridx", additionalInfo.getLong("owneridx"));
            params.put("shareno", additionalInfo.getLong("shareno"));
        }

        showProgress();

        BookmarkBO.requestGetBookmarkList(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();
                // The result must pass ApiHelper's NDRIVE check as an OfficeBookmark before the
                // cast below.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, result, OfficeBookmark.class)) {
                    OfficeBookmark bookmark = (OfficeBookmark) result;
                    if (bookmark.getResultValue() != null) {
                        OfficeBookmarkResult bookmarkResult = bookmark.getResultValue();
                        Intent data = new Intent();
                        // The page numbers go back under "bookmarklist", and the original
                        // additionalInfo goes with them so the caller can match the reply.
                        data.putExtra("bookmarklist", bookmarkResult.getPagenos());
                        data.putExtra("additionalinfo", additionalInfo);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                } else {
                    // A response that arrives but fails the check is shown as an NDRIVE error;
                    // dismissing that dialog ends the activity via onDialogClick.
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, result, 200);
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream inputStream) {
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, httpStatusCode, null);
            }

            @Override
            public void onCancel() {
                hideProgress();
                // A cancelled request ends the activity with RESULT_CANCELED rather than leaving
                // it open.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void requestSetBookmark() {
        // Setting bookmarks needs at least one page, so both a null array and an empty array are
        // rejected.
        int[] pageNos = getIntent().getIntArrayExtra("pagenos");
        if ((pageNos == null) || (pageNos.length <= 0)) {
            Toast.makeText(this, R.string.dialog_message_scheme_parameter, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The same isbookmarkset string that chose this path is converted with BooleanUtils and
        // then sent as the text true or false in the isSet pair.
        boolean isSet = BooleanUtils.toBoolean(getIntent().getStringExtra("isbookmarkset"));

        // A list of pairs is used instead of a map because pageno repeats: pages {3, 7} produce
        // the two pairs pageno=3 and pageno=7.
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("resourceno", Long.toString(additionalInfo.getLong("resourceno"))));
        params.add(new BasicNameValuePair("isSet", BooleanUtils.toStringTrueFalse(isSet)));

        // Pairs keep the array order, one pair per page number, duplicates included.
        for (int pageno : pageNos) {
            params.add(new BasicNameValuePair("pageno", Integer.toString(pageno)));
        }

        if (isShare()) {
            params.add(new BasicNameValuePair("ownerid", additionalInfo.getString("ownerid")));
            params.add(new BasicNameValuePair("owneridx", Long.toString(additionalInfo.getLong("owneridx"))));
            params.add(new BasicNameValuePair("shareno", Long.toString(additionalInfo.getLong("shareno"))));
        }

        showProgress();

        BookmarkBO.requestSetBookmarkList(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();

                // The set call is checked against BaseNDriveResult only; no payload is read, so
                // success returns RESULT_OK with no data.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, result, BaseNDriveResult.class)) {
                    BaseNDriveResult setBookmarkResult = (BaseNDriveResult) result;
                    if (setBookmarkResult != null) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, result, 200);
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream inputStream) {
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, httpStatusCode, null);
            }

            @Override
            public void onCancel() {
                hideProgress();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void requestResetBookmark() {
        // Only a null array is rejected here. An empty array passes, and the reset is then sent
        // with resourceno and no pageno pairs.
        int[] pageNos = getIntent().getIntArrayExtra("pagenos");
        if (pageNos == null) {
            Toast.makeText(this, R.string.dialog_message_scheme_parameter, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Unlike the set request, no isSet pair is added; the reset endpoint is chosen by the
        // BookmarkBO call itself.
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("resourceno", Long.toString(additionalInfo.getLong("resourceno"))));

        for (int pageno : pageNos) {
            params.add(new BasicNameValuePair("pageno", Integer.toString(pageno)));
        }

        if (isShare()) {
            params.add(new BasicNameValuePair("ownerid", additionalInfo.getString("ownerid")));
            params.add(new BasicNameValuePair("owneridx", Long.toString(additionalInfo.getLong("owneridx"))));
            params.add(new BasicNameValuePair("shareno", Long.toString(additionalInfo.getLong("shareno"))));
        }

        showProgress();

        BookmarkBO.requestResetBookmark(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, result, BaseNDriveResult.class)) {
                    BaseNDriveResult setBookmarkResult = (BaseNDriveResult) result;
                    if (setBookmarkResult != null) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, result, 200);
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream inputStream) {
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, httpStatusCode, null);
            }

            @Override
            public void onCancel() {
                hideProgress();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void recentPageProcess() {
        // Needs the same bundle as the bookmark path and closes silently without it.
        if (additionalInfo == null) {
            finish();

        } else {
            String method = getIntent().getStringExtra("method");
            // Recent page has only get and set; any other method value shows the parameter toast.
            if (METHOD_GET.equalsIgnoreCase(method)) {
                requestGetRecentPage();
            } else if (METHOD_SET.equalsIgnoreCase(method)) {
                requestSetRecentPage();
            } else {
                Toast.makeText(this, R.string.dialog_message_scheme_parameter, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void requestGetRecentPage() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("resourceno", additionalInfo.getLong("resourceno"));
        if (isShare()) {
            params.put("ownerid", additionalInfo.getString("ownerid"));
            params.put("owneridx", additionalInfo.getLong("owneridx"));
            params.put("shareno", additionalInfo.getLong("shareno"));
        }

        showProgress();

        BookmarkBO.requestGetRecentPage(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, result, OfficeRecentPage.class)) {
                    OfficeRecentPage recentPage = (OfficeRecentPage) result;
                    // A null response or null resultValue skips the result, so the progress is
                    // hidden but the activity stays open.
                    if ((recentPage != null) && (recentPage.getResultValue() != null)) {
                        OfficeRecentPageResult recentPageResult = recentPage.getResultValue();
                        Intent data = new Intent();
                        // The single page number goes back under "recentpage", together with the
                        // original additionalInfo.
                        data.putExtra("recentpage", recentPageResult.getPageno());
                        data.putExtra("additionalinfo", additionalInfo);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, result, 200);
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream inputStream) {
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, httpStatusCode, null);
            }

            @Override
            public void onCancel() {
                hideProgress();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void requestSetRecentPage() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("resourceno", additionalInfo.getLong("resourceno"));
        // A missing "pageno" extra falls back to 0, which is sent as is; the value is not checked.
        params.put("pageno", getIntent().getIntExtra("pageno", 0));
        if (isShare()) {
            params.put("ownerid", additionalInfo.getString("ownerid"));
            params.put("owneridx", additionalInfo.getLong("owneridx"));
            params.put("shareno", additionalInfo.getLong("shareno"));
        }

        showProgress();

        BookmarkBO.requestSetRecentPage(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();

                // As with bookmark set, success carries no data and only RESULT_OK is returned.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, result, BaseNDriveResult.class)) {
                    BaseNDriveResult setRecentPageResult = (BaseNDriveResult) result;
                    if (setRecentPageResult != null) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, result, 200);
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream inputStream) {
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, httpStatusCode, null);
            }

            @Override
            public void onCancel() {
                hideProgress();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * True only for a file shared by someone else. shareno must be above 0, ownerid must be
     * present, and ownerid must differ from the signed-in user id. Example: shareno 5, ownerid
     * "a", user "b" gives true, so the owner fields are sent. If ownerid equals the user's id it
     * gives false. Callers reach it only after additionalInfo was checked for null.
     */
    private boolean isShare() {
        String userId = UserPreferences.getInstance(getApplicationContext()).getUserId();
        String ownerId = additionalInfo.getString("ownerid");
        return (additionalInfo.getLong("shareno", 0) > 0) && (ownerId != null) && !ownerId.equals(userId);
    }

    private void openProcess() {
        // Same container-less, back-stacked fragment pattern as saveProcess, for the open action.
        SchemeOfficeOpenFragment fragment = SchemeOfficeOpenFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, SchemeOfficeOpenFragment.TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onDialogClick(DialogType dialogType, int which) {
        // The base handling runs first. Then any click on any dialog type ends this activity with
        // the custom result code 10000, so every error dialog is terminal.
        super.onDialogClick(dialogType, which);

        setResult(10000);
        finish();
    }

    @Override
    public void onBaseWorkDone() {
    }

    @Override
    public void onBaseWorkFailed() {
    }

    @Override
    public void setResultAndFinish(int resultCode, Intent data) {
        // With no data, the single-argument setResult is used, so the caller gets only the code
        // and no empty intent.
        if (data == null) {
            setResult(resultCode);
        } else {
            setResult(resultCode, data);
        }
        finish();
    }

    @Override
    public void onErrorDialog(int errorCode) {
        showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, null);
    }
}
