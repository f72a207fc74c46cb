/*
 * Lets the user pick which media kinds are auto uploaded and which device folders are left out,
 * and writes each change to SettingsPreferences at once. The photo and movie choices live in two
 * checkable rows mapped to a stored target code, and at least one of them must stay on. Folders
 * come from AutoUploadFolderListLoader in the background. Checked rows are included, and the ids
 * of unchecked ones are kept in excludeFolderIds and saved as a comma-joined string. initViews
 * must run before initData, because initData checks the rows and the loader callback fills the
 * list view.
 */
package com.naver.android.ndrive.ui.setting;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.loader.AutoUploadFolderListLoader;
import com.naver.android.ndrive.data.model.setting.MediaBucketData;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.widget.CheckableRelativeLayout;
import com.naver.android.ndrive.utils.CheckableUtil;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * 자동 업로드 제외 폴더 설정 Activity
  */
public class SettingAutoUploadTargetActivity extends NDriveBaseActivity {
    private static final String TAG = SettingAutoUploadTargetActivity.class.getSimpleName();

    private CheckableRelativeLayout autoUploadPhotoLayout;
    private CheckableRelativeLayout autoUploadMovieLayout;
    private ListView autoUploadFolderListView;
    /**
     * Bucket ids of the folders not to upload. The set is loaded from preferences in initData and
     * is the only source commitPreference writes from.
     */
    private HashSet<Long> excludeFolderIds;
    private SettingAutoUploadTargetFolderAdapter folderListAdapter;

    private SettingsPreferences settingsPreferences;

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.setting_phone_picture_target_activity);

        initActionBar();
        initViews();
        initData();
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.settings_auto_upload_target_title);
    }

    @Override
    public void onBaseWorkDone() {

    }

    @Override
    public void onBaseWorkFailed() {

    }

    private void initData() {
        settingsPreferences = SettingsPreferences.getInstance(this);

        String excludeFolderIdsStr = settingsPreferences.getExcludeAutoUploadFolders();
        // 자동 업로드 제외 폴더의 id list를 관리하고 있다.
        excludeFolderIds = new HashSet<Long>(SettingsUtils.getBucketIdListFromString(excludeFolderIdsStr));

        initAutoUploadTarget();
    }

    private void initViews() {
        autoUploadPhotoLayout = (CheckableRelativeLayout) findViewById(R.id.setting_picture_layout);
        autoUploadPhotoLayout.setOnClickListener(clickListener);

        autoUploadMovieLayout = (CheckableRelativeLayout) findViewById(R.id.setting_movie_layout);
        autoUploadMovieLayout.setOnClickListener(clickListener);

        autoUploadFolderListView = (ListView) findViewById(R.id.setting_folder_list);
        autoUploadFolderListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        autoUploadFolderListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Checks the rows to match the stored code: 101 checks photo only, 102 movie only and 103
     * both. Any other code leaves the rows as inflated. The method then starts loading the folder
     * list.
     */
    private void initAutoUploadTarget() {
        int autoUploadTarget = settingsPreferences.getAutoUploadTarget();

        switch (autoUploadTarget) {
            case 101 :
                autoUploadPhotoLayout.setChecked(true);
                autoUploadMovieLayout.setChecked(false);
                break;
            case 102 :
                autoUploadPhotoLayout.setChecked(false);
                autoUploadMovieLayout.setChecked(true);
                break;
            case 103 :
                autoUploadPhotoLayout.setChecked(true);
                autoUploadMovieLayout.setChecked(true);
                break;
        }

        getTargetFolderList();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.setting_picture_layout) {
                toggleAutoUploadTarget(autoUploadPhotoLayout);

            } else if (viewId == R.id.setting_movie_layout) {
                toggleAutoUploadTarget(autoUploadMovieLayout);
            }

        }
    };

    /**
     * Registers the callback under an id derived from TAG and forces a load, because the loader is
     * created directly here rather than through a LoaderManager.
     */
    private void getTargetFolderList() {
        AutoUploadFolderListLoader loader = new AutoUploadFolderListLoader(this);
        loader.registerListener(TAG.hashCode(), onLoadCompleteListener);
        loader.forceLoad();
    }

    private final Loader.OnLoadCompleteListener<ArrayList<MediaBucketData>> onLoadCompleteListener = new Loader.OnLoadCompleteListener<ArrayList<MediaBucketData>>() {
        @Override
        public void onLoadComplete(Loader<ArrayList<MediaBucketData>> loader, ArrayList<MediaBucketData> data) {
            // LinkedHashSet을 이용하여 순서를 유지한 채 중복을 제거한다.
            LinkedHashSet<MediaBucketData> hashSet = new LinkedHashSet<MediaBucketData>(data);
            ArrayList<MediaBucketData> folders = new ArrayList<MediaBucketData>(hashSet);

            // The copied list is never null, so only its size matters. When the device reports no
            // folders, the stored exclude list is reset to an empty string.
            if (folders != null && folders.size() > 0) {
                setFolderListView(folders);
                setCheckedFolderItems(folders);
            } else {
                // 불러온 폴더가 없는 경우
                settingsPreferences.setExcludeAutoUploadFolders("");
            }
            // The listener removes itself after the first result, so each call to
            // getTargetFolderList delivers once.
            loader.unregisterListener(this);
        }
    };

    /**
     * Reuses the adapter when one exists. setFolders does not notify on its own, hence the
     * explicit notifyDataSetChanged.
     */
    private void setFolderListView(ArrayList<MediaBucketData> folders) {
        if (folderListAdapter == null) {
            folderListAdapter = new SettingAutoUploadTargetFolderAdapter(this, folders);
            autoUploadFolderListView.setAdapter(folderListAdapter);
        } else {
            folderListAdapter.setFolders(folders);
            folderListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * SharedPreference에 해당 bucketId가 없으면 checkedItem으로 만든다.
     */
    private void setCheckedFolderItems(ArrayList<MediaBucketData> folders) {
        // List positions line up with the adapter because the same list is given to both. Example:
        // with folders of ids 5 and 7 and an exclude set of {7}, only position 0 is checked.
        for (int i = 0; i < folders.size(); i++) {
            if (!excludeFolderIds.contains(folders.get(i).getBucketId())) {
                autoUploadFolderListView.setItemChecked(i, true);
            }
        }
    }

    /**
     * Rewrites the whole exclude list each time, with every id followed by a comma in HashSet
     * order. The set {5, 7} may be stored as "5,7,", and an empty set as an empty string.
     */
    private void commitPreference() {
        StringBuilder sb = new StringBuilder();
        for (long bucketId : excludeFolderIds) {
            sb.append(bucketId).append(",");
        }
        settingsPreferences.setExcludeAutoUploadFolders(sb.toString());
    }

    /**
     * In multiple choice mode the ListView has already flipped the tapped row before this runs, so
     * the checked state read here is the new one.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A count below one means the tap just unchecked the last folder. That row is checked
            // again and the exclude set is left as it was.
            if (getCheckedItemCount() < 1) {
                // 하나의 폴더는 반드시 체크되어야 한다.
                autoUploadFolderListView.setItemChecked(position, true);
                showDialog(DialogType.MinOneOverAlert);
            } else {
                // 최소 한개이상의 폴더가 선택되어 있음
                MediaBucketData bucketData = folderListAdapter.getItem(position);
                if (bucketData != null) {
                    long currentBucketId = bucketData.getBucketId();
                    if (autoUploadFolderListView.isItemChecked(position)) {
                        // 제외 목록에서 제거한다.
                        excludeFolderIds.remove(currentBucketId);
                    } else {
                        // 제외 목록에 추가한다.
                        excludeFolderIds.add(currentBucketId);
                    }
                    commitPreference();
                }
            }
        }
    };

    private int getCheckedItemCount() {
        return autoUploadFolderListView.getCheckedItemCount();
    }

    /**
     * Flips the tapped row first, then validates. If both rows end up unchecked, the warning is
     * shown and the same row is checked again, leaving the stored target alone. Otherwise the code
     * is derived from the new state: with only photo checked, a movie tap leaves both checked and
     * stores 103.
     */
    private void toggleAutoUploadTarget(Checkable checkable) {
        checkable.toggle();
        if (CheckableUtil.isAllUnChecked(autoUploadPhotoLayout, autoUploadMovieLayout)) {
            // 사진/동영상이 모두 체크 해제가 되었다면 경고창 표시
            showDialog(DialogType.MinOneOverAlert);
            CheckableUtil.setChecked(true, checkable);
        } else {
            // 설정값이 변경됨
            // 모두 체크되었다면 동영상 & 사진
            // 사진만 체크되었다면 사진
            // 동영상만 체크되어있다면 동영상
            if (CheckableUtil.isAllChecked(autoUploadPhotoLayout, autoUploadMovieLayout)) {
                AceHelper.nClick(SettingAutoUploadActivity.class.getSimpleName(), "set", "cntall", null);
                settingsPreferences.setAutoUploadTarget(103);
            } else if (autoUploadPhotoLayout.isChecked()) {
                AceHelper.nClick(SettingAutoUploadActivity.class.getSimpleName(), "set", "cntpho", null);
                settingsPreferences.setAutoUploadTarget(101);
            } else if (autoUploadMovieLayout.isChecked()) {
                AceHelper.nClick(SettingAutoUploadActivity.class.getSimpleName(), "set", "cntvid", null);
                settingsPreferences.setAutoUploadTarget(102);
            }

            SettingsUtils.printAutoUploadPrefInNelo(this);
        }
    }


}
