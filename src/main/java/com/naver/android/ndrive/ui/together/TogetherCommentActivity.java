/*
 * Shows the comments on one content item in a group and lets the user write text or sticker
 * comments. Callers open it through startActivity with the group and content ids and wait for a
 * result. onCreate builds a TogetherCommentPresenter from those ids, passing itself as the
 * ITogetherComment view, and hands the presenter to the adapter, which reads its rows from it.
 * onBaseWorkDone starts the first comment request and opens the keyboard or sticker panel
 * according to the option extra. Back press returns the total comment count when the presenter
 * reports the list changed.
 */
package com.naver.android.ndrive.ui.together;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.sticker.StickerView;
import com.nhn.android.works.drive.R;

public class TogetherCommentActivity extends NDriveBaseActivity implements ITogetherComment {

    private static final String TAG = TogetherCommentActivity.class.getSimpleName();
    /**
     * Request code for startActivityForResult; the caller matches the result against it to read
     * EXTRA_COMMENT_COUNT.
     */
    public static final int REQ_CODE_COMMENT = 2501;

    public static final String EXTRA_COMMENT_COUNT = "comment_count";

    private static final String EXTRA_GROUPID = "groupId";
    private static final String EXTRA_CONTENTID = "contentId";
    /**
     * Optional open mode: "write" starts with the keyboard, "sticker" with the sticker panel, and
     * any other value hides both.
     */
    private static final String EXTRA_OPEN_OPTION = "option";

    @Bind(R.id.together_comment_list)
    ListView listView;

    @Bind(R.id.empty_text)
    TextView emptyText;

    @Bind(R.id.edit_comment_write)
    EditText writeText;

    @Bind(R.id.btn_sticker)
    View stickerButton;

    @Bind(R.id.sticker_view)
    StickerView stickerView;

    @Bind(R.id.btn_comment_send)
    TextView sendButton;

    View loadMoreHeader;

    private TogetherCommentAdapter adapter;
    private TogetherCommentPresenter presenter;
    private String option; // 키보드 전달 옵션

    /**
     * The context is cast to Activity to start for a result, so a non-Activity context throws
     * ClassCastException. No option is passed, so the screen opens with keyboard and sticker panel
     * hidden.
     */
    public static void startActivity(Context context, int groupId, long contentId) {
        Intent intent = new Intent(context, TogetherCommentActivity.class);
        intent.putExtra(EXTRA_GROUPID, groupId);
        intent.putExtra(EXTRA_CONTENTID, contentId);
        ((Activity) context).startActivityForResult(intent, REQ_CODE_COMMENT);
    }

    public static void startActivity(Context context, int groupId, long contentId, String option) {
        Intent intent = new Intent(context, TogetherCommentActivity.class);
        intent.putExtra(EXTRA_GROUPID, groupId);
        intent.putExtra(EXTRA_CONTENTID, contentId);
        intent.putExtra(EXTRA_OPEN_OPTION, option);
        ((Activity) context).startActivityForResult(intent, REQ_CODE_COMMENT);
    }

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the action bar back button is handled; it goes through onBackPressed so the
            // result is set the same way as a hardware back.
            if (v.getId() == R.id.actionbar_back_button)
                onBackPressed();
        }
    };

    @Override
    public void onBaseWorkDone() {
        presenter.requestCommentList();
        if (StringUtils.equals(option, "write")) {
            writeText.requestFocus();
            showKeyboard();
        } else if (StringUtils.equals(option, "sticker")) {
            showStickerView();
        } else {
            hideStickerView();
            hideKeyboard();
        }
    }

    @Override
    public void onBaseWorkFailed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which Android otherwise rejects
        // with an exception.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.together_comment_activity);
        // initData must run before initViews, because initViews hands the presenter to the adapter
        // and the load-more header.
        initData();
        initActionBar();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        // Both ids are required; without them the activity finishes and no presenter is created.
        if (intent.hasExtra(EXTRA_GROUPID) && intent.hasExtra(EXTRA_CONTENTID)) {
            int groupId = intent.getIntExtra(EXTRA_GROUPID, 0);
            long contentId = intent.getLongExtra(EXTRA_CONTENTID, 0);
            option = getIntent().getStringExtra(EXTRA_OPEN_OPTION);
            presenter = new TogetherCommentPresenter(this, this, groupId, contentId);
        } else {
            finish();
        }
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);

        actionbar.setCustomView(R.layout.actionbar_white_with_back_title_confirm_layout);
        actionbar.setWhiteLayout(true);
        actionbar.setTitleText(R.string.together_view_comment);
        actionbar.hideConfirmButton();

        setStatusBarColor(getResources().getColor(R.color.actionbar_background_white));
    }

    private void initViews() {
        ButterKnife.bind(this);

        // The list header acts as a load-more button; a click asks the presenter for more
        // comments.
        View headerView = LayoutInflater.from(this).inflate(R.layout.together_comment_header, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.requestLoadMore();
            }
        });
        listView.addHeaderView(headerView);
        // notifyListView shows this header only while more comments exist than are loaded.
        loadMoreHeader = findViewById(R.id.header_layout);


        adapter = new TogetherCommentAdapter(this, presenter);
        listView.setAdapter(adapter);
        writeText.setFocusable(false);
        writeText.setFocusableInTouchMode(true);
        // Send stays disabled until non-blank text is typed, a sticker is previewed or the
        // keyboard send action is used.
        sendButton.setEnabled(false);

        stickerView.calculateSoftKeyboardHeight(findViewById(R.id.base));
        stickerView.setOnStickerClickListener(new StickerView.OnStickerClickListenerCallback() {
            @Override
            public void onStickerPackageClick(int version, String packageId) {
                NLog.d(TAG, "onStickerPackageClick version=%s, packageId=%s", version, packageId);
            }

            @Override
            public void onStickerClick(int version, String packageId, String stickerId) {
                // Builds "version:packageId:stickerId"; for example, version 2, package "p1" and
                // sticker "s7" give "2:p1:s7". The result is written as a sticker comment.
                String stickerNo = String.format("%d:%s:%s", version, packageId, stickerId);
                presenter.writeStickerComment(stickerNo);
                NLog.d(TAG, "onStickerClick version=%s, packageId=%s, stickerId=%s", version, packageId, stickerNo);
            }

            @Override
            public void onStickerPreview(int version, String packageId, String stickerId) {
                // Send is enabled if the field has text or the preview carries both ids; an empty
                // field with a cleared preview disables it.
                if ((writeText != null && writeText.length() > 0) ||
                        (packageId != null && stickerId != null)) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
        writeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input keeps send disabled: "  " has length 2 but trims to length
                // 0.
                if (s.length() > 0 && s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
    }

    @OnEditorAction(R.id.edit_comment_write)
    public boolean onEditAction(TextView v, int actionId, KeyEvent event) {
        // 4 is EditorInfo.IME_ACTION_SEND: the keyboard's send key hides the keyboard and enables
        // the send button but does not send. Returning false leaves the action to default
        // handling.
        if (actionId == 4) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            sendButton.setEnabled(true);
        }
        return false;
    }

    @OnClick(R.id.btn_comment_send)
    void OnCommentSend(View view) {
        boolean showProgress = true;
        // stickerView is a required binding, so after binding this branch runs: the selected
        // sticker is clicked and the text request goes without a progress view.
        if (stickerView != null) {
            stickerView.perfomClickOnSelectedSticker();
            showProgress = false;
        }
        String comment = writeText.getText().toString();
        // The field's text is passed even when empty, and the field is cleared right after the
        // request is made.
        presenter.requestWriteComment(comment, showProgress);
        writeText.setText("");
    }

    @Override
    public void showProgressView() {
        showProgress();
    }

    @Override
    public void hideProgressView() {
        hideProgress();
    }

    @Override
    public void showErrorDialog(int errCode, String extraMsg) {
        // Errors from this screen are always shown as NPHOTO server errors.
        showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, errCode, extraMsg);
    }

    @Override
    public void notifyListView() {
        // A total of 25 with 20 loaded shows the header; a total of 20 with 20 loaded hides it.
        // The empty message below depends on the total, not the loaded count.
        if (presenter.getTotalCommentCount() > presenter.getCount()) {
            loadMoreHeader.setVisibility(View.VISIBLE);
        } else {
            loadMoreHeader.setVisibility(View.GONE);
        }

        if (presenter.getTotalCommentCount() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void scrollLast() {
        listView.clearFocus();
        // Posting defers the selection until queued UI work, such as a pending list refresh, has
        // run. getCount includes the header, so with no comments it is 1 and selection 0 lands on
        // the header.
        listView.post(new Runnable() {
            public void run() {
                listView.setSelection(listView.getCount() - 1);
            }
        });
    }

    @Override
    public void scrollFirst() {
        listView.clearFocus();
        listView.post(new Runnable() {
            public void run() {
                listView.setSelection(0);
            }
        });
    }

    @Override
    public String getStringResource(int resId) {
        return getResources().getString(resId);
    }

    @OnClick(R.id.edit_comment_write)
    public void onEditTextClicked(View v) {
        showKeyboard();
    }

    private void showKeyboard() {
        // The keyboard and sticker panel are exclusive: showing the keyboard closes the panel and
        // switches to resize mode so the layout shrinks above the keyboard.
        hideStickerView();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(writeText, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(writeText.getWindowToken(), 0);
    }

    @OnClick(R.id.btn_sticker)
    public void onStickerButtonClick(View v) {
        showStickerView();
    }

    public void showStickerView() {
        stickerView.show(writeText);
        // The panel uses pan mode instead of resize, set before the keyboard is hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideKeyboard();
    }

    public void hideStickerView() {
        stickerView.hide();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open sticker panel; the next one leaves.
        if (stickerView.isShowing()) {
            hideStickerView();
        } else {
            // The result is set before super.onBackPressed finishes the activity, so the caller
            // receives it; an unchanged list returns RESULT_CANCELED with an empty intent.
            if (presenter.isModifyCommentList()) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_COMMENT_COUNT, presenter.getTotalCommentCount());
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, new Intent());
            }

            super.onBackPressed();
        }
    }
}
