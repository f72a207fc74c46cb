/*
 * Runs background music playback as an Android service that owns one MediaPlayer and is driven by
 * command intents. Each start request is queued onto a private HandlerThread, where onHandleIntent
 * dispatches on the action to play, pause, seek, skip or stop. Tracks come from
 * MusicPlayListManager and are prepared asynchronously, with onPrepared, onSeekComplete,
 * onCompletion and onError chaining each step to the next. Remote http or https tracks are
 * streamed with the login cookie, and after a playback error they are downloaded to a temp file
 * and replayed from disk. Progress, state changes and errors go out as local broadcasts, while a
 * foreground notification, audio focus changes and headset events tie playback to the device.
 */
package com.naver.android.ndrive.ui.music.player;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.ActivityUtils;
import com.naver.android.base.utils.NaverUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.policy.OneRetryPolicy;
import com.naver.android.base.worker.http.processor.FileResponseProcessor;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.music.MusicPlayerBO;
import com.naver.android.ndrive.data.model.music.MusicInfo;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.music.MusicActivity;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.TempFileUtils;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shared fields are touched from the handler thread, MediaPlayer callbacks, the Timer thread and
 * the headset receiver on the main thread, which is why most player methods synchronize on the
 * service instance.
 */
public class MusicPlayService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * Intent extra keys, used on incoming commands (EXTRA_SEEK_TO) and on the local broadcasts
	 * this service sends.
	 */
	public static final String EXTRA_SEEK_TO = "com.nhn.android.ndrive.SEEK_TO";
	public static final String EXTRA_DURATION = "com.nhn.android.ndrive.DURATION";
	public static final String EXTRA_POSITION = "com.nhn.android.ndrive.POSITION";
	public static final String EXTRA_DOWNLOADED = "com.nhn.android.ndrive.DOWNLOADED";
	public static final String EXTRA_IS_PLAYING = "com.nhn.android.ndrive.IS_PLAYING";
	public static final String EXTRA_IS_PAUSE = "com.nhn.android.ndrive.IS_PAUSE";
	public static final String EXTRA_ERROR_CODE = "com.nhn.android.ndrive.ERROR_CODE";
	public static final String EXTRA_PLAY_MUSIC = "com.nhn.android.ndrive.PLAY_MUSIC";

	/**
	 * Actions of the local broadcasts sent to the UI; ACTION_CHANGE_MUSIC_STATE carries no extras
	 * and only asks listeners to refresh.
	 */
	public static final String ACTION_CHANGE_MUSIC_STATE = "com.nhn.android.ndrive.ACTION_CHANGE_MUSIC_STATE";
	public static final String ACTION_UPDATE_MUSIC = "com.nhn.android.ndrive.ACTION_UPDATE_MUSIC";
	public static final String ACTION_UPDATE_PROGRESS = "com.nhn.android.ndrive.ACTION_UPDATE_PROGRESS";
	public static final String ACTION_GET_MUSIC_INFO = "com.nhn.android.ndrive.ACTION_GET_MUSIC_INFO";
	public static final String ACTION_PREPARED = "com.nhn.android.ndrive.ACTION_PREPARED";
	public static final String ACTION_ERROR = "com.nhn.android.ndrive.ACTION_ERROR";
	public static final String ACTION_COMPLETION = "com.nhn.android.ndrive.ACTION_COMPLETION";
	public static final String ACTION_PAUSE = "com.nhn.android.ndrive.ACTION_PAUSE";

	/**
	 * Milliseconds of play after which the previous command restarts the current track instead of
	 * moving back.
	 */
	public static final int PREVIOUS_BUTTON_CHECK_TIME = 3000;

	/**
	 * Codes sent in EXTRA_ERROR_CODE and mapped to toast texts in sendError; other values passed
	 * there are MediaPlayer extras, HTTP status codes or -1.
	 */
	public static final int ERROR_CODE_NETWORK_UNAVAILABLE = 2132;
	public static final int ERROR_CODE_IOEXCEPTION = 3213;

	/**
	 * Milliseconds rewound when playback resumes after a focus loss.
	 */
	private static final int RESUME_REWIND_TIME = 3000;

	private static final String TAG = MusicPlayService.class.getSimpleName();

	/**
	 * Values of the "state" extra of ACTION_HEADSET_PLUG.
	 */
	private static final int HEADSET_UNPLUGGED = 0;
	private static final int HEADSET_PLUGGED = 1;

	private static final String SERVICE_PREFIX = "com.nhn.android.ndrive.";

	/**
	 * Command actions accepted by onHandleIntent, all sharing one prefix.
	 */
	public static final String SERVICE_UPDATE_NOTIFICATION = SERVICE_PREFIX + "UPDATE_NOTIFICATION";

	// 서비스 외부에서의 요청을 받기 위한 액션
	public static final String SERVICE_PLAY_START = SERVICE_PREFIX + "PLAY_START";
	public static final String SERVICE_PLAY_NEXT = SERVICE_PREFIX + "PLAY_NEXT";
	public static final String SERVICE_PLAY_PREVIOUS = SERVICE_PREFIX + "PLAY_PREVIOUS";
	public static final String SERVICE_SEEK_TO = SERVICE_PREFIX + "SEEK_TO";
	public static final String SERVICE_STOP_MUSIC = SERVICE_PREFIX + "STOP_MUSIC";
	public static final String SERVICE_GET_MUSIC_INFO = SERVICE_PREFIX + "GET_MUSIC_INFO";
	public static final String SERVICE_PLAY_MUSIC = SERVICE_PREFIX + "PLAY_MUSIC";
	public static final String SERVICE_PAUSE_MUSIC = SERVICE_PREFIX + "PAUSE_MUSIC";
	public static final String SERVICE_STOP = SERVICE_PREFIX + "STOP";

	/**
	 * Number of playback errors tolerated before giving up; onError shows how the count routes
	 * each retry.
	 */
	private static final int MAX_TRY_COUNT = 2;

	/**
	 * Looper of the worker thread; it is quit in onDestroy.
	 */
	private Looper serviceLooper;
	private ServiceHandler serviceHandler;

	private MediaPlayer mediaPlayer;

	/**
	 * True only from onPrepared until stopPlayer; it guards calls such as pause, seekTo and
	 * getPosition, which MediaPlayer rejects on an unprepared player.
	 */
	private boolean isPrepared = false;
	/**
	 * Reported to the UI by sendMusicInfo; set by pause and cleared by play and prepareThenPlay.
	 */
	private boolean isPause = false;

	private Timer timer;
	/**
	 * Id of the start request now being handled, passed to stopSelfResult so the service stops
	 * only if no newer request has arrived.
	 */
	private int startId;
	/**
	 * Latest buffering percentage, 0 to 100, turned into buffered milliseconds in the broadcasts.
	 */
	private int lastBufferPercent = 0;
	/**
	 * Holds two values in turn: the start offset requested by PLAY_START, consumed by onPrepared
	 * and onSeekComplete, and, once playing, the position sampled by each progress tick; seekTo
	 * clears it.
	 */
	private int seekToPosition;
	/**
	 * Consecutive playback errors; reset to zero once a track prepares.
	 */
	private int errorCount = 0;

	/**
	 * Set only when a focus loss paused a playing track, so a later focus gain resumes that track
	 * and not one the user paused.
	 */
	private boolean isPausedByAudioFocusChange = false;

	private MusicNotification notification;

	/**
	 * Sends PLAY_START through startService so the work runs on the worker thread; a null context
	 * does nothing.
	 */
	public static void startMusic(Context context) {
		if (context != null) {
			Intent i = new Intent(context, MusicPlayService.class);
			i.setAction(MusicPlayService.SERVICE_PLAY_START);
			context.startService(i);
		}
	}

	public static void stopMusic(Context context) {
		if (context != null) {
			Intent i = new Intent(context, MusicPlayService.class);
			i.setAction(MusicPlayService.SERVICE_STOP_MUSIC);
			context.startService(i);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notification = new MusicNotification(getApplicationContext());
		// All commands run on this one background thread in arrival order, off the main thread.
		HandlerThread thread = new HandlerThread(MusicPlayService.class.getSimpleName() + ":WorkerThread");
		thread.start();
		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);

		// Registered here and unregistered in onDestroy, so headset events are heard only while
		// the service exists.
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headSetReceiver, filter);
	}

	/**
	 * Creates a fresh player and routes every callback to this service; callers release any
	 * earlier player first.
	 */
	private void initMediaPlayer() {
		synchronized (this) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
		}
	}

	/**
	 * 오디오 포커스를 잃으면 일시정지하고, 포커스 손실로 멈췄던 경우에는
	 * 포커스를 다시 얻었을 때 조금 되감아서 재생을 이어간다.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		NLog.d(TAG, "onAudioFocusChange() focusChange=%s", focusChange);
		// Loss codes are zero or below, so permanent, transient and duck losses all pause alike.
		if (focusChange <= 0) {
			if (isPlaying()) {
				isPausedByAudioFocusChange = true;
				pause();
				sendUpdateProgress();
				Intent i = new Intent(MusicPlayService.ACTION_CHANGE_MUSIC_STATE);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
			}
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && isPausedByAudioFocusChange) {
			isPausedByAudioFocusChange = false;
			// At 10000 ms the track resumes at 7000 ms; at 2000 ms the result clamps to 0.
			seekTo(Math.max(0, getPosition() - RESUME_REWIND_TIME));
			play();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NLog.d(TAG, "onStartCommand() startId=%s", startId);
		// arg1 carries startId and obj the intent; ServiceHandler copies both back before
		// dispatching.
		Message msg = serviceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		serviceHandler.sendMessage(msg);
		// The system is not asked to recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NLog.d(TAG, "onDestroy");

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int res = audioManager.abandonAudioFocus(this);
		NLog.d(TAG, "AudioManager.abandonAudioFocus() result=%s", res);

		stopPlayer();
		stopTimer();
		releaseMediaPlayer();
		// Ends the worker thread; commands queued after this are not handled.
		serviceLooper.quit();
		// true also removes the notification.
		stopForeground(true);

		unregisterReceiver(headSetReceiver);
	}

	private void releaseMediaPlayer() {
		synchronized (this) {
			if (mediaPlayer != null) {
				// Listeners are detached before reset and release so the discarded player stops
				// calling back into this service.
				mediaPlayer.setOnBufferingUpdateListener(null);
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setOnErrorListener(null);
				mediaPlayer.setOnInfoListener(null);
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.setOnSeekCompleteListener(null);

				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Runs each queued request on the worker looper, setting startId first so any stop made while
	 * handling refers to this request.
	 */
	final private class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			startId = msg.arg1;
			onHandleIntent((Intent) msg.obj);
		}
	}

	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			NLog.d(TAG, "Null intent received");
			return;
		}

		String action = intent.getAction();
		NLog.d(TAG, "Received action=%s", action);
		if (action.equals(SERVICE_PLAY_START)) {
			// The requested offset waits in seekToPosition until onPrepared can apply it.
			seekToPosition = intent.getIntExtra(EXTRA_SEEK_TO, 0);
			playStart();

		} else if (action.equals(SERVICE_PLAY_NEXT)) {
			// Cleared so the next track starts from its beginning.
			seekToPosition = 0;
			playNext(true);

		} else if (action.equals(SERVICE_PLAY_PREVIOUS)) {
			playPrevious();

		} else if (action.equals(SERVICE_SEEK_TO)) {
			seekTo(intent.getIntExtra(EXTRA_SEEK_TO, 0));

		} else if (action.equals(SERVICE_STOP_MUSIC)) {
			// Stops only a playing player, but always broadcasts completion and asks to stop the
			// service.
			if (isPlaying()) {
				stopPlayer();
			}
			sendCompletion();
			stopSelfResult(startId);

		} else if (action.equals(SERVICE_PLAY_MUSIC)) {
			play();

		} else if (action.equals(SERVICE_PAUSE_MUSIC)) {
			pause();

		} else if (action.equals(SERVICE_GET_MUSIC_INFO)) {
			sendMusicInfo();

		} else if (action.equals(SERVICE_STOP)) {
			// A paused or idle service ends here, while a playing one keeps running.
			if (!isPlaying())
				stopSelfResult(startId);

		} else if (action.equals(SERVICE_UPDATE_NOTIFICATION)) {
			updateNotification();
		}
	}

	private void playStart() {
		// With no track to play, nothing happens.
		MusicData item = MusicPlayListManager.getInstance(getApplicationContext()).getMusicDataToPlay();

		if (item != null) {
			prepareThenPlay(item);
		}
	}

	private void playPrevious() {
		// seekToPosition holds the position from the last one-second tick, so at 4500 ms the
		// current track restarts, while at 2000 ms the previous track plays from its start.
		if (PREVIOUS_BUTTON_CHECK_TIME < seekToPosition) {
			// 3초가 넘는 경우에는 처음으로..
			seekTo(0);

		} else {
			seekToPosition = 0;
			MusicData item = MusicPlayListManager.getInstance(getApplicationContext()).previous();
			if (item != null)
				prepareThenPlay(item);
		}

	}

	private void playNext(boolean isUserTouch) {
		// isUserTouch is handed to the playlist; completions and failed tracks pass false.
		MusicData item = MusicPlayListManager.getInstance(getApplicationContext()).next(isUserTouch);

		if (item != null)
			prepareThenPlay(item);
	}

	/**
	 * Tears down any current player and starts asynchronous preparation of the item; playback
	 * continues in onPrepared, or in onError if preparation fails. Remote items are checked for
	 * network first, then for an earlier error, which forces a download, then for a cached temp
	 * file.
	 */
	@SuppressLint("NewApi")
	private void prepareThenPlay(MusicData item) {
		NLog.d(TAG, "prepareThenPlay listening to " + item.getMusicUri());

		stopPlayer();
		stopTimer();
		releaseMediaPlayer();
		initMediaPlayer();
		// A new track starts with nothing buffered.
		lastBufferPercent = 0;

		try {
			String musicUri = item.getMusicUri();
			synchronized (this) {
				Uri uri = Uri.parse(musicUri);
				String scheme = uri.getScheme();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					boolean networkAvailable = SettingsUtils.isNetworkAvailable(this.getApplicationContext());
					// Without a network the service reports the error and asks to stop instead of
					// trying to stream.
					if (!networkAvailable) {
						sendError(ERROR_CODE_NETWORK_UNAVAILABLE);
						stopSelfResult(startId);
						return;
					}

					NLog.d(TAG, "errorCount == " + errorCount);
					// After any error in this run the track is downloaded instead of streamed;
					// onPrepared sets errorCount back to zero.
					if (errorCount != 0) {
						doDownload();
						return;
					}

					// Shared items are cached under their subpath and own items under their href,
					// the same paths doDownload writes to.
					final String filePath;
					if (item.isShared()) {
						filePath = item.getSubpath();
					} else {
						filePath = item.getHref();
					}

					File file = TempFileUtils.getMusicFile(getApplicationContext(), filePath);
					
					if (file != null && file.exists()) {
						// 다운된 파일이 있음.
						item.setMusicUri(Uri.fromFile(file).toString());
						playStart();
						return;
					}

					// The stream request carries the login cookie and the app's user agent so the
					// server sees the logged-in session.
					HashMap<String, String> header = new HashMap<String, String>();
					header.put("Cookie", LoginManager.getInstance().getCookie());
					header.put("User-Agent", NaverUtils.getUserAgent(this, NDriveConstants.getAppName()));

					mediaPlayer.setDataSource(getApplicationContext(), uri, header);
				} else {
					mediaPlayer.setDataSource(getApplicationContext(), uri);
				}

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setLooping(false);
				// Returns at once; onPrepared or onError follows.
				mediaPlayer.prepareAsync();

				// Track info and the notification are filled in while preparation runs.
				setMusicInfo(item);
				NLog.d(TAG, "Waiting for prepare");
			}
		} catch (UnknownHostException e) {
			NLog.e(TAG, e, e.toString());
		} catch (ConnectException e) {
			NLog.e(TAG, e, e.toString());
		} catch (IOException e) {
			NLog.e(TAG, e, e.toString());
			sendError(ERROR_CODE_IOEXCEPTION);

			// With a single track the service stops; otherwise it moves on as an automatic skip.
			if (MusicPlayListManager.getInstance(getApplicationContext()).getItemCount() == 1) {
				stopSelfResult(startId);
			} else {
				playNext(false);
			}

		} catch (IllegalStateException e) {
			NLog.e(TAG, e, e.toString());
		}
		// Reached after preparation starts and after caught exceptions, but not after the early
		// returns above.
		isPause = false;
	}

	/**
	 * The first tick runs at once, then every 1000 ms on the Timer's own thread; stopping any old
	 * timer first keeps a single tick source.
	 */
	private void initTimer() {
		stopTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendUpdateProgress();
			}
		}, 0, 1000);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Requests audio focus on every start; when not prepared it only asks to stop the service.
	 */
	private synchronized void play() {
		if (!isPrepared) {
			stopSelfResult(startId);

		} else {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			NLog.d(TAG, "AudioManager.requestAudioFocus() result=%s", result);

			if (mediaPlayer != null) {
				mediaPlayer.start();
			}

			setNotificationStart();
			isPause = false;
			initTimer();

			sendUpdateMusic();
		}
	}

	private synchronized void pause() {
		if (isPrepared) {
			mediaPlayer.pause();
			stopTimer();
			setNotificationPause();
			sendPause();
			isPause = true;
		}
	}

	/**
	 * Clearing isPrepared before stop turns pause, seekTo and getPosition into no-ops until the
	 * next onPrepared.
	 */
	private synchronized void stopPlayer() {
		if (isPrepared) {
			isPrepared = false;
			mediaPlayer.stop();
		}
	}

	private synchronized boolean isPlaying() {
		return (mediaPlayer != null) && isPrepared && mediaPlayer.isPlaying();
	}

	private synchronized int getPosition() {
		if (isPrepared) {
			return mediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	/**
	 * Clearing seekToPosition keeps onSeekComplete from treating this seek as the start-offset
	 * seek that must begin playback.
	 */
	private synchronized void seekTo(int pos) {
		if (isPrepared) {
			seekToPosition = 0;
			mediaPlayer.seekTo(pos);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		NLog.d(TAG, "onInfo what == " + what + ", extra == " + extra);
		// false reports the info as unhandled.
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		NLog.d(TAG, "onError what == " + what + ", extra == " + extra);
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}

		// 에러가 나면 다운로드 후 실행하도록 되어 있음
		if (MAX_TRY_COUNT > errorCount) {
			// The first error calls playStart while errorCount is still 0, so the track streams
			// again; a second error retries with errorCount 1, which sends remote tracks to
			// doDownload; a third error, with errorCount 2, ends in sendError and a stop.
			playStart();
			errorCount++;

		} else {
			stopPlayer();
			stopTimer();
			sendError(extra);
			stopSelfResult(startId);
		}
		// Returning false lets MediaPlayer go on to call onCompletion too, which acts only while
		// isPrepared is true.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Acts only on a prepared player; at the end of the list everything is released and the
		// service asks to stop.
		if (isPrepared) {
			seekToPosition = 0;
			boolean hasNext = MusicPlayListManager.getInstance(getApplicationContext()).hasNext();

			NLog.d(TAG, "hasNext == %s", hasNext);

			if (hasNext) {
				playNext(false);

			} else {
				stopPlayer();
				stopTimer();
				releaseMediaPlayer();
				sendCompletion();
				stopSelfResult(startId);
			}
		}
	}

	/**
	 * Besides broadcasting, stores the live position in seekToPosition, which playPrevious and
	 * sendMusicInfo read; EXTRA_IS_PAUSE is always false here.
	 */
	private synchronized void sendUpdateProgress() {
		if (mediaPlayer != null) {
			Intent i = new Intent(MusicPlayService.ACTION_UPDATE_PROGRESS);
			i.putExtra(MusicPlayService.EXTRA_IS_PLAYING, isPlaying());
			i.putExtra(MusicPlayService.EXTRA_IS_PAUSE, false);
			if (isPrepared) {
				seekToPosition = mediaPlayer.getCurrentPosition();
				i.putExtra(MusicPlayService.EXTRA_POSITION, seekToPosition);
			}
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
		}
	}

	private void sendMusicInfo() {
		Intent i = new Intent(MusicPlayService.ACTION_GET_MUSIC_INFO);
		i.putExtra(MusicPlayService.EXTRA_IS_PLAYING, isPlaying());
		if (isPrepared) {
			final int duration = mediaPlayer.getDuration();
			i.putExtra(MusicPlayService.EXTRA_DURATION, mediaPlayer.getDuration());
			// This is the position from the last tick, not a fresh query.
			i.putExtra(MusicPlayService.EXTRA_POSITION, seekToPosition);
			i.putExtra(MusicPlayService.EXTRA_IS_PAUSE, isPause);
			// Buffered percent times duration: 40 percent of a 250000 ms track gives 100000.
			i.putExtra(MusicPlayService.EXTRA_DOWNLOADED, (int) (lastBufferPercent / 100.0 * duration));
		} else {
			i.putExtra(MusicPlayService.EXTRA_DURATION, 0);
			i.putExtra(MusicPlayService.EXTRA_POSITION, 0);
			i.putExtra(MusicPlayService.EXTRA_IS_PAUSE, false);
			i.putExtra(MusicPlayService.EXTRA_DOWNLOADED, 0);
		}

		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}

	/**
	 * Sent after each start so the UI can show duration and buffered length.
	 */
	private void sendUpdateMusic() {
		Intent i = new Intent(MusicPlayService.ACTION_UPDATE_MUSIC);
		i.putExtra(MusicPlayService.EXTRA_IS_PLAYING, isPlaying());
		if (isPrepared) {
			final int duration = mediaPlayer.getDuration();
			i.putExtra(MusicPlayService.EXTRA_DURATION, mediaPlayer.getDuration());
			i.putExtra(MusicPlayService.EXTRA_DOWNLOADED, (int) (lastBufferPercent / 100.0 * duration));
		} else {
			i.putExtra(MusicPlayService.EXTRA_DURATION, 0);
			i.putExtra(MusicPlayService.EXTRA_DOWNLOADED, 0);
		}

		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}

	private void sendPrepared() {
		Intent i = new Intent(MusicPlayService.ACTION_PREPARED);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}

	private void sendPause() {
		Intent i = new Intent(MusicPlayService.ACTION_PAUSE);
		i.putExtra(MusicPlayService.EXTRA_IS_PAUSE, true);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}

	private void sendCompletion() {
		Intent i = new Intent(MusicPlayService.ACTION_COMPLETION);
		i.putExtra(MusicPlayService.EXTRA_IS_PLAYING, isPlaying());
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}

	/**
	 * Broadcasts the error when a music screen is on top; otherwise shows a toast picked by code,
	 * with a generic text for any other code.
	 */
	private void sendError(int errorCode) {
		String topActivity = ActivityUtils.getTopActivityClassName(getApplicationContext());
		if (StringUtils.equals(topActivity, MusicPlayerActivity.class.getName())
				|| StringUtils.equals(topActivity, MusicActivity.class.getName())) {
			Intent i = new Intent(MusicPlayService.ACTION_ERROR);
			i.putExtra(MusicPlayService.EXTRA_IS_PLAYING, isPlaying());
			i.putExtra(MusicPlayService.EXTRA_ERROR_CODE, errorCode);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
		} else {
			if (errorCode == ERROR_CODE_NETWORK_UNAVAILABLE) {
				showToast(R.string.music_player_unavailable_network);
			} else if (errorCode == ERROR_CODE_IOEXCEPTION) {
				showToast(R.string.music_player_ioexception);
			} else {
				showToast(R.string.music_player_default_errror_message);
			}
		}
	}

	private void showToast(final int stringResId) {
		// The toast is posted to the main looper because callers run on the worker, timer or
		// callback threads.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), stringResId, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Positive only for the start offset applied in onPrepared, so this starts playback after
		// that seek and clears the offset; seeks through seekTo leave it 0.
		if (seekToPosition > 0) {
			seekToPosition = 0;
			play();
			sendUpdateProgress();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		synchronized (this) {
			// isPrepared is set only while a player exists, since a release may happen during
			// preparation.
			if (mediaPlayer != null) {
				isPrepared = true;
				sendPrepared();
			}
		}

		// A requested offset is reached by seeking first, with playback starting in
		// onSeekComplete; otherwise play starts now.
		if (seekToPosition > 0) {
			NLog.d(TAG, "Seeking to starting position == " + seekToPosition);
			mp.seekTo(seekToPosition);
		} else {
			play();
		}

		// A successful preparation ends the error sequence, so streaming is tried first next time.
		errorCount = 0;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Buffer updates before preparation are ignored.
		if (isPrepared) {
			lastBufferPercent = percent;
		}
	}

	/**
	 * Downloads the playlist's current track into the temp file prepareThenPlay looks for, then
	 * restarts playback from that file; shared and own items use different endpoints and
	 * parameters.
	 */
	private void doDownload() {
		final MusicData item = MusicPlayListManager.getInstance(getApplicationContext()).getCurrent();
		final File file;
		if (item == null) {
			// -1 matches no known code, so outside the music screens the generic toast text is
			// shown.
			sendError(-1);
			stopSelfResult(startId);
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			HttpWorker worker = HttpWorker.createWorker();
			
			final String filePath;
			if (item.isShared()) {
				filePath = item.getSubpath();
				params.put("subpath", item.getSubpath());
				params.put("shareno", item.getShareNo());
				params.put("ownerid", item.getOwnerId());
				params.put("owneridx", item.getOwnerIdx());
				params.put("owneridcnum", item.getOwnerIdcNum());
				worker.setUrl(UrlConstants.getUrl("/Share/GetFileDown.ndrive"));
			} else {
				filePath = item.getHref();
				params.put("orgresource", item.getHref());
				worker.setUrl(UrlConstants.getUrl("/DoDownload.ndrive"));
			}

			file = TempFileUtils.getMusicFile(getApplicationContext(), filePath);

			worker.setParams(ApiHelper.getDefaultParams(getApplicationContext()));
			worker.addParams(params);
			worker.setRetryPolicy(new OneRetryPolicy());
			// The response processor gets the same temp file that the success path then points the
			// item at.
			worker.setResponseProcessor(new FileResponseProcessor(file));
			worker.addListener(new HttpListener() {
				@Override
				public void onSuccess(Object response) {
					item.setMusicUri(Uri.fromFile(file).toString());
					playStart();
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(int statusCode, InputStream errorStream) {
					// HTTP status codes go straight to sendError, which uses the generic toast
					// text for them.
					sendError(statusCode);
					stopSelfResult(startId);
				}
			});

			WorkerManager.getInstance().executeWorker(worker);
		}
	}

	private boolean isLocalFile(MusicData item) {
		// A track with resource number 0 and no href counts as local.
		if (item.getResourceNo() == 0 && StringUtils.isEmpty(item.getHref())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The notification gets the known data at once; only a track with no title is looked up, from
	 * tags for local files or from the server otherwise, and the notification is refreshed when
	 * that lookup returns.
	 */
	private void setMusicInfo(final MusicData item) {
		setNotificationData(item);

		if (StringUtils.isEmpty(item.getTitle())) {
			if (isLocalFile(item))
				setLocalMusicInfo(item);

			else
				setServerMusicInfo(item);
		}
	}

	private void setLocalMusicInfo(final MusicData item) {
		Uri uri = Uri.parse(item.getMusicUri());
		// The tag reader gets the file path from the track's URI; the lyrics it returns are not
		// used.
		Id3Worker worker = new Id3Worker(getApplicationContext(), uri.getPath());
		worker.setListener(new Id3Worker.OnId3WorerListener() {
			@Override
			public void onComplete(String lyrics, String title, String artist) {
				item.setArtist(artist);
				item.setTitle(title);

				setNotificationData(item);
			}
		});

		WorkerManager.getInstance().executeWorker(worker);
	}

	private void setServerMusicInfo(final MusicData item) {
		HttpListener listner = new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, MusicInfo.class)) {
					MusicInfo musicInfo = (MusicInfo) response;
					item.setTitle(musicInfo.getTitle());
					item.setArtist(musicInfo.getArtist());
				}

				// Refreshed even when the response is not a success, keeping the data the item
				// already had.
				setNotificationData(item);
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(int statusCode, InputStream errorStream) {

			}
		};

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resourceno", item.getResourceNo());

		// Shared items add owner and share fields and use the share endpoint.
		if (item.isShared()) {
			params.put("ownerid", item.getOwnerId());
			params.put("owneridx", item.getOwnerIdx());
			params.put("owneridcnum", item.getOwnerIdcNum());
			params.put("shareno", item.getShareNo());
			params.put("subpath", item.getSubpath());

			MusicPlayerBO.requestShareMusicInfo(null, params, listner);
		} else {
			MusicPlayerBO.requestMusicInfo(null, params, listner);
		}
	}

	private void setNotificationStart() {
		if (notification != null)
			notification.start();
		updateNotification();
	}

	private void setNotificationPause() {
		if (notification != null)
			notification.pause();
		updateNotification();
	}

	private void setNotificationData(MusicData item) {
		if (notification != null)
			notification.setMusicData(item);
		updateNotification();
	}

	private void updateNotification() {
		// The id comes from the notification's hashCode, so calling again with the same object
		// replaces the posted notification and keeps the service in the foreground.
		if (notification != null)
			startForeground(notification.hashCode(), notification);
	}

	private final BroadcastReceiver headSetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// -1 when the extra is missing, which matches neither case and is ignored.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case HEADSET_UNPLUGGED:
					NLog.d(TAG, "Headset is unplugged");
					// Unplugging pauses a playing track; both cases tell the UI to refresh its
					// state.
					if (isPlaying()) {
						pause();
						sendUpdateProgress();
					}
					Intent i = new Intent(MusicPlayService.ACTION_CHANGE_MUSIC_STATE);
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
					break;
				case HEADSET_PLUGGED:
					NLog.d(TAG, "Headset is plugged");
					i = new Intent(MusicPlayService.ACTION_CHANGE_MUSIC_STATE);
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
					break;
				}
			}
		}

	};
}
