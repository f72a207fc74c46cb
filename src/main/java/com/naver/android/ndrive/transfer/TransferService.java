/*
 * Runs file transfers for three modes (1 download, 2 manual upload, 3 auto upload) as an Android
 * started service, driven by the intent actions that onHandleIntent dispatches. Each mode has its
 * own pausable thread pool, a map of alive tasks keyed by item id, a pause flag kept in
 * TransferPreference, and a notification object whose counters feed the broadcasts. Start actions
 * read unfinished items from the database on a single-thread executor and queue one TransferTask
 * per eligible item, while cancel actions cancel tasks and empty the maps. Results and status go
 * out as local broadcasts, and every finished task schedules a delayed check that stops the
 * service once all three maps are empty.
 */
package com.naver.android.ndrive.transfer;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.database.DatabaseListener;
import com.naver.android.ndrive.constants.SettingsConstants;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.TransferPreference;
import com.naver.android.ndrive.transfer.callable.DownloadCallable;
import com.naver.android.ndrive.transfer.callable.TransferCallable;
import com.naver.android.ndrive.transfer.callable.UploadCallable;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.transfer.notification.AutoUploadNotification;
import com.naver.android.ndrive.transfer.notification.DownloadNotification;
import com.naver.android.ndrive.transfer.notification.UploadNotification;
import com.naver.android.ndrive.utils.SettingsUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Started-only service: it returns no binder, and every command arrives through onStartCommand.
 * Work runs on the three mode executors plus stopNGoExecutor, so the alive-task maps are reached
 * from several threads at once.
 */
public class TransferService extends Service {
    private static final String TAG = TransferService.class.getSimpleName();

    /**
     * 전송 종류별 Thread Pool 의 최대 크기.
     */
    private static final int MAX_THREAD_POOL_SIZE = 2;

    /**
     * Every action and extra key below is built from this prefix, so changing it renames all of
     * them for senders and receivers together.
     */
    private static final String SERVICE_PREFIX = "com.naver.android.ndrive.";

    /**
     * Start actions for the three modes. Each can carry EXTRA_PAUSE and EXTRA_IS_USER_TOUCH, and a
     * start runs only when the network check for its mode passes.
     */
    public static final String SERVICE_START_UPLOAD = SERVICE_PREFIX + "START_UPLOAD";
    public static final String SERVICE_START_AUTO_UPLOAD = SERVICE_PREFIX + "START_AUTO_UPLOAD";
    public static final String SERVICE_START_DOWNLOAD = SERVICE_PREFIX + "START_DOWNLOAD";

    /**
     * Bulk cancel actions for each mode. Like the start actions, they apply EXTRA_PAUSE before
     * cancelling.
     */
    public static final String SERVICE_CANCEL_UPLOAD = SERVICE_PREFIX + "CANCEL_UPLOAD";
    public static final String SERVICE_CANCEL_AUTO_UPLOAD = SERVICE_PREFIX + "CANCEL_AUTO_UPLOAD";
    public static final String SERVICE_CANCEL_DOWNLOAD = SERVICE_PREFIX + "CANCEL_DOWNLOAD";

    /**
     * CANCEL_ID and RETRY_ID read the item id from EXTRA_ID. GET_TRANSFER_STATUS broadcasts
     * ACTION_TRANSFER_STATUS and then schedules a stop check.
     */
    public static final String SERVICE_CANCEL_ALL = SERVICE_PREFIX + "CANCEL_ALL";
    public static final String SERVICE_CANCEL_ID = SERVICE_PREFIX + "CANCEL_ID";
    public static final String SERVICE_RETRY_ID = SERVICE_PREFIX + "RETRY_ID";
    public static final String SERVICE_GET_TRANSFER_STATUS = SERVICE_PREFIX + "GET_TRANSFER_STATUS";

    /**
     * Only schedules the delayed stop check. Running tasks are not cancelled, and the service
     * stays up while any alive-task map is non-empty.
     */
    public static final String SERVICE_STOP = SERVICE_PREFIX + "STOP";

    /**
     * Actions of the local broadcasts this service sends. They are delivered through
     * LocalBroadcastManager, so only receivers in this app's process get them.
     */
    public static final String ACTION_CHANGED_TRANSFER_LIST = SERVICE_PREFIX + "ACTION_CHANGED_TRANSFER_LIST";
    public static final String ACTION_TRANSFER_STATUS = SERVICE_PREFIX + "ACTION_TRANSFER_STATUS";
    public static final String ACTION_TRANSFER_START = SERVICE_PREFIX + "ACTION_TRANSFER_START";
    public static final String ACTION_TRANSFER_SUCCESS = SERVICE_PREFIX + "ACTION_TRANSFER_SUCCESS";
    public static final String ACTION_TRANSFER_DONE = SERVICE_PREFIX + "ACTION_TRANSFER_DONE";
    public static final String ACTION_TRANSFER_PROGRESS = SERVICE_PREFIX + "ACTION_TRANSFER_PROGRESS";
    public static final String ACTION_TRANSFER_ERROR = SERVICE_PREFIX + "ACTION_TRANSFER_ERROR";
    public static final String ACTION_TRANSFER_CANCEL = SERVICE_PREFIX + "ACTION_TRANSFER_CANCEL";

    /**
     * Per-item extras. EXTRA_MODE carries the same 1/2/3 mode codes the switches in this class
     * use.
     */
    public static final String EXTRA_ID = SERVICE_PREFIX + "_ID";
    public static final String EXTRA_SIZE = SERVICE_PREFIX + "_SIZE";
    public static final String EXTRA_MODE = SERVICE_PREFIX + "_MODE";
    public static final String EXTRA_ERROR_CODE = SERVICE_PREFIX + "ERROR_CODE";

    /**
     * Read as a string, not a boolean: "T" sets the pause flag, "F" clears it, and any other
     * non-empty value leaves the flag unchanged but still writes it back to preferences.
     */
    public static final String EXTRA_PAUSE = SERVICE_PREFIX + "PAUSE";

    /**
     * Filled from the progress and secondaryProgress arguments of notifyProgress. The service
     * passes both through without scaling them.
     */
    public static final String EXTRA_PROGRESS = SERVICE_PREFIX + "PROGRESS";
    public static final String EXTRA_SECONDARY_PROGRESS = SERVICE_PREFIX + "SECONDARY_PROGRESS";

    public static final String EXTRA_IS_USER_TOUCH = SERVICE_PREFIX + "IS_USER_TOUCH";

    /**
     * Alive counts are the current sizes of the three alive-task maps at the moment a broadcast is
     * built.
     */
    public static final String EXTRA_ALIVE_TASK_COUNT_AUTO_UPLOAD = SERVICE_PREFIX + "ALIVE_TASK_COUNT_AUTO_UPLOAD";
    public static final String EXTRA_ALIVE_TASK_COUNT_UPLOAD = SERVICE_PREFIX + "ALIVE_TASK_COUNT_UPLOAD";
    public static final String EXTRA_ALIVE_TASK_COUNT_DOWNLOAD = SERVICE_PREFIX + "ALIVE_TASK_COUNT_DOWNLOAD";

    /**
     * Total, success, error and cancel counts come from the three notification objects, not from
     * the alive-task maps.
     */
    public static final String EXTRA_TOTAL_COUNT_AUTO_UPLOAD = SERVICE_PREFIX + "TOTAL_COUNT_AUTO_UPLOAD";
    public static final String EXTRA_TOTAL_COUNT_UPLOAD = SERVICE_PREFIX + "TOTAL_COUNT_UPLOAD";
    public static final String EXTRA_TOTAL_COUNT_DOWNLOAD = SERVICE_PREFIX + "TOTAL_COUNT_DOWNLOAD";

    public static final String EXTRA_SUCCESS_COUNT_AUTO_UPLOAD = SERVICE_PREFIX + "SUCCESS_COUNT_AUTO_UPLOAD";
    public static final String EXTRA_SUCCESS_COUNT_UPLOAD = SERVICE_PREFIX + "SUCCESS_COUNT_UPLOAD";
    public static final String EXTRA_SUCCESS_COUNT_DOWNLOAD = SERVICE_PREFIX + "SUCCESS_COUNT_DOWNLOAD";

    public static final String EXTRA_ERROR_COUNT_AUTO_UPLOAD = SERVICE_PREFIX + "ERROR_COUNT_AUTO_UPLOAD";
    public static final String EXTRA_ERROR_COUNT_UPLOAD = SERVICE_PREFIX + "ERROR_COUNT_UPLOAD";
    public static final String EXTRA_ERROR_COUNT_DOWNLOAD = SERVICE_PREFIX + "ERROR_COUNT_DOWNLOAD";

    public static final String EXTRA_CANCEL_COUNT_AUTO_UPLOAD = SERVICE_PREFIX + "CANCEL_COUNT_AUTO_UPLOAD ";
    public static final String EXTRA_CANCEL_COUNT_UPLOAD = SERVICE_PREFIX + "CANCEL_COUNT_UPLOAD";
    public static final String EXTRA_CANCEL_COUNT_DOWNLOAD = SERVICE_PREFIX + "CANCEL_COUNT_DOWNLOAD";

    /**
     * Copies of the isPause flags, sent with the status, start and done broadcasts.
     */
    public static final String EXTRA_IS_PAUSE_AUTO_UPLOAD = SERVICE_PREFIX + "IS_PAUSE_AUTO_UPLOAD";
    public static final String EXTRA_IS_PAUSE_UPLOAD = SERVICE_PREFIX + "IS_PAUSE_UPLOAD";
    public static final String EXTRA_IS_PAUSE_DOWNLOAD = SERVICE_PREFIX + "IS_PAUSE_DOWNLOAD";

    /**
     * One pool per mode. executeTransfer and the cancel methods pause a pool while they work on it
     * and resume it afterwards.
     */
    private PausableThreadPoolExecutor autoUploadExecutor;
    private PausableThreadPoolExecutor uploadExecutor;
    private PausableThreadPoolExecutor downloadExecutor;
    private ExecutorService stopNGoExecutor;

    /**
     * Besides showing per-mode notifications, these objects hold the counters that every status
     * broadcast reads.
     */
    private AutoUploadNotification autoUploadNotification;
    private UploadNotification uploadNotification;
    private DownloadNotification downloadNotification;

    /**
     * Alive tasks keyed by TransferItem._id. An entry is added when its task is queued and removed
     * by TransferTask.done, cancelById or a bulk cancel. The maps also serve as the locks for the
     * queueing check in the execute methods.
     */
    private ConcurrentHashMap<Long, TransferTask> autoUploadAliveTasks;
    private ConcurrentHashMap<Long, TransferTask> uploadAliveTasks;
    private ConcurrentHashMap<Long, TransferTask> downloadAliveTasks;

    /**
     * Loaded from TransferPreference in onCreate and changed only through the setXPause methods.
     * The execute methods return early while the flag for their mode is set.
     */
    private boolean isPauseAutoUpload = false;
    private boolean isPauseUpload = false;
    private boolean isPauseDownload = false;

    /**
     * The id of the latest start command. stopSelfResult stops the service only if this is still
     * the most recent id, so a command that arrives later keeps the service alive.
     */
    private int startId;

    /**
     * Built during instance creation, so it posts to the looper of the thread that creates the
     * service.
     */
    private StopServiceHandler stopServiceHandler = new StopServiceHandler(this);

    /**
     * Sets up the maps, executors and notifications before any command arrives, since
     * onHandleIntent and all the notify methods use them without null checks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        NLog.d(TAG, "onCreate()");

        uploadAliveTasks = new ConcurrentHashMap<Long, TransferTask>();
        autoUploadAliveTasks = new ConcurrentHashMap<Long, TransferTask>();
        downloadAliveTasks = new ConcurrentHashMap<Long, TransferTask>();

        // The pool size is read once, so a change to the upload count setting takes effect only
        // the next time the service is created.
        int threadPoolSize = getThreadPoolSize();
        uploadExecutor = new PausableThreadPoolExecutor(threadPoolSize);
        autoUploadExecutor = new PausableThreadPoolExecutor(threadPoolSize);
        downloadExecutor = new PausableThreadPoolExecutor(threadPoolSize);

        // Runs the list scans and bulk cancels, so the thread that called onHandleIntent does not
        // block on the database or the cancel loop; one such job runs at a time, in submission order.
        stopNGoExecutor = Executors.newSingleThreadExecutor();

        autoUploadNotification = new AutoUploadNotification(getApplicationContext());
        uploadNotification = new UploadNotification(getApplicationContext());
        downloadNotification = new DownloadNotification(getApplicationContext());

        // Restores the pause state saved by setXPause, so a pause survives the service being
        // destroyed and created again.
        isPauseAutoUpload = TransferPreference.getInstance(getApplicationContext()).isPauseAutoUpload();
        isPauseUpload = TransferPreference.getInstance(getApplicationContext()).isPauseUpload();
        isPauseDownload = TransferPreference.getInstance(getApplicationContext()).isPauseDownload();
    }

    /**
     * 처리량 설정 값에 따라 Thread Pool 사이즈를 얻는다.
     *
     * @return Thread Pool 사이즈
     */
    private int getThreadPoolSize() {
        // The UPLOAD_COUNT_ONE setting forces a single thread per mode. Any other setting value
        // falls through to the CPU-based size, which is capped at MAX_THREAD_POOL_SIZE.
        int threadPoolSize;
        int settingValue = SettingsPreferences.getInstance(getApplicationContext()).getUploadCount();
        switch (settingValue) {
            case SettingsConstants.UPLOAD_COUNT_ONE:
                threadPoolSize = 1;
                break;
            default:
                threadPoolSize = calculateThreadPoolSize();
                break;
        }

        return threadPoolSize;
    }

    /**
     * 동시에 동작 가능한 쓰레드 수를 계산한다.
     *
     * @return 쓰레드 수
     */
    private int calculateThreadPoolSize() {
        // Starts at 1, which is returned unchanged if anything in the try block throws.
        int result = 1;
        int threadPoolSize;
        try {
            float processorsCount = Runtime.getRuntime().availableProcessors();

            // Half the processor count, rounded. For example, 8 processors give 4.0, which is
            // capped to 2; 3 processors give 1.5, which rounds to 2; and 1 processor gives 0.5,
            // which rounds to 1.
            float threadPoolSizeValue = processorsCount / 2;
            threadPoolSize = Math.round(threadPoolSizeValue);
            if (threadPoolSize > MAX_THREAD_POOL_SIZE) {
                threadPoolSize = MAX_THREAD_POOL_SIZE;
            }
            NLog.d(TAG, "processorsCount=%s, threadPoolSize=%s", processorsCount, threadPoolSize);
        } catch (Exception e) {
            return result;
        }
        // Guarantees at least one thread even if the rounded value were 0.
        result = Math.max(threadPoolSize, 1);
        return result;
    }

    /**
     * Handles each command on the calling thread. Heavy work is pushed to stopNGoExecutor or to
     * the transfer pools.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NLog.d(TAG, "onStartCommand() startId=%s", startId);
        // Saved before handling, so a stop check scheduled by this command compares against the
        // newest id.
        this.startId = startId;
        onHandleIntent(intent);
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        // Pending items stay in the database until another start action arrives.
        return START_NOT_STICKY;
    }

    /**
     * Returns null, so the service cannot be bound and is driven only by started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops all four executors. shutdownNow interrupts running work, and queued tasks that never
     * started are not run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NLog.d(TAG, "onDestroy()");

        // After this call, the isShutdown checks in the execute methods skip queueing any further
        // tasks.
        uploadExecutor.shutdownNow();
        downloadExecutor.shutdownNow();
        autoUploadExecutor.shutdownNow();
        stopNGoExecutor.shutdownNow();
    }

    /**
     * Dispatches on the intent action. An unknown action is ignored, and nothing in this method
     * stops the service except the status and stop actions.
     */
    protected void onHandleIntent(Intent intent) {
        // A null intent or a null action is logged and dropped.
        if (intent == null || intent.getAction() == null) {
            NLog.w(TAG, "INTENT IS NULL.");
            return;
        }

        String action = intent.getAction();
        NLog.d(TAG, "action=%s", action);
        if (action.equals(SERVICE_START_DOWNLOAD)) {
            // The pause extra is applied before the network check, so a pause or resume request is
            // saved even when the network is unavailable and no transfer starts.
            setDownloadPause(intent);
            boolean isNetworkAvailable = SettingsUtils.isNetworkAvailable(getApplicationContext());
            if (isNetworkAvailable) {
                boolean isUserTouch = intent.getBooleanExtra(EXTRA_IS_USER_TOUCH, false);
                // isUserTouch defaults to false when the extra is missing, which limits the scan
                // to items that isRestartTransferItem accepts.
                executeTransfer(1, isUserTouch);
            }
        } else if (action.equals(SERVICE_START_UPLOAD)) {
            setUploadPause(intent);
            boolean isNetworkAvailable = SettingsUtils.isNetworkAvailable(getApplicationContext());
            if (isNetworkAvailable) {
                boolean isUserTouch = intent.getBooleanExtra(EXTRA_IS_USER_TOUCH, false);
                executeTransfer(2, isUserTouch);
            }
        } else if (action.equals(SERVICE_START_AUTO_UPLOAD)) {
            setAutoUploadPause(intent);
            // The auto upload start is gated by TransferHelper.isAutoUploadAndNetworkAvailable
            // instead of the plain network check used by the other two modes.
            boolean isAutoUploadAndNetworkAvailable = TransferHelper.isAutoUploadAndNetworkAvailable(getApplicationContext());
            if (isAutoUploadAndNetworkAvailable) {
                boolean isUserTouch = intent.getBooleanExtra(EXTRA_IS_USER_TOUCH, false);
                executeTransfer(3, isUserTouch);
            }
        } else if (action.equals(SERVICE_CANCEL_ALL)) {
            cancelAll();
        } else if (action.equals(SERVICE_CANCEL_DOWNLOAD)) {
            // Setting the pause flag first means the items cancelled here are not queued again by
            // a later start while the flag is set.
            setDownloadPause(intent);
            cancelDownload();
        } else if (action.equals(SERVICE_CANCEL_UPLOAD)) {
            setUploadPause(intent);
            cancelUpload();
        } else if (action.equals(SERVICE_CANCEL_AUTO_UPLOAD)) {
            setAutoUploadPause(intent);
            cancelAutoUpload();
        } else if (action.equals(SERVICE_CANCEL_ID)) {
            // A missing EXTRA_ID yields 0. cancelById then finds no task and only broadcasts the
            // status.
            long id = intent.getLongExtra(EXTRA_ID, 0);
            cancelById(id);
        } else if (action.equals(SERVICE_GET_TRANSFER_STATUS)) {
            // Broadcasts the current status, then schedules the stop check, which does nothing
            // while any task is still alive.
            notifyTransferStatus();
            stopService();
        } else if (action.equals(SERVICE_RETRY_ID)) {
            long id = intent.getLongExtra(EXTRA_ID, 0);
            retryById(id);
        } else if (action.equals(SERVICE_STOP)) {
            stopService();
        }
    }

    /**
     * 전송을 수행한다.
     *
     * @param mode        전송 모드 (1: 다운로드, 2: 수동 업로드, 3: 자동 업로드)
     * @param isUserTouch 사용자가 터치한 것인지 여부
     */
    private void executeTransfer(final int mode, final boolean isUserTouch) {
        NLog.e(TAG, "executeTransfer() mode=%s, isUserTouch=%s", mode, isUserTouch);
        // The pool for this mode is paused on the calling thread before the scan is queued. The
        // finally block below resumes it whether the scan succeeds or throws.
        executorPause(mode);
        // The scan runs on stopNGoExecutor, so it is ordered with the bulk cancel jobs, which use
        // the same single thread.
        stopNGoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the unfinished items for this mode only. The cursor is closed in the
                // finally block even when conversion throws.
                Cursor cursor = TransferDAO.selectUnCompleteList(TransferService.this, mode);
                try {
                    ArrayList<TransferItem> items = TransferHelper.convertCursorToTransferList(cursor);
                    // Counts only dispatched items, so items skipped by the filter below do not
                    // move the 20-item sleep cadence.
                    int index = 0;
                    for (TransferItem item : items) {
                        // A user-started run dispatches every unfinished item. An automatic run
                        // dispatches only the items that isRestartTransferItem accepts.
                        if (isUserTouch || isRestartTransferItem(item)) {
                            // Dispatches on the mode argument, not item.mode, so every item from
                            // this scan goes to the pool the query was made for.
                            switch (mode) {
                                case 1:
                                    executeDownload(item);
                                    break;
                                case 2:
                                    executeUpload(item);
                                    break;
                                case 3:
                                    executeAutoUpload(item);
                                    break;
                                default:
                                    break;
                            }
                            index++;
                            try {
                                // 20개마다 잠시 쉰다.
                                if (index % 20 == 0) {
                                    Thread.sleep(50);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Sent only when the whole scan completes. An exception skips it but still
                    // reaches the resume in finally.
                    notifyChangedTransferList();
                } catch (Exception e) {
                    NLog.e(TAG, e, e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    executorResume(mode);
                }
            }
        });
    }

    /**
     * 지정한 모드에 해당하는 실행기를 멈춘다.
     * @param mode 전송 모드
     * */
    private void executorPause(int mode) {
        // Any mode other than 1, 2 or 3 pauses nothing. executorResume uses the same mapping, so
        // the two calls stay paired.
        switch (mode) {
            case 1:
                downloadExecutor.pause();
                break;
            case 2:
                uploadExecutor.pause();
                break;
            case 3:
                autoUploadExecutor.pause();
                break;
            default:
                break;
        }
    }

    /**
     * 지정한 모드에 해당하는 실행기를 재동작한다.
     * @param mode 전송 모드
     * */
    private void executorResume(int mode) {
        switch (mode) {
            case 1:
                downloadExecutor.resume();
                break;
            case 2:
                uploadExecutor.resume();
                break;
            case 3:
                autoUploadExecutor.resume();
                break;
            default:
                break;
        }
    }

    /**
     * 전송을 다시 시작 가능한 전송 항목인지 여부를 얻는다.
     *
     * @param item 전송 항목
     * @return true 재시작 가능, 아니면 false
     */
    private boolean isRestartTransferItem(TransferItem item) {
        // Returns true for status 0 or 2, and for status 5 only when error_code is -5000, -4000,
        // -3000 or -2000. For example, status 5 with error_code -1000 returns false.
        if (item.status == 5) {
            switch (item.error_code) {
                case -5000:
                case -4000:
                case -3000:
                case -2000:
                    return true;
            }
        } else if (item.status == 0 ||
                item.status == 2) {
            return true;
        }
        return false;
    }

    /**
     * 수동 업로드 작업을 시작하고 시작을 알림한다.
     *
     * @param item 업로드 할 항목 정보
     */
    private void executeUpload(TransferItem item) {
        // While paused, the item is neither queued nor announced.
        if (isPauseUpload) {
            NLog.d(TAG, "executeUpload() manual upload is paused.");
            return;
        }
        // Fast path that avoids building a callable for an item that is already alive. The check
        // is repeated under the lock below.
        if (uploadAliveTasks.containsKey(item._id)) {
            NLog.d(TAG, "executeUpload()  item is already in task.");
            return;
        }
        TransferCallable callable = new UploadCallable(this, item);
        TransferTask transferTask = new TransferTask(callable);

        // Once onDestroy has shut the pool down, execute would be rejected, so queueing is
        // skipped.
        if (uploadExecutor.isShutdown() || uploadExecutor.isTerminated()) {
            // ignore
        } else {
            // The repeated check under the map lock stops two threads from queueing the same id,
            // for example the scan on stopNGoExecutor and a retryById callback. The put happens
            // before execute, so done() can find the entry when the task finishes.
            synchronized (uploadAliveTasks) {
                if (!uploadAliveTasks.containsKey(item._id)) {
                    uploadAliveTasks.put(item._id, transferTask);
                    uploadExecutor.execute(transferTask);
                }
            }
        }

        // Runs after the queueing step whether or not the block above queued the task.
        notifyStart(item);
    }

    /**
     * 자동 업로드 작업을 수행하고 시작을 알림한다.
     *
     * @param item 자동 업로드 항목 정보
     */
    private void executeAutoUpload(TransferItem item) {
        // Auto upload does nothing unless NDriveConfig.isNaver() is true. cancelAutoUpload uses
        // the same gate.
        if (!NDriveConfig.isNaver()) {
            return;
        }
        if (isPauseAutoUpload) {
            NLog.d(TAG, "executeAutoUpload() auto upload is paused.");
            return;
        }
        if (autoUploadAliveTasks.containsKey(item._id)) {
            NLog.d(TAG, "executeAutoUpload()  item is already in task.");
            return;
        }
        // Auto uploads use the same UploadCallable as manual ones. They are kept apart only by
        // their own executor, alive-task map, pause flag and notification.
        TransferCallable callable = new UploadCallable(this, item);
        TransferTask transferTask = new TransferTask(callable);

        if (autoUploadExecutor.isShutdown() || autoUploadExecutor.isTerminated()) {
            // ignore
        } else {
            synchronized (autoUploadAliveTasks) {
                if (!autoUploadAliveTasks.containsKey(item._id)) {
                    autoUploadAliveTasks.put(item._id, transferTask);
                    autoUploadExecutor.execute(transferTask);
                }
            }
        }

        notifyStart(item);
    }

    /**
     * 다운로드 작업을 시작하고 시작을 알림한다.
     *
     * @param item 다운로드 할 항목 정보
     */
    private void executeDownload(TransferItem item) {
        // Same flow as executeUpload, but with a DownloadCallable and the download pool and map.
        if (isPauseDownload) {
            NLog.d(TAG, "executeDownload() download is paused.");
            return;
        }
        if (downloadAliveTasks.containsKey(item._id)) {
            NLog.d(TAG, "executeDownload()  item is already in task");
            return;
        }
        TransferCallable callable = new DownloadCallable(this, item);
        TransferTask transferTask = new TransferTask(callable);

        if (downloadExecutor.isShutdown() || downloadExecutor.isTerminated()) {
            // ignore
        } else {
            synchronized (downloadAliveTasks) {
                if (!downloadAliveTasks.containsKey(item._id)) {
                    downloadAliveTasks.put(item._id, transferTask);
                    downloadExecutor.execute(transferTask);
                }
            }
        }

        notifyStart(item);
    }

    /**
     * Null or empty EXTRA_PAUSE leaves both the flag and the preference untouched. "T" and "F" set
     * the flag, and any other non-empty value keeps it as is.
     */
    private void setAutoUploadPause(Intent intent) {
        String pause = intent.getStringExtra(EXTRA_PAUSE);
        if (StringUtils.isNotEmpty(pause)) {
            if ("T".equals(pause)) {
                isPauseAutoUpload = true;
            } else if ("F".equals(pause)) {
                isPauseAutoUpload = false;
            }
            // Writes the current value back, so the preference always matches the field after a
            // non-empty extra.
            TransferPreference.getInstance(getApplicationContext()).setPauseAutoUpload(isPauseAutoUpload);
        }
    }

    private void setUploadPause(Intent intent) {
        String pause = intent.getStringExtra(EXTRA_PAUSE);
        if (StringUtils.isNotEmpty(pause)) {
            if ("T".equals(pause)) {
                isPauseUpload = true;
            } else if ("F".equals(pause)) {
                isPauseUpload = false;
            }
            TransferPreference.getInstance(getApplicationContext()).setPauseUpload(isPauseUpload);
        }
    }

    private void setDownloadPause(Intent intent) {
        String pause = intent.getStringExtra(EXTRA_PAUSE);
        if (StringUtils.isNotEmpty(pause)) {
            if ("T".equals(pause)) {
                isPauseDownload = true;
            } else if ("F".equals(pause)) {
                isPauseDownload = false;
            }
            TransferPreference.getInstance(getApplicationContext()).setPauseDownload(isPauseDownload);
        }
    }

    /**
     * 지정한 아이디에 해당하는 전송 항목을 취소한다.
     *
     * @param id 전송 항목 아이디
     */
    private void cancelById(long id) {
        // Searches the manual upload, auto upload and download maps in that order and cancels only
        // the first match. Unlike the bulk cancels, it runs on the calling thread.
        if (uploadAliveTasks.containsKey(id)) {
            // 수동 업로드
            TransferTask task = uploadAliveTasks.get(id);
            // get can return null if TransferTask.done removed the entry after containsKey. The
            // remove that follows is harmless if done() already removed it.
            if (task != null) {
                task.cancel(true);
            }
            uploadAliveTasks.remove(id);
        } else if (autoUploadAliveTasks.containsKey(id)) {
            // 자동 업로드
            TransferTask task = autoUploadAliveTasks.get(id);
            if (task != null) {
                task.cancel(true);
            }

            autoUploadAliveTasks.remove(id);
        } else if (downloadAliveTasks.containsKey(id)) {
            // 다운로드
            TransferTask task = downloadAliveTasks.get(id);
            if (task != null) {
                task.cancel(true);
            }
            downloadAliveTasks.remove(id);
        }

        // Broadcasts the status even when no task matched.
        notifyTransferStatus();
    }

    /**
     * Queues three separate jobs on stopNGoExecutor, which runs them one after another in this
     * order.
     */
    private void cancelAll() {
        cancelUpload(); // 수동 업로드
        cancelAutoUpload(); // 자동 업로드
        cancelDownload(); // 다운로드
    }

    /**
     * 수동 업로드 작업을 모두 취소한다.
     */
    private void cancelUpload() {
        // Pausing on the calling thread, before the job is queued, keeps the pool from starting
        // more queued tasks while the cancel loop waits for its turn.
        uploadExecutor.pause();
        stopNGoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // With no alive tasks, the notification is not marked cancelled, but the pool is
                // still resumed and the status broadcast.
                if (uploadAliveTasks.size() > 0) {
                    uploadNotification.setCanceled(true);

                    // Cancelling a task can call done(), which removes entries from this same map
                    // during the loop. The ConcurrentHashMap iterator tolerates that and does not
                    // throw ConcurrentModificationException.
                    Set<Map.Entry<Long, TransferTask>> tasks = uploadAliveTasks.entrySet();
                    Iterator<Map.Entry<Long, TransferTask>> it = tasks.iterator();
                    // Counts cancelled tasks. With 45 alive tasks, the loop sleeps 50 ms after the
                    // 20th and after the 40th.
                    int index = 0;
                    while (it.hasNext()) {
                        Map.Entry<Long, TransferTask> entry = it.next();
                        TransferTask task = entry.getValue();
                        task.cancel(true);
                        index++;
                        try {
                            // 20개마다 잠시 쉰다.
                            if (index % 20 == 0) {
                                Thread.sleep(50);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Removes any entries the loop or done() left behind, so the alive count for
                    // this mode reads 0 in the status broadcast that follows.
                    uploadAliveTasks.clear();
                }
                // Resumes the pool only after the map is cleared and all tasks are cancelled.
                uploadExecutor.resume();
                notifyTransferStatus();
            }
        });
    }

    /**
     * 자동 업로드 작업을 모두 취소한다.
     */
    private void cancelAutoUpload() {
        // Without the isNaver() gate, the method returns before pausing, so no pause is left
        // without a matching resume.
        if (!NDriveConfig.isNaver()) {
            return;
        }
        autoUploadExecutor.pause();

        stopNGoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (autoUploadAliveTasks.size() > 0) {
                    autoUploadNotification.setCanceled(true);

                    Set<Map.Entry<Long, TransferTask>> tasks = autoUploadAliveTasks.entrySet();
                    Iterator<Map.Entry<Long, TransferTask>> it = tasks.iterator();
                    int index = 0;
                    while (it.hasNext()) {
                        Map.Entry<Long, TransferTask> entry = it.next();
                        TransferTask task = entry.getValue();
                        task.cancel(true);
                        index++;
                        try {
                            // 20개마다 잠시 쉰다.
                            if (index % 20 == 0) {
                                Thread.sleep(50);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    autoUploadAliveTasks.clear();
                }
                autoUploadExecutor.resume();
                notifyTransferStatus();
            }
        });
    }

    /**
     * 다운로드 작업을 모두 취소한다.
     */
    private void cancelDownload() {
        // Same pause, cancel, clear and resume sequence as cancelUpload, applied to the download
        // pool and map.
        downloadExecutor.pause();
        stopNGoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (downloadAliveTasks.size() > 0) {
                    downloadNotification.setCanceled(true);

                    Set<Map.Entry<Long, TransferTask>> tasks = downloadAliveTasks.entrySet();
                    Iterator<Map.Entry<Long, TransferTask>> it = tasks.iterator();
                    int index = 0;
                    while (it.hasNext()) {
                        Map.Entry<Long, TransferTask> entry = it.next();
                        TransferTask task = entry.getValue();
                        task.cancel(true);
                        index++;
                        try {
                            // 20개마다 잠시 쉰다.
                            if (index % 20 == 0) {
                                Thread.sleep(50);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    downloadAliveTasks.clear();
                }
                downloadExecutor.resume();
                notifyTransferStatus();
            }
        });
    }

    /**
     * 지정한 아이디에 해당하는 전송 항목을 실행한다.
     *
     * @param id 전송 항목 아이디
     */
    private void retryById(long id) {
        // Broadcasts the status before the query, so listeners get a reply even if the item is not
        // found.
        this.notifyTransferStatus();
        // The lookup is asynchronous, and the items are dispatched in the listener once the query
        // completes.
        TransferDAO.selectById(getApplicationContext(), id, new DatabaseListener() {
            @Override
            public void onQueryComplete(Cursor cursor) {
                try {
                    ArrayList<TransferItem> items = TransferHelper.convertCursorToTransferList(cursor);
                    for (TransferItem item : items) {
                        // Items with status 1 or 6 are not retried. Every other status is
                        // dispatched, including those isRestartTransferItem would reject.
                        if (item.status != 1 &&
                                item.status != 6) {
                            // Routes on the item's own mode, because a retry has no mode argument.
                            switch (item.mode) {
                                case 1:
                                    executeDownload(item);
                                    break;
                                case 2:
                                    executeUpload(item);
                                    break;
                                case 3:
                                    executeAutoUpload(item);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    NLog.e(TAG, e, e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Resumes all three pools no matter which mode the item belonged to. The
                    // cursor is closed first.
                    uploadExecutor.resume();
                    autoUploadExecutor.resume();
                    downloadExecutor.resume();
                }
            }
        });
    }

    /**
     * 전송의 상태를 알림한다.
     */
    private void notifyTransferStatus() {
        // Builds a snapshot of alive counts, pause flags and notification counters. The values are
        // read one at a time while other threads may still be changing them.
        Intent intent = new Intent(ACTION_TRANSFER_STATUS);
        intent.putExtra(EXTRA_ALIVE_TASK_COUNT_AUTO_UPLOAD, autoUploadAliveTasks.size());
        intent.putExtra(EXTRA_ALIVE_TASK_COUNT_UPLOAD, uploadAliveTasks.size());
        intent.putExtra(EXTRA_ALIVE_TASK_COUNT_DOWNLOAD, downloadAliveTasks.size());

        intent.putExtra(EXTRA_IS_PAUSE_AUTO_UPLOAD, isPauseAutoUpload);
        intent.putExtra(EXTRA_IS_PAUSE_UPLOAD, isPauseUpload);
        intent.putExtra(EXTRA_IS_PAUSE_DOWNLOAD, isPauseDownload);

        intent.putExtra(EXTRA_TOTAL_COUNT_AUTO_UPLOAD, autoUploadNotification.getTotalCount());
        intent.putExtra(EXTRA_TOTAL_COUNT_UPLOAD, uploadNotification.getTotalCount());
        intent.putExtra(EXTRA_TOTAL_COUNT_DOWNLOAD, downloadNotification.getTotalCount());

        intent.putExtra(EXTRA_SUCCESS_COUNT_AUTO_UPLOAD, autoUploadNotification.getSuccessCount());
        intent.putExtra(EXTRA_SUCCESS_COUNT_UPLOAD, uploadNotification.getSuccessCount());
        intent.putExtra(EXTRA_SUCCESS_COUNT_DOWNLOAD, downloadNotification.getSuccessCount());

        intent.putExtra(EXTRA_ERROR_COUNT_AUTO_UPLOAD, autoUploadNotification.getErrorCount());
        intent.putExtra(EXTRA_ERROR_COUNT_UPLOAD, uploadNotification.getErrorCount());
        intent.putExtra(EXTRA_ERROR_COUNT_DOWNLOAD, downloadNotification.getErrorCount());

        intent.putExtra(EXTRA_CANCEL_COUNT_AUTO_UPLOAD, autoUploadNotification.getCancelCount());
        intent.putExtra(EXTRA_CANCEL_COUNT_UPLOAD, uploadNotification.getCancelCount());
        intent.putExtra(EXTRA_CANCEL_COUNT_DOWNLOAD, downloadNotification.getCancelCount());

        // Sent on the calling thread, which may be the main thread, stopNGoExecutor or the thread
        // that called cancelById.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 전송의 시작을 알린다.
     *
     * @param item 전송 항목
     */
    private void notifyStart(TransferItem item) {
        // Updates the per-mode notification first, so the counters copied into the broadcast below
        // already include this start.
        switch (item.mode) {
            case 1:
                downloadNotification.onStart(item._id);
                break;
            case 2:
                uploadNotification.onStart(item._id);
                break;
            case 3:
                autoUploadNotification.onStart(item._id);
                break;
            default:
                break;
        }

        // Carries the same counter set as the status broadcast, plus the item id and mode, so a
        // receiver can update its whole view from one start event.
        Intent intent = new Intent(ACTION_TRANSFER_START);
        intent.putExtra(EXTRA_ID, item._id);
        intent.putExtra(EXTRA_MODE, item.mode);

        intent.putExtra(EXTRA_ALIVE_TASK_COUNT_AUTO_UPLOAD, autoUploadAliveTasks.size());
        intent.putExtra(EXTRA_ALIVE_TASK_COUNT_UPLOAD, uploadAliveTasks.size());
        intent.putExtra(EXTRA_ALIVE_TASK_COUNT_DOWNLOAD, downloadAliveTasks.size());

        intent.putExtra(EXTRA_TOTAL_COUNT_AUTO_UPLOAD, autoUploadNotification.getTotalCount());
        intent.putExtra(EXTRA_TOTAL_COUNT_UPLOAD, uploadNotification.getTotalCount());
        intent.putExtra(EXTRA_TOTAL_COUNT_DOWNLOAD, downloadNotification.getTotalCount());

        intent.putExtra(EXTRA_SUCCESS_COUNT_AUTO_UPLOAD, autoUploadNotification.getSuccessCount());
        intent.putExtra(EXTRA_SUCCESS_COUNT_UPLOAD, uploadNotification.getSuccessCount());
        intent.putExtra(EXTRA_SUCCESS_COUNT_DOWNLOAD, downloadNotification.getSuccessCount());

        intent.putExtra(EXTRA_ERROR_COUNT_AUTO_UPLOAD, autoUploadNotification.getErrorCount());
        intent.putExtra(EXTRA_ERROR_COUNT_UPLOAD, uploadNotification.getErrorCount());
        intent.putExtra(EXTRA_ERROR_COUNT_DOWNLOAD, downloadNotification.getErrorCount());

        intent.putExtra(EXTRA_CANCEL_COUNT_AUTO_UPLOAD, autoUploadNotification.getCancelCount());
        intent.putExtra(EXTRA_CANCEL_COUNT_UPLOAD, uploadNotification.getCancelCount());
        intent.putExtra(EXTRA_CANCEL_COUNT_DOWNLOAD, downloadNotification.getCancelCount());

        intent.putExtra(EXTRA_IS_PAUSE_AUTO_UPLOAD, isPauseAutoUpload);
        intent.putExtra(EXTRA_IS_PAUSE_UPLOAD, isPauseUpload);
        intent.putExtra(EXTRA_IS_PAUSE_DOWNLOAD, isPauseDownload);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 전송의 성공을 알린다.
     *
     * @param item     전송 항목
     * @param response 응답 결과
     */
    public void notifySuccess(TransferItem item, Object response) {
        // Public, unlike notifyStart and notifyDone, so it can be called from outside this class.
        // An unknown mode skips the notification update but still sends the broadcast.
        switch (item.mode) {
            case 1:
                downloadNotification.onSuccess(item, response);
                break;
            case 2:
                uploadNotification.onSuccess(item, response);
                break;
            case 3:
                autoUploadNotification.onSuccess(item, response);
                break;
            default:
                break;

        }

        Intent intent = new Intent(ACTION_TRANSFER_SUCCESS);
        intent.putExtra(EXTRA_ID, item._id);
        intent.putExtra(EXTRA_MODE, item.mode);
        // Adds the item's _size to the success broadcast, which is the only broadcast here that
        // carries it.
        intent.putExtra(EXTRA_SIZE, item._size);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 전송의 에러를 알린다.
     *
     * @param item         전송 항목
     * @param statusCode   상태 코드
     * @param errorContent 에러 내용
     */
    @SuppressWarnings("UnusedParameters")
    public void notifyError(TransferItem item, int statusCode, InputStream errorContent) {
        // Only statusCode reaches the notification and the broadcast. errorContent is not read.
        switch (item.mode) {
            case 1:
                downloadNotification.onError(item._id, statusCode);
                break;
            case 2:
                uploadNotification.onError(item._id, statusCode);
                break;
            case 3:
                autoUploadNotification.onError(item._id, statusCode);
                break;
            default:
                break;
        }

        Intent intent = new Intent(ACTION_TRANSFER_ERROR);
        intent.putExtra(EXTRA_ID, item._id);
        intent.putExtra(EXTRA_MODE, item.mode);
        intent.putExtra(EXTRA_ERROR_CODE, statusCode);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Calls retryError on the notification for the item's mode, then sends a full start broadcast
     * through notifyStart, which also calls onStart on the same notification again.
     */
    public void notifyRetry(TransferItem item) {
        switch (item.mode) {
            case 1:
                downloadNotification.retryError();
                break;
            case 2:
                uploadNotification.retryError();
                break;
            case 3:
                autoUploadNotification.retryError();
                break;
            default:
                break;
        }

        notifyStart(item);
    }

    /**
     * 전송의 취소를 알린다.
     *
     * @param item 전송 항목
     */
    public void notifyCancel(TransferItem item) {
        // Sends only the id and mode. Removing the task from its map and the done broadcast happen
        // in TransferTask.done.
        switch (item.mode) {
            case 1:
                downloadNotification.onCancel(item._id);
                break;
            case 2:
                uploadNotification.onCancel(item._id);
                break;
            case 3:
                autoUploadNotification.onCancel(item._id);
                break;
            default:
                break;
        }

        Intent intent = new Intent(ACTION_TRANSFER_CANCEL);
        intent.putExtra(EXTRA_ID, item._id);
        intent.putExtra(EXTRA_MODE, item.mode);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 전송의 진행율을 알린다.
     *
     * @param item              전송 항목
     * @param index             사용하지 않음
     * @param progress          진행율
     * @param secondaryProgress 진행율
     */
    @SuppressWarnings("UnusedParameters")
    public void notifyProgress(TransferItem item, long index, long progress, long secondaryProgress) {
        // Touches no notification object and sends only the id, mode and both progress values.
        // index is not used.
        Intent intent = new Intent(ACTION_TRANSFER_PROGRESS);
        intent.putExtra(EXTRA_ID, item._id);
        intent.putExtra(EXTRA_MODE, item.mode);
        intent.putExtra(EXTRA_PROGRESS, progress);
        intent.putExtra(EXTRA_SECONDARY_PROGRESS, secondaryProgress);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 전송의 종료(성공/취소/에러)를 알린다.
     *
     * @param item 전송 항목
     */
    private void notifyDone(TransferItem item) {
        // Called from TransferTask.done after the task's map entry is removed, so the alive counts
        // in this broadcast no longer include the finished item.
        switch (item.mode) {
            case 1:
                downloadNotification.onDone(item._id);
                break;
            case 2:
                uploadNotification.onDone(item._id);
                break;
            case 3:
                autoUploadNotification.onDone(item._id);
                break;
            default:
                break;
        }

        Intent intent = new Intent(ACTION_TRANSFER_DONE);
        intent.putExtra(EXTRA_ID, item._id);
        intent.putExtra(EXTRA_MODE, item.mode);

        intent.putExtra(EXTRA_ALIVE_TASK_COUNT_AUTO_UPLOAD, autoUploadAliveTasks.size());
        intent.putExtra(EXTRA_ALIVE_TASK_COUNT_UPLOAD, uploadAliveTasks.size());
        intent.putExtra(EXTRA_ALIVE_TASK_COUNT_DOWNLOAD, downloadAliveTasks.size());

        intent.putExtra(EXTRA_TOTAL_COUNT_AUTO_UPLOAD, autoUploadNotification.getTotalCount());
        intent.putExtra(EXTRA_TOTAL_COUNT_UPLOAD, uploadNotification.getTotalCount());
        intent.putExtra(EXTRA_TOTAL_COUNT_DOWNLOAD, downloadNotification.getTotalCount());

        intent.putExtra(EXTRA_SUCCESS_COUNT_AUTO_UPLOAD, autoUploadNotification.getSuccessCount());
        intent.putExtra(EXTRA_SUCCESS_COUNT_UPLOAD, uploadNotification.getSuccessCount());
        intent.putExtra(EXTRA_SUCCESS_COUNT_DOWNLOAD, downloadNotification.getSuccessCount());

        intent.putExtra(EXTRA_ERROR_COUNT_AUTO_UPLOAD, autoUploadNotification.getErrorCount());
        intent.putExtra(EXTRA_ERROR_COUNT_UPLOAD, uploadNotification.getErrorCount());
        intent.putExtra(EXTRA_ERROR_COUNT_DOWNLOAD, downloadNotification.getErrorCount());

        intent.putExtra(EXTRA_CANCEL_COUNT_AUTO_UPLOAD, autoUploadNotification.getCancelCount());
        intent.putExtra(EXTRA_CANCEL_COUNT_UPLOAD, uploadNotification.getCancelCount());
        intent.putExtra(EXTRA_CANCEL_COUNT_DOWNLOAD, downloadNotification.getCancelCount());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends no extras. Receivers must read the transfer list again themselves.
     */
    private void notifyChangedTransferList() {
        Intent intent = new Intent(ACTION_CHANGED_TRANSFER_LIST);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Stops the service only when all three alive-task maps are empty. Otherwise it does nothing,
     * and the next finished task schedules another check.
     */
    private void stopServiceInternal() {
        if (uploadAliveTasks.isEmpty() && autoUploadAliveTasks.isEmpty() && downloadAliveTasks.isEmpty()) {
            // stopSelfResult returns false, and the service keeps running, if a newer start
            // command has arrived since startId was saved.
            boolean result = stopSelfResult(startId);
            NLog.d(TAG, "stopService result=%s", result);
        }
    }

    /**
     * Every call posts a separate message, so several checks can be queued at once. Each one
     * rechecks the maps when it runs.
     */
    private void stopService() {
        // The one-second delay gives commands that arrive right after a task finishes time to add
        // new tasks or update startId before the check runs.
        stopServiceHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Wraps a TransferCallable so that cancelling and finishing the task also update the
     * alive-task maps and broadcasts of this service.
     */
    private class TransferTask extends FutureTask<Void> {
        /**
         * Kept so that cancel can notify the callable and done can read its item.
         */
        private final TransferCallable callable;

        public TransferTask(TransferCallable callable) {
            super(callable);
            this.callable = callable;
        }

        /**
         * callable.onCancel runs before FutureTask.cancel, so the callable learns of the cancel
         * even when the task never started. In that case FutureTask calls done() right away, on
         * the thread that called cancel.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            NLog.d(TAG, "cancel(%s)", mayInterruptIfRunning);
            callable.onCancel(mayInterruptIfRunning);
            return super.cancel(mayInterruptIfRunning);
        }

        /**
         * FutureTask calls this once per task, after normal completion, an exception or a cancel,
         * on whichever thread finished it.
         */
        @Override
        protected void done() {
            super.done();
            TransferItem item = callable.getItem();
            // Removes the id from the first map that holds it, in the same order cancelById
            // searches. An id already cleared by a bulk cancel is skipped.
            if (uploadAliveTasks.containsKey(item._id)) {
                uploadAliveTasks.remove(item._id);
            } else if (autoUploadAliveTasks.containsKey(item._id)) {
                autoUploadAliveTasks.remove(item._id);
            } else if (downloadAliveTasks.containsKey(item._id)) {
                downloadAliveTasks.remove(item._id);
            }

            // Sends the done broadcast, then schedules a stop check, so the last finished task
            // leads to the service stopping.
            notifyDone(item);
            stopService();
        }
    }

    /**
     * Static, holding the service only through a WeakReference, so queued delayed messages do not
     * keep a destroyed service reachable.
     */
    private static class StopServiceHandler extends Handler {
        private final WeakReference<TransferService> serviceRef;

        StopServiceHandler(TransferService service) {
            serviceRef = new WeakReference<TransferService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the service has already been collected, the message is dropped.
            TransferService service = serviceRef.get();
            if (service != null) {
                service.stopServiceInternal();
            }
        }
    }
}
