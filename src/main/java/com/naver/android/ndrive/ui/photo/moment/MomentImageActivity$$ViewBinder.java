/*
 * Connects a MomentImageActivity to its inflated layout through ButterKnife's ViewBinder contract.
 * bind looks up each required view by resource id, casts it into the matching activity field, and
 * attaches debounced click listeners that forward to the activity's handler methods. unbind clears
 * the same fields. bind must run before the activity touches any of these fields, and after unbind
 * they are all null.
 */
package com.naver.android.ndrive.ui.photo.moment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.naver.android.ndrive.ui.widget.HeaderGridView;
import com.nhn.android.works.drive.R;

public class MomentImageActivity$$ViewBinder<T extends MomentImageActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the given description when an id is missing from source, so
     * every id listed here must exist in the layout. castView then checks the view against the
     * type the field expects.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.photo_moment_image_scroll_view, "field 'imageScrollView'");
        target.imageScrollView = (HeaderGridView) finder.castView(view, R.id.photo_moment_image_scroll_view, "field 'imageScrollView'");
        view = (View) finder.findRequiredView(source, R.id.photo_moment_image_grid_view, "field 'imageGridView'");
        target.imageGridView = (HeaderGridView) finder.castView(view, R.id.photo_moment_image_grid_view, "field 'imageGridView'");

        view = (View) finder.findRequiredView(source, R.id.photo_edit_mode_layout, "field 'editModeLayout'");
        target.editModeLayout = (ViewGroup) finder.castView(view, R.id.photo_edit_mode_layout, "field 'editModeLayout'");
        view = (View) finder.findRequiredView(source, R.id.edit_mode_add_to_album_button, "field 'addToAlbumButton' and method 'onAddAlbum'");
        target.addToAlbumButton = (ImageButton) finder.castView(view, R.id.edit_mode_add_to_album_button, "field 'addToAlbumButton'");
        // DebouncingOnClickListener lets only one click through within a short window, so rapid
        // taps reach onAddAlbum once; the same applies to the other forwarding listeners below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAddAlbum();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.edit_mode_together_button, "field 'togetherButton' and method 'onAddTogether'");
        target.togetherButton = (ImageButton) finder.castView(view, R.id.edit_mode_together_button, "field 'togetherButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAddTogether();
            }
        });
        // The send and down handlers receive the clicked view, unlike the album and together
        // handlers, which take no arguments.
        view = (View) finder.findRequiredView(source, R.id.edit_mode_send_button, "field 'sendButton' and method 'onEditModeSend'");
        target.sendButton = (ImageButton) finder.castView(view, R.id.edit_mode_send_button, "field 'sendButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onEditModeSend(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.edit_mode_down_button, "field 'downButton' and method 'onEditModeDown'");
        target.downButton = (ImageButton) finder.castView(view, R.id.edit_mode_down_button, "field 'downButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onEditModeDown(view);
            }
        });
        // The delete button is bound to its field only, without a click listener.
        view = (View) finder.findRequiredView(source, R.id.edit_mode_delete_button, "field 'deleteButton'");
        target.deleteButton = (ImageButton) finder.castView(view, R.id.edit_mode_delete_button, "field 'deleteButton'");
    }

    /**
     * Clears every field that bind assigned, so the activity holds no view references afterwards;
     * listeners already set on the views stay attached to them.
     */
    @Override
    public void unbind(T target) {
        target.imageScrollView = null;
        target.imageGridView = null;

        target.editModeLayout = null;
        target.addToAlbumButton = null;
        target.togetherButton = null;
        target.sendButton = null;
        target.downButton = null;
        target.deleteButton = null;
    }
}
