/*
 * Base activity for screens that sit beside a slide-out left menu. It wraps each subclass layout
 * inside a shared frame with an upload button, hosts the menu fragment behind the content, and
 * keeps the menu's badges current. When the launching intent asks for a badge refresh,
 * onBaseWorkDone may first show the welcome and auto-upload guide screens; their results come back
 * through onActivityResult and call onBaseWorkDone again, which then fires a batch of asynchronous
 * requests. The callbacks store counts in preferences, update menu badges, rewrite the sticker
 * catalogue in Realm and may show storage or payment dialogs. Subclasses describe their current
 * folder through the getCurrentPath hooks, which feed the upload screen, and can react to the menu
 * opening or closing through onChangedSliderMenu.
 */
package com.naver.android.ndrive.core;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.slidingmenu.SlidingMenu;
import com.naver.android.ndrive.core.slidingmenu.app.SlidingFragmentActivity;
import com.naver.android.ndrive.data.bo.HomeBO;
import com.naver.android.ndrive.data.bo.photo.PhotoBO;
import com.naver.android.ndrive.data.bo.settings.SpaceBO;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.loader.NewPhotoMediaCountLoader;
import com.naver.android.ndrive.data.model.home.GetNewShareCount;
import com.naver.android.ndrive.data.model.home.GetPayUserInfo;
import com.naver.android.ndrive.data.model.home.IntergratedNoti;
import com.naver.android.ndrive.data.model.photo.PhotoMomentUpdateCountResult;
import com.naver.android.ndrive.data.model.photo.PhotoMomentUpdateCountResultValue;
import com.naver.android.ndrive.data.model.together.GroupListResponse;
import com.naver.android.ndrive.data.model.together.StickerItemsResponse;
import com.naver.android.ndrive.data.model.together.StickerPackagesResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.data.together.GroupListManagerCallBack;
import com.naver.android.ndrive.database.Sticker;
import com.naver.android.ndrive.database.StickerPackage;
import com.naver.android.ndrive.helper.DownloadFileUtils;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.common.AutoUploadGuideActivity;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.dialog.PaymentExpiredDialog;
import com.naver.android.ndrive.ui.sticker.StickerUtils;
import com.naver.android.ndrive.ui.transfer.UploadGateActivity;
import com.naver.android.ndrive.ui.welcome.TogetherGuideActivity;
import com.naver.android.ndrive.ui.welcome.WelcomeActivity;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.navernotice.NaverNoticeData;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.ndrive.ui.appwidget.GalleryWidgetUtils;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Abstract base: concrete screens call setContentView with their own layout and may override the
 * current-path hooks and onChangedSliderMenu. Every network callback here writes into
 * gnbSlidingMenu.
 */
public abstract class NDriveSlideMenuActivity extends SlidingFragmentActivity {

    private static final String TAG = NDriveSlideMenuActivity.class.getSimpleName();
    /**
     * These request codes let onActivityResult tell the welcome and guide screens apart. The
     * upload gate code has no branch there and goes to the superclass.
     */
    protected static final int REQCODE_WELCOME = 1172;
    protected static final int REQCODE_UPLOAD_GUIDE = 1173;
    protected static final int REQCODE_UPLOAD_GATE_ACTIVITY = 1928;

    /**
     * Menu fragment that receives every badge and disk-info update. onCreate sets it, either by
     * creating it or by finding it in the fragment manager after a restore.
     */
    protected SliderMenuFragment gnbSlidingMenu;
    /**
     * Starting status bar color, captured on the first slide animation frame. Zero means it has
     * not been captured yet.
     */
    protected int lastStatusBarColor;

    private ImageButton taskUploadButton;

    /**
     * Read once from the launching intent. While it is true, the next onBaseWorkDone runs the full
     * startup batch and then clears it, so later calls only refresh the moment count.
     */
    private boolean isRefreshBadgeCount = false;

    /**
     * Runs the startup batch only while isRefreshBadgeCount is set. The moment update count
     * request at the end runs on every call that the welcome screen does not cut short.
     */
    @Override
    public void onBaseWorkDone() {
        NLog.i(TAG, "%s.onBaseWorkDone()", this.getClass().getSimpleName());

        if (isRefreshBadgeCount) {
            // If the welcome screen launches, the method returns with the flag still set. The call
            // that comes back through onActivityResult then runs the batch; by then the welcome
            // preference is cleared, so this check returns false.
            if (startWelcomeActivity()) {
                return;
            }
            isRefreshBadgeCount = false;

            // 네이버 공지 가져오기
            requestNaverNotice();
            // 앱 통합뱃지 가지고 오기
            requestAppCountIntegratedNoti();
            // 신규공애 정보 받기
            requestGetNewShareCount();
            // 신규폰앨범 사진수 업데이트
            loadNewPhotoMediaCount();
            // 스티커 패키지 요청
            requestStickerPackages();

            requestTogetherGroupList();

            // 사진뷰에 필요한 임시파일 삭제
            DownloadFileUtils.deleteTempDirectory(this);

            checkMemorySize();

            // 결제 실패 레이어
            SettingsPreferences settingPrefs = SettingsPreferences.getInstance(getApplicationContext());
            // These values come from preferences, so they are the last stored space figures, not a
            // fresh server read.
            long usedSpace = settingPrefs.getUsedSpace();
            long totalSpace = settingPrefs.getTotalSpace();
            // A zero total is skipped, so an unknown quota never counts as exceeded. For example,
            // used 120 with total 100 triggers the pay info request; used 80 does not.
            if (totalSpace > 0 && usedSpace > totalSpace) {
                requestGetPayUserInfo(usedSpace, totalSpace);
            }
        }

        // 모먼트 업데이트 건 수 조회
        requestClusterUpdateCount();
    }

    @Override
    protected void onResume() {
        // Refreshes the menu's together badge each time the screen returns to the foreground, so
        // changes made on other screens show up.
        super.onResume();
        if (NDriveConfig.isNaver()) {
            gnbBadgeUpdate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the welcome result, the auto-upload guide opens when it applies. Otherwise, and
        // also after the guide returns, onBaseWorkDone runs again to continue the startup batch.
        switch (requestCode) {
            case REQCODE_WELCOME:
                if (!startAutoUploadGuideActivity()) {
                    onBaseWorkDone();
                }
                break;
            case REQCODE_UPLOAD_GUIDE:
                onBaseWorkDone();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The extra defaults to false, so launches without it skip the startup batch entirely.
        isRefreshBadgeCount = getIntent().getBooleanExtra("is_refresh_badge_count", false);

        // 메뉴 컨테이너 설정 (slider menu 를 대체한다)
        setBehindContentView(R.layout.gnb_menu_frame);

        // customize the SlidingMenu
        if (savedInstanceState == null) {
            // A fresh start creates the menu fragment. After a restore the fragment manager has
            // already re-added it, so it is looked up instead of adding a second copy.
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            gnbSlidingMenu = new SliderMenuFragment();
            t.replace(R.id.gnb_menu_frame, gnbSlidingMenu);
            t.commit();
        } else {
            gnbSlidingMenu = (SliderMenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.gnb_menu_frame);
        }

        getSlidingMenu().setBehindWidth((int) getResources().getDimension(R.dimen.slidingmenu_width));
        getSlidingMenu().setFadeEnabled(true);
        getSlidingMenu().setFadeDegree(0.6f);
        getSlidingMenu().setAboveOffset(100);
    }

    @Override
    public void setContentView(int layoutResID) {

        // The action bar feature must be requested before any content is set on the window, so
        // this call comes before super.setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.setContentView(R.layout.base_slide_menu_activity);

        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.base_layout);
        // The subclass layout is inflated into the base frame's container and attached at once, so
        // its views can be found right after this call.
        LayoutInflater.from(this).inflate(layoutResID, mainLayout, true);

        // Both init methods use the menu and views from the base layout, so they must run after it
        // is set.
        initSlidingMenu();
        initTaskMenu();
    }

    /**
     * Sets the action bar's new-content mark from the count that setTogetherUI returns: any
     * positive count turns it on, zero or less turns it off.
     */
    public void gnbBadgeUpdate() {
        // together BadgeUpdate
        int updateCount = gnbSlidingMenu.setTogetherUI();

        if(updateCount > 0) {
            actionbar.setHasNewContent(true);
        }
        else {
            actionbar.setHasNewContent(false);
        }
    }

    /**
     * Fetches the group list again with argument 4 and refreshes the badge on success. API and
     * network failures are ignored, so the badge stays as it was.
     */
    public void updateGroupList() {
        GroupListManager.getInstance(getParent()).requestGetGroupList(4, new GroupListManagerCallBack() {
            @Override
            public void onSuccess(GroupListResponse groupListResponse, Response response) {
                gnbBadgeUpdate();
            }

            @Override
            public void APIHelperIsSuccessFail() {

            }

            @Override
            public void onFail(RetrofitError error) {

            }
        });
    }

    private void initSlidingMenu() {

        getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // The need-update flag is cleared as soon as the request starts, not when it
                // finishes. Opening the menu again before the response therefore does not start a
                // second request.
                if (NDriveConfig.isNaver() && GroupListManager.getInstance(getParent()).isNeedUpdate()) {
                    updateGroupList();
                    GroupListManager.getInstance(getParent()).setIsNeedUpdate(false);
                }
                // Disk info and the expanded group are refreshed on every open, so the menu shows
                // the current stored values.
                updateDiskInfo();
                gnbSlidingMenu.expandLastGroup();
            }
        });

        getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // onOpened and onClosed forward to the overridable hook once the slide has
                // settled, passing true for open and false for closed.
                NDriveSlideMenuActivity.this.onChangedSliderMenu(true);
            }
        });

        getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                NDriveSlideMenuActivity.this.onChangedSliderMenu(false);
            }
        });

        getSlidingMenu().setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
            }
        });
    }

    /**
     * 좌측 메뉴 디스크 정보 업데이트
     */
    private void updateDiskInfo() {
        // Shows used space, total space and remaining payment days as last stored in preferences.
        // Outside isNaver builds the disk view is left untouched.
        if (NDriveConfig.isNaver()) {
            SettingsPreferences pref = SettingsPreferences.getInstance(getApplicationContext());
            gnbSlidingMenu.setDiskInfoView(pref.getUsedSpace(), pref.getTotalSpace(), pref.getPaymentRemainedDays());
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only the upload button is handled; a click from any other view using this listener
            // does nothing.
            int id = v.getId();
            if(id == R.id.base_menu_task_upload_button)
            {
                startUploadGateActivity();
                AceHelper.nClick(TAG, "gnb", "upload", null);
            }
        }
    };

    private void initTaskMenu() {

        taskUploadButton = (ImageButton) findViewById(R.id.base_menu_task_upload_button);
        taskUploadButton.setOnClickListener(onClickListener);
        // INVISIBLE rather than GONE keeps the button's layout space, so the surrounding layout is
        // the same in both kinds of build.
        if(NDriveConfig.isNaver())
        {
            taskUploadButton.setVisibility(View.VISIBLE);
        }
        else
        {
            taskUploadButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the selected group and child ids in app preferences, then redraws the menu and
     * expands its last group.
     */
    protected void onChangePosition(int groupId, int childId) {
        AppPreferences.getInstance(getApplicationContext()).setLastGroupId(groupId);
        AppPreferences.getInstance(getApplicationContext()).setLastChildId(childId);
        gnbSlidingMenu.notifyDataSetChanged();
        gnbSlidingMenu.expandLastGroup();
    }

    /**
     * The defaults describe the user's own root folder with ownership "W", share number 0 and no
     * share name. Subclasses showing another folder or a share override these so uploads target
     * their location.
     */
    protected String getCurrentPath() {
        return "/";
    }

    protected long getCurrentPathShareNo() {
        return 0;
    }

    protected String getCurrentPathShareName() {
        return null;
    }

    protected String getCurrentPathOwnerId() {
        return UserPreferences.getInstance(getApplicationContext()).getUserId();
    }

    protected String getCurrentPathOwnerIdx() {
        return UserPreferences.getInstance(getApplicationContext()).getUserIdx();
    }

    protected String getCurrentPathOwnerIdc() {
        return UserPreferences.getInstance(getApplicationContext()).getUserIdc();
    }

    protected String getCurrentPathOwnership() {
        return "W";
    }

    protected ItemFetchManager.ItemType getCurrentPathFetcherItemType() {
        return ItemFetchManager.ItemType.MY_ONLY_FOLDER;
    }

    protected boolean isVisibleNewFolderButton() {
        return false;
    }

    /**
     * Location extras are added only when ItemProperties.Ownership.canWrite accepts the current
     * ownership. Otherwise the upload gate opens without any of them.
     */
    protected void startUploadGateActivity() {
        Intent intent = new Intent(this, UploadGateActivity.class);

        String ownership = getCurrentPathOwnership();
        if(ItemProperties.Ownership.canWrite(ownership)) {
            intent.putExtra("fetch_path", getCurrentPath());
            intent.putExtra("share_no", getCurrentPathShareNo());
            intent.putExtra("share_name", getCurrentPathShareName());
            intent.putExtra("owner_id", getCurrentPathOwnerId());
            intent.putExtra("owner_idx", getCurrentPathOwnerIdx());
            intent.putExtra("owner_idc", getCurrentPathOwnerIdc());
            intent.putExtra("ownership", getCurrentPathOwnership());
            intent.putExtra("item_type", getCurrentPathFetcherItemType());
            intent.putExtra("is_visible_new_folder", isVisibleNewFolderButton());
        }

        // The result for this request code reaches the default branch of onActivityResult and is
        // handled by the superclass.
        startActivityForResult(intent, REQCODE_UPLOAD_GATE_ACTIVITY);
    }

    protected void toggleSliderMenu() {
        // The together guide check runs on every toggle, whether the menu opens or closes. The
        // guide shows at most once because the check clears its own preference.
        getSlidingMenu().toggle();

        startTogetherGuide();
    }

    /**
     * Empty hook for subclasses, called after the menu has fully opened (true) or fully closed
     * (false).
     */
    protected void onChangedSliderMenu(boolean isOpen) {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu. Normal back handling runs only when the menu is hidden.
        boolean isMenuShowing = getSlidingMenu().isMenuShowing();
        if (isMenuShowing)
            getSlidingMenu().showContent();
        else
            super.onBackPressed();
    }

    /**
     * 드로어 레이아웃 배경색을 변경한다.
     *
     * @param proportion 애니메이션 진행비율
     */
    public void setSlideMenuStatusBarColor(float proportion) {

        // 기존 상태바 색상 지정
        if (lastStatusBarColor == 0) {
            // currentStatusBarColor is inherited. If it is still zero, the starting color falls
            // back to black, and the captured value is reused for every later frame.
            if (currentStatusBarColor == 0)
                lastStatusBarColor = Color.BLACK;
            else
                lastStatusBarColor = currentStatusBarColor;
        }

        // [ABS(경험적으로 찾아낸공식) & MIN]실제값과 지정한 값의 차이를 구한다 (X.XX -> X.XX)
        float fraction = Math.min(1, Math.abs(proportion) * 1.2f);

        // 슬라이드 메뉴에서 지정한 색상
        int fromColor = lastStatusBarColor;
        // Fraction examples: proportion 0.5 gives 0.6; proportion -0.9 gives 1.08, clamped to 1,
        // which is the full action bar color. The abs makes a negative slide offset blend the same
        // way as a positive one.
        int toColor = getResources().getColor(R.color.actionbar_background_default);
        ArgbEvaluator evaluator = new ArgbEvaluator();
        // ArgbEvaluator blends alpha, red, green and blue linearly, so fraction 0 returns
        // fromColor and fraction 1 returns toColor.
        int betweenColor = (Integer) evaluator.evaluate(fraction, fromColor, toColor);
        // 상태바 색상 변경
        setStatusBarColor(betweenColor);
    }

    protected void setVisiblityOpenTaskMenuButton(int visibility) {

        // Hiding states are always applied, so GONE stays GONE in any build. A VISIBLE request in
        // a build that is not isNaver becomes INVISIBLE.
        if(taskUploadButton!=null)
        {
            if(NDriveConfig.isNaver() || visibility != View.VISIBLE)
            {
                taskUploadButton.setVisibility(visibility);
            }
            else
            {
                taskUploadButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void requestNaverNotice() {
        final NaverNoticeManager manager = NaverNoticeManager.getInstance();
        // Both handlers are registered before requestNaverNotice starts the request, so they are
        // in place when results arrive. The new notice count goes to the badge preferences.
        manager.checkNewNoticeCount(this, new NaverNoticeManager.NewNoticeCountRequestHandler() {
            @Override
            public void onNewNoticeCount(int count) {
                NLog.i(TAG, "NaverNotice.onNewNoticeCount() count=%s", count);
                BadgePreferences prefs = BadgePreferences.getInstance(getApplicationContext());
                prefs.setNewNoticeCount(count);
            }
        });
        manager.setCompletedNaverNoticeHandler(new NaverNoticeManager.CompletedNaverNotice() {
            @Override
            public void onCompletedNaverNotice() {
                NLog.i(TAG, "NaverNotice.onCompletedNaverNotice()");
                // The saved update data may be absent. The version name, version code and link are
                // stored only when it is present.
                NaverNoticeData data = manager.getSavedUpdateInfo();
                if (data != null) {
                    AppPreferences pref = AppPreferences.getInstance(getApplicationContext());
                    pref.setNewAppVersionName(data.getUpdateVersionName());
                    pref.setNewAppVersionCode(data.getUpdateVersion());
                    pref.setNewAppVersionUrl(data.getLinkURL());

                    NLog.i(TAG, "Version Name = %s / Version Code = %s", data.getUpdateVersionName(), data.getUpdateVersion());
                }
            }
        });
        manager.requestNaverNotice(this);
    }

    private void requestAppCountIntegratedNoti() {
        if (NDriveConfig.isNaver()) {
            HomeBO.requestAppCountIntergratedNoti(this, new HttpListener() {
                @Override
                public void onSuccess(Object response) {
                    // A response that fails the success check shows an error dialog. Transport
                    // errors and cancels are ignored.
                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, IntergratedNoti.class)) {
                        IntergratedNoti r = (IntergratedNoti) response;
                        int count = r.getResult().getCount();
                        NLog.d(TAG, "requestAppCountIntegratedNoti count == " + count);
                        BadgePreferences.getInstance(getApplicationContext()).setNewAlarmCount(count);
                        // The count is stored before the preferences are asked to update the badge
                        // count. The same count is then shown on the menu's alarm badge.
                        BadgePreferences.getInstance(getApplicationContext()).updateBadgeCount();
                        gnbSlidingMenu.setAlarmBadge(count);
                    } else {
                        showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                    }
                }

                @Override
                public void onError(int statusCode, InputStream errorBody) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Unlike the other badge requests, this one runs without an isNaver check.
     */
    private void requestGetNewShareCount() {
        HomeBO.requestGetNewShareCount(this, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetNewShareCount.class)) {
                    GetNewShareCount r = (GetNewShareCount) response;
                    int count = r.getCount();
                    BadgePreferences.getInstance(getApplicationContext()).setNewShareCount(count);
                    BadgePreferences.getInstance(getApplicationContext()).updateBadgeCount();

                    // Group 2's dot depends on whether the count is positive, while child 1 of
                    // group 2 shows the exact number. The list is then redrawn.
                    if (count > 0) gnbSlidingMenu.setMenuGroupBadge(2, true);
                    else gnbSlidingMenu.setMenuGroupBadge(2, false);
                    gnbSlidingMenu.setMenuChildBadge(2, 1, count);
                    gnbSlidingMenu.notifyDataSetChanged();
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorBody) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 이용기간 데이터
     */
    private void requestGetPayUserInfo(final double usedSpace, final double totalSpace) {
        // The long sizes stored in settings arrive here widened to double. They are passed on
        // unchanged to the dialog and to the readable size formatter.
        if (!NDriveConfig.isNaver()) return;

        SpaceBO.requestGetPayUserInfo(this, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetPayUserInfo.class)) {
                    GetPayUserInfo r = (GetPayUserInfo) response;
                    GetPayUserInfo.GetPayUserInfoResult result = r.getResult();
                    if (result != null) {
                        FragmentManager manager = NDriveSlideMenuActivity.this.getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();

                        Date expireDate = result.getExpireDate();
                        NLog.d(TAG, "Expire Date=%s", expireDate);
                        long remainedDate = -1;
                        if (usedSpace > totalSpace) {
                            if (expireDate != null) {
                                // remainedDate stays -1 when there is no expire date. Only a
                                // non-negative difference is turned into whole days, by integer
                                // division: 36 hours ahead is 129,600,000 ms, which becomes 1.
                                remainedDate = expireDate.getTime() - System.currentTimeMillis();
                                if (remainedDate >= 0) {
                                    remainedDate = remainedDate / (24 * 60 * 60 * 1000);
                                }

                                // 결제실패 안내 레이어 노출
                                if (AppFirstRunPreferences.getInstance(getApplicationContext()).getShowPaymentExpiredLayer() != expireDate.getTime()) {
                                    AppFirstRunPreferences.getInstance(getApplicationContext()).setShowPaymentExpiredLayer(expireDate.getTime());
                                    // Any earlier dialog with the same tag is removed in the same
                                    // transaction before the new one is added, so only one is on
                                    // screen.
                                    Fragment prevFragment = manager.findFragmentByTag("PaymentExpiredDialog");
                                    if (prevFragment != null) {
                                        transaction.remove(prevFragment);
                                    }

                                    final PaymentExpiredDialog dialog = PaymentExpiredDialog.newInstance(expireDate, usedSpace, totalSpace);
                                    dialog.setOkListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    transaction.add(dialog, "PaymentExpiredDialog");
                                    // commitAllowingStateLoss lets the commit go through even if
                                    // the response arrives after the activity has saved its state,
                                    // where a plain commit would throw.
                                    transaction.commitAllowingStateLoss();
                                }
                            } else {
                                // With no expire date, the generic exceeded dialog shows the used
                                // and total sizes in readable form; the total is passed twice.
                                showDialog(DialogType.StorageExceeded, SpaceUtils.getReadableFileSize(usedSpace), SpaceUtils.getReadableFileSize(totalSpace), SpaceUtils.getReadableFileSize(totalSpace));
                            }
                        }

                        SettingsPreferences pref = SettingsPreferences.getInstance(getApplicationContext());
                        // This value is what updateDiskInfo later passes to the menu's disk view.
                        pref.setPaymentRemainedDays(remainedDate);
                    }
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorBody) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 신규 폰앨범 사진수 업데이트
     */
    private void loadNewPhotoMediaCount() {
        if (NDriveConfig.isNaver()) {
            NewPhotoMediaCountLoader loader = new NewPhotoMediaCountLoader(getApplicationContext());
            // 0 is the listener id handed back to the loader. The listener unregisters itself on
            // its first result, so each call's loader reports once.
            loader.registerListener(0, new Loader.OnLoadCompleteListener<Integer>() {
                @Override
                public void onLoadComplete(Loader<Integer> loader, Integer data) {
                    loader.unregisterListener(this);
                    // The widget update broadcast is sent only after the new count has been
                    // stored.
                    BadgePreferences.getInstance(getApplicationContext()).setNewDeviceMediaCount(data);
                    GalleryWidgetUtils.sendBroadcastAppWidgetUpdate(getApplicationContext());
                }
            });
            // No LoaderManager runs this loader, so forceLoad is what starts the load.
            loader.forceLoad();
        }
    }

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private static final long AVAILABLE_SPACE_MIN = 100 * 1024 * 1024; // 100 MB

    /**
     * 내부저장소 가용 용량 체크
     */
    private void checkMemorySize() {
        long available = SpaceUtils.getAvailableMemorySize();
        // The comparison is inclusive, so exactly 104,857,600 free bytes still shows the notice.
        // The free size is also logged in readable form.
        if (available <= AVAILABLE_SPACE_MIN) {
            showDialog(DialogType.NoticeAvailableSpace);

            NeloLog.debug("SIZE", String.format("Available storage size=%s", FileUtils.byteCountToDisplaySize(available)));
        }
    }

    /**
     * Sticker sync has two stages. This call fetches the package list, and only when its version
     * differs from the stored one does it rewrite the packages in Realm and request the stickers
     * of each package.
     */
    private void requestStickerPackages() {
        if (!NDriveConfig.isNaver()) return;

        TogetherNphotoApiClient client = new TogetherNphotoApiClient(getApplicationContext(), TogetherNphotoApis.class);
        client.requestStickerPackages(new retrofit.Callback<StickerPackagesResponse>() {
            @Override
            public void success(StickerPackagesResponse response, retrofit.client.Response response2) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, StickerPackagesResponse.class)) {
                    ArrayList<StickerPackagesResponse.StickerPackageItem> items = response.getPackages();
                    // An empty or null package list leaves Realm and the stored version unchanged.
                    if (!CollectionUtils.isEmpty(items)) {
                        int version = response.getVersion();
                        if (version != StickerUtils.getVersion(NDriveSlideMenuActivity.this)) {
                            String resourceDomain = response.getResourceDomain();
                            updateStickerPackageRealmData(version, resourceDomain, items);

                            // 클라이언트 내 sticker 정보 버전과 서버 버전이 다를 경우 스티커 리스트 업데이트 요청
                            for (StickerPackagesResponse.StickerPackageItem item : items) {
                                requestStickers(response.getVersion(), item.getPackageId());
                            }

                            // The new version is stored right after the per-package requests are
                            // sent, which is before their callbacks run. Any of those that later
                            // fails resets the version to -1, so the next check sees a mismatch
                            // and syncs again.
                            StickerUtils.setVersion(NDriveSlideMenuActivity.this, version);
                            StickerUtils.setResourceDomain(NDriveSlideMenuActivity.this, resourceDomain);
                        }
                    }
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, response.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(retrofitError), null);
            }
        });
    }

    private void requestStickers(int version, String packageId) {
        if (!NDriveConfig.isNaver()) return;

        TogetherNphotoApiClient client = new TogetherNphotoApiClient(getApplicationContext(), TogetherNphotoApis.class);
        client.requestStickerItems(version, packageId, new retrofit.Callback<StickerItemsResponse>() {
            @Override
            public void success(StickerItemsResponse response, retrofit.client.Response response2) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, StickerItemsResponse.class)) {
                    ArrayList<StickerItemsResponse.StickerItem> items = response.getStickers();
                    if (CollectionUtils.isEmpty(items)) {
                        // An empty sticker list, a failed result or a network error all set the
                        // stored version to -1. This forces a full resync on the next package
                        // check.
                        StickerUtils.setVersion(NDriveSlideMenuActivity.this, -1);
                    } else {
                        int version = response.getVersion();
                        String resourceDomain = response.getResourceDomain();
                        // This local packageId comes from the response and shadows the parameter;
                        // it is the id written to Realm.
                        String packageId = response.getPackageId();
                        updateStickerRealmData(version, resourceDomain, packageId, items);
                    }
                } else {
                    StickerUtils.setVersion(NDriveSlideMenuActivity.this, -1);
                    showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, response.getResultCode(), response.getResultMessage());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                StickerUtils.setVersion(NDriveSlideMenuActivity.this, -1);
                showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(retrofitError), null);
            }
        });
    }

    /**
     * 서버에서 받아온 스티커 패키지 리스트 realm data 에 업데이트
     *
     * @param version        버전
     * @param resourceDomain 리소스 도메인
     * @param items          서버 응답 결과
     */
    private void updateStickerPackageRealmData(int version, String resourceDomain, ArrayList<StickerPackagesResponse.StickerPackageItem> items) {
        // Every row kept in this transaction gets the same updateMillis. The final delete uses
        // that value to find rows the server no longer lists.
        long updateMillis = System.currentTimeMillis();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        // 기존에 저장된 최근 사용 스티커 패키지 데이터 사용
        StickerPackage recentPackage = null;
        // The "RECENT" package is not in the server list. It is created once with the lowest
        // possible int order and a count of 20. On later syncs only its version and time are
        // refreshed, and its stickers are cleared.
        recentPackage = realm.where(StickerPackage.class).equalTo("id", "RECENT").findFirst();
        if (recentPackage == null) {
            recentPackage = realm.createObject(StickerPackage.class);
            recentPackage.setId("RECENT");
            recentPackage.setOrder(Integer.MIN_VALUE);
            recentPackage.setCount(20);
            recentPackage.setVersion(version);
            recentPackage.setUpdateMillis(updateMillis);
        } else {
            recentPackage.setVersion(version);
            recentPackage.setUpdateMillis(updateMillis);

            realm.where(Sticker.class).equalTo("packageId", "RECENT").findAll().clear();
        }

        for (StickerPackagesResponse.StickerPackageItem item : items) {
            String packageId = item.getPackageId();

            StickerPackage stickerPackage = realm.where(StickerPackage.class).equalTo("id", packageId).findFirst();

            // 기존에 저장된 데이터와 버전이 같을 경우 업데이트 하지 않고 업데이트 시간 갱신 처리
            if (stickerPackage != null && stickerPackage.getVersion() == version) {
                // A package already at this version only gets the new time, so it survives the
                // final delete without being rebuilt.
                stickerPackage.setUpdateMillis(updateMillis);
                NLog.d(TAG, "EXIST %s", stickerPackage.toString());
                continue;
            }

            // A new row is created for each new or changed package. An older row with the same id
            // keeps its earlier time, so the final delete removes it.
            stickerPackage = realm.createObject(StickerPackage.class);
            stickerPackage.setId(packageId);
            stickerPackage.setOrder(item.getPackageOrder());
            stickerPackage.setCount(item.getStickerCount());
            // Example: with domain D, version 3 and package P1, the tab image is
            // D/stamp_v3/Tab/P1/android/tab_on.png. appendIfMissing adds the slash only when D
            // does not already end with one.
            stickerPackage.setTabOnUrl(StringUtils.appendIfMissing(resourceDomain, "/") + "stamp_v" + version + "/Tab/" + packageId + "/android/tab_on.png");
            stickerPackage.setTabOffUrl(StringUtils.appendIfMissing(resourceDomain, "/") + "stamp_v" + version + "/Tab/" + packageId + "/android/tab_off.png");
            stickerPackage.setVersion(version);
            stickerPackage.setResourceDomain(resourceDomain);
            stickerPackage.setUpdateMillis(updateMillis);
            NLog.d(TAG, "ADD %s", stickerPackage.toString());
        }

        // 서버에 응답하지 않은 패키지 데이터는 모두 제거
        realm.where(StickerPackage.class).notEqualTo("updateMillis", updateMillis).findAll().clear();

        // Before this commit, every package whose time was not set to updateMillis in this pass is
        // deleted, including stale versions, so the whole replacement is committed as one step.
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Replaces every sticker of one package: existing rows are cleared and rebuilt in server
     * order, with each sticker's list index stored as its order.
     */
    private void updateStickerRealmData(int version, String resourceDomain, String packageId, ArrayList<StickerItemsResponse.StickerItem> items) {
        long updateMillis = System.currentTimeMillis();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmResults<Sticker> stickers = realm.where(Sticker.class).equalTo("packageId", packageId).findAll();
        stickers.clear();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            StickerItemsResponse.StickerItem item = items.get(i);
            Sticker sticker = realm.createObject(Sticker.class);
            sticker.setId(item.getStickerId());
            sticker.setNo(item.getStickerNo());
            sticker.setPackageId(packageId);
            sticker.setOrder(i);
            // Example: domain D, version 3, package P1 and key image k.png give
            // D/stamp_v3/P1/android/k.png. Unlike the tab images, these paths have no Tab segment.
            sticker.setKeyImageUrl(StringUtils.appendIfMissing(resourceDomain, "/") + "stamp_v" + version + "/" + packageId + "/android/" + item.getKeyImage());
            sticker.setOriginalImageUrl(StringUtils.appendIfMissing(resourceDomain, "/") + "stamp_v" + version + "/" + packageId + "/android/" + item.getOriginalImage());
            sticker.setVersion(version);
            sticker.setResourceDomain(resourceDomain);
            sticker.setUpdateMillis(updateMillis);
        }
        realm.commitTransaction();
        realm.close();
    }

    protected void setEnableDrawerLayout(boolean enable) {
        if (enable)
            getSlidingMenu().setSlidingEnabled(true);
        else
            getSlidingMenu().setSlidingEnabled(false);
    }

    /**
     * 최초 구동시 띄울 페이지로 이동
     */
    private boolean startWelcomeActivity() {
        // Shows the welcome screen at most once, because the preference is cleared before
        // launching. Returning true tells onBaseWorkDone to stop and wait for the REQCODE_WELCOME
        // result.
        if (NDriveConfig.isNaver()) {
            boolean shouldShowWelcomePage = AppPreferences.getInstance(getApplicationContext()).shouldShowWelcomePage();

            if (shouldShowWelcomePage) {
                AppPreferences.getInstance(getApplicationContext()).setShowWelcomePage(false);

                Intent intent = new Intent(this, WelcomeActivity.class);
                startActivityForResult(intent, REQCODE_WELCOME);

                return true;
            }
        }
        return false;
    }

    /**
     * 안내 레이어
     */
    private boolean startTogetherGuide() {
        if (NDriveConfig.isNaver()) {
            boolean isShow = AppPreferences.getInstance(getApplicationContext()).shouldShowTogetherGuide();

            // The guide appears only while the user has no groups and the preference allows it.
            // The preference is cleared first so the guide shows once, and the together area's top
            // and height are passed to the guide activity.
            if (isShow && GroupListManager.getInstance(this).getCount() == 0) {
                AppPreferences.getInstance(getApplicationContext()).setShowTogetherGuide(false);
                int togetherAreaTop = gnbSlidingMenu.getTogetherListAreaTop();
                int togetherAreaHeight = gnbSlidingMenu.getTogetherListAreaHeight();
                TogetherGuideActivity.startActivity(this, togetherAreaTop, togetherAreaHeight);
                return true;
            }
        }

        return false;
    }

    /**
     * 자동 업로드 설정 안내 레이어 페이지로 이동
     */
    private boolean startAutoUploadGuideActivity() {
        // True means the guide was launched and onBaseWorkDone will run again from its result.
        // This method does not clear the guide flag itself.
        if (NDriveConfig.isNaver()) {
            boolean isAutoUpload = SettingsPreferences.getInstance(getApplicationContext()).getAutoUpload();
            boolean isShowAutoUploadGuide = AppFirstRunPreferences.getInstance(getApplicationContext()).isShowAutoUploadGuide();

            if (!isAutoUpload && isShowAutoUploadGuide) {
                Intent intent = new Intent(this, AutoUploadGuideActivity.class);
                startActivityForResult(intent, REQCODE_UPLOAD_GUIDE);

                return true;
            }
        }
        return false;
    }

    protected void resetAlbumBadgeCount() {
        if (NDriveConfig.isNaver()) {
            // Sets group 0's dot and child 1's count from the stored new album count, then redraws
            // the menu.
            int count = BadgePreferences.getInstance(getApplicationContext()).getNewAlbumCount();
            if (count > 0) {
                gnbSlidingMenu.setMenuGroupBadge(0, true);
            } else {
                gnbSlidingMenu.setMenuGroupBadge(0, false);
            }
            gnbSlidingMenu.setMenuChildBadge(0, 1, count);
            gnbSlidingMenu.notifyDataSetChanged();
        }
    }

    public void requestTogetherGroupList() {
        if (NDriveConfig.isNaver()) {
            // Fetches the group list with argument 0 and refreshes the action bar mark on success.
            // Failures are ignored.
            GroupListManager.getInstance(this).requestGetGroupList(0, new GroupListManagerCallBack() {
                @Override
                public void onSuccess(GroupListResponse groupListResponse, Response response) {
                    gnbBadgeUpdate();
                }

                @Override
                public void APIHelperIsSuccessFail() {

                }

                @Override
                public void onFail(RetrofitError error) {

                }
            });
        }
    }

    private void requestClusterUpdateCount() {
        if (!NDriveConfig.isNaver()) return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("adjAccessYN", "N");

        final long startTime = System.currentTimeMillis();
        NLog.d(TAG, "get cluster update count");
        PhotoBO.requestClusterUpdateCount(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                // Timing runs from startTime, taken before the request, to the response. It is
                // recorded before the success check, so failed results are timed too.
                AceHelper.timing(NDriveSlideMenuActivity.this.getClass().getSimpleName(), "/ndrivemobileapps/nphoto/clusterAlbum_getUpdateCount.json", "fetch", (System.currentTimeMillis() - startTime));

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, PhotoMomentUpdateCountResult.class)) {
                    final PhotoMomentUpdateCountResult result = (PhotoMomentUpdateCountResult) response;
                    // Failed results and missing values leave the badges untouched, and no error
                    // dialog is shown here.
                    if (result.getResultValues() != null){
                        final PhotoMomentUpdateCountResultValue resultValue = result.getResultValues();

                        // Same pattern as the album count, but on child 4 of group 0.
                        if (resultValue.getUpdateCount() > 0) gnbSlidingMenu.setMenuGroupBadge(0, true);
                        else gnbSlidingMenu.setMenuGroupBadge(0, false);

                        gnbSlidingMenu.setMenuChildBadge(0, 4, resultValue.getUpdateCount());
                        gnbSlidingMenu.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorBody) {

            }

            @Override
            public void onCancel() {

            }

        }, false);
    }

    public void clearMomentBadge() {
        // Zeroes child 4 of group 0, then lets updateMenuGroupBadge recompute the group dot
        // instead of forcing it off. Child 1 of the same group is badged elsewhere in this class.
        gnbSlidingMenu.setMenuChildBadge(0, 4, 0);
        gnbSlidingMenu.updateMenuGroupBadge(0);
        gnbSlidingMenu.notifyDataSetChanged();
    }
}
