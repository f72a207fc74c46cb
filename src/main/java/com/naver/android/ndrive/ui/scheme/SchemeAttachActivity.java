/*
 * Lets the user browse their own folders, shared folders and group folders, check files, and
 * return the selection to the calling app as an activity result. onCreate reads the
 * AttachSchemeParams extra and builds the views. onBaseWorkDone then picks the first list from the
 * user's folder permissions. Each navigation step sets itemType, fetchPath, shareNo and the owner
 * fields, then calls loadDataWithFetcher. That method reuses or creates a fetcher in the
 * process-wide ItemFetchManager and binds it to the adapter. onComplete checks the checked items
 * against the count and size limits, then either downloads them to temp files, requests an access
 * token, or returns file infos directly.
 */
package com.naver.android.ndrive.ui.scheme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.bo.scheme.SchemeBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.FetchConstants.SortType;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager.ItemType;
import com.naver.android.ndrive.data.fetcher.folder.GroupDomainItemFetcher;
import com.naver.android.ndrive.data.fetcher.folder.SharedRootFolderItemFetcher;
import com.naver.android.ndrive.data.fetcher.scheme.MyFolderExtensionItemFetcher;
import com.naver.android.ndrive.data.fetcher.scheme.SharedFolderExtensionItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.GetSharedFolderListCount;
import com.naver.android.ndrive.data.model.scheme.AttachSchemeParams;
import com.naver.android.ndrive.data.model.scheme.G2NGetAuthTokenResult;
import com.naver.android.ndrive.data.model.scheme.G2NGetAuthTokenResultValue;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DownloadTempFileActionHelper;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.SortPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.common.SortOptionsPopupWindow;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.ndrive.utils.TempFileUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * A per-item resource type marks the synthetic entries; the item click handler sends them to the
 * root lists instead of treating them as ordinary folders.
 */
public class SchemeAttachActivity extends NDriveBaseActivity {

    public static final String TAG = SchemeAttachActivity.class.getSimpleName();

    /**
     * Resource type markers put on the synthetic PropStat entries in addItems; onItemClickListener
     * compares against them to open the shared root list or the group domain list.
     */
    protected static final String RESOURCE_TYPE_ROOT_SHARE_FOLDER = "root_share";
    protected static final String RESOURCE_TYPE_ROOT_GROUP_FOLDER = "root_works";

    /**
     * Both start true and are overwritten in onBaseWorkDone from UserPreferences. They decide
     * which synthetic entries are added, which list opens first, and whether the root lists can go
     * up to my root folder.
     */
    private boolean isFolderUser = true;
    private boolean isGroupFolderUser = true;

    private AttachSchemeParams schemeParams;
    private SchemeAttachAdapter adapter;

    /**
     * itemType, fetchPath and shareNo together form the key used to look up a cached fetcher in
     * ItemFetchManager. Every navigation step updates them before calling loadDataWithFetcher.
     */
    private ItemType itemType = ItemType.MY_FOLDER_EXTENSION;
    private String fetchPath = "/";

    /**
     * Starts as NameAsc. initSort replaces it with the saved preference, and the sort popup
     * replaces it at runtime. loadDataWithFetcher compares it with the fetcher's sort to decide
     * whether items must be refetched.
     */
    protected SortType fetchSortType = SortType.NameAsc;
    /**
     * Owner identity of the open shared or group folder. It is copied from the fetcher when a
     * folder is entered and cleared by initShareData when going back to a root list; shareNo stays
     * 0 for my folder views.
     */
    private long shareNo;
    private String ownerId;
    private String ownerIdx;
    private String ownerIdc;

    private TextView emptyText;
    private BaseItemFetcher<PropStat> fetcher;
    private ListView listview;

    private ImageView upImage;
    private TextView folderNameText;
    private Button completeButton;
    private LinearLayout upLayout;

    private String shareName;
    private String ownerName;
    private String ownership;
    /**
     * Synthetic "Group folder" and "Shared folder" root entries, preloaded at the top of my root
     * folder list. The group entry is added before the shared-count request and the shared entry
     * only after its reply, so the group entry comes first.
     */
    private ArrayList<PropStat> addItems = new ArrayList<>();

    private CustomSwipeRefreshLayout refreshLayout;

    /**
     * Milliseconds to wait before checking whether to show the banner (2000), and the duration in
     * milliseconds of the banner slide animations (500).
     */
    private static final int HANDLER_DELAY = 2000;
    private static final int BANNER_UP_DELAY = 500;
    private TextView bannerBarUppereText;
    private TextView bannerBarLowerText;
    private ViewGroup bannerXButton;
    private ViewGroup bannerEntire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getWindow().requestFeature must come before setContentView, as the platform requires.
        // initIntent runs before initViews because the adapter is built with schemeParams.
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.scheme_attach_activity);

        initIntent(getIntent());
        initViews();
        initActionBar();
        initSort();
    }

    @Override
    public void onBaseWorkDone() {
        // There are three start paths. A folder user gets the synthetic entries, and the list
        // loads only when the shared-count request answers. A user with neither permission sees a
        // dialog whose only button closes the activity. A group-only user opens the group domain
        // list directly.
        isFolderUser = UserPreferences.getInstance(getApplicationContext()).isFolderUser();
        isGroupFolderUser = UserPreferences.getInstance(getApplicationContext()).isGroupFolderUser();
        if (isFolderUser) {
            addGroupFolderItem();
            requestSharedFolderListCount();
        } else if(!isGroupFolderUser){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getApplication().getString(R.string.alarm_title));
            // The message is first built with an empty argument and then replaced by a
            // configuration-specific argument when either config check passes.
            builder.setMessage(Html.fromHtml(getApplication().getString(R.string.dialog_message_use_only_storage_folder, "")));
            if(NDriveConfig.isNCS()) {
                builder.setMessage(Html.fromHtml(getApplication().getString(R.string.dialog_message_use_only_storage_folder, "NCS")));
            } else if(NDriveConfig.isNaverWorks()) {
                builder.setMessage(Html.fromHtml(getApplication().getString(R.string.dialog_message_use_only_storage_folder, "Works")));
            }
            builder.setPositiveButton(R.string.dialog_button_ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            itemType = ItemType.GROUP_DOMAIN_FOLDER;
            fetchPath = "/";

            loadDataWithFetcher();
        }
        // The space banner check runs only for this build configuration, and it is scheduled
        // HANDLER_DELAY ms later.
        if(NDriveConfig.isNaver()) {
            checkSpaceBanner();
        }
    }

    private void checkSpaceBanner() {
        // Any pending message 0 is removed first, so repeated calls restart the 2000 ms delay
        // instead of queueing several banner checks.
        if(checkSpaceHandler.hasMessages(0)) {
            checkSpaceHandler.removeMessages(0);
        }

        Message msg = checkSpaceHandler.obtainMessage();
        msg.what = 0;
        checkSpaceHandler.sendMessageDelayed(msg, HANDLER_DELAY);
    }

    /**
     * Runs on the main thread after the delay. The banner slides from its hidden offset to
     * translationY 0 only when the stored show flag is on and SpaceUtils agrees. Tapping the
     * banner's X button clears that flag.
     */
    protected Handler checkSpaceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Context appContext = getApplicationContext();
            boolean isShow = SettingsPreferences.getInstance(appContext).getShow1TbBannerAttach();
            if (isShow && SpaceUtils.isShowQuantityBanner(appContext)) {
                bannerEntire.animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(BANNER_UP_DELAY).setListener(null);
                bannerEntire.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onBaseWorkFailed() {
    }

    private void initViews() {
        // Pull-to-refresh starts enabled. The scroll listener below then turns it on and off
        // depending on whether the list is at its top.
        refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setEnabled(true);

        upLayout = (LinearLayout) findViewById(R.id.scheme_attach_up_layout);
        upLayout.setOnClickListener(onClickListener);
        upImage = (ImageView) findViewById(R.id.scheme_attach_up_image);

        folderNameText = (TextView) findViewById(R.id.scheme_attach_folder_name_text);
        adapter = new SchemeAttachAdapter(this, schemeParams);
        listview = (ListView) findViewById(R.id.scheme_attach_listview);
        listview.setOnItemClickListener(onItemClickListener);
        listview.setAdapter(adapter);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list leaves the refresh state unchanged. With no first child, the list
                // counts as being at the top.
                if (view != null && view.getCount() > 0) {
                    // pull-to-refresh only while the list is scrolled to the very top
                    boolean enable = (view.getFirstVisiblePosition() == 0);
                    if (enable) {
                        View firstChild = view.getChildAt(0);
                        enable = (firstChild != null) ? (firstChild.getTop() == view.getPaddingTop()) : true;
                    }

                    if (refreshLayout != null)
                        refreshLayout.setEnabled(enable);
                }
            }
        });

        completeButton = (Button) findViewById(R.id.scheme_attach_complete_button);
        completeButton.setOnClickListener(onClickListener);
        emptyText = (TextView) findViewById(R.id.scheme_attach_empty_text);

        // The banner starts moved up by upload_mode_layout_height, so it is off screen until
        // checkSpaceHandler animates it to 0. The X button animates it back to the same offset.
        int hideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);

        bannerEntire = (ViewGroup) findViewById(R.id.promotion_banner);
        bannerEntire.setY(-hideY);
        bannerEntire.setOnClickListener(onClickListener);

        bannerBarUppereText = (TextView)findViewById(R.id.upper_textview);
        bannerBarUppereText.setText(Html.fromHtml(getString(R.string.banner_upper_message)));

        bannerBarLowerText = (TextView)findViewById(R.id.lower_textview);
        bannerBarLowerText.setText(Html.fromHtml(getString(R.string.banner_lower_message)));

        bannerXButton = (ViewGroup) findViewById(R.id.banner_btn_x);
        bannerXButton.setOnClickListener(onClickListener);
    }

    private void initActionBar() {
        actionbar.initialize(this, onClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_sort_layout);
        actionbar.setTitleText(R.string.scheme_attach_title);
    }

    private void initSort() {
        // The stored value is the enum name written by onSortChanged through toString. An empty or
        // missing value keeps NameAsc.
        String sort = SortPreferences.getInstance(this).getFolderSort();
        if (StringUtils.isNotEmpty(sort))
            fetchSortType = SortType.valueOf(sort);
    }

    private void initIntent(Intent intent) {
        // Without the parcelable params the activity shows a toast and closes, because the
        // adapter, the limits and the result building all read schemeParams.
        if (intent != null) {
            schemeParams = intent.getParcelableExtra("attach_scheme_params");
            if (schemeParams == null) {
                Toast.makeText(this, R.string.dialog_message_scheme_parameter, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void addGroupFolderItem() {
        // The entry's href holds a display label, not a server path. The marker resource type is
        // what the click handler checks.
        if (isGroupFolderUser) {
            PropStat groupFolderStat = new PropStat();
            groupFolderStat.setHref(getString(R.string.find_folder_group_domain_folder));
            groupFolderStat.setResourceType(RESOURCE_TYPE_ROOT_GROUP_FOLDER);
            addItems.add(groupFolderStat);
        }
    }

    private void addSharedFolderItem() {
        if (isFolderUser) {
            PropStat sharedFolderStat = new PropStat();
            sharedFolderStat.setHref(getString(R.string.find_folder_share_root_folder));
            sharedFolderStat.setResourceType(RESOURCE_TYPE_ROOT_SHARE_FOLDER);
            addItems.add(sharedFolderStat);
        }
    }

    private void requestSharedFolderListCount() {
        // The shared entry is added only when the server reports at least one shared folder.
        // Success, failure and error each then call loadDataWithFetcher, so my root list loads
        // even if the count request fails; a cancelled request loads nothing.
        if (isFolderUser) {
            ShareFolderBO.requestGetSharedFolderListCount(this, new HttpListener() {
                @Override
                public void onSuccess(Object response) {
                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetSharedFolderListCount.class)) {
                        GetSharedFolderListCount list = (GetSharedFolderListCount) response;
                        int count = list.getCount();
                        if (count > 0) {
                            addSharedFolderItem();
                        }
                    } else {
                        int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
                        NLog.d(TAG, "resultCode == " + resultCode);
                    }
                    loadDataWithFetcher();
                }

                @Override
                public void onError(int errorCode, InputStream is) {
                    NLog.d(TAG, "errorCode == " + errorCode);
                    loadDataWithFetcher();
                }

                @Override
                public void onCancel() {
                }
            }, false);
        }
    }

    private void loadDataWithFetcher() {
        // The outgoing fetcher's check marks are cleared before it is dropped, so a selection does
        // not carry over when the user switches folders.
        if (fetcher != null) {
            fetcher.uncheckAll();
            fetcher = null;
            adapter.notifyDataSetChanged();
        }

        ItemFetchManager manager = ItemFetchManager.getInstance();
        NLog.d(TAG, "fetchType=%s, fetchPath=%s, shareNo=%s, hasFetcher=%s", itemType, fetchPath, shareNo, manager.hasFetcher(itemType, fetchPath, shareNo));
        // A cached fetcher already holds items, so the empty text is updated from its count right
        // away. A new fetcher updates the empty text later through onCountChange.
        if (manager.hasFetcher(itemType, fetchPath, shareNo)) {
            fetcher = (BaseItemFetcher<PropStat>) manager.getFetcher(itemType, fetchPath, shareNo);
            setEmptyView();
        } else {
            // The centre progress is shown only when the swipe-refresh indicator is not already
            // spinning.
            if (!refreshLayout.isRefreshing()) {
                showProgress();
            }
            switch (itemType) {
                case SHARED_ROOT_FOLDER:
                    fetcher = new SharedRootFolderItemFetcher();
                    break;
                case SHARED_FOLDER_EXTENSION:
                    fetcher = new SharedFolderExtensionItemFetcher(schemeParams);
                    fetcher.setSortType(fetchSortType);
                    // The shared and group extension fetchers get the same owner fields, differing
                    // only in the flag string passed to setShareInfo.
                    fetcher.setShareInfo(itemType, fetchPath, shareNo, "N", null, ownerName, ownerId, ownerIdx, ownerIdc, ownership);
                    break;
                case GROUP_DOMAIN_FOLDER:
                    fetcher = new GroupDomainItemFetcher();
                    break;
                case GROUP_FOLDER_EXTENSION:
                    fetcher = new SharedFolderExtensionItemFetcher(schemeParams);
                    fetcher.setSortType(fetchSortType);
                    fetcher.setShareInfo(itemType, fetchPath, shareNo, "F", null, ownerName, ownerId, ownerIdx, ownerIdc, ownership);
                    break;
                default:
                    fetcher = new MyFolderExtensionItemFetcher(schemeParams);
                    fetcher.setSortType(fetchSortType);
                    // My folder uses shareNo 0. The synthetic entries are preloaded only when this
                    // is my root folder "/" and at least one was added.
                    fetcher.setMyInfo(itemType, fetchPath, 0, "F", null);
                    // the group and shared folder root entries are listed at the top of my root folder
                    if ("/".equals(fetchPath) && (addItems.size() > 0)) {
                        fetcher.setPreloadedItems(addItems);
                    }
                    break;
            }
            // The new fetcher is registered in the manager, so returning to this folder later
            // reuses it instead of fetching again.
            manager.addFetcher(itemType, fetcher);
        }

        if (fetcher != null) {
            fetcher.setCallback(onFetchCallback);
            // After a sort change, the fetcher's items are dropped and its sort is updated, so the
            // adapter refills in the new order.
            if (fetchSortType != fetcher.getSortType()) {
                fetcher.removeAll();
                fetcher.setSortType(fetchSortType);
            }
        }

        if (adapter != null) {
            adapter.setItemFetcher(fetcher);
        }

        setViewsStatus();
    }

    private void setEmptyView() {
        if(fetcher.getItemCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void setViewsStatus() {
        // The up arrow is hidden only at my root folder "/". The group domain case below also
        // hides it for users without my folder, since they have nowhere to go up to.
        if (itemType == ItemType.MY_FOLDER_EXTENSION && "/".equals(fetchPath)) {
            upImage.setVisibility(View.GONE);
        } else {
            upImage.setVisibility(View.VISIBLE);
        }

        // The complete button is disabled in the two root lists and enabled in folder views, where
        // files can be checked.
        switch (itemType) {
            case SHARED_ROOT_FOLDER:
                folderNameText.setText(R.string.find_folder_share_root_folder);
                completeButton.setEnabled(false);
                break;
            case SHARED_FOLDER_EXTENSION:
            case GROUP_FOLDER_EXTENSION:
                // The name comes from the path: "/a/b/" becomes "/a/b" after removeEnd, then "b"
                // after getName. At the share root "/" the result is empty, so the share's name is
                // shown instead.
                String folderName = FilenameUtils.getName(StringUtils.removeEnd(fetchPath, "/"));
                if (StringUtils.isEmpty(folderName)) {
                    folderNameText.setText(NFileUtils.getLastPath(getApplicationContext(), shareName));
                } else {
                    folderNameText.setText(NFileUtils.getLastPath(getApplicationContext(), folderName));
                }
                completeButton.setEnabled(true);
                break;
            case GROUP_DOMAIN_FOLDER:
                folderNameText.setText(R.string.find_folder_group_domain_folder);
                completeButton.setEnabled(false);
                if(!isFolderUser) {
                    upImage.setVisibility(View.GONE);
                }
                break;
            default:
                folderNameText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
                completeButton.setEnabled(true);
                break;
        }
    }

    /**
     * Returns true when it moved up and reloaded. False makes onBackPressed close the activity.
     * The root lists return to my root only for folder users. At the top of a share or group
     * folder, the view goes back to its root list and the owner data is reset.
     */
    private boolean moveToParent() {
        switch (itemType) {
            case SHARED_ROOT_FOLDER:
            case GROUP_DOMAIN_FOLDER:
                if (isFolderUser) {
                    itemType = ItemType.MY_FOLDER_EXTENSION;
                    fetchPath = "/";
                    shareName = null;
                    loadDataWithFetcher();
                    return true;
                }
                break;
            case SHARED_FOLDER_EXTENSION:
                if (StringUtils.equals("/", fetcher.getPath())) {
                    itemType = ItemType.SHARED_ROOT_FOLDER;
                    fetchPath = "/";
                    initShareData();
                    loadDataWithFetcher();
                    return true;
                } else {
                    fetchPath = getParentPath();
                    loadDataWithFetcher();
                    return true;
                }
            case GROUP_FOLDER_EXTENSION:
                if (StringUtils.equals("/", fetcher.getPath())) {
                    itemType = ItemType.GROUP_DOMAIN_FOLDER;
                    fetchPath = "/";
                    initShareData();
                    loadDataWithFetcher();
                    return true;
                } else {
                    fetchPath = getParentPath();
                    loadDataWithFetcher();
                    return true;
                }
            default:
                if (fetcher != null && !StringUtils.equals("/", fetcher.getPath())) {
                    itemType = ItemType.MY_FOLDER_EXTENSION;
                    fetchPath = getParentPath();
                    loadDataWithFetcher();
                    return true;
                }
                break;
        }
        // Reached only when there is no parent. The cached extension fetchers are cleared so a
        // later visit refetches fresh listings.
        clearItemFetchers();
        return false;
    }

    private void initShareData() {
        ownerId = null;
        ownerIdx = null;
        ownerIdc = null;
        shareNo = 0;
        ownerName = null;
        ownership = null;
    }

    private String getParentPath() {
        // Strips the last segment together with its trailing slash: "/a/b/" gives "/a/", and "/a/"
        // gives "/". A path without a trailing slash does not match the pattern and is returned
        // unchanged.
        String parentPath = StringUtils.removePattern(fetcher.getPath(), "[^/]+/$");
        return parentPath;
    }

    @Override
    public void onBackPressed() {
        if (!moveToParent()) {
            super.onBackPressed();
        }
    }

    private void doSort() {
        SortOptionsPopupWindow sortOptionsPopupWindow = new SortOptionsPopupWindow();
        SortOptionsPopupWindow.OnSortSelected listener = new SortOptionsPopupWindow.OnSortSelected() {
            @Override
            public void onSortTypeSelected(SortType sortType) {
                // The new sort is saved and the list reloaded before the click statistic is
                // logged. Each listed type sends its own code.
                fetchSortType = sortType;
                onSortChanged();
                switch (fetchSortType) {
                    case NameAsc:
                        AceHelper.nClick(TAG, "srt", "nameasc", null);
                        break;
                    case NameDesc:
                        AceHelper.nClick(TAG, "srt", "namedsc", null);
                        break;
                    case SizeAsc:
                        AceHelper.nClick(TAG, "srt", "sizeasc", null);
                        break;
                    case SizeDesc:
                        AceHelper.nClick(TAG, "srt", "sizedsc", null);
                        break;
                    case TypeAsc:
                        AceHelper.nClick(TAG, "srt", "type", null);
                        break;
                    case DateAsc:
                        AceHelper.nClick(TAG, "srt", "dateasc", null);
                        break;
                    case DateDesc:
                        AceHelper.nClick(TAG, "srt", "datedsc", null);
                        break;
                }
            }
        };
        sortOptionsPopupWindow.showPopup(this, fetchSortType, listener, true);
    }

    private void onSortChanged() {
        // The saved enum name is read back by initSort. loadDataWithFetcher then sees that the
        // fetcher's sort differs and drops its items.
        SortPreferences.getInstance(getApplicationContext()).setFolderSort(fetchSortType.toString());
        showProgress(true);
        loadDataWithFetcher();
    }

    private void onComplete() {
        // The count limit is checked before the size limit. Either failure shows a dialog and
        // stops here without returning a result.
        if (fetcher == null) {
            return;
        }

        if (checkMaxFileCount() || checkMaxFilesize()) {
            return;
        }

        // There are three result routes: a local download to temp files, a token request when
        // authType is "0", or returning the user id, idc and file infos built from the checked
        // items.
        if (schemeParams.isLocalDownload()) {
            doDownload();
        } else {
            if ("0".equals(schemeParams.getAuthType())) {
                requestAuthToken();
            } else {
                Context appContext = getApplicationContext();
                UserPreferences userPreferences = UserPreferences.getInstance(appContext);
                String userId = userPreferences.getUserId();
                String userIdc = userPreferences.getUserIdc();
                String fileInfos = SchemeUtils.makeFileinfos(appContext, fetcher, schemeParams.getServiceType());

                Intent intent = new Intent();
                intent.putExtra("userId", userId);
                intent.putExtra("userIdc", userIdc);
                intent.putExtra("fileInfos", fileInfos);
                setResultOkAndFinish(intent);
            }
        }
    }

    private boolean checkMaxFileCount() {
        // The dialog receives the configured maximum count as a string.
        if (SchemeUtils.isExceedAttachmentCount(fetcher.getCheckedCount(), schemeParams.getMaxFilesCount())) {
            showDialog(DialogType.SchemeAttachExceedMaxCount, Integer.toString(schemeParams.getMaxFilesCount()));
            return true;
        }
        return false;
    }

    private boolean checkMaxFilesize() {
        // The dialog receives the maximum total size formatted by SpaceUtils as readable text.
        if (SchemeUtils.isExceedAttachmentTotalFileSize(fetcher.getCheckedItems(), schemeParams.getMaxTotalFilesSize())) {
            showDialog(DialogType.SchemeAttachExceedMaxTotalSize, SpaceUtils.getReadableFileSize(schemeParams.getMaxTotalFilesSize()));
            return true;
        }
        return false;
    }

    private void doDownload() {
        // The temp-file helper downloads every checked item. onComplete counts the run as success
        // only when successCount equals the checked count; otherwise an unknown-error dialog is
        // shown and no result is set.
        showProgress(true);

        DownloadTempFileActionHelper helper = new DownloadTempFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onSuccess(PropStat item) {
            }

            @Override
            public void onError(PropStat item, int errorCode) {
                NLog.e(TAG, "onError(%s, %s)", item.getHref(), errorCode);
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
                // The result shape depends on the action that started the activity. VIEW returns
                // local file infos. GET_CONTENT and PICK return the Uri of the first downloaded
                // file. The office action returns the first file's path plus either its share
                // identifiers or its href.
                String action = getIntent().getAction();

                NLog.d(TAG, "action == " + action);
                if (successCount == fetcher.getCheckedCount()) {
                    if (Intent.ACTION_VIEW.equals(action)) {
                        // view uri
                        Context appContext = getApplicationContext();
                        UserPreferences userPreferences = UserPreferences.getInstance(appContext);
                        String userId = userPreferences.getUserId();
                        String userIdc = userPreferences.getUserIdc();
                        String fileInfos = SchemeUtils.makeFileinfosForLocal(appContext, fetcher);

                        Intent intent = new Intent();
                        intent.putExtra("userId", userId);
                        intent.putExtra("userIdc", userIdc);
                        intent.putExtra("fileInfos", fileInfos);
                        setResultOkAndFinish(intent);
                    } else if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
                        // get content
                        ArrayList<PropStat> successItems = (ArrayList<PropStat>) helper.getSuccessItems();
                        if (successItems != null && successItems.size() > 0) {
                            PropStat first = successItems.get(0);
                            if (first == null) {
                                setResultCanceledAndFinish();
                            } else {
                                File file = TempFileUtils.getFile(getApplicationContext(), first.getHref());
                                Uri fileUri = Uri.fromFile(file);

                                Intent intent = new Intent();
                                intent.setData(fileUri);
                                setResultOkAndFinish(intent);
                            }
                        } else {
                            setResultCanceledAndFinish();
                        }
                    } else if ("com.nhn.android.ndrive.ACTION_SCHEME_OFFICE".equals(action)) {
                        // office scheme
                        ArrayList<PropStat> successItems = (ArrayList<PropStat>) helper.getSuccessItems();
                        if (successItems != null && successItems.size() > 0) {
                            PropStat first = successItems.get(0);
                            if (first == null) {
                                setResultCanceledAndFinish();
                            } else {
                                File file = TempFileUtils.getFile(getApplicationContext(), first.getHref());
                                if (file == null) {
                                    setResultCanceledAndFinish();
                                } else {
                                    Intent intent = new Intent();
                                    // For shared files, the caller gets the owner and share fields
                                    // instead of the href, because the href alone does not
                                    // identify a file inside someone else's share.
                                    if (first.isShared(getApplicationContext())) {
                                        intent.putExtra("ownerid", first.getOwnerId());
                                        intent.putExtra("owneridx", first.getOwnerIdx());
                                        intent.putExtra("owneridcnum", first.getOwnerIdc());
                                        intent.putExtra("shareno", first.getShareNo());
                                        intent.putExtra("subpath", first.getSubPath());
                                        intent.putExtra("ownership", first.getOwnership());
                                    } else {
                                        intent.putExtra("href", first.getHref());
                                    }
                                    intent.putExtra("resourceno", first.getResourceNo());
                                    intent.putExtra("filepath", file.getAbsolutePath());
                                    setResultOkAndFinish(intent);
                                }
                            }
                        } else {
                            setResultCanceledAndFinish();
                        }
                    }
                } else {
                    showDialog(DialogType.UnknownError);
                }
            }
        });
        // The callback is set before performActions, so the completion call reaches this activity.
        helper.performActions(fetcher.getCheckedItems());
    }

    private void requestAuthToken() {
        showProgress();

        HashMap<String, Object> params = new HashMap<>();
        // ownerId is the field from the last share entered, and it is null if none was entered or
        // after initShareData.
        params.put("serviceType", schemeParams.getServiceType());
        params.put("ownerId", ownerId);

        SchemeBO.getAPIAuthToken(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                // With a token, the file infos are built to include it and returned under the
                // result_data extra. A missing value, a different response type, a cancel or an
                // error each finish without setResult, so the caller gets RESULT_CANCELED.
                if (response instanceof G2NGetAuthTokenResult) {
                    G2NGetAuthTokenResult result = (G2NGetAuthTokenResult) response;
                    G2NGetAuthTokenResultValue authResultValue = result.getResultvalue();
                    if (authResultValue == null) {
                        finish();
                        hideProgress();
                        return;
                    }

                    String accessToken = authResultValue.getAccessToken();
                    String fileInfos = SchemeUtils.makeFileinfosForNotAuth(getApplicationContext(), fetcher, accessToken);
                    hideProgress();
                    Intent intent = new Intent();
                    intent.putExtra("com.nhn.android.ndrive.extra.result_data", fileInfos);
                    setResultOkAndFinish(intent);
                } else {
                    finish();
                    hideProgress();
                }
            }

            @Override
            public void onCancel() {
                finish();
                hideProgress();
            }

            @Override
            public void onError(int errorCode, InputStream is) {
                finish();
                hideProgress();
            }
        });
    }

    private void clearItemFetchers() {
        // Only the three extension types are removed from the process-wide manager. The shared
        // root and group domain fetchers stay cached.
        ItemFetchManager manager = ItemFetchManager.getInstance();
        manager.removeAllFetchers(ItemType.MY_FOLDER_EXTENSION);
        manager.removeAllFetchers(ItemType.SHARED_FOLDER_EXTENSION);
        manager.removeAllFetchers(ItemType.GROUP_FOLDER_EXTENSION);
    }

    private void setResultOkAndFinish(Intent intent) {
        // setResult comes before finish so the caller receives it. The cache clearing and
        // unchecking leave no stale selection for the next time the activity opens.
        setResult(RESULT_OK, intent);
        finish();
        clearItemFetchers();
        if (fetcher != null)
            fetcher.uncheckAll();
    }

    private void setResultCanceledAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
        clearItemFetchers();
        if (fetcher != null)
            fetcher.uncheckAll();
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh drops the items and re-adds the synthetic entries at my root, so they stay
            // at the top, then fetches again from index 0.
            if (fetcher != null) {
                fetcher.removeAll();
                if (itemType == ItemType.MY_FOLDER_EXTENSION && "/".equals(fetchPath) && (addItems.size() > 0)) {
                    fetcher.setPreloadedItems(addItems);
                }
                fetcher.fetch(SchemeAttachActivity.this, 0);
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are dispatched by view id. The up bar ignores moveToParent's result, so at
            // the top it clears the cached fetchers but the activity stays open.
            if (v.getId() == R.id.scheme_attach_up_layout) {
                AceHelper.nClick(TAG, "ita", "up", null);
                moveToParent();
            } else if (v.getId() == R.id.actionbar_sort_button) {
                AceHelper.nClick(TAG, "ita", "sort", null);
                doSort();
            } else if (v.getId() == R.id.scheme_attach_complete_button) {
                AceHelper.nClick(TAG, "ita", "done", null);
                onComplete();
            } else if (v.getId() == R.id.banner_btn_x) {
                // Saving false stops checkSpaceHandler from showing the banner again. The banner
                // slides back to its hidden offset and is set GONE only when the animation ends.
                SettingsPreferences.getInstance(getApplicationContext()).setShow1TbBannerAttach(false);
                int hideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);

                bannerEntire.animate().translationY(-hideY).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(BANNER_UP_DELAY)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                bannerEntire.setVisibility(View.GONE);
                            }
                        });
            } else if (v.getId() == R.id.promotion_banner) {
                AceHelper.nClick(TAG, "ita", "attach1tb", null);
                SpaceUtils.openUpgradeSpaceUrl(SchemeAttachActivity.this);
            } else if (v.getId() == R.id.actionbar_close_button) {
                setResultCanceledAndFinish();
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click falls into one of three kinds: synthetic entries open a root list, folders
            // navigate, and files toggle their check mark.
            PropStat propStat = fetcher.getItem(position);
            if (propStat != null) {
                if (RESOURCE_TYPE_ROOT_GROUP_FOLDER.equals(propStat.getResourceType())) {
                    itemType = ItemType.GROUP_DOMAIN_FOLDER;
                    fetchPath = "/";
                    loadDataWithFetcher();
                } else if (RESOURCE_TYPE_ROOT_SHARE_FOLDER.equals(propStat.getResourceType())) {
                    itemType = ItemType.SHARED_ROOT_FOLDER;
                    fetchPath = "/";
                    loadDataWithFetcher();
                } else if (fetcher.isFolder(position)) {
                    switch (itemType) {
                        // Entering a share from the root list takes the owner data of the clicked
                        // row. Going deeper inside a share takes it from the current fetcher's
                        // share info. shareName drops the leading slash, so "/Team/" becomes
                        // "Team/".
                        case SHARED_ROOT_FOLDER:
                            itemType = ItemType.SHARED_FOLDER_EXTENSION;
                            fetchPath = "/";
                            ownerId = fetcher.getOwnerId(position);
                            ownerIdx = fetcher.getOwnerIdx(position);
                            ownerIdc = fetcher.getOwnerIdc(position);
                            shareNo = fetcher.getShareNo(position);
                            shareName = StringUtils.removeStart(fetcher.getHref(position), "/");
                            break;
                        case SHARED_FOLDER_EXTENSION:
                            itemType = ItemType.SHARED_FOLDER_EXTENSION;
                            fetchPath = fetcher.getHref(position);
                            ownerId = fetcher.getOwnerId();
                            ownerIdx = fetcher.getOwnerIdx();
                            ownerIdc = fetcher.getOwnerIdc();
                            shareNo = fetcher.getShareNo();
                            ownerName = fetcher.getOwner();
                            ownership = fetcher.getOwnership();
                            break;
                        case GROUP_DOMAIN_FOLDER:
                            itemType = ItemType.GROUP_FOLDER_EXTENSION;
                            fetchPath = "/";
                            ownerId = fetcher.getOwnerId(position);
                            ownerIdx = fetcher.getOwnerIdx(position);
                            ownerIdc = fetcher.getOwnerIdc(position);
                            shareNo = fetcher.getShareNo(position);
                            shareName = StringUtils.removeStart(fetcher.getHref(position), "/");
                            break;
                        case GROUP_FOLDER_EXTENSION:
                            itemType = ItemType.GROUP_FOLDER_EXTENSION;
                            fetchPath = fetcher.getHref(position);
                            ownerId = fetcher.getOwnerId();
                            ownerIdx = fetcher.getOwnerIdx();
                            ownerIdc = fetcher.getOwnerIdc();
                            shareNo = fetcher.getShareNo();
                            ownerName = fetcher.getOwner();
                            ownership = fetcher.getOwnership();
                            break;
                        default:
                            // In my folder, the clicked folder's href becomes the new fetch path.
                            itemType = ItemType.MY_FOLDER_EXTENSION;
                            fetchPath = propStat.getHref();
                            break;
                    }
                    loadDataWithFetcher();
                } else {
                    // Toggling a check changes only the fetcher's state, so the adapter is told to
                    // redraw the row.
                    fetcher.setChecked(position, !fetcher.isChecked(position));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {
        @Override
        public void onFetchAllComplete() {
        }

        @Override
        public void onFetchError(int errorCode, String msgLog) {
            // Both the centre progress and the pull-to-refresh spinner are stopped before the
            // error dialog appears.
            hideProgress();
            refreshLayout.setRefreshing(false);
            showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, msgLog, errorCode);
        }

        @Override
        public void onCountChange(int itemCount) {

            // The indicators are hidden when the count equals the preloaded entry count. For
            // example, at my root with two synthetic entries, a count of 2 hides them.
            if (itemCount == fetcher.getPreloadedItemCount()) {
                hideProgress();
                refreshLayout.setRefreshing(false);
            }

            setEmptyView();

            // The adapter is refreshed only for a positive count. The empty text is updated above
            // for every count, including 0.
            if (itemCount > 0) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFetchComplete() {
            // When a fetch finishes, both indicators are cleared and the list is redrawn with the
            // final items.
            hideProgress();
            refreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
        }
    };
}
