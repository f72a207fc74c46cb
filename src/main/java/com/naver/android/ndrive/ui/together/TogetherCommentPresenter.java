/*
 * Loads, pages, posts and deletes the comments on one content item (groupId, contentId) through
 * the photo API client, and keeps them in one list that the comment screen reads by position.
 * requestCommentList clears the list and fetches the first page, and requestLoadMore appends the
 * next page using lastCommentId as its cursor. A post inserts a locally built comment at the front
 * once the server returns its id, and a delete removes the comment after the server confirms it.
 * Each request reports through the ITogetherComment callbacks (progress, notify, scroll, error
 * dialog), and getItem reads the list from its end.
 */
package com.naver.android.ndrive.ui.together;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.together.CommentListResponse;
import com.naver.android.ndrive.data.model.together.TogetherComment;
import com.naver.android.ndrive.data.model.together.WriteCommentResponse;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.sticker.StickerUtils;
import com.naver.android.ndrive.ui.transform.CircleTransform;
import com.naver.android.ndrive.utils.DateConverter;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.collections4.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TogetherCommentPresenter {
    private TogetherNphotoApiClient client;
    /**
     * Receives every progress, refresh, scroll and error callback from the requests below.
     */
    ITogetherComment togetherCommentUI;
    private Context context;
    private int groupId;
    private long contentId;
    /**
     * Set to true as soon as a write or delete request is sent, before its outcome is known, and
     * never reset in this class.
     */
    private boolean isModifyCommentList = false;
    /**
     * Built once from Glide's shared bitmap pool and reused for every profile image, so each one
     * is cropped to a circle.
     */
    private Transformation<Bitmap> circleTransformation;

    /**
     * Server total taken from the first page only; lowered by one on each confirmed delete and
     * raised by getTotalCommentCount when more comments are held locally.
     */
    private int totalCommentCount;
    /**
     * Id of the element at the end of arrCommentList, sent as the paging cursor by
     * requestLoadMore; stays 0 until a non-empty page arrives, and empty pages leave it unchanged.
     */
    private long lastCommentId;
    /**
     * Page size sent with every list request.
     */
    private final static int MAX_COMMENT_COUNT = 20;

    /**
     * Newest comment at index 0; created in the constructor and never reassigned here, so the null
     * checks below do not fire in practice.
     */
    private ArrayList<TogetherComment> arrCommentList;
    private Date curUpdateDate;

    public TogetherCommentPresenter(ITogetherComment togetherComment, Context context, int groupId, long contentId) {
        this.togetherCommentUI = togetherComment;
        this.context = context;
        this.groupId = groupId;
        this.contentId = contentId;
        this.client = new TogetherNphotoApiClient(context, TogetherNphotoApis.class);
        arrCommentList = new ArrayList<TogetherComment>();
        circleTransformation = new CircleTransform(Glide.get(context).getBitmapPool());
    }

    /**
     * Fetches the page after lastCommentId and appends it to the end of the list, which getItem
     * maps to the top of the view, so the screen scrolls to the first position.
     */
    public void requestLoadMore() {
        togetherCommentUI.showProgressView();

        client.requestCommentList(groupId, contentId, lastCommentId, MAX_COMMENT_COUNT, new Callback<CommentListResponse>() {
            @Override
            public void success(CommentListResponse commentListResponse, Response response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, commentListResponse, CommentListResponse.class)) {
                    ArrayList<TogetherComment> arrCommentListResult = commentListResponse.getCommentList();
                    if (CollectionUtils.size(arrCommentListResult) > 0) {
                        arrCommentList.addAll(arrCommentListResult);
                        // The cursor moves to the last element of the whole list, so the next call
                        // continues after this page.
                        lastCommentId = arrCommentList.get(arrCommentList.size() - 1).getCommentId();
                    }
                    togetherCommentUI.notifyListView();
                    togetherCommentUI.scrollFirst();
                    togetherCommentUI.hideProgressView();
                } else {
                    // fail
                    togetherCommentUI.showErrorDialog(commentListResponse.getResultCode(), commentListResponse.getResultMessage());
                    togetherCommentUI.hideProgressView();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                togetherCommentUI.showErrorDialog(ApiHelper.getErrorCode(error), null);
                togetherCommentUI.hideProgressView();
            }
        });
    }

    /**
     * Starts over by clearing the list before the request, so old comments are gone even if the
     * request fails, then fetches up to 20 comments with no cursor.
     */
    public void requestCommentList() {
        String updateDate = UserPreferences.getInstance(context).getTogetherLastUpdate();
        curUpdateDate = DateConverter.getDateFromNPhoto(updateDate);
        arrCommentList.clear();
        togetherCommentUI.showProgressView();
        client.requestCommentList(groupId, contentId, MAX_COMMENT_COUNT, new Callback<CommentListResponse>() {
            @Override
            public void success(CommentListResponse commentListResponse, Response response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, commentListResponse, CommentListResponse.class)) {
                    totalCommentCount = commentListResponse.getTotalCount();
                    ArrayList<TogetherComment> arrCommentListResult = commentListResponse.getCommentList();
                    if (CollectionUtils.size(arrCommentListResult) > 0) {
                        arrCommentList.addAll(arrCommentListResult);
                        // The list was emptied before this request, so index size(result) - 1 is
                        // the last comment just added; a page of 20 puts the cursor on index 19.
                        lastCommentId = arrCommentList.get(CollectionUtils.size(arrCommentListResult) - 1).getCommentId();
                    }
                    togetherCommentUI.notifyListView();
                    // The newest comment sits at the last view position, since getItem reads the
                    // list from its end.
                    togetherCommentUI.scrollLast();
                    togetherCommentUI.hideProgressView();
                } else {
                    // fail
                    int code = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NPHOTO, commentListResponse);
                    String message = ApiHelper.getResultMessage(ErrorDialogHelper.ServerType.NPHOTO, commentListResponse);
                    togetherCommentUI.hideProgressView();
                    togetherCommentUI.showErrorDialog(code, message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                togetherCommentUI.hideProgressView();
                togetherCommentUI.showErrorDialog(ApiHelper.getErrorCode(error), error.getMessage());
            }
        });
    }

    /**
     * Posts a text comment with an empty sticker id; null or empty text returns before any
     * request. progress only decides whether the spinner appears, and both response paths call
     * hideProgressView anyway.
     */
    public void requestWriteComment(final String comment, boolean progress) {
        if (StringUtils.isEmpty(comment)) {
            return;
        }
        if (progress) {
            togetherCommentUI.showProgressView();
        }
        client.requestWritecomment(groupId, contentId, comment, "", new Callback<WriteCommentResponse>() {
            @Override
            public void success(WriteCommentResponse commentResponse, Response response) {
                togetherCommentUI.hideProgressView();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, commentResponse, WriteCommentResponse.class)) {
                    UserPreferences pref = UserPreferences.getInstance(context);
                    long commentId = commentResponse.getCommentId();
                    String createDate = DateConverter.getNPhotoDateTime(new Date(System.currentTimeMillis()));
                    // Builds the new comment from the signed-in user's preferences and the current
                    // time instead of reloading the list; index 0 puts it at the last view
                    // position. Long.parseLong throws NumberFormatException if the stored user idx
                    // is not numeric text.
                    arrCommentList.add(0, new TogetherComment(contentId, commentId, pref.getUserId(),
                            Long.parseLong(pref.getUserIdx()), pref.getUserNickname(),
                            pref.getNaverProfileImageUrl(), createDate, comment));
                    togetherCommentUI.notifyListView();
                    togetherCommentUI.scrollLast();
                } else {
                    // fail
                    togetherCommentUI.showErrorDialog(commentResponse.getResultCode(), commentResponse.getResultMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                togetherCommentUI.hideProgressView();
                togetherCommentUI.showErrorDialog(ApiHelper.getErrorCode(error), error.getMessage());
            }
        });
        // Set right after sending, not in a callback, so it is true even if the post later fails.
        isModifyCommentList = true;
    }

    /**
     * Same flow as requestWriteComment, but it sends the sticker id with empty text, always shows
     * the progress view, and builds the local comment with null text plus the sticker id.
     */
    public void writeStickerComment(final String stickerId) {
        if (StringUtils.isEmpty(stickerId)) {
            return;
        }
        togetherCommentUI.showProgressView();
        client.requestWritecomment(groupId, contentId, "", stickerId, new Callback<WriteCommentResponse>() {
            @Override
            public void success(WriteCommentResponse commentResponse, Response response) {
                togetherCommentUI.hideProgressView();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, commentResponse, WriteCommentResponse.class)) {
                    UserPreferences pref = UserPreferences.getInstance(context);
                    long commentId = commentResponse.getCommentId();
                    String createDate = DateConverter.getNPhotoDateTime(new Date(System.currentTimeMillis()));
                    arrCommentList.add(0, new TogetherComment(contentId, commentId, pref.getUserId(),
                            Long.parseLong(pref.getUserIdx()), pref.getUserNickname(),
                            pref.getNaverProfileImageUrl(), createDate, null, true, stickerId));
                    togetherCommentUI.notifyListView();
                    togetherCommentUI.scrollLast();
                } else {
                    // fail
                    togetherCommentUI.showErrorDialog(commentResponse.getResultCode(), commentResponse.getResultMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                togetherCommentUI.hideProgressView();
                togetherCommentUI.showErrorDialog(ApiHelper.getErrorCode(error), error.getMessage());
            }
        });
        isModifyCommentList = true;
    }

    public int getCount() {
        // Returns -1 only if the list is null; otherwise the number of loaded and locally added
        // comments.
        return arrCommentList == null ? -1 : arrCommentList.size();
    }

    // the list holds the newest comment first, so positions are counted from its end
    public TogetherComment getItem(int position) {
        // With 3 comments, position 0 reads index 2 and position 2 reads index 0; a position
        // outside 0..count-1 makes ArrayList.get throw IndexOutOfBoundsException.
        return arrCommentList == null ? null : arrCommentList.get(getCount() - 1 - position);
    }

    /**
     * Returns the larger of the server total and the loaded count, and stores it: a server total
     * of 2 plus one new post gives 3, while a total of 45 with 20 loaded stays 45.
     */
    public int getTotalCommentCount() {
        int count = CollectionUtils.size(arrCommentList);
        if (count > totalCommentCount) {
            totalCommentCount = count;
        }
        return totalCommentCount;
    }

    public void requestProfileImage(int position, ImageView imageView) {
        TogetherComment comment = getItem(position);
        if (comment != null) {
            String url = comment.getUserProfileImageUrl();
            // Comments with no profile URL get no load request; the view shows the default image.
            if (!StringUtils.isEmpty(url)) {
                Glide.with(context).load(url).bitmapTransform(circleTransformation).placeholder(R.drawable.profile_comm_default).into(imageView);
            } else {
                // Glide.clear cancels any earlier load still aimed at this recycled view, so it
                // cannot replace the default image when it finishes.
                Glide.clear(imageView);
                imageView.setImageResource(R.drawable.profile_comm_default);
            }
        }
    }

    /**
     * Loads an image only for comments that carry a sticker; DiskCacheStrategy.ALL keeps both the
     * source and the resized image on disk, so repeated stickers come from the cache.
     */
    public void requestStickerImage(int position, ImageView stickerView) {
        TogetherComment comment = getItem(position);
        if (comment != null) {
            if (comment.getSticker() != null) {
                String stickerId = comment.getSticker().getStickerId();
                String url = StickerUtils.getStickerUrl(context, stickerId);
                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(stickerView);
            }
        }
    }

    /**
     * Returns false for a missing item; otherwise it compares the signed-in user's idx string with
     * the comment's numeric userIdx as text, so 123L becomes "123" and must match exactly.
     */
    public boolean isMyItem(int position) {
        TogetherComment comment = getItem(position);
        if (comment == null) {
            return false;
        }
        String cur = UserPreferences.getInstance(context).getUserIdx();
        String source = "" + comment.getUserIdx();
        return StringUtils.equals(cur, source);
    }

    /**
     * Asks for confirmation first. The comment is looked up from position only when Yes is tapped,
     * and the captured item object, not the position, is what gets removed.
     */
    public void deleteItem(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.dialog_together_delete_comment));
        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final TogetherComment item = getItem(position);
                if (item != null) {
                    togetherCommentUI.showProgressView();
                    client.requestRemoveComment(groupId, contentId, item.getCommentId(),
                            new Callback<BaseNPhotoResult>() {
                                @Override
                                public void success(BaseNPhotoResult deleteResult, Response response) {
                                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, deleteResult, BaseNPhotoResult.class)) {
                                        // Removes the same comment that was sent for deletion, once
                                        // the server confirms the delete.
                                        arrCommentList.remove(item);
                                        // Keeps the total in step with the removed comment.
                                        totalCommentCount--;
                                        togetherCommentUI.notifyListView();
                                    } else {
                                        // fail
                                        togetherCommentUI.showErrorDialog(deleteResult.getResultCode(), deleteResult.getResultMessage());
                                    }
                                    togetherCommentUI.hideProgressView();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    togetherCommentUI.hideProgressView();
                                    togetherCommentUI.showErrorDialog(ApiHelper.getErrorCode(error), error.getMessage());
                                }
                            });
                    // Set when the delete request is sent, whatever its outcome.
                    isModifyCommentList = true;
                }
            }
        });
        // No does nothing more; the dialog closes on its own.
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * True once any write or delete request has been sent during this presenter's life.
     */
    public boolean isModifyCommentList() {
        return isModifyCommentList;
    }
}
