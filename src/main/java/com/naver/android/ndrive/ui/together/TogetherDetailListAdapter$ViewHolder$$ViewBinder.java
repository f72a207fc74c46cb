/*
 * Connects the views of one row in the together detail list to the adapter's ViewHolder fields,
 * and clears them again. bind finds each id in the source with findRequiredView, which fails the
 * bind if a view is missing. unbind sets the same six fields back to null.
 */
package com.naver.android.ndrive.ui.together;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nhn.android.works.drive.R;

public class TogetherDetailListAdapter$ViewHolder$$ViewBinder<T extends TogetherDetailListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_more_comment, "field 'btnMoreComment'");
    // castView checks the found view against the field's declared type; the three plain View
    // fields below need no cast and are assigned directly.
    target.btnMoreComment = finder.castView(view, R.id.btn_more_comment, "field 'btnMoreComment'");
    view = finder.findRequiredView(source, R.id.comment_list_layout, "field 'commentListLayout'");
    target.commentListLayout = finder.castView(view, R.id.comment_list_layout, "field 'commentListLayout'");
    view = finder.findRequiredView(source, R.id.content_image, "field 'contentImage'");
    target.contentImage = finder.castView(view, R.id.content_image, "field 'contentImage'");
    view = finder.findRequiredView(source, R.id.more_comment_layout, "field 'moreCommmentLayout'");
    target.moreCommmentLayout = view;
    view = finder.findRequiredView(source, R.id.comment_write_view, "field 'commentWriteView'");
    target.commentWriteView = view;
    view = finder.findRequiredView(source, R.id.comment_margin_view, "field 'commentMarginView'");
    target.commentMarginView = view;
  }

  @Override public void unbind(T target) {
    // Dropping these references lets the row's views be collected once the holder is no longer
    // bound to them.
    target.btnMoreComment = null;
    target.commentListLayout = null;
    target.contentImage = null;
    target.moreCommmentLayout = null;
    target.commentWriteView = null;
    target.commentMarginView = null;
  }
}
