/*
 * Callback for clicks on a group's check and upload buttons, passing group positions.
 */
package com.naver.android.ndrive.ui.photo;

import android.view.View;

import java.util.ArrayList;

public interface OnGroupButtonClickListener {

    void onGroupCheckButtonClick(View view);

    void onGroupUploadButtonClick(View view, ArrayList<Integer> groupPositions);

}
