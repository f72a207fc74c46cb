/*
 * Lets the user choose which photos of one moment album go into a together upload, by toggling
 * them in and out of an exclude list kept in the PhotoAddManager singleton. On create it saves a
 * copy of that list, reads the album and group from the manager, and connects a paging fetcher to
 * a grid adapter. Fetch callbacks refresh the grid and the title count. Taps and the check-all
 * button edit the exclude list and keep at least one photo included. Back restores the saved copy,
 * while the add button keeps the edits, moves the cover off an excluded photo and finishes.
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
import com.naver.android.ndrive.data.fetcher.photo.PhotoMomentImageItemFetcher;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;

import java.util.List;

/**
 * 함께올리기시, 지정 시점 사진 가져오기 목록
 */
public class TogetherPhotoAddMomentActivity extends NDriveBaseActivity {

    private final static String TAG = TogetherPhotoAddMomentActivity.class.getSimpleName();

    private PhotoMomentInfo albumInfo;
    private TogetherPhotoAddMomentAdapter imageAdapter;
    private PhotoMomentImageItemFetcher fetcher;

    private int groupId;
    private GridView photoGridview;
    private View editModePicAddButton;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TogetherPhotoAddMomentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.together_photo_add_list_activity);

        // Order matters: initData supplies the album id the fetcher needs in initViews, and
        // setTitleText reads the fetcher created there.
        initData();
        initActionBar();
        initViews();

        setTitleText();
    }

    private void setTitleText() {
        // The included count is the total minus the excluded, so 10 photos with 3 excluded shows
        // 7. The check-all box is on only when nothing is excluded.
        int countIncluded = fetcher.getItemCount() - PhotoAddManager.getInstance().getExcludeListCount();
        boolean isChecked = PhotoAddManager.getInstance().getExcludeListCount() == 0;
        actionbar.setTitleText(R.string.photo_gnb_edit_title_with_count);
        actionbar.setCountText(countIncluded);
        actionbar.setAllCheck(isChecked);
    }

    private void initData() {
        // onBackPressed restores the copy saved here, so leaving by back discards every toggle
        // made on this screen.
        PhotoAddManager.getInstance().backupExcludeList();
        albumInfo = PhotoAddManager.getInstance().getMomentInfo();
        groupId = PhotoAddManager.getInstance().getGroupId();
    }

    private void initItemFetcher() {
        fetcher = PhotoMomentImageItemFetcher.createInstance(albumInfo.getAlbumId(), null, true);
        if (fetcher != null) {
            fetcher.setCallback(onFetchCallback);

            // Progress shows only while the fetcher has no items yet; onCountChange or
            // onFetchComplete hides it.
            if (fetcher.getItemCount() <= 0) {
                showProgress();
            }
        }

        if (imageAdapter != null) {
            imageAdapter.setItemFetcher(fetcher);
        }
    }

    private void initViews() {
        photoGridview = (GridView) findViewById(R.id.photo_image_grid);
        // The adapter must exist before initItemFetcher runs so that it receives the fetcher.
        // setItemFetcher also starts the first fetch when the fetcher is empty.
        imageAdapter = new TogetherPhotoAddMomentAdapter(this);

        photoGridview.setOnItemClickListener(onItemClickListener);
        photoGridview.setAdapter(imageAdapter);
        initItemFetcher();

        editModePicAddButton = findViewById(R.id.edit_mode_pic_add_button);
        editModePicAddButton.setOnClickListener(onClickListener);
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_editmode_with_back_title_checkall_layout);
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }

    @Override
    public void onBaseWorkDone() {
        // Once the base work is done, fetching starts again from position 0.
        fetcher.fetch(this, 0);
    }

    @Override
    public void onBaseWorkFailed() {

    }

    @Override
    public void onBackPressed() {
        PhotoAddManager.getInstance().restoreExcludeList();
        super.onBackPressed();
    }

    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {
        @Override
        public void onCountChange(int count) {
            // A zero count means there is nothing to list, so the spinner is hidden at once.
            if (count == 0) {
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

        }

        @Override
        public void onFetchError(int errorCode, String message) {
            hideProgress();
            showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, errorCode, message);
        }

    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            PhotoMomentImage item = fetcher.getItem(position);
            if (PhotoAddManager.getInstance().getExcludeList().contains(item.getImageId())) {
                // Boxing to Long makes this remove the matching value, not the element at an
                // index.
                PhotoAddManager.getInstance().getExcludeList().remove(Long.valueOf(item.getImageId()));
            } else {
                // Refuses an exclusion that would leave no photo included. With 5 photos and 4
                // already excluded, 5 <= 4 + 1 holds and the dialog shows; with 3 excluded it does
                // not.
                if (fetcher.getItemCount() <= PhotoAddManager.getInstance().getExcludeListCount() + 1) {
                    showDialog(DialogType.TogetherAddImageExcludeAtLeastOnePictureNeeded);
                    return;
                }
                PhotoAddManager.getInstance().addExcludeImage(item.getImageId());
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
                // When isAllChecked reports true, the exclude list is emptied so every photo is
                // included.
                if (actionbar.isAllChecked()) {
                    PhotoAddManager.getInstance().clearExcludeList();
                    imageAdapter.notifyDataSetChanged();
                    setTitleText();
                } else {
                    showProgress(true);

                    // Otherwise every page must be loaded first so that each item id is known. The
                    // one-shot callback clears itself before it excludes the photos.
                    fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
                        @Override
                        public void onFetchAllComplete() {
                            fetcher.setFetchAllCallback(null);

                            // keep the first picture, exclude all the others
                            for (int i = 1; i < fetcher.getItemCount(); i++) {
                                PhotoAddManager.getInstance().addExcludeImage(fetcher.getItem(i).getImageId());
                            }
                            imageAdapter.notifyDataSetChanged();

                            hideProgress();
                            setTitleText();

                            // The same dialog the tap guard uses is shown, since one photo stays
                            // included.
                            showDialog(DialogType.TogetherAddImageExcludeAtLeastOnePictureNeeded);
                        }
                    });
                    fetcher.fetchAll(TogetherPhotoAddMomentActivity.this);
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.edit_mode_pic_add_button) {

                // If the current cover photo is excluded, the first loaded photo that is not
                // excluded becomes the cover. If none is found, the cover stays as it is.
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

                // Finishing without restoreExcludeList keeps the edits in the manager.
                finish();
            }
        }
    };

}
