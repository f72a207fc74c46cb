/*
 * Lets a launcher create a home-screen folder shortcut. When the activity is started with the
 * create-shortcut action, it opens the folder picker. It then reads the chosen folder's path,
 * share number, owner and share fields from the picker's result. Finally it hands them to
 * ShortcutHelper, which builds the install intent that becomes this activity's result. Control
 * runs onBaseWorkDone, then startFindFolderActivity, then onActivityResult, then
 * createShortcutAndFinish. The fields live across the picker round trip, and before any result
 * arrives they hold defaults.
 */
package com.naver.android.ndrive.ui.shortcut;

import android.content.Intent;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager.ItemType;
import com.naver.android.ndrive.ui.common.FindFolderActivity;

/**
 * 
 * 폴더 단축 아이콘 생성 액티비티
 *
 */
public class MakeFolderShortcutActivity extends NDriveBaseActivity {

    private static final String TAG = MakeFolderShortcutActivity.class.getSimpleName();

    /**
     * Request code matched in onActivityResult to recognise the folder picker's reply.
     */
    private static final int REQUEST_CODE_FIND_FOLDER = 100;

    /**
     * The item type, path, share number and owner fields are filled from the picker's result. They
     * are also sent back into the picker on launch, so they always hold the last delivered result
     * or their defaults.
     */
    private ItemFetchManager.ItemType itemType;
    private String fetchPath;
    private long shareNo;
    private String ownerId;
    private String ownerIdx;
    private String ownerIdc;

    private String shareName; // sharing의 shortcut을 생성하는 경우, findFolder에서 shareName을 받아온다
    /**
     * Share state code from the picker's "share_info" extra; ShortcutHelper compares it with S, N,
     * U and X to choose the icon.
     */
    private String shareInfo;

    /**
     * Only a launch carrying the platform create-shortcut action opens the picker; any other
     * launch sets no result here.
     */
    @Override
    public void onBaseWorkDone() {
        // 폴더 선택 화면 실행
        if ("android.intent.action.CREATE_SHORTCUT".equals(getIntent().getAction())) {
            startFindFolderActivity();
        }
    }

    @Override
    public void onBaseWorkFailed() {
    }

    /**
     * Maps the current item type to the picker's browsing mode. MY_FOLDER and SHARING_ROOT_FOLDER
     * become MY_ONLY_FOLDER, and SHARED_FOLDER becomes SHARED_ONLY_FOLDER. Null or any other value
     * falls back to MY_ONLY_FOLDER, which is what the first launch gets.
     */
    private void startFindFolderActivity() {
        Intent intent = new Intent(MakeFolderShortcutActivity.this, FindFolderActivity.class);

        ItemType type;
        if (itemType == null) {
            type = ItemType.MY_ONLY_FOLDER;
        } else {
            switch (itemType) {
                case MY_FOLDER:
                case SHARING_ROOT_FOLDER:
                    type = ItemType.MY_ONLY_FOLDER;
                    break;
                case SHARED_ROOT_FOLDER:
                    type = ItemType.SHARED_ROOT_FOLDER;
                    break;
                case SHARED_FOLDER:
                    type = ItemType.SHARED_ONLY_FOLDER;
                    break;
                default:
                    type = ItemType.MY_ONLY_FOLDER;
                    break;
            }
        }
        intent.putExtra("item_type", type);
        intent.putExtra("fetch_path", fetchPath);
        intent.putExtra("share_no", shareNo);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("owner_idx", ownerIdx);
        intent.putExtra("owner_idc", ownerIdc);

        // Whatever the item type, the picker is opened in NORMAL_SHARE folder mode and SHORTCUT
        // use mode.
        intent.putExtra("folder_type", FindFolderActivity.FolderType.NORMAL_SHARE);
        intent.putExtra("use_type", FindFolderActivity.UseType.SHORTCUT);

        startActivityForResult(intent, REQUEST_CODE_FIND_FOLDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FIND_FOLDER:
                // A cancelled or empty result leaves the fields untouched, but
                // createShortcutAndFinish still runs. Without an earlier path it therefore answers
                // RESULT_CANCELED.
                if (resultCode == RESULT_OK && data != null) {
                    itemType = (ItemType) data.getSerializableExtra("item_type");
                    fetchPath = data.getStringExtra("fetch_path");
                    // A missing share number reads as 0.
                    shareNo = data.getLongExtra("share_no", 0);
                    ownerId = data.getStringExtra("owner_id");
                    ownerIdx = data.getStringExtra("owner_idx");
                    ownerIdc = data.getStringExtra("owner_idc");
                    shareName = data.getStringExtra("share_name");
                    shareInfo = data.getStringExtra("share_info");
                }
                createShortcutAndFinish();
                break;
        }
    }

    /**
     * Returns the install intent with RESULT_OK only when a non-empty path was chosen and the
     * helper produced an intent; every other case returns RESULT_CANCELED.
     */
    private void createShortcutAndFinish() {
        if (StringUtils.isNotEmpty(fetchPath)) {
            ShortcutHelper helper = new ShortcutHelper(getApplicationContext());
            helper.setInfo(fetchPath, shareInfo);
            // fetchPath doubles as the share sub path, so shared shortcuts open at the same path
            // the picker returned.
            helper.setShareInfo(fetchPath, shareNo, ownerId, ownerIdx, ownerIdc, shareName);

            Intent intent = helper.getShortcutFolderIntent();
            if (intent != null) {
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        // Reached on every branch, so the launcher always gets its answer and the activity closes.
        finish();
    }

}
