/*
 * Shows upload transfers as a list of pinned folder headers and file rows, binding each
 * TransferItem's thumbnail, status text, progress bar and buttons into recycled row views. The
 * displayed rows come from setItems, while the notify* callbacks look up a TransferItem in the
 * TransferItemManager by row id, change its fields, remove and re-add it, then ask for a refresh.
 * Those refreshes pass through a throttle: a notifyDataSetChanged call within 500 ms of the last
 * real refresh becomes one delayed message on the main looper. Cancel and retry clicks go to the
 * registered listener together with the item that row was last bound to.
 */
package com.naver.android.ndrive.ui.transfer;

import android.content.Context;
import android.net.Uri;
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
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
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

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class UploadListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private static final String TAG = UploadListAdapter.class.getSimpleName();
    /**
     * Milliseconds; both the length of the throttle window and the delay of a deferred refresh.
     */
    private static final int NOTIFY_DATASET_CHANGED_DELAY = 500;
    /**
     * Rows in display order, mixing section headers and file rows; null until setItems is called,
     * which getCount reports as zero rows.
     */
    private ArrayList<TransferItemManager.SectionItem> items;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Keyed by row id; the notify* methods read, change and re-add items here rather than in the
     * items list.
     */
    private TransferItemManager itemManager;
    /**
     * Bound to the main looper, so a deferred refresh runs on the UI thread whichever thread
     * called notifyDataSetChanged.
     */
    private final NotifyDataSetChangedHandler handler = new NotifyDataSetChangedHandler();
    /**
     * Time of the last refresh that actually reached the base class; starting at 0 lets the first
     * call refresh at once.
     */
    private long progressUpdatedTime = 0;
    private OnUploadListAdapterListener onUploadListAdapterListener;

    public UploadListAdapter(Context context, int uploadMode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemManager = new TransferItemManager(uploadMode);
    }

    public ArrayList<TransferItemManager.SectionItem> getItems() {
        return items;
    }

    /**
     * Calls the base class directly, so a new list appears immediately and is not throttled;
     * progressUpdatedTime is left unchanged here.
     */
    public synchronized void setItems(ArrayList<TransferItemManager.SectionItem> items) {
        this.items = items;
        super.notifyDataSetChanged();
    }

    public TransferItemManager getItemManager() {
        return itemManager;
    }

    @Override
    public void notifyDataSetChanged() {
        // Example: last refresh at t=1000, call at t=1300 gives 1300 < 1500, so it is deferred to
        // t=1800. Any pending message is removed first so only one stays queued. A call at t=1500
        // or later refreshes at once and moves the window.
        if (System.currentTimeMillis() < progressUpdatedTime + NOTIFY_DATASET_CHANGED_DELAY) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, NOTIFY_DATASET_CHANGED_DELAY);
        } else {
            progressUpdatedTime = System.currentTimeMillis();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Handles message 0 only; it re-enters the throttle check instead of refreshing directly, and
     * by then the window has normally passed.
     */
    private class NotifyDataSetChangedHandler extends Handler {
        public NotifyDataSetChangedHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public TransferItemManager.SectionItem getItem(int position) {
        // Returns null rather than throwing when position is past the end; a negative position is
        // not guarded.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Unlike getItem, this has no null or range check; the id comes from SectionItem's
        // hashCode.
        return items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        TransferItemManager.SectionItem item = getItem(position);
        // A missing row falls back to type 0, keeping the value inside the range getViewTypeCount
        // allows.
        return item == null ? 0 : item.getType();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, here 0 and 1.
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // 1: section header
        return viewType == 1;
    }

    public void setOnUploadListAdapterListener(OnUploadListAdapterListener l) {
        this.onUploadListAdapterListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null row or a type other than 0 or 1 returns convertView unchanged, which may itself
        // be null.
        TransferItemManager.SectionItem item = getItem(position);
        if (item != null) {
            switch (item.getType()) {
                case 0: // item
                    convertView = getItemView(convertView, parent, item);
                    break;
                case 1: // section
                    convertView = getSectionView(convertView, parent, item);
                    break;
            }
        }
        return convertView;
    }

    private View getSectionView(View convertView, ViewGroup parent, TransferItemManager.SectionItem item) {
        SectionViewHolder holder;
        // The tag check stops a recycled file-row view from being reused as a header; any other
        // view is replaced by a fresh inflate.
        if (convertView != null && convertView.getTag() instanceof SectionViewHolder) {
            holder = (SectionViewHolder)convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.upload_list_section, parent, false);
            holder = new SectionViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.upload_list_folder_name_text);
            holder.dateText = (TextView)convertView.findViewById(R.id.upload_list_date_text);
            convertView.setTag(holder);
        }

        if (item != null) {
            final TransferItem transferItem = item.getMediaData();
            if (transferItem != null) {
                // 전송 목록 그룹 표시
                holder.nameText.setText(NFileUtils.getLastPath(context, transferItem.folder));
                // The date comes from the section item itself, not from its TransferItem.
                holder.dateText.setText(DateConverter.getDefaultDateTime(item.getLastModifyDate()));
            }
        }
        return convertView;
    }

    private View getItemView(View convertView, ViewGroup parent, TransferItemManager.SectionItem item) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder)convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.upload_list_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnailImage = (ImageView)convertView.findViewById(R.id.upload_list_thumbnail_image);
            holder.nameText = (TextView)convertView.findViewById(R.id.upload_list_filename_text);
            holder.completeLayout = (LinearLayout)convertView.findViewById(R.id.upload_list_completed_layout);
            holder.dateText = (TextView)convertView.findViewById(R.id.upload_list_date_text);
            holder.fileSizeText = (TextView)convertView.findViewById(R.id.upload_list_filesize_text);
            holder.uncompletedLayout = (LinearLayout)convertView.findViewById(R.id.upload_list_uncompleted_layout);
            holder.statusText = (TextView)convertView.findViewById(R.id.upload_list_status_text);
            holder.transferProgress = (ProgressBar)convertView.findViewById(R.id.upload_list_transfer_progress);
            // Maximum 100 makes progress a percentage; notifySuccess sets 100 to show a full bar.
            holder.transferProgress.setMax(100);
            holder.cancelButton = (ImageButton)convertView.findViewById(R.id.upload_list_cancel_button);
            holder.retryButton = (ImageButton)convertView.findViewById(R.id.upload_list_transfer_retry_button);
            convertView.setTag(holder);
        }

        if(item != null) {
            final TransferItem transferItem = item.getMediaData();
            if (transferItem != null) {
                //아이콘 표시
                Uri thumbnailUri = null;
                String fileExt = null;
                // A non-empty reserved path takes priority over _data for both the thumbnail URI
                // and the extension, and the extension drives the icon and the media type below.
                if(StringUtils.isNotEmpty(transferItem.reserved)) {
                    thumbnailUri = Uri.fromFile(new File(transferItem.reserved));
                    fileExt = FilenameUtils.getExtension(transferItem.reserved);
                } else {
                    thumbnailUri = Uri.fromFile(new File(transferItem._data));
                    fileExt = FilenameUtils.getExtension(transferItem._data);
                }
                // Serves as the Glide error image for media types and as the whole thumbnail for
                // every other type.
                int defaultIcon = Thumbnail.getFileIconResId(fileExt);
                switch(NFileUtils.getFileType(fileExt)){
                    case 1: // image
                        // The loading image is set first and then passed as Glide's placeholder,
                        // so a recycled row shows it rather than the previous file's thumbnail
                        // while loading.
                        holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
                        holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(context).load(thumbnailUri)
                                .centerCrop()
                                .placeholder(holder.thumbnailImage.getDrawable())
                                .error(defaultIcon)
                                .into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));
                        break;
                    case 2: // video
                        holder.thumbnailImage.setImageResource(R.drawable.img_loading_movie_thum);
                        holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(context).load(thumbnailUri)
                                .centerCrop()
                                .placeholder(holder.thumbnailImage.getDrawable())
                                .error(defaultIcon)
                                .into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));
                        break;
                    case 3: // audio
                        holder.thumbnailImage.setImageResource(R.drawable.img_loading_music_thum);
                        holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        // Uses _data even when reserved was chosen above; an empty or null content
                        // URI falls back to the file URI.
                        String contentUri = Thumbnail.getContentUri(context, transferItem._data);
                        Glide.with(context).load(StringUtils.isNotEmpty(contentUri)?contentUri:thumbnailUri)
                                .centerCrop()
                                .placeholder(holder.thumbnailImage.getDrawable())
                                .error(defaultIcon)
                                .into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));
                        break;

                    default:
                        holder.thumbnailImage.setImageResource(defaultIcon);
                        // Icons are centered unscaled, unlike the FIT_XY loading images of the
                        // media cases.
                        holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        break;	//etc - default
                }

                // Visibility must be set before text, because setTextByStatus can override it for
                // a completed duplicate backup.
                setVisibilityByStatus(holder, transferItem);
                setTextByStatus(holder, transferItem);
                setButtonListener(holder, transferItem);
            }
        }
        return convertView;
    }

    /**
     * Only statuses 1 to 6 are handled; any other status leaves whatever visibility the recycled
     * view already had. Status 3 shares the paused layout.
     */
    private void setVisibilityByStatus(ViewHolder holder, TransferItem item) {
        switch(item.status) {
            case 1: // 완료
                holder.transferProgress.setVisibility(View.GONE);
                holder.completeLayout.setVisibility(View.VISIBLE);
                holder.uncompletedLayout.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                break;
            case 2: // 대기
                holder.transferProgress.setVisibility(View.GONE);
                holder.completeLayout.setVisibility(View.GONE);
                holder.uncompletedLayout.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                break;
            case 3:
            case 4: // 일시정지4
                holder.transferProgress.setVisibility(View.GONE);
                holder.completeLayout.setVisibility(View.GONE);
                holder.uncompletedLayout.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                break;
            case 5: // 에러5
                holder.transferProgress.setVisibility(View.GONE);
                holder.completeLayout.setVisibility(View.GONE);
                holder.uncompletedLayout.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.VISIBLE);
                break;

            case 6: // 진행6
                holder.transferProgress.setVisibility(View.VISIBLE);
                holder.completeLayout.setVisibility(View.GONE);
                holder.uncompletedLayout.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                break;
        }
    }

    private void setTextByStatus(ViewHolder holder, TransferItem item) {

        holder.nameText.setText(item.filename);
        // Text and color are reset on each bind because the row may be recycled; statuses 3, 5
        // with error code 0, 6 and 1 keep this empty text unless a later branch sets it.
        holder.statusText.setText("");
        holder.statusText.setTextColor(context.getResources().getColor(R.color.transfer_normal_text_color));
        if (item.status == 5 && item.error_code != 0) {
            holder.statusText.setText(TransferHelper.getUploadErrorMessage(context, item.error_code, item.isShared(), item.isGroupFolderItem()));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.transfer_failed_text_color));
        } else if(item.status == 4) {
            holder.statusText.setText(context.getString(R.string.upload_status_message_paused));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.transfer_failed_text_color));
        } else if(item.status == 2) {
            holder.statusText.setText(context.getString(R.string.upload_status_message_waiting));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.transfer_normal_text_color));
            holder.transferProgress.setProgress(0);
        } else if(item.status == 6) {
            // Zero or negative progress shows an empty bar.
            if(item.progress > 0) {
                holder.transferProgress.setProgress((int)item.progress);
            } else {
                holder.transferProgress.setProgress(0);
            }
        } else if(item.status == 1){
            holder.dateText.setText(DateConverter.getDefaultDateTime(item.date_modified));
            holder.fileSizeText.setText(SpaceUtils.getReadableFileSize(item._size));

            // This overrides the visibility set just before for status 1, swapping the completed
            // layout for the status line.
            if (item.mode == 3 && StringUtils.isNotEmpty(item.error_duplicated_last_modified)) {
                //백업 지정이면서 중복 백업인 경우는 에러 메세지를 보여주어야 함
                holder.completeLayout.setVisibility(View.GONE);
                holder.uncompletedLayout.setVisibility(View.VISIBLE);
                holder.statusText.setText(context.getString(R.string.upload_status_message_already_upload));
                holder.statusText.setTextColor(context.getResources().getColor(R.color.transfer_normal_text_color));
            }
        }
    }

    /**
     * Listeners are set again on each bind so a recycled button reports the item now shown; the
     * listener is read at click time and can be set later. Both buttons pass their own view so the
     * listener can tell them apart.
     */
    private void setButtonListener(ViewHolder holder, final TransferItem item) {
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onUploadListAdapterListener != null){
                    onUploadListAdapterListener.onButtonClick(v, item);
                }
            }
        });
        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onUploadListAdapterListener != null){
                    onUploadListAdapterListener.onButtonClick(v, item);
                }
            }
        });

    }

    /**
     * Marks the item as status 2, waiting; an unknown row id is ignored with no refresh.
     */
    public void notifyStart(final long rowId) {
        TransferItem item = itemManager.getItem(rowId);
        if(item != null) {
            item.status = 2;
            itemManager.removeItem(rowId);
            itemManager.addItem(item);

            notifyDataSetChanged();
        }
    }

    public void notifyProgress(final long rowId, final long progress, final long secondaryProgress) {
        TransferItem item = itemManager.getItem(rowId);
        // Only a strictly larger value is accepted, so stale or repeated callbacks never move the
        // bar back or cause a refresh. Example: stored 40, incoming 40 is ignored; incoming 41 is
        // stored and sets status 6.
        if(item != null && progress > item.progress) {
            item.progress = progress;
            item.secondaryProgress = secondaryProgress;
            item.status = 6;
            itemManager.removeItem(rowId);
            itemManager.addItem(item);

            notifyDataSetChanged();
        }
    }

    public void notifySuccess(final long rowId, final long serverFileSize) {
        TransferItem item = itemManager.getItem(rowId);
        if(item != null) {
            item.progress = 100;
            // secondaryProgress takes the local size before _size is replaced; the server size is
            // used only when it is positive.
            item.secondaryProgress = item._size;
            item.status = 1;
            item.date_modified = System.currentTimeMillis();
            if(serverFileSize > 0) {
                item._size = serverFileSize;
            }
            itemManager.removeItem(rowId);
            itemManager.addItem(item);

            notifyDataSetChanged();
        }
    }

    public void notifyError(final long rowId, final int errorCode) {
        TransferItem item = itemManager.getItem(rowId);
        if(item != null) {
            // Code -2000 returns the item to waiting without storing an error code; any other code
            // sets status 5 and keeps the code, which setTextByStatus turns into a message when it
            // is non-zero.
            switch (errorCode) {
                case -2000:
                    item.status = 2;
                    break;
                default:
                    item.status = 5;
                    item.error_code = errorCode;
                    break;
            }
            item.date_modified = System.currentTimeMillis();
            itemManager.removeItem(rowId);
            itemManager.addItem(item);

            notifyDataSetChanged();
        }
    }

    public void notifyCanceled(final long rowId) {
        TransferItem item = itemManager.getItem(rowId);
        if(item != null) {
            // Items at status 2 or 0 stay as they are and cause no refresh; any other status,
            // including 1 and 5, becomes 4, which shows the paused message.
            switch (item.status) {
                case 2:
                case 0:
                    return;

                default:
                    item.status = 4;
                    item.date_modified = System.currentTimeMillis();
                    itemManager.removeItem(rowId);
                    itemManager.addItem(item);

                    notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Cached in the row view's tag so a recycled view skips the findViewById lookups.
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

    private class SectionViewHolder {
        TextView nameText;
        TextView dateText;
    }

    /**
     * Receives clicks from both the cancel and retry buttons of a file row.
     */
    public interface OnUploadListAdapterListener {
        void onButtonClick(View v, TransferItem transferItem);
    }
}
