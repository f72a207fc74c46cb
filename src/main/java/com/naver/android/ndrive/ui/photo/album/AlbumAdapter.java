/*
 * Backs a list of photo albums with an AlbumItemFetcher. In some modes it adds one synthetic
 * "create album" row after the fetched albums. getCount and getItem decide whether that extra row
 * exists: it appears in every mode except EDIT and PHOTO_ADD, and it is the item at the index
 * equal to the fetched count. getView fills a cached holder for each row kind and asks the fetcher
 * to fetch for every bound position. Changing the mode does not refresh the list, so a caller must
 * call notifyDataSetChanged for the row count to follow.
 */
package com.naver.android.ndrive.ui.photo.album;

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
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.photo.AlbumItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.transform.BlurTransform;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.utils.DateConverter;
import com.nhn.android.works.drive.R;

import java.util.Calendar;
import java.util.Date;

public class AlbumAdapter extends BaseAdapter {
    private static final String TAG = AlbumAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    private final BaseActivity activity;
    /**
     * May be null; then getCount is 0 and getItem returns null.
     */
    private AlbumItemFetcher albumFetcher;
    /**
     * Starts as NORMAL, so the create row is shown until the mode changes.
     */
    private ListMode mode = ListMode.NORMAL;
    private BlurTransform blurTransform;

    public AlbumAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);

        // The blur transform takes its bitmaps from Glide's shared bitmap pool for this activity.
        blurTransform = new BlurTransform(activity, Glide.get(activity).getBitmapPool(), 25);
    }

    /**
     * A non-null fetcher is asked to fetch from position 0 before the list refreshes; passing null
     * empties the list.
     */
    public void setItemFetcher(AlbumItemFetcher albumFetcher) {
        this.albumFetcher = albumFetcher;
        if (albumFetcher != null) {
            this.albumFetcher.fetch(activity, 0);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (albumFetcher == null) {
            return 0;
        }

        // Example: with 10 fetched albums, NORMAL gives 11 rows, index 10 being the create row,
        // while EDIT gives 10 rows and no create row.
        return (mode == ListMode.EDIT || mode == ListMode.PHOTO_ADD)
            ? albumFetcher.getItemCount()
            : albumFetcher.getItemCount() + 1;
    }

    @Override
    public PhotoAlbum getItem(int position) {
        if (albumFetcher == null) {
            return null;
        }
        // The index just past the last album is the create row; a new flagged PhotoAlbum is built
        // on every call, not stored in the fetcher.
        if (position == albumFetcher.getItemCount()) {
            PhotoAlbum item = new PhotoAlbum();
            item.setIsCreateNewAlbumRequest(true);
            return item;
        } else {
            return albumFetcher.getItem(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when albums are added or removed.
        return position;
    }

    public ListMode getListMode() {
        return mode;
    }

    public void setListMode(ListMode listMode) {
        // Does not call notifyDataSetChanged; the row count and the check box layout change only
        // on the next refresh.
        this.mode = listMode;
    }

    @Override
    public boolean isEnabled(int position) {
        final PhotoAlbum albumItem = getItem(position);
        // A row is disabled when it has no item, or when an edit mode is on and the album is
        // waiting.
        return albumItem != null && (!mode.isEditMode() || !albumItem.isWaitingAlbum()) && super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        // Lookups run once per inflated layout and are kept in the tag. A recycled view may have
        // shown the other row kind, so each branch below sets the visibility of the views it
        // depends on.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_album_list_item, parent, false);
            holder = new AlbumViewHolder();
            holder.albumCoverBehindImage = (ImageView) convertView.findViewById(R.id.photo_album_cover_behind);
            holder.albumCoverImage = (ImageView) convertView.findViewById(R.id.photo_album_cover_image);
            holder.albumAddImage = (ImageView) convertView.findViewById(R.id.photo_album_add_image);
            holder.dateText = (TextView) convertView.findViewById(R.id.photo_album_date_text);
            holder.countText = (TextView) convertView.findViewById(R.id.photo_album_count_text);
            holder.titleText = (TextView) convertView.findViewById(R.id.photo_album_title_text);
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.photo_album_check_image);
            holder.countImage = (ImageView) convertView.findViewById(R.id.photo_album_count_image);
            holder.albumCoverOver = (ImageView) convertView.findViewById(R.id.photo_album_cover_over);
            holder.albumCoverBehindOpacity = convertView.findViewById(R.id.photo_album_cover_behind_opacity);
            holder.clickArrow = (ImageView) convertView.findViewById(R.id.photo_album_arrow_image);
            holder.addTitleText = (TextView) convertView.findViewById(R.id.photo_album_add_text);

            holder.checkImagebutton = convertView.findViewById(R.id.check_image_button);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        PhotoAlbum item = getItem(position);

        // UI 형식 결정
        if (item != null && !item.isCreateNewAlbumRequest()) {
            holder.albumAddImage.setVisibility(View.GONE);
            holder.countImage.setVisibility(View.VISIBLE);
            holder.albumCoverOver.setVisibility(View.VISIBLE);
            holder.albumCoverBehindOpacity.setVisibility(View.VISIBLE);
            // A cover id above 0 loads the same thumbnail into the front and the blurred-behind
            // image views; otherwise both show the loading placeholder stretched with FIT_XY.
            if (item.getCoverId() > 0) {
                Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(item), holder.albumCoverImage,
                    R.drawable.img_loading_photo_thum);
                Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(item), holder.albumCoverBehindImage,
                    R.drawable.img_loading_photo_thum);
            } else {
                holder.albumCoverBehindImage.setImageResource(R.drawable.img_loading_photo_thum);
                holder.albumCoverBehindImage.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.albumCoverImage.setImageResource(R.drawable.img_loading_photo_thum);
                holder.albumCoverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // Appending "" makes the count a String; TextView.setText(int) would read the number
            // as a resource id.
            holder.countText.setText(item.getImageCount() + "");
            holder.titleText.setText(item.getAlbumName());
            holder.titleText.setVisibility(View.VISIBLE);
            holder.addTitleText.setVisibility(View.GONE);

            // The date text is chosen in order: an empty token uses createDate in the moment date
            // format; otherwise updateDate; otherwise shareDate parsed as yyyyMMdd; otherwise
            // blank.
            if (StringUtils.isEmpty(item.getToken())) {//momentAlbum
                holder.dateText.setText(DateConverter.getFormattedDateNPhoto(item.getCreateDate(), activity.getResources().getString(R.string.photo_moment_flashback_date)));
            } else {
                if (StringUtils.isNotEmpty(item.getUpdateDate())) {
                    holder.dateText.setText(DateConverter.getDefaultDateFromNPhoto(item.getUpdateDate()));
                } else if (StringUtils.isNotEmpty(item.getShareDate())) { //초대된 공유앨범
                    Date date = DateConverter.parseDate(item.getShareDate(), "yyyyMMdd");
                    holder.dateText.setText(DateConverter.getDefaultDate(date));
                } else {
                    holder.dateText.setText("");
                }
            }

            // Edit mode and add-together mode both swap the arrow for a check box, and a waiting
            // album gets a disabled check box.
            if (mode.isEditMode()) {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.clickArrow.setVisibility(View.GONE);

                //waiting 상태가 아닌 내 앨범이면 체크 박스 사용, waiting 상태면 체크 비활성화
                if (item.isWaitingAlbum()) {
                    holder.checkImage.setEnabled(false);
                } else {
                    holder.checkImage.setEnabled(true);
                }
            } else if (mode.isAddTogetherPhotoMode()) {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.clickArrow.setVisibility(View.GONE);

                //waiting 상태가 아닌 내 앨범이면 체크 박스 사용, waiting 상태면 체크 비활성화
                if (item.isWaitingAlbum()) {
                    holder.checkImage.setEnabled(false);
                } else {
                    holder.checkImage.setEnabled(true);
                }

                // In add-together mode the check image is always selected. Tapping the separate
                // check button flips the fetcher's checked state for this position and redraws the
                // list.
                holder.checkImage.setSelected(true);

                holder.checkImagebutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        albumFetcher.toggleChecked(position);
                        notifyDataSetChanged();
                    }
                });

            } else {
                holder.checkImage.setVisibility(View.GONE);
                holder.clickArrow.setVisibility(View.VISIBLE);
            }
            // Checked state always comes from the fetcher by position, so it survives view
            // recycling.
            holder.checkImage.setChecked(albumFetcher.isChecked(position));

        } else if (item != null && item.isCreateNewAlbumRequest()) {
            // The create row hides the count icon, the cover overlay, the behind-opacity layer and
            // the check box, and shows the add image and label.
            holder.albumAddImage.setVisibility(View.VISIBLE);
            holder.countText.setText("");
            holder.titleText.setVisibility(View.GONE);
            holder.addTitleText.setVisibility(View.VISIBLE);
            holder.addTitleText.setText(activity.getResources().getText(R.string.photo_album_create));
            holder.dateText.setText("");
            holder.countImage.setVisibility(View.GONE);
            holder.albumCoverOver.setVisibility(View.GONE);
            holder.albumCoverBehindImage.setImageResource(R.drawable.img_loading_photo_thum);
            holder.albumCoverImage.setImageResource(R.drawable.img_loading_photo_thum);
            holder.albumCoverBehindOpacity.setVisibility(View.GONE);
            holder.checkImage.setVisibility(View.GONE);
        }

        // Reached only when getCount is above 0, which needs a non-null fetcher. Each bind,
        // including the create row at index equal to the fetched count, asks the fetcher to fetch
        // for that position.
        albumFetcher.fetch(activity, position);
        // The accessibility text joins the title view's current text with the album-move
        // description.
        convertView.setContentDescription(holder.titleText.getText() + " " + activity.getString(R.string.description_album_move));
        return convertView;
    }

    /**
     * Returns true when the date falls on today or yesterday. ceiling(now, DATE) is the next
     * midnight; two days earlier is yesterday's midnight. Example: at 15:00 on day D the window is
     * D-1 00:00 up to D+1 00:00, so D-1 10:00 counts but D-2 23:00 does not. An empty, null or
     * unparsable date gives false.
     */
    private boolean isNew(String updateDate) {
        boolean isNew = false;

        if (!StringUtils.isEmpty(updateDate)) {

            Date update = null;
            // An 8-character value is read as yyyyMMdd; any other length goes to the NPhoto date
            // parser.
            if (updateDate.length() == 8) {
                update = DateConverter.parseDate(updateDate, "yyyyMMdd");
            } else {
                update = DateConverter.getDateFromNPhoto(updateDate);
            }

            if (update != null) {
                Date today = DateUtils.ceiling(new Date(System.currentTimeMillis()), Calendar.DATE);
                Date lastTime = DateUtils.addDays(today, -2);

                if (lastTime.getTime() <= update.getTime() && update.getTime() < today.getTime()) { // -2일 <= update_date < today
                    isNew = true;
                }
            }
        }
        return isNew;
    }

    /**
     * Caches one row's views in its tag, so findViewById runs only when a row is first inflated.
     */
    private class AlbumViewHolder {
        ImageView albumCoverBehindImage;
        ImageView albumCoverImage;
        ImageView albumAddImage;
        TextView dateText;
        TextView countText;
        TextView titleText;
        CheckableImageView checkImage;
        ImageView countImage;
        ImageView albumCoverOver;
        View albumCoverBehindOpacity;
        ImageView clickArrow;
        TextView addTitleText;
        View checkImagebutton;
    }
}
