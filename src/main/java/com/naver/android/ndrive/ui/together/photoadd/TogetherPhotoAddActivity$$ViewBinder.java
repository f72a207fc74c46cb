/*
 * Generated binding for the photo-add activity. bind looks up each required view in the given
 * source by resource id and stores it in the matching package-visible field of the target. For the
 * ids that carry click handlers, it also attaches a debouncing listener that forwards to the
 * target's method. unbind clears the same sixteen fields so the activity no longer holds those
 * views. bind must run before any of those fields are read; the activity triggers it through
 * ButterKnife.bind at the start of its view setup.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.android.works.drive.R;

/**
 * Typed on the activity or a subclass so the listeners can call its package-visible handlers and
 * the binder can write its fields directly.
 */
public class TogetherPhotoAddActivity$$ViewBinder<T extends TogetherPhotoAddActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup reuses the single local view variable. findRequiredView fails with an error naming
   * the quoted field or method if the id is absent, so a layout missing any of these ids stops
   * binding at that step instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Only the field is set here; the add button's click behaviour is attached by the activity
    // itself after binding.
    view = finder.findRequiredView(source, R.id.edit_mode_pic_add_button, "field 'addButton'");
    target.addButton = view;
    // Kept as a plain View, so no cast is needed; the same view also gets a listener that hides
    // the fragment picker when tapped.
    view = finder.findRequiredView(source, R.id.change_fragment_view, "field 'changeFragmentView' and method 'changeFragmentBackClick'");
    target.changeFragmentView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.changeFragmentBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.sort_view, "field 'sortView' and method 'sortViewBackClick'");
    target.sortView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.sortViewBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.sort_button, "field 'sortButton' and method 'onSortClick'");
    // castView turns the found view into the field's declared type and reports the quoted field
    // name if the view is of another type.
    target.sortButton = (ImageButton) finder.castView(view, R.id.sort_button, "field 'sortButton'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSortClick();
      }
    });
    view = finder.findRequiredView(source, R.id.checkall_button, "field 'checkAllButton' and method 'onCheckAllClick'");
    target.checkAllButton = (CheckBox) finder.castView(view, R.id.checkall_button, "field 'checkAllButton'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onCheckAllClick();
      }
    });
    // The title text and the select-fragment arrow both route to selectFragmentClick, so tapping
    // either one toggles the fragment picker.
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleTextView' and method 'selectFragmentClick'");
    target.titleTextView = (TextView) finder.castView(view, R.id.title_text, "field 'titleTextView'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.selectFragmentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.moment_text, "field 'momentText'");
    target.momentText = (TextView) finder.castView(view, R.id.moment_text, "field 'momentText'");
    view = finder.findRequiredView(source, R.id.my_photo_text, "field 'myPhotoText'");
    target.myPhotoText = (TextView) finder.castView(view, R.id.my_photo_text, "field 'myPhotoText'");
    view = finder.findRequiredView(source, R.id.album_text, "field 'albumText'");
    target.albumText = (TextView) finder.castView(view, R.id.album_text, "field 'albumText'");
    view = finder.findRequiredView(source, R.id.folder_text, "field 'folderText'");
    target.folderText = (TextView) finder.castView(view, R.id.folder_text, "field 'folderText'");
    view = finder.findRequiredView(source, R.id.my_photo_sort_shooting_date_check, "field 'sortShooingDate'");
    target.sortShooingDate = (CheckBox) finder.castView(view, R.id.my_photo_sort_shooting_date_check, "field 'sortShooingDate'");
    view = finder.findRequiredView(source, R.id.my_photo_sort_upload_date_check, "field 'sortUploadDate'");
    target.sortUploadDate = (CheckBox) finder.castView(view, R.id.my_photo_sort_upload_date_check, "field 'sortUploadDate'");
    view = finder.findRequiredView(source, R.id.group_name_text, "field 'groupNameText'");
    target.groupNameText = (TextView) finder.castView(view, R.id.group_name_text, "field 'groupNameText'");
    view = finder.findRequiredView(source, R.id.select_fragment, "field 'selectFragment' and method 'selectFragmentClick'");
    target.selectFragment = (ImageView) finder.castView(view, R.id.select_fragment, "field 'selectFragment'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.selectFragmentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'closeButtonClick'");
    target.closeBtn = (ImageButton) finder.castView(view, R.id.close_btn, "field 'closeBtn'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.closeButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'backButtonClick'");
    target.backBtn = (ImageButton) finder.castView(view, R.id.back_btn, "field 'backBtn'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.backButtonClick();
      }
    });
    // The four change layouts and the two sort-date layouts are bound for clicks only. With no
    // field behind them, unbind has nothing to clear for them and their listeners stay on the
    // views.
    view = finder.findRequiredView(source, R.id.change_moment_layout, "method 'changeMoment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.changeMoment();
      }
    });
    view = finder.findRequiredView(source, R.id.change_my_photo_layout, "method 'changeMyPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.changeMyPhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.change_album_layout, "method 'changeAlbum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.changeAlbum();
      }
    });
    view = finder.findRequiredView(source, R.id.change_folder_layout, "method 'changeFolder'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.changeFolder();
      }
    });
    // These two rows call the sort handlers, which act only while the my-photo fragment is
    // current.
    view = finder.findRequiredView(source, R.id.my_photo_sort_shooting_date_layout, "method 'sortShooingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.sortShooingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.my_photo_sort_upload_date_layout, "method 'sortUploadDateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.sortUploadDateClick();
      }
    });
  }

  /**
   * Clears every field that bind assigned, in the same order. After this the activity's view
   * fields are null, so handlers that read them must not run until bind is called again.
   */
  @Override public void unbind(T target) {
    target.addButton = null;
    target.changeFragmentView = null;
    target.sortView = null;
    target.sortButton = null;
    target.checkAllButton = null;
    target.titleTextView = null;
    target.momentText = null;
    target.myPhotoText = null;
    target.albumText = null;
    target.folderText = null;
    target.sortShooingDate = null;
    target.sortUploadDate = null;
    target.groupNameText = null;
    target.selectFragment = null;
    target.closeBtn = null;
    target.backBtn = null;
  }
}
