/*
 * Looks up, by resource id in the inflated layout, the three views the album image fragment needs,
 * casts each to its field's type and stores it in the fragment. unbind sets the same three fields
 * back to null, so the fragment keeps no view references once unbound.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.nhn.android.works.drive.R;

public class PhotoAddAlbumImageFragment$$ViewBinder<T extends PhotoAddAlbumImageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field; ButterKnife puts it in the message it raises when
    // the view is missing or the cast fails.
    view = finder.findRequiredView(source, R.id.album_image_grid_view, "field 'gridView'");
    target.gridView = (GridView) finder.castView(view, R.id.album_image_grid_view, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.scroll_swipe_refresh_layout, "field 'scrollRefreshLayout'");
    target.scrollRefreshLayout = (CustomSwipeRefreshLayout) finder.castView(view, R.id.scroll_swipe_refresh_layout, "field 'scrollRefreshLayout'");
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
