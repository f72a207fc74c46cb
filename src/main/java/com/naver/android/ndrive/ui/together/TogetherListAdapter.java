/*
 * Turns the presenter's TogetherContent items into feed rows for a BaseAdapter-backed list.
 * getView inflates a row or reuses a recycled one through its ViewHolder, and first clears what
 * the last bind left behind: comment rows, the bitmap lists of the image widgets, and the
 * image-load targets filed under the holder's old position. It then picks a layout from the item's
 * content-type code (collage, single picture, sequential images, text only, or anything else as a
 * context/system message) and adds comments, the menu button and click listeners. Images load
 * through the presenter into Glide SimpleTargets, and each row's targets are handed back with
 * addTargets keyed by position. Each click listener calls a presenter method with the position it
 * was bound with.
 */
package com.naver.android.ndrive.ui.together;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.api.NdriveSignature;
import com.naver.android.ndrive.data.model.together.TogetherComment;
import com.naver.android.ndrive.data.model.together.TogetherContent;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.widget.SequentialImageView;
import com.naver.android.ndrive.ui.widget.collageview.CollageView;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class TogetherListAdapter extends BaseAdapter {

    /**
     * Codes compared with getContentType() in getView. TYPE_SYSTEM is not one of the branch tests:
     * system items and any unknown code both fall to the last branch, and TYPE_SYSTEM is only
     * checked again to hide the menu button.
     */
    public static final String TYPE_COLLAGE = "C";  // 콜라주 뷰
    public static final String TYPE_ONE_PICTURE = "I"; // 한개 사진
    public static final String TYPE_SEQUENTIAL = "A";  // 순차적 사진
    public static final String TYPE_SYSTEM = "S";   // 시스템 메시지
    public static final String TYPE_MESSAGE = "T";   // 메시지만 있는 경우
    /**
     * Shown in the count badge for any count above 99. Counts from 2 to 99 show as the plain
     * number.
     */
    private static final String COUNT_OVER = "99+";

    private static final String TAG = TogetherListAdapter.class.getSimpleName();
    private final Context context;
    /**
     * Starts at -1 and is only read and written through its accessors. No code in this class uses
     * it in rendering.
     */
    private int menuIndex = -1;

    private TogetherListPresenter presenter;

    /**
     * Row position whose menu button shows the selected drawable. The -1 default matches no
     * position, so no row is highlighted until it is set.
     */
    private int optionMenuPositionCheckState = -1;

    public int getOptionMenuPositionCheckState() {
        return optionMenuPositionCheckState;
    }

    public void setOptionMenuPositionCheckState(int optionMenuPositionCheckState) {
        this.optionMenuPositionCheckState = optionMenuPositionCheckState;
    }

    /**
     * The context is cast to Activity when thumbnail types are picked, so it must be an Activity
     * whenever a collage, single-picture or sequential item is bound.
     */
    public TogetherListAdapter(Context context, TogetherListPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public int getMenuIndex() {
        return menuIndex;
    }

    public void setMenuIndex(int menuIndex) {
        this.menuIndex = menuIndex;
    }

    /**
     * The presenter owns the data, so the count and the items always come from the same source.
     */
    @Override
    public int getCount() {
        return presenter.getCount();
    }

    @Override
    public TogetherContent getItem(int position) {
        return presenter.getItem(position);
    }

    /**
     * The position doubles as the id, so ids move with the rows when items are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The order matters: the recycled holder is cleaned and its old targets are handed back before
     * its position changes, and only then is the new item bound. A null item gets a placeholder
     * row with a default profile image and hidden texts.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .together_list_item, null);

            if (convertView == null) {
                return null;
            }
            viewHolder = new ViewHolder(convertView);
            // The holder rides on the row's tag so a recycled convertView gets its bound fields
            // back without new lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // fillCommentLayout adds a fresh view for every comment on each bind, so a reused row
            // has to be emptied first or its comments would pile up.
            viewHolder.commentListLayout.removeAllViews();
        }

        presenter.fetch(position);

        // Targets from the previous bind write into this holder's collage and sequential views, so
        // they are passed to the presenter under the old position key. A new holder passes -1.
        if (position != viewHolder.position) {
            presenter.clearTargets(viewHolder.position);
        }

        // Bitmap lists are emptied so a reused row does not show the previous item's images while
        // the new ones load.
        if(viewHolder.collageView != null) {
            viewHolder.collageView.clearBitmapList();
        }

        if (viewHolder.sequentialImageView != null) {
            viewHolder.sequentialImageView.clearBitmapList();
        }

        // Set only after clearTargets, which still needed the old position as its key.
        viewHolder.position = position;

        final TogetherContent item = getItem(position);
        if (item == null) {
            viewHolder.thumbnailImage.setImageResource(R.drawable.story_default_profile);
            viewHolder.txtNickName.setVisibility(View.GONE);
            viewHolder.txtTime.setVisibility(View.GONE);
            viewHolder.txtTogetherMsg.setVisibility(View.GONE);
            viewHolder.moreView.setVisibility(View.GONE);
            viewHolder.contentView.setVisibility(View.VISIBLE);

        } else {
            viewHolder.txtNickName.setVisibility(View.VISIBLE);
            viewHolder.txtTime.setVisibility(View.VISIBLE);

            // The row's own click listener is removed. Clicks are handled by the child views given
            // listeners further down.
            viewHolder.view.setOnClickListener(null);

            if (presenter.isShowRedSpot(position)) {
                viewHolder.redDot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.redDot.setVisibility(View.GONE);
            }

            presenter.requestProfileImage(position, viewHolder.thumbnailImage);

            String nickName = item.getUserNickName();
            // A missing or empty nickname falls back to the unknown-user string.
            if (StringUtils.isEmpty(nickName)) {
                nickName = context.getString(R.string.together_unknown_user);
            }
            viewHolder.txtNickName.setText(nickName);
            viewHolder.txtTime.setText(DateConverter.getRelativeTimeSpanStringFromNPhoto(context, item.getUpdate()));
            if (StringUtils.isEmpty(item.getText())) {
                viewHolder.txtTogetherMsg.setVisibility(View.GONE);
                viewHolder.moreView.setVisibility(View.GONE);
            } else {
                viewHolder.txtTogetherMsg.setText(StringEscapeUtils.unescapeHtml4(item.getText()));
                viewHolder.txtTogetherMsg.setVisibility(View.VISIBLE);

                // The 200 limit counts characters of the raw text before unescapeHtml4, so an
                // entity such as "&amp;" counts as 5 characters, not 1. MaxLines is set in both
                // branches because a recycled view keeps its last value.
                if (item.getText().length() >= 200) {
                    viewHolder.txtTogetherMsg.setMaxLines(5);
                    viewHolder.txtTogetherMsg.setEllipsize(TextUtils.TruncateAt.END);
                    viewHolder.moreView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.txtTogetherMsg.setMaxLines(Integer.MAX_VALUE);
                    viewHolder.moreView.setVisibility(View.GONE);
                }
            }

            viewHolder.contentView.setVisibility(View.VISIBLE);

            // The badge only appears for more than one picture. For example, a count of 1 hides
            // it, 42 shows "42", and 150 shows "99+".
            if (item.getCount() > 1) {
                viewHolder.countTextView.setVisibility(View.VISIBLE);
                if (item.getCount() > 99) {
                    viewHolder.countTextView.setText(COUNT_OVER);
                } else {
                    viewHolder.countTextView.setText("" + item.getCount());
                }
            } else {
                viewHolder.countTextView.setVisibility(View.GONE);
            }
            // Hidden by default. Only the single-picture branch shows it again, and only when the
            // item has a parent content id above 0.
            viewHolder.morePicturesIcon.setVisibility(View.GONE);

            String itemType = item.getContentType();
            // Collage uses the CollageView. The detail view opens on click only when there is at
            // least one preview image.
            if (StringUtils.equals(itemType, TYPE_COLLAGE)) {
                viewHolder.topLayout.setVisibility(View.VISIBLE);
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.systemLayout.setVisibility(View.GONE);

                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.collageView.setVisibility(View.VISIBLE);
                viewHolder.sequentialImageView.setVisibility(View.GONE);

                viewHolder.commentLayout.setVisibility(View.VISIBLE);

                ArrayList<TogetherContent.PreviewImage> imageList = item.getPreviewImageList();
                // With no preview images nothing is loaded and the content view gets no click
                // listener.
                if (imageList == null || imageList.size() < 1) {
                    viewHolder.contentView.setOnClickListener(null);
                } else {
                    doLoadCollageThumbnails(imageList, viewHolder, position);

                    viewHolder.contentView.setOnClickListener(getOnClickShowDetailListener(position));
                }
            } else if (StringUtils.equals(itemType, TYPE_ONE_PICTURE)) {
                viewHolder.topLayout.setVisibility(View.VISIBLE);
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.systemLayout.setVisibility(View.GONE);

                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.collageView.setVisibility(View.VISIBLE);
                viewHolder.sequentialImageView.setVisibility(View.GONE);

                viewHolder.commentLayout.setVisibility(View.VISIBLE);

                ArrayList<TogetherContent.PreviewImage> list = item.getPreviewImageList();
                if (list == null) {
                    viewHolder.contentView.setOnClickListener(null);
                } else {
                    doLoadCollageThumbnails(list, viewHolder, position);

                    viewHolder.contentView.setOnClickListener(getOnClickShowPhotoViewerListener(position));
                    if(item.getParentContentId() > 0) {
                        viewHolder.morePicturesIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else if (StringUtils.equals(itemType, TYPE_SEQUENTIAL)) {
                viewHolder.topLayout.setVisibility(View.VISIBLE);
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.systemLayout.setVisibility(View.GONE);

                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.collageView.setVisibility(View.GONE);
                viewHolder.sequentialImageView.setVisibility(View.VISIBLE);

                viewHolder.commentLayout.setVisibility(View.VISIBLE);

                viewHolder.collageView.setVisibility(View.GONE);
                viewHolder.sequentialImageView.setVisibility(View.VISIBLE);

                // A null preview list is treated as empty, so loadSequentialThumbnails still runs
                // and empties the widget.
                ArrayList<TogetherContent.PreviewImage> list = item.getPreviewImageList();

                if(list == null) {
                    list = new ArrayList<>();
                }

                ArrayList<TogetherContent.PreviewImage> imageList = list;

                // The first image sets the widget size and the orientation that later images must
                // share. Example: [800x600, 600x800, 1024x768] keeps 800x600 and 1024x768. A
                // square image counts as not horizontal, so it groups with portraits.
                if(imageList.size() > 0) {
                    TogetherContent.PreviewImage image = imageList.get(0);
                    viewHolder.sequentialImageView.setImageSize(image.getViewWidth(), image.getViewHeight());

                    if(list.size() > 1) {
                        imageList = new ArrayList<>();
                        boolean isHorizontalHolder = image.getViewHeight() < image.getViewWidth();
                        imageList.add(image); //최상위 이미지 추가

                        //최상위 이미지와 방향이 같은 이미지만 다운로드
                        for(int i=1; i<list.size(); i++) {
                            TogetherContent.PreviewImage copyImage = list.get(i);
                            boolean isHorizontalCopy = copyImage.getViewHeight() < copyImage.getViewWidth();
                            if(isHorizontalHolder == isHorizontalCopy) {
                                imageList.add(copyImage);
                            }
                        }
                    }
                }

                // loadSequentialThumbnails applies its own orientation filter based on the
                // widget's direction, on top of this one.
                loadSequentialThumbnails(position, viewHolder, imageList);
                viewHolder.contentView.setOnClickListener(getOnClickShowDetailListener(position));


            } else if (StringUtils.equals(itemType, TYPE_MESSAGE)) {
                // Text-only posts hide the picture area but keep the comment section.
                viewHolder.topLayout.setVisibility(View.VISIBLE);
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.systemLayout.setVisibility(View.GONE);

                viewHolder.contentView.setVisibility(View.GONE);
                viewHolder.commentLayout.setVisibility(View.VISIBLE);
                viewHolder.contentView.setOnClickListener(null);

            } else {

                // Covers TYPE_SYSTEM and every unrecognised code. With no context object, all
                // three layouts are hidden and the row shows nothing.
                if(item.getContext() == null) {
                    viewHolder.topLayout.setVisibility(View.GONE);
                    viewHolder.contentLayout.setVisibility(View.GONE);
                    viewHolder.systemLayout.setVisibility(View.GONE);
                } else {

                    // JOIN and LEAVE events look like a normal post header with no picture and no
                    // comments.
                    if(StringUtils.equals(item.getContext().getId(), "JOIN") ||
                            StringUtils.equals(item.getContext().getId(), "LEAVE")) {

                        viewHolder.topLayout.setVisibility(View.VISIBLE);
                        viewHolder.contentLayout.setVisibility(View.VISIBLE);
                        viewHolder.systemLayout.setVisibility(View.GONE);

                        viewHolder.contentView.setVisibility(View.GONE);
                        viewHolder.commentLayout.setVisibility(View.GONE);
                        viewHolder.contentView.setOnClickListener(null);

                    } else {

                        // Any other context id switches to the system layout, with a date, a
                        // title, the item text as the message, and an optional image.
                        viewHolder.topLayout.setVisibility(View.GONE);
                        viewHolder.contentLayout.setVisibility(View.GONE);
                        viewHolder.systemLayout.setVisibility(View.VISIBLE);

                        viewHolder.contentView.setVisibility(View.GONE);
                        viewHolder.commentLayout.setVisibility(View.GONE);
                        viewHolder.contentView.setOnClickListener(null);

                        String formattedDate = DateConverter.getFormattedDateNPhoto(item.getUpdate(),
                                context.getResources().getString(R.string.photo_moment_flashback_date));

                        // An empty formatted date hides the date view, so no blank line takes up
                        // space.
                        if (StringUtils.isEmpty(formattedDate)) {
                            viewHolder.systemDateText.setVisibility(View.GONE);
                        } else {
                            viewHolder.systemDateText.setVisibility(View.VISIBLE);
                            viewHolder.systemDateText.setText(formattedDate);
                        }

                        viewHolder.systemTitleText.setText(item.getContext().getTitle());
                        viewHolder.systemMessageText.setText(item.getText());
                        String imageUrl = item.getContext().getImageUrl();

                        // With an empty URL no load starts, and systemImage is cleared.
                        if (!StringUtils.isEmpty(imageUrl)) {
                            // The NdriveSignature becomes part of Glide's cache key for this URL.
                            Glide.with(context).load(imageUrl)
                                    .signature(new NdriveSignature(context, imageUrl))
                                    .into(viewHolder.systemImage);
                        } else {
                            // Clearing cancels any load still pending for this reused ImageView,
                            // so an earlier item's image cannot land after the new bind.
                            Glide.clear(viewHolder.systemImage);
                            viewHolder.systemImage.setImageDrawable(null);
                        }
                    }

                }

            }

            // These listeners are set for every non-null item, whichever branch ran.
            viewHolder.commentListLayout.setOnClickListener(getOnClickShowComment(position));
            viewHolder.commentWriteView.setOnClickListener(getOnClickShowCommentWithWrite(position));
            viewHolder.menuButton.setOnClickListener(getOnClickMenuButton(position, viewHolder));
            viewHolder.moreView.setOnClickListener(getOnClickMoreView(position, viewHolder));

            // The menu is hidden for TYPE_SYSTEM, and for text-only posts when
            // presenter.isShared(userIdx) is true. Otherwise it shows, with the selected drawable
            // when the position equals optionMenuPositionCheckState. Context items with some other
            // unknown code still show it.
            if (!StringUtils.equals(item.getContentType(), TYPE_SYSTEM)) {
                if (presenter.isShared(item.getUserIdx()) && StringUtils.equals(item
                        .getContentType(), TYPE_MESSAGE)) {
                    viewHolder.menuButton.setVisibility(View.GONE);
                } else {
                    if(position == optionMenuPositionCheckState){
                        viewHolder.menuButton.setImageResource(R.drawable.btn_together_feed_more_sel);
                    }else{
                        viewHolder.menuButton.setImageResource(R.drawable.btn_together_feed_more);
                    }

                    viewHolder.menuButton.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.menuButton.setVisibility(View.GONE);
            }
            viewComment(item, viewHolder, position);

        }

        return convertView;
    }

    /**
     * Always false, even when getCount() is 0, so the list treats the adapter as never empty.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * The first image picks the layout: taller than wide means vertical mode. Image 0 requests the
     * thumbnail type for the first slot (true) and the rest use false. The loop reads list.get(i)
     * up to getTargetCollageCount(), so that count must not exceed the list size.
     */
    private void doLoadCollageThumbnails(final ArrayList<TogetherContent.PreviewImage> list, final ViewHolder viewHolder, int position) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        ArrayList<Target> targets = new ArrayList<>();

        if(viewHolder.collageView != null) {
            viewHolder.collageView.clearBitmapList();
        }

        if (list.get(0).getViewHeight() > list.get(0).getViewWidth()) {
            viewHolder.collageView.setVerticalMode(true);
        } else {
            viewHolder.collageView.setVerticalMode(false);
        }
        viewHolder.collageView.setTargetCollageCount(list.size());

        for (int i = 0; i < viewHolder.collageView.getTargetCollageCount(); i++) {
            TogetherContent.PreviewImage item = list.get(i);
            Uri thumbnailUri = presenter.getThumbnailUrl(item, Thumbnail.getNphotoResizedThumbnailType((Activity) context, i == 0));

            Target loadImgTarget = loadBitmap(item, viewHolder.collageView, thumbnailUri, i);
            targets.add(loadImgTarget);
        }

        // All of this row's targets are stored under its position, which is the key clearTargets
        // later uses for the same holder.
        presenter.addTargets(position, targets);
    }

    /**
     * Each target asks for a square as wide as the screen. The slot index is passed with each
     * bitmap, so a bitmap that arrives out of order still goes into its own collage slot. When
     * item or view is null it returns null, and that null is still added to the target list.
     */
    private Target loadBitmap(final TogetherContent.PreviewImage item, final CollageView collageView, Uri thumbnailUri, final int collageImagePosition) {
        if (item != null && collageView != null) {
            SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>(ScreenInfo.getWidth(context), ScreenInfo.getWidth(context)) {

                @Override
                public void onResourceReady(Bitmap collageImage, GlideAnimation<? super Bitmap> glideAnimation) {
                    collageView.addBitmap(collageImage, collageImagePosition);
                }
            };
            presenter.loadCollageImageDownloadTarget(thumbnailUri, simpleTarget);

            return simpleTarget;
        }

        return null;
    }

    /**
     * The widget is cleared before the empty check, so an empty list still removes the previous
     * item's bitmaps.
     */
    private void loadSequentialThumbnails(final int position, final ViewHolder viewHolder, final ArrayList<TogetherContent.PreviewImage> list) {
        viewHolder.sequentialImageView.clearBitmapList();

        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        ArrayList<Target> targets = new ArrayList<>();

        int idx = 0;

        for(final TogetherContent.PreviewImage item : list) {

            //세로일때는 가로사진 제외하고 다운로드
            if(viewHolder.sequentialImageView.getDirection() == SequentialImageView.SequentialimageDirection.VERTICAL
                    && item.getViewWidth() > item.getViewHeight()) {
                continue;
            }

            //가로일때는 세로사진 제외하고 다운로드
            if(viewHolder.sequentialImageView.getDirection() == SequentialImageView.SequentialimageDirection.HORIZONTAL
                    && item.getViewWidth() < item.getViewHeight()) {
                continue;
            }

            final int finalIndex = idx;

            SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>(ScreenInfo.getWidth(context), ScreenInfo.getWidth(context)) {

                @Override
                public void onResourceReady(Bitmap collageImage, GlideAnimation<? super Bitmap> glideAnimation) {

                    viewHolder.sequentialImageView.addBitmap(collageImage, finalIndex);
                }
            };

            // Every sequential image requests the first-slot thumbnail type, not just the first
            // one.
            Uri thumbnailUrl = presenter.getThumbnailUrl(item, Thumbnail.getNphotoResizedThumbnailType((Activity)context, true));
            presenter.loadCollageImageDownloadTarget(thumbnailUrl, simpleTarget);

            targets.add(simpleTarget);

            idx++;
        }

        presenter.addTargets(position, targets);
    }

    /**
     * No comments, or a negative count, hides all three comment views. Otherwise the loaded
     * comments are listed, and any surplus shows as a "more" link. Example: 7 in total with 3
     * loaded shows "more" with 4. When the count is positive, getCommentList() must not be null.
     */
    private void viewComment(TogetherContent item, ViewHolder viewHolder, int position) {
        int commentCount = item.getCommentsTotalCount();
        if (commentCount <= 0) {
            viewHolder.moreCommmentLayout.setVisibility(View.GONE);
            viewHolder.commentMarginView.setVisibility(View.GONE);
            viewHolder.commentListLayout.setVisibility(View.GONE);
        } else {
            fillCommentLayout(viewHolder.commentListLayout, item.getCommentList());
            if (commentCount > item.getCommentList().size()) {
                int moreCount = commentCount - item.getCommentList().size();
                viewHolder.moreCommmentLayout.setVisibility(View.VISIBLE);
                viewHolder.commentMarginView.setVisibility(View.GONE);
                viewHolder.moreCommmentLayout.setOnClickListener(getOnClickMoreListener(position));
                viewHolder.btnMoreComment.setText(context.getString(R.string
                        .together_more_comment, moreCount));
            } else {
                viewHolder.moreCommmentLayout.setVisibility(View.GONE);
                viewHolder.commentMarginView.setVisibility(View.VISIBLE);
            }
            viewHolder.commentListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every listener captures the position at bind time, and a reused row replaces it on its next
     * bind.
     */
    private View.OnClickListener getOnClickMoreListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadMoreComment(position);
            }
        };
    }

    private View.OnClickListener getOnClickShowDetailListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showDetailView(position);
                AceHelper.nClick(getClass().getSimpleName(), "togst", "photo", null);
            }
        };
    }

    private View.OnClickListener getOnClickShowPhotoViewerListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showPhotoViewer(position);
            }
        };
    }

    private View.OnClickListener getOnClickShowComment(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showDetailCommentView(position);
                AceHelper.nClick(getClass().getSimpleName(), "togst", "phoreply", null);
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

    /**
     * Expands the message to all its lines and hides the link. Nothing records the expansion, so
     * the next bind of a long text sets it back to 5 lines.
     */
    private View.OnClickListener getOnClickMoreView(final int position, final ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.txtTogetherMsg.getLineCount();
                holder.txtTogetherMsg.setMaxLines(Integer.MAX_VALUE);
                holder.moreView.setVisibility(View.GONE);
            }
        };
    }

    private View.OnClickListener getOnClickMenuButton(final int position, final ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showOptionMenu(v, position);
            }
        };
    }

    /**
     * Each comment gets a newly inflated row added at index 0, so the list shows in reverse: [a,
     * b, c] displays c, b, a. A red dot needs both isShared on the commenter and isShowRedSpot on
     * the register date. A sticker comment shows its image view even when the sticker is null, and
     * only the image request is skipped.
     */
    private void fillCommentLayout(ViewGroup view, ArrayList<TogetherComment> list) {
        for (TogetherComment comment : list) {
            View commentLayout = LayoutInflater.from(context).inflate(R.layout
                    .together_comment_item, null);
            TextView nickName = (TextView) commentLayout.findViewById(R.id.comment_nickname);
            TextView commentText = (TextView) commentLayout.findViewById(R.id.comment_text);
            ImageView redDot = (ImageView) commentLayout.findViewById(R.id.new_red_dot);
            ImageView stickerView = (ImageView) commentLayout.findViewById(R.id.sticker_image);
            TextView timeText = (TextView) commentLayout.findViewById(R.id.comment_time);

            if (presenter.isShared(comment.getUserIdx()) && presenter.isShowRedSpot(comment
                    .getRegisterDate())) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }

            if (StringUtils.isEmpty(comment.getUserNickname())) {
                nickName.setText(context.getString(R.string.together_unknown_user));
            } else {
                nickName.setText(comment.getUserNickname());
            }
            commentText.setText(StringEscapeUtils.unescapeHtml4(comment.getComment()));
            timeText.setText(DateConverter.getRelativeTimeSpanStringFromNPhoto(context, comment.getRegisterDate()));

            if(comment.isStickerComment()) {
                stickerView.setVisibility(View.VISIBLE);

                if(comment.getSticker() != null) {
                    presenter.requestStickerImage(comment.getSticker().getStickerId(), stickerView);
                }
            } else {
                stickerView.setVisibility(View.GONE);
            }

            view.addView(commentLayout, 0);
        }
    }

    /**
     * Fields are filled by the ButterKnife binder. position stays -1 until the first bind, which
     * is the key handed to clearTargets for a new holder.
     */
    class ViewHolder {

        /**
         * The row root, whose click listener getView clears on each bind.
         */
        private View view;

        @Bind(R.id.collage_image_view)
        CollageView collageView;

        @Bind(R.id.sequential_image_view)
        SequentialImageView sequentialImageView;

        @Bind(R.id.text_together_message)
        TextView txtTogetherMsg;
        @Bind(R.id.text_nickName)
        TextView txtNickName;
        @Bind(R.id.text_time)
        TextView txtTime;
        @Bind(R.id.btn_more_comment)
        TextView btnMoreComment;
        @Bind(R.id.group_thumbnail_image)
        ImageView thumbnailImage;
        @Bind(R.id.comment_list_layout)
        LinearLayout commentListLayout;
        @Bind(R.id.new_red_dot)
        ImageView redDot;
        @Bind(R.id.content_view)
        View contentView;
        @Bind(R.id.more_comment_layout)
        View moreCommmentLayout;
        @Bind(R.id.count_text_view)
        TextView countTextView;
        @Bind(R.id.comment_layout)
        LinearLayout commentLayout;
        @Bind(R.id.comment_write_view)
        View commentWriteView;
        @Bind(R.id.text_more_view)
        TextView moreView;
        @Bind(R.id.comment_margin_view)
        View commentMarginView;
        @Bind(R.id.action_layer)
        ImageView menuButton;
        @Bind(R.id.pictures_more)
        FrameLayout morePicturesIcon;

        @Bind(R.id.together_top_layout)
        LinearLayout topLayout;
        @Bind(R.id.content)
        LinearLayout contentLayout;

        @Bind(R.id.system_layout)
        LinearLayout systemLayout;
        @Bind(R.id.system_image)
        ImageView systemImage;
        @Bind(R.id.system_date_text)
        TextView systemDateText;
        @Bind(R.id.system_title_text)
        TextView systemTitleText;
        @Bind(R.id.system_message_text)
        TextView systemMessageText;

        /**
         * Position of the item last bound here, kept so the next bind can hand back that
         * position's targets.
         */
        int position;

        public ViewHolder(View view) {
            this.view = view;
            ButterKnife.bind(this, view);
            this.position = -1;
        }
    }
}
