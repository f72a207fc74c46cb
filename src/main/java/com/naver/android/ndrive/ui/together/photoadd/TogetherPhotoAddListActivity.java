/*
 * Edit screen for choosing which photos in the manager's image list to leave out. Each grid tap
 * toggles an id in the manager's exclude list but refuses to exclude the last remaining photo. The
 * check-all button either clears the list or excludes every photo except the first. The exclude
 * list is backed up on create and restored on back, while the add button keeps the edits, moves
 * the cover to the first kept photo if the cover was excluded, and finishes.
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
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.nhn.android.works.drive.R;

import java.util.List;

public class TogetherPhotoAddListActivity extends NDriveBaseActivity {
    private static final String TAG = TogetherPhotoAddListActivity.class.getSimpleName();

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TogetherPhotoAddListActivity.class);
        // NO_HISTORY keeps this screen off the back stack, so it does not return once the user
        // leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    private GridView photoGridview;
    private TogetherPhotoAddListAdapter imageAdapter;
    private View editModePicAddButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.together_photo_add_list_activity);
        // Taken before any edit so that onBackPressed can restore this state and discard changes
        // made here.
        PhotoAddManager.getInstance().backupExcludeList();

        initActionBar();
        initViews();
        setTitleText();
    }

    private void initViews() {
        imageAdapter = new TogetherPhotoAddListAdapter(this);

        photoGridview = (GridView) findViewById(R.id.photo_image_grid);
        photoGridview.setOnItemClickListener(onItemClickListener);
        photoGridview.setAdapter(imageAdapter);

        editModePicAddButton = findViewById(R.id.edit_mode_pic_add_button);
        editModePicAddButton.setOnClickListener(onClickListener);

    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_editmode_with_back_title_checkall_layout);
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid position is used directly as an index into the manager's image list.
            long selectedImageListNo = PhotoAddManager.getInstance().getImageList().get(position);
            if (PhotoAddManager.getInstance().getExcludeList().contains(selectedImageListNo)) {
                // Passing a Long object makes remove delete the id by value instead of treating it
                // as an int index.
                PhotoAddManager.getInstance().getExcludeList().remove(Long.valueOf(selectedImageListNo));
            } else {
                // Excluding is refused when it would leave no photo. Example: with 5 images and 4
                // already excluded, 5 <= 4 + 1, so the dialog shows and nothing changes.
                if (PhotoAddManager.getInstance().getImageListCount() <= PhotoAddManager.getInstance().getExcludeListCount() + 1) {
                    showDialog(DialogType.TogetherAddImageExcludeAtLeastOnePictureNeeded);
                    return;
                } else {
                    PhotoAddManager.getInstance().addExcludeImage(PhotoAddManager.getInstance().getImageList().get(position));
                }
            }
            imageAdapter.notifyDataSetChanged();
            setTitleText();
        }
    };

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.actionbar_back_button) {
                onBackPressed();
            } else if(id == R.id.actionbar_checkall_button) {
                // If the bar reports all checked, the exclude list is cleared so every photo is
                // kept. Otherwise every image from index 1 onward is excluded, keeping only the
                // first, and the at-least-one dialog is shown.
                if(actionbar.isAllChecked()){
                    PhotoAddManager.getInstance().clearExcludeList();
                    imageAdapter.notifyDataSetChanged();
                    setTitleText();
                }else {
                    List<Long> imageList = PhotoAddManager.getInstance().getImageList();
                    for(int i=1; i<imageList.size(); i++){
                        PhotoAddManager.getInstance().addExcludeImage(imageList.get(i));
                    }

                    imageAdapter.notifyDataSetChanged();
                    setTitleText();
                    showDialog(DialogType.TogetherAddImageExcludeAtLeastOnePictureNeeded);
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.edit_mode_pic_add_button) {
                // 커버 이미지가 제외되었으면 제외되지 않은 첫 이미지를 커버로 설정한다.
                long coverId = PhotoAddManager.getInstance().getCoverId();
                List<Long> excludeList = PhotoAddManager.getInstance().getExcludeList();
                // If the cover was excluded, the first kept photo in list order becomes the cover.
                // If no photo is kept, the cover stays unchanged.
                if(excludeList.contains(coverId)){
                    List<Long> imageList = PhotoAddManager.getInstance().getImageList();
                    for(int i=0; i<imageList.size(); i++){
                        if(!excludeList.contains(imageList.get(i))){
                            PhotoAddManager.getInstance().setCoverId(imageList.get(i));
                            break;
                        }
                    }
                }

                // Finishing here skips restoreExcludeList, so the edits are kept, unlike on the
                // back path.
                finish();
            }
        }
    };

    @Override
    public void onBaseWorkDone() {

    }

    @Override
    public void onBaseWorkFailed() {

    }

    private void setTitleText(){
        // Example: 8 images with 2 excluded shows a count of 6. Check-all is on only when nothing
        // is excluded.
        int count = PhotoAddManager.getInstance().getImageListCount() - PhotoAddManager.getInstance().getExcludeListCount();
        boolean isAllChecked = PhotoAddManager.getInstance().getExcludeListCount() == 0;
        actionbar.setTitleText(R.string.photo_gnb_edit_title_with_count);
        actionbar.setCountText(count);
        actionbar.setAllCheck(isAllChecked);
    }

    @Override
    public void onBackPressed() {
        // Restores the list saved in onCreate, so backing out discards the toggles made on this
        // screen.
        PhotoAddManager.getInstance().restoreExcludeList();
        super.onBackPressed();
    }
}
