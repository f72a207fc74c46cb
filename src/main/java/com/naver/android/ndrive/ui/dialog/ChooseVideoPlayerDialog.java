/*
 * Offers a choice of video player for one item: a player package checked by name in normal or high
 * quality, an install button when that package is missing, or other apps. The item and a
 * showOtherApps flag come in through the constructor, are saved in onSaveInstanceState and are
 * read back in onCreateView after recreation. onCreateView wires every button and switches between
 * the install button and the two quality buttons. onResume then hides the other-apps row and the
 * default row when showOtherApps is false. A toggled default icon decides whether a tapped choice
 * is also stored as the default movie player before FileOpenHelper acts on the item.
 */
package com.naver.android.ndrive.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.PackageUtils;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class ChooseVideoPlayerDialog extends DialogFragment {
    public static final String TAG = ChooseVideoPlayerDialog.class.getSimpleName();

    private View closeButton;
    private TextView nmpDescription;
    private View nmpInstallButton;
    private View nmpNormalQualityButton;
    private View nmpHighQualityButton;
    private View otherAppLayout;
    private View setAsDefaultLayout;
    private View setAsDefaultIcon;

    /**
     * Defaults to true, so an instance made with the no-argument constructor and no saved flag
     * shows the other-apps rows.
     */
    private boolean showOtherApps = true;
    private PropStat item;

    public ChooseVideoPlayerDialog() { }

    /**
     * Keeps both values in fields and also in the arguments bundle under "item" and
     * "show_other_apps".
     */
    public ChooseVideoPlayerDialog(PropStat href, boolean showOtherApps) {

        this.item = href;
        this.showOtherApps = showOtherApps;
        final Bundle args = new Bundle();
        args.putParcelable("item", href);
        args.putBoolean("show_other_apps", showOtherApps);


        setArguments(args);
    }

    public static ChooseVideoPlayerDialog newInstance(PropStat item, boolean showOtherApps) {
        return new ChooseVideoPlayerDialog(item, showOtherApps);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog);

        AceHelper.site(getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation the fields hold their defaults, so they are read from the saved state.
        // The item is restored only while still null; the flag is restored whenever its key
        // exists.
        if (savedInstanceState != null) {
            if (item == null && savedInstanceState.containsKey("item")) {
                item = savedInstanceState.getParcelable("item");
            }
            if (savedInstanceState.containsKey("show_other_apps")) {
                showOtherApps = savedInstanceState.getBoolean("show_other_apps");
            }
        }
        final View view = inflater.inflate(R.layout.choose_video_player_dialog, container, false);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        nmpDescription = (TextView) view.findViewById(R.id.nmp_description);
        nmpInstallButton = view.findViewById(R.id.install_nmp);
        nmpInstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The install button only dismisses the dialog and asks FileOpenHelper to install
                // the player. It never stores a default, even when the default icon is selected.
                dismiss();
                FileOpenHelper.installNaverMediaPlayerIfNeeded(getActivity());
                AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(),"mps","nmdown",null);
            }
        });
        nmpNormalQualityButton = view.findViewById(R.id.normal_quality);
        nmpNormalQualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Stores 405 as the default movie player only when the default icon is selected.
                // The same 405 is then passed to onSelectNaverMediaPlayer, so the stored default
                // matches what this tap played.
                if(setAsDefaultIcon.isSelected()) {
                    SettingsPreferences.getInstance(getActivity()).setSelectMoviePlayer(405);
                    AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(),"mps","naverdefault",null);
                }
                FileOpenHelper.onSelectNaverMediaPlayer(getActivity(), item, 405);
                AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(),"mps","navermedia",null);
            }
        });
        nmpHighQualityButton = view.findViewById(R.id.high_quality);
        nmpHighQualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same as the normal-quality button, with 404 in both places. Both buttons log the
                // same default event.
                if(setAsDefaultIcon.isSelected()) {
                    SettingsPreferences.getInstance(getActivity()).setSelectMoviePlayer(404);
                    AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(),"mps","naverdefault",null);
                }
                FileOpenHelper.onSelectNaverMediaPlayer(getActivity(), item, 404);
                AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(),"mps","nmphd",null);
            }
        });

        // Exactly one group is visible. When the package is installed the two quality buttons show
        // and the install button is gone; otherwise it is the reverse. This is decided once per
        // view creation.
        boolean isInstalled = PackageUtils.isPackageInstalled(getActivity(), "com.nhn.android.naverplayer");
        if (isInstalled) {
            nmpDescription.setText(R.string.open_in_nmp_description);
            nmpInstallButton.setVisibility(View.GONE);
            nmpNormalQualityButton.setVisibility(View.VISIBLE);
            nmpHighQualityButton.setVisibility(View.VISIBLE);
        }
        else {
            nmpDescription.setText(R.string.open_in_nmp_install_description);
            nmpInstallButton.setVisibility(View.VISIBLE);
            nmpNormalQualityButton.setVisibility(View.GONE);
            nmpHighQualityButton.setVisibility(View.GONE);
        }

        otherAppLayout = view.findViewById(R.id.other_layout);
        otherAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Stores 402 when the default icon is selected, then lets FileOpenHelper check the
                // mobile network before downloading the item for other apps. The cast requires the
                // host activity to be a BaseActivity.
                if(setAsDefaultIcon.isSelected()) {
                    SettingsPreferences.getInstance(getActivity()).setSelectMoviePlayer(402);
                    AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(),"mps","appsdefault",null);
                }
                FileOpenHelper.checkMobileNetworkForDownload((BaseActivity)getActivity(), item);
                AceHelper.nClick(ChooseVideoPlayerDialog.class.getSimpleName(),"mps","apps",null);
            }
        });


        setAsDefaultLayout = view.findViewById(R.id.default_layout);
        setAsDefaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDefaultIcon();
            }
        });

        // Assigned after the listeners that read it; this holds because taps can only come once
        // the view is shown.
        setAsDefaultIcon = view.findViewById(R.id.default_icon);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("item", item);
        outState.putBoolean("show_other_apps", showOtherApps);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having set both fields earlier in the lifecycle. With the default
        // row hidden the icon cannot be toggled, so its initial state decides whether the quality
        // buttons store a default.
        if (!showOtherApps) {
            otherAppLayout.setVisibility(View.GONE);
            setAsDefaultLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Inverts the icon's selected state; each tap on the default row flips it once.
     */
    protected void toggleDefaultIcon() {
        if(!setAsDefaultIcon.isSelected()){
            setAsDefaultIcon.setSelected(true);
        }else{
            setAsDefaultIcon.setSelected(false);
        }
    }
}
