/*
 * Shows a list of group storage entries with their used, total and trash sizes, and lets the user
 * empty an entry's trash. Loading starts only once the base activity reports its work done. The
 * results go to SettingWorksSizeAdapter, which calls back into onWasteClear when a row's trash
 * button is pressed. Clearing runs as a chain: fetch the trash item count, show a confirm dialog,
 * delete the recycled folder, then reload the whole list so the sizes refresh. Each request shows
 * the progress indicator first, and each of its callbacks hides it again.
 */
package com.naver.android.ndrive.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.bo.folder.GroupFolderBO;
import com.naver.android.ndrive.data.bo.settings.SpaceBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.folder.GetWorksList;
import com.naver.android.ndrive.data.model.folder.GroupProp;
import com.naver.android.ndrive.data.model.setting.WasteListCount;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.NumeralUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 네이버웍스 사용공간 화면
 * group folder API를 통해서 워크스 리스트를 받아옵니다.
 * 휴지통 비우기 전에 휴지통 카운트를 받아 확인 다이얼로그에 표시합니다.
 */
public class SettingWorksSizeActivity extends NDriveBaseActivity implements SettingWorksSizeAdapter.OnWasteClearClickListener {
    private static final String TAG = SettingWorksSizeActivity.class.getSimpleName();

    private SettingWorksSizeAdapter adapter;

    private ListView listView;

    /**
     * Only the back button id is handled, and it acts like the system back key; clicks from any
     * other action bar view are ignored.
     */
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };


    /**
     * The list request waits for the base activity's own setup to succeed; if that setup fails,
     * the screen closes instead of showing an empty list.
     */
    @Override
    public void onBaseWorkDone() {
        getWorksList();
    }

    @Override
    public void onBaseWorkFailed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView; Android rejects window
        // feature requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.setting_works_size_activity);

        initActionBar();
        initViews();
    }

    private void initActionBar() {
        this.actionbar.initialize(this, this.actionBarClickListener);
        this.actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        this.actionbar.setTitleText(R.string.settings_works_use_space_title);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.settings_works_size_listview);
    }

    /**
     * 네이버웍스 사용공간 서버통신 시작
     */
    private void getWorksList() {
        // Also called again after a successful trash delete, so the same request serves both the
        // first load and every refresh. A response counts as a success only if ApiHelper.isSuccess
        // accepts it as a GetWorksList; any other response is handed to the error dialog.
        showProgress();
        GroupFolderBO.requestWorksList(this, new HttpListener() {
            @Override
            public void onSuccess(Object dataSet) {
                hideProgress();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, dataSet, GetWorksList.class)) {
                    GetWorksList result = (GetWorksList) dataSet;
                    ArrayList<GroupProp> items = result.getGroupPropWorksList();
                    setAdapter(items);
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, dataSet);
                }
            }

            @Override
            public void onError(int code, InputStream stream) {
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, null, code);
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        }, false);
    }

    /**
     * The adapter is built on the first call and kept after that; later calls swap its list and
     * notify the ListView, so scroll position and recycled rows survive a refresh.
     * CollectionUtils.isEmpty treats a null list as empty, so a missing list also shows the empty
     * view.
     */
    private void setAdapter(ArrayList<GroupProp> list) {
        if (adapter == null) {
            adapter = new SettingWorksSizeAdapter(getApplicationContext(), this, list);
            listView.setAdapter(adapter);
        } else {
            adapter.replace(list);
            adapter.notifyDataSetChanged();
        }

        if (CollectionUtils.isEmpty(list)) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /**
     * 사용공간 리스트가 없을 때 빈 화면 표시
     */
    protected void showEmptyView() {
        // Both text views are null-checked before their text and visibility are set, and the empty
        // container is made visible afterwards.
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        if (emptyText != null) {
            emptyText.setText(R.string.folder_no_group_domain_title);
            emptyText.setVisibility(View.VISIBLE);
        }
        TextView emptyDescription = (TextView) findViewById(R.id.empty_description);
        if (emptyDescription != null) {
            emptyDescription.setText(R.string.folder_no_group_domain_description);
            emptyDescription.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }

    protected void hideEmptyView() {
        findViewById(R.id.empty).setVisibility(View.GONE);
    }

    /**
     * 각 워크스 휴지통비우기 버튼 클릭 리스너.
     * 휴지통 아이템 개수를 조회한 뒤 확인 다이얼로그를 표시
     */
    @Override
    public void onWasteClear(final GroupProp item) {
        // The owner index is sent as a string, alongside the owner id, so the server can tell
        // which entry's trash to count. The confirm dialog opens only after the count arrives
        // successfully, so a failed count never leads to a delete.
        showProgress();
        HashMap<String, Object> params = new HashMap<>();
        params.put("ownerid", item.getOwnerId());
        params.put("owneridx", String.valueOf(item.getOwnerIdx()));
        SpaceBO.requestGetWasteListCount(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object dataSet) {
                hideProgress();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, dataSet, WasteListCount.class)) {
                    WasteListCount wasteListCount = (WasteListCount) dataSet;
                    int trashCount = wasteListCount.getCount(); //휴지통에 있는 아이템 갯수
                    showWasteClearConfirmDialog(trashCount, item);
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, dataSet);
                }
            }

            @Override
            public void onError(int code, InputStream stream) {
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, null, code);
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        });
        // The stats click is logged as soon as the count request is sent, whatever its result
        // turns out to be.
        AceHelper.nClick(TAG, "set", "wtrash", null);
    }


    private void showWasteClearConfirmDialog(int trashCount, final GroupProp item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The count is passed through NumeralUtils.getMaxCount with "999+" before it goes into the
        // message text.
        builder.setMessage(getString(R.string.dialog_waste_delete_confirm_message, NumeralUtils.getMaxCount(trashCount, "999+")));
        // Back-press and outside taps cannot close the dialog, so the user has to answer yes or
        // no; the no button does nothing beyond closing it.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                doWasteDelete(item);
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Uses the same owner id and index as the count request, plus the owner's IDC number. It
     * targets the "/.recycled/" path, so the delete removes that owner's trash folder rather than
     * a single file.
     */
    private void doWasteDelete(GroupProp item) {
        showProgress();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("ownerid", item.getOwnerId());
        param.put("owneridx", String.valueOf(item.getOwnerIdx()));
        param.put("owneridcnum", String.valueOf(item.getOwnerIdc()));
        param.put("orgresource", "/.recycled/");

        FileActionBO.requestDoDelete(this, param, new HttpListener() {

            @Override
            public void onSuccess(Object dataSet) {
                hideProgress();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, dataSet, BaseNDriveResult.class)) {
                    // Reloading pulls fresh used and trash sizes from the server, so the row's
                    // trash button turns disabled once the recycled space reads zero.
                    getWorksList();
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, dataSet);
                }
            }

            @Override
            public void onError(int code, InputStream stream) {
                // An error here hides the progress and shows an error dialog. The list is not
                // reloaded.
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, null, code);
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        }, false);
    }
}
