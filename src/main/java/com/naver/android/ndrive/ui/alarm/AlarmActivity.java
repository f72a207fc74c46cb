/*
 * Shows the signed-in user's alarm messages in a paged list and opens the screen each alarm points
 * to when tapped. Pages come from AlarmBO into messageList, the same list the AlarmAdapter draws,
 * and nextKey carries the paging position from one response to the next load-more request. A tap
 * marks the message read and then switches on its category id. Most branches parse query
 * parameters from the message URL and either start an activity directly or first fetch share or
 * album properties, showing an error or disconnect dialog when that fetch fails. Delete-one and
 * delete-all requests change messageList only after the server reports success.
 */
package com.naver.android.ndrive.ui.alarm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.AlarmConstants;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.bo.alarm.AlarmBO;
import com.naver.android.ndrive.data.bo.share.ShareBO;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.alarm.AlarmList;
import com.naver.android.ndrive.data.model.alarm.AlarmListResultValue;
import com.naver.android.ndrive.data.model.alarm.AlarmMessage;
import com.naver.android.ndrive.data.model.alarm.AlarmSimpleResponse;
import com.naver.android.ndrive.data.model.alarm.AlbumInfo;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.scheme.TogetherSchemeParams;
import com.naver.android.ndrive.data.model.share.ShareGetProperty;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.dialog.PaymentExpiredDeletedDialog;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.naver.android.ndrive.ui.folder.SharedFolderActivity;
import com.naver.android.ndrive.ui.folder.SharingFolderActivity;
import com.naver.android.ndrive.ui.folder.share.ShareFolderInfoActivity;
import com.naver.android.ndrive.ui.photo.album.AlbumImageActivity;
import com.naver.android.ndrive.ui.scheme.SchemeUtils;
import com.naver.android.ndrive.ui.widget.LoadMoreListView;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlarmActivity extends NDriveBaseActivity {

    private static final String TAG = NDriveBaseActivity.class.getSimpleName();
    /**
     * Page size sent with every list request, so each response adds at most 20 rows.
     */
    private static final int MAX_ALARM_MESSAGE_SIZE = 20;

    /**
     * Paging mode sent together with the last nextKey when the list asks for the page after the
     * rows already shown.
     */
    private static final String PAGING_MODE = "next";

    private LoadMoreListView listView;
    private AlarmAdapter alarmAdapter;
    /**
     * The same list instance is handed to AlarmAdapter in initViews, so every change here must be
     * followed by notifyDataSetChanged or a layout switch for the screen to match.
     */
    private ArrayList<AlarmMessage> messageList;
    private LinearLayout emptyLayout;
    /**
     * Paging key from the most recent list response; it stays null until the first page arrives,
     * and load-more does nothing while it is null or empty.
     */
    private String nextKey = null;

    /**
     * Query parameter names read from the URL carried by an alarm message.
     */
    public class AlarmURLParams {

        public static final String OWNER_ID = "ownerid";
        public static final String USER_ID = "userid";
        public static final String USER_IDX = "useridx";

        public static final String OWNER_IDX = "owneridx";
        public static final String ALBUM_ID = "albumId";
        public static final String TARGET_NO = "targetNo";
        public static final String MSG_NO = "msgNo";
        public static final String PATH = "path";
        public static final String SHARE_NO = "shareno";

        public static final String CMD = "cmd";
    }

    /**
     * Called by the adapter with the row index and the three values that identify the message on
     * the server.
     */
    public interface OnAlarmDeleteClickListener {
        public void onAlarmDeleteClick(int index, String serviceId, int catId, String messageTimeKey);
    }

    /**
     * Receives only responses that already passed ApiHelper.isSuccess; failures are turned into
     * dialogs by the request method before this is reached.
     */
    public interface SuccessHttpListener {
        public void onSuccess(Object response);
    }

    /**
     * Must run before initViews, because the adapter is built around this list instance.
     */
    private void initDatas() {
        messageList = new ArrayList<AlarmMessage>();
    }

    /**
     * Binds the list to the shared messageList and hooks up row taps, row deletes and load-more
     * paging.
     */
    private void initViews() {
        setContentView(R.layout.alarm_activity);

        emptyLayout = (LinearLayout) findViewById(R.id.noneLayout);
        listView = (LoadMoreListView) findViewById(R.id.alarm_listview);

        alarmAdapter = new AlarmAdapter(AlarmActivity.this, messageList);
        alarmAdapter.setOnAlarmDeleteClickListener(alarmDeleteClickListener);
        listView.setAdapter(alarmAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setLoadMoreLayout(this, R.layout.loading_more_layout);
        listView.setOnLoadMoreListener(onLoadMoreListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before initViews calls setContentView, which is
        // why it comes ahead of the init calls.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        initDatas();
        initActionBar();
        initViews();
    }

    /**
     * Runs once the base activity's setup succeeds: loads the first page and resets the stored
     * new-alarm badge count to zero.
     */
    @Override
    public void onBaseWorkDone() {
        NLog.d(TAG, "onBaseWorkDone");

        // Both paging values are null here, so the request asks for the first page and shows the
        // progress indicator.
        getAlarmList(null, null, true);

        // 뱃지 갯수 초기화
        final BadgePreferences badgePrefs = BadgePreferences.getInstance(getApplicationContext());
        badgePrefs.setNewAlarmCount(0);
    }

    @Override
    public void onBaseWorkFailed() {
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);

        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_confirmall_layout);

        actionbar.setTitleText(getResources().getString(R.string.alarm_title));
    }

    /**
     * Shown when there is at least one message; the confirm-all action is only offered while rows
     * are visible.
     */
    private void setAlarmListLayout() {
        listView.setVisibility(View.VISIBLE);
        actionbar.setVisibilityConfirmAll(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the list and the confirm-all action and shows the empty placeholder.
     */
    private void setEmptyLayout() {
        listView.setVisibility(View.GONE);
        actionbar.setVisibilityConfirmAll(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads one page of alarms. With no key and mode, the response replaces messageList; with
     * both, it is appended. For example, the first call loads 20 rows and stores nextKey, then
     * scrolling calls this with that key and "next", and the following 20 rows are added below.
     * Progress is shown only for the first load but hidden on every outcome.
     */
    public void getAlarmList(final String messageTimeKey, final String pagingMode, final boolean isFirst) {
        if (isFirst) {
            showProgress();
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageSize", MAX_ALARM_MESSAGE_SIZE);
        // Both values must be non-empty for paging parameters to be sent; if either is missing the
        // request is treated as a first-page load.
        if (StringUtils.isNotEmpty(messageTimeKey) && StringUtils.isNotEmpty(pagingMode)) {
            params.put("messageTimeKey", messageTimeKey);
            params.put("pagingMode", pagingMode);
        }

        AlarmBO.requestAlarmList(this, params, new HttpListener() {
            @Override public void onSuccess(Object response) {
                hideProgress();

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, AlarmList.class)) {
                    AlarmListResultValue resultValue = ((AlarmList) response).getResultvalue();
                    // Stored before the empty check, so an empty page still updates the key used
                    // by the next load-more.
                    nextKey = resultValue.getNextKey();

                    if (resultValue.getMessageList() != null && resultValue.getMessageList().size() > 0) {
                        setAlarmListLayout();

                        // Uses the same test as the request, so a first-page load clears old rows
                        // before adding, while a paged load keeps them.
                        if(StringUtils.isEmpty(messageTimeKey) || StringUtils.isEmpty(pagingMode)) {
                            messageList.clear();
                        }
                        messageList.addAll(resultValue.getMessageList());
                        alarmAdapter.notifyDataSetChanged();

                        // The server sends the has-more flag as a string; only the exact value
                        // "true" keeps the loading footer visible.
                        if ("true".equals(resultValue.getNext())) {
                            listView.showLoadMoreLayout();
                        } else {
                            listView.hideLoadMoreLayout();
                        }
                        listView.loadCompleted();
                    } else {
                        // An empty page leaves already-loaded rows in place; the empty layout
                        // appears only when nothing has been loaded at all.
                        if (messageList.isEmpty()) {
                            setEmptyLayout();
                        }
                    }
                }
            }

            // Errors and cancels only hide the progress indicator and leave the list as it was.
            @Override public void onError(int statusCode, InputStream errorStream) {
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        });
    }

    /**
     * Marks one message read on the server; every outcome of the response is ignored, so the tap
     * continues whether or not this succeeds.
     */
    private void requestAlarmReadSingle(String serviceId, int catId, String messageTimeKey) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("serviceId", serviceId);
        params.put("catId", catId);
        params.put("messageTimeKey", messageTimeKey);
        AlarmBO.requestAlarmReadSingle(this, params, new HttpListener() {
            @Override public void onSuccess(Object response) {
            }

            @Override public void onError(int statusCode, InputStream errorStream) {
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * Deletes every alarm; only on a successful response is the local list cleared and the empty
     * layout shown in place of the list.
     */
    private void requestAlarmDeleteAll() {
        AlarmBO.requestAlarmDeleteAll(this, new HttpListener() {
            @Override public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, AlarmSimpleResponse.class)) {
                    messageList.clear();
                    setEmptyLayout();
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {}

            @Override
            public void onCancel() {}
        });
    }

    /**
     * Deletes one alarm and, on success, removes the row by the index the adapter passed in. The
     * index is applied when the response arrives, so it refers to the row's position at the time
     * of the tap.
     */
    private void requestAlramDeleteSingle(final int position, String serviceId, int catId, String messageTimeKey) {
        showProgress();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("serviceId", serviceId);
        params.put("catId", catId);
        params.put("messageTimeKey", messageTimeKey);
        AlarmBO.requestAlarmDeleteSingle(this, params, new HttpListener() {
            @Override public void onSuccess(Object response) {
                hideProgress();

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, AlarmSimpleResponse.class)) {
                    // Removing the last row switches to the empty layout; otherwise the adapter is
                    // refreshed.
                    messageList.remove(position);
                    if (messageList.size() == 0) {
                        setEmptyLayout();
                    } else {
                        setAlarmListLayout();
                        alarmAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        });
    }

    /**
     * A missing or empty owner id counts as the current user, so isOwner(null) and isOwner("") are
     * true, and any other value must equal the stored user id exactly.
     */
    private boolean isOwner(String ownerId) {
        final String userId = UserPreferences.getInstance(this).getUserId();
        return StringUtils.isEmpty(ownerId) || ownerId.equals(userId);
    }

    /**
     * Opens share details for a folder. For the owner, the user id and index from the URL are sent
     * with an empty sub path; for anyone else, the owner's id, index and sub path are sent. The
     * activity starts only after the property request succeeds.
     */
    private void startShareInfoActivity(final String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        final Uri uri = Uri.parse(url);

        final String ownerId = uri.getQueryParameter(AlarmURLParams.OWNER_ID);
        final boolean isOwner = isOwner(ownerId);

        if (isOwner) {
            final String userId = uri.getQueryParameter(AlarmURLParams.USER_ID);
            final String userIdx = uri.getQueryParameter(AlarmURLParams.USER_IDX);
            final String shareNo = uri.getQueryParameter(AlarmURLParams.SHARE_NO);
            requestShareGetProperty(userId, userIdx, shareNo, "", new SuccessHttpListener() {
                @Override
                public void onSuccess(Object response) {
                    Intent intent = new Intent(AlarmActivity.this, ShareFolderInfoActivity.class);

                    ShareGetProperty property = (ShareGetProperty) response;
                    intent = getShareInfo(intent, property, userId, userIdx, shareNo);
                    startActivity(intent);
                }
            });
        } else {
            final String ownerIdx = uri.getQueryParameter(AlarmURLParams.OWNER_IDX);
            final String shareNo = uri.getQueryParameter(AlarmURLParams.SHARE_NO);
            final String subPath = uri.getQueryParameter(AlarmURLParams.PATH);
            requestShareGetProperty(ownerId, ownerIdx, shareNo, subPath, new SuccessHttpListener() {
                @Override
                public void onSuccess(Object response) {
                    Intent intent = new Intent(AlarmActivity.this, ShareFolderInfoActivity.class);

                    ShareGetProperty property = (ShareGetProperty) response;
                    intent = getShareInfo(intent, property, ownerId, ownerIdx, shareNo);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns the last segment of a slash-separated path: "/a/b" splits to ["", "a", "b"] and
     * gives "b", "a/b/" gives "b" because split drops trailing empties, and "abc" or "/" come back
     * unchanged since their split has fewer than two parts.
     */
    public static String getFolderName(String folderPath) {
        final String [] value = folderPath.split("\\/");
        return value.length > 1 ? value[value.length-1] : folderPath;
    }

    /**
     * Fills share-detail extras from a property response. share_name is the href without one
     * leading slash, so "/Photos" becomes "Photos", and path is "" when the response has no sub
     * path. shareNo must be a decimal number, since Long.valueOf throws NumberFormatException
     * otherwise.
     */
    private Intent getShareInfo(Intent intent, ShareGetProperty response, String ownerId, String ownerIdx, String shareNo) {
        final boolean isOwner = isOwner(ownerId);
        intent.putExtra("root_path", response.getHref());
        if (StringUtils.isNotEmpty(response.getSubpath())) {
            intent.putExtra("path", response.getSubpath());
        } else {
            intent.putExtra("path", "");
        }
        intent.putExtra("share_name" , StringUtils.removeStart(response.getHref(), "/"));
        intent.putExtra("share_no", Long.valueOf(shareNo));
        // The owner's id and index come from the stored user, while a non-owner's come from the
        // arguments plus the owner IDC number from the response.
        if (isOwner) {
            intent.putExtra("owner", true);
            intent.putExtra("owner_id", UserPreferences.getInstance(this).getUserId());
            intent.putExtra("owner_idx", UserPreferences.getInstance(this).getUserIdx());
        } else {
            intent.putExtra("owner", false);
            intent.putExtra("owner_id", ownerId);
            intent.putExtra("owner_idx", ownerIdx);
            intent.putExtra("owner_idc", response.getOwnerIdcNum());
        }

        return intent;
    }

    /**
     * Opens the folder an alarm refers to. The owner goes straight to the sharing folder screen
     * built from the URL with no request; anyone else needs the share property first.
     */
    private void startUpdateFolderActivity(final String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        final Uri uri = Uri.parse(url);
        final String ownerId = uri.getQueryParameter(AlarmURLParams.OWNER_ID);
        final boolean isOwner = isOwner(ownerId);

        if (isOwner) {
            startUpdateShareToActivity(uri);
        } else {
            final String ownerIdx = uri.getQueryParameter(AlarmURLParams.OWNER_IDX);
            final String shareNo = uri.getQueryParameter(AlarmURLParams.SHARE_NO);
            final String subPath = uri.getQueryParameter(AlarmURLParams.PATH);
            requestShareFolderProperty(ownerId, ownerIdx, shareNo, subPath, false);
        }
    }

    /**
     * Fetches share properties and opens the shared folder on success. On a failed result it
     * retries once from the share root, so a sub path like "/docs" that fails is retried as "/"
     * with retry set, and only a second failure reaches the dialogs.
     */
    private void requestShareFolderProperty(final String ownerId, final String ownerIdx, final String shareNo, final String subPath, final boolean retry) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ownerid", ownerId);
        params.put("owneridx", ownerIdx);
        params.put("shareno", shareNo);
        params.put("subpath", subPath);

        ShareBO.requestShareGetProperty(this, params, new HttpListener() {
            @Override public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, ShareGetProperty.class)) {
                    ShareGetProperty property = (ShareGetProperty) response;
                    startUpdateShareFromActivity(property, ownerId, ownerIdx, shareNo);
                } else {
                    // retry once from the share root when the sub path fails
                    if (!retry && !"/".equals(subPath)) {
                        requestShareFolderProperty(ownerId, ownerIdx, shareNo, "/", true);
                        return;
                    }

                    // Reached when the root request itself failed, or when a retry already
                    // happened; an authorization failure shows the disconnect dialog and other
                    // codes show the generic error.
                    final int resultCode = ((ShareGetProperty) response).getResultCode();
                    if (resultCode == ApiResultCode.SHARE_AUTH_FAIL) {
                        showShareDisconnectDialog();
                    } else {
                        showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, resultCode);
                    }
                }
            }

            // Transport errors skip the retry and show the HTTP status code in the error dialog.
            @Override public void onError(int statusCode, InputStream errorStream) {
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * Same property request without a retry; success is passed on to the caller's listener,
     * failures end in the disconnect or error dialog here.
     */
    private void requestShareGetProperty(final String ownerId, final String ownerIdx, final String shareNo, final String subPath, final SuccessHttpListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ownerid", ownerId);
        params.put("owneridx", ownerIdx);
        params.put("shareno", shareNo);
        params.put("subpath", subPath);

        ShareBO.requestShareGetProperty(this, params, new HttpListener() {
            @Override public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, ShareGetProperty.class)) {
                    listener.onSuccess(response);
                } else {
                    final int resultCode = ((ShareGetProperty) response).getResultCode();
                    if (resultCode == ApiResultCode.SHARE_AUTH_FAIL) {
                        showShareDisconnectDialog();
                    } else {
                        showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, resultCode);
                    }
                }
            }

            @Override public void onError(int statusCode, InputStream errorStream) {
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * Owner branch of a folder alarm: all extras come from the URL and stored user, so no request
     * is made.
     */
    private void startUpdateShareToActivity(Uri uri) {
        Intent intent = new Intent(this, SharingFolderActivity.class);
        intent = getShareInfo(intent, uri, true);
        startActivity(intent);
    }

    /**
     * Opens the shared folder as a non-owner, using the server's sub path and href rather than
     * values from the alarm URL.
     */
    private void startUpdateShareFromActivity(ShareGetProperty response, String ownerId, String ownerIdx, String shareNo) {
        Intent intent = new Intent(this, SharedFolderActivity.class);
        intent.putExtra("path", response.getSubpath());
        intent.putExtra("share_no", Long.valueOf(shareNo));
        intent.putExtra("share_name" , StringUtils.removeStart(response.getHref(), "/"));
        intent.putExtra("owner", false);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("owner_idx", ownerIdx);
        intent.putExtra("owner_idc", response.getOwnerIdcNum());

        startActivity(intent);
    }

    /**
     * Marks the tapped message read before acting on it, then routes by category id; categories
     * not listed do nothing beyond the read request.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            final AlarmMessage message = messageList.get(position);

            final int catId = message.getCatId();
            requestAlarmReadSingle(message.getServiceId(), catId, message.getMessageTimeKey());

            switch (catId) {
                case AlarmConstants.SHARE_ACCEPT:
                    AceHelper.nClick(AlarmActivity.class.getSimpleName(), "alt", "invact", null);
                    // falls through to open the updated folder
                case AlarmConstants.AUTHORITY_CHANGED:
                case AlarmConstants.AUTO_ACCEPT:
                case AlarmConstants.ACCEPT_DELAYED:
                case AlarmConstants.SHARE_FROM_AUTO_ACCEPT:
                    startUpdateFolderActivity(message.getUrl());
                    break;

                // Logs the rejection tap and then opens share details the same way as comment
                // alarms.
                case AlarmConstants.SHARE_REJECT:
                    AceHelper.nClick(AlarmActivity.class.getSimpleName(), "alt", "invrjt", null);
                    startShareInfoActivity(message.getUrl());
                    break;

                // Opens share details unless the alarm URL's cmd is acceptShareFolder.
                case AlarmConstants.SHARE_DISCONNECT:
                    shareDisconnect(message.getUrl());
                    break;

                case AlarmConstants.ITEM_UPDATED:
                case AlarmConstants.ITEMS_UPDATED:
                case AlarmConstants.ITEM_MOVED:
                case AlarmConstants.ITEMS_MOVED:
                case AlarmConstants.ITEM_RENAMED:
                case AlarmConstants.ITEM_DELETED:
                case AlarmConstants.ITEMS_DELETED:
                case AlarmConstants.FOLDER_URL_EXPIRE_ALARM:
                case AlarmConstants.FOLDER_URL_EXPIRED:
                case AlarmConstants.SHARE_FROM_UPDATE_CANCEL:
                    startUpdateFolderActivity(message.getUrl());
                    break;

                case AlarmConstants.NEW_COMMENT:
                case AlarmConstants.RE_COMMENTED:
                    startShareInfoActivity(message.getUrl());
                    break;

                // All payment and expiry reminders open the same upgrade-space page.
                case AlarmConstants.PAID_ITEM_EXPIRE_ALARM:
                case AlarmConstants.PAID_ITEM_EXPIRED:
                case AlarmConstants.PAID_ITEM_EXPIRED_FILE_DELETE_ALARM:
                case AlarmConstants.REGULAR_PAYMENT_ALARM:
                case AlarmConstants.REGULAR_PAYMENT_PAID:
                case AlarmConstants.REGULAR_PAYMENT_FAILED:
                    SpaceUtils.openUpgradeSpaceUrl(AlarmActivity.this);
                    break;

                // Builds the deleted-files dialog from the murl query values expiredate and
                // deletedate in yyyy-MM-dd form. A missing murl, a missing date, or a date that
                // fails to parse ends the tap silently.
                case AlarmConstants.PAID_ITEM_EXPIRED_FILE_DELETED: {
                    final String murl = message.getMurl();

                    if (StringUtils.isEmpty(murl)) {
                        return;
                    }

                    Uri uri = Uri.parse(murl);

                    final String expireDateString = uri.getQueryParameter("expiredate");
                    final String deletedDateString = uri.getQueryParameter("deletedate");

                    if (StringUtils.isEmpty(expireDateString) || StringUtils.isEmpty(deletedDateString)) {
                        return;
                    }

                    Date expireDate = DateConverter.parseDate(expireDateString, Locale.KOREA, "yyyy-MM-dd");
                    Date deletedDate = DateConverter.parseDate(deletedDateString, Locale.KOREA, "yyyy-MM-dd");

                    if (expireDate == null || deletedDate == null) {
                        return;
                    }

                    // Space figures are the values last saved in settings preferences, not fetched
                    // again here.
                    SettingsPreferences pref = SettingsPreferences.getInstance(AlarmActivity.this);
                    long usedSpace = pref.getUsedSpace();
                    long totalSpace = pref.getTotalSpace();

                    final PaymentExpiredDeletedDialog dialog = PaymentExpiredDeletedDialog.newInstance(expireDate, deletedDate, usedSpace, totalSpace);
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "PaymentExpiredDialog");
                    break;
                }

                // Auto-upload alarms open the user's own folder at the path given in the URL.
                case AlarmConstants.AUTO_UPLOAD: {
                    startFileExporeActivity(message.getUrl());
                    break;
                }

                // Album share disconnects need no request; the disconnect dialog is shown
                // directly.
                case AlarmConstants.ALBUM_SHARE_DISCONNECT: {
                    showShareDisconnectDialog();
                    break;
                }

                // Together invitations use murl rather than url.
                case AlarmConstants.INVITE_TOGETHER: {
                    startTogetherActivity(message.getMurl());
                    break;
                }

                // New photos and album comments both look up the album before opening it.
                case AlarmConstants.ALBUM_ADD_PHOTO: {
                    startAlbumActivity(message.getUrl());
                    break;
                }

                case AlarmConstants.ALBUM_NEW_COMMENT:
                case AlarmConstants.ALBUM_NEW_RE_COMMENTED: {
                    startAlbumShareActivity(message.getUrl());
                    break;
                }

                // Opens murl in the in-app browser. The tap does nothing when murl is null.
                case AlarmConstants.PHOTO_NEW_COMMENT:
                case AlarmConstants.PHOTO_NEW_RE_COMMENTED: {
                    if (message.getMurl() != null) {
                        startBrowserActivity(message.getMurl());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Public because request callbacks in this screen also use it when the server reports a share
     * authorization failure.
     */
    public void showShareDisconnectDialog() {
        showDialog(DialogType.NonvalidatedAlarm);
    }

    /**
     * Looks up the album named by the URL's albumId and opens its images; if the returned info
     * fails invalidateAlarm, the disconnect dialog is shown instead. Responses that are not
     * AlbumInfo are ignored.
     */
    private void startAlbumShareActivity(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        final Uri uri = Uri.parse(url);
        final String albumId = uri.getQueryParameter(AlarmURLParams.ALBUM_ID);
        final String path = uri.getQueryParameter(AlarmURLParams.PATH);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("albumId", albumId);
        AlarmBO.requestAlbumShareInfo(this, params, new HttpListener() {
            @Override public void onSuccess(Object response) {
                if (response instanceof AlbumInfo) {
                    AlbumInfo albumInfo = (AlbumInfo) response;
                    if (albumInfo != null) {
                        if(invalidateAlarm(albumInfo)) {
                            showShareDisconnectDialog();
                        } else {
                            AlbumImageActivity.startActivity(AlarmActivity.this, getPhotoAlbum(albumInfo));
                        }
                    }
                }
            }

            @Override public void onError(int statusCode, InputStream errorStream) {
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * Handles a group invitation: parses the murl into scheme parameters, prepares a splash intent
     * that starts a new task and clears the top, and sends the participate request. Success starts
     * the prepared intent and closes this screen; failure only closes this screen.
     */
    private void startTogetherActivity(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final Uri uri = Uri.parse(url);
        String host = "together";
        final TogetherSchemeParams params = SchemeUtils.parseTogetherUri(uri);
        TogetherNphotoApiClient client = new TogetherNphotoApiClient(this, TogetherNphotoApis.class);
        Intent intent = new Intent(AlarmActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When the landing activity for this host differs from the splash screen, its class name
        // is passed so the splash screen can continue to it.
        Class<?> clazz = SchemeUtils.getViewLandingActivity(host);
        if( clazz != SplashActivity.class ) {
            intent.putExtra("add_next_activity", clazz.getName());
        }
        intent = SchemeUtils.setViewIntentExtra(intent,host);
        intent.putExtra("coverUrl", params.getCoverURL());
        intent.putExtra("groupName", params.getGroupTitle());
        intent.putExtra("groupId", params.getGroupId());
        // The anonymous callback can capture only a final variable, and intent was reassigned
        // above.
        final Intent finalIntent = intent;

        client.sendParticipateGroup(params.getKey(), params.getGroupId(), params.getFrom(), new Callback<BaseNPhotoResult>() {
            @Override
            public void success(BaseNPhotoResult baseNPhotoResult, Response response) {
                AlarmActivity.this.startActivity(finalIntent);
                AlarmActivity.this.finish();
            }

            @Override
            public void failure(RetrofitError error) {
                AlarmActivity.this.finish();
            }
        });
    }

    /**
     * Same lookup and checks as startAlbumShareActivity, used for new-photo alarms.
     */
    private void startAlbumActivity(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        final Uri uri = Uri.parse(url);
        final String albumId = uri.getQueryParameter(AlarmURLParams.ALBUM_ID);
        final String path = uri.getQueryParameter(AlarmURLParams.PATH);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("albumId", albumId);
        AlarmBO.requestAlbumShareInfo(this, params, new HttpListener() {
            @Override public void onSuccess(Object response) {
                if (response instanceof AlbumInfo) {
                    AlbumInfo albumInfo = (AlbumInfo) response;
                    if (albumInfo != null) {
                        if(invalidateAlarm(albumInfo)) {
                            showShareDisconnectDialog();
                        } else {
                            AlbumImageActivity.startActivity(AlarmActivity.this, getPhotoAlbum(albumInfo));
                        }
                    }
                }
            }

            @Override public void onError(int statusCode, InputStream errorStream) {
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * Returns true when the album info is unusable: an empty owner id or album name, album id 0,
     * or owner index -1. For example, info with id 0 shows the disconnect dialog instead of the
     * album.
     */
    private boolean invalidateAlarm(AlbumInfo info) {
        return !StringUtils.isNotEmpty(info.getOwnerId()) ||
               !StringUtils.isNotEmpty(info.getAlbumName()) ||
               info.getAlbumId() == 0 ||
               info.getOwnerIdx() == -1;
    }

    /**
     * Opens the URL in the in-app browser and passes the app name as appID.
     */
    private void startBrowserActivity(String url) {
        Intent intent = new Intent(AlarmActivity.this, MiniWebBrowser.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("appID", NDriveConstants.getAppName());
        startActivity(intent);
    }

    /**
     * Copies only id, name and share type, which is all AlbumImageActivity receives here.
     */
    private PhotoAlbum getPhotoAlbum(AlbumInfo info) {
        PhotoAlbum item = new PhotoAlbum();
        item.setAlbumId(info.getAlbumId());
        item.setAlbumName(info.getAlbumName());
        item.setShareType(info.getShareType());

        return item;

    }

    /**
     * The path comes straight from the URL and is passed as null when the parameter is absent.
     */
    private void startFileExporeActivity(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        final Uri uri = Uri.parse(url);
        final String path = uri.getQueryParameter(AlarmURLParams.PATH);

        Intent intent = new Intent(this, MyFolderActivity.class);
        intent.putExtra("path",path);
        startActivity(intent);
    }

    /**
     * Row delete taps go straight to the single-delete request with the row index.
     */
    private final OnAlarmDeleteClickListener alarmDeleteClickListener = new OnAlarmDeleteClickListener() {
        @Override public void onAlarmDeleteClick(final int position, String serviceId, int catId, String messageTimeKey) {
            requestAlramDeleteSingle(position, serviceId, catId, messageTimeKey);
        }
    };

    /**
     * Asks for the next page only while the last response supplied a key, so an empty nextKey ends
     * paging.
     */
    private final LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (StringUtils.isNotEmpty(nextKey)) {
                getAlarmList(nextKey, PAGING_MODE, false);
                NLog.d(TAG, "OnLoadMoreListener");
            }
        }
    };

    /**
     * Opens share details for a disconnected share, always sending the URL's userid and useridx
     * with an empty sub path. A URL whose cmd is acceptShareFolder is ignored.
     */
    private void shareDisconnect(final String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        final Uri uri = Uri.parse(url);
        final String cmd = uri.getQueryParameter("cmd");

        if ("acceptShareFolder".equals(cmd)) {
            return;
        }

        final String userId = uri.getQueryParameter(AlarmURLParams.USER_ID);
        final String userIdx = uri.getQueryParameter(AlarmURLParams.USER_IDX);
        final String shareNo = uri.getQueryParameter(AlarmURLParams.SHARE_NO);
        requestShareGetProperty(userId, userIdx, shareNo, "", new SuccessHttpListener() {
            @Override
            public void onSuccess(Object response) {
                Intent intent = new Intent(AlarmActivity.this, ShareFolderInfoActivity.class);

                ShareGetProperty property = (ShareGetProperty) response;
                intent = getShareInfo(intent, property, userId, userIdx, shareNo);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds share-folder extras from the alarm URL alone. The URL must carry a numeric shareno,
     * since Long.valueOf throws NumberFormatException otherwise. Owner identity comes from the
     * stored user, and a non-owner's from the URL's ownerid and owneridx.
     */
    private Intent getShareInfo(Intent intent, Uri uri, boolean isOwner) {
        final String path = uri.getQueryParameter(AlarmURLParams.PATH);
        final String shareNo = uri.getQueryParameter(AlarmURLParams.SHARE_NO);
        intent.putExtra("path", path);
        intent.putExtra("share_no", Long.valueOf(shareNo));
        if (isOwner) {
            intent.putExtra("owner", true);
            intent.putExtra("owner_id", UserPreferences.getInstance(this).getUserId());
            intent.putExtra("owner_idx", UserPreferences.getInstance(this).getUserIdx());
        } else {
            intent.putExtra("owner", false);
            intent.putExtra("owner_id", uri.getQueryParameter(AlarmURLParams.OWNER_ID));
            intent.putExtra("owner_idx", uri.getQueryParameter(AlarmURLParams.OWNER_IDX));
            final String ownerIdx = uri.getQueryParameter(AlarmURLParams.OWNER_IDX);
            intent.putExtra("owner_idc", ownerIdx);
        }
        return intent;
    }

    /**
     * Close acts as back; confirm-all sends the delete-all request at once, with no confirmation
     * step.
     */
    private final View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_close_button) {
                onBackPressed();
            } else if (v.getId() == R.id.actionbar_confirm_all_text) {
                requestAlarmDeleteAll();
            }
        }
    };

}
