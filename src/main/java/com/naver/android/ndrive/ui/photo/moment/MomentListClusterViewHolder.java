/*
 * Binds one moment card: the title and date text, the image count, the selection overlay, and
 * either a collage (event moments) or a sequential image strip (animation moments) whose bitmaps
 * the adapter loads. bindView first asks the adapter to cancel loads from the holder's previous
 * position, and only then stores the new position, because clearTargets compares against the old
 * value. Click handlers built in the constructor read position and momentInfo when they run, so
 * they always act on the latest bind. Their behaviour follows the adapter's list mode: open the
 * moment, show detail, or toggle the checked state.
 */
package com.naver.android.ndrive.ui.photo.moment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.ui.widget.SequentialImageView;
import com.naver.android.ndrive.ui.widget.collageview.CollageView;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MomentListClusterViewHolder extends MomentListViewHolder {
    private static final String TAG = MomentListClusterViewHolder.class.getSimpleName();
    private TextView titleInfo;
    private TextView titleInfoForAnimation;
    private TextView dateInfo;
    private TextView imageCountInfo;
    /**
     * Item from the latest bind. It can be null when the adapter has no fetcher, in which case
     * clicks that need it do nothing.
     */
    private PhotoMomentInfo momentInfo;
    protected CollageView collageView;
    protected SequentialImageView sequentialImageView;
    protected View infoLayout;
    private Button sharebutton;
    private RelativeLayout selectedView;
    private ImageView unSelectedView;
    /**
     * Stays -1 until the first bind. clearTargets reads it from the adapter, so it must hold the
     * previous position until bindView updates it.
     */
    int position = -1;
    /**
     * Date range text from the latest bind. It is passed on when a card opens in normal mode, and
     * it is null when the moment has no start date.
     */
    private String albumWideDateText;

    public MomentListClusterViewHolder(BaseActivity activity, View itemView, MomentListAdapter adapter, OnItemClickListener clickListener) {
        super(activity, itemView, adapter, clickListener);
        titleInfo = (TextView) itemView.findViewById(R.id.title_info);
        titleInfoForAnimation = (TextView) itemView.findViewById(R.id.title_info_for_animation);
        sharebutton = (Button) itemView.findViewById(R.id.share_button);
        dateInfo = (TextView) itemView.findViewById(R.id.date_info);
        imageCountInfo = (TextView) itemView.findViewById(R.id.count_text_view);
        collageView = (CollageView) itemView.findViewById(R.id.collage_image_view);
        sequentialImageView = (SequentialImageView) itemView.findViewById(R.id.sequential_image_view);
        selectedView = (RelativeLayout) itemView.findViewById(R.id.cluster_editmode_select_layout);
        unSelectedView = (ImageView) itemView.findViewById(R.id.cluster_editmode_unselect);
        infoLayout = itemView.findViewById(R.id.info_layout);

        setHolderType(MomentListViewHolder.HOLDERTYPE_CLUSTER);
        // The share button reports the bound position to the listener with no mode check. bindView
        // hides the button outside normal mode.
        sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(v, position);
            }
        });
        // In normal mode the card opens the moment viewer, in add-together mode it asks the
        // adapter for detail, and in any other mode it toggles the checked state and swaps the
        // selected and unselected overlays. The listener is notified afterwards in every mode.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getListMode().isNormalMode()) {
                    if (momentInfo != null) {
                        AceHelper.nClick(TAG, "spe", "more", null);
                        if (albumWideDateText != null) {
                            MomentImageActivity.startActivity(activity, momentInfo, albumWideDateText);
                        } else {
                            MomentImageActivity.startActivity(activity, momentInfo);
                        }

                    }
                } else if (adapter != null && adapter.getListMode().isAddTogetherPhotoMode()) {
                    if (momentInfo != null)
                        adapter.detailView(momentInfo);
                } else {
                    AceHelper.nClick(TAG, "spd", "groupall", null);
                    if (adapter != null && adapter.isChecked(position)) {
                        adapter.setCheckedItem(position, false);
                        selectedView.setVisibility(View.GONE);
                        unSelectedView.setVisibility(View.VISIBLE);
                    } else if (adapter != null && !adapter.isChecked(position)) {
                        adapter.setCheckedItem(position, true);
                        selectedView.setVisibility(View.VISIBLE);
                        unSelectedView.setVisibility(View.GONE);
                    }
                }
                if (clickListener != null) {
                    clickListener.onClick(v, position);
                }
            }
        });

        // This handler is installed only if the adapter is already in add-together mode when the
        // holder is created. It checks the mode again on each click.
        if (adapter != null && adapter.getListMode().isAddTogetherPhotoMode()) {
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null && adapter.getListMode().isAddTogetherPhotoMode()) {
                        if (adapter.isChecked(position)) {
                            adapter.setCheckedItem(position, false);
                            selectedView.setVisibility(View.GONE);
                            unSelectedView.setVisibility(View.VISIBLE);
                        } else if (!adapter.isChecked(position)) {
                            adapter.setCheckedItem(position, true);
                            selectedView.setVisibility(View.VISIBLE);
                            unSelectedView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Previous loads are cancelled and old bitmaps cleared before the new position is stored and
     * the new images are loaded, so stale thumbnails are not added to a reused card.
     */
    @Override
    public void bindView(int position, BaseActivity activity) {
        adapter.clearTargets(this, position);
        if (collageView != null) {
            collageView.clearBitmapList();
        }
        if (sequentialImageView != null) {
            sequentialImageView.clearBitmapList();
        }
        this.position = position;
        momentInfo = adapter.getItem(position);
        if (momentInfo != null) {
            imageCountInfo.setText(Integer.toString(momentInfo.getImageCount()));
            // With no start date, albumWideDateText and the date line are cleared.
            albumWideDateText = null;
            if (momentInfo.getAlbumStartDate() != null) {
                albumWideDateText = getDateText(momentInfo.getAlbumStartDate(), momentInfo.getAlbumEndDate());
            }
            dateInfo.setText(albumWideDateText);
            // When the album has a name, it becomes the title and the date shows on its own line.
            // Without a name, the date text moves into the animation title and the date line is
            // hidden.
            if (momentInfo.getAlbumName() != null && momentInfo.getAlbumName().length() > 0) {
                titleInfo.setText(momentInfo.getAlbumName());
                titleInfo.setVisibility(View.VISIBLE);
                titleInfoForAnimation.setVisibility(View.GONE);
                dateInfo.setVisibility(View.VISIBLE);
            } else {
                titleInfoForAnimation.setText(albumWideDateText);
                titleInfo.setVisibility(View.GONE);
                titleInfoForAnimation.setVisibility(View.VISIBLE);
                dateInfo.setVisibility(View.GONE);
            }

            // "event" moments use the collage, "animation" moments use the sequential strip, and
            // any other catalog type hides the collage without loading images.
            if (momentInfo.getCatalogType().equals("event")) {
                bindViewEvent(position, activity, adapter);
            } else if (momentInfo.getCatalogType().equals("animation")) {
                bindViewAnimation(position, activity, adapter);
            } else {
                collageView.setVisibility(View.INVISIBLE);
            }

            // Normal mode hides both selection overlays and shows share. Other modes show the
            // overlay that matches the fetcher's checked state and hide share.
            if (adapter.getListMode().isNormalMode()) {
                selectedView.setVisibility(View.GONE);
                unSelectedView.setVisibility(View.GONE);
                sharebutton.setVisibility(View.VISIBLE);
            } else {
                if (adapter.isChecked(position)) {
                    selectedView.setVisibility(View.VISIBLE);
                    unSelectedView.setVisibility(View.GONE);
                } else {
                    selectedView.setVisibility(View.GONE);
                    unSelectedView.setVisibility(View.VISIBLE);
                }
                sharebutton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects dates in yyyyMMdd form. The start date is formatted with the full date pattern. An
     * end date that differs adds " ~ " plus only as much as changed: the full pattern for another
     * year, the month pattern for the same year, and the day pattern for the same month. For
     * example, 20190301 to 20190415 uses the month pattern, and 20190301 to 20190305 uses the day
     * pattern. An empty start gives null, and an empty or equal end adds nothing.
     */
    private String getDateText(String resultStartDay, String resultEndDay) {
        String resultDayText = null;
        if (!resultStartDay.isEmpty()) {
            Date resultStartDate = DateConverter.parseDate(resultStartDay, Locale.KOREA, "yyyyMMdd");
            String calDateText = activity.getResources().getString(R.string.photo_moment_flashback_date);
            SimpleDateFormat sdfTemp = new SimpleDateFormat(calDateText);
            resultDayText = sdfTemp.format(resultStartDate);

            if (!resultEndDay.isEmpty() && !resultStartDay.equals(resultEndDay)) {
                Date resultEndDate = DateConverter.parseDate(resultEndDay, Locale.KOREA, "yyyyMMdd");
                if (!resultStartDay.substring(0, 4).equals(resultEndDay.substring(0, 4))) {
                    resultDayText += " ~ " + sdfTemp.format(resultEndDate);
                } else if (!resultStartDay.substring(4, 6).equals(resultEndDay.substring(4, 6))) {
                    String calMonthText = activity.getResources().getString(R.string.photo_moment_flashback_date_month);
                    SimpleDateFormat sdfTemp2 = new SimpleDateFormat(calMonthText);
                    resultDayText += " ~ " + sdfTemp2.format(resultEndDate);
                } else if (!resultStartDay.substring(6).equals(resultEndDay.substring(6))) {
                    String calDayText = activity.getResources().getString(R.string.photo_moment_flashback_date_day);
                    SimpleDateFormat sdfTemp2 = new SimpleDateFormat(calDayText);
                    resultDayText += " ~ " + sdfTemp2.format(resultEndDate);
                }
            }
        }
        return resultDayText;
    }

    /**
     * Shows the collage, hides the strip, and loads thumbnails only when the moment has at least
     * one image.
     */
    public void bindViewEvent(int position, BaseActivity activity, MomentListAdapter adapter) {
        collageView.setVisibility(View.VISIBLE);
        sequentialImageView.setVisibility(View.GONE);

        ArrayList<PhotoMomentImage> albumItems = momentInfo.getImageList();
        if (albumItems != null && albumItems.size() > 0) {
            adapter.doLoadThumbnails(albumItems, this, position);
        }
    }

    /**
     * With two or more images, keeps the first image and only the later images that share its
     * orientation, where landscape means width is greater than height. For example, with a first
     * image of 400x300, a later 300x400 image is dropped and a later 500x300 image is kept. A
     * single-image or null list is passed through unchanged.
     */
    public void bindViewAnimation(int position, BaseActivity activity, MomentListAdapter adapter) {
        collageView.setVisibility(View.GONE);
        sequentialImageView.setVisibility(View.VISIBLE);

        ArrayList<PhotoMomentImage> savedAlbumItemList = momentInfo.getImageList();
        ArrayList<PhotoMomentImage> imageList = savedAlbumItemList;
        if (savedAlbumItemList != null && savedAlbumItemList.size() > 1) {
            imageList = new ArrayList<>();
            boolean isHorizontal = false;
            PhotoMomentImage originImage = savedAlbumItemList.get(0);
            if (originImage.getViewHeight() < originImage.getViewWidth()) {
                isHorizontal = true;
            }
            imageList.add(originImage);

            for (int i = 1; i < savedAlbumItemList.size(); i++) {
                PhotoMomentImage image = savedAlbumItemList.get(i);
                boolean isHorizontalTemp = false;
                if (image.getViewHeight() < image.getViewWidth()) {
                    isHorizontalTemp = true;
                }
                if (isHorizontal == isHorizontalTemp) {
                    imageList.add(image);
                }
            }
        }
        if (imageList != null && imageList.size() > 0) {
            PhotoMomentImage image = imageList.get(0);
            // The strip is sized from the first kept image. The adapter then filters again by the
            // view's direction while loading.
            sequentialImageView.setImageSize(image.getViewWidth(), image.getViewHeight());
        }
        adapter.loadSequentialThumbnails(position, this, imageList);
    }

}
