/*
 * Finds the moment image fragment's grid, swipe-refresh layout and empty text by resource id,
 * casts each to its field's type and assigns it. unbind nulls the same three fields. The refresh
 * layout is cast to the support-library SwipeRefreshLayout, the type the field declares.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nhn.android.works.drive.R;

public class PhotoAddMomentImageFragment$$ViewBinder<T extends PhotoAddMomentImageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.album_image_grid_view, "field 'gridView'");
    target.gridView = (GridView) finder.castView(view, R.id.album_image_grid_view, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.scroll_swipe_refresh_layout, "field 'scrollRefreshLayout'");
    target.scrollRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.scroll_swipe_refresh_layout, "field 'scrollRefreshLayout'");
    view = finder.findRequiredView(source, R.id.photo_album_empty_text, "field 'emptyText'");
    target.emptyText = (TextView) finder.castView(view, R.id.photo_album_empty_text, "field 'emptyText'");
  }

  @Override
  public void unbind(T target) {
    target.gridView = null;
    target.scrollRefreshLayout = null;
    target.emptyText = null;
  }
}
