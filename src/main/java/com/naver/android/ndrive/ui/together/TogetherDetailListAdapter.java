/*
 * Feeds a list of TogetherDetailContent items, owned by the presenter, to a list view, one row per
 * item with a photo, a short comment list, a more-comments control and a write area. The presenter
 * supplies the count and the items, loads photos and sticker images into the given ImageViews, and
 * receives every user action. A photo click opens the viewer, a long press switches edit mode, the
 * comment and write areas open the comment view, and the more control loads further comments. Rows
 * are reused through a ViewHolder kept in the view tag, so each bind empties the comment container
 * and then rebuilds it.
 */
package com.naver.android.ndrive.ui.together;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.together.TogetherComment;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class TogetherDetailListAdapter extends BaseAdapter {
    private final Context context;
    private TogetherDetailListPresenter presenter;

    public TogetherDetailListAdapter(Context context, TogetherDetailListPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        return presenter.getCount();
    }

    @Override
    public TogetherDetailContent getItem(final int position) {
        return presenter.getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position itself, so ids do not stay with an item when items are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.together_detail_list_item, null);
            if(convertView == null) {
                return null;
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A reused row still holds the comment views of the item it showed before; without
            // this, fillCommentLayout would append to them.
            holder.commentListLayout.removeAllViews();
        }

        final TogetherDetailContent item = getItem(position);

        if (item != null) {
            presenter.requestImageView(position, holder.contentImage);
            holder.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(presenter != null){
                        AceHelper.nClick(getClass().getSimpleName(), "togph", "photo", null);
                        presenter.startPhotoViewerActivity(position);
                    }
                }
            });
            holder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the click listener does not also
                    // open the photo viewer.
                    if(presenter != null)
                        presenter.switchEditMode();

                    // consume
                    return true;
                }
            });
        } else {
            // With no item, the image and the click are cleared so a reused row neither shows nor
            // opens the previous photo.
            holder.contentImage.setImageDrawable(null);
            holder.contentImage.setOnClickListener(null);
        }

        holder.commentListLayout.setOnClickListener(getOnClickShowComment(position));
        holder.commentWriteView.setOnClickListener(getOnClickShowCommentWithWrite(position));
        viewComment(item, holder, position);

        // Every bind ends by passing the position to the presenter, after the row has been filled
        // from the data it holds now.
        presenter.fetch(position);

        return convertView;
    }

    private View.OnClickListener getOnClickShowComment(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AceHelper.nClick(getClass().getSimpleName(), "togph", "phoreply", null);
                presenter.showDetailCommentView(position);
            }
        };
    }

    private View.OnClickListener getOnClickShowCommentWithWrite(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showDetailCommentView(position, "write");
            }
        };
    }

    private View.OnClickListener getOnClickMoreListener(final int position){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadMoreComment(position);
            }
        };
    }

    /**
     * Shows the comment area only when the item's total count is positive. The loaded list may be
     * shorter than that total, and the difference drives the more control.
     */
    private void viewComment(TogetherDetailContent item, ViewHolder holder, int position){
        if(item != null){
            int commentCnt = item.getCommentsTotalCount();
            if(commentCnt > 0){
                // 지정 개수 만큼 보여준다
                fillCommentLayout(holder.commentListLayout, item.getCommentList());

                // 더보기 뷰 표시 및 상태 변경
                if(commentCnt > item.getCommentList().size()) {
                    // This is the number of comments not yet loaded: a total of 12 with 3 in the
                    // list gives 9, which goes into the button text. The margin view is hidden
                    // while the more control is visible.
                    int dataCnt = commentCnt - item.getCommentList().size();

                    holder.moreCommmentLayout.setVisibility(View.VISIBLE);
                    holder.commentMarginView.setVisibility(View.GONE);

                    holder.moreCommmentLayout.setOnClickListener(getOnClickMoreListener(position));
                    holder.btnMoreComment.setText(context.getString(R.string.together_more_comment, dataCnt));
                } else {
                    holder.moreCommmentLayout.setVisibility(View.GONE);

                    //댓글이 존재하는 경우에만 Margin을 줌
                    holder.commentMarginView.setVisibility(View.VISIBLE);
                }

                holder.commentListLayout.setVisibility(View.VISIBLE);
            }else{
                // 댓글이 없으면 안보이게 처리
                holder.moreCommmentLayout.setVisibility(View.GONE);
                holder.commentMarginView.setVisibility(View.GONE);
                holder.commentListLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates one row per comment and inserts each at index 0, so the list order is reversed on
     * screen: [A, B, C] shows C above B above A. Each row gets a nickname, or the unknown-user
     * text when the nickname is empty, the comment with its relative time, and an optional
     * sticker.
     */
    private void fillCommentLayout(ViewGroup view, ArrayList<TogetherComment> commentList){
        final LayoutInflater inflater = LayoutInflater.from(context);
        for(TogetherComment comment : commentList){
            View commentLayout = inflater.inflate(R.layout.together_comment_item, null);
            TextView nickName = (TextView) commentLayout.findViewById(R.id.comment_nickname);
            TextView commentText = (TextView) commentLayout.findViewById(R.id.comment_text);
            ImageView redDot = (ImageView) commentLayout.findViewById(R.id.new_red_dot);
            ImageView stickerView = (ImageView) commentLayout.findViewById(R.id.sticker_image);

            // The red dot needs both checks: the user index, turned into a string, must pass
            // isShared, and the register date must pass isShowRedSpot.
            if(presenter.isShared("" + comment.getUserIdx()) && presenter.isShowRedSpot(comment.getRegisterDate())) {
                redDot.setVisibility(View.VISIBLE);
            }else{
                redDot.setVisibility(View.GONE);
            }

            if(StringUtils.isEmpty(comment.getUserNickname())){
                nickName.setText(context.getString(R.string.together_unknown_user));
            }else{
                nickName.setText(comment.getUserNickname());
            }

            String timeStr = DateConverter.getRelativeTimeSpanStringFromNPhoto(context, comment.getRegisterDate());
            // The comment is HTML-escaped before it goes into the format string, so markup typed
            // by a user shows as text while the format's own markup is rendered by Html.fromHtml.
            // A null comment skips encoding.
            String commentStr = comment.getComment() == null ? null : TextUtils.htmlEncode(comment.getComment());
            commentText.setText(Html.fromHtml(context.getString(R.string.together_comment_with_time, commentStr, timeStr)));

            if (comment.isStickerComment()) {
                stickerView.setVisibility(View.VISIBLE);
                // A sticker comment whose sticker is null still shows the sticker view but
                // requests no image.
                if (comment.getSticker() != null) {
                    presenter.requestStickerImage(comment.getSticker().getStickerId(), stickerView);
                }
            } else {
                stickerView.setVisibility(View.GONE);
            }
            view.addView(commentLayout, 0);
        }
    }

    /**
     * Holds the row's views, which ButterKnife.bind fills through the matching view binder; the
     * adapter stores it as the convertView tag so views need not be looked up again when the row
     * is reused.
     */
    class ViewHolder {
        private View view;

        @Bind(R.id.comment_list_layout) LinearLayout commentListLayout;
        @Bind(R.id.content_image) ImageView contentImage;
        @Bind(R.id.more_comment_layout) View moreCommmentLayout;
        @Bind(R.id.comment_write_view) View commentWriteView;
        @Bind(R.id.comment_margin_view) View commentMarginView;

        @Bind(R.id.btn_more_comment) TextView btnMoreComment;

        public ViewHolder(View v) {
            this.view = v;
            ButterKnife.bind(this, v);
        }
    }
}
