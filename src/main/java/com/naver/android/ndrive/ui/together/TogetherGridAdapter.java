/*
 * Turns a flat list of images held by the presenter into a list whose rows each show three square
 * thumbnails with optional comment-count badges. getCount turns the presenter's image count into a
 * row count. getView maps row p to image indexes 3p, 3p+1 and 3p+2, has the presenter load each
 * thumbnail, wires a tap to open the photo viewer at that image index, and blanks slots with no
 * image. Each getView call ends by passing the row's first image index to the presenter's
 * fetchImageFetcher. Row views are reused through a ViewHolder kept in the view's tag.
 */
package com.naver.android.ndrive.ui.together;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.naver.android.ndrive.data.model.together.TogetherImage;
import com.naver.android.ndrive.ui.widget.SquareImageView;
import com.nhn.android.works.drive.R;

public class TogetherGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Supplies image count, items, thumbnail loading, fetching and the photo viewer launch.
     */
    private TogetherListPresenter presenter;

    public TogetherGridAdapter(Context context, TogetherListPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, even when there are no rows.
        return false;
    }

    @Override
    public int getCount() {
        // each row shows three images
        int totalCount = presenter.getImageFetcherCount();
        // Rounds up so a partly filled last row still counts, e.g. 7 images give (7+2)/3 = 3 rows
        // and 6 give 2.
        return (totalCount + 2) / 3;
    }

    @Override
    public TogetherImage getItem(int position) {
        // The argument is used as an image index, not a row position; getView passes 3p, 3p+1 and
        // 3p+2 here.
        return presenter.getImageItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if ( convertView == null ) {
            convertView = LayoutInflater.from(context).inflate(R.layout.together_image_list_item, null);
            if ( convertView == null ) {
                return null;
            }
            holder = new ViewHolder(convertView);
            // Storing the holder in the tag lets a recycled convertView skip the ButterKnife
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row 2 covers images 6, 7 and 8; pos is final so the click listeners below can capture
        // it.
        final int pos = position * 3;
        TogetherImage item1 = getItem(pos);
        TogetherImage item2 = getItem(pos + 1);
        TogetherImage item3 = getItem(pos + 2);

        if ( item1 != null ) {
            presenter.requestImageView(pos, holder.image1);
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( presenter != null ) {
                        presenter.startPhotoViewerActivity(pos);
                    }
                }
            });

            // A badge only appears for a positive count; otherwise it is hidden so a recycled row
            // does not show an older count.
            if ( item1.getCommentCount() > 0 ) {
                holder.commentLayout1.setVisibility(View.VISIBLE);
                holder.commentCount1.setText(item1.getCommentCount() + "");
            } else {
                holder.commentLayout1.setVisibility(View.GONE);
            }
        } else {
            // Clears the image, the click listener and the badge, since a reused row may still
            // hold another image's state.
            holder.image1.setImageDrawable(null);
            holder.image1.setOnClickListener(null);
            holder.commentLayout1.setVisibility(View.GONE);
        }
        // Slots two and three also require the image count to reach past their index. In a last
        // row of 7 images (pos 6), this blanks slots 7 and 8.
        if ( item2 != null && presenter.getImageFetcherCount() > pos + 1 ) {
            presenter.requestImageView(pos + 1, holder.image2);
            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( presenter != null ) {
                        presenter.startPhotoViewerActivity(pos + 1);
                    }
                }
            });

            if ( item2.getCommentCount() > 0 ) {
                holder.commentLayout2.setVisibility(View.VISIBLE);
                holder.commentCount2.setText(item2.getCommentCount() + "");
            } else {
                holder.commentLayout2.setVisibility(View.GONE);
            }

        } else {
            holder.image2.setImageDrawable(null);
            holder.image2.setOnClickListener(null);
            holder.commentLayout2.setVisibility(View.GONE);
        }
        if ( item3 != null && presenter.getImageFetcherCount() > pos + 2 ) {
            presenter.requestImageView(pos + 2, holder.image3);
            holder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( presenter != null ) {
                        presenter.startPhotoViewerActivity(pos + 2);
                    }
                }
            });

            if ( item3.getCommentCount() > 0 ) {
                holder.commentLayout3.setVisibility(View.VISIBLE);
                holder.commentCount3.setText(item3.getCommentCount() + "");
            } else {
                holder.commentLayout3.setVisibility(View.GONE);
            }
        } else {
            holder.image3.setImageDrawable(null);
            holder.image3.setOnClickListener(null);
            holder.commentLayout3.setVisibility(View.GONE);
        }
        // Runs for every row shown, with the row's first image index.
        presenter.fetchImageFetcher(position * 3);

        return convertView;
    }

    /**
     * Holds one row's three thumbnails, their comment badge containers and count texts, filled by
     * ButterKnife in the constructor.
     */
    class ViewHolder {
        @Bind(R.id.grid_image1)
        SquareImageView image1;
        @Bind(R.id.grid_image2)
        SquareImageView image2;
        @Bind(R.id.grid_image3)
        SquareImageView image3;

        @Bind(R.id.comment_layout_1)
        View commentLayout1;
        @Bind(R.id.comment_layout_2)
        View commentLayout2;
        @Bind(R.id.comment_layout_3)
        View commentLayout3;

        @Bind(R.id.comment_count_1)
        TextView commentCount1;
        @Bind(R.id.comment_count_2)
        TextView commentCount2;
        @Bind(R.id.comment_count_3)
        TextView commentCount3;

        /**
         * Kept as the row view the holder was bound to.
         */
        private View view;

        public ViewHolder(View view) {
            this.view = view;
            ButterKnife.bind(this, view);
        }
    }
}
