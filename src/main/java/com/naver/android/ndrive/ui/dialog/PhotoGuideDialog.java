/*
 * Shows a full-screen translucent guide over the current screen and closes it when the user taps
 * anywhere on the guide. newInstance applies a translucent, titleless theme so the screen
 * underneath stays visible.
 */
package com.naver.android.ndrive.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nhn.android.works.drive.R;

public class PhotoGuideDialog extends DialogFragment {

    public static final String TAG = PhotoGuideDialog.class.getSimpleName();

    public static PhotoGuideDialog newInstance() {
        PhotoGuideDialog dialog = new PhotoGuideDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photo_guide_layout, container);
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.photo_guide_layout);
        // The whole root layout is the close target, so a tap anywhere on the guide dismisses it.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
