/*
 * Shows the details of one group folder on a read-only screen. onCreate reads the share number and
 * owner id and idx from the launching intent and binds the four text views. Once the base activity
 * reports its work done, onBaseWorkDone sends those three values to GroupFolderBO.requestWorksInfo
 * and fills the views from the GetWorksInfo reply. A rejected reply or an HTTP error shows an
 * error dialog, and a cancelled request closes the screen. If the base work fails, the
 * CantUseService dialog is shown and nothing is loaded.
 */
package com.naver.android.ndrive.ui.folder.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.bo.folder.GroupFolderBO;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.model.folder.group.GetWorksInfo;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.HashMap;

import static com.naver.android.ndrive.ui.dialog.ErrorDialogHelper.ServerType.NDRIVE;

/**
 * Info of a group (works) folder: its name, the space it uses, when it was made and the user's
 * role in the group, from /Works/GetWorksInfo.ndrive.
 */
public class GroupFolderInfoActivity extends NDriveBaseActivity {

    /**
     * Read from the "root_share_no" extra, and 0 when that extra is missing. It is sent as
     * "shareno" together with the owner id and idx.
     */
    private long shareNo;
    private String ownerId;
    private String ownerIdx;

    private TextView nameView;
    private TextView spaceView;
    private TextView creationDateView;
    private TextView memberTypeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature must be requested before setContentView, because Android refuses
        // window feature requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.folders_group_folder_info_activity);

        nameView = (TextView) findViewById(R.id.folders_group_name);
        spaceView = (TextView) findViewById(R.id.folders_group_space);
        creationDateView = (TextView) findViewById(R.id.folders_group_creation_date);
        memberTypeView = (TextView) findViewById(R.id.folders_group_member_type);

        Intent intent = getIntent();
        shareNo = intent.getLongExtra("root_share_no", 0L);
        ownerId = intent.getStringExtra("owner_id");
        ownerIdx = intent.getStringExtra("owner_idx");

        actionbar.initialize(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.actionbar_close_button) {
                    finish();
                }
            }
        });
        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_layout);
        actionbar.setTitleText(R.string.folders_group_info_title);
    }

    @Override
    public void onBaseWorkDone() {
        // The progress indicator shown here is hidden again on each of the three listener
        // outcomes.
        showProgress();
        HashMap<String, Object> params = new HashMap<>();
        params.put("shareno", shareNo);
        params.put("ownerid", ownerId);
        params.put("owneridx", ownerIdx);
        GroupFolderBO.requestWorksInfo(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                // Only a reply that ApiHelper accepts as a GetWorksInfo success is cast and shown.
                // Anything else goes to the error dialog with the raw response.
                if (ApiHelper.isSuccess(NDRIVE, response, GetWorksInfo.class)) {
                    GetWorksInfo info = (GetWorksInfo) response;
                    nameView.setText(info.getWorksName());
                    // Used and total space are each made readable and put into one format string,
                    // used first and total second.
                    spaceView.setText(getString(R.string.folders_group_info_space,
                            SpaceUtils.getReadableFileSize(info.getUsedSpace()), SpaceUtils.getReadableFileSize(info.getTotalSpace())));
                    creationDateView.setText(DateConverter.getDefaultDateTimeFromNDrive(info.getCreationDate()));
                    // Master and sub-master both show the master label, and every other member
                    // type shows the member label.
                    memberTypeView.setText(ItemProperties.MemberType.isMasterOrSubMaster(info.getMemberType())
                            ? R.string.folders_group_info_master : R.string.folders_group_info_member);
                } else {
                    showErrorDialog(NDRIVE, response);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                hideProgress();
                // No response body is passed here, only the HTTP status, so the dialog is chosen
                // from the status code.
                showErrorDialog(NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                // A cancelled request leaves the screen with nothing to show, so it closes.
                hideProgress();
                finish();
            }
        }, true);
    }

    @Override
    public void onBaseWorkFailed() {
        showDialog(DialogType.CantUseService);
    }
}
