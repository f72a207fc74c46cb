/*
 * Binds the sharing activity's grid and its complete TextView by required id lookups. Clicks on
 * the complete view go to onCompleteClick through a debouncing listener that suppresses rapid
 * repeat clicks. unbind nulls both fields but leaves the click listener set on the view.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.naver.android.ndrive.ui.widget.HeaderGridView;
import com.nhn.android.works.drive.R;

public class GroupListForSharingActivity$$ViewBinder<T extends GroupListForSharingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.group_grid_view, "field 'gridView'");
        target.gridView = finder.castView(view, R.id.group_grid_view, "field 'gridView'");
        view = finder.findRequiredView(source, R.id.complete, "field 'completeBtn' and method 'onCompleteClick'");
        target.completeBtn = finder.castView(view, R.id.complete, "field 'completeBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCompleteClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.gridView = null;
        target.completeBtn = null;
    }
}
