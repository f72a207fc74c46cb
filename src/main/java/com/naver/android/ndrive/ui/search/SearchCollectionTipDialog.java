/*
 * Shows the collection tip in a dialog without a title. Tapping its close text stores "N" as the
 * show-collect preference and then dismisses the dialog. Both constructors keep the context for
 * that preference write and build the views right away.
 */
package com.naver.android.ndrive.ui.search;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.naver.android.ndrive.prefs.PhotoCollectPreferences;
import com.nhn.android.works.drive.R;

public class SearchCollectionTipDialog extends Dialog{
    private static final String LOG_TAG = "SearchCollectTipDialog";
    
    private TextView txtClose;

    private Context parent;

    public SearchCollectionTipDialog(Context context) {
        super(context);
        parent = context;
    
        initViews();
    }

    public SearchCollectionTipDialog(Context context, int theme) {
        super(context, theme);
        parent = context;

        initViews();
    }
    
    private void initViews(){
        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_collection_tip_dialog);

        txtClose = (TextView) findViewById(R.id.txt_close);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before dismissing, so the stored value is in place
                // once the dialog closes.
                PhotoCollectPreferences.getInstance(parent).setShowCollect("N");

                SearchCollectionTipDialog.this.dismiss();
            }
        });
    }
}
