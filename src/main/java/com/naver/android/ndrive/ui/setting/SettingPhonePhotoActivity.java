/*
 * Configures automatic upload of device photos through three controls: a switch that stores
 * whether phone photo upload is enabled, a multi-choice list of MediaStore image buckets to back
 * up, and a row that picks the destination folder. A loader queries one row per bucket, and
 * getBucketList turns the cursor into MediaBucketData. setCheckedItems then restores the saved
 * bucket ids or, when none are saved, checks every bucket except screenshot ones. Each item tap
 * writes the checked buckets back to GalleryPreferences as a comma-separated id string. The folder
 * row starts FindFolderActivity with the current folder fields, and onActivityResult stores the
 * chosen folder's type, path, share number and owner fields.
 */
package com.naver.android.ndrive.ui.setting;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager.ItemType;
import com.naver.android.ndrive.data.model.setting.MediaBucketData;
import com.naver.android.ndrive.prefs.GalleryPreferences;
import com.naver.android.ndrive.ui.common.FindFolderActivity;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 기기 사진을 저장할 자동사진 업로드 폴더와 백업할 앨범을 선택할 수 있는 Activity
 */
public class SettingPhonePhotoActivity extends NDriveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = SettingPhonePhotoActivity.class.getSimpleName();

    /**
     * getBucketList reads the bucket id and display name from the rows this projection returns.
     */
    private static final String[] BUCKET_PHOTO_PROJECTION = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID, MediaStore.Files.FileColumns.DATE_MODIFIED};

    private GalleryPreferences pref;

    private Switch switchBtn;
    private LinearLayout settingLayout;
    private RelativeLayout switchLayout;
    private RelativeLayout uploadFolderSelectLayout;
    private TextView uploadFolderNameText;

    private ListView listView;
    private GalleryMediaBucketSelectAdapter adapter;

    private ItemType itemType;
    /**
     * Supplies the folder label on creation; stays at the root path when no upload path is saved.
     */
    private String uploadPath = "/";
    private String ownerId;
    private String ownerIdx;
    private String ownerIdc;
    private long shareNo;
    /**
     * Path handed to FindFolderActivity; stays null when no upload path is saved, and is replaced
     * by the picker's result.
     */
    private String fetchPath;

    private static final int REQUEST_ID_FOLDER_SELECT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.setting_phone_photo_activity);

        initActionBar();
        initViews();
        initUploadFolderData();

        // Loader id 0 is the id that onDestroy destroys.
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.settings_phone_photo_set);
    }

    private void initViews() {
        pref = GalleryPreferences.getInstance(getApplicationContext());
        switchLayout = (RelativeLayout) findViewById(R.id.setting_phone_photo_switch_layout);
        switchLayout.setOnClickListener(this);
        switchBtn = (Switch) findViewById(R.id.setting_phone_photo_switch);
        // The switch is set before its listener is attached, so this initial state neither sends a
        // click event nor writes the preference back.
        switchBtn.setChecked(pref.getPhotoPhoneEnable());
        switchBtn.setOnCheckedChangeListener(onCheckedChangeListener);
        settingLayout = (LinearLayout) findViewById(R.id.setting_phone_photo_layout);
        if (switchBtn.isChecked()) {
            settingLayout.setVisibility(View.VISIBLE);
        } else {
            settingLayout.setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(R.id.setting_phone_photo_folder_list);
        // In multiple choice mode the ListView holds each row's checked state, and onItemClick and
        // commit read it from there.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);

        uploadFolderSelectLayout = (RelativeLayout) findViewById(R.id.setting_phone_photo_folder_select_layout);
        uploadFolderSelectLayout.setOnClickListener(this);
        uploadFolderNameText = (TextView) findViewById(R.id.setting_phone_photo_selected_folder_name_text);
    }

    private void initUploadFolderData() {
        // Saved values replace the defaults only when present.
        if (StringUtils.isNotEmpty(pref.getUploadFolderPath())) {
            uploadPath = pref.getUploadFolderPath();
            fetchPath = uploadPath;
        }

        // The owner fields and share number are restored together, and only when an owner id is
        // saved; otherwise they stay null and 0.
        if (StringUtils.isNotEmpty(pref.getUploadFolderOwnerId())) {
            ownerId = pref.getUploadFolderOwnerId();
            ownerIdx = pref.getUploadFolderOwnerIdx();
            ownerIdc = pref.getUploadFolderOwnerIdc();
            shareNo = pref.getUploadFolderShareNo();
        }

        String folderType = pref.getUploadFolderType();
        folderType = convertPreversionType(folderType);

        // valueOf throws for any name that is not an ItemType constant, such as an unknown string
        // passed through unchanged by convertPreversionType, and that case falls back to
        // MY_FOLDER.
        try {
            itemType = ItemType.valueOf(folderType);
        } catch (IllegalArgumentException e) {
            itemType = ItemType.MY_FOLDER;
        }

        uploadFolderNameText.setText(NFileUtils.getLastPath(getApplicationContext(), uploadPath));
    }

    @Override
    protected void onDestroy() {
        // Releases loader 0, created in onCreate, before the base class tears down.
        getSupportLoaderManager().destroyLoader(0);
        super.onDestroy();
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            showProgress();

            // The provider wraps the selection in parentheses, so this string yields WHERE (1=1)
            // GROUP BY (bucket_id) and the query returns one row per bucket. The sort orders by
            // Max of the display name within each bucket.
            String selection = "1=1) GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;
            String sortOrder = "Max(bucket_display_name) ASC";

            return new CursorLoader(
                    getApplicationContext(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    BUCKET_PHOTO_PROJECTION, selection, null, sortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            hideProgress();

            ArrayList<MediaBucketData> bucketList = getBucketList(cursor);
            // An empty or failed load leaves the list without an adapter, so nothing is shown and
            // no checks are restored.
            if (bucketList != null && bucketList.size() > 0) {
                setAdapter(bucketList);
                setCheckedItems(bucketList, pref.getSelectedBucketIdList());
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Builds one MediaBucketData per grouped row, starting from the first row. A null or empty
     * cursor yields an empty list. A SQLiteException during the walk is logged, and the rows read
     * so far are returned. The cursor is closed in every case.
     */
    private ArrayList<MediaBucketData> getBucketList(Cursor cursor) {
        ArrayList<MediaBucketData> bucketList = new ArrayList<MediaBucketData>();

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketDisplayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                do {
                    MediaBucketData data = new MediaBucketData();
                    data.setBucketId(cursor.getLong(bucketIdIndex));
                    data.setBucketDisplayName(cursor.getString(bucketDisplayNameIndex));
                    bucketList.add(data);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            NLog.e(TAG, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bucketList;
    }

    private void setAdapter(ArrayList<MediaBucketData> bucketList) {
        // The adapter is built once, from the first non-empty list; later loads reattach it
        // unchanged.
        if (adapter == null) {
            adapter = new GalleryMediaBucketSelectAdapter(getApplicationContext(), bucketList);
        }
        listView.setAdapter(adapter);
    }

    /**
     * Checks rows by position, so bucketList must be in the same order as the rows the list shows.
     */
    private void setCheckedItems(ArrayList<MediaBucketData> bucketList, String mediaBucketIdListString) {
        if (StringUtils.isNotEmpty(mediaBucketIdListString)) {
            // Example: a saved string holding ids 12 and 34 checks exactly the rows whose bucket
            // id is 12 or 34; saved ids with no matching bucket are ignored.
            List<Long> bucketIdList = SettingsUtils.getBucketIdListFromString(mediaBucketIdListString);
            for (int i = 0; i < bucketList.size(); ++i) {
                MediaBucketData item = (MediaBucketData) bucketList.get(i);
                if (bucketIdList.contains(item.getBucketId())) {
                    listView.setItemChecked(i, true);
                }
            }
        } else {
            // With nothing saved, every bucket is checked except those named Screenshots or
            // ScreenCapture in any letter case. These default checks are not written to
            // preferences until an item is tapped.
            for (int i = 0; i < bucketList.size(); ++i) {
                MediaBucketData item = (MediaBucketData) bucketList.get(i);
                if (!"Screenshots".equalsIgnoreCase(item.getBucketDisplayName()) && !"ScreenCapture".equalsIgnoreCase(item.getBucketDisplayName())) {
                    listView.setItemChecked(i, true);
                }
            }
        }
    }

    /**
     * Maps folder type strings saved in an older format to ItemType names: share_from_folder
     * becomes SHARED_FOLDER, and root or default_folder becomes MY_FOLDER. An empty value becomes
     * MY_FOLDER, and any other string is returned unchanged.
     */
    private String convertPreversionType(String strType) {
        if (StringUtils.isEmpty(strType)) {
            strType = ItemType.MY_FOLDER.toString();
        } else if (strType.equals("root_shared_folder")) {
            strType = ItemType.SHARED_ROOT_FOLDER.toString();
        } else if (strType.equals("share_from_folder")) {
            strType = ItemType.SHARED_FOLDER.toString();
        } else if (strType.equals("share_to_folder")) {
            strType = ItemType.SHARING_ROOT_FOLDER.toString();
        } else if (strType.equals("root_works_folder")) {
            strType = ItemType.GROUP_DOMAIN_FOLDER.toString();
        } else if (strType.equals("works_folder")) {
            strType = ItemType.GROUP_FOLDER.toString();
        } else if (strType.equals("root") || strType.equals("default_folder")) {
            strType = ItemType.MY_FOLDER.toString();
        }

        return strType;
    }

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (buttonView.getId() == R.id.setting_phone_photo_switch) {
                if (isChecked) {
                    AceHelper.nClick(TAG, "set", "phoneon", null);
                    settingLayout.setVisibility(View.VISIBLE);
                } else {
                    AceHelper.nClick(TAG, "set", "phoneoff", null);
                    settingLayout.setVisibility(View.GONE);
                }
                // The enable flag is written on every change, not only when leaving the screen.
                pref.setPhotoPhoneEnable(isChecked);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_phone_photo_switch_layout) {
            // Toggling from code fires onCheckedChangeListener, so a tap on the row has the same
            // effect as a tap on the switch.
            switchBtn.toggle();
        } else if (v.getId() == R.id.setting_phone_photo_folder_select_layout) {
            startFolderSelectActivity();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (getCheckedItemCount() < 1) {
            // Re-checking that row keeps at least one bucket selected, and the stored list is left
            // as it was.
            listView.setItemChecked(position, true);
            showNoneSelectErrorDialog();
        } else {
            final SparseBooleanArray checkedArr = listView.getCheckedItemPositions();
            commit(checkedArr);
        }
    }

    private int getCheckedItemCount() {
        return listView.getCheckedItemCount();
    }

    private void showNoneSelectErrorDialog() {
        showShortToast(getString(R.string.settings_alert_one_over));
    }

    /**
     * Builds the id string from the checked positions: rows 0 and 2 holding ids 12 and 34 give the
     * string 12,34 followed by a trailing comma. A null or empty array leaves the preference
     * untouched.
     */
    private void commit(final SparseBooleanArray checkedArr) {
        if (checkedArr == null || checkedArr.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int length = listView.getCount();
        for (int i = 0; i < length; i++) {
            // get returns false for positions never toggled and for rows since unchecked, so only
            // currently checked rows are written.
            if (checkedArr.get(i)) {
                MediaBucketData data = adapter.getItem(i);
                if (data != null) {
                    sb.append(data.getBucketId());
                    sb.append(",");
                }
            }
        }
        pref.setSelectedBucketIdList(sb.toString());
    }

    /**
     * Passes the current folder fields so the picker can open there; a null itemType falls back to
     * MY_ONLY_FOLDER.
     */
    private void startFolderSelectActivity() {
        Intent intent = new Intent(this, FindFolderActivity.class);
        if (itemType == null) {
            intent.putExtra("item_type", ItemType.MY_ONLY_FOLDER);
        } else {
            intent.putExtra("item_type", itemType);
        }
        intent.putExtra("fetch_path", fetchPath);
        intent.putExtra("share_no", shareNo);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("owner_idx", ownerIdx);
        intent.putExtra("owner_idc", ownerIdc);
        intent.putExtra("folder_type", FindFolderActivity.FolderType.NORMAL);
        startActivityForResult(intent, REQUEST_ID_FOLDER_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ID_FOLDER_SELECT:
                // A cancelled pick or a missing intent leaves the previous folder and its stored
                // fields unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    itemType = (ItemType) data.getSerializableExtra("item_type");
                    fetchPath = data.getStringExtra("fetch_path");
                    // shareNo becomes 0 when the picker returns none.
                    shareNo = data.getLongExtra("share_no", 0l);
                    ownerId = data.getStringExtra("owner_id");
                    ownerIdx = data.getStringExtra("owner_idx");
                    ownerIdc = data.getStringExtra("owner_idc");

                    // All six folder fields are stored together, so initUploadFolderData restores
                    // the same folder on the next onCreate.
                    pref.setUploadFolderType(itemType.toString());
                    pref.setUploadFolderPath(fetchPath);
                    pref.setUploadFolderShareNo(shareNo);
                    pref.setUploadFolderOwnerId(ownerId);
                    pref.setUploadFolderOwnerIdx(ownerIdx);
                    pref.setUploadFolderOwnerIdc(ownerIdc);

                    // From here the label follows fetchPath, while uploadPath keeps the value it
                    // had in onCreate.
                    uploadFolderNameText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
                }
                break;
        }
    }

    @Override
    public void onBaseWorkDone() {

    }

    @Override
    public void onBaseWorkFailed() {

    }
}
