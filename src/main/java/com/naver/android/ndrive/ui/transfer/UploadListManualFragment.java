/*
 * Shows the manual-upload transfer list and mirrors TransferService's manual-upload state. It
 * follows the same path as the auto page: becoming visible registers transferReceiver and then
 * calls getTransferStatus. Broadcasts overwrite the shared counters from the manual-upload extras,
 * and per-file events go to the base notify methods. User actions send START_UPLOAD or
 * CANCEL_UPLOAD intents, with a PAUSE flag, to the service, and each action logs the
 * mobile-network setting and Wi-Fi state. The receiver is removed when the page is hidden or
 * destroyed.
 */
package com.naver.android.ndrive.ui.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.utils.NetworkStateUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.nhncorp.nelo2.android.NeloLog;

/**
 * 수동 업로드 fragment
 * 
 */
public class UploadListManualFragment extends UploadListBaseFragment {

    @SuppressWarnings("unused")
    private static final String TAG = UploadListManualFragment.class.getSimpleName();

    /** 일시정지 중 여부 */
    private boolean isPauseUpload = false;

    public UploadListManualFragment() {
        super();
        // Base-fragment field, set to the same value that startUpload passes to isUploadAvailable.
        uploadMode = 2;
    }

    public static UploadListManualFragment newInstance() {
        // Factory used by UploadListPagerAdapter for its MANUAL_UPLOAD page.
        return new UploadListManualFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The receiver is registered before getTransferStatus, so a broadcast sent in response can
        // be received.
        if (isVisibleToUser && getActivity() != null) {
            setTransferReceiver();
            getTransferStatus();
        } else {
            // When the page is hidden, the receiver is removed and this page stops updating until
            // it is visible again.
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transferReceiver);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering needs a context, so it is skipped when the activity is already gone.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transferReceiver);
        }
        super.onDestroy();
    }

    /**
     * 서비스로부터 받은intent를 처리하는 receiver를 등록한다.
     */
    private void setTransferReceiver() {
        IntentFilter filter = new IntentFilter();
        // The receiver handles each of these seven actions in its if/else chain.
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_STATUS");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_START");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_SUCCESS");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_ERROR");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_CANCEL");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_PROGRESS");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_DONE");
        // Registered through the application context. LocalBroadcastManager.getInstance maps it to
        // the same manager as the activity context used when unregistering.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(transferReceiver,
                filter);
    }

    /**
     * 서비스로부터 intent를 받으면 처리한다.
     */
    private BroadcastReceiver transferReceiver = new BroadcastReceiver() {
        // Dispatches on the action. START, DONE and STATUS replace the counters from the
        // manual-upload extras, with 0 for any missing extra. The other four actions forward only
        // the transfer id, 0 if absent, to the base notify methods.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 서비스에서넘어온intent 처리
            long id = intent.getLongExtra("com.naver.android.ndrive._ID", 0);

            if ("com.naver.android.ndrive.ACTION_TRANSFER_START".equals(intent.getAction())) {
                // 파일 전송 시작한 것이므로 notification을 업데이트한다.
                isPauseUpload = intent.getBooleanExtra("com.naver.android.ndrive.IS_PAUSE_UPLOAD", false);
                // Values overwrite the fields. A START reporting 2 alive, total 6, success 3 and
                // cancel 1 leaves exactly those numbers.
                remainCount = intent.getIntExtra("com.naver.android.ndrive.ALIVE_TASK_COUNT_UPLOAD", 0);
                totalCount = intent.getIntExtra("com.naver.android.ndrive.TOTAL_COUNT_UPLOAD", 0);
                successCount = intent.getIntExtra("com.naver.android.ndrive.SUCCESS_COUNT_UPLOAD", 0);
                cancelCount = intent.getIntExtra("com.naver.android.ndrive.CANCEL_COUNT_UPLOAD", 0);

                // Only START notifies a single transfer and reloads the list. The listener runs
                // after the fields are set.
                notifyStart(id);
                reloadUploadList();

                // The listener is optional, so each call to it is guarded by a null check.
                if (onUploadListListener != null) {
                    onUploadListListener.onChangeStatus();
                }

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_SUCCESS".equals(intent.getAction())) {
                // 파일 전송 성공한 것이므로 notification을 업데이트한다.
                long size = intent.getLongExtra("com.naver.android.ndrive._SIZE", 0);
                // A missing size extra becomes 0.
                notifySuccess(id, size);

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_ERROR".equals(intent.getAction())) {
                // 파일 전송 중에 에러난 것을 알린다.
                int code = intent.getIntExtra("com.naver.android.ndrive.ERROR_CODE", 0);
                // A missing error code becomes 0.
                notifyError(id, code);

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_CANCEL".equals(intent.getAction())) {
                // 파일 전송 취소한 것이므로 notification을 업데이트한다.
                notifyCanceled(id);

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_PROGRESS".equals(intent.getAction())) {
                // 전송 중인 파일의 진행률을 업데이트한다.
                long progress = intent.getLongExtra("com.naver.android.ndrive.PROGRESS", 0);
                long secondaryProgress = intent.getLongExtra("com.naver.android.ndrive.SECONDARY_PROGRESS", 0);
                // Absent progress values arrive as 0.
                notifyProgress(id, progress, secondaryProgress);

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_DONE".equals(intent.getAction())) {
                // 모든 파일 전송을 완료한 것이므로 전송 개수를 업데이트한다.

                remainCount = intent.getIntExtra("com.naver.android.ndrive.ALIVE_TASK_COUNT_UPLOAD", 0);
                // Counters only. isPauseUpload keeps whatever START or STATUS last set.
                totalCount = intent.getIntExtra("com.naver.android.ndrive.TOTAL_COUNT_UPLOAD", 0);
                successCount = intent.getIntExtra("com.naver.android.ndrive.SUCCESS_COUNT_UPLOAD", 0);
                cancelCount = intent.getIntExtra("com.naver.android.ndrive.CANCEL_COUNT_UPLOAD", 0);

                if (onUploadListListener != null) {
                    onUploadListListener.onChangeStatus();
                }

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_STATUS".equals(intent.getAction())) {
                // 파일 전송 상태를 업데이트한다.
                isPauseUpload = intent.getBooleanExtra("com.naver.android.ndrive.IS_PAUSE_UPLOAD", false);
                // Refreshes the pause flag and counters without a per-file notification or a list
                // reload.
                remainCount = intent.getIntExtra("com.naver.android.ndrive.ALIVE_TASK_COUNT_UPLOAD", 0);
                totalCount = intent.getIntExtra("com.naver.android.ndrive.TOTAL_COUNT_UPLOAD", 0);
                successCount = intent.getIntExtra("com.naver.android.ndrive.SUCCESS_COUNT_UPLOAD", 0);
                cancelCount = intent.getIntExtra("com.naver.android.ndrive.CANCEL_COUNT_UPLOAD", 0);

                if (onUploadListListener != null) {
                    onUploadListListener.onChangeStatus();
                }
            }
        }
    };

    @Override
    protected void cancelUpload() {
        // Returns early when detached or finishing, since the intent and the preference reads need
        // the activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // service에 해당 action을 전달해서 cancel 하도록 한다.
        Intent intent = new Intent(getActivity(), TransferService.class);
        // CANCEL_UPLOAD with PAUSE set to F cancels. pauseUpload uses the same action with PAUSE
        // set to T.
        intent.setAction("com.naver.android.ndrive.CANCEL_UPLOAD");
        intent.putExtra("com.naver.android.ndrive.PAUSE", "F");
        getActivity().startService(intent);

        // Read only for the debug log below.
        boolean useMobileNetwork = SettingsPreferences.getInstance(getActivity()).getUseMobileNetwork();
        boolean isWifiConnected = NetworkStateUtils.isWifiConnected(getActivity());

        NeloLog.debug("TRANSFER_SET_PAUSE", String.format("cancelUpload() useMobileNetwork=%s, isWifiConnected=%s",
                useMobileNetwork, isWifiConnected));
    }

    @Override
    protected void toggleUpload() {
        // remainCount above 0 pauses, for example 1 pauses. At 0 it tries to start.
        if (remainCount > 0) {
            pauseUpload();
        } else {
            // When SettingsUtils reports no usable network, the mobile-network dialog is shown,
            // and prepareUpload runs only from its click listener.
            boolean isNetworkAvailable = SettingsUtils.isNetworkAvailable(getActivity());
            if (isNetworkAvailable) {
                prepareUpload();
            } else {
                SettingsUtils.showMobileNetworkDialog((BaseActivity) getActivity(), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prepareUpload();
                    }
                });
            }
        }
    }

    protected void pauseUpload() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Intent intent = new Intent(getActivity(), TransferService.class);
        // PAUSE set to T is what separates this from a cancel on the same CANCEL_UPLOAD action.
        intent.putExtra("com.naver.android.ndrive.PAUSE", "T");
        intent.setAction("com.naver.android.ndrive.CANCEL_UPLOAD");
        getActivity().startService(intent);

        boolean useMobileNetwork = SettingsPreferences.getInstance(getActivity()).getUseMobileNetwork();
        boolean isWifiConnected = NetworkStateUtils.isWifiConnected(getActivity());

        NeloLog.debug("TRANSFER_SET_PAUSE", String.format("pauseUpload() useMobileNetwork=%s, isWifiConnected=%s",
                useMobileNetwork, isWifiConnected));
    }

    @Override
    protected void startUpload() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // When isUploadAvailable(2) is false, nothing is sent or logged.
        if (isUploadAvailable(2)) {
            Intent intent = new Intent(getActivity(), TransferService.class);
            intent.putExtra("com.naver.android.ndrive.PAUSE", "F");
            // The start always carries IS_USER_TOUCH set to true.
            intent.putExtra("com.naver.android.ndrive.IS_USER_TOUCH", true);
            intent.setAction("com.naver.android.ndrive.START_UPLOAD");
            getActivity().startService(intent);

            boolean useMobileNetwork = SettingsPreferences.getInstance(getActivity()).getUseMobileNetwork();
            boolean isWifiConnected = NetworkStateUtils.isWifiConnected(getActivity());

            NeloLog.debug("TRANSFER_SET_PAUSE", String.format("startUpload() useMobileNetwork=%s, isWifiConnected=%s",
                    useMobileNetwork, isWifiConnected));
        }
    }

    @Override
    protected boolean isPause() {
        // This getter and the counter getters below hand receiver-written state to the base
        // fragment. Within this class, only the receiver assigns them.
        return isPauseUpload;
    }

    @Override
    protected int getRemainCount() {
        return remainCount;
    }

    @Override
    protected int getTotalCount() {
        return totalCount;
    }

    @Override
    protected int getSuccessCount() {
        return successCount;
    }

    @Override
    protected int getCancelCount() {
        return cancelCount;
    }

}
