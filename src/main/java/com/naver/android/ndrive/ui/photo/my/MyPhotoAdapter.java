/*
 * Adapts a paged photo fetcher to a sticky-header grid, grouping photos under day, month or year
 * headers according to the current timeline type. Items, their check state and per-group
 * HeaderData all come from the fetcher given to setItemFetcher. getView asks the fetcher to load
 * each bound position, and getHeaderView draws the group title plus either a share button (normal
 * mode) or a group check button (selection mode). The timeline type is shared by header id lookup,
 * header data lookup, date formatting, thumbnail loading and the selected-title query, so changing
 * it redraws the grid. Header selected counts must be kept in step with item checks through
 * setHeaderCheckCount or the group toggle.
 */
package com.naver.android.ndrive.ui.photo.my;

import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.time.DateUtils;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.photo.MyPhotoItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.photo.HeaderData;
import com.naver.android.ndrive.ui.photo.OnGroupButtonClickListener;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.ui.widget.SquareImageView;
import com.naver.android.ndrive.ui.widget.stickygridheader.StickyGridHeadersSimpleAdapter;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the sticky-header contract, so the grid calls getHeaderId per position to decide
 * where groups start and getHeaderView or loadHeaderThumbnail to draw them.
 */
public class MyPhotoAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private static final String TAG = MyPhotoAdapter.class.getSimpleName();
    /**
     * Used as the context for inflating views, loading thumbnails, requesting fetches and showing
     * the progress indicator.
     */
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    /**
     * Supplies items, check state, image ids and header data; while it is null the adapter reports
     * zero items.
     */
    private MyPhotoItemFetcher itemFetcher;
    /**
     * NORMAL hides all check marks and allows the share button; any other mode shows item checks
     * and the group check button.
     */
    private ListMode mode = ListMode.NORMAL;
    private OnGroupButtonClickListener onGroupButtonClickListener;
    // 0: 일별, 1: 월별, 2: 연도별
    private int currentTimelineType = 0;
    /**
     * Fixed at construction; UPLOAD_SELECT hides the share button on every header view this
     * adapter inflates.
     */
    private TYPE type = TYPE.GENERAL;

    /**
     * Leaves the type at GENERAL, so header views can offer the share button.
     */
    public MyPhotoAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public MyPhotoAdapter(BaseActivity activity, TYPE type) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.type = type;
    }

    /**
     * 사진 전체가 변경되는 경우 사용
     */
    public void setItemFetcher(MyPhotoItemFetcher itemFetcher) {
        // The grid is notified before any fetch, so it redraws with the new fetcher's current
        // count right away.
        this.itemFetcher = itemFetcher;
        notifyDataSetChanged();
        // Only an empty fetcher is asked for position 0; passing null just clears the grid.
        if (itemFetcher != null && itemFetcher.getItemCount() <= 0) {
            itemFetcher.fetch(this.activity, 0);
        }
    }

    /**
     * position의 체크 상태에 따라 헤더의 선택갯수를 설정
     */
    public void setHeaderCheckCount(int position) {
        // Call once after each item check toggle: the group count moves by exactly one, so
        // skipping or repeating a call skews it. Example: a group of 5 with 4 selected reaches 5
        // when its last item is checked, and getHeaderView then shows the group button checked.
        long headerId = getHeaderId(position);
        final HeaderData header = getHeadData(headerId);
        if (header != null) {
            if (itemFetcher.isChecked(position)) {
                header.incrementSelectCount();
            } else {
                header.decrementSelectCount();
            }
        }
    }

    public void setTimelineType(int timelineType) {
        this.currentTimelineType = timelineType;
        notifyDataSetChanged();
    }

    public int getTimelineType() {
        return currentTimelineType;
    }

    @Override
    public int getCount() {
        // The grid sees zero items until a fetcher is set, so getView and getHeaderView are not
        // reached without one.
        return itemFetcher == null ? 0 : itemFetcher.getItemCount();
    }

    @Override
    public MyPhoto getItem(int position) {
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items move.
        return position;
    }

    public ListMode getListMode() {
        return mode;
    }

    public void setListMode(ListMode mode) {
        // Does not notify the grid; the caller must refresh for check marks to appear or
        // disappear.
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Header views are recycled too, so a view is reused only when its tag is an item
        // ViewHolder.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.photo_my_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnailImage = (SquareImageView) convertView.findViewById(R.id.photo_my_thumbnail_image);
            holder.checkBackgroundImage = (SquareImageView) convertView.findViewById(R.id.photo_my_check_background_image);
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.photo_my_check_image);
            convertView.setTag(holder);
        }

        MyPhoto item = getItem(position);
        // An item without a file id is not loaded yet, so a stretched loading image is shown and
        // its check marks are hidden.
        if (item != null && !StringUtils.isEmpty(item.getFileId())) {

            // The thumbnail source depends on the timeline type, chosen inside drawThumbnail.
            drawThumbnail(holder.thumbnailImage, ModelConverter.toPropStat(item));
            if (mode.isNormalMode()) {
                holder.checkImage.setVisibility(View.GONE);
                holder.checkBackgroundImage.setVisibility(View.GONE);
            } else {
                holder.checkImage.setVisibility(View.VISIBLE);
                // The check mark and the shaded background both follow the same check state, so
                // they always appear together.
                holder.checkImage.setChecked(itemFetcher.isChecked(position));

                if (itemFetcher.isChecked(position)) {
                    holder.checkBackgroundImage.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBackgroundImage.setVisibility(View.GONE);
                }
            }
        } else {
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.checkImage.setVisibility(View.GONE);
            holder.checkBackgroundImage.setVisibility(View.GONE);
        }
        // Every bound position is passed to the fetcher, whether it is loaded or still a
        // placeholder.
        itemFetcher.fetch(activity, position);

        return convertView;
    }

    /**
     * Picks the cropped thumbnail size from the view's current width. In yearly mode it builds the
     * URL itself and loads it through Glide with center crop, falling back to the loading image;
     * other modes hand loading to Thumbnail.loadImageFile.
     */
    private void drawThumbnail(ImageView thumbnailImage, PropStat item) {
        if (thumbnailImage != null) {
            String thumbnailType = Thumbnail.getNPhotoCroppedThumbnailType(activity, thumbnailImage.getWidth());
            if (currentTimelineType == 2) {
                Uri uri = DriveURLs.getNPhotoThumbnailUrl(activity, item, thumbnailType);
                // With no URL the loading image is shown centered rather than stretched.
                if (uri == null) {
                    thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
                    thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    Glide.with(activity).load(uri).centerCrop().placeholder(R.drawable.img_loading_photo_thum).error(R.drawable.img_loading_photo_thum).into(thumbnailImage);
                }
            } else {
                Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(item), thumbnailImage, R.drawable.img_loading_photo_thum, thumbnailType);
            }
        }
    }

    @Override
    public long getHeaderId(int position) {
        MyPhoto item = getItem(position);
        long headerId;
        if (item == null) {
            headerId = 0;
        } else {
            switch (currentTimelineType) {
                case 2:
                    headerId = item.getYearHeaderId();
                    break;
                case 1:
                    headerId = item.getMonthHeaderId();
                    break;
                default:
                    headerId = item.getDailyHeaderId();
                    break;
            }
        }
        return headerId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Captured as final so the click listeners below can walk the group starting at this
        // position.
        final int headerPosition = position;
        final HeaderViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof HeaderViewHolder) {
            holder = (HeaderViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.photo_my_header, parent, false);
            holder = new HeaderViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.photo_my_header_date_text);
            holder.shareButton = (Button) convertView.findViewById(R.id.share_button);
            holder.checkButton = (CheckableImageView) convertView.findViewById(R.id.photo_my_header_check_button);
            // Applied only when the view is first inflated; recycled header views keep the hidden
            // state because the type does not change after construction.
            if (type == TYPE.UPLOAD_SELECT) {
                holder.shareButton.setEnabled(false);
                holder.shareButton.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        }
        MyPhoto item = getItem(position);
        if (item != null) {
            long headerId = getHeaderId(position);
            final HeaderData header = getHeadData(headerId);
            // Without header data the view is returned as is, so a recycled view keeps its
            // previous title and buttons.
            if (header == null) {
                return convertView;
            }
            // The header id is read as a timestamp in milliseconds when it is formatted into the
            // title.
            final String headerTitle = getDateText(headerId);
            holder.dateText.setText(headerTitle);

            if (mode.isNormalMode()) {
                holder.checkButton.setVisibility(View.GONE);
                // Leaving selection mode clears the group button so a recycled header does not
                // show a stale check.
                holder.checkButton.setChecked(false);

                // Sharing is offered only on GENERAL adapters and never in the yearly timeline.
                if (type == TYPE.GENERAL && currentTimelineType != 2) {
                    holder.shareButton.setVisibility(View.VISIBLE);
                } else {
                    holder.shareButton.setVisibility(View.GONE);
                }

                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AceHelper.nClick(TAG, "pho", "together", null);

                        boolean isProgress = false;
                        // Walks the same contiguous range as the group toggle, from the header
                        // position for getTotalCount() items. Any item without an image id yet is
                        // fetched, and progress is shown once instead of collecting the ids below.
                        for (int i = headerPosition; headerPosition + header.getTotalCount() > i; i++) {
                            // An image id of 0 marks an item whose details are not loaded yet.
                            if (itemFetcher.getImageId(i) == 0) {
                                if (!isProgress) {
                                    activity.showProgress();
                                    isProgress = true;
                                }

                                itemFetcher.fetch(activity, i);
                            }
                        }
                        // This listener does not resume itself after the fetches, so sharing only
                        // goes ahead on a later tap once every id in the group is non-zero.
                        if (isProgress) {
                            return;
                        }

                        ArrayList<Long> imageList = new ArrayList<>();
                        for (int i = headerPosition; headerPosition + header.getTotalCount() > i; i++) {
                            imageList.add(itemFetcher.getImageId(i));
                        }

                        // Groups over 2000 images are refused with a dialog; for example, 2001 is
                        // refused and 2000 is passed on.
                        if (imageList.size() > 2000) {
                            ((NDriveBaseActivity) activity).showDialog(DialogType.TogetherAddImageMaxCount);
                        } else {
                            PhotoAddManager.getInstance().setPhotoAddParam(0, "", null, imageList, null, null);
                            // The formatted group date becomes the default title for the photo-add
                            // screen.
                            PhotoAddManager.getInstance().setDefalutTitle(headerTitle);
                            PhotoAddManager.getInstance().startPhotoAddActivity(activity);
                        }
                    }
                });
                // Drawing a header in normal mode resets its selection count to zero, so counts
                // never carry over from an earlier selection session.
                header.setSelectedCount(0);
            } else {
                holder.checkButton.setVisibility(View.VISIBLE);
                // The group shows as checked once its selected count reaches or passes its total.
                if (header.getTotalCount() <= header.getSelectedCount()) {
                    holder.checkButton.setChecked(true);
                } else {
                    holder.checkButton.setChecked(false);
                }

                final HeaderViewHolder holder1 = holder;
                holder.checkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle runs first, so the listener observes the updated check state.
                        toggleGroupAllCheck(headerPosition, holder1, header);

                        if (onGroupButtonClickListener != null) {
                            onGroupButtonClickListener.onGroupCheckButtonClick(v);
                        }
                    }
                });

                holder.shareButton.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Looks up the header table that matches the timeline type, as getHeaderId does. Callers must
     * handle a null result.
     */
    private HeaderData getHeadData(long headerId) {
        HeaderData header;
        switch (currentTimelineType) {
            case 2:
                header = itemFetcher.getYearHeader(headerId);
                break;
            case 1:
                header = itemFetcher.getMonthHeader(headerId);
                break;
            default:
                header = itemFetcher.getDailyHeader(headerId);
                break;
        }
        return header;
    }

    /**
     * The format comes from resources for types 0 to 2; the daily format drops the year when the
     * header falls in the current calendar year. For example, a date in this year uses the no-year
     * daily format, while the same date last year uses the full one. The literal pattern is kept
     * only for other type values.
     */
    private String getDateText(long milliseconds) {
        String stringFormat = "yyyy.MM.dd";
        if (currentTimelineType == 2) {
            stringFormat = activity.getResources().getString(R.string.photo_device_date_format_yearly);
        } else if(currentTimelineType == 1) {
            stringFormat = activity.getResources().getString(R.string.photo_device_date_format_monthly);
        } else if(currentTimelineType == 0) {
            Calendar headerDate = Calendar.getInstance();
            headerDate.setTimeInMillis(milliseconds);
            if(Calendar.getInstance().get(Calendar.YEAR) == headerDate.get(Calendar.YEAR)) {
                stringFormat = activity.getResources().getString(R.string.photo_device_date_format_daily_no_year);
            } else {
                stringFormat = activity.getResources().getString(R.string.photo_device_date_format_daily);
            }
        }
        // SimpleDateFormat uses the default locale and time zone, and a new one is built on every
        // call.
        SimpleDateFormat format = new SimpleDateFormat(stringFormat);
        return format.format(getTruncatedDateForHeader(milliseconds));
    }

    /**
     * Truncates to the start of the day, month or year. For example, 15:30 on the 12th in monthly
     * mode becomes 00:00 on the 1st of that month.
     */
    private Date getTruncatedDateForHeader(long date) {
        int truncateType = Calendar.DATE;
        if (currentTimelineType == 1) {
            truncateType = Calendar.MONTH;
        } else if (currentTimelineType == 2) {
            truncateType = Calendar.YEAR;
        }
        return DateUtils.truncate(new Date(date), truncateType);
    }

    /**
     * 날짜 그룹의 전체 선택 이벤트
     */
    private void toggleGroupAllCheck(int position, HeaderViewHolder holder, HeaderData header) {
        boolean isChecked;
        // The new state is the opposite of what the group button currently shows.
        if (!holder.checkButton.isChecked()) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        boolean isProgress = false;
        // Covers the same range as the share loop: getTotalCount() positions from the header
        // position. Each item is checked or unchecked, and any item without an image id is
        // fetched, with progress shown at most once.
        for (int headerPosition = position; position + header.getTotalCount() > headerPosition; headerPosition++) {
            itemFetcher.setChecked(headerPosition, isChecked);
            if(itemFetcher.getImageId(headerPosition) == 0) {
                if (!isProgress) {
                    activity.showProgress();
                    isProgress = true;
                }
                itemFetcher.fetch(activity, headerPosition);
            }

        }
        // The header count is set outright rather than adjusted, matching an all-or-nothing
        // toggle.
        if (isChecked) {
            header.setSelectedCount(header.getTotalCount());
        } else {
            header.setSelectedCount(0);
        }
        // Redraws so item checks and the group button reflect the new state.
        notifyDataSetChanged();
    }

    public void setOnGroupButtonClickListener(OnGroupButtonClickListener onGroupButtonClickListener) {
        this.onGroupButtonClickListener = onGroupButtonClickListener;
    }

    @Override
    public void loadHeaderThumbnail(int position, ImageView imageView) {
        long headerId = getHeaderId(position);
        HeaderData headerData = getHeadData(headerId);
        if (headerData != null) {
            MyPhoto item = getItem(position);
            if(item != null && item.getImageId() > 0) {
                drawThumbnail(imageView, ModelConverter.toPropStat(item));
            } else {
                PropStat headerItem = ModelConverter.toPropStat(headerData);
                if(headerItem != null) {
                    drawThumbnail(imageView, headerItem);
                }
            }
        }
    }

    /**
     * 선택 된 아이템 타이틀 가져오기.
     */
    public String getSelectedHeaderTitle() {
        // -1 marks that no checked item has been seen yet.
        long lastHeaderId = -1;
        // The loop returns null as soon as two checked items fall under different headers for the
        // current timeline. For example, photos from two different days return null in daily mode
        // but the month title in monthly mode when both days share a month. With nothing checked
        // the result is also null.
        SparseArray<MyPhoto> items = itemFetcher.getCheckedItems();
        for (int i = 0; i < items.size(); i++) {
            MyPhoto item = items.valueAt(i);
            long headerId;
            switch (currentTimelineType) {
                case 2:
                    headerId = item.getYearHeaderId();
                    break;
                case 1:
                    headerId = item.getMonthHeaderId();
                    break;
                default:
                    headerId = item.getDailyHeaderId();
                    break;
            }
            if (lastHeaderId == -1) {
                lastHeaderId = headerId;
            } else {
                if (lastHeaderId != headerId) {
                    return null;
                }
            }
        }
        return lastHeaderId != -1 ? getDateText(lastHeaderId) : null;
    }

    /**
     * Caches the item cell's views in the tag so recycled cells skip findViewById.
     */
    private class ViewHolder {
        SquareImageView thumbnailImage;
        SquareImageView checkBackgroundImage;
        CheckableImageView checkImage;
    }

    /**
     * Caches the header row's views in its tag, set apart from ViewHolder by the instanceof
     * checks.
     */
    private class HeaderViewHolder {
        TextView dateText;
        Button shareButton;
        CheckableImageView checkButton;
    }

    /**
     * Set once through the constructor; it only affects whether header views show the share
     * button.
     */
    public enum TYPE {
        GENERAL,
        UPLOAD_SELECT
    }
}
