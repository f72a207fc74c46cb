package com.naver.android.ndrive.helper;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *
 * - Action Helper 규약정의
 * - 추가된 아이템을 1건씩 순서대로 수행하고, 각 건의 수행 결과를 통보한다.
 * - 복수개를 요청하는 경우 ProgressDialog로 진행률을 보여준다.
 *
 * </pre>
 *
 */
public abstract class BaseFileActionHelper<E> {

    private static final String TAG = BaseFileActionHelper.class.getSimpleName();

    /**
     * Callback 제공
     */
    public interface OnActionCallback<E> {
        /**
         * onSuccess and onError fire once per processed item, in processing order. onComplete gets
         * the sizes of successItems and errorItems, which are never cleared, so a second run on
         * the same helper reports totals over both runs.
         */
        public void onSuccess(E e);
        public void onError(E e, int errorCode);
        public void onComplete(int successCount, int errorCount);
    }

    // Customizable Members
    protected BaseActivity activity;

    // Members
    protected List<E> items = new ArrayList<E>();
    /**
     * successItems and errorItems hold results, while items holds only the pending queue and
     * shrinks as each item is taken.
     */
    protected List<E> successItems = new ArrayList<E>();
    protected Map<E, Integer> errorItems = new HashMap<E, Integer>();
    protected OnActionCallback<E> callback;
    /**
     * This is the size of the pending queue at the last add and is not reduced as items are taken,
     * so it serves as the progress maximum. Adding after a run has started sets it to what is
     * still pending: 3 added, 1 taken, 1 more added gives 3.
     */
    protected int totalCount = 0;
    protected boolean isCanceled = false;

    // ProgressDialog
    private ProgressDialog progressDialog;

    /**
     * @param activity Required
     */
    public BaseFileActionHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 에러내역을 리턴한다. Map<Item, ErrorCode>
     *
     * @return Map<Item, ErrorCode>
     */
    public Map<E, Integer> getErrorItemsWithErrorCode() {
        return errorItems;
    }

    /**
     * 성공내역을 리턴한다.
     *
     * @return List<Item>
     */
    public List<E> getSuccessItems() {
        return successItems;
    }

    /**
     * 지정한 아이템들을 리턴한다.
     *
     * @return List<Item>
     */
    public List<E> getItems() {
        return items;
    }

    /**
     * 지정한 아이템을 추가한다.
     *
     * @param e
     */
    public void addItem(E e) {
        // Null items are dropped, so the queue never holds null.
        if (e != null) {
            this.items.add(e);
            this.totalCount = this.items.size();
        }
    }

    /**
     * 지정한 아이템들을 추가한다.
     *
     * @param items
     */
    public void addItems(List<E> items) {
        if ((items != null) && ! (items.isEmpty())) {
            this.items.addAll(items);
            this.totalCount = this.items.size();
        }
    }

    /**
     * 지정한 아이템들을 추가한다.
     *
     * @param items
     */
    public void addItems(SparseArray<E> items) {
        if ((items != null) && (items.size() > 0)) {
            for (int i = 0; i < items.size(); i++) {
                // valueAt walks in ascending key order, which becomes the processing order; null
                // values are skipped by addItem.
                E item = items.valueAt(i);
                this.addItem(item);
            }
        }
    }

    /**
     * 지정한 아이템을 추가하고 작업을 수행한다. 성공하거나 실패한 시점에 {@link #notifySuccess(Object)} or {@link #notifyError(Object, int)}를 호출하여 결과를 통보한다.
     *
     * @param e
     */
    public void performAction(E e) {
        addItem(e);

        performNext();
    }

    /**
     * 리스트로 지정한 아이템들과 작업을 수행한다. 각 개체마다 성공하거나 실패한 시점에 {@link #notifySuccess(Object)} or {@link #notifyError(Object, int)}를 호출하여 개별 결과를 통보한다.
     *
     * @param items
     */
    public void performActions(List<E> items) {
        addItems(items);

        performNext();
    }

    /**
     * {@link android.util.SparseArray}형태의 아이템과 작업을 수행한다. 각 개체마다 성공하거나 실패한 시점에 {@link #notifySuccess(Object)} or {@link #notifyError(Object, int)}를 호출하여 개별 결과를 통보한다.
     *
     * @param items
     */
    public void performActions(SparseArray<E> items) {
        addItems(items);

        performNext();
    }

    /**
     * {@link #addItem(Object)}, {@link #addItems(java.util.List)} 또는 {@link #addItems(android.util.SparseArray)}에 추가한 아이템들과 작업을 수행한다. 각 개체마다 성공하거나 실패한 시점에 {@link #notifySuccess(Object)} or {@link
     * #notifyError(Object, int)}를 호출하여 개별 결과를 통보한다.
     */
    public void performActions() {
        performNext();
    }

    /**
     * Takes the head of the queue and hands it to the subclass. It runs again from notifySuccess
     * and notifyError, so each item must end in exactly one of those calls or the run stalls and
     * onComplete never fires.
     */
    private void performNext() {
        // A lone item gets no progress dialog. With more items the dialog is shown or updated
        // before each item and once more before completion.
        if (this.totalCount > 1) {
            showProgressDialog();
        }

        // Cancel is only checked here, between items. The request in flight still completes and
        // reports, and items left in the queue are never reported.
        if (this.isCanceled == true) {
            notifyComplete();
        } else {
            if ((this.items != null) && (this.items.isEmpty() == false)) {
                E e = this.items.get(0);

                // Removed before dispatch, because performActionInternal may call notify*
                // synchronously (as on a null item), which re-enters here and must see the next
                // item.
                this.items.remove(0);

                performActionInternal(e);
            } else {
                notifyComplete();
            }
        }
    }

    /**
     * 작업진행률을 보여준다. {@link #getProgressTitle()}을 재정의 하지 않으면 작업진행률을 별도로 표현하지 않는다.
     */
    protected void showProgressDialog() {
        String title = getProgressTitle();

        if (StringUtils.isEmpty(title)) {
            return;
        }

        if (this.activity == null) {
            return;
        }

        // Hides the activity's own progress indicator so only the dialog shows.
        this.activity.hideProgress();

        // Built once per helper: title and max are fixed at first display, so later adds do not
        // change the max.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setTitle(title);
            this.progressDialog.setMax(this.totalCount);
            // Back and outside taps do not close it; only the Cancel button stops the run, after
            // the current item.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
            this.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.activity.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel();
                }
            });
        }

        // Progress counts finished items: with 5 queued, 2 successes and 1 error show 3 of 5.
        this.progressDialog.setProgress(this.successItems.size() + this.errorItems.size());

        // Skipped while the activity is finishing; show() can throw if the window is gone, which
        // is only logged.
        if ((this.activity != null) && (this.activity.isFinishing() == false)) {
            if (this.progressDialog.isShowing() == false) {
                try {
                    this.progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void hideProgressDialog() {
        if (this.activity != null) {
            if ((this.progressDialog != null) && (this.progressDialog.isShowing() == true)) {
                try {
                    this.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 작업 진행률 Dialog의 Title 텍스트를 리턴한다.
     * <p/>
     * 작업을 진행률 Dialog를 보여주려면 Dialog 타이틀을 같이 지정해 주어야 한다.
     *
     * @return 작업설명 (null/“”인 경우에는 작업진행률 Dialog를 보여주지 않음)
     */
    protected String getProgressTitle() {
        // Null or empty means no progress dialog at all.
        return null;
    }

    public void cancel() {
        this.isCanceled = true;
    }

    /**
     * Callback 중에 사용자가 수행한 작업이 성공한 경우 호출한다.
     *
     * @param e
     */
    protected void notifySuccess(E e) {
        // The result is recorded before the callback so the callback and the progress see it;
        // performNext then moves to the next item or completes.
        this.successItems.add(e);

        if (this.callback != null) {
            this.callback.onSuccess(e);
        }

        performNext();
    }

    /**
     * Callback 중에 사용자가 수행한 작업이 실패한 경우 호출한다.
     *
     * @param e
     */
    protected void notifyError(E e, int errorCode) {
        NLog.d(TAG, "notifyError() errorCode=%s", errorCode);

        // Keyed by item, so two failures of equal items keep only the last code and count once.
        this.errorItems.put(e, errorCode);

        if (this.callback != null) {
            this.callback.onError(e, errorCode);
        }

        performNext();
    }

    /**
     * Callback 중에 모든 작업이 완료된 경우 호출한다.
     */
    protected void notifyComplete() {
        NLog.d(TAG, "notifyComplete() success=%s, error=%s", this.successItems.size(), this.errorItems.size());

        if (this.callback != null) {
            this.callback.onComplete(this.successItems.size(), this.errorItems.size());
        }

        // The dialog is dismissed only after onComplete has run.
        hideProgressDialog();
    }

    /**
     * 작업 수행 후 처리를 지정한다.
     *
     * @param callback
     */
    public void setOnActionCallback(OnActionCallback<E> callback) {
        this.callback = callback;
    }

    /**
     * 작업을 수행한다.
     *
     * @param e
     */
    protected abstract void performActionInternal(E e);

}
