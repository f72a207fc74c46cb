/*
 * Shows the user's music lists in a view pager whose pages the sort popup switches between (all,
 * artist, album, downloaded), with an action bar that toggles between normal and edit modes and a
 * bottom play bar. Playback never runs here. Play, pause and stop requests go to MusicPlayService
 * as intents. The service answers through local broadcasts, which musicReceiver turns into the
 * isPlaying, isPause and seekToPosition flags and into the play bar's state. The receiver lives
 * only between onResume and onPause, and each resume asks the service for current info. Starting
 * playback runs through checkMobileNetwork and entryMusic. When the shared playlist is empty, the
 * current page runs fetchAll, and its completion returns through onFetchAllComplete before
 * playStart.
 */
package com.naver.android.ndrive.ui.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveSlideMenuActivity;
import com.naver.android.ndrive.data.model.music.MusicPropStat;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.music.player.MusicData;
import com.naver.android.ndrive.ui.music.player.MusicPlayListManager;
import com.naver.android.ndrive.ui.music.player.MusicPlayService;
import com.naver.android.ndrive.ui.music.player.MusicPlayerActivity;
import com.naver.android.ndrive.ui.search.FileSearchActivity;
import com.naver.android.ndrive.ui.widget.viewpager.NDriveViewPager;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class MusicActivity extends NDriveSlideMenuActivity implements MusicBaseFragment.OnMusicItemClickListener {

    private static final String TAG = MusicActivity.class.getSimpleName();

    /**
     * Request code for the player screen, so that onActivityResult can tell its result apart.
     */
    public static final int REQCODE_MUSIC_PLAYER = 2312;
    /**
     * Boolean extra the player screen may return; when it is true, the current page is refreshed.
     */
    public static final String EXTRA_IS_REFRESH = "is_refresh";

    @Bind(R.id.music_view_pager) NDriveViewPager viewPager;
    private MusicPagerAdapter pagerAdapter;

    private TextView playAllText;
    private TextView titleText;
    private TextView artistText;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private LinearLayout musicPlayControlLayout;
    private LinearLayout songInfoLayout;

    /**
     * isPlaying and isPause mirror the service's last broadcast rather than local clicks;
     * seekToPosition is the playback position from progress broadcasts, compared with 3000 in
     * previousMusic.
     */
    private boolean isPlaying = false;
    private boolean isPause = false;
    private int seekToPosition = 0;

    /**
     * Set only by the play-all text, so the next ACTION_PREPARED broadcast opens the player
     * screen; it is cleared once the screen opens.
     */
    private boolean isStartMusicPlayerActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity);

        isRootActivity = true;

        ButterKnife.bind(this);

        initViews();
        initActionBar();

        onChangePosition(11, 0);
    }

    private void initViews() {
        pagerAdapter = new MusicPagerAdapter(getApplicationContext(), getSupportFragmentManager());

        viewPager = (NDriveViewPager) findViewById(R.id.music_view_pager);
        viewPager.setAdapter(pagerAdapter);
        // Each page change re-runs setActionBarTitle, so the title keeps matching the current list
        // mode.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setActionBarTitle();
            }
        });
        viewPager.setCurrentItem(0, false);

        playAllText = (TextView) findViewById(R.id.music_play_all_text);
        playAllText.setOnClickListener(onClickListener);

        musicPlayControlLayout = (LinearLayout) findViewById(R.id.music_play_control_layout);

        songInfoLayout = (LinearLayout) findViewById(R.id.music_song_info_layout);
        songInfoLayout.setOnClickListener(onClickListener);

        titleText = (TextView) findViewById(R.id.music_play_title_text);
        artistText = (TextView) findViewById(R.id.music_play_artist_text);

        playButton = (ImageButton) findViewById(R.id.music_play_button);
        playButton.setOnClickListener(onClickListener);

        pauseButton = (ImageButton) findViewById(R.id.music_pause_button);
        pauseButton.setOnClickListener(onClickListener);
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        setNormalMode();
    }

    /**
     * Narrows the base class's result to MusicBaseFragment; it can be null, and several callers
     * here check for that before use.
     */
    @Override
    public MusicBaseFragment getCurrentFragment() {
        return (MusicBaseFragment) super.getCurrentFragment();
    }

    /**
     * Dispatches action bar buttons by view id; the close button shown in edit mode goes through
     * onBackPressed, which returns to normal mode.
     */
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_menu_button) {
                onMenuButtonClicked();
            } else if (v.getId() == R.id.actionbar_sort_button) {
                onSortButtonClicked();
            } else if (v.getId() == R.id.actionbar_search_button) {
                onSearchButtonClicked();
            } else if (v.getId() == R.id.actionbar_editmode_button) {
                setEditMode();
            } else if (v.getId() == R.id.actionbar_checkall_button) {
                onCheckAllButtonClicked();
            } else if (v.getId() == R.id.actionbar_close_button) {
                onBackPressed();
            }
        }
    };

    private void onMenuButtonClicked() {
        AceHelper.nClick(TAG, "com", "menu", null);
        toggleSliderMenu();
    }

    /**
     * Builds a popup listing the four list views, marks the current pager page, and places it near
     * the right edge of the action bar.
     */
    private void onSortButtonClicked() {
        View popupLayout = getLayoutInflater().inflate(R.layout.music_view_list_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        final View allViewCheck = popupLayout.findViewById(R.id.music_all_view_check);
        final View artistViewCheck = popupLayout.findViewById(R.id.music_artist_view_check);
        final View albumViewCheck = popupLayout.findViewById(R.id.music_album_view_check);
        final View downloadedViewCheck = popupLayout.findViewById(R.id.music_downloaded_view_check);

        allViewCheck.setActivated(false);
        artistViewCheck.setActivated(false);
        albumViewCheck.setActivated(false);
        downloadedViewCheck.setActivated(false);

        // Page index maps to rows as 0 all, 1 artist, 2 album, 3 downloaded; any other index
        // leaves every check cleared.
        switch (viewPager.getCurrentItem()) {
            case 0:
                allViewCheck.setActivated(true);
                break;

            case 1:
                artistViewCheck.setActivated(true);
                break;

            case 2:
                albumViewCheck.setActivated(true);
                break;

            case 3:
                downloadedViewCheck.setActivated(true);
                break;

            default:
                break;
        }

        View allViewLayout = popupLayout.findViewById(R.id.music_all_view_layout);
        View artistViewLayout = popupLayout.findViewById(R.id.music_artist_view_layout);
        View albumViewLayout = popupLayout.findViewById(R.id.music_album_view_layout);
        View downloadedViewLayout = popupLayout.findViewById(R.id.music_downloaded_view_layout);

        // Each option acts only when it is not the page already shown: it logs the click, asks
        // that page's fragment to refresh its adapter, then jumps there without animation; the
        // popup closes in every case.
        allViewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!allViewCheck.isActivated()) {
                    AceHelper.nClick(MusicActivity.class.getSimpleName(), "mus", "allfile", null);

                    MusicBaseFragment currentFragment = (MusicBaseFragment) pagerAdapter.getItem(0);
                    if (currentFragment != null) {
                        currentFragment.notifyAdapter();
                    }

                    viewPager.setCurrentItem(0, false);
                }
                popupWindow.dismiss();
            }
        });

        artistViewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!artistViewCheck.isActivated()) {
                    AceHelper.nClick(MusicActivity.class.getSimpleName(), "mus", "artist", null);

                    MusicBaseFragment currentFragment = (MusicBaseFragment) pagerAdapter.getItem(1);
                    if (currentFragment != null) {
                        currentFragment.notifyAdapter();
                    }

                    viewPager.setCurrentItem(1, false);
                }
                popupWindow.dismiss();
            }
        });

        albumViewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!albumViewCheck.isActivated()) {
                    AceHelper.nClick(MusicActivity.class.getSimpleName(), "mus", "album", null);

                    MusicBaseFragment currentFragment = (MusicBaseFragment) pagerAdapter.getItem(2);
                    if (currentFragment != null) {
                        currentFragment.notifyAdapter();
                    }

                    viewPager.setCurrentItem(2, false);
                }
                popupWindow.dismiss();
            }
        });

        downloadedViewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!downloadedViewCheck.isActivated()) {
                    AceHelper.nClick(MusicActivity.class.getSimpleName(), "mus", "down", null);

                    MusicBaseFragment currentFragment = (MusicBaseFragment) pagerAdapter.getItem(3);
                    if (currentFragment != null) {
                        currentFragment.notifyAdapter();
                    }

                    viewPager.setCurrentItem(3, false);
                }
                popupWindow.dismiss();
            }
        });

        // Both offsets are 8dp converted to pixels with rounding, e.g. density 2.0 gives (int)(16
        // + 0.5) = 16; the vertical offset also adds the action bar's top on screen, so it counts
        // from the bar rather than from the screen top.
        int[] pos = new int[2];
        getActionBar().getCustomView().getLocationOnScreen(pos);
        float scale = getResources().getDisplayMetrics().density;
        int x = (int) ((8 * scale) + 0.5f);
        int y = (int) ((8 * scale) + 0.5f) + pos[1];
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(getActionBar().getCustomView(), Gravity.TOP | Gravity.RIGHT, x, y);
    }

    private void onSearchButtonClicked() {
        AceHelper.nClick(TAG, "gnb", "searchfile", null);

        // 내 파일 검색하기
        Intent intent = new Intent(this, FileSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the action bar's all-checked flag to the current page, which applies it to its own
     * selection.
     */
    private void onCheckAllButtonClicked() {
        getCurrentFragment().onCheckAll(actionbar.isAllChecked());
    }

    /**
     * Returns to normal list mode: normal action bar layout, page swiping, play bar, task menu
     * button and drawer are all enabled, and the status bar takes the default colour; the current
     * fragment is told first, so its list switches mode too.
     */
    private void setNormalMode() {
        actionbar.setCustomView(R.layout.actionbar_normal_with_menu_title_extra_sort_search_editmode_layout);
        actionbar.setListMode(ListMode.NORMAL);
        if (getCurrentFragment() != null) {
            getCurrentFragment().onModeChange(ListMode.NORMAL);
        }
        viewPager.setSwipe(true);
        musicPlayControlLayout.setVisibility(View.VISIBLE);
        setActionBarTitle();

        setVisiblityOpenTaskMenuButton(View.VISIBLE);
        setEnableDrawerLayout(true);

        setStatusBarColor(getResources().getColor(R.color.actionbar_background_default));
    }

    /**
     * Reverses normal mode: sort button hidden, swiping locked, play bar, task menu button and
     * drawer hidden or disabled, and the edit colour used for the status bar.
     */
    private void setEditMode() {
        actionbar.setCustomView(R.layout.actionbar_editmode_with_close_title_extra_sort_checkall_layout);
        actionbar.setListMode(ListMode.EDIT);
        actionbar.hideSortButton();
        if (getCurrentFragment() != null) {
            getCurrentFragment().onModeChange(ListMode.EDIT);
        }
        viewPager.setSwipe(false);
        musicPlayControlLayout.setVisibility(View.GONE);
        setActionBarTitle();

        setVisiblityOpenTaskMenuButton(View.GONE);
        setEnableDrawerLayout(false);

        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }

    /**
     * Called by fragments to switch modes; any value other than EDIT, NORMAL included, lands in
     * normal mode through the leading default.
     */
    @Override
    public void onModeChange(ListMode mode) {
        switch (mode) {
            default:
            case NORMAL:
                setNormalMode();
                break;

            case EDIT:
                setEditMode();
                break;
        }
    }

    /**
     * Chooses the title only from the action bar's list mode: normal mode shows the music title,
     * anything else the edit title; the count text is emptied and then set with -1.
     */
    private void setActionBarTitle() {
        actionbar.emptyCountText();

        int titleStringId = R.string.music_title_name;
        int count = -1;
        if (actionbar.getListMode().isNormalMode()) {
            titleStringId = R.string.music_title_name;
        } else {
            titleStringId = R.string.music_edit_title;
        }
        actionbar.setTitleText(titleStringId);
        actionbar.setCountText(count);
    }

    @Override
    public void onSetActionBarTitle() {
        setActionBarTitle();
    }

    /**
     * Fragments supply the title; the all-check state is then copied from the current page, so the
     * check-all button matches its selection.
     */
    @Override
    public void onActionBarChangeTitle(String title) {
        actionbar.setTitleText(title);
        if (getCurrentFragment() != null) {
            actionbar.setAllCheck(getCurrentFragment().isAllChecked());
        }
    }

    @Override
    public void onActionBarChangeTitleCount(int count) {
        actionbar.setCountText(count);
    }

    /**
     * Handles the play bar. Play-all starts the list and later opens the player; tapping the song
     * info opens the player at once; play resumes when paused or else starts fresh; pause acts
     * only while playing.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.music_play_all_text) {
                isStartMusicPlayerActivity = true;
                checkMobileNetwork();
            } else if (id == R.id.music_song_info_layout) {
                startMusicPlayerActivity();
            } else if (id == R.id.music_play_button) {
                // 데이터 초과 유저는 음악재생을 못하게 한다.
                if (SpaceUtils.isDataExceededFreeUser(MusicActivity.this)) {
                    showDialog(DialogType.DataExceededFreeUserLimitPlay);
                    return;
                }
                // isPause comes from the service broadcasts, so resuming sends PLAY_MUSIC instead
                // of rebuilding the playlist.
                if (isPause) {
                    // 음악재생 재개
                    playMusic();
                } else {
                    checkMobileNetwork();
                }
            } else if (id == R.id.music_pause_button) {
                if (isPlaying) {
                    pauseMusic();
                }
            }
        }
    };

    /**
     * Goes straight to entryMusic when SettingsUtils reports the network usable; otherwise it
     * shows the mobile network dialog and continues only from that dialog's button callback.
     */
    private void checkMobileNetwork() {
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getApplicationContext());
        if (isTransferNetworkAvailable) {
            entryMusic();
        } else {
            SettingsUtils.showMobileNetworkDialog(this, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    entryMusic();
                }
            });
        }
    }

    /** 음악재생을 위에 필요한 데이터 또는 환경을 설정하고 재생서비스를 시작한다. */
    private void entryMusic() {
        // Does nothing when there is no page or the page has no loaded items. With an empty shared
        // playlist it asks the page to fetch all items, and playback starts later in
        // onFetchAllComplete; with items already queued it starts at once.
        MusicBaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment.getFetcherItemCount() >= 1) {
            MusicPlayListManager musicPlayListManager = MusicPlayListManager.getInstance(this);
            if (musicPlayListManager.getItemCount() == 0) {
                getCurrentFragment().fetchAll();
            } else {
                playStart();
            }
        }
    }

    /**
     * Opened for a result, so the player can ask for a list refresh through EXTRA_IS_REFRESH.
     */
    private void startMusicPlayerActivity() {
        Intent intent = new Intent(this, MusicPlayerActivity.class);
        startActivityForResult(intent, REQCODE_MUSIC_PLAYER);
    }

    @Override
    public void onMusicItemClickPrepare() {
    }

    /**
     * After a list tap, updates the play-all label and stops playback when something is playing or
     * the fragment asks for a stop.
     */
    @Override
    public void onMusicItemClickComplete(int selectedItemsCount, boolean isTotalSelected, boolean stopMusic) {
        setPlayCountText(selectedItemsCount, isTotalSelected);
        if (isPlaying || stopMusic) {
            stopMusic();
        }
    }

    /**
     * Example: 3 songs selected out of a larger list gives the plural string formatted with 3 and
     * rendered as HTML; no selection, or the whole list selected, falls back to the plain play-all
     * label.
     */
    private void setPlayCountText(int selectedItemsCount, boolean isTotalSelected) {
        if (selectedItemsCount != 0 && !isTotalSelected) {
            String cntStr = getResources().getQuantityString(R.plurals.numberOfSongs, selectedItemsCount, selectedItemsCount);
            playAllText.setText(Html.fromHtml(cntStr));
        } else {
            playAllText.setText(R.string.music_all_play);
        }
    }

    /**
     * Second half of entryMusic's fetch path: once the page has loaded every item, playback starts
     * if a page is still present.
     */
    @Override
    public void onFetchAllComplete() {
        if (getCurrentFragment() != null) {
            playStart();
        }
    }

    @Override
    public void onFragmentVisible(int selectedItemsCount, boolean isTotalSelected) {
        setPlayCountText(selectedItemsCount, isTotalSelected);
    }

    /**
     * Turns service broadcasts into local flags and UI updates; every action, handled or not, ends
     * by copying isPlaying into the shared playlist manager.
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // PREPARED hides the progress from playStart; the player screen opens only when
            // play-all began this playback.
            if ("com.nhn.android.ndrive.ACTION_PREPARED".equals(intent.getAction())) {
                hideProgress();
                if (isStartMusicPlayerActivity) {
                    startMusicPlayerActivity();
                    isStartMusicPlayerActivity = false;
                }
            } else if ("com.nhn.android.ndrive.ACTION_UPDATE_MUSIC".equals(intent.getAction())) {
                isPlaying = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PLAYING", false);

                hideProgress();
                setPlayControlLayout();
                setMusicInfo();
            } else if ("com.nhn.android.ndrive.ACTION_UPDATE_PROGRESS".equals(intent.getAction())) {
                // Progress broadcasts only update the flags and position; the play bar is not
                // redrawn for them.
                isPlaying = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PLAYING", false);
                isPause = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PAUSE", false);
                seekToPosition = intent.getIntExtra("com.nhn.android.ndrive.POSITION", 0);
            } else if ("com.nhn.android.ndrive.ACTION_COMPLETION".equals(intent.getAction())) {
                isPlaying = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PLAYING", false);
                setPlayControlLayout();
            } else if ("com.nhn.android.ndrive.ACTION_GET_MUSIC_INFO".equals(intent.getAction())) {
                // This is the reply to getMusicInfo on resume; when nothing is playing or paused,
                // the page selection and the shared playlist are cleared and the list redrawn.
                isPlaying = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PLAYING", false);
                isPause = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PAUSE", false);

                setPlayControlLayout();
                setMusicInfo();

                if (!isPlaying && !isPause) {
                    clearSelectedItems();
                    if (getCurrentFragment() != null) {
                        getCurrentFragment().notifyAdapter();
                    }
                }
            } else if ("com.nhn.android.ndrive.ACTION_PAUSE".equals(intent.getAction())) {
                isPlaying = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PLAYING", false);
                isPause = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PAUSE", false);

                setPlayControlLayout();
                setMusicInfo();
            } else if ("com.nhn.android.ndrive.ACTION_ERROR".equals(intent.getAction())) {
                isPlaying = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PLAYING", false);

                hideProgress();

                // Codes other than the two checked values get the generic load-failed dialog; a
                // missing code reads as 0 and lands there too.
                int errorCode = intent.getIntExtra("com.nhn.android.ndrive.ERROR_CODE", 0);
                if (errorCode == 2132) {
                    showDialog(DialogType.MusicPlayerUnavailableNetwork);
                } else if (errorCode == 3213) {
                    Toast.makeText(getApplicationContext(), R.string.music_player_ioexception, Toast.LENGTH_LONG).show();
                } else {
                    showDialog(DialogType.MusicPlayerLoadFailed);
                }

                setPlayControlLayout();
            }

            MusicPlayListManager musicPlayListManager = MusicPlayListManager.getInstance(getApplicationContext());
            musicPlayListManager.setPlaying(isPlaying);
        }
    };

    /**
     * Lists each action musicReceiver handles; this registration is paired with unregisterReceiver
     * in onPause.
     */
    private void initMusicReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nhn.android.ndrive.ACTION_PREPARED");
        filter.addAction("com.nhn.android.ndrive.ACTION_PAUSE");
        filter.addAction("com.nhn.android.ndrive.ACTION_COMPLETION");
        filter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_PROGRESS");
        filter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_MUSIC");
        filter.addAction("com.nhn.android.ndrive.ACTION_GET_MUSIC_INFO");
        filter.addAction("com.nhn.android.ndrive.ACTION_ERROR");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(musicReceiver, filter);
    }

    /**
     * Asks the service to broadcast ACTION_GET_MUSIC_INFO, which musicReceiver uses to restore the
     * flags and play bar.
     */
    private void getMusicInfo() {
        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.GET_MUSIC_INFO");

        startService(intent);
    }

    /**
     * Playing shows the pause button and the current song; any other state shows the play button
     * and the play-all label.
     */
    private void setPlayControlLayout() {
        if (isPlaying) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);

            playAllText.setVisibility(View.GONE);
            songInfoLayout.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);

            playAllText.setVisibility(View.VISIBLE);
            songInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the current track from the shared playlist; an empty title or artist gets placeholder
     * text, and a null track leaves the previous text in place.
     */
    private void setMusicInfo() {
        MusicPlayListManager musicPlayListManager = MusicPlayListManager.getInstance(getApplicationContext());
        MusicData musicData = musicPlayListManager.getCurrent();

        if (musicData != null) {
            if (StringUtils.isEmpty(musicData.getTitle())) {
                titleText.setText(R.string.music_no_info_album);
            } else {
                titleText.setText(musicData.getTitle());
            }

            if (StringUtils.isEmpty(musicData.getArtist())) {
                artistText.setText(R.string.music_no_info_artist);
            } else {
                artistText.setText(musicData.getArtist());
            }
        }
    }

    /**
     * Clears the page's selection and the shared playlist, and resets the play-all label to match.
     */
    private void clearSelectedItems() {
        if (getCurrentFragment() != null) {
            getCurrentFragment().clearSelectedItems();
        }
        MusicPlayListManager musicPlayListManager = MusicPlayListManager.getInstance(getApplicationContext());
        musicPlayListManager.clearItems();

        playAllText.setText(R.string.music_all_play);
    }

    /**
     * Shows progress that musicReceiver hides on PREPARED, UPDATE_MUSIC or ERROR.
     */
    private void playStart() {
        showProgress();

        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.PLAY_START");

        startService(intent);
    }

    /**
     * Example: seekToPosition 2500 shows progress; 5000 sends the request without it.
     */
    private void previousMusic() {
        // 3초 이전이면 로딩이 필요
        if (3000 > seekToPosition) {
            showProgress();
        }

        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.PLAY_PREVIOUS");

        startService(intent);
    }

    private void nextMusic() {
        // Always shows progress, unlike previousMusic.
        showProgress();

        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.PLAY_NEXT");

        startService(intent);
    }

    private void playMusic() {
        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.PLAY_MUSIC");

        startService(intent);
    }

    private void pauseMusic() {
        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.PAUSE_MUSIC");

        startService(intent);
    }

    /**
     * Clears isPause so that the next play tap goes through checkMobileNetwork instead of
     * resuming.
     */
    private void stopMusic() {
        isPause = false;

        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.STOP_MUSIC");

        startService(intent);
    }

    @Override
    public void onRemoveItem(MusicPropStat item) {
        // Every added music page, not only the visible one, drops the item; a null fragment list
        // means there is nothing to update.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments() == null) {
            return;
        }

        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof MusicBaseFragment) {
                ((MusicBaseFragment) fragment).removeMusicItem(item);
            }
        }
    }

    @Override
    public void onRemoveFinish() {
        // Same walk as onRemoveItem, refreshing each page's adapter once the removals are done.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments() == null) {
            return;
        }

        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof MusicBaseFragment) {
                ((MusicBaseFragment) fragment).notifyDataSetChangeAdapter();
            }
        }
    }

    public void setDeviceCount(int cnt) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered before asking for info, so the reply broadcast is received.
        initMusicReceiver();
        getMusicInfo();
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
    }

    @Override
    public void onBaseWorkFailed() {
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first; only from normal mode does it fall through to the base
        // class.
        if (actionbar.getListMode().isEditMode()) {
            setNormalMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While paused, broadcasts are not received; getMusicInfo re-syncs the state on the next
        // resume.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(musicReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the player screen's result is handled; a missing intent or extra leaves the list as
        // it is.
        switch (requestCode) {
            case REQCODE_MUSIC_PLAYER:
                if (data != null && data.hasExtra(EXTRA_IS_REFRESH)) {
                    boolean isRefresh = data.getBooleanExtra(EXTRA_IS_REFRESH, false);
                    if (isRefresh && getCurrentFragment() != null) {
                        getCurrentFragment().refresh();
                    }
                }
                break;
        }
    }

}
