/*
 * Adapts a sectioned list of download transfers for a pinned-section list view, drawing folder
 * header rows and per-file rows whose thumbnail, visible widgets and status text follow each
 * item's status code. Callers fill it through setItems, then report transfer events through the
 * notify* methods, which change status, progress and dates on the TransferItem held by the item
 * manager, re-add it under its id and request a redraw. All of those redraws pass through an
 * overridden notifyDataSetChanged that throttles refreshes to at most one per 500 ms. A
 * main-looper handler delivers the deferred refresh. Cancel and retry taps go to a single
 * listener.
 */
package com.naver.android.ndrive.ui.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.transfer.helper.TransferItemManager;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.thumbnail.CenterInsideOnLoadFailedImageViewTarget;
import com.naver.android.ndrive.ui.widget.PinnedSectionListView;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class DownloadListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private static final String TAG = DownloadListAdapter.class.getSimpleName();
    /**
     * Posts the deferred refresh for the throttled notifyDataSetChanged; message 0 is the only
     * message it is sent.
     */
    private final NotifyDataSetChangedHandler handler = new NotifyDataSetChangedHandler();

    /**
     * Minimum gap in milliseconds between two real list refreshes; the delay passed to
     * sendEmptyMessageDelayed is the same 500 written as a literal.
     */
    private static final int NOTIFY_DATASET_CHANGED_DELAY = 500;
    /**
     * Time of the last refresh that actually reached the list, compared against
     * NOTIFY_DATASET_CHANGED_DELAY in notifyDataSetChanged.
     */
    private long progressUpdatedTime = 0;

    private final Context context;
    private final LayoutInflater inflater;

    private ArrayList<TransferItemManager.SectionItem> items;
    private TransferItemManager itemManager;

    public DownloadListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The manager whose items the notify* methods look up and mutate by id.
        this.itemManager = new TransferItemManager(1);
    }

    public void setItems(ArrayList<TransferItemManager.SectionItem> items) {
        this.items = items;
        // Calls the base method directly, so a new list is drawn at once and never waits behind
        // the throttle.
        super.notifyDataSetChanged();
    }

    public ArrayList<TransferItemManager.SectionItem> getItems() {
        return items;
    }

    public TransferItemManager getItemManager() {
        return itemManager;
    }

    @Override
    public void notifyDataSetChanged() {
        // Example: with a refresh at t=1000, a call at t=1200 is deferred to t=1700. A second call
        // at t=1400 removes that message and reschedules for t=1900, so a burst collapses into one
        // pending refresh.
        if (System.currentTimeMillis() < (progressUpdatedTime + NOTIFY_DATASET_CHANGED_DELAY)) {
            // Clearing the pending message first keeps at most one deferred refresh queued.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        } else {
            // Recording the time before refreshing starts the next 500 ms window.
            progressUpdatedTime = System.currentTimeMillis();
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be bound before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public TransferItemManager.SectionItem getItem(int position) {
        // A position at or past the end gives null rather than an exception; getView and
        // getItemViewType treat null as a row with nothing to draw.
        return (items != null && items.size() > position) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the section item's own hashCode, not from its position.
        return items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        TransferItemManager.SectionItem dateItem = getItem(position);
        // A missing item reports type 0, the file-row type, so the count of two view types still
        // holds.
        return dateItem == null ? 0 : dateItem.getType();
    }

    @Override
    public int getViewTypeCount() {
        // One type for file rows (0) and one for section headers (1), matching the cases in
        // getView.
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // type 1 is a section header
        return viewType == 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TransferItemManager.SectionItem dateItem = getItem(position);

        if (dateItem != null) {
            // A type other than 0 or 1, or a null item, returns the recycled view unchanged.
            switch (dateItem.getType()) {
                case 0:
                    view = getItemView(view, parent, dateItem);
                    break;
                case 1:
                    view = getSectionView(view, parent, dateItem);
                    break;
            }
        }

        return view;
    }

    private View getSectionView(View view, ViewGroup parent, TransferItemManager.SectionItem section) {
        SectionViewHolder viewHolder;

        // The instanceof check on the tag stops a recycled file row from being reused as a header;
        // such a view is inflated again.
        if (view != null && view.getTag() instanceof SectionViewHolder) {
            viewHolder = (SectionViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.download_list_section, parent, false);
            viewHolder = new SectionViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.download_list_folder_name_text);
            viewHolder.dateText = (TextView) view.findViewById(R.id.download_list_date_text);
            view.setTag(viewHolder);
        }

        // Only the folder part of the section's path is kept; FilenameUtils.getFullPath drops the
        // final name and keeps the trailing separator.
        String path = FilenameUtils.getFullPath(section.getFolder());
        // When that folder is the app's storage root, the fixed storage name string is shown
        // instead of the last path segment.
        if (NDriveConstants.getFileStorageRootPath().equals(path)) {
            viewHolder.nameText.setText(R.string.storage_name);
        } else {
            viewHolder.nameText.setText(NFileUtils.getLastPath(context, path));
        }

        String date = DateConverter.getDefaultDateTime(section.getLastModifyDate());
        viewHolder.dateText.setText(date);
        // Every header row gets the same accessibility description, whatever its folder.
        view.setContentDescription(context.getString(R.string.description_storage_move));

        return view;
    }

    private View getItemView(View view, ViewGroup parent, TransferItemManager.SectionItem data) {
        ViewHolder viewHolder;

        // Same reuse rule as getSectionView: only a view tagged with a file-row holder is rebound;
        // a header view is never reused here.
        if (view != null && view.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.download_list_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.thumbnailImage = (ImageView) view.findViewById(R.id.download_list_thumbnail_image);
            viewHolder.nameText = (TextView) view.findViewById(R.id.download_list_filename_text);
            viewHolder.completeLayout = (LinearLayout) view.findViewById(R.id.download_list_completed_layout);
            viewHolder.dateText = (TextView) view.findViewById(R.id.download_list_date_text);
            viewHolder.fileSizeText = (TextView) view.findViewById(R.id.download_list_filesize_text);
            viewHolder.uncompletedLayout = (LinearLayout) view.findViewById(R.id.download_list_uncompleted_layout);
            viewHolder.statusText = (TextView) view.findViewById(R.id.download_list_status_text);
            viewHolder.transferProgress = (ProgressBar) view.findViewById(R.id.download_list_transfer_progress);
            // The bar runs from 0 to 100, so item.progress is drawn on that scale and
            // notifySuccess sets it to 100 to fill it.
            viewHolder.transferProgress.setMax(100);

            viewHolder.cancelButton = (ImageButton) view.findViewById(R.id.download_list_cancel_button);
            viewHolder.retryButton = (ImageButton) view.findViewById(R.id.download_list_transfer_retry_button);

            view.setTag(viewHolder);
        }

        if (data != null) {
            TransferItem item = data.getMediaData();
            if (item != null) {
                // The extension of the local path picks both the fallback icon and the file type
                // that decides whether a thumbnail is loaded.
                String ext = FilenameUtils.getExtension(item._data);

                // status 1: completed
                if(item.status == 1) {
                    // This icon is the error image for type 1 and the plain image for the default
                    // case.
                    int icon = Thumbnail.getFileIconResId(ext);

                    int type = NFileUtils.getFileType(ext);
                    // Types 1, 2 and 3 load a thumbnail through Glide. Type 1 falls back to the
                    // extension icon on error, while 2 and 3 reuse their movie or music
                    // placeholder.
                    switch (type) {
                        case 1: {
                            viewHolder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            Glide.with(context)
                                    .load(Thumbnail.getContentUri(context, item._data))
                                    .centerCrop()
                                    .placeholder(R.drawable.img_loading_photo_thum)
                                    .error(icon)
                                    .into(CenterInsideOnLoadFailedImageViewTarget.get(viewHolder.thumbnailImage));
                            break;
                        }
                        case 2: {
                            viewHolder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            Glide.with(context)
                                    .load(Thumbnail.getContentUri(context, item._data))
                                    .centerCrop()
                                    .placeholder(R.drawable.img_loading_movie_thum)
                                    .error(R.drawable.img_loading_movie_thum)
                                    .into(CenterInsideOnLoadFailedImageViewTarget.get(viewHolder.thumbnailImage));
                            break;
                        }
                        case 3: {
                            viewHolder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            Glide.with(context)
                                    .load(Thumbnail.getContentUri(context, item._data))
                                    .centerCrop()
                                    .placeholder(R.drawable.img_loading_music_thum)
                                    .error(R.drawable.img_loading_music_thum)
                                    .into(CenterInsideOnLoadFailedImageViewTarget.get(viewHolder.thumbnailImage));
                            break;
                        }
                        default: {
                            // Cancelling any Glide request still bound to this recycled view keeps
                            // a late thumbnail from replacing the icon set next.
                            Glide.clear(viewHolder.thumbnailImage);
                            viewHolder.thumbnailImage.setImageResource(icon);
                            viewHolder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            break;
                        }
                    }
                } else {
                    // An unfinished download never loads a thumbnail. The request is cleared for
                    // the same recycling reason, and only the icon for the extension is shown.
                    Glide.clear(viewHolder.thumbnailImage);
                    viewHolder.thumbnailImage.setImageResource(Thumbnail.getFileIconResId(ext));
                    viewHolder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                // These three run on every bind because recycled rows keep the widget state, text
                // and listeners of the item they last showed.
                setVisibilityByStatus(viewHolder, item);
                setTextByStatus(viewHolder, item);
                setButtonListener(viewHolder, item);
            }
        }

        return view;
    }

    private void setVisibilityByStatus(ViewHolder viewHolder, final TransferItem item) {
        // Each listed status sets all five widgets, so no state leaks between rows. A status
        // outside 1 to 6 changes none of them and leaves whatever the recycled view last showed.
        switch (item.status){
            case 1:
                // completed
                viewHolder.transferProgress.setVisibility(View.GONE);
                viewHolder.completeLayout.setVisibility(View.VISIBLE);
                viewHolder.uncompletedLayout.setVisibility(View.GONE);
                viewHolder.cancelButton.setVisibility(View.GONE);
                viewHolder.retryButton.setVisibility(View.GONE);
                break;
            case 2:
                // waiting
                viewHolder.transferProgress.setVisibility(View.GONE);
                viewHolder.completeLayout.setVisibility(View.GONE);
                viewHolder.uncompletedLayout.setVisibility(View.VISIBLE);
                viewHolder.cancelButton.setVisibility(View.VISIBLE);
                viewHolder.retryButton.setVisibility(View.GONE);
                break;
            // Statuses 3 and 4 show the same widgets as waiting: status text visible, cancel
            // offered, no retry.
            case 3:
            case 4:
                viewHolder.transferProgress.setVisibility(View.GONE);
                viewHolder.completeLayout.setVisibility(View.GONE);
                viewHolder.uncompletedLayout.setVisibility(View.VISIBLE);
                viewHolder.cancelButton.setVisibility(View.VISIBLE);
                viewHolder.retryButton.setVisibility(View.GONE);
                break;
            // A failure offers only retry, not cancel.
            case 5:
                // failed
                viewHolder.transferProgress.setVisibility(View.GONE);
                viewHolder.completeLayout.setVisibility(View.GONE);
                viewHolder.uncompletedLayout.setVisibility(View.VISIBLE);
                viewHolder.cancelButton.setVisibility(View.GONE);
                viewHolder.retryButton.setVisibility(View.VISIBLE);
                break;
            // The progress bar is visible only in this state.
            case 6:
                // in progress
                viewHolder.transferProgress.setVisibility(View.VISIBLE);
                viewHolder.completeLayout.setVisibility(View.GONE);
                viewHolder.uncompletedLayout.setVisibility(View.GONE);
                viewHolder.cancelButton.setVisibility(View.VISIBLE);
                viewHolder.retryButton.setVisibility(View.GONE);
                break;
        }
    }

    private void setTextByStatus(ViewHolder viewHolder, final TransferItem item) {
        // The status text and its color are reset first, so a recycled row never keeps an error
        // message or red color from another item.
        viewHolder.nameText.setText(item.filename);
        viewHolder.statusText.setText("");
        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.transfer_normal_text_color));
        // A failure with error_code 0 shows no message at all. notifyError leaves error_code
        // untouched for -2000 and sets status to waiting then, so such rows take the waiting
        // branch instead.
        if (item.status == 5 && item.error_code != 0) {
            viewHolder.statusText.setText(getErrorMessage(item.error_code));
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.transfer_failed_text_color));
        } else if (item.status == 4){
            // Status 4 is what notifyCanceled sets, shown here with the paused message in the
            // failure color.
            viewHolder.statusText.setText(context.getString(R.string.upload_status_message_paused));
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.transfer_failed_text_color));
        } else if (item.status == 2){
            viewHolder.statusText.setText(context.getString(R.string.upload_status_message_waiting));
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.transfer_normal_text_color));
            // Resetting the bar means a row recycled from an active download never shows a
            // leftover partial bar.
            viewHolder.transferProgress.setProgress(0);
        } else if (item.status == 6) {
            if (item.progress > 0) {
                // The long value is cast to int with no clamping, so values over 100 rely on the
                // bar's max of 100.
                viewHolder.transferProgress.setProgress((int) item.progress);
            } else {
                viewHolder.transferProgress.setProgress(0);
            }
        } else if (item.status == 1) {
            // Date and size are filled only for completed items, the only status for which
            // setVisibilityByStatus shows completeLayout.
            viewHolder.dateText.setText(DateConverter.getDefaultDateTime(item.date_modified));
            viewHolder.fileSizeText.setText(SpaceUtils.getReadableFileSize(item._size));
        }
    }

    private void setButtonListener(ViewHolder viewHolder, final TransferItem item) {
        // Both buttons send the same callback and pass the clicked view, so the listener must tell
        // cancel from retry by the view.
        viewHolder.cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so one set after binding still
                // receives taps.
                if (onDownloadListAdapterListener != null) {
                    onDownloadListAdapterListener.onButtonClick(v, item);
                }
            }
        });
        // Listeners are replaced on every bind, so each captures the item currently shown by this
        // row.
        viewHolder.retryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDownloadListAdapterListener != null) {
                    onDownloadListAdapterListener.onButtonClick(v, item);
                }
            }
        });
    }

    private String getErrorMessage(int resultCode) {
        String resultMessage;

        // Maps the code stored by notifyError to a message. Several codes share the network
        // message, and any code not listed falls to the unknown-error text.
        switch (resultCode) {
            case -5000:
                resultMessage = context.getString(R.string.upload_status_message_error_socket_timeout);
                break;
            case -4000:
            case -2000:
            case ApiResultCode.CANCEL_TRANSFER_NETWORK_CHANGED:
                resultMessage = context.getString(R.string.upload_status_message_error_network);
                break;
            case ApiResultCode.DOWNLOAD_ENCRYPTED_FILE:
            case ApiResultCode.DOWNLOAD_ENCRYPTED_FILE_RETRY:
                resultMessage = context.getString(R.string.download_status_message_error_encrypted);
                break;
            case 604:
                resultMessage = context.getString(R.string.upload_status_message_error_encoded_file);
                break;
            case ApiResultCode.EXTERNAL_STORAGE_NOT_AVAILABLE:
                resultMessage = context.getString(R.string.download_status_message_error_no_sdcard);
                break;
            case ApiResultCode.INSUFFICIENT_STORAGE_AVAILABLE:
                resultMessage = context.getString(R.string.download_status_message_error_insufficient_storage_available);
                break;
            case ApiResultCode.NSERIES_FILE_DOWNLOAD:
                resultMessage = context.getString(R.string.download_status_message_error_nseries_file_download);
                break;
            case ApiResultCode.MAX_AVAILABLE_FILE_LENGTH:
                // The message is formatted with the current downloadable size limit, rendered with
                // the "###,###" grouping pattern.
                resultMessage = context.getString(R.string.download_status_message_error_max_available_file_length,
                        SpaceUtils.getReadableFileSize(TransferHelper.getDownloadableMaxFileSize(context), "###,###"));
                break;
            case ApiResultCode.CANCEL_TRANSFER_SETTINGS_CHANGED:
                resultMessage = context.getString(R.string.upload_status_message_error_settings_changed);
                break;
            case ApiResultCode.CANCEL_TRANSFER_LOGOUT:
                resultMessage = context.getString(R.string.upload_status_message_error_logout);
                break;
            default:
                resultMessage = context.getString(R.string.download_status_message_error_unknown);
                break;
        }

        return resultMessage;
    }

    public void notifyStart(long id) {
        // Ids the manager does not hold are ignored by this and every other notify* method.
        TransferItem item = itemManager.getItem(id);
        if (item != null) {
            // Sets the waiting status, which resets the progress bar to 0 on the next bind.
            item.status = 2;
            // The same object is removed and re-added under its id after mutation. The list given
            // to setItems is not touched here, and the redraw goes through the throttle.
            itemManager.removeItem(id);
            itemManager.addItem(item);
            this.notifyDataSetChanged();
        }
    }

    public void notifyProgress(long id, long progress, long secondaryProgress) {
        TransferItem item = itemManager.getItem(id);
        if (item != null) {
            // Progress only moves forward. Example: a report of 40 when the item already holds 55
            // is ignored, as is an equal value, which also skips a useless refresh.
            if (progress > item.progress) {
                item.progress = progress;
                item.secondaryProgress = secondaryProgress;
                // Any accepted progress report switches the item to in-progress, even from waiting
                // or paused.
                item.status = 6;

                itemManager.removeItem(id);
                itemManager.addItem(item);
                this.notifyDataSetChanged();
            }
        }
    }

    public void notifySuccess(long id) {
        TransferItem item = itemManager.getItem(id);
        if (item != null) {
            item.progress = 100;
            // Secondary progress is set to the full file size, while primary progress is the bar's
            // maximum of 100.
            item.secondaryProgress = item._size;
            item.status = 1;
            // The completion time stored here is what setTextByStatus shows in the date text for
            // completed rows.
            item.date_modified = System.currentTimeMillis();

            itemManager.removeItem(id);
            itemManager.addItem(item);
            this.notifyDataSetChanged();
        }
    }

    public void notifyError(long id, int errorCode) {
        TransferItem item = itemManager.getItem(id);
        if (item != null) {
            switch(errorCode) {
                // This code returns the item to waiting instead of marking it failed, and stores
                // no error code.
                case -2000:
                    item.status = 2;
                    break;
                default:
                    item.status = 5;
                    // The stored code is what getErrorMessage turns into the failure text.
                    item.error_code = errorCode;
                    break;
            }
            item.date_modified = System.currentTimeMillis();

            itemManager.removeItem(id);
            itemManager.addItem(item);
            this.notifyDataSetChanged();
        }
    }

    public void notifyCanceled(long id) {
        TransferItem item = itemManager.getItem(id);
        if (item != null) {
            // Items with status 2 or 0 are left as they are. Any other status becomes 4, shown as
            // paused with the cancel button still visible.
            if (item.status != 2 && item.status != 0) {
                item.status = 4;
                item.date_modified = System.currentTimeMillis();
                itemManager.removeItem(id);
                itemManager.addItem(item);
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the file row's child views in the view's tag, so a recycled row is rebound without
     * repeated findViewById lookups.
     */
    private class ViewHolder {
        ImageView thumbnailImage;
        TextView nameText;
        LinearLayout completeLayout;
        TextView dateText;
        TextView fileSizeText;
        LinearLayout uncompletedLayout;
        TextView statusText;
        ProgressBar transferProgress;
        ImageButton cancelButton;
        ImageButton retryButton;
    }

    /**
     * Header-row counterpart of ViewHolder, holding the folder name and date views.
     */
    private class SectionViewHolder {
        TextView nameText;
        TextView dateText;
    }

    private class NotifyDataSetChangedHandler extends Handler {
        public NotifyDataSetChangedHandler() {
            // Bound to the main looper, so the deferred refresh runs on the UI thread whichever
            // thread scheduled it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Re-enters the throttled method. The message fires 500 ms after the latest deferred
            // call, which is at least that long after progressUpdatedTime, so the check passes and
            // a real refresh happens.
            DownloadListAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Null until set; button taps are then silently ignored.
     */
    private OnDownloadListAdapterListener onDownloadListAdapterListener;
    public void setOnDownloadListAdapterListener(OnDownloadListAdapterListener onDownloadListAdapterListener) {
        this.onDownloadListAdapterListener = onDownloadListAdapterListener;
    }

    public interface OnDownloadListAdapterListener {
        /**
         * Receives the tapped button and the item bound to that row at its last bind.
         */
        void onButtonClick(View view, TransferItem item);
    }
}
