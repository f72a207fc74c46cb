/*
 * Binds the edit_message view of a TogetherMessageActivity to its editMessage field, failing when
 * that view is missing, and sets the field back to null on unbind.
 */
package com.naver.android.ndrive.ui.together;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.nhn.android.works.drive.R;

public class TogetherMessageActivity$$ViewBinder<T extends TogetherMessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_message, "field 'editMessage'");
    target.editMessage = finder.castView(view, R.id.edit_message, "field 'editMessage'");
  }

  @Override public void unbind(T target) {
    target.editMessage = null;
  }
}
