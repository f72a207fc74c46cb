/*
 * Backs a sticky-header grid of device photos and videos, grouping items by their taken date
 * truncated to day, month or year according to the timeline type. generateHeaderList stamps every
 * item with its group's header id and counts the items per group into headerMap. getHeaderView
 * reads headerMap to draw each group's date, its group upload button and its group check button.
 * Checked cells live in checkedItems keyed by list position, and each toggle or set method moves
 * the matching header's selected count in step. Transfer callbacks write per-transfer status
 * overrides that cell and header rendering prefer over the item's own status, and every refresh
 * requested here goes through the throttled notifyDataSetChanged.
 */
package com.naver.android.ndrive.ui.photo.device;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.base.utils.apache.commons.lang3.time.DateUtils;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.ui.photo.HeaderData;
import com.naver.android.ndrive.ui.photo.OnGroupButtonClickListener;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.ui.widget.SquareImageView;
import com.naver.android.ndrive.ui.widget.stickygridheader.StickyGridHeadersSimpleAdapter;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 사진/비디오 탭 - 내 기기 사진/비디오 Adapter
 *
 */
public class DeviceMediaAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private static final String TAG = DeviceMediaAdapter.class.getSimpleName();

    private final Context context;

    private final LayoutInflater inflater;

    private List<MediaData> items;

    /**
     * Keyed by header id, which is the epoch millis of the truncated taken date. It is rebuilt
     * whenever the items or the timeline type change, and each HeaderData holds a group's total
     * and selected counts.
     */
    private HashMap<Long, HeaderData> headerMap;

    private OnGroupButtonClickListener onGroupButtonClickListener;

    private OnDeviceMediaAdapterListener onDeviceMediaAdapterListener;

    /**
     * Keyed by transfer id. When an entry exists it replaces MediaData.getStatus during rendering.
     * The notify methods write 2 for start, 1 for success, 5 or 1 for error, 4 for cancel and 6
     * for progress.
     */
    private LongSparseArray<Integer> transferStatus = new LongSparseArray<>();

    private ListMode mode = ListMode.NORMAL;

    /**
     * Selects the grouping granularity: 0 truncates to the day, 1 to the month and 2 to the year,
     * and it also picks the matching header date format.
     */
    private int currentTimelineType = 0;

    /**
     * Keys are adapter positions, not item identities, so the same index is used in the cell and
     * header check logic.
     */
    private SparseArray<MediaData> checkedItems = new SparseArray<>();

    /**
     * Bound to the main looper, so deferred refreshes run on the UI thread whatever thread posted
     * them.
     */
    private final NotifyDataSetChangedHandler notifyHandler = new NotifyDataSetChangedHandler();

    /**
     * Wall-clock time of the last refresh that actually reached BaseAdapter.
     */
    private long notifyTime = 0;

    public DeviceMediaAdapter(Context context, List<MediaData> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.items = items;
        // Built in the constructor so getHeaderView and getHeaderId have header ids and counts
        // before any setItems call. Building it also writes header ids into the items.
        this.headerMap = generateHeaderList();
    }

    public void setItems(List<MediaData> items) {
        this.items = items;
        // The header map must be rebuilt before the refresh, because rendering looks up each
        // item's freshly stamped header id.
        this.headerMap = generateHeaderList();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Calls arriving within 500 ms of the last refresh are deferred and coalesced
        if (System.currentTimeMillis() < (notifyTime + 500L)) {
            // Dropping the pending message before reposting collapses a burst into one refresh 500
            // ms after the last call. Example: with a real refresh at t=1000, calls at 1200 and
            // 1400 leave only the 1400 message. It fires at 1900, re-enters this method, passes
            // the 1500 threshold and refreshes.
            notifyHandler.removeMessages(0);
            notifyHandler.sendEmptyMessageDelayed(0, 500L);
        } else {
            notifyTime = System.currentTimeMillis();
            super.notifyDataSetChanged();
        }
    }

    public void setOnGroupClickListener(OnGroupButtonClickListener listener) {
        this.onGroupButtonClickListener = listener;
    }

    public void setOnDeviceMediaAdapterListener(OnDeviceMediaAdapterListener listener) {
        this.onDeviceMediaAdapterListener = listener;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public MediaData getItem(int position) {
        // Returns null past the end of the list. The group loops in getHeaderView and
        // toggleGroupAllCheck rely on this to stop or skip.
        return (items != null && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's hashCode as its id and falls back to the position when the position lies
        // beyond the list.
        return (items != null && position < items.size()) ? items.get(position).hashCode() : position;
    }

    /**
     * Flips one position in or out of checkedItems and moves the group's selected count by one.
     * Nothing changes if the item's header id has no entry in headerMap.
     */
    public void toggleItemChecked(int position) {
        if (items != null && position >= 0) {
            MediaData item = items.get(position);
            HeaderData headData = headerMap.get(item.getHeaderId());
            if (item != null && headData != null) {
                if (checkedItems.indexOfKey(position) >= 0) {
                    checkedItems.remove(position);
                    headData.decrementSelectCount();
                } else {
                    checkedItems.put(position, item);
                    headData.incrementSelectCount();
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets an explicit state rather than flipping. Each call moves the header count by one in the
     * requested direction and refreshes.
     */
    public void setChecked(int position, boolean check) {
        MediaData item = items.get(position);
        HeaderData headData = headerMap.get(item.getHeaderId());
        if (item != null && headData != null) {
            if (check) {
                checkedItems.put(position, item);
                headData.incrementSelectCount();
            } else {
                checkedItems.remove(position);
                headData.decrementSelectCount();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the selection wholesale with keys 0..n-1 matching positions. It does not request a
     * refresh itself, so the caller must refresh the view.
     */
    public void setAllChecked(boolean checked) {
        if (items != null) {
            checkedItems.clear();

            if(checked) {
                int key = 0;
                synchronized (items) {
                    for (MediaData item : items) {
                        checkedItems.put(key, item);
                        key++;
                    }
                }
            }

            // Header counts are set directly to the total or to zero, so they match the rebuilt
            // checkedItems without per-item increments.
            for (long key : headerMap.keySet()) {
                HeaderData headData = headerMap.get(key);

                if(checked) {
                    headData.setSelectedCount(headData.getTotalCount());
                } else {
                    headData.setSelectedCount(0);
                }
            }
        }
    }

    public int getCheckedCount() {
        return checkedItems.size();
    }

    public SparseArray<MediaData> getCheckedItems() {
        return checkedItems;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        // A recycled view is reused only when its tag is a HeaderViewHolder; otherwise a fresh
        // header layout is inflated.
        if (convertView == null || !(convertView.getTag() instanceof HeaderViewHolder)) {
            convertView = inflater.inflate(R.layout.photo_device_media_header, parent, false);
            holder = new HeaderViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.device_media_header_date_text);
            holder.uploadButton = (Button) convertView.findViewById(R.id.device_media_header_upload_button);
            holder.checkButton = (CheckableImageView) convertView.findViewById(R.id.device_media_header_check_button);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        final MediaData item = getItem(position);
        if (item != null) {
            // The header is found through the item at this position. Its group is treated as the
            // totalCount consecutive positions starting here.
            final HeaderData header = headerMap.get(item.getHeaderId());
            if (header != null) {
                holder.dateText.setText(getDateText(item.getTakenDate()));

                if(mode.isNormalMode()) {
                    holder.checkButton.setChecked(false);
                    holder.checkButton.setVisibility(View.GONE);

                    View.OnClickListener uploadListener = new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Example: with position 10 and a group total of 3, the listener
                            // reports positions [10, 11, 12].
                            final ArrayList<Integer> positions = new ArrayList<>();
                            for (int i = position; header.getTotalCount() + position > i; i++) {
                                positions.add(i);
                            }

                            if (onGroupButtonClickListener != null) {
                                onGroupButtonClickListener.onGroupUploadButtonClick(v, positions);
                            }
                        }
                    };

                    // Counts group items whose effective status is 0, 3, 4 or 5, where 4 and 5 are
                    // the cancel and error values written by the notify methods. The group upload
                    // button appears only when this count is above zero.
                    int notUploadedCount = 0;
                    for (int i = position; header.getTotalCount() + position > i; i++) {
                        MediaData file = getItem(i);
                        // The group may run past the end of the list; getItem then returns null
                        // and counting stops.
                        if(file == null) break;

                        int status = file.getStatus();
                        // A transfer-status override wins over the status stored on the item.
                        if(transferStatus.indexOfKey(file.getTransferId()) >= 0) {
                            status = transferStatus.get(file.getTransferId(), 0);
                        }

                        switch (status) {
                            case 0:
                            case 3:
                            case 4:
                            case 5:
                                notUploadedCount++;
                                break;
                        }
                    }

                    if (notUploadedCount > 0) {
                        holder.uploadButton.setVisibility(View.VISIBLE);
                        holder.uploadButton.setOnClickListener(uploadListener);
                    } else {
                        holder.uploadButton.setVisibility(View.GONE);
                    }

                    // Each header drawn in normal mode resets its selected count to zero, so
                    // groups start with nothing selected when edit mode begins.
                    header.setSelectedCount(0);
                } else {
                    holder.uploadButton.setVisibility(View.GONE);
                    holder.checkButton.setVisibility(View.VISIBLE);

                    // The group check shows as checked only when every item in the group is
                    // selected.
                    if (header.getTotalCount() == header.getSelectedCount()) {
                        holder.checkButton.setChecked(true);
                    } else {
                        holder.checkButton.setChecked(false);
                    }

                    holder.checkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleGroupAllCheck(position, holder, header);

                            if (onGroupButtonClickListener != null) {
                                onGroupButtonClickListener.onGroupCheckButtonClick(v);
                            }
                        }
                    });
                }
            }
        }
        return convertView;
    }

    private void toggleGroupAllCheck(int position, HeaderViewHolder holder, HeaderData header) {
        // The button is flipped first, and its new state then decides whether each item in the
        // group is added or removed.
        holder.checkButton.setChecked(!holder.checkButton.isChecked());

        for (int i = position; header.getTotalCount() + position > i; i++) {
            MediaData item = getItem(i);
            if(item != null) {
                if (holder.checkButton.isChecked()) {
                    // Only items not already in the target state are touched, so the header's
                    // selected count keeps matching the number of checked items.
                    if (checkedItems.indexOfKey(i) < 0) {
                        header.incrementSelectCount();
                        checkedItems.put(i, item);
                    }
                } else {
                    if (checkedItems.indexOfKey(i) >= 0) {
                        checkedItems.remove(i);
                        header.decrementSelectCount();
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Picks a format by timeline type and applies it to the truncated date. Daily headers omit the
     * year when it equals the current year, and the hard-coded pattern applies only for other type
     * values.
     */
    private String getDateText(long milliSeconds) {
        String dateFormat = "yyyy.MM.dd";

        if(currentTimelineType == 2) {
            dateFormat = context.getResources().getString(R.string.photo_device_date_format_yearly);

        } else if(currentTimelineType == 1) {
            dateFormat = context.getResources().getString(R.string.photo_device_date_format_monthly);

        } else if(currentTimelineType == 0) {
            Calendar headerDate = Calendar.getInstance();
            headerDate.setTimeInMillis(milliSeconds);

            if(Calendar.getInstance().get(Calendar.YEAR) == headerDate.get(Calendar.YEAR)) {
                dateFormat = context.getResources().getString(R.string.photo_device_date_format_daily_no_year);
            } else {
                dateFormat = context.getResources().getString(R.string.photo_device_date_format_daily);
            }
        }

        DateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(getTruncatedDateForHeader(milliSeconds));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view is reused only when its tag is a ViewHolder.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.photo_device_media_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnailImage = (SquareImageView) convertView.findViewById(R.id.device_media_image);
            holder.checkBackgroundImage = (SquareImageView) convertView.findViewById(R.id.device_media_check_background_image);
            holder.playImage = (ImageView) convertView.findViewById(R.id.device_media_play_image);
            holder.uploadButton = (ImageView) convertView.findViewById(R.id.device_media_upload_button);
            holder.uploadedImage = (ImageView) convertView.findViewById(R.id.device_media_uploaded_image);
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.device_media_check_image);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.device_media_uploading_pregress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaData item = getItem(position);
        if(item != null && item.getData() != null) {
            final Uri uri = Uri.fromFile(new File(item.getData()));

            // The loading image replaces any thumbnail left on a recycled view. Glide then shows
            // that same drawable as its placeholder until the file's image loads, center-cropped.
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context)
                    .load(uri)
                    .centerCrop()
                    .placeholder(holder.thumbnailImage.getDrawable())
                    .into(holder.thumbnailImage);

            // Hidden by default. Only setDailyView can show it again, so monthly and yearly cells
            // never show a per-item upload button.
            holder.uploadButton.setVisibility(View.GONE);

            if(currentTimelineType == 2) {
                setYearView(position, holder, item);
            } else if(currentTimelineType == 1) {
                setMonthView(position, holder, item);
            } else if(currentTimelineType == 0) {
                setDailyView(position, holder, item);
            }

            holder.uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onDeviceMediaAdapterListener != null) {
                        // Reports the cell's position, not a transfer id, to the listener.
                        onDeviceMediaAdapterListener.onUploadButtonClick(v, position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Makes no per-cell changes for the yearly timeline, so only the thumbnail and the hidden
     * upload button set in getView apply.
     */
    private void setYearView(final int position, final ViewHolder holder, final MediaData item) {

    }

    private void setMonthView(final int position, final ViewHolder holder, final MediaData item) {
        // EDIT shows the check mark and hides the play icon. Every other mode hides the check
        // marks and shows the play icon only for file type 2.
        switch (mode) {
            case EDIT:
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.playImage.setVisibility(View.GONE);

                if(checkedItems.indexOfKey(position) >= 0) {
                    holder.checkImage.setChecked(true);
                    holder.checkBackgroundImage.setVisibility(View.VISIBLE);
                } else {
                    holder.checkImage.setChecked(false);
                    holder.checkBackgroundImage.setVisibility(View.GONE);
                }
                break;
            case NORMAL:
            default:
                holder.checkImage.setVisibility(View.GONE);
                holder.checkBackgroundImage.setVisibility(View.GONE);

                if(item.getFileType() == 2) {
                    holder.playImage.setVisibility(View.VISIBLE);
                } else {
                    holder.playImage.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void setDailyView(final int position, final ViewHolder holder, final MediaData item) {
        // The play icon follows file type 2 in both modes.
        if(item.getFileType() == 2) {
            holder.playImage.setVisibility(View.VISIBLE);
        } else {
            holder.playImage.setVisibility(View.GONE);
        }

        if(mode.isNormalMode()) {
            int status = item.getStatus();
            // The override from the notify methods replaces the item's own status when one exists.
            if(transferStatus.indexOfKey(item.getTransferId()) >= 0) {
                status = transferStatus.get(item.getTransferId(), 0);
            }

            switch (status) {
                case 1:
                    holder.uploadButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    // Cancelling any running fade and restoring full alpha keeps a recycled view
                    // from inheriting a half-finished animation.
                    holder.uploadedImage.animate().cancel();
                    holder.uploadedImage.setAlpha(1f);
                    holder.uploadedImage.setVisibility(View.VISIBLE);

                    // Fade out the uploaded mark after a second
                    final ImageView uploadedImageView = holder.uploadedImage;
                    // Created on the thread running getView, which posts the fade-out one second
                    // later without blocking rendering.
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            uploadedImageView.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    uploadedImageView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }.sendEmptyMessageDelayed(0, 1000L);
                    break;

                // Status 2 is what notifyStart writes. Both the upload button and the progress bar
                // are hidden.
                case 2:
                    holder.uploadButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;

                case 5:
                    // These two error codes hide the retry button. The code checked here is the
                    // item's own error code, not the one passed to notifyError.
                    if(item.getErrorCode() == ApiResultCode.EXIST_PROTECTED_FILE || item.getErrorCode() == ApiResultCode.DUPLICATED_FILE_EXIST) {
                        holder.uploadButton.setVisibility(View.GONE);
                    } else {
                        holder.uploadButton.setVisibility(View.VISIBLE);
                    }
                    holder.progressBar.setVisibility(View.GONE);
                    break;

                // Status 6 is what notifyProgress writes, and it shows only the progress bar.
                case 6:
                    holder.uploadButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;

                // Any other status, including 0, 3 and 4, offers the upload button.
                default:
                    holder.uploadButton.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;

            }

            holder.checkImage.setVisibility(View.GONE);
            holder.checkBackgroundImage.setVisibility(View.GONE);
        } else {
            // In edit mode the upload button is hidden and the check state comes from checkedItems
            // by position.
            holder.uploadButton.setVisibility(View.GONE);
            holder.checkImage.setVisibility(View.VISIBLE);

            if(checkedItems.indexOfKey(position) >= 0) {
                holder.checkImage.setChecked(true);
                holder.checkBackgroundImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkImage.setChecked(false);
                holder.checkBackgroundImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the header's child views in the view tag so findViewById runs only when a header view
     * is inflated.
     */
    private class HeaderViewHolder {
        TextView dateText;
        CheckableImageView checkButton;
        Button uploadButton;
    }

    /**
     * Caches the cell's child views in the view tag for reuse across recycled grid cells.
     */
    private class ViewHolder {
        SquareImageView thumbnailImage;
        SquareImageView checkBackgroundImage;
        ImageView playImage;
        ImageView uploadButton;
        ImageView uploadedImage;
        CheckableImageView checkImage;
        ProgressBar progressBar;
    }

    @Override
    public long getHeaderId(int position) {
        MediaData item = getItem(position);
        // Returns the id stamped by generateHeaderList, or 0 for a position with no item. The
        // sticky grid groups positions that share this id.
        return (item == null) ? 0 : item.getHeaderId();
    }

    @Override
    public void loadHeaderThumbnail(int position, ImageView imageView) {

    }

    /**
     * Truncates in the default calendar time zone. Example: a time on the 17th at 15:42 becomes
     * the 1st at 00:00 of that month for type 1, and 00:00 of the 17th for type 0.
     */
    private Date getTruncatedDateForHeader(long takenDate) {
        int truncateField = Calendar.DATE;
        if(currentTimelineType == 1) {
            truncateField = Calendar.MONTH;
        } else if(currentTimelineType == 2) {
            truncateField = Calendar.YEAR;
        }

        return DateUtils.truncate(new Date(takenDate), truncateField);
    }

    private HashMap<Long, HeaderData> generateHeaderList() {
        HashMap<Long, HeaderData> mapping = new HashMap<>();

        if (items != null) {
            // Iterates while holding the list's monitor, the same lock setAllChecked takes.
            synchronized (items) {
                for (MediaData item : items) {
                    // Null items are skipped, so they get no header id and add nothing to any
                    // count.
                    if(item == null) continue;

                    Date headerDate = getTruncatedDateForHeader(item.getTakenDate());

                    long headerId = headerDate.getTime();

                    // Writing the id onto the item is a side effect that getHeaderId,
                    // getHeaderView and the toggle methods all read.
                    item.setHeaderId(headerId);

                    HeaderData headerData = mapping.get(headerId);
                    if (headerData == null) {
                        headerData = new HeaderData();
                    }

                    // Example: in daily mode, three items taken on one day and one on the next
                    // give two entries with totals 3 and 1.
                    headerData.incrementTotalCount();

                    mapping.put(headerId, headerData);
                }
            }
        }

        return mapping;
    }

    public void setTimelineType(int timelineType) {
        currentTimelineType = timelineType;
        // The header ids depend on the timeline type, so the map and the item stamps are rebuilt
        // before the refresh. checkedItems is left as is.
        headerMap = generateHeaderList();
        notifyDataSetChanged();
    }

    public int getTimelineType() {
        return currentTimelineType;
    }

    public ListMode getListMode() {
        return mode;
    }

    public void setListMode(ListMode listMode) {
        // Does not request a refresh, so the caller must redraw after changing modes.
        mode = listMode;
    }

    public void notifyStart(long id) {
        transferStatus.put(id, 2);
        notifyDataSetChanged();
    }

    public void notifySuccess(long id) {
        transferStatus.put(id, 1);
        notifyDataSetChanged();
    }

    public void notifyError(long id, int errorCode) {
        // Protected-file and duplicate errors are recorded as 1, the success value, so they render
        // as uploaded and no longer count as not uploaded.
        if(errorCode == ApiResultCode.EXIST_PROTECTED_FILE || errorCode == ApiResultCode.DUPLICATED_FILE_EXIST) {
            transferStatus.put(id, 1);
        } else {
            transferStatus.put(id, 5);
        }

        notifyDataSetChanged();
    }

    public void notifyCanceled(long id) {
        transferStatus.put(id, 4);
        notifyDataSetChanged();
    }

    public void notifyProgress(long id, long progress, long secondaryProgress) {
        // The progress values are ignored. Only status 6 is recorded, and the throttle limits how
        // often this causes a redraw.
        transferStatus.put(id, 6);
        notifyDataSetChanged();
    }

    private class NotifyDataSetChangedHandler extends Handler {
        public NotifyDataSetChangedHandler() {
            // Using the main looper lets the delayed refresh run on the UI thread even when
            // notifyDataSetChanged is called from another thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host to start an upload for the cell at the given position.
     */
    public interface OnDeviceMediaAdapterListener {
        void onUploadButtonClick(View v, int position);
    }
}
