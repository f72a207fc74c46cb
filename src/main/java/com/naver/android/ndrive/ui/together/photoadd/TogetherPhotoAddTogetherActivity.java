/*
 * Lets the user choose which photos of a together content to leave out, keeping the choice as
 * image ids in the exclude list of the PhotoAddManager singleton. onCreate backs up that list,
 * reads the owner group, content and group ids from the manager, then builds the action bar and
 * the grid and attaches a TogetherDetailItemFetcher shared through ItemFetchManager. Tapping a
 * cell toggles its id in the exclude list while always leaving at least one photo. Check-all
 * either clears the list or loads every page and excludes all photos but the first. The done
 * button moves the cover off an excluded photo and finishes, while back restores the backed-up
 * list.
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
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.together.TogetherDetailItemFetcher;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;

import java.util.List;

/**
 * 사진 추가(함께) > 제외할 사진 선태 화면
 */
public class TogetherPhotoAddTogetherActivity extends NDriveBaseActivity {
    private static final String TAG = TogetherPhotoAddTogetherActivity.class.getSimpleName();

    private TogetherPhotoAddTogetherAdapter imageAdapter;

    private TogetherDetailItemFetcher fetcher;
    private GridView photoGridview;
    private View editModePicAddButton;

    private int ownerGroupId;
    private long contentId;
    private int groupId;

    /**
     * No extras are passed, so PhotoAddManager must already hold the ids, cover and exclude list
     * before this screen is launched.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TogetherPhotoAddTogetherActivity.class);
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

    private void setTitleText() {
        // The title count is the fetcher's item count minus the exclusions; for example, 10 items
        // with 3 excluded shows 7.
        int selectedCount = fetcher.getItemCount() - PhotoAddManager.getInstance().getExcludeListCount();
        // The all-check mark is on only when nothing is excluded.
        boolean selectedAllPhotos = (PhotoAddManager.getInstance().getExcludeListCount() == 0) ? true : false;

        actionbar.setTitleText(R.string.photo_gnb_edit_title_with_count);
        actionbar.setCountText(selectedCount);
        actionbar.setAllCheck(selectedAllPhotos);
    }

    private void initData() {
        // The backup is taken before any change so that onBackPressed can roll this screen's edits
        // back.
        PhotoAddManager.getInstance().backupExcludeList();

        // These ids parameterize the fetcher in initItemFetcher, which is why initData runs before
        // initViews in onCreate.
        ownerGroupId = PhotoAddManager.getInstance().getOwnerGroupId();
        contentId = PhotoAddManager.getInstance().getContentId();
        groupId = PhotoAddManager.getInstance().getGroupId();
    }

    private void initItemFetcher() {
        ItemFetchManager manager = ItemFetchManager.getInstance();

        // A registered fetcher is reused but re-pointed at this content and emptied, so items from
        // an earlier content cannot appear; otherwise a new one is created and registered for
        // later screens.
        if (manager.hasFetcher(ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST)) {
            fetcher = (TogetherDetailItemFetcher) manager.getFetcher(ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST);
            fetcher.setParameter(ownerGroupId, contentId);
            fetcher.removeAll();
        } else {
            fetcher = new TogetherDetailItemFetcher(ownerGroupId, contentId);
            manager.addFetcher(ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST, fetcher);
        }

        if (fetcher != null) {
            fetcher.setCallback(onFetchCallback);
            // The spinner is shown only while nothing is loaded; onCountChange with zero,
            // onFetchComplete or onFetchError hide it.
            if (fetcher.getItemCount() <= 0) {
                showProgress();
            }
        }
        // initViews creates the adapter before calling this method, so this branch runs, and
        // setItemFetcher starts the first fetch at position 0 when the fetcher is empty.
        if (imageAdapter != null) {
            imageAdapter.setItemFetcher(fetcher);
        }
    }

    private void initViews() {
        photoGridview = (GridView) findViewById(R.id.photo_image_grid);
        imageAdapter = new TogetherPhotoAddTogetherAdapter(this);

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

    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {

        @Override
        public void onCountChange(int count) {
            // A count of zero means there is nothing to wait for, so the spinner is dismissed
            // here.
            if (count == 0) {
                hideProgress();
            }
        }

        @Override
        public void onFetchError(int errorCode, String errorMsg) {
            hideProgress();
            showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, errorCode, errorMsg);
        }

        @Override
        public void onFetchAllComplete() {
            // do nothing
        }

        @Override
        public void onFetchComplete() {
            hideProgress();
            // New items change both the grid and the selected count, so both are refreshed.
            imageAdapter.notifyDataSetChanged();
            setTitleText();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The grid position is used directly as the fetcher index, because the adapter's count
            // and items come straight from the fetcher.
            TogetherDetailContent item = fetcher.getItem(position);

            if (PhotoAddManager.getInstance().getExcludeList().contains(item.getImageId())) {
                // Long.valueOf forces the remove(Object) overload; a plain long would be taken as
                // an index by List.remove(int).
                PhotoAddManager.getInstance().getExcludeList().remove(Long.valueOf(item.getImageId()));
            } else {
                // Excluding one more must still leave a photo: with 5 items and 4 already
                // excluded, 5 <= 5 holds, so the dialog is shown instead.
                if (fetcher.getItemCount() <= PhotoAddManager.getInstance().getExcludeListCount() + 1) { // 최소 1장은 남겨야 함.
                    showDialog(DialogType.TogetherAddImageExcludeAtLeastOnePictureNeeded);
                    return;
                } else {
                    PhotoAddManager.getInstance().addExcludeImage(item.getImageId());
                }
            }
            imageAdapter.notifyDataSetChanged();
            setTitleText();
        }
    };

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();

            } else if (v.getId() == R.id.actionbar_checkall_button) {
                // When the action bar reports all checked, clearing the list counts every photo as
                // selected; otherwise every page is loaded first so that all photos can be
                // excluded.
                if (actionbar.isAllChecked()) {
                    PhotoAddManager.getInstance().clearExcludeList();
                    imageAdapter.notifyDataSetChanged();
                    setTitleText();
                } else {
                    showProgress(true);
                    fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
                        @Override
                        public void onFetchAllComplete() {
                            // The fetch-all callback is cleared at once so that it acts only for
                            // this request.
                            fetcher.setFetchAllCallback(null);

                            // Starting at 1 keeps the first photo included, so the at-least-one
                            // rule holds; with 6 items, indices 1 to 5 are excluded and the title
                            // shows 1.
                            for(int i=1; i<fetcher.getItemCount(); i++){ // 첫번째는 제외리스트에 담지 않음
                                PhotoAddManager.getInstance().addExcludeImage(fetcher.getItem(i).getImageId());
                            }
                            imageAdapter.notifyDataSetChanged();
                            hideProgress();
                            setTitleText();
                            showDialog(DialogType.TogetherAddImageExcludeAtLeastOnePictureNeeded);
                        }
                    });
                    fetcher.fetchAll(TogetherPhotoAddTogetherActivity.this);
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edit_mode_pic_add_button) { // 완료 버튼 클릭
                // If the current cover is excluded, the first included photo in fetcher order
                // becomes the new cover.
                long currentCoverId = PhotoAddManager.getInstance().getCoverId();
                List<Long> excludeList = PhotoAddManager.getInstance().getExcludeList();
                if(excludeList.contains(currentCoverId)){ // 커버사진이 제외리스트에 포함돼있으면, 커버를 다른 사진으로 변경.
                    for(int i=0; i<fetcher.getItemCount(); i++){
                        if(!excludeList.contains(fetcher.getItem(i).getImageId())){ // 첫번째로 발견되는, 제외리스트에 포함돼 있지 않은, 사진을 커버로 한다.
                            PhotoAddManager.getInstance().setCoverId(fetcher.getItem(i).getImageId());
                            break;
                        }
                    }
                }
                // Finishing here skips restoreExcludeList, so the edits are kept, unlike the back
                // path.
                finish();
            }
        }
    };

    @Override
    public void onBaseWorkDone() {
        // Once the base activity reports its work done, loading starts again from position 0.
        fetcher.fetch(TogetherPhotoAddTogetherActivity.this, 0);
    }

    @Override
    public void onBaseWorkFailed() {
        // do nothing
    }

    @Override
    public void onBackPressed() {
        // Restoring the backup before leaving discards every change made on this screen.
        PhotoAddManager.getInstance().restoreExcludeList();
        super.onBackPressed();
    }
}
