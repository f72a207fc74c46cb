/*
 * Binds the activity's grid view field by looking up the required view with the group_grid_view id
 * and casting it. unbind clears that field again so the activity no longer holds the view.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.nhn.android.works.drive.R;

public class GroupListForMeActivity$$ViewBinder<T extends GroupListForMeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.group_grid_view, "field 'gridView'");
        target.gridView = finder.castView(view, R.id.group_grid_view, "field 'gridView'");
    }

    @Override
    public void unbind(T target) {
        target.gridView = null;
    }
}
