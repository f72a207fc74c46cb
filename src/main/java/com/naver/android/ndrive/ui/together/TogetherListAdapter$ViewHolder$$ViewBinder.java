/*
 * Binds every view field of the feed row's ViewHolder to the view with the matching resource id in
 * a row layout, and clears those fields again. bind looks each id up through the ButterKnife
 * Finder on the given source, casts the result to the field's declared type where the field is not
 * a plain View, and assigns it straight to the holder. unbind sets the same fields back to null.
 * ButterKnife reaches this class when the ViewHolder constructor calls ButterKnife.bind(this,
 * view).
 */
package com.naver.android.ndrive.ui.together;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.naver.android.ndrive.ui.widget.SequentialImageView;
import com.naver.android.ndrive.ui.widget.collageview.CollageView;
import com.nhn.android.works.drive.R;

/**
 * ButterKnife finds this binder by adding $$ViewBinder to the target's binary class name, so it
 * only works while it keeps this exact name and package. T is bounded by the ViewHolder so the
 * binder can write the holder's package-private fields directly.
 */
public class TogetherListAdapter$ViewHolder$$ViewBinder<T extends com.naver.android.ndrive.ui.together.TogetherListAdapter.ViewHolder>
    implements butterknife.ButterKnife.ViewBinder<T>
{

    /**
     * Every lookup is a required one, so a row layout that lacks any of these ids fails during
     * binding instead of leaving a field null. The quoted description passed with each id names
     * the field in that failure's message.
     */
    @Override
    public void bind(butterknife.ButterKnife.Finder finder, T target, Object source)
    {
        View view = finder.findRequiredView(source, R.id.text_together_message, "field 'txtTogetherMsg'");
        // castView checks the found view against the field type, so changing a widget's class in
        // the layout must be matched by the field's declared type.
        target.txtTogetherMsg = (TextView)finder.castView(view, R.id.text_together_message, "field 'txtTogetherMsg'");
        view = finder.findRequiredView(source, R.id.text_nickName, "field 'txtNickName'");
        target.txtNickName = (TextView)finder.castView(view, R.id.text_nickName, "field 'txtNickName'");
        view = finder.findRequiredView(source, R.id.text_time, "field 'txtTime'");
        target.txtTime = (TextView)finder.castView(view, R.id.text_time, "field 'txtTime'");
        view = finder.findRequiredView(source, R.id.btn_more_comment, "field 'btnMoreComment'");
        target.btnMoreComment = (TextView)finder.castView(view, R.id.btn_more_comment, "field 'btnMoreComment'");
        view = finder.findRequiredView(source, R.id.comment_list_layout, "field 'commentListLayout'");
        target.commentListLayout = (LinearLayout)finder.castView(view, R.id.comment_list_layout, "field 'commentListLayout'");
        view = finder.findRequiredView(source, R.id.new_red_dot, "field 'redDot'");
        target.redDot = (ImageView)finder.castView(view, R.id.new_red_dot, "field 'redDot'");
        // contentView, moreCommmentLayout, commentWriteView and commentMarginView are declared as
        // plain View, so they are assigned without a cast step.
        target.contentView = finder.findRequiredView(source, R.id.content_view, "field 'contentView'");
        target.moreCommmentLayout = finder.findRequiredView(source, R.id.more_comment_layout, "field 'moreCommmentLayout'");
        view = finder.findRequiredView(source, R.id.collage_image_view, "field 'collageView'");
        target.collageView = (CollageView)finder.castView(view, R.id.collage_image_view, "field 'collageView'");
        view = finder.findRequiredView(source, R.id.sequential_image_view, "field 'sequentialImageView'");
        target.sequentialImageView = (SequentialImageView)finder.castView(view, R.id.sequential_image_view, "field 'sequentialImageView'");
        view = finder.findRequiredView(source, R.id.group_thumbnail_image, "field 'thumbnailImage'");
        target.thumbnailImage = (ImageView)finder.castView(view, R.id.group_thumbnail_image, "field 'thumbnailImage'");
        view = finder.findRequiredView(source, R.id.count_text_view, "field 'countTextView'");
        target.countTextView = (TextView)finder.castView(view, R.id.count_text_view, "field 'countTextView'");
        view = finder.findRequiredView(source, R.id.comment_layout, "field 'commentLayout'");
        target.commentLayout = (LinearLayout)finder.castView(view, R.id.comment_layout, "field 'commentLayout'");
        target.commentWriteView = finder.findRequiredView(source, R.id.comment_write_view, "field 'commentWriteView'");
        view = finder.findRequiredView(source, R.id.text_more_view, "field 'moreView'");
        target.moreView = (TextView)finder.castView(view, R.id.text_more_view, "field 'moreView'");
        target.commentMarginView = finder.findRequiredView(source, R.id.comment_margin_view, "field 'commentMarginView'");
        // The id action_layer feeds the field menuButton, so the layout view with that id must be
        // an ImageView.
        view = finder.findRequiredView(source, R.id.action_layer, "field 'menuButton'");
        target.menuButton = (ImageView)finder.castView(view, R.id.action_layer, "field 'menuButton'");
        view = finder.findRequiredView(source, R.id.pictures_more, "field 'morePicturesIcon'");
        target.morePicturesIcon = (FrameLayout)finder.castView(view, R.id.pictures_more, "field 'morePicturesIcon'");
        view = finder.findRequiredView(source, R.id.together_top_layout, "field 'topLayout'");
        target.topLayout = (LinearLayout)finder.castView(view, R.id.together_top_layout, "field 'topLayout'");
        view = finder.findRequiredView(source, R.id.content, "field 'contentLayout'");
        target.contentLayout = (LinearLayout)finder.castView(view, R.id.content, "field 'contentLayout'");
        view = finder.findRequiredView(source, R.id.system_layout, "field 'systemLayout'");
        target.systemLayout = (LinearLayout)finder.castView(view, R.id.system_layout, "field 'systemLayout'");
        view = finder.findRequiredView(source, R.id.system_image, "field 'systemImage'");
        target.systemImage = (ImageView)finder.castView(view, R.id.system_image, "field 'systemImage'");
        view = finder.findRequiredView(source, R.id.system_date_text, "field 'systemDateText'");
        target.systemDateText = (TextView)finder.castView(view, R.id.system_date_text, "field 'systemDateText'");
        view = finder.findRequiredView(source, R.id.system_title_text, "field 'systemTitleText'");
        target.systemTitleText = (TextView)finder.castView(view, R.id.system_title_text, "field 'systemTitleText'");
        view = finder.findRequiredView(source, R.id.system_message_text, "field 'systemMessageText'");
        target.systemMessageText = (TextView)finder.castView(view, R.id.system_message_text, "field 'systemMessageText'");
    }

    /**
     * Nulls the same fields that bind sets. A field added to or removed from the holder has to
     * change in both methods to keep them paired.
     */
    @Override
    public void unbind(T target)
    {
        target.txtTogetherMsg = null;
        target.txtNickName = null;
        target.txtTime = null;
        target.btnMoreComment = null;
        target.commentListLayout = null;
        target.redDot = null;
        target.contentView = null;
        target.moreCommmentLayout = null;
        target.collageView = null;
        target.sequentialImageView = null;
        target.thumbnailImage = null;
        target.countTextView = null;
        target.commentLayout = null;
        target.commentWriteView = null;
        target.moreView = null;
        target.commentMarginView = null;
        target.menuButton = null;
        target.morePicturesIcon = null;
        target.topLayout = null;
        target.contentLayout = null;
        target.systemLayout = null;
        target.systemImage = null;
        target.systemDateText = null;
        target.systemTitleText = null;
        target.systemMessageText = null;
    }
}
