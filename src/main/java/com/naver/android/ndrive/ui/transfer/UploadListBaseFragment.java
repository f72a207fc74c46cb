/*
 * Shows the upload queue stored in the local transfer database as a pinned-section list with
 * pull-to-refresh, and lets the user retry, cancel, rename or overwrite individual uploads. Every
 * load runs a TransferListLoader whose completion listener hides progress, stops the refresh
 * spinner, binds the adapter and notifies the host through OnUploadListListener. Row actions and
 * dialogs write to the database through TransferDAO asynchronously, and their callbacks send retry
 * or cancel intents to TransferService carrying only the row id. Before a batch upload,
 * prepareUpload splits uncompleted rows into protected and duplicated lists; a chain of overwrite
 * dialogs then works through them head-first, protected items before duplicated ones, and ends in
 * the subclass's startUpload. Subclasses provide uploadMode, the counters and the start, pause and
 * cancel controls.
 */
package com.naver.android.ndrive.ui.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.database.DatabaseListener;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveBaseFragment;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.transfer.UploadItemFetcher;
import com.naver.android.ndrive.data.loader.TransferListLoader;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.Property;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.transfer.helper.TransferItemManager;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.dialog.OverwriteConfirmDialog;
import com.naver.android.ndrive.ui.folder.GroupFolderActivity;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.naver.android.ndrive.ui.folder.SharedFolderActivity;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.PinnedSectionListView;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public abstract class UploadListBaseFragment extends NDriveBaseFragment {
    private static final String TAG = UploadListBaseFragment.class.getSimpleName();

    /**
     * The fragment never assigns this itself; it is read for the adapter, the loader, the progress
     * key and every DAO query, so the adapter keeps whatever value it holds at the first onResume.
     */
    protected int uploadMode;
    /**
     * Of these counters only successCount is written here, reset by removeCompletedList when
     * remainCount is zero; subclasses maintain the rest.
     */
    protected int remainCount = 0;
    protected int totalCount = 0;
    protected int successCount = 0;
    protected int cancelCount = 0;

    protected PinnedSectionListView listView;
    protected UploadListAdapter adapter;

    protected View emptyView;
    protected Button emptyButton;

    /**
     * Both lists are rebuilt by prepareUpload and stay null until its query completes; element 0
     * is always the item the open overwrite dialog describes, and each handler removes it or
     * clears the list before showing the next dialog.
     */
    private ArrayList<TransferItem> protectedList;
    private ArrayList<TransferItem> duplicatedList;
    /**
     * Holds the last overwrite dialog shown, so onDialogClick can read its apply-to-all checkbox.
     */
    private OverwriteConfirmDialog overwriteConfirmDialog;
    private CustomSwipeRefreshLayout refreshLayout;
    protected OnUploadListListener onUploadListListener;

    /**
     * The spinner is already showing during a pull, so loadUploadList skips its own progress
     * indicator in this case.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadUploadList();
        }
    };

    /**
     * Target of the debounced reloadUploadList; it runs the same loader as loadUploadList but
     * never shows a progress indicator, and does nothing once detached or before the adapter
     * exists.
     */
    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null || adapter == null) {
                return;
            }

            // A new loader is built for every load and driven by hand with registerListener and
            // forceLoad rather than through a LoaderManager.
            TransferListLoader loader = new TransferListLoader(getActivity(), uploadMode, adapter.getItemManager());
            loader.registerListener(0, loadCompleteListener);
            loader.forceLoad();
        }
    };

    private Loader.OnLoadCompleteListener<ArrayList<TransferItemManager.SectionItem>> loadCompleteListener = new Loader.OnLoadCompleteListener<ArrayList<TransferItemManager.SectionItem>>() {
        @Override
        public void onLoadComplete(Loader<ArrayList<TransferItemManager.SectionItem>> loader, ArrayList<TransferItemManager.SectionItem> data) {
            // Unregistering makes each loader one-shot; the shared listener is registered again on
            // the next load, so it never hears from an old loader.
            loader.unregisterListener(this);
            // The progress key is uploadMode as a string, the same key loadUploadList passes to
            // showProgress.
            hideProgress(Integer.toString(uploadMode));
            refreshLayout.setRefreshing(false);
            // The first result also attaches the adapter and empty view to the list; later results
            // only replace the items.
            setAdapter(data);
            if (onUploadListListener != null) {
                onUploadListListener.onChangeStatus();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_list_fragment, container, false);

        refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setEnabled(true);

        listView = (PinnedSectionListView) view.findViewById(R.id.upload_list);
        listView.setShadowVisible(false);
        // Rows are dispatched by section item type; a null item or any other type is ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TransferItemManager.SectionItem item = adapter.getItem(position);
                if (item == null) {
                    return;
                }

                switch (item.getType()) {
                    case 0: // file item
                        executeItem(position, item);
                        break;
                    case 1: // folder section
                        executeSection(position, item);
                        break;
                }
            }
        });

        // Pull-to-refresh is allowed only when the list sits at its very top, so a downward swipe
        // inside the list scrolls it instead of refreshing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // nothing to do
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no rows nothing changes, so refresh keeps its last state, which starts
                // enabled from onCreateView.
                if (view != null && view.getCount() > 0) {
                    boolean isFirstVisibleItem = view.getFirstVisiblePosition() == 0;
                    // When no child is laid out yet the first row counts as at the top.
                    boolean isTopOfFirstItem = true;
                    if (view.getChildAt(0) != null) {
                        // Example: scrolled 10 px into the first row with 8 px padding, the child
                        // top is -2, not 8, so refresh is disabled.
                        isTopOfFirstItem = view.getChildAt(0).getTop() == view.getPaddingTop();
                    }

                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(isFirstVisibleItem && isTopOfFirstItem);
                    }
                }
            }
        });

        emptyView = view.findViewById(R.id.upload_list_empty_layout);

        emptyButton = (Button) view.findViewById(R.id.upload_list_empty_button);
        // Only the Naver configuration wires the empty-state button to open the upload picker;
        // other configurations hide both the button and its description.
        if (NDriveConfig.isNaver()) {
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), UploadGateActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an UploadGateActivity already in the back
                    // stack instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        } else {
            TextView emptyDescription = (TextView) view.findViewById(R.id.upload_list_empty_desc);
            emptyDescription.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the callback only causes a logged error; the listener
        // then stays unset and the load callback skips notifying.
        try {
            onUploadListListener = (OnUploadListListener) activity;
        } catch (ClassCastException e) {
            NLog.e(TAG, e, e.toString());
        }
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initAdapterIfNeeded();
        loadUploadList();
        NotificationUtils.cancelNotification(getActivity(), NotificationUtils.NotificationGroupID.UPLOAD);
    }

    /**
     * Creating the adapter here, not in onCreateView, means it exists only after the first resume;
     * loads before that are ignored because every load checks for it.
     */
    private void initAdapterIfNeeded() {
        if (adapter == null) {
            adapter = new UploadListAdapter(getActivity(), uploadMode);
            adapter.setOnUploadListAdapterListener(new UploadListAdapter.OnUploadListAdapterListener() {
                @Override
                public void onButtonClick(View view, final TransferItem item) {
                    // Retry goes through the duplicate check so protected or duplicated items get
                    // the rename dialog first; cancel acts on the row id.
                    if (view.getId() == R.id.upload_list_transfer_retry_button) {
                        AceHelper.nClick(TAG, "upt", "retry", null);
                        checkDuplicateBeforeRetry(item);
                    } else if (view.getId() == R.id.upload_list_cancel_button) {
                        AceHelper.nClick(TAG, "upt", "cancel", null);
                        cancelUpload(item._id);
                    }
                }
            });
        }
    }

    /**
     * Removing the pending message before posting makes bursts collapse: calls at 0, 200 and 400
     * ms produce a single load at 900 ms, 500 ms after the last call.
     */
    protected void reloadUploadList() {
        if (getActivity() != null && adapter != null) {
            reloadHandler.removeMessages(0);
            reloadHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    private void loadUploadList() {
        if (getActivity() != null && adapter != null) {
            // Progress is shown only for loads not started by a pull, so the two indicators never
            // appear together.
            if (!refreshLayout.isRefreshing()) {
                showProgress(Integer.toString(uploadMode), true);
            }
            TransferListLoader loader = new TransferListLoader(getActivity(), uploadMode, adapter.getItemManager());
            loader.registerListener(0, loadCompleteListener);
            loader.forceLoad();
        }
    }

    /**
     * The adapter and empty view are attached together on the first result, so an empty result
     * shows emptyView instead of a blank list.
     */
    private void setAdapter(ArrayList<TransferItemManager.SectionItem> items) {
        if (adapter != null) {
            if (listView != null && listView.getAdapter() == null) {
                listView.setAdapter(adapter);
                listView.setEmptyView(emptyView);
            }
            adapter.setItems(items);
        }
    }

    /**
     * Counts and controls supplied by each subclass for its own upload mode.
     */
    protected abstract int getTotalCount();

    protected abstract int getRemainCount();

    protected abstract int getSuccessCount();

    protected abstract int getCancelCount();

    protected abstract void toggleUpload();

    protected abstract boolean isPause();

    protected abstract void startUpload();

    protected abstract void cancelUpload();

    /**
     * Rows with error code 7 or 9 go through the rename-or-overwrite dialog; any other error code
     * retries at once.
     */
    protected void checkDuplicateBeforeRetry(final TransferItem item) {

        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getActivity());
        // When the network check fails, the mobile network dialog is shown and, on its click, the
        // same branch by error code runs as in the available case.
        if (isTransferNetworkAvailable) {
            switch (item.error_code) {
                case 7: // protected file
                case 9: // duplicated file
                    showSingleOverwriteConfirmDialog(item);
                    break;
                default:
                    singleRetryUpload(item);
                    break;
            }
        } else {
            SettingsUtils.showMobileNetworkDialog((BaseActivity) getActivity(), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (item.error_code) {
                        case 7:
                        case 9:
                            showSingleOverwriteConfirmDialog(item);
                            break;
                        default:
                            singleRetryUpload(item);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Only the row id reaches the service, so any change to the row must be written before this
     * runs, which is why the dialog handlers call it from DAO callbacks.
     */
    private void singleRetryUpload(TransferItem item) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), TransferService.class);
            intent.setAction("com.naver.android.ndrive.RETRY_ID");
            intent.putExtra("com.naver.android.ndrive._ID", item._id);
            getActivity().startService(intent);
        }
    }

    /**
     * Offers two ways out of a name clash: keep the name and overwrite, or type a new base name;
     * the extension is kept apart so only the base name is editable.
     */
    private void showSingleOverwriteConfirmDialog(final TransferItem item) {
        // Example: "photo.jpg" gives base "photo" and extension "jpg".
        final String filename = FilenameUtils.getBaseName(item.filename);
        final String extension = FilenameUtils.getExtension(item.filename);

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(filename);
        // Puts the cursor after the name so typing appends to it.
        input.setSelection(filename.length());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_single_overwrite_confirm);
        builder.setView(input);
        // This dialog is only reached for codes 7 and 9, and the message names which case applies.
        if (item.error_code == 9) {
            builder.setMessage(R.string.dialog_message_single_overwrite_confirm_duplicated);
        } else if (item.error_code == 7) {
            builder.setMessage(R.string.dialog_message_single_overwrite_confirm_protected);
        }

        builder.setPositiveButton(R.string.dialog_button_single_overwrite_confirm_possitive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AceHelper.nClick(TAG, "its", "saveas", null);
                // Flags the row for overwrite and retries only if the update changed at least one
                // row.
                TransferDAO.updateOverwrite(getActivity(), item._id, new DatabaseListener() {
                    @Override
                    public void onUpdateComplete(long result) {
                        if (result > 0) {
                            singleRetryUpload(item);
                        }
                    }
                });
            }
        });
        builder.setNeutralButton(R.string.dialog_button_single_overwrite_confirm_neutral, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AceHelper.nClick(TAG, "its", "overlay", null);
                // Example: input "photo2" with extension "jpg" gives "photo2.jpg"; with no
                // extension no trailing dot is added, so "README" stays "README".
                final String newFilename = input.getText().toString() + (StringUtils.isEmpty(extension) ? "" : "." + extension);
                // The new name is placed in the directory of the old full path, e.g.
                // "/docs/photo.jpg" becomes "/docs/photo2.jpg".
                final String newFullpath = FilenameUtils.getFullPath(item.full_path) + newFilename;

                ContentValues values = new ContentValues();
                values.put("full_path", newFullpath);
                values.put("filename", newFilename);
                // sub_path is renamed the same way, keeping its own directory part.
                values.put("sub_path", FilenameUtils.getFullPath(item.sub_path) + newFilename);

                // The retry is sent whatever the update result, then the in-memory item gets the
                // new filename and full path so the row shows them without a reload.
                TransferDAO.updateById(getActivity(), item._id, values, new DatabaseListener() {
                    @Override
                    public void onUpdateComplete(long result) {
                        singleRetryUpload(item);
                        TransferItem changedItem = adapter.getItemManager().getItem(item._id);
                        if (changedItem != null) {
                            changedItem.filename = newFilename;
                            changedItem.full_path = newFullpath;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AceHelper.nClick(TAG, "its", "saveascancel", null);
            }
        });

        final AlertDialog dialog = builder.create();
        // The dialog's buttons exist only once it is shown, so the neutral button is disabled
        // here; the text starts equal to the original name, which is the overwrite case.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
            }
        });

        // Exactly one of overwrite and save-as is enabled: overwrite while the text equals the
        // original base name, save-as once it differs.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Button overwriteButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button anotherNameButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

                if (!StringUtils.equals(s.toString(), filename)) {
                    overwriteButton.setEnabled(false);
                    anotherNameButton.setEnabled(true);
                } else {
                    overwriteButton.setEnabled(true);
                    anotherNameButton.setEnabled(false);
                }

                // An empty name also disables save-as, so with empty text neither button is
                // enabled.
                if (StringUtils.isEmpty(s.toString())) {
                    anotherNameButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();
    }

    /**
     * A row with status 6 gets status 4 before the service cancel; any other row is marked
     * deleted, cancelled and followed by a reload so it leaves the list.
     */
    protected void cancelUpload(final long id) {
        if (getActivity() == null || adapter == null) {
            return;
        }

        // The item is looked up in the adapter's manager; an id not found there takes the deleted
        // branch.
        TransferItem item = adapter.getItemManager().getItem(id);
        if (item != null && item.status == 6) {
            ContentValues values = new ContentValues();
            values.put("status", 4);
            TransferDAO.updateById(getActivity(), id, values, new DatabaseListener() {
                @Override
                public void onUpdateComplete(long result) {
                    cancelUploadById(id);
                }
            });
        } else {
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            TransferDAO.updateById(getActivity(), id, values, new DatabaseListener() {
                @Override
                public void onUpdateComplete(long result) {
                    cancelUploadById(id);
                    loadUploadList();
                }
            });
        }
        // This redraw runs at once, before either database update has finished.
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks TransferService to cancel the transfer with this row id; does nothing once detached.
     */
    private void cancelUploadById(long id) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), TransferService.class);
            intent.setAction("com.naver.android.ndrive.CANCEL_ID");
            intent.putExtra("com.naver.android.ndrive._ID", id);
            getActivity().startService(intent);
        }
    }

    /**
     * Shows the cancel-all confirmation only when something can be cancelled; an empty adapter
     * returns at once.
     */
    protected void cancelTransferConfirm() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        try {
            TransferItemManager manager = adapter.getItemManager();
            // Example: 2 error, 3 pending, 1 started and 0 cancel gives 6, passed to the dialog as
            // "6"; with 0 no dialog appears.
            int activeCount = manager.getErrorCount() + manager.getPendingCount() + manager.getStartCount() + manager.getCancelCount();
            if (activeCount != 0) {
                showDialog(DialogType.CancelTransferConfirm, Integer.toString(activeCount));
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    /**
     * Deletes this mode's uncompleted rows and reloads only when at least one row was removed; a
     * finishing activity skips the delete.
     */
    protected void removeUncompletedList() {
        NLog.d(TAG, "removeUncompletedList() mode=%s", uploadMode);
        if (getActivity() != null && !getActivity().isFinishing()) {
            TransferDAO.removeUncompletedList(getActivity(), uploadMode, new DatabaseListener() {
                @Override
                public void onUpdateComplete(long result) {
                    NLog.d(TAG, "mode=%s, result=%s", uploadMode, result);
                    if (result > 0) {
                        loadUploadList();
                    }
                }
            });
        }
    }

    /**
     * Deletes this mode's completed rows; the reload runs only if a row was removed.
     */
    protected void removeCompletedList() {
        NLog.d(TAG, "removeCompletedList() mode=%s", uploadMode);
        if (getActivity() != null) {
            TransferDAO.removeCompletedList(getActivity(), uploadMode, new DatabaseListener() {
                @Override
                public void onUpdateComplete(long result) {
                    NLog.d(TAG, "mode=%s, result=%s", uploadMode, result);
                    if (result > 0) {
                        // With nothing left to upload the success count restarts, e.g. remainCount
                        // 0 and successCount 5 leaves successCount 0.
                        if (remainCount == 0) {
                            successCount = 0;
                        }
                        loadUploadList();
                    }
                }
            });
        }
    }

    /**
     * Starts the pre-upload check: reads this mode's uncompleted rows off the main flow and, in
     * the callback, either opens the first overwrite dialog or starts the upload directly.
     */
    protected void prepareUpload() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        TransferDAO.selectUnCompleteList(getActivity(), uploadMode, new DatabaseListener() {
            @Override
            public void onQueryComplete(Cursor cursor) {
                try {
                    protectedList = new ArrayList<TransferItem>();
                    duplicatedList = new ArrayList<TransferItem>();

                    // Rows with other error codes are not collected; they go ahead when
                    // startUpload runs.
                    ArrayList<TransferItem> list = TransferHelper.convertCursorToTransferList(cursor);
                    for (TransferItem item : list) {
                        if (item.error_code == 7) {
                            protectedList.add(item);
                        } else if (item.error_code == 9) {
                            duplicatedList.add(item);
                        }
                    }

                    // Protected files are handled before duplicated ones, and startUpload runs at
                    // once only when neither list has entries.
                    if (protectedList.size() > 0) {
                        showProtectDialog();
                    } else if (duplicatedList.size() > 0) {
                        showDuplicateDialog();
                    } else {
                        startUpload();
                    }
                } catch (Exception e) {
                    NLog.e(TAG, e, e.toString());
                } finally {
                    // The cursor is closed in finally so it is released on the exception path too.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Describes the head protected item: the "new" line uses the error_duplicated modified time
     * and size, the "old" line the local file's modified time and _size.
     */
    private void showProtectDialog() {
        if (protectedList.isEmpty()) {
            return;
        }
        TransferItem item = protectedList.get(0);
        if (item != null) {
            overwriteConfirmDialog = OverwriteConfirmDialog.newInstance(DialogType.ProtectedFileOverwriteConfirm);
            overwriteConfirmDialog.setName(getString(R.string.overwrite_confirm_file_name, item.filename));
            String strDate = DateConverter.getDefaultDateTimeFromNDrive(item.error_duplicated_last_modified);
            String strFileSize = SpaceUtils.getReadableFileSize(item.error_duplicated_content_length);
            overwriteConfirmDialog.setNewFileInfo(getString(R.string.overwrite_confirm_new_name, strDate, strFileSize));

            strDate = DateConverter.getDefaultDate(new File(item._data).lastModified());
            strFileSize = SpaceUtils.getReadableFileSize(item._size);
            overwriteConfirmDialog.setOrgFileInfo(getString(R.string.overwrite_confirm_old_name, strDate, strFileSize));

            // The apply-to-all checkbox shows only when more than one item remains, e.g. with 3
            // left it is visible, for the last one hidden.
            overwriteConfirmDialog.setAllCheckVisibility(protectedList.size() > 1 ? View.VISIBLE : View.GONE);
            overwriteConfirmDialog.show(getFragmentManager(), TAG);
        }
    }

    /**
     * Same as showProtectDialog for the head duplicated item; only the dialog type differs, which
     * routes its click to the duplicate branch of onDialogClick.
     */
    private void showDuplicateDialog() {
        if (duplicatedList.isEmpty()) {
            return;
        }
        TransferItem item = duplicatedList.get(0);
        if (item != null) {
            overwriteConfirmDialog = OverwriteConfirmDialog.newInstance(DialogType.DuplicateFileOverwriteConfirm);
            overwriteConfirmDialog.setName(getString(R.string.overwrite_confirm_file_name, item.filename));
            String strDate = DateConverter.getDefaultDateTimeFromNDrive(item.error_duplicated_last_modified);
            String strFileSize = SpaceUtils.getReadableFileSize(item.error_duplicated_content_length);
            overwriteConfirmDialog.setNewFileInfo(getString(R.string.overwrite_confirm_new_name, strDate, strFileSize));

            strDate = DateConverter.getDefaultDate(new File(item._data).lastModified());
            strFileSize = SpaceUtils.getReadableFileSize(item._size);
            overwriteConfirmDialog.setOrgFileInfo(getString(R.string.overwrite_confirm_old_name, strDate, strFileSize));

            overwriteConfirmDialog.setAllCheckVisibility(duplicatedList.size() > 1 ? View.VISIBLE : View.GONE);
            overwriteConfirmDialog.show(getFragmentManager(), TAG);
        }
    }

    @Override
    public void onDialogClick(DialogType type, int id) {
        NLog.d(TAG, "%s.onDialogClick() type=%s", getClass().getSimpleName(), type);

        switch (type) {
            case ProtectedFileOverwriteConfirm: {
                if (protectedList.isEmpty()) {
                    return;
                }
                TransferItem item = protectedList.get(0);
                if (id == R.string.dialog_button_yes) {
                    if (overwriteConfirmDialog.isAllChecked()) {
                        protectFileAllUpload(item);
                    } else {
                        protectFileUpload(item);
                    }
                } else if (id == R.string.dialog_button_no) {
                    if (overwriteConfirmDialog.isAllChecked()) {
                        protectFileAllCancel(item);
                    } else {
                        protectFileCancel(item);
                    }
                }
                break;
            }
            case DuplicateFileOverwriteConfirm: {
                if (duplicatedList.isEmpty()) {
                    return;
                }
                TransferItem item = duplicatedList.get(0);
                if (id == R.string.dialog_button_yes) {
                    if (overwriteConfirmDialog.isAllChecked()) {
                        duplicateFileAllUpload(item);
                    } else {
                        duplicateFileUpload(item);
                    }
                } else if (id == R.string.dialog_button_no) {
                    if (overwriteConfirmDialog.isAllChecked()) {
                        duplicateFileAllCancel(item);
                    } else {
                        duplicateFileCancel(item);
                    }
                }
                break;
            }
            case CancelTransferConfirm: {
                // Confirming cancel-all stops the subclass's running uploads, then deletes this
                // mode's uncompleted rows.
                if (id == R.string.dialog_button_yes) {
                    cancelUpload();
                    removeUncompletedList();
                }
                break;
            }
            default:
                super.onDialogClick(type, id);
                break;
        }
    }

    /**
     * Flags one protected row for overwrite, then advances the chain: next protected item, else
     * first duplicated item, else startUpload; the update result is not checked.
     */
    private void protectFileUpload(final TransferItem item) {
        if (getActivity() != null) {
            TransferDAO.updateOverwrite(getActivity(), item._id, new DatabaseListener() {
                @Override
                public void onUpdateComplete(long result) {
                    // The head is removed only in the callback, so the list still matches the open
                    // dialog while the update runs.
                    protectedList.remove(0);
                    if (protectedList.size() > 0) {
                        showProtectDialog();
                    } else if (duplicatedList.size() > 0) {
                        showDuplicateDialog();
                    } else {
                        startUpload();
                    }
                }
            });
        }
    }

    /**
     * Flags every row with this error code for overwrite, empties the protected list and moves on
     * to duplicates or startUpload.
     */
    private void protectFileAllUpload(final TransferItem item) {
        if (getActivity() != null) {
            TransferDAO.updateAllOverwrite(getActivity(), item.error_code, new DatabaseListener() {
                @Override
                public void onUpdateComplete(long result) {
                    protectedList.clear();
                    if (duplicatedList.size() > 0) {
                        showDuplicateDialog();
                    } else {
                        startUpload();
                    }
                }
            });
        }
    }

    /**
     * Removes every row with this error code, empties the protected list and moves on to
     * duplicates or startUpload.
     */
    private void protectFileAllCancel(TransferItem item) {
        TransferDAO.removeErrorCode(getActivity(), item.error_code, new DatabaseListener() {
            @Override
            public void onUpdateComplete(long result) {
                protectedList.clear();
                if (duplicatedList.size() > 0) {
                    showDuplicateDialog();
                } else {
                    startUpload();
                }
            }
        });
    }

    /**
     * Removes the one protected row, advances the chain as protectFileUpload does, then reloads so
     * the removed row leaves the list.
     */
    private void protectFileCancel(final TransferItem item) {
        if (getActivity() != null) {
            TransferDAO.removeById(getActivity(), item._id, new DatabaseListener() {
                @Override
                public void onUpdateComplete(long result) {
                    protectedList.remove(0);
                    if (protectedList.size() > 0) {
                        showProtectDialog();
                    } else if (duplicatedList.size() > 0) {
                        showDuplicateDialog();
                    } else {
                        startUpload();
                    }
                    loadUploadList();
                }
            });
        }
    }

    /**
     * Flags every row with this error code for overwrite; protected items are already done at this
     * point, so the chain ends in startUpload.
     */
    private void duplicateFileAllUpload(final TransferItem item) {
        if (getActivity() != null) {
            TransferDAO.updateAllOverwrite(getActivity(), item.error_code, new DatabaseListener() {
                @Override
                public void onUpdateComplete(long result) {
                    duplicatedList.clear();
                    startUpload();
                }
            });
        }
    }

    /**
     * Flags the head duplicated row for overwrite, pops it, and shows the next duplicate or starts
     * the upload.
     */
    private void duplicateFileUpload(final TransferItem item) {
        if (getActivity() != null) {
            TransferDAO.updateOverwrite(getActivity(), item._id, new DatabaseListener() {
                @Override
                public void onUpdateComplete(long result) {
                    duplicatedList.remove(0);
                    if (duplicatedList.size() > 0) {
                        showDuplicateDialog();
                    } else {
                        startUpload();
                    }
                }
            });
        }
    }

    /**
     * Removes every row with this error code, empties the list and starts the upload.
     */
    private void duplicateFileAllCancel(final TransferItem item) {
        if (getActivity() != null) {
            TransferDAO.removeErrorCode(getActivity(), item.error_code, new DatabaseListener() {
                @Override
                public void onUpdateComplete(long result) {
                    duplicatedList.clear();
                    startUpload();
                }
            });
        }
    }

    /**
     * Removes the head duplicated row, shows the next one or starts the upload, then reloads so
     * the row leaves the list.
     */
    private void duplicateFileCancel(final TransferItem item) {
        if (getActivity() != null) {
            TransferDAO.removeById(getActivity(), item._id, new DatabaseListener() {
                @Override
                public void onUpdateComplete(long result) {
                    duplicatedList.remove(0);

                    if (duplicatedList.size() > 0) {
                        showDuplicateDialog();
                    } else {
                        startUpload();
                    }
                    loadUploadList();
                }
            });
        }
    }

    /**
     * Returns false only for mode 3 when the auto-upload network check fails, or for mode 2 when
     * the transfer network check fails; any other mode returns true.
     */
    protected boolean isUploadAvailable(int uploadMode) {
        boolean isAutoUploadAndNetworkAvailable = TransferHelper.isAutoUploadAndNetworkAvailable(getActivity().getApplicationContext());
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getActivity().getApplicationContext());
        // Example: mode 2 with no usable network gives !(true && true), so false; the same network
        // state in mode 3 depends only on the auto-upload check.
        return !(uploadMode == 3 && !isAutoUploadAndNetworkAvailable)
                && !(uploadMode == 2 && !isTransferNetworkAvailable);
    }

    /**
     * Service progress events are forwarded to the adapter and dropped while it is not yet
     * created.
     */
    protected void notifyStart(long id) {
        if (adapter != null) {
            adapter.notifyStart(id);
        }
    }

    protected void notifySuccess(long id, long endTime) {
        if (adapter != null) {
            adapter.notifySuccess(id, endTime);
        }
    }

    protected void notifyError(long id, int error) {
        if (adapter != null) {
            adapter.notifyError(id, error);
        }
    }

    protected void notifyCanceled(long id) {
        if (adapter != null) {
            adapter.notifyCanceled(id);
        }
    }

    protected void notifyProgress(long id, long transferred, long speed) {
        if (adapter != null) {
            adapter.notifyProgress(id, transferred, speed);
        }
    }

    /**
     * Returns null until the first onResume has created the adapter.
     */
    public TransferItemManager getItemManager() {
        return adapter != null ? adapter.getItemManager() : null;
    }

    /**
     * Sends only a status request to TransferService and needs an attached activity, since
     * getActivity is used directly.
     */
    protected void getTransferStatus() {
        Intent intent = new Intent(getActivity(), TransferService.class);
        intent.setAction("com.naver.android.ndrive.GET_TRANSFER_STATUS");
        getActivity().startService(intent);
    }

    /**
     * Folder(Section) Item Click ( Go Folder )
     */
    protected void executeSection(int position, TransferItemManager.SectionItem item) {
        // Opens the folder holding the uploaded item in a new cleared task: personal items by
        // full_path, shared items by sub_path with the share and owner details.
        TransferItem mediaData = item.getMediaData();

        if (mediaData.is_shared == 0) {
            Intent intent = new Intent(getActivity(), MyFolderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // getFullPath keeps the directory with its trailing slash, e.g. "/docs/a.txt" gives
            // "/docs/".
            intent.putExtra("path", FilenameUtils.getFullPath(mediaData.full_path));
            intent.putExtra("root_path", "/");
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            // An owner id containing "@" opens the group folder screen; any other shared owner
            // opens the shared folder screen.
            if (mediaData.owner_id.contains("@")) {
                intent.setClass(getActivity(), GroupFolderActivity.class);
            } else {
                intent.setClass(getActivity(), SharedFolderActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("path", FilenameUtils.getFullPath(mediaData.sub_path));
            intent.putExtra("share_no", mediaData.share_no);
            intent.putExtra("owner_id", mediaData.owner_id);
            intent.putExtra("owner_idx", Long.toString(mediaData.owner_idx));
            intent.putExtra("owner_idc", Long.toString(mediaData.owner_idc_num));
            intent.putExtra("root_path", "/");
            intent.putExtra("share_name", mediaData.folder);
            startActivity(intent);
        }
    }

    /**
     * File Item Click (Execute File)
     */
    protected void executeItem(int position, TransferItemManager.SectionItem item) {
        // Only rows with status 1 open on click; clicks on other rows do nothing.
        TransferItem media = item.getMediaData();
        if (media.status == 1) {
            requestGetProperty(position, media);
        }
    }

    /**
     * 단건 파일 조회 요청.
     */
    private void requestGetProperty(final int position, final TransferItem uploadMedia) {
        // Fetches the server properties of the uploaded file, then shows it in the photo viewer
        // when its extension is a supported image, otherwise through FileOpenHelper.
        if (getActivity() != null) {
            showProgress(true);
            HttpListener listener = new HttpListener() {
                @Override
                public void onSuccess(Object result) {
                    // Results arriving after the fragment detached are dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, result, Property.class)) {
                        Property property = (Property) result;
                        PropStat propStat = property.getPropStat();
                        if (propStat != null) {
                            // The href is overwritten from the local row; shared items also carry
                            // share and owner fields so the opened file stays in its share
                            // context.
                            if (uploadMedia.is_shared == 1) {
                                propStat.setHref(uploadMedia.sub_path);
                                propStat.setSubPath(uploadMedia.sub_path);
                                propStat.setShareNo(uploadMedia.share_no);
                                propStat.setSharedFolderName(uploadMedia.folder);
                                propStat.setOwnerId(uploadMedia.owner_id);
                                propStat.setOwnerIdc(Long.toString(uploadMedia.owner_idc_num));
                                propStat.setOwnerIdx(Long.toString(uploadMedia.owner_idx));
                            } else {
                                propStat.setHref(uploadMedia.full_path);
                            }
                            // The extension is taken from the href just set, e.g. "/pics/a.jpg"
                            // gives "jpg".
                            String ext = FilenameUtils.getExtension(propStat.getHref());
                            if (NFileUtils.isNPhotoSupportedImage(ext)) {
                                startPhotoViewerActivity(position, propStat, uploadMedia.is_shared == 1);
                            } else {
                                FileOpenHelper.open((NDriveBaseActivity) getActivity(), propStat);
                            }
                        }
                    } else {
                        // A response that arrived but failed the API check is reported with status
                        // 200 and the result body, unlike onError, which passes the real status
                        // and no body.
                        showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, result, 200);
                    }
                    hideProgress();
                }

                @Override
                public void onError(int statusCode, InputStream errorBody) {
                    hideProgress();
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
                }

                @Override
                public void onCancel() {
                    // nothing to do
                }
            };
            // Shared files are requested through the share API with owner, share number and sub
            // path; personal files are requested by full path.
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (uploadMedia.is_shared == 1) {
                params.put("ownerid", uploadMedia.owner_id); // 공유 그룹소유자 계정정보
                params.put("owneridx", uploadMedia.owner_idx);
                params.put("shareno", uploadMedia.share_no);
                params.put("subpath", uploadMedia.sub_path);
                FileActionBO.requestShareGetProperty((BaseActivity) getActivity(), params, listener);
            } else {
                params.put("orgresource", uploadMedia.full_path); // 처리할 Full 폴더명
                FileActionBO.requestGetProperty((BaseActivity) getActivity(), params, listener);
            }
        }
    }

    /**
     * Builds a one-item fetcher for the photo viewer and registers it in the ItemFetchManager
     * singleton under TRANSFER_UPLOAD; the intent carries only that type and path details, so the
     * registration must happen before startActivity.
     */
    private void startPhotoViewerActivity(int position, PropStat propStat, boolean isShared) {
        UploadItemFetcher fetcher = new UploadItemFetcher();
        fetcher.setType(ItemFetchManager.ItemType.TRANSFER_UPLOAD);
        fetcher.addFetchedItem(0, propStat);
        fetcher.setPhotoPosition(0);
        // Share details are copied into the fetcher so the viewer can read the share number, owner
        // and share name back out of it for the intent.
        if (isShared) {
            fetcher.setShareInfo(ItemFetchManager.ItemType.TRANSFER_UPLOAD, propStat.getSubPath(), propStat.getShareNo(), propStat.getSharedInfo()
                    , propStat.getSharedFolderName(), propStat.getOwner(), propStat.getOwnerId()
                    , propStat.getOwnerIdx(), propStat.getOwnerIdc(), propStat.getOwnership());
        }
        ItemFetchManager fetchManager = ItemFetchManager.getInstance();
        fetchManager.addFetcher(ItemFetchManager.ItemType.TRANSFER_UPLOAD, fetcher);

        Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
        intent.putExtra("item_type", fetcher.getType());
        if (isShared) {
            intent.putExtra("path", propStat.getSubPath());
            intent.putExtra("share_no", fetcher.getShareNo());
            intent.putExtra("owner_id", fetcher.getOwnerId());
            intent.putExtra("owner_idx", fetcher.getOwnerIdx());
            intent.putExtra("owner_idc", fetcher.getOwnerIdc());
            intent.putExtra("root_path", "/");
            intent.putExtra("share_name", fetcher.getShareName());
        } else {
            intent.putExtra("path", fetcher.getPath());
        }

        startActivity(intent);
    }

    /**
     * Replaces the listener taken from the host activity in onAttach.
     */
    public void setOnUploadListListener(OnUploadListListener onUploadListListener) {
        this.onUploadListListener = onUploadListListener;
    }

    /**
     * Called after each completed list load, whether from resume, pull, debounced reload or a list
     * change.
     */
    public interface OnUploadListListener {
        void onChangeStatus();
    }
}
