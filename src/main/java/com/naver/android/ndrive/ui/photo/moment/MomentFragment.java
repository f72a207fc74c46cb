/*
 * Shows the moment photo list in a RecyclerView backed by a PhotoMomentItemFetcher, and lets the
 * user pick moments to share into a together group, add to an album or download. The fetcher is
 * taken from the shared ItemFetchManager registry or created and registered there, given
 * onFetchCallback, and handed to the adapter. Fetch results then drive the progress display, the
 * swipe indicator, the switch between list and guide pager, and the fast scroller. getItemFetcher
 * picks the normal or add-together fetcher by whether a PhotoFragmentInjector was supplied, and
 * each edit action reads its checked items through it.
 */
package com.naver.android.ndrive.ui.photo.moment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveSlideMenuActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.photo.PhotoMomentItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DownloadMomentActionHelper;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.PhotoBaseFragment;
import com.naver.android.ndrive.ui.photo.album.AlbumAddImageActivity;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.together.photoadd.TogetherPhotoAddActivity;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.ui.welcome.SpecialMomentGuideActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.FastScrollerForRecyclerView;
import com.naver.android.ndrive.ui.widget.ScrollingLinearLayoutManager;
import com.naver.android.ndrive.ui.widget.SequentialImageView;
import com.naver.android.ndrive.ui.widget.viewpager.DirectionalViewPager;
import com.naver.android.ndrive.utils.DateUtil;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

/**
 * 추억사진 리스트를 보여주는 화면
 */
public class MomentFragment extends PhotoBaseFragment
        implements TogetherPhotoAddActivity.OnAddTogetherPhoto {
    private static final String TAG = MomentFragment.class.getSimpleName();

    // scroll 속도 조절
    private int duration = 1000;

    /**
     * Fetcher for the normal moment list, kept in ItemFetchManager under PHOTO_MOMENT;
     * showTogetherGuideView reads this field directly rather than going through getItemFetcher.
     */
    private PhotoMomentItemFetcher itemFetcher;

    /**
     * Fetcher created with the constructor flag true and kept under PHOTO_MOMENT_ADD_TOGETHER;
     * getItemFetcher returns it whenever photoFragmentInjecor is set.
     */
    private PhotoMomentItemFetcher itemFetcherForAddTogether; // 함께쓰기용

    /**
     * Used as the duration of the banner slide-out animation, which setDuration reads in
     * milliseconds.
     */
    private static final int BANNER_UP_DELAY = 500;

    /**
     * The banner starts shifted up by upload_mode_layout_height in onCreateView; clicking it opens
     * the space upgrade page and its X button slides it away.
     */
    private ViewGroup bannerEntire;
    private TextView bannerBarUppereText;
    private TextView bannerBarLowerText;
    private ViewGroup bannerXButton;

    /**
     * Guide pager that replaces the list when there is nothing to show; its pages carry the next,
     * previous and auto upload buttons handled in onClickListener.
     */
    private MomentGuidePageAdapter guideAdapter;
    private DirectionalViewPager guidePager;

    private String fetcherPath;
    private MomentListAdapter adapter;

    FastScrollerForRecyclerView fastScroller;

    private RecyclerView recyclerView;
    private CustomSwipeRefreshLayout refreshLayout;

    /**
     * Set true by onFetchComplete when the moment guide preference asks for it and set false once
     * showTogetherGuideView launches the guide screen, so together with the cleared preference the
     * screen opens once.
     */
    private Boolean setEnableShowGuidePopup = false;

    /**
     * Plain instance for the normal moment tab; photoFragmentInjecor stays null, so getItemFetcher
     * uses the PHOTO_MOMENT fetcher.
     */
    public static MomentFragment newInstance() {
        MomentFragment fragment = new MomentFragment();
        return fragment;
    }

    /**
     * 함께쓰기용
     */
    public static MomentFragment newInstance(PhotoFragmentInjector photoFragmentInjecor) {
        // Setting the injector puts the adapter into PHOTO_ADD mode in onCreateView and makes
        // getItemFetcher use the add-together fetcher.
        MomentFragment fragment = new MomentFragment();
        fragment.photoFragmentInjecor = photoFragmentInjecor;
        return fragment;
    }

    /**
     * Rebinds the fetcher on every resume so its callback points at this instance again; until
     * base work is done the call is skipped and onBaseWorkDone performs it instead.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isBaseWorkDone()) {
            initItemFetcher();
        }
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        initItemFetcher();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the list, swipe refresh, fast scroller, edit buttons, banner and guide pager. The
     * fetcher is bound later, in onResume or onBaseWorkDone, because initItemFetcher reads adapter
     * and refreshLayout, which exist only after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_moment_fragment, container, false);

        initBaseView(view);

        refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setEnabled(true);

        recyclerView = (RecyclerView) view.findViewById(R.id.photo_moment_list);
        // The duration field is handed to the layout manager as its last constructor argument.
        recyclerView.setLayoutManager(new ScrollingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false, duration));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MomentListAdapter((BaseActivity) getActivity(), onItemClickListener, getFragmentManager());

        // With an injector the adapter runs in PHOTO_ADD mode, which also removes the list padding
        // further down.
        if (photoFragmentInjecor != null) {
            adapter.setListMode(ListMode.PHOTO_ADD);
            adapter.setPhotoFragmentInjector(photoFragmentInjecor);
        }

        recyclerView.setAdapter(adapter);

        fastScroller = (FastScrollerForRecyclerView) view.findViewById(R.id.fastscroller);

        fastScroller.setRecyclerView(recyclerView);

        fastScroller.setActionbar(getActivity().getActionBar());

        fastScroller.hideBubble();

        // Wraps the fast scroller's own scroll listener. The action bar hides on scroll up and
        // reappears on scroll down only in normal mode, so edit and add modes keep their bar in
        // place.
        recyclerView.addOnScrollListener(new MomentListScrollListener(fastScroller.getOnScrollListener()) {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
            }

            @Override
            public void onScrollUp() {
                if (adapter.getListMode().isNormalMode()) {
                    setVisibleActionbar(false);
                }
            }

            @Override
            public void onScrollDown() {
                if (adapter.getListMode().isNormalMode()) {
                    setVisibleActionbar(true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);

                // SequentialImageView.setScrolling is called on the class, so the flag covers
                // every such view; it is set while the list is dragged or settling and cleared
                // once it goes idle.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    SequentialImageView.setScrolling(false);
                } else {
                    SequentialImageView.setScrolling(true);
                }
            }
        });

        // Stays hidden until onFetchComplete finds more than one item.
        fastScroller.setVisibility(View.GONE);

        if (adapter.getListMode() == ListMode.PHOTO_ADD) {
            recyclerView.setPadding(0, 0, 0, 0);
        }

        togetherButton.setVisibility(View.VISIBLE);
        togetherButton.setOnClickListener(onClickListener);

        addToAlbumButton.setVisibility(View.VISIBLE);
        addToAlbumButton.setOnClickListener(onClickListener);

        downButton.setVisibility(View.VISIBLE);
        downButton.setOnClickListener(onClickListener);

        // Moving the banner up by this height puts it above the visible area; the X handler
        // animates to the same offset.
        int uploadLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);
        bannerEntire = (ViewGroup) view.findViewById(R.id.promotion_banner);
        bannerEntire.setY(-uploadLayoutHideY);
        bannerEntire.setOnClickListener(onClickListener);
        bannerBarUppereText = (TextView) view.findViewById(R.id.upper_textview);
        bannerBarUppereText.setText(Html.fromHtml(getString(R.string.banner_upper_message)));
        bannerBarLowerText = (TextView) view.findViewById(R.id.lower_textview);
        bannerBarLowerText.setText(Html.fromHtml(getString(R.string.banner_lower_message)));
        bannerXButton = (ViewGroup) view.findViewById(R.id.banner_btn_x);
        bannerXButton.setOnClickListener(onClickListener);

        guideAdapter = new MomentGuidePageAdapter(getActivity(), onClickListener);
        guidePager = (DirectionalViewPager) view.findViewById(R.id.guide_pager);
        guidePager.setAdapter(guideAdapter);

        return view;
    }


    /**
     * Builds a dotted date label from two yyyyMMdd strings, dropping the parts the end date shares
     * with the start date. Same year and month with different days gives yyyy.MM.dd~dd, different
     * months give yyyy.MM.dd~MM.dd, different years give the full end date, each followed by a
     * space. Returns null for an empty startDate and just the start label when endDate is empty or
     * equal. Both must be non-null, and a non-empty startDate shorter than six characters throws
     * on substring.
     */
    private String getDateTextForCreateTitle(String startDate, String endDate) {
        String dateText = null;
        if (!startDate.isEmpty()) {

            dateText = startDate.substring(0, 4) + "." + startDate.substring(4, 6) + "." + startDate.substring(6);

            if (!endDate.isEmpty() && !startDate.equals(endDate)) {
                String dateTextEnd = endDate.substring(0, 4) + "." + endDate.substring(4, 6) + "." + endDate.substring(6);

                if (!startDate.substring(0, 4).equals(endDate.substring(0, 4))) {
                    dateText += "~" + dateTextEnd + " ";
                } else if (!startDate.substring(4, 6).equals(endDate.substring(4, 6))) {
                    dateText += "~" + endDate.substring(4, 6) + "." + endDate.substring(6) + " ";
                } else if (!startDate.substring(6).equals(endDate.substring(6))) {
                    dateText += "~" + endDate.substring(6) + " ";
                }
            }
        }
        return dateText;
    }


    /**
     * Checked items are cleared on every mode change so each edit session starts empty; the
     * adapter is redrawn in the new mode, the title is reset in normal mode, and the edit buttons
     * are re-evaluated.
     */
    @Override
    public void onModeChange(ListMode mode) {
        super.onModeChange(mode);

        if (getItemFetcher() != null)
            getItemFetcher().clearCheckedItems();

        if (adapter != null) {
            adapter.setListMode(mode);
            adapter.notifyDataSetChanged();
        }

        setVisibleActionbar(true);

        if (mode.isNormalMode()) {
            setActionBarTitle();
            hideEditMenu();
        } else {
            showEditMenu();
        }

        setEnableEditModeButton();
    }

    /**
     * The add-together path is taken when an injector is set or the adapter is already in
     * add-together mode; otherwise the normal fetcher is bound.
     */
    private void initItemFetcher() {
        if (photoFragmentInjecor == null && !adapter.getListMode().isAddTogetherPhotoMode()) {
            initItemFetcherNormal();
        } else { //함께 쓰기
            initItemFetcherForAddTogether();
        }

    }

    /**
     * Reuses the PHOTO_MOMENT fetcher from the manager when one is registered, also enabling the
     * right action bar button; otherwise a new fetcher is created and registered so later calls
     * find the same instance.
     */
    private void initItemFetcherNormal() {
        ItemFetchManager manager = ItemFetchManager.getInstance();
        if (manager.hasFetcher(ItemFetchManager.ItemType.PHOTO_MOMENT)) {
            itemFetcher = (PhotoMomentItemFetcher) manager.getFetcher(ItemFetchManager.ItemType.PHOTO_MOMENT);
            setActionBarEnabledRightButton();
        } else {
            itemFetcher = new PhotoMomentItemFetcher();
            manager.addFetcher(ItemFetchManager.ItemType.PHOTO_MOMENT, itemFetcher);
        }

        if (itemFetcher != null) {
            itemFetcher.setCallback(onFetchCallback);

            // A negative count is treated as not yet loaded: progress shows unless the swipe
            // indicator is already spinning, and the guide stays hidden until data arrives.
            if (itemFetcher.getItemCount() < 0) {
                if (!refreshLayout.isRefreshing()) {
                    showProgress(true);
                }

                hideGuideView();
            } else {
                hideProgress();
                refreshLayout.setRefreshing(false);

                // The guide shows both for zero items and when every item is preloaded, for
                // example count 3 with preloaded count 3. At count 5 against 3 neither branch runs
                // and the current view state is kept.
                if (itemFetcher.getItemCount() == 0) {
                    showGuideView();
                } else if (itemFetcher.getPreloadedItemCount() == itemFetcher.getItemCount()) {

                    showGuideView();
                }
            }
        }

        if (adapter != null) {
            adapter.setItemFetcher(itemFetcher);
        }
    }

    /**
     * A reused add-together fetcher has its checks cleared so a new add starts empty. Unlike the
     * normal path, an all-preloaded list does not bring up the guide here, and an empty list also
     * reports zero to the injector.
     */
    private void initItemFetcherForAddTogether() {
        ItemFetchManager manager = ItemFetchManager.getInstance();
        if (manager.hasFetcher(ItemFetchManager.ItemType.PHOTO_MOMENT_ADD_TOGETHER)) {
            itemFetcherForAddTogether = (PhotoMomentItemFetcher) manager.getFetcher(ItemFetchManager.ItemType.PHOTO_MOMENT_ADD_TOGETHER);
            itemFetcherForAddTogether.clearCheckedItems();
            setActionBarEnabledRightButton();
        } else {
            itemFetcherForAddTogether = new PhotoMomentItemFetcher(true);
            manager.addFetcher(ItemFetchManager.ItemType.PHOTO_MOMENT_ADD_TOGETHER, itemFetcherForAddTogether);
        }

        if (itemFetcherForAddTogether != null) {
            itemFetcherForAddTogether.setCallback(onFetchCallback);

            if (itemFetcherForAddTogether.getItemCount() < 0) {
                if (!refreshLayout.isRefreshing()) {
                    showProgress(true);
                }

                hideGuideView();
            } else {
                hideProgress();
                refreshLayout.setRefreshing(false);

                if (itemFetcherForAddTogether.getItemCount() == 0) {
                    if (photoFragmentInjecor != null) {
                        photoFragmentInjecor.onCountChanged(0);
                    }
                    showGuideView();
                }
            }
        }

        if (adapter != null) {
            adapter.setItemFetcher(itemFetcherForAddTogether);
        }
    }


    @Override
    public void onGroupCheckButtonClick(View v) {
        super.onGroupCheckButtonClick(v);
        setEnableEditModeButton();
    }

    /**
     * Sends -1 as the count in normal mode. In edit mode it sends the checked count and picks the
     * plain edit title for zero checks or the counted title otherwise. Does nothing without both
     * photoListener and adapter.
     */
    private void setActionBarTitle() {
        if (photoListener != null && adapter != null) {
            int checkedCount = -1; // NORMAL
            if (adapter.getListMode().isEditMode()) {
                // update title count
                checkedCount = getItemFetcher().getCheckedCount();

                String title;
                if (checkedCount == 0) {
                    title = getString(R.string.photo_gnb_moment_edit_title);
                } else {
                    title = getString(R.string.photo_gnb_edit_title_with_count);
                }

                photoListener.onActionBarChangeTitle(title);
            }

            photoListener.onActionBarChangeTitleCount(checkedCount);
        }
    }

    /**
     * Acts only in edit mode: the together, album, delete and download buttons are enabled
     * together when at least one item is checked and disabled together otherwise. In normal mode
     * their state is left untouched.
     */
    private void setEnableEditModeButton() {
        if (adapter.getListMode().isEditMode()) {

            if (getItemFetcher() != null && getItemFetcher().getCheckedCount() > 0) {
                getItemFetcher().getCheckedItems();

                togetherButton.setEnabled(true);
                addToAlbumButton.setEnabled(true);
                deleteButton.setEnabled(true);
                downButton.setEnabled(true);
            } else {// nothing items
                togetherButton.setEnabled(false);
                addToAlbumButton.setEnabled(false);
                downButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
        }
    }

    /**
     * 네트워크 상태 확인 후 다운로드
     */
    private void checkMobileNetwork() {
        // Downloads at once when the network is usable for transfers; otherwise the mobile network
        // dialog asks first, and the download runs only from its click callback.
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getActivity().getApplicationContext());
        if (isTransferNetworkAvailable) {
            // Wifi 가능하거나 모바일네트워크 전송에 대한 설정이 허용된 경우
            // 다운로드 실행
            doDownload();
        } else {
            // 다이얼로그 확인 후 다운로드
            SettingsUtils.showMobileNetworkDialog((BaseActivity) getActivity(), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 다운로드 실행
                    doDownload();
                }
            });
        }
    }

    /**
     * 선택한 추억사진 다운로드
     */
    private void doDownload() {
        // Needs an attached activity and a fetcher; the items checked at this moment are the ones
        // the helper downloads.
        if (getActivity() != null && getItemFetcher() != null) {
            showProgress(true);
            DownloadMomentActionHelper helper = new DownloadMomentActionHelper((BaseActivity) getActivity());
            helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                @Override
                public void onSuccess(PropStat item) {
                }

                @Override
                public void onError(PropStat item, int errorCode) {
                    // Each error the helper reports opens an error dialog carrying its code.
                    showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, null, errorCode);
                }

                @Override
                public void onComplete(int successCount, int errorCount) {
                    // After the batch, if the activity is still attached, progress ends, the list
                    // returns to normal mode through photoListener, and the download list screen
                    // opens.
                    if (getActivity() != null) {
                        hideProgress();

                        if (photoListener != null) {
                            photoListener.onModeChange(ListMode.NORMAL);
                        }

                        Intent intent = new Intent(getActivity(), DownloadListActivity.class);
                        startActivity(intent);
                    }
                }

            });

            if (getItemFetcher() != null) {
                helper.performActions(getItemFetcher().getCheckedItems());
            }
        }
    }

    @Override
    public void onDialogClick(DialogType type, int which) {
        switch (type) {
            default:
                break;
        }

        super.onDialogClick(type, which);
    }

    @Override
    public void onCheckAll(boolean checked) {
    }

    /**
     * Collects the album id of every checked moment and sums their image counts; checked moments
     * with 4 and 6 images pass 10. AlbumAddImageActivity is then started for a result with the
     * no-animation and clear-task flags.
     */
    private void doAddAlbum() {
        if (getItemFetcher() != null) {
            ArrayList<String> ids = new ArrayList<String>();
            SparseArray<PropStat> checkedItems = getItemFetcher().getCheckedItems();
            int addPhotoCount = 0;
            for (int i = 0; i < checkedItems.size(); i++) {
                PhotoMomentInfo item = (PhotoMomentInfo) checkedItems.valueAt(i);
                ids.add(item.getAlbumId());
                addPhotoCount += (item.getImageCount());
            }
            int itentFlag = Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            AlbumAddImageActivity.startActivityForResult(getActivity(), itentFlag, ids, addPhotoCount, AlbumAddImageActivity.REQUEST_CODE_ADD_ALBUM);
        }
    }

    @Override
    public int getTimelineType() {
        return 0;
    }

    /**
     * Reports 0 when every item is preloaded, so a preloaded-only list counts as empty: preloaded
     * 3 of 3 gives 0, 3 of 12 gives 12. Without a fetcher it returns -1.
     */
    @Override
    public int getItemCount() {
        return getItemFetcher() != null ? getItemFetcher().getPreloadedItemCount() == getItemFetcher().getItemCount() ? 0 :
                getItemFetcher().getItemCount() : -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The fetcher is rebound first so the callback and adapter point at it before a
            // refresh is requested.
            case REQUEST_CODE_PHOTO_VIEWER:
                initItemFetcher();
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Reloads only when the viewer returned RESULT_OK with the refresh extra
                        // set true; any other result just keeps the rebound fetcher.
                        boolean isRefresh = data.getBooleanExtra("refresh", false);
                        if (isRefresh) {
                            refresh();
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Checks are cleared and the adapter redrawn before the data is dropped, so no checked state
     * remains from the old rows. The title is reset afterwards, and the indicators are stopped by
     * onFetchCallback once results arrive.
     */
    private void refresh() {
        if (getItemFetcher() != null && getActivity() != null) {
            if (!refreshLayout.isRefreshing()) {
                showProgress(true);
            }

            // clear all checked item before refresh
            if (getItemFetcher().getCheckedCount() > 0) {
                getItemFetcher().clearCheckedItems();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // removeAll empties the fetcher and forceFetchCount starts a new load from position 0.
            getItemFetcher().removeAll();
            getItemFetcher().forceFetchCount((BaseActivity) getActivity(), 0);

            setActionBarTitle();
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pulling down brings back an action bar that scrolling had hidden, then reloads.
            if (getActivity().getActionBar() != null) {
                if (!getActivity().getActionBar().isShowing()) {
                    setVisibleActionbar(true); // 액션바 보이게
                }
            }
            refresh();
        }
    };

    private MomentListViewHolder.OnItemClickListener onItemClickListener = new MomentListViewHolder.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {

            // In edit mode a tap only refreshes the title count and the edit buttons here; outside
            // edit mode only the share button is handled.
            if (adapter.getListMode().isEditMode()) {
                setActionBarTitle();
                setEnableEditModeButton();
            } else {
                switch (view.getId()) {
                    case R.id.share_button: // 함께쓰기 클릭
                        PhotoMomentInfo item = adapter.getItem(position);

                        if (item != null) {

                            AceHelper.nClick(TAG, "spe", "together", null);
                            //함께쓰기 PhotoAddActivity에 필요한 파라미터 추가
                            PhotoAddManager.getInstance().setPhotoAddParam(0, "", null, null, null, item);

                            // The header title joins the date label and album name with a space;
                            // without a name it is the date label alone, and a null or empty
                            // result leaves the default title unset.
                            String headerTitle;
                            if (item.getAlbumName().length() > 0) {
                                String dateText = getDateTextForCreateTitle(item.getAlbumStartDate(), item.getAlbumEndDate());
                                headerTitle = dateText != null ? dateText + " " + item.getAlbumName() : item.getAlbumName();
                            } else {
                                headerTitle = getDateTextForCreateTitle(item.getAlbumStartDate(), item.getAlbumEndDate());
                            }
                            if (!StringUtils.isEmpty(headerTitle)) {
                                PhotoAddManager.getInstance().setDefalutTitle(headerTitle);
                            }

                            //함께쓰기 PhotoAddActivity으로 이동
                            PhotoAddManager.getInstance().startPhotoAddActivity(getActivity());
                        }
                        break;
                }
            }
        }
    };

    /**
     * Dispatches by view id across the edit buttons, the banner and its X, and the guide pager
     * buttons.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.edit_mode_together_button) {
                AceHelper.nClick(TAG, "spd", "together", null);
                onAddTogetherAction(0);
            } else if (v.getId() == R.id.edit_mode_add_to_album_button) {
                AceHelper.nClick(TAG, "spd", "album", null);
                doAddAlbum();
            } else if (v.getId() == R.id.edit_mode_down_button) {
                AceHelper.nClick(TAG, "spd", "down", null);
                checkMobileNetwork();
            } else if (v.getId() == R.id.banner_btn_x) {
                // Closing the banner stores the choice in settings, slides the banner up by its
                // layout height over BANNER_UP_DELAY, and sets it to GONE only when the animation
                // ends.
                SettingsPreferences.getInstance(getActivity().getApplicationContext()).setShow1TbBanner(false);
                int uploadLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);
                bannerEntire.animate()
                        .translationY(-uploadLayoutHideY)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(BANNER_UP_DELAY)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                bannerEntire.setVisibility(View.GONE);
                            }
                        });
            } else if (v.getId() == R.id.promotion_banner) {
                AceHelper.nClick(TAG, "evt", "upgrade_top", null);
                SpaceUtils.openUpgradeSpaceUrl(getActivity());
            } else if (v.getId() == R.id.photo_moment_guide_next_button) {
                showNextGuide();
            } else if (v.getId() == R.id.photo_moment_guide_prev_button) {
                showPrevGuide();
            } else if (v.getId() == R.id.photo_moment_guide_2_auto_upload_button) {
                setAutoUpload();
            }
        }
    };

    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {
        @Override
        public void onFetchComplete() {
            // Stops both loading indicators, updates the title and redraws the list for the
            // fetched data.
            hideProgress();
            refreshLayout.setRefreshing(false);

            if (photoListener != null) {
                photoListener.onSetActionBarTitle();
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // 0개인 경우 guide view
            PhotoMomentItemFetcher fetcher = getItemFetcher();
            // Besides the empty case, the guide also shows when every item is preloaded; only a
            // fetcher holding more than its preloaded items brings the list back.
            if (fetcher == null || fetcher.getItemCount() == 0) {
                showGuideView();
            } else {
                if (fetcher.getPreloadedItemCount() == fetcher.getItemCount()) {
                    showGuideView();
                } else {
                    hideGuideView();
                }
            }

            // The fast scroller shows only for two or more items.
            if (fetcher != null && fetcher.getItemCount() > 1) {
                fastScroller.setVisibility(View.VISIBLE);
            } else {
                fastScroller.setVisibility(View.GONE);
            }

            if (getActivity() instanceof NDriveSlideMenuActivity) {
                NDriveSlideMenuActivity activity = (NDriveSlideMenuActivity) getActivity();
                activity.clearMomentBadge();
            }

            // When the preference asks for the moment guide, the flag is armed and
            // showTogetherGuideView tries now; if its conditions fail, setUserVisibleHint tries
            // again when the tab becomes visible.
            boolean isShow = AppPreferences.getInstance(getActivity()).shouldShowMomentGuide();
            if (isShow) {
                setEnableShowGuidePopup = true;
                showTogetherGuideView();
            }
        }

        @Override
        public void onCountChange(int count) {
            if (photoFragmentInjecor != null) {
                // An injector returning false stops both indicators and skips the rest, leaving
                // the list and guide as they are.
                if (!photoFragmentInjecor.onCountChanged(count)) {
                    hideProgress();
                    refreshLayout.setRefreshing(false);
                    return;
                }
            }

            PhotoMomentItemFetcher fetcher = getItemFetcher();

            // A zero count or missing fetcher stops the indicators and shows the guide; a nonzero
            // count leaves the indicators running.
            if (count == 0 || fetcher == null) {
                hideProgress();
                refreshLayout.setRefreshing(false);
                showGuideView();
            } else {

                if (fetcher.getPreloadedItemCount() == fetcher.getItemCount()) {
                    showGuideView();
                } else {
                    hideGuideView();
                }
            }

            if (photoListener != null) {
                photoListener.onSetActionBarTitle();
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFetchAllComplete() {

        }

        @Override
        public void onFetchError(int errorCode, String errorString) {
            // Both indicators stop before the error dialog opens.
            hideProgress();
            refreshLayout.setRefreshing(false);
            showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, errorString, errorCode);
        }
    };

    /**
     * The guide pager replaces the list and resets to its first page; the right action bar button
     * is disabled only while the fragment is visible to the user.
     */
    private void showGuideView() {

        guidePager.setVisibility(View.VISIBLE);
        guidePager.setCurrentItem(0);
        refreshLayout.setVisibility(View.GONE);

        if (photoListener != null && getUserVisibleHint()) {
            photoListener.onActionBarEnabledRightButton(false);
        }
    }

    /**
     * Moves forward with animation while a next page exists, measured against the pager's child
     * count.
     */
    private void showNextGuide() {
        int current = guidePager.getCurrentItem();
        if (current + 1 < guidePager.getChildCount()) {
            guidePager.setCurrentItem(current + 1, true);
        }
    }

    /**
     * Moves back with animation unless already on the first page.
     */
    private void showPrevGuide() {
        int current = guidePager.getCurrentItem();
        if (current > 0) {
            guidePager.setCurrentItem(current - 1, true);
        }
    }

    /**
     * Hides the guide's auto upload button, then turns auto upload on, starts detection from now,
     * turns off uploading on mobile networks, logs and reports the new settings, starts the upload
     * service and shows a toast.
     */
    private void setAutoUpload() {

        guideAdapter.hideAutoUploadButton();

        // 1. 자동 올리기 on으로
        SettingsPreferences.getInstance(getActivity().getApplicationContext()).setAutoUpload(true);

        // 2. 현재로부터 이후로 감지
        SettingsPreferences.getInstance(getActivity().getApplicationContext()).setAutoUploadStartDate(System.currentTimeMillis());
        SettingsPreferences.getInstance(getActivity().getApplicationContext()).setAutoUploadStartDateType(301);

        // 3. wifi 자동 올리기
        SettingsPreferences.getInstance(getActivity().getApplicationContext()).setAutoUploadOnMobile(false);

        // 4. 자료 수집
        SettingsUtils.printAutoUploadPrefInNelo(getActivity().getApplicationContext());
        SettingsUtils.requestSetAutoUploadStatus(getActivity().getApplicationContext());

        // 5. 서비스 실행
        TransferHelper.startAutoUploadService(getActivity().getApplicationContext());

        // 6. Toast 노출
        showShortToast(getResources().getString(R.string.photo_moment_guide_auto_upload_toast));
    }

    /**
     * Shows the list; the pager is hidden and the right action bar button enabled only when the
     * pager exists, the button only while the fragment is visible.
     */
    private void hideGuideView() {
        refreshLayout.setVisibility(View.VISIBLE);

        if (guidePager != null) {
            guidePager.setVisibility(View.GONE);

            if (photoListener != null && getUserVisibleHint()) {
                photoListener.onActionBarEnabledRightButton(true);
            }
        }
    }

    public String getFolderPath() {
        return fetcherPath;
    }


    /**
     * Injector presence alone picks the fetcher; the adapter's list mode is not consulted here.
     */
    private PhotoMomentItemFetcher getItemFetcher() {
        return photoFragmentInjecor != null ? itemFetcherForAddTogether : itemFetcher;
    }

    /**
     * Needs at least one checked moment. A single moment is passed itself, titled with its start
     * date and album name when it has one; several moments pass their album ids under the "moment"
     * type with no item and no title.
     */
    @Override
    public void onAddTogetherAction(int groupId) {

        PhotoMomentItemFetcher fetcher = getItemFetcher();

        if (fetcher != null) {
            int checkCnt = fetcher.getCheckedCount();
            // A single checked moment goes through the image count limit below before anything is
            // handed over.
            if (checkCnt >= 1) {

                if (checkCnt == 1) {
                    SparseArray<PropStat> items = fetcher.getCheckedItems();
                    PhotoMomentInfo item = (PhotoMomentInfo) items.valueAt(0);

                    //item.getImageCount() 2000개 초과는 함께쓰기를 못하도록 처리
                    if (item.getImageCount() > 2000) {
                        showDialog(DialogType.TogetherAddImageMaxCount);
                        return;
                    }

                    //함께쓰기 PhotoAddActivity에 필요한 파라미터 추가
                    PhotoAddManager.getInstance().setPhotoAddParam(groupId, "", null, null, null, item);

                    String headerTitle;
                    if (item.getAlbumName().length() > 0) {
                        headerTitle = DateUtil.getSimpleDateText(item.getAlbumStartDate()) + " " + item.getAlbumName();
                    } else {
                        headerTitle = DateUtil.getSimpleDateText(item.getAlbumStartDate());
                    }
                    if (!StringUtils.isEmpty(headerTitle)) {
                        PhotoAddManager.getInstance().setDefalutTitle(headerTitle);
                    }
                } else {

                    SparseArray<PropStat> items = fetcher.getCheckedItems();
                    ArrayList<Long> albumList = new ArrayList<Long>();

                    for (int i = 0; i < items.size(); i++) {
                        PhotoMomentInfo item = (PhotoMomentInfo) items.valueAt(i);
                        // Each album id must parse as a long, otherwise parseLong throws.
                        long albumId = Long.parseLong(item.getAlbumId());
                        albumList.add(albumId);
                    }

                    //함께쓰기 PhotoAddActivity에 필요한 파라미터 추가
                    PhotoAddManager.getInstance().setPhotoAddParam(groupId, "moment", albumList, null, null, null);
                }

                //함께쓰기 PhotoAddActivity으로 이동
                PhotoAddManager.startPhotoAddActivity(getActivity());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible gives the guide screen another chance, since showTogetherGuideView
        // requires the fragment to be visible.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showTogetherGuideView();
        }
    }

    /**
     * Runs only when the flag is armed, the fragment is visible, no notice is running, and
     * itemFetcher holds more items than preloaded ones. It then also needs the auto upload guide
     * to be finished and the moment guide preference set, and clears both preference and flag
     * before launching, so it fires once.
     */
    public void showTogetherGuideView() {
        if (setEnableShowGuidePopup && isVisibleToUser && !NaverNoticeManager.getInstance().isExecuteNotice()
                && itemFetcher != null && itemFetcher.getItemCount() > 0
                && itemFetcher.getItemCount() > itemFetcher.getPreloadedItemCount()
                && getActivity() != null && AppPreferences.getInstance(getActivity()) != null
                && getResources() != null && getResources().getDisplayMetrics() != null) {

            boolean isShowAutoUploadGuideComplete = AppFirstRunPreferences.getInstance(getActivity()).isShowAutoUploadGuideComplete();
            if (isShowAutoUploadGuideComplete) {
                boolean isShow = AppPreferences.getInstance(getActivity()).shouldShowMomentGuide();

                if (isShow) {
                    AppPreferences.getInstance(getActivity()).setShowMomentGuide(false);
                    setEnableShowGuidePopup = false;
                    // Top offset is the theme's action bar height plus 213 dp when preloaded items
                    // exist, or 16 dp otherwise; an action bar of 112 px at density 2.0 with
                    // preloaded items gives 112 + 426 = 538 px.
                    int blankTop = 0;
                    if (getActivity().getTheme() != null) {
                        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});

                        if (styledAttributes != null) {
                            blankTop = (int) styledAttributes.getDimension(0, 0);
                            // The TypedArray is recycled right after its one dimension is read.
                            styledAttributes.recycle();
                        }
                    }
                    if (itemFetcher.getPreloadedItemCount() > 0) {
                        blankTop += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 213, getResources().getDisplayMetrics());
                    } else {
                        blankTop += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                    }
                    SpecialMomentGuideActivity.startActivity(getActivity(), blankTop);
                }
            }
        }
    }

}
