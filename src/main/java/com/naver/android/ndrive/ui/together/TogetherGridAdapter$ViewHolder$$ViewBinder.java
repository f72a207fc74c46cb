/*
 * Binds the nine views of a three-image grid row to the fields of the adapter's row holder, and
 * clears them again on unbind. ButterKnife calls bind with a finder and a source view. Each field
 * is looked up by resource id with findRequiredView, which fails with the quoted field description
 * if the layout lacks that id. The view is then cast to the field's type unless the field is a
 * plain View. unbind sets the same nine fields to null so the holder no longer references the
 * row's views.
 */
package com.naver.android.ndrive.ui.together;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.naver.android.ndrive.ui.widget.SquareImageView;
import com.nhn.android.works.drive.R;

public class TogetherGridAdapter$ViewHolder$$ViewBinder<T extends TogetherGridAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid_image1, "field 'image1'");
    target.image1 = finder.castView(view, R.id.grid_image1, "field 'image1'");
    view = finder.findRequiredView(source, R.id.grid_image2, "field 'image2'");
    target.image2 = finder.castView(view, R.id.grid_image2, "field 'image2'");
    view = finder.findRequiredView(source, R.id.grid_image3, "field 'image3'");
    target.image3 = finder.castView(view, R.id.grid_image3, "field 'image3'");
    view = finder.findRequiredView(source, R.id.comment_layout_1, "field 'commentLayout1'");
    // The comment layout fields are declared as View, so the found view is stored without
    // castView.
    target.commentLayout1 = view;
    view = finder.findRequiredView(source, R.id.comment_layout_2, "field 'commentLayout2'");
    target.commentLayout2 = view;
    view = finder.findRequiredView(source, R.id.comment_layout_3, "field 'commentLayout3'");
    target.commentLayout3 = view;
    view = finder.findRequiredView(source, R.id.comment_count_1, "field 'commentCount1'");
    target.commentCount1 = finder.castView(view, R.id.comment_count_1, "field 'commentCount1'");
    view = finder.findRequiredView(source, R.id.comment_count_2, "field 'commentCount2'");
    target.commentCount2 = finder.castView(view, R.id.comment_count_2, "field 'commentCount2'");
    view = finder.findRequiredView(source, R.id.comment_count_3, "field 'commentCount3'");
    target.commentCount3 = finder.castView(view, R.id.comment_count_3, "field 'commentCount3'");
  }

  /**
   * Nulls exactly the fields bind assigned; the holder's private view field is left untouched.
   */
  @Override public void unbind(T target) {
    target.image1 = null;
    target.image2 = null;
    target.image3 = null;
    target.commentLayout1 = null;
    target.commentLayout2 = null;
    target.commentLayout3 = null;
    target.commentCount1 = null;
    target.commentCount2 = null;
    target.commentCount3 = null;
  }
}
