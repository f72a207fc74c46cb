package com.naver.android.ndrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * GridView with full-width header views, handed on to the served GridViewWithHeaderAndFooter
 * (in.srain.cube:grid-view-with-header-footer). Item click positions exclude the headers.
 */
public class HeaderGridView extends GridViewWithHeaderAndFooter {

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
