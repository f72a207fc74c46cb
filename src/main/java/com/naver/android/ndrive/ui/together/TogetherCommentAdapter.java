/*
 * Renders comment rows for the comment screen's list, taking count and items straight from
 * TogetherCommentPresenter instead of holding its own list. The presenter owns the data, and the
 * activity calls notifyDataSetChanged after it changes. getView reuses rows through a tagged
 * ViewHolder. It asks the presenter to load profile and sticker images into the row's ImageViews
 * and to delete a row's comment.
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

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.together.TogetherComment;
import com.naver.android.ndrive.utils.DateConverter;
import com.nhn.android.works.drive.R;

import org.apache.commons.lang3.StringEscapeUtils;

public class TogetherCommentAdapter extends BaseAdapter {

    private final Context context;
    private TogetherCommentPresenter presenter;

    public TogetherCommentAdapter(Context context, TogetherCommentPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        // Positions here exclude the load-more header, since ListView wraps the adapter once a
        // header is added.
        return presenter.getCount();
    }

    @Override
    public TogetherComment getItem(int position) {
        return presenter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when comments are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.together_comment_list_item, null);
            // A failed inflation returns null rather than a row.
            if (convertView == null) {
                return null;
            } else {
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
        } else {
            // Recycled rows carry the holder set as their tag on first inflation.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TogetherComment item = getItem(position);
        if (item != null) {
            // An empty nickname shows the unknown-user string.
            if (StringUtils.isEmpty(item.getUserNickname())) {
                viewHolder.txtNick.setText(context.getString(R.string.together_unknown_user));
            } else {
                viewHolder.txtNick.setText(item.getUserNickname());
            }

            // Comment text is HTML-unescaped, so "&amp;" displays as "&".
            viewHolder.txtText.setText(StringEscapeUtils.unescapeHtml4(item.getComment()));
            presenter.requestProfileImage(position, viewHolder.profileImage);
            viewHolder.txtTime.setText(DateConverter.getRelativeTimeSpanStringFromNPhoto(context, item.getRegisterDate()));

            // Only the user's own comments show delete. The listener captures this position and is
            // replaced on each bind, while other rows just hide the button.
            if (presenter.isMyItem(position)) {
                viewHolder.btnDelete.setVisibility(View.VISIBLE);
                viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.deleteItem(position);
                    }
                });
            } else {
                viewHolder.btnDelete.setVisibility(View.GONE);
            }

            // Sticker comments show the image and hide the text, which is still set above.
            if (item.isStickerComment()) {
                viewHolder.stickerImage.setVisibility(View.VISIBLE);
                presenter.requestStickerImage(position, viewHolder.stickerImage);
                viewHolder.txtText.setVisibility(View.GONE);
            } else {
                viewHolder.stickerImage.setVisibility(View.GONE);
                viewHolder.txtText.setVisibility(View.VISIBLE);
            }

        } else {
            // A null item clears every field, image and listener so a recycled row shows nothing
            // stale.
            viewHolder.txtNick.setText(null);
            viewHolder.txtText.setText(null);
            viewHolder.txtTime.setText(null);
            viewHolder.txtText.setVisibility(View.VISIBLE);
            viewHolder.btnDelete.setVisibility(View.GONE);
            viewHolder.btnDelete.setOnClickListener(null);
            viewHolder.stickerImage.setVisibility(View.GONE);
            viewHolder.stickerImage.setImageDrawable(null);
            viewHolder.profileImage.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Holds one row's views; the constructor binds them through the generated binder, so the
     * fields are ready as soon as it returns.
     */
    class ViewHolder {
        private View view;

        public ViewHolder(View view) {
            this.view = view;
            ButterKnife.bind(this, this.view);
        }

        @Bind(R.id.comment_nickname)
        public TextView txtNick;

        @Bind(R.id.comment_text)
        public TextView txtText;

        @Bind(R.id.profile_image)
        public ImageView profileImage;

        @Bind(R.id.sticker_image)
        public ImageView stickerImage;

        @Bind(R.id.comment_text_time)
        public TextView txtTime;

        @Bind(R.id.btn_delete)
        public ImageView btnDelete;
    }
}
