/*
 * Wires an activity's pager field to its layout view: bind looks the view up by id and casts it to
 * the pager type, and unbind clears the field.
 */
package com.naver.android.ndrive.ui.music;

import android.view.View;

import butterknife.ButterKnife;

import com.naver.android.ndrive.ui.widget.viewpager.NDriveViewPager;
import com.nhn.android.works.drive.R;

public class MusicActivity$$ViewBinder<T extends com.naver.android.ndrive.ui.music.MusicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent.
    view = (View) finder.findRequiredView(source, R.id.music_view_pager, "field 'viewPager'");
    target.viewPager = (NDriveViewPager) finder.castView(view, R.id.music_view_pager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
  }
}
