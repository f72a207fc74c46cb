/*
 * Shows a dimmed screen for a chosen group and, through its presenter, sends the photos, albums or
 * moments held in the shared PhotoAddManager to that group. onCreate sets the layout, binds views,
 * reads the group id, cover url, group name and title from the intent, then fills the views.
 * initData builds the presenter, so it must run before any request. onBaseWorkDone picks the
 * request from the manager's state, the presenter reports back through IGroupSelectedDimmed, and a
 * successful result text clears the manager.
 */
package com.naver.android.ndrive.ui.together.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.together.TogetherListActivity;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.transform.CircleTransform;
import com.nhn.android.works.drive.R;

public class GroupSelectedDimmedActivity extends NDriveBaseActivity implements IGroupSelectedDimmed {

    @SuppressWarnings("unused")
    private static final String TAG = GroupSelectedDimmedActivity.class.getSimpleName();

    /**
     * Intent extra keys shared by startActivity and initData; both sides must use the same keys.
     */
    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_GROUP_NAME = "group_name";
    public static final String EXTRA_TITLE = "title";

    @Bind(R.id.close)
    ImageView closeBtn;
    @Bind(R.id.img)
    ImageView img;
    @Bind(R.id.group_name)
    TextView groupNameView;
    @Bind(R.id.description)
    TextView descriptionView;
    @Bind(R.id.txt_group_name)
    TextView directBtn;

    /**
     * Created in initData with this activity as both the view callback and the context.
     */
    GroupSelectedDimmedPresenter presenter;

    String url = null;
    String groupName = null;
    String title = null;
    /**
     * 0 means no group: onDirect_go_btn does nothing while it stays 0, which is also the default
     * when the extra is absent.
     */
    int groupId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_selected_activity);
        // Views must be bound before initView writes to them.
        ButterKnife.bind(this);
        // initData runs before initView because the image and texts come from the intent values it
        // reads.
        initData();
        initView();
    }

    private void initView() {
        // Loads the cover from url with Glide, cropped to a circle by CircleTransform over Glide's
        // shared bitmap pool.
        Glide.with(this).load(url).bitmapTransform(new CircleTransform(Glide.get(this).getBitmapPool())).into(img);
        groupNameView.setText(groupName);
        // The group name is shown in two views.
        directBtn.setText(groupName);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        groupId = intent.getIntExtra(EXTRA_GROUP_ID, 0);
        url = intent.getStringExtra(EXTRA_URL);
        groupName = intent.getStringExtra(EXTRA_GROUP_NAME);
        title = intent.getStringExtra(EXTRA_TITLE);
        // A missing url or group name finishes the screen, while title may stay null and is passed
        // as is to the add requests.
        if (url == null || groupName ==null) {
            finish();
        }
        presenter = new GroupSelectedDimmedPresenter(this, this, groupId);
    }

    public static void startActivity(Context context, int group_id, String url, String grpupName, String title) {
        Intent intent = new Intent(context, GroupSelectedDimmedActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(GroupSelectedDimmedActivity.EXTRA_GROUP_ID, group_id);
        intent.putExtra(GroupSelectedDimmedActivity.EXTRA_URL, url);
        intent.putExtra(GroupSelectedDimmedActivity.EXTRA_GROUP_NAME, grpupName);
        intent.putExtra(GroupSelectedDimmedActivity.EXTRA_TITLE, title);
        context.startActivity(intent);

    }

    @OnClick(R.id.direct_go_btn)
    public void onDirect_go_btn() {
        if (groupId != 0) {
            // NEW_TASK together with CLEAR_TASK clears the current task, so the group list becomes
            // its root and this screen is gone.
            TogetherListActivity.startActivity(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, groupId, url, groupName, 10);
        }
    }

    @OnClick(R.id.close)
    public void onCloseClick() {
        this.finish();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBaseWorkDone() {
        // Checks run in order and the first match wins: album info, then moment info, then more
        // than one album id, then a nonzero owner group with no images, else the image list. For
        // example, two album ids with no album or moment info go to the album list request, but a
        // single album id falls through to the later checks.
        PhotoAddManager photoAddManager = PhotoAddManager.getInstance();
        if (photoAddManager.getAlbumInfo() != null) {
            //앨범상세에서 진입한 경우
            presenter.requestAddAlbumFile(title);

        } else if (photoAddManager.getMomentInfo() != null) {
            //모먼트 상세에서 진입한 경우
            presenter.requestAddMomentFile(title);

        } else if (photoAddManager.getAlbumList().size() > 1) {
            //앨범  및 모먼트에서 진입한 경우
            presenter.requestAddImageFileList();

        } else if (photoAddManager.getOwnerGroupId() != 0 && photoAddManager.getImageList().size() < 1){
            //투게써 컨텐츠 리스트에서 진입한 경우
            presenter.requestAddTogetherFile(title);

        } else {
            //이미지 리스트에서 진입한 경우
            presenter.requestAddImageFileList(title);
        }
    }

    @Override
    public void onBaseWorkFailed() {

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
    public void showErrorDialogView(int resultCode, String resultMessage) {
        // Errors from this screen are reported against the NPHOTO server type.
        showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, resultCode, resultMessage);
    }

    @Override
    public void showDesc(String desc) {
        descriptionView.setText(desc);
        // Clears the shared selection once a result is shown; the error paths leave it as is.
        PhotoAddManager.getInstance().clearAll();

    }
}
