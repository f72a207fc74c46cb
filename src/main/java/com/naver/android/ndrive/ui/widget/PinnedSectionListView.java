package com.naver.android.ndrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ListView whose section rows stay pinned at the top while their items scroll, handed on to the
 * served de.halfbit.pinnedsection.PinnedSectionListView (de.halfbit:pinned-section-listview).
 * Adapters implement PinnedSectionListView.PinnedSectionListAdapter (isItemViewTypePinned).
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
