/*
 * Shows one group's shared feed, either as a message list or as a photo grid, in a single ListView
 * under a scrolling header. The activity reads the group from intent extras or saved preferences,
 * builds a TogetherListPresenter, and hands that presenter to both adapters; the presenter then
 * calls back through ITogetherList to refresh views, report errors and show dialogs. Scrolling
 * drives the action bar: while the header is visible it fades the bar and status bar colors, and
 * past the header it hides or shows the bar by scroll direction, throttled by a handler. The
 * header also holds three banners, at most one visible at a time, chosen from presenter data and
 * dismiss flags in TogetherBannerPreferences. Saving an item to the cloud uses a dialog whose
 * target folder is chosen in FindFolderActivity and returned through onActivityResult.
 */
package com.naver.android.ndrive.ui.together;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.core.NDriveSlideMenuActivity;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.together.GroupListResponse;
import com.naver.android.ndrive.data.model.together.GroupResponse;
import com.naver.android.ndrive.data.model.together.TogetherContent;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.data.together.GroupListManagerCallBack;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.TogetherBannerPreferences;
import com.naver.android.ndrive.prefs.TogetherPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.common.FindFolderActivity;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.PhotoActivity;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.together.group.GroupListForMeActivity;
import com.naver.android.ndrive.ui.together.group.GroupMembersInfoActivity;
import com.naver.android.ndrive.ui.together.group.GroupModifyCoverAndNameActivity;
import com.naver.android.ndrive.ui.together.photoadd.TogetherPhotoAddActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.SequentialImageView;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TogetherListActivity extends NDriveSlideMenuActivity implements ITogetherList {
    private static final String TAG = TogetherListActivity.class.getSimpleName();

    /**
     * Intent extra keys; initData reads EXTRA_GROUPID, EXTRA_COVERURL and EXTRA_GROUPNAME, and
     * treats the presence of EXTRA_IN_PUSH alone as the signal.
     */
    public static final String EXTRA_GROUPID = "groupId";

    public static final String EXTRA_COVERURL = "coverUrl";

    public static final String EXTRA_GROUPNAME = "groupName";

    public static final String EXTRA_IN_PUSH = "inPush";

    /**
     * Duration in milliseconds of each task-menu button slide in showTaskMenu and hideTaskMenu.
     */
    protected static final int ANIMATION_DULATION = 300;

    /**
     * Window in milliseconds after a direction-based show or hide of the action bar during which
     * further direction changes are ignored.
     */
    protected static final int HANDLER_DELAY_TIME = 500;

    /**
     * Request code for FindFolderActivity; onActivityResult routes it to folderChangeResult.
     */
    private static final int REQUEST_CODE_FIND_FOLDER = 100;

    private static final int COLOR_ACTIONBAR_BACKGROUND = 0x99000000;

    /**
     * Created in initData, which onCreate runs before initViews so both adapters receive a
     * non-null presenter.
     */
    private TogetherListPresenter presenter;

    @Bind(R.id.swipe_refresh_layout)
    CustomSwipeRefreshLayout refreshLayout;

    private String coverUrl;

    private String groupName;

    private int groupId;

    @Bind(R.id.list)
    ListView togetherListView;

    private ImageView headerImageView;

    private TextView headerMemberCount;

    private TextView headerGroupName;

    private TogetherGridAdapter togetherGridAdapter;

    private TogetherListAdapter togetherListAdapter;

    @Bind(R.id.together_menu_back_view)
    View menuBackView;

    @Bind(R.id.together_menu_button)
    ImageView togetherTaskBtn;

    @Bind(R.id.task_menu_photo_add)
    ImageView btnAddPhoto;

    @Bind(R.id.task_menu_message_write)
    ImageView btnWriteMessage;

    @Bind(R.id.empty_view)
    View emptyView;

    @Bind(R.id.empty_group_name)
    TextView emptyViewGroupName;

    /**
     * The item option popup currently on screen, replaced each time showOptionMenu opens a new
     * one.
     */
    private PopupWindow popupWindow;

    /* header view */
    private View headerView;

    private TextView storyBtn;

    private TextView pictureBtn;

    private View storyBottomLine;

    private View pictureBottomLine;

    private View inviteBanner;

    private View inviteBannerButton;

    private View inviteBannerClose;

    private View upBanner;

    private View upBannerButton;

    private View upBannerClose;

    private View giftBanner;

    private View giftBannerButton;

    private View giftBannerClose;

    private TextView giftTitle;

    /**
     * True while the direction throttle is active; onScrollChanged sets it and scrollHandler or
     * onNewScroll clears it.
     */
    private boolean isScrollChanged = false;

    /**
     * Which adapter the ListView holds; showEmptyView uses it to choose between the message count
     * and the image count.
     */
    private VIEW_TYPE viewType = VIEW_TYPE.LIST;

    /**
     * Label inside the most recent save dialog, kept so folderChangeResult can update it after the
     * folder picker returns.
     */
    TextView folderPosition;

    /**
     * Target folder path for the cloud save; showNdriveSaveDialog resets it to the root before
     * each dialog.
     */
    String savePath = "/";

    String ownerId;

    String ownerIdx;

    long shareNo;

    /**
     * Null means the save target is the user's own folder and the four-argument cloudSave is used;
     * non-null selects the overload that also passes shareNo, ownerId and ownerIdx.
     */
    ItemFetchManager.ItemType itemType = null;

    /**
     * Resets the cached group's update count to 0 before launching, so that group's new-item count
     * is cleared once the screen opens. The caller's flags are added to the intent unchanged.
     */
    public static void startActivity(Context context, int flag, int groupId,
            String cover, String groupName, int memberCount) {
        GroupResponse groupResponse = GroupListManager.getInstance(context).getItemByGroupId(groupId);
        if (groupResponse != null) {
            groupResponse.setUpdateCount(0);
        }
        Intent intent = new Intent(context, TogetherListActivity.class);
        intent.putExtra(EXTRA_GROUPID, groupId);
        intent.putExtra(EXTRA_COVERURL, cover);
        intent.putExtra(EXTRA_GROUPNAME, groupName);
        intent.addFlags(flag);
        context.startActivity(intent);
    }

    /**
     * Runs after the base activity's setup work: it requests the feed and removes the system
     * notification posted under this group's id.
     */
    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        requestViewData();
        NotificationUtils.removeNotification(this, groupId);
    }

    /**
     * Redraws the list on return, since items may have changed while another screen was on top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        togetherListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBaseWorkFailed() {

    }

    /**
     * Each returning screen has its own rule for whether the feed must be reloaded; refetch is
     * called only when that screen reports a change, except after photo add, which always
     * refetches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_FIND_FOLDER:
                folderChangeResult(requestCode, resultCode, data);
                break;
            case TogetherCommentActivity.REQ_CODE_COMMENT:
            case TogetherMessageActivity.REQ_CODE_MESSAGE:
                if (resultCode == RESULT_OK) {
                    refetch();
                }
                break;
            case TogetherPhotoAddActivity.REQ_CODE:
                refetch();
                break;
            case PhotoViewerActivity.REQ_CODE:
                if (data != null && data.getBooleanExtra("refresh", false)) {
                    refetch();
                }
                break;
            // The detail screen returns its image count. A refetch happens only when that count
            // differs from the count the presenter recorded for the tapped item, for example 3
            // returned against 5 recorded.
            case TogetherDetailListActivity.REQ_CODE:
                if (data != null && resultCode == RESULT_OK) {
                    int myImageCount = data.getIntExtra("imageCount", 0);
                    int imageUploadCount = presenter.getClickItemImageCount();
                    if (imageUploadCount != myImageCount) {
                        refetch();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Clears both fetch histories so the next load is not served from earlier pages. An empty feed
     * is then fetched again from the server; a non-empty one only has both adapters redrawn.
     */
    private void refetch() {
        //갱신을 위한 fetcher history clear
        ItemFetchManager.getInstance().clearFetcherHistory(ItemFetchManager.ItemType.TOGETHER_LIST);
        ItemFetchManager.getInstance().clearFetcherHistory(ItemFetchManager.ItemType.TOGETHER_IMAGE_LIST);

        if (presenter != null && presenter.getCount() <= 0) {
            presenter.fetchList();
        } else {
            notifyListView();
            notifyGridView();
        }
    }

    /**
     * The overlay feature must be requested before setContentView, or the window rejects it.
     * initData must run before initActionBar and initViews, because both read groupName and
     * initViews passes the presenter to the adapters.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.together_list_activity);
        isRootActivity = true;
        initData();
        initActionBar();
        initViews();
        onChangePosition(13, 0);
        presenter.requestHeaderImage(headerImageView);
        // Called after initViews, so the action bar starts fully transparent over the header with
        // a black status bar until the first scroll callback updates the colors.
        actionBarAlphaInitialize();
        togetherListView.setOnScrollListener(onScrollListener);
        setGroupColor();
        togetherListAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the presenter when cover data arrives; it updates the title, header text and saved
     * preferences, then reloads the header image from the new cover.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void requestCoverInfo(String url, String groupName) {
        this.coverUrl = url;
        this.groupName = groupName;
        TogetherPreferences pref = TogetherPreferences.getInstance(this);
        pref.setGroupId(groupId);
        pref.setGroupName(groupName);
        actionbar.setTitleText(groupName);
        headerGroupName.setText(groupName);
        presenter.requestHeaderImage(headerImageView);

    }

    /**
     * Clears the unread update count of this group in the shared group list cache.
     */
    @Override
    public void setSlideTogetherUI() {
        GroupListManager manager = GroupListManager.getInstance(this);
        GroupResponse groupResponse = manager.getItemByGroupId(groupId);
        if (groupResponse != null) {
            groupResponse.setUpdateCount(0);
        }
    }

    /**
     * Switches to the message list. The banner is chosen in priority order: the invite banner if
     * it has not been dismissed for this group; otherwise, when the presenter names a recommended
     * user, UP if that user is the current user and GIFT if not, each unless already dismissed;
     * otherwise none.
     */
    void onStoryClick(View v) {
        AceHelper.nClick(getClass().getSimpleName(), "tog", "story", null);
        if (!TogetherBannerPreferences.getInstance(this).containInviteKey(groupId)) {
            changeBannerState(BANNER_TYPE.INVITE);
        } else if (presenter.getRecommendGiftUserIdx() != null) {
            UserPreferences userPref = UserPreferences.getInstance(this);
            String curUserIdx = userPref.getUserIdx();
            if (StringUtils.equals(curUserIdx, presenter.getRecommendGiftUserIdx())) {
                if (!TogetherBannerPreferences.getInstance(this).containMySizeKey(presenter.getRecommendGiftUserIdx())) {
                    changeBannerState(BANNER_TYPE.UP);
                } else {
                    changeBannerState(BANNER_TYPE.NONE);
                }
            } else {
                if (!TogetherBannerPreferences.getInstance(this).containOtherSizeKey(groupId, presenter.getRecommendGiftUserIdx())) {
                    changeBannerState(BANNER_TYPE.GIFT);
                } else {
                    changeBannerState(BANNER_TYPE.NONE);
                }
            }
        } else {
            changeBannerState(BANNER_TYPE.NONE);
        }
        // The header's current top is captured before swapping adapters and reapplied with
        // setSelectionFromTop, so the header stays at the same scroll offset instead of jumping
        // back to the top.
        int changeAdapterOffset = headerView.getTop();
        togetherListView.setAdapter(togetherListAdapter);
        togetherListView.setSelectionFromTop(0, changeAdapterOffset);
        storyBtn.setTextColor(getResources().getColor(R.color.together_list_tab_select_color));
        pictureBtn.setTextColor(getResources().getColor(R.color.together_list_tab_unselect_color));
        storyBottomLine.setVisibility(View.VISIBLE);
        pictureBottomLine.setVisibility(View.GONE);
        btnWriteMessage.setVisibility(View.VISIBLE);
        viewType = VIEW_TYPE.LIST;
        showEmptyView();
    }

    /**
     * Switches to the photo grid. All banners are hidden and the write-message button is removed,
     * because these apply only to the message list.
     */
    void onPictureClick(View v) {
        AceHelper.nClick(getClass().getSimpleName(), "tog", "photo", null);
        changeBannerState(BANNER_TYPE.NONE);
        int changeAdapterOffset = headerView.getTop();
        togetherListView.setAdapter(togetherGridAdapter);
        togetherListView.setSelectionFromTop(0, changeAdapterOffset);
        storyBtn.setTextColor(getResources().getColor(R.color.together_list_tab_unselect_color));
        pictureBtn.setTextColor(getResources().getColor(R.color.together_list_tab_select_color));
        storyBottomLine.setVisibility(View.GONE);
        pictureBottomLine.setVisibility(View.VISIBLE);
        btnWriteMessage.setVisibility(View.GONE);
        viewType = VIEW_TYPE.GRID;
        showEmptyView();
    }

    /**
     * Places the empty view just below the header by setting its top margin to the header height.
     * When the header has not been measured yet (height 0), nothing changes; the header's global
     * layout listener calls this method again once it has a size.
     */
    private void showEmptyView() {
        int itemCount;
        if (viewType == VIEW_TYPE.LIST) {
            itemCount = presenter.getCount();
        } else {
            itemCount = presenter.getImageFetcherCount();
        }
        if (presenter != null && itemCount <= 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
            int headerHeight = headerView.getHeight();
            if (headerHeight > 0) {
                params.topMargin = headerHeight;
                emptyView.setLayoutParams(params);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The action bar background is cleared so the header shows through. Elevation is zeroed only
     * on API 21 and later, where setElevation exists, to remove the shadow line.
     */
    @TargetApi(21)
    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_menu_title_group_setting_layout);
        actionbar.setTitleText(groupName);
        getActionBar().setBackgroundDrawable(null);
        if (VersionUtils.hasLollipop()) {
            getActionBar().setElevation(0f);
        }
    }

    /**
     * Intent extras take precedence and are also written to TogetherPreferences. Without
     * EXTRA_GROUPID, the last saved group is restored from preferences, which lets the screen
     * reopen without extras.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_GROUPID)) {
            groupId = intent.getIntExtra(EXTRA_GROUPID, 0);
            coverUrl = intent.getStringExtra(EXTRA_COVERURL);
            groupName = intent.getStringExtra(EXTRA_GROUPNAME);

            TogetherPreferences pref = TogetherPreferences.getInstance(this);
            pref.setGroupId(groupId);
            pref.setCoverUrl(coverUrl);
            pref.setGroupName(groupName);
        } else {
            TogetherPreferences pref = TogetherPreferences.getInstance(this);
            groupId = pref.getGroupId();
            coverUrl = pref.getCoverUrl();
            groupName = pref.getGroupName();
        }
        // When opened from a push, the badge update skips this group, so its items are not counted
        // as new while it is being viewed.
        if (intent.hasExtra(EXTRA_IN_PUSH)) {
            GroupListManager.getInstance(this).setBadgeUpdateExceptGroupId(groupId);
        }
        GroupListManager.getInstance(this).iconBadgeUpdate();

        presenter = new TogetherListPresenter(this, this, groupId, coverUrl);
    }

    /**
     * Tapping the dimmed backdrop closes the task menu.
     */
    @OnClick(R.id.together_menu_back_view)
    void backTaskViewClick() {
        hideTaskMenu();
    }

    /**
     * The backdrop's visibility marks whether the menu is open, since the backdrop is shown on
     * open and hidden only when the close animation ends.
     */
    @OnClick(R.id.together_menu_button)
    void taskMenuClick() {
        if (menuBackView.getVisibility() == View.VISIBLE) {
            hideTaskMenu();
        } else {
            showTaskMenu();
        }
    }

    @OnClick({R.id.task_menu_photo_add})
    void startPhotoAdd() {
        AceHelper.nClick(getClass().getSimpleName(), "tog", "upphoto", null);
        hideTaskMenu();
        TogetherPhotoAddActivity.startActivity(TogetherListActivity.this, groupId, groupName);
    }

    /**
     * Slides both buttons back to their layout position, the write button starting 50 ms later for
     * a staggered effect. Setting the listener to null matters: the animator keeps its last
     * listener, and without this a pending close listener would hide the backdrop just after the
     * menu opens.
     */
    private void showTaskMenu() {
        menuBackView.setVisibility(View.VISIBLE);
        btnAddPhoto.animate().translationX(0).setDuration(ANIMATION_DULATION).setStartDelay(0).setListener(null);
        btnWriteMessage.animate().translationX(0).setDuration(ANIMATION_DULATION).setStartDelay(50).setListener(null);
    }

    /**
     * Slides both buttons off screen by one screen width. The backdrop is hidden only when the
     * write button's animation ends, since it starts last and finishes last (50 ms delay plus 300
     * ms).
     */
    @Override
    public void hideTaskMenu() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        btnAddPhoto.animate().translationX(width).setDuration(ANIMATION_DULATION).setStartDelay(0).setListener(null);
        btnWriteMessage.animate().translationX(width).setDuration(ANIMATION_DULATION).setStartDelay(50).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                menuBackView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Views must be bound before anything touches them. Both adapters share the presenter, so
     * switching tabs only swaps the adapter and never reloads data. The list adapter is set after
     * the header is added.
     */
    private void initViews() {
        ButterKnife.bind(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setEnabled(true);
        togetherListAdapter = new TogetherListAdapter(this, presenter);
        togetherGridAdapter = new TogetherGridAdapter(this, presenter);
        initHeaders();
        togetherListView.setAdapter(togetherListAdapter);
        setVisiblityOpenTaskMenuButton(View.GONE);
        // Both task buttons start one screen width to the right, off screen, until showTaskMenu
        // slides them in.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        btnAddPhoto.setX(width);
        btnWriteMessage.setX(width);

        // This button is bound without a click method, so its listener is attached here; it closes
        // the menu before opening the message composer.
        btnWriteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AceHelper.nClick(getClass().getSimpleName(), "tog", "write", null);
                hideTaskMenu();
                TogetherMessageActivity.startActivity(TogetherListActivity.this, groupId);
            }
        });

        headerGroupName.setText(groupName);
        // The group name is inserted into an HTML string resource, so markup in that resource is
        // rendered.
        emptyViewGroupName.setText(Html.fromHtml(getString(R.string.together_empty_group_name, groupName)));
    }

    /**
     * Inflates the header with no parent and adds it to the ListView before any adapter is set,
     * then looks up its child views and wires the tab, member and banner buttons.
     */
    private void initHeaders() {
        headerView = LayoutInflater.from(this).inflate(R.layout.together_list_header, null);
        togetherListView.addHeaderView(headerView);

        headerImageView = (ImageView) findViewById(R.id.image_header);
        headerMemberCount = (TextView) findViewById(R.id.header_member_count);
        headerGroupName = (TextView) findViewById(R.id.header_group_name);

        storyBtn = (TextView) findViewById(R.id.btn_story);
        storyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStoryClick(v);
            }
        });

        pictureBtn = (TextView) findViewById(R.id.btn_picture);
        pictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPictureClick(v);
            }
        });

        findViewById(R.id.member_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AceHelper.nClick(getClass().getSimpleName(), "tog", "member", null);
                hideTaskMenu();
                GroupMembersInfoActivity.startActivity(TogetherListActivity.this, groupId);
            }
        });

        storyBottomLine = findViewById(R.id.story_bottom_line);
        pictureBottomLine = findViewById(R.id.picture_bottom_line);

        inviteBanner = findViewById(R.id.invite_banner);
        inviteBannerButton = findViewById(R.id.invite_banner_button);
        inviteBannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TogetherInviteUserActivity.startActivity(TogetherListActivity.this, groupId);
                AceHelper.nClick(TAG, "togst", "baninvite", null);
            }
        });

        inviteBannerClose = findViewById(R.id.invite_banner_close);
        // Dismissing the invite banner records the dismissal for this group, then runs the same
        // recommended-user check as onStoryClick, so a pending UP or GIFT banner can take its
        // place.
        inviteBannerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AceHelper.nClick(TAG, "togst", "baninviteclose", null);
                TogetherBannerPreferences.getInstance(getApplicationContext()).putCloseInviteBanner(groupId);

                if (presenter.getRecommendGiftUserIdx() != null) {
                    UserPreferences userPref = UserPreferences.getInstance(TogetherListActivity.this);
                    String curUserIdx = userPref.getUserIdx();
                    if (StringUtils.equals(curUserIdx, presenter.getRecommendGiftUserIdx())) {
                        if (!TogetherBannerPreferences.getInstance(TogetherListActivity.this).containMySizeKey(presenter.getRecommendGiftUserIdx())) {
                            changeBannerState(BANNER_TYPE.UP);
                        } else {
                            changeBannerState(BANNER_TYPE.NONE);
                        }
                    } else {
                        if (!TogetherBannerPreferences.getInstance(TogetherListActivity.this).containOtherSizeKey(groupId, presenter.getRecommendGiftUserIdx())) {
                            changeBannerState(BANNER_TYPE.GIFT);
                        } else {
                            changeBannerState(BANNER_TYPE.NONE);
                        }
                    }
                } else {
                    changeBannerState(BANNER_TYPE.NONE);
                }
            }
        });

        upBanner = findViewById(R.id.up_banner);
        upBannerButton = findViewById(R.id.up_banner_button);
        upBannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpaceUtils.openUpgradeSpaceUrl(TogetherListActivity.this);
                AceHelper.nClick(TAG, "togst", "banbuy", null);
            }
        });

        upBannerClose = findViewById(R.id.up_banner_close);
        // The dismissal is stored under the recommended user's idx, so the UP banner stays hidden
        // for that user.
        upBannerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AceHelper.nClick(TAG, "togst", "banbuyclose", null);
                TogetherBannerPreferences.getInstance(getApplicationContext()).putCloseMySizeBanner(presenter.getRecommendGiftUserIdx());
                changeBannerState(BANNER_TYPE.NONE);
            }
        });

        giftBanner = findViewById(R.id.gift_banner);
        giftBannerButton = findViewById(R.id.gift_banner_button);
        giftBannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AceHelper.nClick(TAG, "togst", "bangift", null);
                SpaceUtils.openSendGift(TogetherListActivity.this, presenter.getRecommendGiftUserId());
            }
        });

        giftBannerClose = findViewById(R.id.gift_banner_close);
        // The dismissal is stored per group and recommended user, so the gift banner stays hidden
        // for this pair only.
        giftBannerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AceHelper.nClick(TAG, "togst", "bangiftclose", null);
                TogetherBannerPreferences.getInstance(getApplicationContext()).putCloseOtherSizeBanner(groupId, presenter.getRecommendGiftUserIdx());
                changeBannerState(BANNER_TYPE.NONE);
            }
        });

        giftTitle = (TextView) findViewById(R.id.other_not_enough_message_title);

        // Each layout pass of the header re-runs showEmptyView, which places the empty view once
        // the header has a measured height and keeps the margin current afterwards.
        ViewTreeObserver vto = headerView.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    showEmptyView();
                }
            });
        }
    }

    /**
     * Starts with the group color at zero alpha and a hidden title, matching the scroll position 0
     * state that onNewScroll produces.
     */
    private void actionBarAlphaInitialize() {
        int skinColor = GroupListManager.getInstance(this).getActionBarColor(groupId);
        actionbar.setBackgroundColor(skinColor);
        actionbar.setBackgroundColorAlpha(0);
        actionbar.setTitleAlpha(0);
        setStatusBarColor(Color.BLACK);
    }

    /**
     * Receives how far the header has scrolled up in pixels, with 0 at the top. The bar and title
     * fade in at twice the scroll ratio, the status bar moves from black to the group color, and
     * the header's group name fades out four times as fast.
     */
    private void onNewScroll(int scrollPosition) {
        // 맨 위로 돌아오면 숨겨진 액션바를 다시 보여준다
        if (scrollPosition == 0 && !getActionBar().isShowing()) {
            // Reaching the top cancels any pending throttle reset and clears the flag, so the next
            // direction change is handled at once.
            scrollHandler.removeMessages(0);
            isScrollChanged = false;
            getActionBar().show();
        }

        int statusbarColor;
        int currentHeaderHeight = headerView.getHeight();

        // actionBar height 만큼은 액션바 컬러 변경하지 않기
        int headerHeight = currentHeaderHeight - getActionBar().getHeight();
        // Clamped to the range 0 to headerHeight, so ratio stays between 0 and 1.
        int difference = Math.min(Math.max(scrollPosition, 0), headerHeight);
        float ratio = (float) difference / headerHeight;
        int showAlpha = (int) (ratio * 255);
        // Example: a 550 px header under a 150 px bar gives headerHeight 400. At scroll 50 the
        // ratio is 0.125, showAlpha is 31 and hideAlpha is 127; at scroll 100 or more hideAlpha
        // reaches 0.
        int hideAlpha = Math.max(0, (int) ((1 - ratio * 4) * 255));

        int skinColor = GroupListManager.getInstance(this).getActionBarColor(groupId);
        actionbar.setBackgroundColor(skinColor);
        // Alpha 255 would be reached at about half the ratio, so beyond that point only the title
        // is pinned at 255 and the background alpha is not set again.
        if (showAlpha * 2 < 255) {
            actionbar.setBackgroundColorAlpha(showAlpha * 2);
            actionbar.setTitleAlpha(showAlpha * 2);
        } else {
            actionbar.setTitleAlpha(255);
        }

        // Example: at ratio 0 the status bar is black; at ratio 1 it is the group color. The
        // result is stored in lastStatusBarColor as well.
        statusbarColor = (Integer) new ArgbEvaluator().evaluate(ratio, Color.BLACK, skinColor);
        setStatusBarColor(statusbarColor);
        lastStatusBarColor = statusbarColor;

        headerGroupName.setTextColor(headerGroupName.getTextColors().withAlpha(hideAlpha));

    }

    /**
     * Handles the three action bar buttons: the slide menu, the user's group list and group
     * settings. Both navigation buttons close the task menu first.
     */
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_menu_button) {
                toggleSliderMenu();
            } else if (v.getId() == R.id.actionbar_group_list_button) {
                AceHelper.nClick(getClass().getSimpleName(), "tog", "mygroup", null);
                hideTaskMenu();
                GroupListForMeActivity.startActivity(TogetherListActivity.this);
            } else if (v.getId() == R.id.actionbar_setting_button) {
                AceHelper.nClick(getClass().getSimpleName(), "tog", "setting", null);
                hideTaskMenu();
                GroupModifyCoverAndNameActivity.startActivityForChange(TogetherListActivity.this, coverUrl, groupName, groupId);
            }
        }
    };

    public enum VIEW_TYPE {
        LIST, GRID;
    }

    // scroll
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // Previous first visible position and its top offset, compared on each callback to work
        // out the scroll direction.
        private int oldTop;
        private int oldFirstVisibleItem;

        // While the header is the first child, its negated top is the scroll distance passed to
        // onNewScroll. Once another item is first, the header is off screen and direction
        // detection takes over.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View v = view.getChildAt(0);
            if (v != headerView) {
                onDetectedListScroll(view, firstVisibleItem);
            } else {
                if (v == null)
                    onNewScroll(0);
                else
                    onNewScroll(-v.getTop());
            }
        }

        // Tells SequentialImageView whether the list is moving, so it can act differently while
        // scrolling than when idle.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                SequentialImageView.setScrolling(false);
            else
                SequentialImageView.setScrolling(true);
        }

        // With the same first item, a larger top means content moved down, which counts as an
        // upward scroll. When the first item changes, a smaller index means an upward scroll.
        // Equal tops on the same item produce no call.
        private void onDetectedListScroll(AbsListView absListView, int firstVisibleItem) {
            View view = absListView.getChildAt(0);
            int top = (view == null) ? 0 : view.getTop();

            if (firstVisibleItem == oldFirstVisibleItem) {
                if (top > oldTop) {
                    onScrollChanged(true);
                } else if (top < oldTop) {
                    onScrollChanged(false);
                }
            } else {
                if (firstVisibleItem < oldFirstVisibleItem) {
                    onScrollChanged(true);
                } else {
                    onScrollChanged(false);
                }
            }

            oldTop = top;
            oldFirstVisibleItem = firstVisibleItem;
        }

    };

    /**
     * Any message clears the throttle flag; onScrollChanged posts message 0 after
     * HANDLER_DELAY_TIME.
     */
    protected Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isScrollChanged = false;
        }
    };

    /**
     * Acts only when the NDriveConfig.isNaver check is false and no throttle is active, so the bar
     * changes at most once per 500 ms window.
     */
    private void onScrollChanged(boolean isUpScroll) {
        if (!NDriveConfig.isNaver() && !isScrollChanged) {
            isScrollChanged = true;
            if (isUpScroll) {
                onUpScrolling();
            } else {
                onDownScrolling();
            }
            scrollHandler.sendEmptyMessageDelayed(0, HANDLER_DELAY_TIME);
        }
    }

    /**
     * Up-scrolling shows the bar and down-scrolling hides it; each checks the current state first,
     * so a repeated direction does nothing.
     */
    protected void onUpScrolling() {
        if (!getActionBar().isShowing())
            getActionBar().show();
    }

    protected void onDownScrolling() {
        if (getActionBar().isShowing())
            getActionBar().hide();
    }

    /**
     * Asks the presenter for the feed; onBaseWorkDone calls this and refresh uses it as a
     * fallback.
     */
    private void requestViewData() {
        presenter.requestTogetherList();
    }

    // 그룹 색 가져와서 세팅 해준다
    private void setGroupColor() {
        // Without a cached group entry the method returns early, leaving the default task button
        // and tab line colors.
        GroupResponse groupResponse = GroupListManager.getInstance(this).getItemByGroupId(groupId);

        if (groupResponse == null)
            return;

        GroupResponse groupList = GroupListManager.getInstance(this).getItemByGroupId(groupId);
        int color = groupList.getSkinType();

        // Skin types 1 through 7 each select a task button background; any other value leaves the
        // layout's default.
        switch (color) {
            case 1:
                togetherTaskBtn.setBackgroundResource(R.drawable.shape_together_task_1);
                break;
            case 2:
                togetherTaskBtn.setBackgroundResource(R.drawable.shape_together_task_2);
                break;
            case 3:
                togetherTaskBtn.setBackgroundResource(R.drawable.shape_together_task_3);
                break;
            case 4:
                togetherTaskBtn.setBackgroundResource(R.drawable.shape_together_task_4);
                break;
            case 5:
                togetherTaskBtn.setBackgroundResource(R.drawable.shape_together_task_5);
                break;
            case 6:
                togetherTaskBtn.setBackgroundResource(R.drawable.shape_together_task_6);
                break;
            case 7:
                togetherTaskBtn.setBackgroundResource(R.drawable.shape_together_task_7);
                break;
            default:
                break;
        }

        // Both tab underlines use the same color as the action bar for this group.
        int skinColor = GroupListManager.getInstance(this).getActionBarColor(groupId);
        storyBottomLine.setBackgroundColor(skinColor);
        pictureBottomLine.setBackgroundColor(skinColor);

    }

    /**
     * Pull-to-refresh reloads the list through the presenter; hideProgressView later stops the
     * spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh();
        }
    };

    private void refresh() {
        if (presenter != null) {
            presenter.fetchList();
        } else {
            requestViewData();
        }
    }

    /**
     * The checked option position is always reset to -1, but the adapter is redrawn only when a
     * popup was actually showing.
     */
    public void removeOptionMenu() {
        togetherListAdapter.setOptionMenuPositionCheckState(-1);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            togetherListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tapping the same item's option button while its popup is open only switches the icon back.
     * Otherwise any open popup is closed and a new one is built for this position, showing only
     * the menu entries allowed for the item.
     */
    @Override
    public void showOptionMenu(View view, final int position) {

        final ImageView viewOptionLayer = (ImageView) view;

        // An unchanged position together with a showing popup means this tap targets the menu that
        // is already open.
        if (togetherListAdapter.getOptionMenuPositionCheckState() == position && popupWindow != null && popupWindow.isShowing()) {
            viewOptionLayer.setImageResource(R.drawable.btn_layer_off);
        } else {
            removeOptionMenu();
            viewOptionLayer.setImageResource(R.drawable.btn_layer_on);

            //inflate popup menu layout
            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.together_list_option_menu, null);
            // Outside-touch dismissal takes effect because the popup also has a background
            // drawable, set on the next lines.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // popUp 바깥쪽 영역 클릭시 닫힘
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupView.findViewById(R.id.together_popup);
            View menuDetail = popupView.findViewById(R.id.menu_detail);
            View menuModify = popupView.findViewById(R.id.menu_modify);
            View menuDelete = popupView.findViewById(R.id.menu_delete);
            View menuNdriveSave = popupView.findViewById(R.id.menu_ndrive_save);
            View menuPhoneSave = popupView.findViewById(R.id.menu_phone_save);
            View menuShare = popupView.findViewById(R.id.menu_share);

            // Own items of type "T" show only modify, delete and detail; other own items lose only
            // the cloud save. Items shared by other users lose modify, delete and share.
            TogetherContent togetherContent = presenter.getItem(position);

            if (!presenter.isShared(togetherContent.getUserIdx())) {//내 파일 일때
                if (StringUtils.equals(togetherContent.getContentType(), "T")) {
                    menuNdriveSave.setVisibility(View.GONE);
                    menuPhoneSave.setVisibility(View.GONE);
                    menuShare.setVisibility(View.GONE);
                } else {
                    menuNdriveSave.setVisibility(View.GONE);
                }
            } else {//공유된 파일일때
                menuModify.setVisibility(View.GONE);
                menuDelete.setVisibility(View.GONE);
                menuShare.setVisibility(View.GONE);
            }

            // A positive parent content id marks a reply. Replies never allow modify or delete,
            // whoever owns them, and are the only items that show the detail entry.
            if (togetherContent.getParentContentId() > 0) {
                menuModify.setVisibility(View.GONE);
                menuDelete.setVisibility(View.GONE);
                menuDetail.setVisibility(View.VISIBLE); // 댓글에 대해서만 보인다
            } else {
                menuDetail.setVisibility(View.GONE);
            }

            menuDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.showParentDetailView(position);
                    removeOptionMenu();
                }
            });

            menuModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.modifyTogether(position);
                    removeOptionMenu();
                    AceHelper.nClick(getClass().getSimpleName(), "togst", "mod", null);
                }
            });

            // Looks up the item again at click time. Type "T" gets a fixed message; other items
            // quote their text with line breaks replaced by spaces.
            menuDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AceHelper.nClick(getClass().getSimpleName(), "togst", "del", null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(TogetherListActivity.this);

                    TogetherContent togetherContent = presenter.getItem(position);
                    if (togetherContent != null) {
                        if (StringUtils.equals(togetherContent.getContentType(), "T")) {
                            builder.setMessage(getString(R.string.dialog_together_delete_message));
                        } else {
                            if (togetherContent.getText().length() > 0) {
                                String titleText = togetherContent.getText().replace('\n',' ');
                                // Example: "Hello world again" has 17 characters and becomes
                                // "Hello worl...".
                                if (titleText.length() > 10) {
                                    titleText = StringUtils.substring(titleText, 0, 10) + "...";
                                }
                                builder.setMessage(getString(R.string.dialog_together_delete_content, titleText));
                            } else {
                                builder.setMessage(getString(R.string.dialog_together_delete_no_content, togetherContent.getText()));
                            }
                        }
                        // Deletion runs only after the user confirms; the negative button just
                        // closes the dialog.
                        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.deleteTogether(position);
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                        removeOptionMenu();
                    }
                }
            });

            menuNdriveSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AceHelper.nClick(getClass().getSimpleName(), "togst", "naverdown", null);
                    showNdriveSaveDialog(position);
                    removeOptionMenu();
                }
            });

            menuPhoneSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AceHelper.nClick(getClass().getSimpleName(), "togst", "phonedown", null);
                    presenter.phoneSave(position);
                    removeOptionMenu();
                }
            });

            menuShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AceHelper.nClick(getClass().getSimpleName(), "togst", "together", null);
                    presenter.shareTogether(position);
                    removeOptionMenu();
                }
            });

            //메뉴 위치 구하기
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Decides whether the popup fits below. Example: on a 1920 px screen, with the button
            // at y 1500, a 500 px popup and a 100 px button, 420 is not greater than 600, so the
            // popup opens above the button.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int height = getResources().getDisplayMetrics().heightPixels;
            // The fitting case uses a negative offset of one button height plus top padding, which
            // moves the popup up over the button instead of below it.
            if (height - location[1] > popupView.getMeasuredHeight() + view.getHeight()) {
                popupWindow.showAsDropDown(view, 0, -view.getHeight() + view.getPaddingTop());
            } else {
                popupWindow.showAsDropDown(view, 0, -popupView.getMeasuredHeight());
            }
            // Dismissal by any route, including an outside touch, resets the checked position, so
            // the option icon is redrawn as off.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    togetherListAdapter.setOptionMenuPositionCheckState(-1);
                    togetherListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Back first closes an open item menu, signalled by a menu index above -1, and leaves the
     * screen only when none is open.
     */
    @Override
    public void onBackPressed() {
        if (togetherListAdapter.getMenuIndex() > -1) {
            togetherListAdapter.setMenuIndex(-1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Skips the general progress indicator while the swipe spinner is already showing, so two
     * indicators never appear together.
     */
    @Override
    public void showProgressView() {
        if (!refreshLayout.isRefreshing()) {
            showProgress();
        }
    }

    /**
     * Stops both indicators, since either one may have been started.
     */
    @Override
    public void hideProgressView() {
        hideProgress();
        refreshLayout.setRefreshing(false);
    }

    /**
     * The empty view is re-evaluated only when the list tab is showing, because the grid uses a
     * different count.
     */
    @Override
    public void notifyListView() {
        togetherListAdapter.notifyDataSetChanged();
        if (viewType == VIEW_TYPE.LIST) {
            showEmptyView();
        }
    }

    @Override
    public void refreshComplete() {

    }

    @Override
    public void showErrorDialogView(int errorCode, String errorMessage) {
        // 210, 211: reload the group list before showing the error
        if (errorCode == 210 || errorCode == 211) {
            // The callbacks do nothing, and the error dialog below is shown right after the
            // request is made, without waiting for its result.
            GroupListManager.getInstance(this).requestGetGroupList(0, new GroupListManagerCallBack() {
                @Override
                public void onSuccess(GroupListResponse groupList, Response response) {

                }

                @Override
                public void APIHelperIsSuccessFail() {

                }

                @Override
                public void onFail(RetrofitError retrofitError) {

                }
            });

        }
        // This overload always reports the error as coming from the NPHOTO server type.
        showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, errorCode, errorMessage);
    }

    @Override
    public void showErrorDialogView(ErrorDialogHelper.ServerType server, int errorCode, String errorMessage) {
        showErrorDialog(server, errorCode, errorMessage);
    }

    /**
     * Besides setting the count, this chooses between the invite banner and no banner, so it also
     * hides an UP or GIFT banner that was visible.
     */
    @Override
    public void setMemberCount(int memberCount) {
        headerMemberCount.setText(memberCount + "");
        // The invite banner shows until it has been dismissed for this group.
        if (!TogetherBannerPreferences.getInstance(this).containInviteKey(groupId)) {
            changeBannerState(BANNER_TYPE.INVITE);
        } else {
            changeBannerState(BANNER_TYPE.NONE);
        }
    }

    /**
     * Counterpart of notifyListView for the photo grid adapter.
     */
    @Override
    public void notifyGridView() {
        togetherGridAdapter.notifyDataSetChanged();
        if (viewType == VIEW_TYPE.GRID) {
            showEmptyView();
        }
    }

    /**
     * Both removal dialog types reset the saved last activity and restart the photo screen in a
     * new, cleared task, so no screen of this group stays on the back stack.
     */
    @Override
    public void onDialogClick(DialogType type, int which) {
        switch (type) {
            case NotShareGroupUser:
                //사용자 강퇴나 공유가 해제되면 Phone으로 이동함
                AppPreferences.getInstance(getApplicationContext()).resetLastActivity();
                Intent intent = new Intent(this, PhotoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("page_position", 4);
                startActivity(intent);
                finish();
                break;
            case BanishGroupUser:
                //사용자 강퇴나 공유가 해제되면 Phone으로 이동함
                AppPreferences.getInstance(getApplicationContext()).resetLastActivity();
                intent = new Intent(this, PhotoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("page_position", 4);
                startActivity(intent);
                finish();
                break;
            case TogetherCopyErrorDuplicatedFileName:
                // Retries the save after a duplicate-name error with position -1: overwrite sends
                // "Y" for both flags and skip sends "P". The same folder state from the save
                // dialog picks the overload.
                if (which == R.string.dialog_button_single_overwrite_confirm_possitive) {//덮어쓰기 버튼을 클릭한 경우
                    if (itemType == null) {
                        presenter.cloudSave(-1, "Y", "Y", savePath);
                    } else {
                        presenter.cloudSave(-1, savePath, shareNo, ownerId, ownerIdx, "Y", "Y");
                    }
                } else if (which == R.string.dialog_button_skip) {
                    if (itemType == null) {
                        presenter.cloudSave(-1, "P", "P", savePath);
                    } else {
                        presenter.cloudSave(-1, savePath, shareNo, ownerId, ownerIdx, "P", "P");
                    }
                }
                break;
            default:
                super.onDialogClick(type, which);
                break;

        }

    }

    /**
     * The dialog is shown before its child views are looked up, because it is built from an
     * already inflated layout. The add-space button opens the storage upgrade page and closes the
     * dialog.
     */
    @Override
    public void showSpaceShortageDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.space_shortage_dialog, (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button spaceAddBtn = (Button) layout.findViewById(R.id.space_add_btn);
        ImageView closeBtn = (ImageView) layout.findViewById(R.id.popup_close_btn);
        TextView spaceShortageText = (TextView) layout.findViewById(R.id.space_shortage_text);
        TextView oneTBAddText = (TextView) layout.findViewById(R.id.one_tb_add_description);
        spaceShortageText.setText(Html.fromHtml(getString(R.string.together_space_add_description)));
        oneTBAddText.setText(Html.fromHtml(getString(R.string.together_space_add_description2)));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        spaceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpaceUtils.openUpgradeSpaceUrl(getApplicationContext());
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Variant for users on the 1 TB plan; its add button only closes the dialog and opens no page.
     */
    @Override
    public void showSpaceShortageDialogFor1TBUser() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.space_shortage_dialog_for_1tb_user, (ViewGroup) findViewById(R.id.layout_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button spaceAddBtn = (Button) layout.findViewById(R.id.space_add_btn);
        ImageView closeBtn = (ImageView) layout.findViewById(R.id.popup_close_btn);
        TextView spaceShortageText = (TextView) layout.findViewById(R.id.space_shortage_text);
        spaceShortageText.setText(Html.fromHtml(getString(R.string.together_space_add_description)));

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        spaceAddBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Opens the save-to-cloud dialog for one item. The first save attempt sends null overwrite
     * flags; a duplicate-name error comes back through onDialogClick, which retries with explicit
     * flags.
     */
    public void showNdriveSaveDialog(final int position) {
        // Clears the previous folder choice so an earlier dialog's shared-folder target is not
        // reused.
        itemType = null;
        savePath = "/";
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.ndrive_save_dialog, (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        RelativeLayout folderChangeBtn = (RelativeLayout)layout.findViewById(R.id.icon_change_layout);
        ImageView closeBtn = (ImageView) layout.findViewById(R.id.popup_close_btn);
        final Button saveConfirm = (Button) layout.findViewById(R.id.save_confirm);

        // Kept in a field because the folder picker result arrives later in onActivityResult,
        // which updates this label.
        folderPosition = (TextView)layout.findViewById(R.id.folder_position);
        folderPosition.setText(NFileUtils.getLastPath(getApplicationContext(), ""));

        saveConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the shared-folder overload only when folderChangeResult left a valid
                // itemType; otherwise it saves to savePath in the user's own folder.
                if (itemType == null) {
                    presenter.cloudSave(position, null, null, savePath);
                } else {
                    presenter.cloudSave(position, savePath, shareNo, ownerId, ownerIdx, null, null);
                }
                alertDialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Opens the folder picker while the dialog stays open, so the dialog can show the chosen
        // folder when the result returns.
        folderChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doFolderChange();
            }
        });
    }

    /**
     * 저장할 폴더를 고르는 화면을 연다
     */
    private void doFolderChange() {
        // The result comes back to onActivityResult under REQUEST_CODE_FIND_FOLDER.
        Intent intent = new Intent(this, FindFolderActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FIND_FOLDER);
    }

    /**
     * 고른 폴더 정보를 저장 위치로 반영한다
     */
    private void folderChangeResult(int requestCode, int resultCode, Intent data ) {
        // A cancelled pick or missing data keeps the previous target unchanged.
        if (resultCode == RESULT_OK && data != null) {

            itemType = (ItemFetchManager.ItemType) data.getSerializableExtra("item_type");
            savePath = data.getStringExtra("fetch_path");
            String shareName = data.getStringExtra("share_name");
            shareNo = data.getLongExtra("share_no", 0);
            ownerId = data.getStringExtra("owner_id");
            ownerIdx = data.getStringExtra("owner_idx");

            // The label shows the last path segment, except for the root of a shared folder, where
            // the path "/" alone would not name it and the share name is shown instead.
            if (itemType == ItemFetchManager.ItemType.MY_ONLY_FOLDER) {
                folderPosition.setText(NFileUtils.getLastPath(getApplicationContext(), savePath));
            } else {
                if ("/".equals(savePath)) {
                    folderPosition.setText(shareName);
                } else {
                    folderPosition.setText(NFileUtils.getLastPath(getApplicationContext(), savePath));
                }
            }

            // 내 문서함이 아닌데 정보가 없을때는 null로 바꾼다.
            if (shareNo == 0 || ownerIdx == null) {
                // A result missing shareNo or ownerIdx falls back to the own-folder overload,
                // although savePath keeps the path that was picked.
                itemType = null;
            }
        }
    }

    /**
     * Forwards the presenter's message resource id to a short toast.
     */
    @Override
    public void showShotToastView(int msgId) {
        showShortToast(msgId);
    }

    /**
     * Called with the recommended user's nickname. It picks UP when that user is the current user
     * and GIFT otherwise, each unless already dismissed; the gift title is filled in only for
     * GIFT.
     */
    @Override
    public void showSendGift(String nickName) {
        UserPreferences userPref = UserPreferences.getInstance(this);
        String curUserIdx = userPref.getUserIdx();
        String userIdx = presenter.getRecommendGiftUserIdx();
        BANNER_TYPE type = BANNER_TYPE.NONE;
        // StringUtils.equals is null-safe, so a missing idx on either side just counts as a
        // different user.
        if (StringUtils.equals(curUserIdx, userIdx)) {
            //my size case
            if (!TogetherBannerPreferences.getInstance(this).containMySizeKey(userIdx)) {
                type = BANNER_TYPE.UP;
            } else {
                type = BANNER_TYPE.NONE;
            }
        } else {
            //other size case
            if (!TogetherBannerPreferences.getInstance(this).containOtherSizeKey(groupId, userIdx)) {
                type = BANNER_TYPE.GIFT;
                giftTitle.setText(Html.fromHtml(getString(R.string.together_not_enough_other_message, nickName)));
            } else {
                type = BANNER_TYPE.NONE;
            }
        }
        // A visible invite banner is never replaced here, because it has priority over the space
        // banners.
        if (inviteBanner.getVisibility() != View.VISIBLE) {
            changeBannerState(type);
        }
    }

    public enum BANNER_TYPE {
        UP, GIFT, INVITE, NONE
    }

    /**
     * Each case sets all three banners explicitly, so at most one is ever visible; NONE and any
     * other value hide all three.
     */
    private void changeBannerState(BANNER_TYPE type) {
        switch (type) {
            case UP:
                upBanner.setVisibility(View.VISIBLE);
                giftBanner.setVisibility(View.GONE);
                inviteBanner.setVisibility(View.GONE);
                break;
            case GIFT:
                upBanner.setVisibility(View.GONE);
                giftBanner.setVisibility(View.VISIBLE);
                inviteBanner.setVisibility(View.GONE);
                break;
            case INVITE:
                upBanner.setVisibility(View.GONE);
                giftBanner.setVisibility(View.GONE);
                inviteBanner.setVisibility(View.VISIBLE);
                break;
            case NONE:
            default:
                upBanner.setVisibility(View.GONE);
                giftBanner.setVisibility(View.GONE);
                inviteBanner.setVisibility(View.GONE);
                break;
        }
    }
}
