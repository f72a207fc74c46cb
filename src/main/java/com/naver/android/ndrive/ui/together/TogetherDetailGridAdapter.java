/*
 * Draws grid cells for items held by TogetherDetailListPresenter, which supplies the count, the
 * items, thumbnail loading, checked state and fetching. getView reuses a ViewHolder kept in the
 * view's tag and draws either the item or a loading placeholder. It then calls presenter.fetch for
 * the position. ListMode decides whether check marks are drawn.
 */
package com.naver.android.ndrive.ui.together;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.nhn.android.works.drive.R;

public class TogetherDetailGridAdapter extends BaseAdapter {
    private static final String TAG = TogetherDetailGridAdapter.class.getSimpleName();

    private final Context context;
    /**
     * Starts in NORMAL mode, which hides the check marks.
     */
    private ListMode mode = ListMode.NORMAL;

    private TogetherDetailListPresenter presenter;

    public TogetherDetailGridAdapter(Context context, TogetherDetailListPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public ListMode getListMode() {
        return mode;
    }

    /**
     * The mode is only read in getView, so cells already on screen keep their old check state
     * until they are drawn again.
     */
    public void setListMode(ListMode mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return presenter.getCount();
    }

    @Override
    public TogetherDetailContent getItem(int position) {
        return presenter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when items move.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if (view == null) {
            // With a null parent, the layout params on the item layout's root are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.photo_moment_image_grid_item, null);
            if (view == null) {
                return null;
            }
            holder = new ViewHolder(view);

            // Stored so a recycled view can skip the view lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TogetherDetailContent item = getItem(position);

        if (item != null) {
            presenter.requestThumbnailImageView(position, holder.thumbnailImage);

            // check mode
            if (mode.isNormalMode()) {
                holder.checkImage.setVisibility(View.GONE);
                holder.checkBackgroundImage.setVisibility(View.GONE);
            } else {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.checkImage.setChecked(presenter.isChecked(position));
                // The background overlay appears only on checked cells outside normal mode.
                if (presenter.isChecked(position)) {
                    holder.checkBackgroundImage.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBackgroundImage.setVisibility(View.GONE);
                }
            }

            int commentCount = item.getCommentsTotalCount();
            // A count of 0 or less hides the badge, so a recycled cell never keeps an earlier
            // number.
            if (commentCount > 0) {
                holder.commentLayout.setVisibility(View.VISIBLE);
                holder.commentCount.setText("" + commentCount);
            } else {
                holder.commentLayout.setVisibility(View.GONE);
            }

        } else {
            // No item yet for this position: the recycled cell is reset to the loading image and
            // every overlay is hidden.
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.checkImage.setVisibility(View.GONE);
            holder.checkBackgroundImage.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
        }

        // Called for every drawn position, whether or not its item was available.
        presenter.fetch(position);

        return view;
    }

    /**
     * Fields are package-visible because the ViewBinder assigns them directly; ButterKnife.bind
     * fills them in the constructor.
     */
    class ViewHolder {
        @Bind(R.id.photo_moment_image)
        ImageView thumbnailImage;
        @Bind(R.id.photo_moment_check_background_image)
        ImageView checkBackgroundImage;
        @Bind(R.id.photo_moment_image_check_image)
        CheckableImageView checkImage;
        @Bind(R.id.comment_layout)
        View commentLayout;
        @Bind(R.id.comment_count)
        TextView commentCount;
        private View view;

        public ViewHolder(View v) {
            this.view = v;
            ButterKnife.bind(this, view);
        }
    }
}
