/*
 * Looks up eight required views in the source by resource id, casts each one to the widget type of
 * its field and stores it in the target activity. It also attaches click listeners that forward
 * taps to the activity's handler methods. The thumbnail and the cover-change icon both lead to
 * onCoverChange, while the alarm toggle and the complete button pass the clicked view on to their
 * handlers. unbind nulls every field that bind filled, but the click listeners stay attached to
 * the views.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.android.works.drive.R;

public class GroupModifyCoverAndNameActivity$$ViewBinder<T extends GroupModifyCoverAndNameActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error built from the description string when the layout lacks
   * the id, so the first missing id stops binding at that point.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.group_thumbnail_image, "field 'groupThumbnailImg' and method 'onCoverChange'");
    target.groupThumbnailImg = (ImageView) finder.castView(view, R.id.group_thumbnail_image, "field 'groupThumbnailImg'");
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap does not open
    // the cover chooser twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onCoverChange();
      }
    });
    view = finder.findRequiredView(source, R.id.cover_change, "field 'coverChange' and method 'onCoverChange'");
    target.coverChange = (ImageView) finder.castView(view, R.id.cover_change, "field 'coverChange'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onCoverChange();
      }
    });
    // The EditText gets a click handler as well as its field, which lets the activity log taps on
    // the name input.
    view = finder.findRequiredView(source, R.id.input, "field 'inputText' and method 'onInputClick'");
    target.inputText = (EditText) finder.castView(view, R.id.input, "field 'inputText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onInputClick();
      }
    });
    view = finder.findRequiredView(source, R.id.group_alarm, "field 'alarmBtn' and method 'onGroupAlarm'");
    target.alarmBtn = (ToggleButton) finder.castView(view, R.id.group_alarm, "field 'alarmBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onGroupAlarm(p0);
      }
    });
    // group_exit is declared as a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.group_exit, "field 'group_exit' and method 'onGroupExit'");
    target.group_exit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onGroupExit();
      }
    });
    view = finder.findRequiredView(source, R.id.complete, "field 'completeBtn' and method 'onSubmit'");
    target.completeBtn = (TextView) finder.castView(view, R.id.complete, "field 'completeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSubmit(p0);
      }
    });
    // These last two views are bound as fields only, with no click handler.
    view = finder.findRequiredView(source, R.id.together_description, "field 'togetherDescription'");
    target.togetherDescription = (TextView) finder.castView(view, R.id.together_description, "field 'togetherDescription'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.scroll_view, "field 'scrollView'");
  }

  /**
   * Only the field references are cleared here; the views keep the listeners set in bind.
   */
  @Override public void unbind(T target) {
    target.groupThumbnailImg = null;
    target.coverChange = null;
    target.inputText = null;
    target.alarmBtn = null;
    target.group_exit = null;
    target.completeBtn = null;
    target.togetherDescription = null;
    target.scrollView = null;
  }
}
