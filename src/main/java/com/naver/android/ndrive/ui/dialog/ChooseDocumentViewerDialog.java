/*
 * Offers a choice of how to open one document item: in the app whose package comes from
 * NDriveConstants.getNaverOfficePackageName(), or in other apps. The item arrives through the
 * constructor or newInstance, is saved in onSaveInstanceState and is read back in onCreateView
 * after recreation. onCreateView builds the view, wires a listener to each row, and sets the
 * office row's texts to an open or an install prompt depending on whether that package is
 * installed. When a row is tapped, a toggled default icon decides whether the choice is also
 * stored as the default document viewer before FileOpenHelper opens the item.
 */
package com.naver.android.ndrive.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.android.base.utils.PackageUtils;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class ChooseDocumentViewerDialog extends DialogFragment {
    public static final String TAG = ChooseDocumentViewerDialog.class.getSimpleName();

    private View closeButton;
    private View naverOfficeLayout;
    private TextView naverOfficeLayoutTitle;
    private TextView naverOfficeLayoutDescription;
    private View otherAppLayout;
    private View setAsDefaultLayout;
    /**
     * Its selected state is the only record of the default choice, and onSaveInstanceState does
     * not write it.
     */
    private View setAsDefaultIcon;
    /**
     * The document to open. It is null after the framework recreates the fragment through the
     * no-argument constructor, until onCreateView reads it back from the saved state.
     */
    private PropStat item;

    public ChooseDocumentViewerDialog() { }

    /**
     * Keeps the item in the field for immediate use and also in the arguments bundle under "item".
     */
    public ChooseDocumentViewerDialog(PropStat href) {
        this.item = href;
        final Bundle args = new Bundle();
        args.putParcelable("item", href);
        setArguments(args);
    }

    public static ChooseDocumentViewerDialog newInstance(PropStat item) {
        return new ChooseDocumentViewerDialog(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog);

        AceHelper.site(getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the item only when the field is empty, so an instance that still holds its item
        // keeps it.
        if (savedInstanceState != null && item == null && savedInstanceState.containsKey("item")) {
            item = savedInstanceState.getParcelable("item");
        }
        final View view = inflater.inflate(R.layout.choose_document_viewer_dialog, container, false);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        naverOfficeLayout = view.findViewById(R.id.office_layout);
        naverOfficeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Stores value 1 as the default viewer only when the default icon is selected. The
                // item is then handed to FileOpenHelper whether or not the package is installed.
                if(setAsDefaultIcon.isSelected()) {
                    SettingsPreferences.getInstance(getActivity()).setDefaultDocumentsViewer(1);
                    AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(),"dvs","naverdefault",null);
                }
                FileOpenHelper.onSelectNaverOffice(getActivity(), item);

                // The installed check is repeated at tap time, so the logged event tells whether
                // the tap found the app installed or missing.
                if (PackageUtils.isPackageInstalled(getActivity(), NDriveConstants.getNaverOfficePackageName())) {
                    AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(), "dvs", "naveroffice", null);
                } else {
                    AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(), "dvs", "nodown", null);
                }
            }
        });
        naverOfficeLayoutTitle = (TextView) view.findViewById(R.id.office_title);
        naverOfficeLayoutDescription = (TextView) view.findViewById(R.id.office_description);
        // Must run after both TextViews are looked up, since it writes their texts.
        checkNaverOfficeApp();

        otherAppLayout = view.findViewById(R.id.other_layout);
        otherAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same pattern as the office row, but it stores value 2 and hands the item to the
                // other-apps path.
                if(setAsDefaultIcon.isSelected()) {
                    SettingsPreferences.getInstance(getActivity()).setDefaultDocumentsViewer(2);
                    AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(),"dvs","appsdefault",null);
                }
                FileOpenHelper.onSelectOtherApps(getActivity(), item);
                AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(),"dvs","apps",null);
            }
        });


        setAsDefaultLayout = view.findViewById(R.id.default_layout);
        setAsDefaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDefaultIcon();
            }
        });
        // The row listeners read this field even though it is assigned after they are set. This
        // works because clicks can only arrive once the view is returned and shown.
        setAsDefaultIcon = view.findViewById(R.id.default_icon);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("item", item);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the title and description to the open texts when the package is installed and to the
     * install texts otherwise. It runs once per view creation, so installing the app while the
     * dialog is open does not change them.
     */
    private void checkNaverOfficeApp() {
        boolean isInstalled = PackageUtils.isPackageInstalled(getActivity(), NDriveConstants.getNaverOfficePackageName());
        if (isInstalled) {
            naverOfficeLayoutTitle.setText(R.string.open_in_naver_office);
            naverOfficeLayoutDescription.setText(R.string.open_in_naver_office_description);
        }
        else {
            naverOfficeLayoutTitle.setText(R.string.install_naver_office);
            naverOfficeLayoutDescription.setText(R.string.install_naver_office_description);
        }
    }

    /**
     * Inverts the icon's selected state on each tap of the default row, so two taps bring it back
     * to where it started.
     */
    protected void toggleDefaultIcon() {
        if(!setAsDefaultIcon.isSelected()){
            setAsDefaultIcon.setSelected(true);
        }else{
            setAsDefaultIcon.setSelected(false);
        }
    }
}
