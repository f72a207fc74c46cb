package com.naver.android.ndrive.ui.scheme;

import android.app.Activity;
import android.content.Intent;

import com.naver.android.ndrive.core.NDriveBaseFragment;

/**
 * Base of the office scheme fragments (open, save): they run without a view inside SchemeOfficeActivity and end
 * the flow through the hosting activity, which implements {@link OnSchemeOfficeListener}.
 */
public class SchemeOfficeBaseFragment extends NDriveBaseFragment {

    /**
     * The hosting activity, set when the fragment is attached (null under another host).
     */
    protected OnSchemeOfficeListener officeListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnSchemeOfficeListener) {
            officeListener = (OnSchemeOfficeListener) activity;
        }
    }

    public interface OnSchemeOfficeListener {
        /**
         * Ends the office flow with this result for the app that asked (data may be null).
         */
        void setResultAndFinish(int resultCode, Intent data);

        /**
         * Shows the error dialog of a server result code or HTTP status; any click on it ends the flow.
         */
        void onErrorDialog(int errorCode);
    }
}
