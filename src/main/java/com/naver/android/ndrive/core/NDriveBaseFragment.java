/*
 * Base fragment for screens: each lifecycle callback is logged with the concrete subclass name,
 * onCreate reports that name to AceHelper as the current site, and visibility changes push this
 * fragment's tag to the host NDriveBaseActivity through setUserVisibleFragmentTag. Dialogs,
 * progress indicators, toasts and error messages are handed to the hosting activity when it is of
 * the right type, and skipped silently otherwise. Subclasses override onBaseWorkDone,
 * onDialogClick and onDialogCancel, which only log here, and may call isBaseWorkDone to check
 * whether login and the CMS domain are ready.
 */
package com.naver.android.ndrive.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.dialog.DialogCallbacks;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.stats.ace.AceHelper;

public class NDriveBaseFragment extends Fragment implements DialogCallbacks {
    private static final String TAG = NDriveBaseFragment.class.getSimpleName();

    public NDriveBaseFragment() {
        NLog.i(TAG, "%s.constructor", getClass().getSimpleName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        NLog.i(TAG, "%s.onAttach()", getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NLog.i(TAG, "%s.onCreate()", getClass().getSimpleName());

        // The site recorded is the simple class name of the subclass, not of this base class.
        AceHelper.site(getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.i(TAG, "%s.onCreateView()", getClass().getSimpleName());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can run before attach, when getActivity() is null, and then the tag is left
        // untouched. Becoming visible sets this tag as the host's visible tag, and becoming
        // invisible clears it to null regardless of which tag is currently set. A host that is not
        // an NDriveBaseActivity makes the cast fail, and the exception is rethrown with a clearer
        // message.
        try {
            NLog.i(TAG, "%s.setUserVisibleHint(), tag=%s, isVisibleToUser=%s", getClass().getSimpleName(), getTag(), isVisibleToUser);
            NDriveBaseActivity nDriveBaseActivity = (NDriveBaseActivity) getActivity();
            if (nDriveBaseActivity != null) {
                if (isVisibleToUser) {
                    nDriveBaseActivity.setUserVisibleFragmentTag(getTag());
                } else {
                    nDriveBaseActivity.setUserVisibleFragmentTag(null);
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("activity must implement NDriveBaseActivity");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NLog.i(TAG, "%s.onActivityCreated()", getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        NLog.i(TAG, "%s.onStart()", getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.i(TAG, "%s.onResume()", getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        NLog.i(TAG, "%s.onHiddenChanged() hidden=%s", getClass().getSimpleName(), hidden);

        // Only becoming shown updates the host tag; unlike setUserVisibleHint, any failure here,
        // including a wrong host type or a null activity, is logged and ignored.
        if(hidden == false) {
            try {
                NDriveBaseActivity nDriveBaseActivity = (NDriveBaseActivity) getActivity();
                nDriveBaseActivity.setUserVisibleFragmentTag(getTag());
            }
            catch (Exception e) {
                NLog.e(TAG, e, e.toString());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.i(TAG, "%s.onPause()", getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        NLog.i(TAG, "%s.onStop()", getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NLog.i(TAG, "%s.onDestroyView()", getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NLog.i(TAG, "%s.onDestroy()", getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NLog.i(TAG, "%s.onDetach()", getClass().getSimpleName());
    }

    public void onBaseWorkDone() {
        NLog.i(TAG, "%s.onBaseWorkDone()", getClass().getSimpleName());
    }

    /**
     * True only when UrlConstants reports the CMS domain as set and LoginManager has a non-empty
     * login id; a null or empty id gives false.
     */
    protected boolean isBaseWorkDone() {
        String loginId = LoginManager.getInstance().getLoginId();
        return UrlConstants.isCmsDomainSet() && StringUtils.isNotEmpty(loginId);
    }

    protected void showDialog(DialogType dialogType, String... args) {
        NLog.d(TAG, "showDialog(%s)", dialogType);
        // Any CommonDialog already under the shared tag is removed in the same transaction, so at
        // most one such dialog stays attached. commitAllowingStateLoss lets this run after the
        // activity has saved its state, at the cost that the change may not be restored if the
        // activity is recreated.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(CommonDialog.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Create and show the dialog.
        DialogFragment newFragment = CommonDialog.newInstance(dialogType, args);

        ft.add(newFragment, CommonDialog.TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * DialogCallbacks implementations that only log; subclasses override them to react to a button
     * or a cancel.
     */
    public void onDialogClick(DialogType dialogType, int which) {
        NLog.d(TAG, "%s.onDialogClick() type=%s", getClass().getSimpleName(), dialogType);
    }

    public void onDialogCancel(DialogType dialogType) {
        NLog.d(TAG, "%s.onDialogCancel() type=%s", getClass().getSimpleName(), dialogType);
    }

    /**
     * The progress helpers forward to BaseActivity when the host is one, and do nothing otherwise,
     * including when the fragment is detached.
     */
    protected void showProgress(boolean showDim) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress(showDim);
        }
    }

    protected void showProgress(String progressTag, boolean showTransparent) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress(progressTag, showTransparent);
        }
    }

    protected void hideProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    public void hideProgress(String progressTag) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgress(progressTag);
        }
    }

    /**
     * Returns false without showing anything when the fragment is detached, so callers can tell
     * whether the toast appeared.
     */
    protected boolean showShortToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Falls back to DialogType.UnknownError when the host is not an NDriveBaseActivity, without
     * showing anything.
     */
    protected DialogType showErrorToast(ErrorDialogHelper.ServerType serverType, int errorCode) {
        if (getActivity() instanceof NDriveBaseActivity) {
            return ((NDriveBaseActivity) getActivity()).showErrorToast(serverType, errorCode);
        } else {
            return DialogType.UnknownError;
        }
    }

    /**
     * Both error-dialog variants and toggleHeightForEditMenu forward to NDriveBaseActivity and do
     * nothing under any other host.
     */
    protected void showErrorDialog(ErrorDialogHelper.ServerType serverType, Object errorResultObj) {
        if (getActivity() instanceof NDriveBaseActivity) {
            ((NDriveBaseActivity) getActivity()).showErrorDialog(serverType, errorResultObj);
        }
    }

    protected void showErrorDialog(ErrorDialogHelper.ServerType serverType, Object errorResultObj, int errorCode) {
        if (getActivity() instanceof NDriveBaseActivity) {
            ((NDriveBaseActivity) getActivity()).showErrorDialog(serverType, errorResultObj, errorCode);
        }
    }

    protected void toggleHeightForEditMenu(View viewToAdjust) {
        if (getActivity() instanceof NDriveBaseActivity) {
            ((NDriveBaseActivity) getActivity()).toggleHeightForEditMenu(viewToAdjust);
        }
    }
}
