/*
 * Lets one expansion fade its child rows in, through a set of group positions shared between the
 * view and its adapter. expandGroupWithAnimation marks the group and then expands it. While the
 * mark is set, the adapter's getChildView starts a fade on each child view it returns, and it
 * drops the mark at the last child. collapseGroupWithAnimation drops the mark before collapsing.
 */
package com.naver.android.ndrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * ExpandableListView whose groups can be opened with the children fading in. The adapter must be
 * an AnimatedExpandableListAdapter, which gives its children through getRealChildView and
 * getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Each child fades over 250 ms.
     */
    private static final int ANIMATION_DURATION = 250;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter type fails this cast with ClassCastException. A null adapter passes
        // the cast and leaves the field null, which the two animation methods check.
        this.adapter = (AnimatedExpandableListAdapter) adapter;
    }

    /** Expands the group; its children fade in as they are laid out. */
    public boolean expandGroupWithAnimation(int groupPosition) {
        if (adapter != null) {
            // The mark is set before expandGroup so that child views built for this expansion see
            // it.
            adapter.animatingGroups.add(groupPosition);
        }
        return expandGroup(groupPosition);
    }

    /** Collapses the group. */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (adapter != null) {
            // Dropping the mark stops children still to be built for this group from fading in.
            adapter.animatingGroups.remove(groupPosition);
        }
        return collapseGroup(groupPosition);
    }

    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Holds the group positions whose children should fade; both the adapter and the enclosing
         * view read and change it.
         */
        private final Set<Integer> animatingGroups = new HashSet<Integer>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The view returned by getRealChildView must be non-null, because startAnimation is
            // called on it.
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (animatingGroups.contains(groupPosition)) {
                Animation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(ANIMATION_DURATION);
                view.startAnimation(fadeIn);
                // Clearing the mark at the last child means later rebinds of the same group, such
                // as while scrolling, show without a fade.
                if (isLastChild) {
                    animatingGroups.remove(groupPosition);
                }
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // Final, so subclasses give the child count through getRealChildrenCount.
            return getRealChildrenCount(groupPosition);
        }
    }
}
