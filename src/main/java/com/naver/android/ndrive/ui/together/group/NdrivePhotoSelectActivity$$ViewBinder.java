/*
 * Wires the photo-select screen's views into its fields and unwires them. bind looks up each
 * required view by id from the source, casts it to the field's type and stores it on the target.
 * It also hooks the shooting-date grid's item clicks to the target's onItemClick. unbind nulls the
 * same seven fields so the target no longer holds the views. bind has to run before any code that
 * reads these fields.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.nhn.android.works.drive.R;

public class NdrivePhotoSelectActivity$$ViewBinder<T extends NdrivePhotoSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup. findRequiredView fails with a message
    // naming the field if the layout lacks the id, so a missing view shows up at bind time rather
    // than as a later null.
    View view;
    view = finder.findRequiredView(source, R.id.shooting_dates_swipe_refresh_layout, "field 'shootingDatesRefreshLayout'");
    target.shootingDatesRefreshLayout = finder.castView(view, R.id.shooting_dates_swipe_refresh_layout, "field 'shootingDatesRefreshLayout'");
    view = finder.findRequiredView(source, R.id.update_dates_swipe_refresh_layout, "field 'updateDatesRefreshLayout'");
    target.updateDatesRefreshLayout = finder.castView(view, R.id.update_dates_swipe_refresh_layout, "field 'updateDatesRefreshLayout'");
    view = finder.findRequiredView(source, R.id.my_photo_gridview_shooting_dates, "field 'gridViewShootingDates' and method 'onItemClick'");
    target.gridViewShootingDates = finder.castView(view, R.id.my_photo_gridview_shooting_dates, "field 'gridViewShootingDates'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3
        ) {
          // Only the clicked position is forwarded; the parent, view and row id are dropped.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.my_photo_gridview_update_dates, "field 'gridViewUpdateDates'");
    target.gridViewUpdateDates = finder.castView(view, R.id.my_photo_gridview_update_dates, "field 'gridViewUpdateDates'");
    view = finder.findRequiredView(source, R.id.photo_empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.photo_empty_layout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.photo_empty_desc_text, "field 'emptyDescText'");
    target.emptyDescText = finder.castView(view, R.id.photo_empty_desc_text, "field 'emptyDescText'");
    view = finder.findRequiredView(source, R.id.photo_empty_button, "field 'emptyButton'");
    target.emptyButton = finder.castView(view, R.id.photo_empty_button, "field 'emptyButton'");
  }

  @Override
  public void unbind(T target) {
    target.shootingDatesRefreshLayout = null;
    target.updateDatesRefreshLayout = null;
    target.gridViewShootingDates = null;
    target.gridViewUpdateDates = null;
    target.emptyLayout = null;
    target.emptyDescText = null;
    target.emptyButton = null;
  }
}
