/*
 * Lets the user choose which images of an album to leave out when the album is added to a shared
 * album, by keeping the left-out image ids in the exclude list of the PhotoAddManager singleton.
 * On create it backs up that list, reads the album and group from the manager, and builds an
 * AlbumImageItemFetcher that feeds the grid adapter. Fetch callbacks refresh the grid and the
 * title count. Tapping toggles an image's exclusion, but at least one image must stay included.
 * Back restores the backup, while the add button keeps the edits and finishes.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.photo.AlbumImageItemFetcher;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImage;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;

import java.util.List;

/**
 * 공유앨범에서 폴더 추가시 일부만 선택할 수 있게 해주는 엑티비티입니다.
 *
 */
public class TogetherPhotoAddAlbumActivity extends NDriveBaseActivity {
    private static final String TAG = TogetherPhotoAddAlbumActivity.class.getSimpleName();

    private View editModePicAddButton;
    private GridView photoGridview;
    private int groupId;
    private PhotoAlbum albumInfo;
    private TogetherPhotoAddAlbumAdapter imageAdapter;
    private AlbumImageItemFetcher fetcher;

    /**
     * Fetch results drive the UI: each completed page hides the progress indicator, redraws the
     * grid and recomputes the title count.
     */
    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {

        @Override
        public void onCountChange(int totalCount) {
            // A total of zero means nothing will be loaded, so the progress indicator shown in
            // initItemFetcher is hidden here.
            if (totalCount == 0) {
                hideProgress();
            }
        }

        @Override
        public void onFetchComplete() {
            hideProgress();
            imageAdapter.notifyDataSetChanged();
            setTitleText();
        }

        @Override
        public void onFetchAllComplete() {
            //don't care
        }

        @Override
        public void onFetchError(int code, String msg) {
            hideProgress();
            showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, code, msg);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping toggles the image: an excluded id is included again, and an included id is
            // excluded unless it is the last included image.
            PhotoAlbumImage photoAlbumImage = fetcher.getItem(position);

            if (PhotoAddManager.getInstance().getExcludeList().contains(photoAlbumImage.getImageId())) {
                PhotoAddManager.getInstance().getExcludeList().remove(photoAlbumImage.getImageId());
            } else {
                // Blocks excluding the last included image: with 3 loaded and 2 already excluded,
                // 3 <= 2 + 1 shows the dialog; with 1 excluded, 3 <= 2 fails and the image is
                // excluded.
                if (fetcher.getItemCount() <= PhotoAddManager.getInstance().getExcludeListCount() + 1) {
                    showDialog(DialogType.TogetherAddImageExcludeAtLeastOnePictureNeeded);
                    return;
                }
                PhotoAddManager.getInstance().addExcludeImage(photoAlbumImage.getImageId());
            }

            imageAdapter.notifyDataSetChanged();
            setTitleText();
        }
    };

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            } else if (view.getId() == R.id.actionbar_checkall_button) {
                // When the action bar reports all checked, the exclude list is emptied so every
                // image is included again.
                if (actionbar.isAllChecked()) {
                    PhotoAddManager.getInstance().clearExcludeList();
                    imageAdapter.notifyDataSetChanged();
                    setTitleText();
                } else {
                    // Otherwise every image is loaded first, so the exclusion loop below covers
                    // the whole album and not just the fetched pages.
                    showProgress(true);
                    fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
                        @Override
                        public void onFetchAllComplete() {
                            // The handler is cleared so it runs once and a later full fetch does
                            // not repeat this exclusion.
                            fetcher.setFetchAllCallback(null);
                            // The loop starts at 1, so the first image stays included and the
                            // at-least-one rule holds.
                            for (int i = 1; i < fetcher.getItemCount(); i++) {
                                PhotoAddManager.getInstance().addExcludeImage(fetcher.getItem(i).getImageId());
                            }
                            imageAdapter.notifyDataSetChanged();
                            hideProgress();
                            setTitleText();
                            showDialog(DialogType.TogetherAddImageExcludeAtLeastOnePictureNeeded);
                        }
                    });
                    fetcher.fetchAll(TogetherPhotoAddAlbumActivity.this);
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.edit_mode_pic_add_button) {
                // If the current cover image was excluded, the cover moves to the first included
                // image in fetcher order. If every image were excluded, the cover stays unchanged.
                long coverId = PhotoAddManager.getInstance().getCoverId();
                List<Long> excludeList = PhotoAddManager.getInstance().getExcludeList();
                if (excludeList.contains(coverId)) {
                    for (int i = 0; i < fetcher.getItemCount(); i++) {
                        if (!excludeList.contains(fetcher.getItem(i).getImageId())) {
                            PhotoAddManager.getInstance().setCoverId(fetcher.getItem(i).getImageId());
                            break;
                        }
                    }
                }
                // Finishing here skips onBackPressed, so the exclude list is not restored and the
                // edits are kept.
                finish();
            }
        }
    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TogetherPhotoAddAlbumActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.together_photo_add_list_activity);

        initData();
        initActionBar();
        initViews();
        setTitleText();
    }

    /**
     * The title count is the number of loaded images minus the excluded ones. For example, 10
     * loaded with 3 excluded shows 7. The check-all box is set only when the exclude list is
     * empty.
     */
    private void setTitleText() {
        int countIncluded = fetcher.getItemCount() - PhotoAddManager.getInstance().getExcludeListCount();
        boolean checkAll = PhotoAddManager.getInstance().getExcludeListCount() == 0;
        actionbar.setTitleText(R.string.photo_gnb_edit_title_with_count);
        actionbar.setCountText(countIncluded);
        actionbar.setAllCheck(checkAll);
    }

    /**
     * The backup is taken before any edit so onBackPressed can put the list back. This must run
     * before initViews, because the fetcher is built from albumInfo.
     */
    private void initData(){
        PhotoAddManager.getInstance().backupExcludeList();

        albumInfo = PhotoAddManager.getInstance().getAlbumInfo();
        groupId = PhotoAddManager.getInstance().getGroupId();
    }

    /**
     * If no images are cached yet, progress is shown until the fetch callbacks hide it. Handing
     * the fetcher to the adapter also starts a fetch from position 0 when it is empty.
     */
    private void initItemFetcher() {
        fetcher = AlbumImageItemFetcher.createInstance(albumInfo, true);
        if (fetcher != null) {
            fetcher.setCallback(onFetchCallback);
            if (fetcher.getItemCount() <= 0) {
                showProgress();
            }
        }
        if (imageAdapter != null) {
            imageAdapter.setItemFetcher(fetcher);
        }
    }

    private void initViews(){
        photoGridview = ((GridView) findViewById(R.id.photo_image_grid));
        imageAdapter = new TogetherPhotoAddAlbumAdapter(this);
        photoGridview.setOnItemClickListener(onItemClickListener);
        photoGridview.setAdapter(imageAdapter);

        // The adapter must exist before initItemFetcher runs, or it never receives the fetcher.
        initItemFetcher();

        editModePicAddButton = findViewById(R.id.edit_mode_pic_add_button);
        editModePicAddButton.setOnClickListener(onClickListener);
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_editmode_with_back_title_checkall_layout);

        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }

    /**
     * Loading starts from position 0 once the base activity reports its setup as done.
     */
    @Override
    public void onBaseWorkDone() {
        fetcher.fetch(this, 0);
    }

    @Override
    public void onBaseWorkFailed() {
    }

    /**
     * Back discards the edits by restoring the exclude list saved in initData.
     */
    @Override
    public void onBackPressed() {
        PhotoAddManager.getInstance().restoreExcludeList();
        super.onBackPressed();
    }
}
