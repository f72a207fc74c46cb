/*
 * Gate screen where the user reviews a pending set of photos held by the PhotoAddManager
 * singleton, names it and picks a target group before confirming. onCreate sets up the presenter,
 * the action bar, a grid header with the cover thumbnail and counts, and a grid adapter chosen by
 * whether the presenter already has groups. It then colours the screen from the group ids and, for
 * a push launch, loads the uploaded items from the transfer database into the manager. The
 * presenter calls back through the IGroupList methods to refresh the list, enable completion and
 * set the title, and onResume redraws the count and cover after an editor screen returns.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.loader.TransferUploadItemListLoader;
import com.naver.android.ndrive.data.model.together.GroupResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.together.group.GroupListAdapter;
import com.naver.android.ndrive.ui.together.group.GroupListAdapterForCheck;
import com.naver.android.ndrive.ui.together.group.GroupListAdapterForCreateOrAdd;
import com.naver.android.ndrive.ui.together.group.GroupListPresenter;
import com.naver.android.ndrive.ui.together.group.GroupSelectedDimmedActivity;
import com.naver.android.ndrive.ui.together.group.IGroupList;
import com.naver.android.ndrive.ui.transform.BlurTransform;
import com.naver.android.ndrive.ui.widget.HeaderGridView;
import com.naver.android.ndrive.utils.DateUtil;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class TogetherPhotoAddGateActivity extends NDriveBaseActivity implements IGroupList {
    private static final String TAG = TogetherPhotoAddGateActivity.class.getSimpleName();
    /**
     * initPushUploadData loads items only when both push extras are present. initColorSet treats
     * either one alone as a push launch, and onResume checks only the count extra.
     */
    public static final String EXTRA_PUSH_UPLOAD_COUNT = "upload_count";
    public static final String EXTRA_PUSH_UPLOAD_MODE_TYPE = "push_upload_type";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TogetherPhotoAddGateActivity.class);
        context.startActivity(intent);
    }

    @Bind(R.id.group_grid_view)
    HeaderGridView gridView;

    @Bind(R.id.complete)
    TextView completeBtn;

    /**
     * These header views are found by id in initView rather than bound, because they live in the
     * inflated grid header and not in the activity layout.
     */
    ImageView thumbBackImage;
    ImageView prevThumbImage;
    TextView countText;
    EditText imagesName;
    TextView sectionTitle;
    View excludeButton;

    /**
     * uploadCount is the push count passed to the loader. imageCount is the number of photos left
     * after exclusions; setCountText recomputes it, and it decides whether the blurred backdrop
     * shows.
     */
    int uploadCount = 0;
    int imageCount = 0;


    private GroupListAdapter groupListAdapter;
    private GroupListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action-bar feature must be requested before setContentView, because Android rejects
        // a feature request after the content is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.together_photo_add_gate_activity);
        ButterKnife.bind(this);

        // Order matters: initView reads the presenter to choose the adapter, initColorSet needs
        // that adapter, and initPushUploadData writes into imagesName, which initView creates.
        initData();
        initActionBar();
        initView();
        initColorSet();
        initPushUploadData();
    }

    /**
     * Set only while a push load is running, so onDestroy can detach the listener; it is cleared
     * once the load completes.
     */
    private Loader<ArrayList<TransferItem>> pushUploadLoader;

    private Loader.OnLoadCompleteListener<ArrayList<TransferItem>> loadCompleteListener = new Loader.OnLoadCompleteListener<ArrayList<TransferItem>>() {
        @Override
        public void onLoadComplete(Loader<ArrayList<TransferItem>> loader, ArrayList<TransferItem> data) {
            // The listener unregisters itself first so later deliveries from this loader are
            // ignored, and it nulls the reference so onDestroy has nothing left to detach.
            loader.unregisterListener(this);
            pushUploadLoader = null;
            ArrayList<Long> imageList = new ArrayList<>();
            if (data != null) {
                for (TransferItem item : data) {
                    imageList.add(item.resource_no);
                }

                // Replaces the manager's photo parameters with the uploaded items' resource
                // numbers and clears exclusions, so the count and cover reflect only this batch. A
                // null result leaves the manager unchanged.
                PhotoAddManager.getInstance().setPhotoAddParam(0, "", null, imageList, null, null);
                PhotoAddManager.getInstance().clearExcludeList();

                representativeThumbnailInit();
            }
        }
    };

    /**
     * Push 에 의한 시작일 경우, TransferUpload DB에서 넘어온 개수만큼 추출을 한다.
     */
    private void initPushUploadData() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_PUSH_UPLOAD_COUNT) && intent.hasExtra(EXTRA_PUSH_UPLOAD_MODE_TYPE)) {
            uploadCount = intent.getIntExtra(EXTRA_PUSH_UPLOAD_COUNT, 0);
            int typeMode = intent.getIntExtra(EXTRA_PUSH_UPLOAD_MODE_TYPE, 0);

            // The loader is started directly with registerListener and forceLoad rather than
            // through a LoaderManager, which is why the listener is detached by hand.
            TransferUploadItemListLoader loader = new TransferUploadItemListLoader(this, uploadCount, typeMode);
            loader.registerListener(0, loadCompleteListener);
            pushUploadLoader = loader;
            loader.forceLoad();

            // Notification 정리.
            NotificationUtils.cancelNotification(this, NotificationUtils.NotificationGroupID.TOGETHER_VIEW);

            // Pre-fills the title with today's date text. Because imagesName is then non-empty,
            // onBaseWorkDone will not request a generated name.
            imagesName.setText(DateUtil.getTodayDateMMDDTypeText(this));
        }
    }



    private void initActionBar() {
        actionbar.initialize(this, onActionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.together_title);
        actionbar.setBackgroundColor(getResources().getColor(R.color.together_blue_action_bar));
    }

    // FIXME Hard Code 가 많다. Refactoring
    private void initColorSet() {

        Intent intent = getIntent();
        // Push launches always get the blue bar and blue check. Otherwise the colour follows the
        // owner group id when it is set, else the group id. With neither set, the method returns,
        // leaving the colour from initActionBar and the adapter's check drawable unchanged.
        if (intent.hasExtra(EXTRA_PUSH_UPLOAD_COUNT) || intent.hasExtra(EXTRA_PUSH_UPLOAD_MODE_TYPE)) {
            actionbar.setBackgroundColor(getResources().getColor(R.color.together_blue_action_bar));
            groupListAdapter.setResId(R.drawable.img_group_check_blue);
        } else {
            int ownerGroupId = PhotoAddManager.getInstance().getOwnerGroupId();
            int groupId = PhotoAddManager.getInstance().getGroupId();

            int colorId;
            if (ownerGroupId != 0) {
                colorId = GroupListManager.getInstance(this).getActionBarColor(ownerGroupId);
            } else if (groupId != 0) {
                colorId = GroupListManager.getInstance(this).getActionBarColor(groupId);
            } else {
                return;
            }

            actionbar.setBackgroundColor(colorId);
            // The check drawable is picked by comparing the returned colour value with each
            // resource colour, and a colour that matches none falls back to blue. Example: a group
            // whose bar colour equals together_mint_action_bar gets img_group_check_mint.
            if (colorId == getResources().getColor(R.color.together_default_action_bar)) {
                groupListAdapter.setResId(R.drawable.img_group_check_default);
            } else if (colorId == getResources().getColor(R.color.together_purple_action_bar)) {
                groupListAdapter.setResId(R.drawable.img_group_check_purple);
            } else if (colorId == getResources().getColor(R.color.together_pink_action_bar)) {
                groupListAdapter.setResId(R.drawable.img_group_check_pink);
            } else if (colorId == getResources().getColor(R.color.together_gray_action_bar)) {
                groupListAdapter.setResId(R.drawable.img_group_check_gray);
            } else if (colorId == getResources().getColor(R.color.together_mint_action_bar)) {
                groupListAdapter.setResId(R.drawable.img_group_check_mint);
            } else if (colorId == getResources().getColor(R.color.together_yellow_action_bar)) {
                groupListAdapter.setResId(R.drawable.img_group_check_yellow);
            } else if (colorId == getResources().getColor(R.color.together_red_action_bar)) {
                groupListAdapter.setResId(R.drawable.img_group_check_red);
            } else {
                groupListAdapter.setResId(R.drawable.img_group_check_blue);
            }
        }
    }

    private void initData() {
        presenter = new GroupListPresenter(this, this);
    }

    private void initView() {
        // The header scrolls with the group grid and holds the thumbnail, count text, title field,
        // section title and exclude button.
        ViewGroup imageGridViewHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.together_photo_add_gate_header, null);
        gridView.addHeaderView(imageGridViewHeader);

        thumbBackImage = (ImageView) imageGridViewHeader.findViewById(R.id.thumb_back_image);
        prevThumbImage = (ImageView) imageGridViewHeader.findViewById(R.id.thumb_image);
        countText = (TextView) imageGridViewHeader.findViewById(R.id.count_text_view);
        imagesName = (EditText) imageGridViewHeader.findViewById(R.id.images_name);
        imagesName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AceHelper.nClick(getClass().getSimpleName(), "tog1", "title", null);
            }
        });
        sectionTitle = (TextView) imageGridViewHeader.findViewById(R.id.section_title);
        excludeButton = imageGridViewHeader.findViewById(R.id.image_exclue_layout);
        excludeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExcludeClick();
            }
        });

        // 외부 커스터마이즈.
        if (PhotoAddManager.getInstance().getDefalutTitle() != null && PhotoAddManager.getInstance().getDefalutTitle().length() > 0) {
            imagesName.setText(PhotoAddManager.getInstance().getDefalutTitle());
        }

        // When groups already exist, the complete button shows but stays disabled until a group is
        // checked and the presenter calls completeBtnActivate. When there are none, the adapter
        // offers group creation instead.
        if (presenter.getCount() > 0) {
            completeBtn.setVisibility(View.VISIBLE);
            completeBtn.setEnabled(false);
            groupListAdapter = new GroupListAdapterForCheck(this, presenter);
        } else {
            groupListAdapter = new GroupListAdapterForCreateOrAdd(this, presenter, GroupListAdapterForCreateOrAdd.TYPE.TOGETHER_CREATE_TYPE_CREATE);
        }
        gridView.setAdapter(groupListAdapter);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 스크롤중 edittext focus 제거
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View v = getCurrentFocus();
                    if (null != v) {
                        v.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    void onExcludeClick() {
        AceHelper.nClick(getClass().getSimpleName(), "tog1", "mod", null);

        int itemCount = getImageCount();

        // With 0 or 1 photo the tap does nothing, in line with the list editor's rule that at
        // least one photo must remain.
        if (itemCount < 2) {
            return;
        }

        // The editor is chosen by source in this order: album, moment, non-empty image list, then
        // owner group. getImageCount checks these sources in a different order, starting with the
        // image list. With no source, nothing opens.
        if (PhotoAddManager.getInstance().getAlbumInfo() != null) {
            TogetherPhotoAddAlbumActivity.startActivity(this);
        } else if (PhotoAddManager.getInstance().getMomentInfo() != null) {
            TogetherPhotoAddMomentActivity.startActivity(this);
        } else if (PhotoAddManager.getInstance().getImageList().size() > 0) {
            TogetherPhotoAddListActivity.startActivity(this);
        } else if (PhotoAddManager.getInstance().getOwnerGroupId() != 0) {
            TogetherPhotoAddTogetherActivity.startActivity(this);
        }
    }


    @OnClick(R.id.complete)
    void onCompleteClick() {
        AceHelper.nClick(getClass().getSimpleName(), "tog1", "confirm", null);
        // Takes the checked group's cover URL, name and id from the presenter, plus the typed
        // title, and passes them to the dimmed confirmation screen.
        String groupCoverUrl = presenter.getItem(groupListAdapter.getCheckedPosition()).getCoverUrl();
        String groupName = presenter.getItem(groupListAdapter.getCheckedPosition()).getGroupName();
        String groupNameText = imagesName.getText().toString();
        int groupId = presenter.getItem(groupListAdapter.getCheckedPosition()).getGroupId();

        GroupSelectedDimmedActivity.startActivity(this, groupId, groupCoverUrl, groupName, groupNameText);
    }

    private final View.OnClickListener onActionBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.actionbar_back_button) {
                onBackPressed();
            }

        }
    };


    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // Finishes when the manager reports no data, unless this is a push launch whose items may
        // still be loading. The refresh below also picks up exclusions made in an editor screen.
        if (PhotoAddManager.getInstance().isContainData() == false && !intent.hasExtra(EXTRA_PUSH_UPLOAD_COUNT)) {
            finish();
        }

        representativeThumbnailInit();
    }

    @Override
    public void onDestroy() {
        // If the push load has not completed yet, its listener is detached so a late result does
        // not reach this destroyed activity.
        if (pushUploadLoader != null) {
            pushUploadLoader.unregisterListener(loadCompleteListener);
            pushUploadLoader = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBaseWorkDone() {
        representativeThumbnailInit();
        // Runs after the presenter's groups arrive. If nothing is checked yet and the manager
        // names a group, that group's row is checked and completion is enabled. The loop does not
        // break, so if several rows share the id, the last one stays checked.
        if (groupListAdapter.getCheckedPosition() == -1 && PhotoAddManager.getInstance().getGroupId() != 0) {
            for (int position = 0; position < presenter.getCount(); position++) {
                GroupResponse temp = presenter.getItem(position);
                if (temp.getGroupId() == PhotoAddManager.getInstance().getGroupId()) {
                    groupListAdapter.setCheckedPosition(position);
                    presenter.setCompleteBtnActivate();
                }
            }
        }
        // A generated name is requested only while the title is still empty, so a default or date
        // title is kept.
        if (StringUtils.isEmpty(imagesName.getText())) {
            presenter.requestGetNewClusterName();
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
    public void setNotifyDataChanged() {
        groupListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorDialogView(ErrorDialogHelper.ServerType serverType, Object responseJson, int messageType) {
        showErrorDialog(serverType, responseJson, messageType);
    }

    @Override
    public void completeBtnActivate() {
        completeBtn.setEnabled(true);
    }

    @Override
    public void setTitleText(String title) {
        imagesName.setText(title);
    }

    // 이미지 개수와 대표 이미지(썸네일)를 갱신한다.
    private void representativeThumbnailInit() {
        setCountText();  // 이미지 카운트 업데이트

        long coverId = PhotoAddManager.getInstance().getCoverId();

        // A cover id of 0 leaves the thumbnails untouched. Otherwise the URL is the thumbnail
        // domain with the id appended as a path segment and a type sized to the view's current
        // width. Example: id 12345 gives <domain>/12345?type=<type>.
        if (coverId != 0) {
            String ThumbType = Thumbnail.getNPhotoCroppedThumbnailType(this, prevThumbImage.getWidth());
            Uri.Builder builder = Uri.parse(UrlConstants.getThumbnailDomain()).buildUpon();
            builder.appendPath(Long.toString(coverId));
            builder.appendQueryParameter("type", ThumbType);
            final Uri uri = builder.build();

            presenter.setUri(uri);
            presenter.setImageId(Long.toString(coverId));
            Glide.with(this).load(uri).into(prevThumbImage);

            // The blurred backdrop, with a blur argument of 25, shows only when more than one
            // photo remains after exclusions; with one photo it is hidden.
            if (imageCount > 1) {
                thumbBackImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(uri).bitmapTransform(new BlurTransform(this, Glide.get(this).getBitmapPool(), 25)).into(thumbBackImage);
            } else {
                thumbBackImage.setVisibility(View.GONE);
            }
        }
    }

    private void setCountText() {
        // The count is the source total minus the excluded ids. Example: 10 photos with 3 excluded
        // shows 7 in both the count view and the section title.
        imageCount = getImageCount() - PhotoAddManager.getInstance().getExcludeList().size();
        countText.setText("" + imageCount);
        sectionTitle.setText(getString(R.string.together_group_photo_add_gate_section, imageCount));
    }

    private int getImageCount() {
        int count = 0;
        // Source precedence: a non-empty image list first, then the owner group's content count,
        // then the album, then the moment. With none of these the count is 0.
        if (PhotoAddManager.getInstance().getImageList().size() > 0) {
            count = PhotoAddManager.getInstance().getImageList().size();
        } else if (PhotoAddManager.getInstance().getOwnerGroupId() != 0) {
            count = PhotoAddManager.getInstance().getContentCount();
        } else if (PhotoAddManager.getInstance().getAlbumInfo() != null) {
            count = PhotoAddManager.getInstance().getAlbumInfo().getImageCount();
        } else if (PhotoAddManager.getInstance().getMomentInfo() != null) {
            count = PhotoAddManager.getInstance().getMomentInfo().getImageCount();
        }
        return count;
    }
}
