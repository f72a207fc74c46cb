/*
 * Shows the search tip layout in a dialog without a title bar, closed by tapping its close image.
 * Both constructors call initViews, which requests the window feature before setting the content
 * view, as Dialog requires.
 */
package com.naver.android.ndrive.ui.search;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nhn.android.works.drive.R;

public class SearchTipDialog extends Dialog {

    private static final String LOG_TAG = "SearchTipDialog";
    private ImageView imgClose;

    public SearchTipDialog(Context context) {
        super(context);
        initViews();
    }

    public SearchTipDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_tip_dialog);

        // Only resolvable after setContentView has installed the layout.
        imgClose = (ImageView)findViewById(R.id.imgClose);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
