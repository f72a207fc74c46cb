/*
 * Runs a full-screen music player that sends commands to MusicPlayService as action intents and
 * redraws itself from the local broadcasts that service sends back. Taps go through one shared
 * click listener into helpers that check the network, start service actions, or run a file action
 * (delete, download, favorite, send) on the current MusicPlayListManager item. The receiver is
 * registered in onResume and unregistered in onPause. Each resume also asks the service for
 * current track info, so the screen catches up on anything it missed while paused. Track details
 * come from an Id3Worker for local files or from server requests for stored files, and isChanged
 * goes back to the caller on exit.
 */
package com.naver.android.ndrive.ui.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.bo.music.MusicPlayerBO;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.music.MusicInfo;
import com.naver.android.ndrive.data.model.music.MusicLyrics;
import com.naver.android.ndrive.export.DefaultSender;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DeleteFileActionHelper;
import com.naver.android.ndrive.helper.DownloadFileActionHelper;
import com.naver.android.ndrive.helper.ProtectFileActionHelper;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.storage.LocalFileDeleteWorker;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.ui.widget.VerticalSeekBar;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * <pre>
 * mp3 player
 * </pre>
 *
 */
public class MusicPlayerActivity extends NDriveBaseActivity {
    private static final String TAG = MusicPlayerActivity.class.getSimpleName();

    /**
     * Message code for the delayed hide of the volume panel. sendMessageHideVolumeLayout drops any
     * pending copy before it posts a new one.
     */
    private static final int VOLUME_HANDLER_MESSAGE = 100;
    /**
     * Delay in milliseconds, passed to sendEmptyMessageDelayed, before the volume panel hides
     * after its last interaction.
     */
    private static final int VOLUME_HIDDEN_DELAY_TIME = 3000;

    /**
     * Set in initAudioManager. The volume slider reads and writes STREAM_MUSIC through it, so it
     * must exist before initVolumeSeekBar runs.
     */
    private AudioManager audioManager;

    // common
    private ImageButton backButton;
    private ImageButton menuButton;
    private TextView countText;

    // coverImage
    private ImageView coverImage;
    private TextView lyricsExistText;
    private TextView titleText;
    private TextView artistText;
    private ImageButton downloadButton;

    // lyrics
    private RelativeLayout lyricLayout;
    private ImageButton lyricCloseButton;
    private TextView lyricTitleText;
    private TextView lyricArtistText;
    private TextView lyricText;

    // seekbar
    private SeekBar seekbar;
    private TextView playTimeText;
    private TextView musicTimeText;

    // player
    private CheckableImageView volumeButton;
    private ImageButton previousButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    private ImageButton repeatButton;

    // volume
    private RelativeLayout volumeLayout;
    private VerticalSeekBar volumeSeekBar;

    // popupLayout
    private LinearLayout popupLayout;

    private RelativeLayout popupSendLayout;
    private RelativeLayout popupFavoriteLayout;

    private Button popupDeleteButton;
    private Button popupSendButton;
    private Button popupFavoriteButton;

    /**
     * Playback flags copied from the service's broadcast extras. The play button uses them to
     * choose between pause, resume and a fresh start, and setSeekBarProgress uses isPlaying to
     * decide whether to show a position or reset the bar.
     */
    private boolean isPlaying = false;
    private boolean isPause = false;
    /**
     * Set to true after a delete or a favorite change completes, and returned to the caller as the
     * is_refresh result extra.
     */
    private boolean isChanged = false;

    /**
     * Launches the player without extras; a null context makes this a no-op.
     */
    public static void startActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, MusicPlayerActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_player_activity);
        setStatusBarColor(Color.BLACK);

        // Views are bound first because the repeat image and volume setup below both write into
        // them.
        initViews();
        initRepeatButtonImage();
        initAudioManager();
    }

    /**
     * Every interactive view gets the shared onClickListener except the cover image, which gets it
     * later and only when lyrics are found.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.music_player_back_button);
        backButton.setOnClickListener(onClickListener);

        countText = (TextView) findViewById(R.id.music_player_count_text);

        menuButton = (ImageButton) findViewById(R.id.music_player_menu_button);
        menuButton.setOnClickListener(onClickListener);

        coverImage = (ImageView) findViewById(R.id.music_player_cover_image);
        lyricsExistText = (TextView) findViewById(R.id.music_player_exist_lyrics_text);
        titleText = (TextView) findViewById(R.id.music_player_title_text);
        artistText = (TextView) findViewById(R.id.music_player_artist_text);

        downloadButton = (ImageButton) findViewById(R.id.music_player_down_button);
        downloadButton.setOnClickListener(onClickListener);

        lyricLayout = (RelativeLayout) findViewById(R.id.music_player_lyric_layout);

        lyricCloseButton = (ImageButton) findViewById(R.id.music_player_lyric_close_button);
        lyricCloseButton.setOnClickListener(onClickListener);

        lyricTitleText = (TextView) findViewById(R.id.music_player_lyric_title_text);
        lyricArtistText = (TextView) findViewById(R.id.music_player_lyric_artist_text);
        lyricText = (TextView) findViewById(R.id.music_player_lyric_text);

        seekbar = (SeekBar) findViewById(R.id.music_player_seek_bar);
        seekbar.setOnSeekBarChangeListener(musicSeekBarChangeListener);

        playTimeText = (TextView) findViewById(R.id.music_player_play_time_text);
        musicTimeText = (TextView) findViewById(R.id.music_player_music_time_text);

        volumeButton = (CheckableImageView) findViewById(R.id.music_player_volume_button);
        volumeButton.setOnClickListener(onClickListener);

        previousButton = (ImageButton) findViewById(R.id.music_player_previous_button);
        previousButton.setOnClickListener(onClickListener);

        playButton = (ImageButton) findViewById(R.id.music_player_play_button);
        playButton.setOnClickListener(onClickListener);

        nextButton = (ImageButton) findViewById(R.id.music_player_next_button);
        nextButton.setOnClickListener(onClickListener);

        repeatButton = (ImageButton) findViewById(R.id.music_player_repeat_button);
        repeatButton.setOnClickListener(onClickListener);

        volumeLayout = (RelativeLayout) findViewById(R.id.music_player_volume_layout);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.music_player_volume_seek_bar);
        volumeSeekBar.setOnSeekBarChangeListener(volumeSeekBarChangeListener);

        popupLayout = (LinearLayout) findViewById(R.id.music_player_popup_layout);
        popupLayout.setOnClickListener(onClickListener);

        popupSendLayout = (RelativeLayout) findViewById(R.id.music_player_popup_send_layout);
        popupFavoriteLayout = (RelativeLayout) findViewById(R.id.music_player_popup_favorite_layout);

        popupDeleteButton = (Button) findViewById(R.id.music_player_popup_delete_button);
        popupDeleteButton.setOnClickListener(onClickListener);

        popupSendButton = (Button) findViewById(R.id.music_player_popup_send_button);
        popupSendButton.setOnClickListener(onClickListener);

        popupFavoriteButton = (Button) findViewById(R.id.music_player_popup_favorite_button);
        popupFavoriteButton.setOnClickListener(onClickListener);

    }

    /**
     * Maps the stored repeat type to a button image. Only 0, 1 and 2 have a case, so any other
     * value leaves the current image unchanged.
     */
    private void initRepeatButtonImage() {
        int repeatType = SettingsPreferences.getInstance(this).getMusicPlayerRepeat();

        switch (repeatType) {
            case 0:
                repeatButton.setImageResource(R.drawable.icon_btn_repeat_selector);
                break;
            case 1:
                repeatButton.setImageResource(R.drawable.icon_btn_repeat_one_press);
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.icon_btn_repeat_press);
                break;
        }
    }

    private void initAudioManager() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initVolumeSeekBar();
    }

    /**
     * Sizes the volume slider to the device's music-stream range and moves it to the current
     * level, e.g. max 15 and level 7 put the slider at 7 of 15. It runs again in onResume and on
     * ACTION_CHANGE_MUSIC_STATE, so volume changed elsewhere shows up here.
     */
    private void initVolumeSeekBar() {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(volume);
    }

    /**
     * While lyrics are shown the menu button loses its listener, so the popup menu cannot open
     * over them. Hiding the lyrics puts the shared listener back.
     */
    private void toggleVisibleLyricLayout() {
        if (lyricLayout.getVisibility() == View.GONE) {
            lyricLayout.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(null);
        } else {
            lyricLayout.setVisibility(View.GONE);
            menuButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Used for a fresh start. When SettingsUtils reports no usable network, the mobile-network
     * dialog gets two listeners: the first starts playback anyway and the second closes the
     * player.
     */
    private void checkNetworkForPlayMusic() {
        if (checkNetworkStatus()) {
            playStart();
        } else {
            SettingsUtils.showMobileNetworkDialog(this, true,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            playStart();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Each command helper sends one action string to MusicPlayService through startService; the
     * service's replies arrive through musicReceiver.
     */
    private void playStart() {
        Intent intent = new Intent(MusicPlayerActivity.this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.PLAY_START");
        startService(intent);
    }

    private void playMusic() {
        Intent intent = new Intent(MusicPlayerActivity.this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.PLAY_MUSIC");
        startService(intent);
    }

    private void pauseMusic() {
        Intent intent = new Intent(MusicPlayerActivity.this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.PAUSE_MUSIC");
        startService(intent);
    }

    private void checkNetworkForPreviousMusic() {
        // Progress uses the units getAudioDuration treats as milliseconds. Past 3000, three
        // seconds into the track, the previous command goes out with no network check and no
        // progress indicator. At or before that point it goes through the network check and shows
        // progress, which ACTION_PREPARED later hides.
        if (3000 < seekbar.getProgress()) {
            previousMusic();
        } else if (checkNetworkStatus()) {
            showProgress();
            previousMusic();
        } else {
            SettingsUtils.showMobileNetworkDialog(this, true,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showProgress();
                            previousMusic();
                        }
                    });
        }
    }

    /**
     * Unlike nextMusic this shows no progress indicator itself, so checkNetworkForPreviousMusic
     * calls showProgress where it wants one.
     */
    private void previousMusic() {
        Intent intent = new Intent(MusicPlayerActivity.this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.PLAY_PREVIOUS");
        startService(intent);
    }

    private void checkNetworkForNextMusic() {
        if (checkNetworkStatus()) {
            nextMusic();
        } else {
            SettingsUtils.showMobileNetworkDialog(this, true,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nextMusic();
                        }
                    });
        }
    }

    /**
     * Shows the progress indicator itself, so both the next button and removeMusicInPlayList get
     * it; ACTION_PREPARED hides it.
     */
    private void nextMusic() {
        showProgress();

        Intent intent = new Intent(MusicPlayerActivity.this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.PLAY_NEXT");
        startService(intent);
    }

    /**
     * Cycles the repeat type from 0 to 2 to 1 and back to 0, e.g. 1 becomes 0. Any other value is
     * stored unchanged.
     */
    private void repeatMusic() {
        int repeatType = MusicPlayListManager.getInstance(this).getRepeatType();

        switch (repeatType) {
            case 0:
                repeatType = 2;
                break;
            case 1:
                repeatType = 0;
                break;
            case 2:
                repeatType = 1;
                break;
        }

        // init repeat button image
        MusicPlayListManager.getInstance(this).setRepeatType(repeatType);
        // The button image is redrawn from the value SettingsPreferences returns, not from the
        // local repeatType.
        initRepeatButtonImage();
    }

    private void toggleVisiblePopupLayout() {
        if (popupLayout.getVisibility() == View.GONE) {
            popupLayout.setVisibility(View.VISIBLE);
        } else {
            popupLayout.setVisibility(View.GONE);
        }
    }

    private boolean checkNetworkStatus() {
        boolean isNetworkAvailable = SettingsUtils.isNetworkAvailable(this.getApplicationContext());
        return isNetworkAvailable;
    }

    /**
     * Pairs with onPause. The receiver is registered only while the screen is in front, so
     * initVolumeSeekBar and GET_MUSIC_INFO resync the volume, track and play flags that changed
     * while it was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initVolumeSeekBar();
        initMusicReceiver();
        getMusicInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in initMusicReceiver, keeping one registration per resume
        // cycle and stopping view updates while the screen is not in front.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(musicReceiver);
    }

    /**
     * Lists the actions musicReceiver handles. An action left out here never reaches onReceive,
     * even though it has a branch there.
     */
    private void initMusicReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nhn.android.ndrive.ACTION_PREPARED");
        filter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_PROGRESS");
        filter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_MUSIC");
        filter.addAction("com.nhn.android.ndrive.ACTION_COMPLETION");
        filter.addAction("com.nhn.android.ndrive.ACTION_PAUSE");
        filter.addAction("com.nhn.android.ndrive.ACTION_GET_MUSIC_INFO");
        filter.addAction("com.nhn.android.ndrive.ACTION_ERROR");
        filter.addAction("com.nhn.android.ndrive.ACTION_CHANGE_MUSIC_STATE");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(musicReceiver, filter);
    }

    /**
     * The service's answer comes back as ACTION_GET_MUSIC_INFO, which the receiver handles exactly
     * like a track update.
     */
    private void getMusicInfo() {
        Intent intent = new Intent(MusicPlayerActivity.this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.GET_MUSIC_INFO");
        startService(intent);
    }

    /**
     * receiver for music player
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the progress indicator shown by track changes once the service reports the
            // track prepared.
            if ("com.nhn.android.ndrive.ACTION_PREPARED".equals(intent.getAction())) {
                hideProgress();
            } else if ("com.nhn.android.ndrive.ACTION_GET_MUSIC_INFO".equals(intent.getAction())
                    || "com.nhn.android.ndrive.ACTION_UPDATE_MUSIC".equals(intent.getAction())) {
                // An info reply and a track change both refresh everything tied to the current
                // item: seekbar range, total time, count, titles, popup state and the play image.
                isPlaying = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PLAYING", false);
                isPause = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PAUSE", false);
                int duration = intent.getIntExtra("com.nhn.android.ndrive.DURATION", 0);
                // The duration becomes the seekbar maximum, so progress values and SEEK_TO
                // positions share its units.
                seekbar.setMax(duration);
                musicTimeText.setText(getAudioDuration(duration));
                setCountText();
                setMusicInfo();
                setPopupMenu();
                setPlayButtonImage();
            } else if ("com.nhn.android.ndrive.ACTION_UPDATE_PROGRESS".equals(intent.getAction())) {
                isPlaying = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PLAYING", false);
                isPause = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PAUSE", false);
                // A missing position defaults to 0. setSeekBarProgress ignores the position
                // entirely when isPlaying is false.
                int position = intent.getIntExtra("com.nhn.android.ndrive.POSITION", 0);
                setSeekBarProgress(position);
            } else if ("com.nhn.android.ndrive.ACTION_COMPLETION".equals(intent.getAction())) {
                isPlaying = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PLAYING", false);
                setSeekBarProgress(0);
                setPlayButtonImage();
                // After a completion broadcast the player closes and hands isChanged to its
                // caller.
                setResultAndFinish();
            } else if ("com.nhn.android.ndrive.ACTION_PAUSE".equals(intent.getAction())) {
                isPlaying = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PLAYING", false);
                isPause = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PAUSE", false);
                setPlayButtonImage();
            } else if ("com.nhn.android.ndrive.ACTION_ERROR".equals(intent.getAction())) {
                isPlaying = intent.getBooleanExtra("com.nhn.android.ndrive.IS_PLAYING", false);

                int errorCode = intent.getIntExtra("com.nhn.android.ndrive.ERROR_CODE", 0);

                // Two specific error codes get their own handling, a network dialog and an IO
                // toast. Every other code shows the load-failed dialog, and clicking it in
                // onDialogClick closes the player.
                if (errorCode == 2132) {
                    showDialog(DialogType.MusicPlayerUnavailableNetwork);
                } else if (errorCode == 3213) {
                    Toast.makeText(getApplicationContext(), R.string.music_player_ioexception, Toast.LENGTH_LONG).show();
                } else {
                    showDialog(DialogType.MusicPlayerLoadFailed);
                }
                // isPlaying was just read from the error extras, so this resets the bar to 00:00
                // unless the service still reports playing.
                setSeekBarProgress(0);
                setPlayButtonImage();
            } else if ("com.nhn.android.ndrive.ACTION_CHANGE_MUSIC_STATE".equals(intent.getAction())) {
                // Re-reads the stream volume so the vertical slider matches a change made outside
                // this screen.
                initVolumeSeekBar();
                volumeSeekBar.refreshSeekBar();
            }
        }
    };

    private void setPlayButtonImage() {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.icon_btn_pause_selector);
        } else {
            playButton.setImageResource(R.drawable.icon_btn_play_selector);
        }
    }

    /**
     * While playing, the bar and elapsed text follow the position in white. Otherwise the bar
     * resets to max 100 at 0 and both time texts show 00:00 in grey. The real duration appears
     * again only when the next ACTION_UPDATE_MUSIC or ACTION_GET_MUSIC_INFO sets it.
     */
    private void setSeekBarProgress(int position) {
        if (isPlaying) {
            seekbar.setProgress(position);
            playTimeText.setText(getAudioDuration(position));
            playTimeText.setTextColor(Color.WHITE);
            musicTimeText.setTextColor(Color.WHITE);
        } else {
            seekbar.setMax(100);
            seekbar.setProgress(0);
            playTimeText.setText(getAudioDuration(0));
            playTimeText.setTextColor(Color.parseColor("#B3B5B7"));
            musicTimeText.setText(getAudioDuration(0));
            musicTimeText.setTextColor(Color.parseColor("#B3B5B7"));
        }
    }

    /**
     * Formats milliseconds as mm:ss, padding values under 10 with a zero. Example: 125000 is 125
     * seconds, which is 2 minutes with 5 seconds left over, so 02:05. Zero or negative input
     * returns 00:00. Minutes are not capped, so 6000000 gives 100:00.
     */
    private String getAudioDuration(long audioDuration) {
        String time = "00:00";
        if (audioDuration > 0) {
            // The cast applies to audioDuration before the division, so the value must fit in an
            // int. Fractional seconds are dropped, e.g. 1999 becomes 1 second.
            int seconds = (int) audioDuration / 1000;
            int minutes = seconds / 60;
            seconds = seconds - (minutes * 60);
            time = (minutes >= 10 ? minutes : "0" + minutes) + ":" + (seconds >= 10 ? seconds : "0" + seconds);
        }
        return time;
    }

    /**
     * The playlist index is zero-based, so index 0 of 5 items passes 1 and 5 to the format string,
     * which is then rendered as HTML.
     */
    private void setCountText() {
        int currentPlayIndex = MusicPlayListManager.getInstance(getApplicationContext()).getPlayIndex();
        int itemCount = MusicPlayListManager.getInstance(getApplicationContext()).getItemCount();
        String count = getString(R.string.music_player_count, (currentPlayIndex + 1), itemCount);
        countText.setText(Html.fromHtml(count));
    }

    /**
     * Picks the info source with isLocalFile. A null current item leaves the previous title,
     * artist and cover on screen.
     */
    private void setMusicInfo() {
        MusicData item = MusicPlayListManager.getInstance(getApplicationContext()).getCurrent();
        if (item != null) {
            if (isLocalFile(item)) {
                setLocalMusicInfo(item);
            } else {
                setServerMusicInfo(item);
            }
        }
    }

    /**
     * Glide loads the cover from the content URI Thumbnail returns for the file path, with the
     * no-image drawable as placeholder. Title, artist and lyrics arrive later from Id3Worker, run
     * through WorkerManager, and its callback writes them into both the main and lyric panels.
     */
    private void setLocalMusicInfo(MusicData item) {
        Uri uri = Uri.parse(item.getMusicUri());

        Glide.with(this).load(Thumbnail.getContentUri(this, uri.getPath()))
                .centerCrop()
                .placeholder(R.drawable.img_music_cover_no_img)
                .into(coverImage);

        Id3Worker id3Worker = new Id3Worker(getApplicationContext(), uri.getPath());
        id3Worker.setListener(new Id3Worker.OnId3WorerListener() {
            @Override
            public void onComplete(String lyrics, String title, String artist) {
                // Only non-empty lyrics make the cover clickable and show the lyrics hint.
                // Otherwise resetLyrics clears any lyrics left from the previous track.
                if (StringUtils.isNotEmpty(lyrics)) {
                    coverImage.setOnClickListener(onClickListener);
                    lyricText.setText(lyrics);
                    lyricsExistText.setVisibility(View.VISIBLE);
                } else {
                    resetLyrics();
                }
                titleText.setText(title);
                lyricTitleText.setText(title);
                artistText.setText(artist);
                lyricArtistText.setText(artist);
            }
        });
        WorkerManager.getInstance().executeWorker(id3Worker);
    }


    /**
     * Uses the item's thumbnail URL when present, otherwise the default cover. An empty stored
     * title starts a server info request whose listener fills in the texts later. Lyrics are
     * requested for every server item either way.
     */
    private void setServerMusicInfo(MusicData item) {
        if (StringUtils.isNotEmpty(item.getThumbnailUrl())) {
            Glide.with(this).load(item.getThumbnailUrl())
                    .centerCrop()
                    .placeholder(R.drawable.img_music_cover_no_img)
                    .into(coverImage);
        } else {
            // default image
            coverImage.setImageResource(R.drawable.img_music_cover_no_img);
        }

        if (StringUtils.isEmpty(item.getTitle())) {
            requestMusicInfo(item);
        } else {

            titleText.setText(item.getTitle());
            lyricTitleText.setText(item.getTitle());
            artistText.setText(item.getArtist());
            lyricArtistText.setText(item.getArtist());
        }

        // request song lyrics
        requestMusicLyrics(item);
    }

    /**
     * Local items hide the favorite entry and the download button. Server items show favorite,
     * show download only when UserPreferences grants download rights, and pick the star icon from
     * the item's protect value.
     */
    private void setPopupMenu() {
        MusicData item = MusicPlayListManager.getInstance(getApplicationContext()).getCurrent();
        if (item != null) {
            if (isLocalFile(item)) {
                popupFavoriteLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
            } else {
                popupFavoriteLayout.setVisibility(View.VISIBLE);

                if (!UserPreferences.getInstance(this).hasDownloadAuth()) {
                    downloadButton.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                }

                if (ItemProperties.Protect.isProtected(item.getProtect())) {
                    popupFavoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_viewer_star_on, 0, 0, 0);
                } else {
                    popupFavoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_viewer_star, 0, 0, 0);
                }
            }
        }
    }

    /**
     * If the network check fails, this shows the same two-choice dialog as
     * checkNetworkForPlayMusic: go ahead with PLAY_START or close the player. With the network
     * available it does nothing.
     */
    @Override
    public void onBaseWorkDone() {
        if (checkNetworkStatus()) {
            // empty
        } else {
            SettingsUtils.showMobileNetworkDialog(this, true,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            playStart();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onBaseWorkFailed() {

    }

    /**
     * set seekbar progress when user catch progress-handle.
     */
    private SeekBar.OnSeekBarChangeListener musicSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Only releasing the thumb sends SEEK_TO with the chosen progress, so dragging itself
        // sends no intents to the service.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Intent intent = new Intent(MusicPlayerActivity.this, MusicPlayService.class);
            intent.setAction("com.nhn.android.ndrive.SEEK_TO");
            intent.putExtra("com.nhn.android.ndrive.SEEK_TO", seekBar.getProgress());
            startService(intent);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // empty
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // empty
        }
    };

    private SeekBar.OnSeekBarChangeListener volumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Each change, whether from the user or from setVolumeSeekBar, is written straight to the
        // music stream with no UI flags. It also switches the button to the muted icon at 0 and
        // restarts the hide timer.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

            if (progress == 0) {
                volumeButton.setImageResource(R.drawable.icon_btn_volume_x);
            } else {
                volumeButton.setImageResource(R.drawable.icon_btn_volume_selector);
            }
            sendMessageHideVolumeLayout();
        }
    };

    /**
     * One listener serves every clickable view and dispatches by view id. Most branches also log a
     * click event through AceHelper.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.music_player_back_button) {
                setResultAndFinish();
            } else if (v.getId() == R.id.music_player_menu_button) {
                toggleVisiblePopupLayout();
            } else if (v.getId() == R.id.music_player_down_button) {
                // Download goes through the same network check, and the dialog's single listener
                // downloads anyway. The click is logged whether or not the dialog is answered.
                if (checkNetworkStatus()) {
                    doDownload();
                } else {
                    SettingsUtils.showMobileNetworkDialog(MusicPlayerActivity.this, true,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    doDownload();
                                }
                            });
                }
                AceHelper.nClick(TAG, "mup", "down", null);
            } else if (v.getId() == R.id.music_player_volume_button) {
                showVolumeSeekBar();
                AceHelper.nClick(TAG, "mup", "vol", null);
            } else if (v.getId() == R.id.music_player_previous_button) {
                checkNetworkForPreviousMusic();
                AceHelper.nClick(TAG, "mup", "rew", null);
            } else if (v.getId() == R.id.music_player_play_button) {
                // Three states: playing sends PAUSE_MUSIC, paused sends PLAY_MUSIC with no network
                // check, and stopped goes through checkNetworkForPlayMusic before PLAY_START.
                if (isPlaying) {
                    pauseMusic();
                } else if (isPause) {
                    playMusic();
                } else {
                    checkNetworkForPlayMusic();
                }
                AceHelper.nClick(TAG, "mup", "playstop", null);
            } else if (v.getId() == R.id.music_player_next_button) {
                checkNetworkForNextMusic();
                AceHelper.nClick(TAG, "mup", "ff", null);
            } else if (v.getId() == R.id.music_player_repeat_button) {
                repeatMusic();
                AceHelper.nClick(TAG, "mup", "repeat", null);
            } else if (v.getId() == R.id.music_player_cover_image) {
                toggleVisibleLyricLayout();
                if (lyricLayout.getVisibility() == View.GONE) {
                    AceHelper.nClick(TAG, "mup", "lyricson", null);
                } else {
                    AceHelper.nClick(TAG, "mup", "lyricsoff", null);
                }
            } else if (v.getId() == R.id.music_player_lyric_close_button) {
                toggleVisibleLyricLayout();
                AceHelper.nClick(TAG, "mup", "lyricsoff", null);
            } else if (v.getId() == R.id.music_player_popup_layout) {
                // The popup's backdrop is clickable too, so tapping outside its buttons closes it
                // just like the menu button does.
                toggleVisiblePopupLayout();
            } else if (v.getId() == R.id.music_player_popup_delete_button) {
                toggleVisiblePopupLayout();
                showDeleteConfirmDialog();
                AceHelper.nClick(TAG, "mup", "del", null);
            } else if (v.getId() == R.id.music_player_popup_send_button) {
                toggleVisiblePopupLayout();
                doSend();
                AceHelper.nClick(TAG, "mup", "send", null);
            } else if (v.getId() == R.id.music_player_popup_favorite_button) {
                // Unlike delete and send, this leaves the popup open, so the star icon change in
                // doProtect's callback shows in place.
                doProtect();
                AceHelper.nClick(TAG, "mup", "favorite", null);
            }
        }
    };

    /**
     * Volume keys are consumed here and never reach super, so the slider panel opens and moves by
     * one step instead. The slider's listener then applies the level to the music stream. Other
     * keys keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                showVolumeSeekBar();
                setVolumeSeekBar(1);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                showVolumeSeekBar();
                setVolumeSeekBar(-1);
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Opens the panel and checks the volume button only when the panel is hidden, but restarts the
     * hide timer on every call.
     */
    private void showVolumeSeekBar() {
        if (View.GONE == volumeLayout.getVisibility()) {
            volumeLayout.setVisibility(View.VISIBLE);
            volumeButton.setChecked(true);
        }
        sendMessageHideVolumeLayout();
    }

    /**
     * Steps the slider by amount. SeekBar clamps the result, so pressing down at 0 or up at max
     * leaves it unchanged.
     */
    private void setVolumeSeekBar(int amount) {
        int index = volumeSeekBar.getProgress();
        volumeSeekBar.setProgress(index + amount);
        volumeSeekBar.refreshSeekBar();
    }

    /**
     * Created on the UI thread, so its delayed message hides the volume panel and unchecks the
     * button there. A message that arrives when the panel is already hidden does nothing.
     */
    private final Handler volumeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VOLUME_HANDLER_MESSAGE:
                    if (volumeLayout.getVisibility() == View.VISIBLE) {
                        volumeLayout.setVisibility(View.GONE);
                        volumeButton.setChecked(false);
                    }
                    break;
            }
        }
    };

    /**
     * Restarts the hide countdown by dropping any pending hide before posting a new one. The panel
     * hides 3000 ms after the last call, e.g. calls at 0 and 2 seconds hide it at 5 seconds.
     */
    private void sendMessageHideVolumeLayout() {
        if (volumeHandler.hasMessages(VOLUME_HANDLER_MESSAGE)) {
            volumeHandler.removeMessages(VOLUME_HANDLER_MESSAGE);
        }
        volumeHandler.sendEmptyMessageDelayed(VOLUME_HANDLER_MESSAGE, VOLUME_HIDDEN_DELAY_TIME);
    }

    /**
     * Back closes the lyrics panel first and leaves the player only when lyrics are not shown.
     */
    @Override
    public void onBackPressed() {
        if (lyricLayout.getVisibility() == View.VISIBLE) {
            toggleVisibleLyricLayout();
        } else {
            setResultAndFinish();
        }
    }

    /**
     * Returns RESULT_OK on every exit path. is_refresh tells the caller whether a delete or
     * favorite change happened.
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("is_refresh", isChanged);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Request music info from the server
     */
    private void requestMusicInfo(MusicData item) {
        // The resource number is always sent. Shared items add owner and share fields and use the
        // share request instead.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("resourceno", item.getResourceNo());
        if (item.isShared()) {
            params.put("ownerid", item.getOwnerId());
            params.put("owneridx", item.getOwnerIdx());
            params.put("owneridcnum", item.getOwnerIdcNum());
            params.put("shareno", item.getShareNo());
            params.put("subpath", item.getSubpath());
            MusicPlayerBO.requestShareMusicInfo(this, params, getMusicInfoHttpListener());
        } else {
            MusicPlayerBO.requestMusicInfo(this, params, getMusicInfoHttpListener());
        }
    }

    /**
     * Falls back to the no-info album and artist strings when the reply is not a successful
     * MusicInfo, when a field is empty, or on an HTTP error. A cancel leaves the texts as they
     * were.
     */
    private HttpListener getMusicInfoHttpListener() {
        return new HttpListener() {

            @Override
            public void onSuccess(Object result) {
                String title = null;
                String artist = null;

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, result, MusicInfo.class)) {
                    MusicInfo musicInfo = (MusicInfo) result;
                    title = musicInfo.getTitle();
                    artist = musicInfo.getArtist();
                }

                if (StringUtils.isEmpty(title)) {
                    title = MusicPlayerActivity.this.getString(R.string.music_no_info_album);
                }

                if (StringUtils.isEmpty(artist)) {
                    artist = MusicPlayerActivity.this.getString(R.string.music_no_info_artist);
                }
                titleText.setText(title);
                lyricTitleText.setText(title);
                artistText.setText(artist);
                lyricArtistText.setText(artist);
            }

            @Override
            public void onError(int statusCode, InputStream response) {
                titleText.setText(R.string.music_no_info_album);
                lyricTitleText.setText(R.string.music_no_info_album);
                artistText.setText(R.string.music_no_info_artist);
                lyricArtistText.setText(R.string.music_no_info_artist);
            }

            @Override
            public void onCancel() {
                // empty
            }
        };
    }

    /**
     * Request music lyrics from the server
     */
    private void requestMusicLyrics(MusicData item) {
        // Same parameters as requestMusicInfo, plus the item's href sent as orgresource.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("resourceno", item.getResourceNo());
        params.put("orgresource", item.getHref());
        if (item.isShared()) {
            params.put("ownerid", item.getOwnerId());
            params.put("owneridx", item.getOwnerIdx());
            params.put("owneridcnum", item.getOwnerIdcNum());
            params.put("shareno", item.getShareNo());
            params.put("subpath", item.getSubpath());
            MusicPlayerBO.requestShareMusicLyrics(this, params, getMusicLyricsHttpListener());
        } else {
            MusicPlayerBO.requestMusicLyrics(this, params, getMusicLyricsHttpListener());
        }
    }

    /**
     * Every outcome except a successful MusicLyrics with non-empty text runs resetLyrics, cancel
     * included, so lyrics from a previous track never stay on screen.
     */
    private HttpListener getMusicLyricsHttpListener() {
        return new HttpListener() {

            @Override
            public void onSuccess(Object result) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, result, MusicLyrics.class)) {
                    MusicLyrics musicLyrics = (MusicLyrics) result;

                    String lyric = musicLyrics.getLyric();
                    if (StringUtils.isNotEmpty(lyric)) {
                        coverImage.setOnClickListener(onClickListener);
                        lyricText.setText(lyric);
                        lyricsExistText.setVisibility(View.VISIBLE);
                    } else {
                        resetLyrics();
                    }
                } else {
                    resetLyrics();
                }
            }

            @Override
            public void onError(int statusCode, InputStream response) {
                resetLyrics();
            }

            @Override
            public void onCancel() {
                resetLyrics();
            }
        };
    }

    /**
     * Restores the menu listener that toggleVisibleLyricLayout removed, disables the cover tap,
     * hides the panel and hint, and clears the text. The screen then looks as if the track had no
     * lyrics.
     */
    private void resetLyrics() {
        menuButton.setOnClickListener(onClickListener);
        coverImage.setOnClickListener(null);
        lyricLayout.setVisibility(View.GONE);
        lyricText.setText(null);
        lyricsExistText.setVisibility(View.GONE);
    }

    /**
     * An item counts as local only when its resource number is 0 and its href is empty. For
     * example, resourceNo 0 with a null href is local, while resourceNo 0 with a non-empty href is
     * a server file.
     */
    private boolean isLocalFile(MusicData item) {
        return item.getResourceNo() == 0 && StringUtils.isEmpty(item.getHref());
    }

    /**
     * A load failure closes the player. Both delete confirmations run doDelete only for the yes
     * button, and other dialogs go to the base class.
     */
    @Override
    public void onDialogClick(DialogType type, int id) {
        switch (type) {
            case MusicPlayerLoadFailed:
                finish();
                break;
            case ServerFileDeleteConfirm:
            case DeviceFileDeleteConfirm:
                if (id == R.string.dialog_button_yes) {
                    doDelete();
                }
                break;
            default:
                super.onDialogClick(type, id);
                break;
        }
    }

    /**
     * The dialog type depends on whether the current item is local or on the server. Either
     * confirmation comes back through onDialogClick.
     */
    private void showDeleteConfirmDialog() {
        MusicData item = MusicPlayListManager.getInstance(getApplicationContext()).getCurrent();
        if (item != null) {
            if (isLocalFile(item)) {
                CommonDialog commonDialog = CommonDialog.newInstance(DialogType.DeviceFileDeleteConfirm, "1");
                commonDialog.show(getSupportFragmentManager(), CommonDialog.TAG);
            } else {
                CommonDialog commonDialog = CommonDialog.newInstance(DialogType.ServerFileDeleteConfirm, "1");
                commonDialog.show(getSupportFragmentManager(), CommonDialog.TAG);
            }
        }
    }

    /**
     * Local files are deleted by LocalFileDeleteWorker from a checked MediaData that holds the
     * file path. Server files go through DeleteFileActionHelper with the item converted to a
     * PropStat. Both completion paths hide the progress shown at the start, drop the track from
     * the playlist and set isChanged.
     */
    private void doDelete() {
        MusicData item = MusicPlayListManager.getInstance(getApplicationContext()).getCurrent();
        if (item != null) {
            showProgress(true);
            if (isLocalFile(item)) {
                Uri uri = Uri.parse(item.getMusicUri());

                MediaData data = new MediaData();
                data.setData(uri.getPath());
                data.setChecked(true);

                LocalFileDeleteWorker worker = new LocalFileDeleteWorker(getApplicationContext(), data);
                worker.setListener(new BaseWorkerListener() {
                    @Override
                    public void onCompleted() {
                        hideProgress();
                        removeMusicInPlayList();
                        isChanged = true;
                    }
                });
                WorkerManager.getInstance().executeWorker(worker);
            } else {
                PropStat propStat = musicData2PropStat(item);
                DeleteFileActionHelper helper = new DeleteFileActionHelper(this);
                helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                    @Override
                    public void onSuccess(PropStat item) {
                        hideProgress();
                    }

                    @Override
                    public void onError(PropStat item, int errorCode) {
                        hideProgress();
                    }

                    @Override
                    public void onComplete(int successCount, int errorCount) {
                        hideProgress();
                        removeMusicInPlayList();
                        isChanged = true;
                    }
                });
                helper.performAction(propStat);
            }
        }
    }

    /**
     * Removes the current index, then either moves to the next track, which shows progress, or
     * sends STOP_MUSIC when the list is empty. Deleting the only track, for example, leaves a
     * count of 0 and stops playback.
     */
    private void removeMusicInPlayList() {
        int index = MusicPlayListManager.getInstance(getApplicationContext()).getPlayIndex();
        MusicPlayListManager.getInstance(getApplicationContext()).removeItem(index);

        int count = MusicPlayListManager.getInstance(getApplicationContext()).getItemCount();
        if (count > 0) {
            nextMusic();
        } else {
            Intent intent = new Intent(MusicPlayerActivity.this, MusicPlayService.class);
            intent.setAction("com.nhn.android.ndrive.STOP_MUSIC");
            startService(intent);
        }
    }

    /**
     * Copies the fields the file-action helpers and the sender read. Owner and share fields are
     * added only for shared items, converted to strings. Any exception is logged and the PropStat
     * comes back with whatever was set before it.
     */
    private PropStat musicData2PropStat(MusicData item) {
        PropStat propStat = new PropStat();
        try {
            propStat.setHref(item.getHref());
            propStat.setResourceNo(item.getResourceNo());
            propStat.setProtect(item.getProtect());
            propStat.setContentLength(item.getSize());
            if (item.isShared()) {
                propStat.setOwnerId(item.getOwnerId());
                propStat.setOwnerIdx(Long.toString(item.getOwnerIdx()));
                propStat.setOwnerIdcNum(Integer.toString(item.getOwnerIdcNum()));
                propStat.setShareNo(Long.toString(item.getShareNo()));
                propStat.setSubPath(item.getSubpath());
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        return propStat;
    }

    /**
     * Download rights are checked again here, and without them the call does nothing. The toast
     * appears as soon as the helper starts, not when the download finishes.
     */
    private void doDownload() {
        MusicData item = MusicPlayListManager.getInstance(getApplicationContext()).getCurrent();
        if (item != null) {
            if (UserPreferences.getInstance(this).hasDownloadAuth()) {
                PropStat propStat = musicData2PropStat(item);
                DownloadFileActionHelper helper = new DownloadFileActionHelper(this);
                helper.performAction(propStat);
                showShortToast(getString(R.string.dialog_message_download));
            }
        }
    }

    private void doProtect() {
        showProgress();

        MusicData musicData = MusicPlayListManager.getInstance(getApplicationContext()).getCurrent();
        if (musicData != null) {
            PropStat propStat = musicData2PropStat(musicData);
            ProtectFileActionHelper helper = new ProtectFileActionHelper(this);

            // The helper gets the opposite of the item's current protect state, e.g. a protected
            // item is sent to be unprotected.
            if (ItemProperties.Protect.isProtected(musicData.getProtect())) {
                helper.setProtect(false);
            } else {
                helper.setProtect(true);
            }

            // On success the in-memory item is set to Y or N, so setPopupMenu and the next toggle
            // read the new state. The star icon changes and the cached protected-items fetcher is
            // removed from ItemFetchManager.
            helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                @Override
                public void onSuccess(PropStat item) {
                    if (item != null) {

                        if (item.isProtected()) {
                            musicData.setProtect("Y");
                            popupFavoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_viewer_star_on, 0, 0, 0);
                            AppFirstRunPreferences.showProtectToastMessageIfNeeded(getApplicationContext());
                        } else {
                            musicData.setProtect("N");
                            popupFavoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_viewer_star, 0, 0, 0);
                        }

                        hideProgress();
                        isChanged = true;
                        ItemFetchManager.getInstance().removeFetcher(ItemFetchManager.ItemType.PROTECTED);
                    }
                }

                @Override
                public void onError(PropStat item, int errorCode) {
                    hideProgress();
                    // Errors hide the progress indicator and show the server error dialog for the
                    // returned code.
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, null);
                }

                @Override
                public void onComplete(int successCount, int errorCount) {
                }
            });
            helper.addItem(propStat);
            helper.performActions();
        }
    }

    /**
     * Local items are shared with an ACTION_SEND intent; server items go through DefaultSender.
     */
    private void doSend() {
        MusicData musicData = MusicPlayListManager.getInstance(getApplicationContext()).getCurrent();
        if (musicData != null) {
            if (isLocalFile(musicData)) {
                sendLocalFile(musicData);
            } else {
                sendServerFile(musicData);
            }
        }
    }

    /**
     * Wraps the single PropStat at key 0 of a SparseArray for DefaultSender. A missing target app
     * shows NoLinkApp, an item that fails isValid shows the file type limit dialog, and only
     * otherwise does it send.
     */
    private void sendServerFile(MusicData musicData) {
        PropStat propStat = musicData2PropStat(musicData);
        SparseArray<PropStat> items = new SparseArray<PropStat>();
        items.append(0, propStat);
        DefaultSender sender = new DefaultSender(items);

        if (!sender.hasApp(this)) {
            showDialog(DialogType.NoLinkApp);
        } else if (!sender.isValid()) {
            showDialog(DialogType.DefaultFileTypeLimit);
        } else {
            sender.send(MusicPlayerActivity.this);
        }
    }

    /**
     * Returns silently if the URI or its path is empty. The file URI goes both as EXTRA_STREAM and
     * as the intent data, typed by the lowercased extension: song.MP3 gives mp3 and MimeTypeMap's
     * audio type, while an unknown extension gives a null type.
     */
    private void sendLocalFile(MusicData musicData) {
        String musicUri = musicData.getMusicUri();
        if (StringUtils.isEmpty(musicUri)) return;

        String musicPath = Uri.parse(musicUri).getPath();
        if (StringUtils.isEmpty(musicPath)) return;

        File file = new File(musicPath);
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        String extension = StringUtils.lowerCase(FilenameUtils.getExtension(musicUri));
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));

        NLog.d(TAG, "ACTION_SEND Intent = %s", intent.toString());
        // Any exception from startActivity, such as no app handling the intent, is caught and
        // reported with the no-link-app toast.
        try {
            startActivity(intent);
        } catch (Exception e) {
            showShortToast(getString(R.string.dialog_message_no_link_app));
            NLog.e(TAG, e, e.toString());
        }
    }
}
