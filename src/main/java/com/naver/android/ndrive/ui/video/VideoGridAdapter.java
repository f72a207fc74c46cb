/*
 * Feeds a VideoItemFetcher into a grid that groups videos by day under sticky headers. Each item's
 * header id is the millisecond value of its last-modified date parsed as yyyy-MM-dd. setHeaderList
 * fills headerMap with VideoDate records under keys built the same way, so a header shows only
 * when both keys match. getView and getHeaderView read rows from the fetcher and call its fetch
 * for the shown position. Outside normal mode, cells show their checked state and headers show a
 * button that checks a whole group. setHeaderCheckCount, toggleGroupAllCheck and
 * clearHeaderSelectCount keep the per-group selected counts in step with the fetcher's checks.
 */
package com.naver.android.ndrive.ui.video;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.time.DateUtils;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.video.VideoItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.video.VideoDate;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.photo.OnGroupButtonClickListener;
import com.naver.android.ndrive.ui.thumbnail.CenterInsideOnLoadFailedImageViewTarget;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.ui.widget.SquareImageView;
import com.naver.android.ndrive.ui.widget.stickygridheader.StickyGridHeadersSimpleAdapter;
import com.naver.android.ndrive.utils.DateConverter;
import com.nhn.android.works.drive.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

public class VideoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private static final String TAG = VideoGridAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private VideoItemFetcher itemFetcher;
    /**
     * Maps a day key, the getTime of a parsed yyyy-MM-dd date, to that day's VideoDate with its
     * total and selected counts; getHeaderId must produce identical keys for lookups to hit.
     */
    private HashMap<Long, VideoDate> headerMap = new HashMap<Long, VideoDate>();
    private ListMode mode = ListMode.NORMAL;

    private OnGroupButtonClickListener onGroupButtonClickListener;

    public VideoGridAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * An empty fetcher gets its first fetch at position 0 instead of a refresh. A non-empty one,
     * or null, just redraws, and with null getCount reports 0.
     */
    public void setItemFetcher(VideoItemFetcher fetcher) {
        itemFetcher = fetcher;
        if (fetcher != null && fetcher.getItemCount() <= 0)
            fetcher.fetch(activity, 0);
        else
            notifyDataSetChanged();
    }

    public void setOnGroupButtonClickListener(OnGroupButtonClickListener onGroupButtonClickListener) {
        this.onGroupButtonClickListener = onGroupButtonClickListener;
    }

    @Override
    public int getCount() {
        return itemFetcher == null ? 0 : itemFetcher.getItemCount();
    }

    @Override
    public PropStat getItem(int position) {
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the fetcher's contents shift.
        return position;
    }

    public ListMode getListMode() {
        return mode;
    }

    public void setListMode(ListMode listMode) {
        this.mode = listMode;
    }

    /**
     * The map is rebuilt from scratch on every call. Two entries with the same date leave only the
     * later one. An unparsable date is keyed by the current time instead of a day.
     */
    public void setHeaderList(ArrayList<VideoDate> headerList) {
        headerMap.clear();
        if (headerList != null) {
            for(VideoDate videoDate : headerList){
                Date date = DateConverter.parseDate(videoDate.getDate(), "yyyy-MM-dd");
                if (date == null)
                    date = new Date();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                headerMap.put(calendar.getTimeInMillis(), videoDate);
            }
        }
    }

    /**
     * Must run after the fetcher's checked flag at this position has been flipped, because the
     * flag's new value picks increment or decrement. Positions whose day has no header entry
     * change nothing.
     */
    public void setHeaderCheckCount(int position){
        long headerId = getHeaderId(position);
        VideoDate header = headerMap.get(headerId);
        if(header!=null) {
            if (itemFetcher.isChecked(position)) {
                header.setSelectedCount(header.getSelectedCount() + 1);
            } else {
                header.setSelectedCount(header.getSelectedCount() - 1);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled view whose tag is not a ViewHolder gets a fresh inflate rather than a failed
        // cast.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.video_grid_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumbnailImage = (SquareImageView) convertView.findViewById(R.id.video_thumbnail_image);
            viewHolder.checkBackgroundImage = (SquareImageView) convertView.findViewById(R.id.video_check_background_image);
            viewHolder.playImage = (ImageView) convertView.findViewById(R.id.video_play_image);
            viewHolder.checkImage = (CheckableImageView) convertView.findViewById(R.id.video_check_image);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.video_filename_text);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.video_file_date_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item is a slot the fetcher has not loaded yet. It is drawn as a loading
        // placeholder with no name, date or check marks.
        PropStat item = getItem(position);
        if (item != null) {
            bindThumbnail(viewHolder, item);

            // The label is the last path segment of the href, so a path ending in /clips/trip.mp4
            // shows trip.mp4.
            String filename = FilenameUtils.getName(itemFetcher.getHref(position));
            viewHolder.nameText.setText(filename);
            viewHolder.dateText.setText(itemFetcher.getLastModifiedDate(position));

            // Normal mode shows only the play icon. Selection mode shows the check mark, plus the
            // check background only on checked cells.
            if (mode.isNormalMode()) {
                viewHolder.playImage.setVisibility(View.VISIBLE);
                viewHolder.checkImage.setVisibility(View.GONE);
                viewHolder.checkBackgroundImage.setVisibility(View.GONE);
            } else {
                viewHolder.playImage.setVisibility(View.GONE);
                viewHolder.checkImage.setVisibility(View.VISIBLE);
                viewHolder.checkImage.setChecked(itemFetcher.isChecked(position));
                if(itemFetcher.isChecked(position))
                    viewHolder.checkBackgroundImage.setVisibility(View.VISIBLE);
                else
                    viewHolder.checkBackgroundImage.setVisibility(View.GONE);
            }
        } else {
            viewHolder.thumbnailImage.setImageResource(R.drawable.img_loading_movie_thum);
            viewHolder.playImage.setVisibility(View.VISIBLE);
            viewHolder.checkImage.setVisibility(View.GONE);
            viewHolder.checkBackgroundImage.setVisibility(View.GONE);
            viewHolder.nameText.setText(null);
            viewHolder.dateText.setText(null);
        }
        // Runs for loaded and unloaded positions alike so the fetcher can load what is on screen.
        // itemFetcher is non-null here because getCount is 0 without one.
        itemFetcher.fetch(activity, position);
        return convertView;
    }

    /**
     * Items without a thumbnail show the loading drawable stretched to fill. Otherwise the
     * thumbnail size type is picked from the image view's current width, and Glide center-crops it
     * with the same drawable as placeholder and error image.
     */
    public void bindThumbnail(ViewHolder holder, PropStat item) {
        if (!item.hasThumbnail()) {
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_movie_thum);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            Uri uri = DriveURLs.getNDriveThumbnailUrl(activity, item, Thumbnail.getNDriveThumbnailType(activity,holder.thumbnailImage.getWidth()));
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(activity).load(uri)
                .centerCrop()
                .placeholder(R.drawable.img_loading_movie_thum)
                .error(R.drawable.img_loading_movie_thum)
                .into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));
        }
    }

    /**
     * Returns 0 when no headers are set or the item is not loaded, so all such cells share group
     * 0. Only the first ten characters of the last-modified string, the yyyy-MM-dd part, are
     * parsed.
     */
    @Override
    public long getHeaderId(int position) {
        long headerId = 0;
        if (headerMap.size() > 0) {
            PropStat item = getItem(position);
            if (item != null) {
                Date date = DateConverter.parseDate(StringUtils.substring(item.getLastModifiedDate(), 0, 10), "yyyy-MM-dd");
                if (date == null)
                    date = new Date();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                headerId = calendar.getTimeInMillis();
            }
        }
        return headerId;
    }

    /**
     * Grid headers carry no image, so this callback loads nothing.
     */
    @Override
    public void loadHeaderThumbnail(int position, ImageView imageView) {

    }

    private int getHeaderCount(long headerId) {
        int headerCount = 0;
        if (headerMap.size() > 0) {
            VideoDate videoDate = headerMap.get(headerId);
            if (videoDate != null) {
                headerCount = headerMap.get(headerId).getTotalCount();
            }
        }
        return headerCount;
    }

    /**
     * Drops the year from the header format when the header falls in the current year and keeps it
     * otherwise. Both patterns come from string resources, and the time is truncated to the start
     * of its day before formatting.
     */
    private String getDateText(long milliseconds){
        String dateText;
        Calendar calendar = Calendar.getInstance();
        Calendar headerDate = Calendar.getInstance();
        headerDate.setTimeInMillis(milliseconds);
        if (calendar.get(Calendar.YEAR) == headerDate.get(Calendar.YEAR)) {
            dateText = activity.getResources().getString(R.string.photo_device_date_format_daily_no_year);
        } else {
            dateText = activity.getResources().getString(R.string.photo_device_date_format_daily);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateText);
        return sdf.format(DateUtils.truncate(new Date(milliseconds), Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns null when no header list has been set. Otherwise a HeaderViewHolder view is reused
     * or inflated and bound to the day of the item at this position.
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        if(headerMap.size() > 0) {
            final HeaderViewHolder holder;
            if (convertView == null || !(convertView.getTag() instanceof HeaderViewHolder)) {
                convertView = inflater.inflate(R.layout.video_grid_header, parent, false);
                holder = new HeaderViewHolder();
                holder.dateText = (TextView) convertView.findViewById(R.id.video_header_date_text);
                holder.checkButton = (CheckableImageView) convertView.findViewById(R.id.video_header_check_button);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            PropStat item = getItem(position);
            if (item != null) {
                long headerId = getHeaderId(position);
                VideoDate header = headerMap.get(headerId);
                if (header != null) {
                    String dateText = getDateText(headerId);
                    holder.dateText.setText(dateText);
                    // Normal mode hides the group button and zeroes the group's selected count, so
                    // redrawing headers after leaving selection clears the counts.
                    if (mode.isNormalMode()) {
                        holder.checkButton.setVisibility(View.GONE);
                        holder.checkButton.setChecked(false);
                        header.setSelectedCount(0);
                    } else {
                        holder.checkButton.setVisibility(View.VISIBLE);
                        // The group reads as fully selected only when every one of its totalCount
                        // items is counted as selected.
                        if (header.getTotalCount() == header.getSelectedCount())
                            holder.checkButton.setChecked(true);
                        else
                            holder.checkButton.setChecked(false);
                        // The listener is replaced on every bind so a recycled header acts on its
                        // current position and VideoDate, not on a group it showed before.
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
            view = convertView;
        }
        return view;
    }

    /**
     * Treats groupStartPos as the group's first item and the group as totalCount consecutive
     * positions. A start of 12 with a total of 5 sets positions 12 to 16. Every item takes the
     * button's new state. Positions with an empty href are fetched, and the progress indicator is
     * shown once for the whole loop. The selected count is then set to the total or to 0 to match
     * the button.
     */
    private void toggleGroupAllCheck(int groupStartPos, HeaderViewHolder holder, VideoDate videoDate) {
        int count = videoDate.getTotalCount();

        holder.checkButton.setChecked(!holder.checkButton.isChecked());
        boolean isProgress = false;

        int pos = groupStartPos;
        while (count + groupStartPos > pos) {
            itemFetcher.setChecked(pos, holder.checkButton.isChecked());
            if (StringUtils.isEmpty(itemFetcher.getHref(pos))) {
                if (!isProgress) {
                    activity.showProgress();
                    isProgress = true;
                }
                itemFetcher.fetch(activity, pos);
            }

            pos++;
        }

        if (holder.checkButton.isChecked())
            videoDate.setSelectedCount(videoDate.getTotalCount());
        else
            videoDate.setSelectedCount(0);

        notifyDataSetChanged();
    }

    /**
     * Zeroes the selected count of every day but keeps the entries, so header totals survive
     * leaving selection.
     */
    public void clearHeaderSelectCount() {
        if (this.headerMap != null) {
            Set<Long> set = this.headerMap.keySet();

            if (!CollectionUtils.isEmpty(set)) {
                Iterator<Long> iter = set.iterator();

                while (iter.hasNext()) {
                    long key = iter.next();
                    VideoDate data = headerMap.get(key);
                    if (data != null) {
                        data.setSelectedCount(0);
                    }
                }
            }
        }
    }

    /**
     * Caches one grid cell's child views so recycled cells skip findViewById.
     */
    private class ViewHolder {
        SquareImageView thumbnailImage;
        SquareImageView checkBackgroundImage;
        ImageView playImage;
        TextView nameText;
        TextView dateText;
        CheckableImageView checkImage;
    }

    private class HeaderViewHolder {
        TextView dateText;
        CheckableImageView checkButton;
    }
}
