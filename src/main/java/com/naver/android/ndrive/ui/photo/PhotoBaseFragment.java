/*
 * Base for the pages in the photo pager. On attach it keeps the host activity as its
 * OnPhotoListener, it tracks the list mode and whether the page is visible, and it drives a bottom
 * edit-mode button bar that starts pushed below view and slides in and out. Subclasses supply the
 * timeline type, item count and check-all behavior, and setActionBarEnabledRightButton combines
 * the first two to set the host's edit button. Subclasses must call initBaseView with their root
 * view before showEditMenu or hideEditMenu, since both use editModeLayout.
 */
package com.naver.android.ndrive.ui.photo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveBaseFragment;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public abstract class PhotoBaseFragment extends NDriveBaseFragment implements OnGroupButtonClickListener {
    private static final String TAG = PhotoBaseFragment.class.getSimpleName();

    /**
     * Request code for the viewer launched by startPhotoViewerActivity; its result comes back to
     * this fragment.
     */
    protected static final int REQUEST_CODE_PHOTO_VIEWER = 3020;

    protected static final int YEAR_NUM_COLUMN = 8;
    protected static final int MONTH_NUM_COLUMN = 5;
    protected static final int DAILY_NUM_COLUMN = 3;

    public interface OnPhotoListener {
        void onSetCheckTab(boolean select);

        void onActionBarChangeTitle(String message);

        void onActionBarChangeTitle(String message, String message2);

        void onActionBarChangeTitleCount(int count);

        void onActionBarChangeTitleCount(int count, int count2);

        void onActionBarEnabledRightButton(boolean enabledButton);

        void onActionBarVisibleRightButton(int visible);

        void onActionbarChangeLeftButton(boolean isMenuButton);

        void onActionBarAllChecked(boolean isChecked);

        void onModeChange(ListMode mode);

        void onSetActionBarTitle();
    }

    public interface PhotoFragmentInjector {
        void detailMoment(PhotoMomentInfo info);

        void detailAlbum(PhotoAlbum album);

        boolean onCountChanged(int cnt);

        void onCheckAll(boolean isChecked);
    }

    protected OnPhotoListener photoListener;

    protected PhotoFragmentInjector photoFragmentInjecor = null;

    /**
     * Null until onModeChange or initBaseView runs. initBaseView defaults it to NORMAL only when
     * null, so a mode set earlier survives a view rebuild.
     */
    private ListMode mode;

    private int actionbarHeight = 0;

    /**
     * Stores the new mode and makes sure the platform action bar is shown.
     */
    public void onModeChange(ListMode mode) {
        this.mode = mode;
        setVisibleActionbar(true);
    }

    /**
     * If the host does not implement OnPhotoListener the field stays null, and
     * setActionBarEnabledRightButton then does nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnPhotoListener) {
            photoListener = (OnPhotoListener) activity;
        }
    }

    protected boolean isVisibleToUser;
    protected ViewGroup editModeLayout;
    protected ImageButton togetherButton;
    protected ImageButton addToAlbumButton;
    protected ImageButton sendButton;
    protected ImageButton downButton;
    protected ImageButton upButton;
    protected ImageButton deleteButton;

    /**
     * The edit bar is moved down by its own height so it starts off-screen, and all six action
     * buttons begin disabled.
     */
    protected void initBaseView(View view) {
        if (mode == null) {
            mode = ListMode.NORMAL;
        }

        setVisibleActionbar(true);

        int editLayoutHideY = getResources().getDimensionPixelSize(R.dimen.edit_mode_layout_height);
        editModeLayout = (ViewGroup) view.findViewById(R.id.photo_edit_mode_layout);
        editModeLayout.setY(editLayoutHideY);
        togetherButton = (ImageButton) view.findViewById(R.id.edit_mode_together_button);
        togetherButton.setEnabled(false);
        addToAlbumButton = (ImageButton) view.findViewById(R.id.edit_mode_add_to_album_button);
        addToAlbumButton.setEnabled(false);
        sendButton = (ImageButton) view.findViewById(R.id.edit_mode_send_button);
        sendButton.setEnabled(false);
        downButton = (ImageButton) view.findViewById(R.id.edit_mode_down_button);
        downButton.setEnabled(false);
        upButton = (ImageButton) view.findViewById(R.id.edit_mode_up_button);
        upButton.setEnabled(false);
        deleteButton = (ImageButton) view.findViewById(R.id.edit_mode_delete_button);
        deleteButton.setEnabled(false);
    }

    /**
     * Only the page the user sees drives the shared action bar, so each visibility change pushes
     * the right-button state again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        setActionBarEnabledRightButton();
    }

    /**
     * Example: timeline type 2 disables and hides the edit button. An item count of 0 or -1
     * disables it. Any other count enables it. Nothing is done while the listener is null or the
     * page is not visible.
     */
    protected void setActionBarEnabledRightButton() {
        if (photoListener != null && isVisibleToUser) {
            if (getTimelineType() == 2) {
                photoListener.onActionBarEnabledRightButton(false);
                photoListener.onActionBarVisibleRightButton(View.GONE);
            } else if (getItemCount() == 0 || getItemCount() == -1) {
                photoListener.onActionBarEnabledRightButton(false);
            } else {
                photoListener.onActionBarEnabledRightButton(true);
            }

        }
    }

    protected void showEditMenu() {
        final int duration = 300;
        // Clearing the listener stops a still-pending hide animation's end callback from setting
        // the bar to GONE after it is shown again.
        editModeLayout.animate().translationY(0).setDuration(duration).setListener(null);
        editModeLayout.setVisibility(View.VISIBLE);
    }

    protected void hideEditMenu() {
        int editLayoutHideY = getResources().getDimensionPixelSize(R.dimen.edit_mode_layout_height);
        final int duration = 300;
        // The view is set to GONE only when the slide ends, so the slide-out stays visible.
        editModeLayout.animate().translationY(editLayoutHideY).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                editModeLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onGroupCheckButtonClick(View view) {
    }

    @Override
    public void onGroupUploadButtonClick(View view, ArrayList<Integer> photoTypes) {
    }


    /**
     * Does nothing if the fragment is detached or its activity is finishing. Otherwise the tapped
     * position is stored on the fetcher itself, and the intent carries only the fetcher's
     * identifying fields (type, path, share and owner), not the items.
     */
    protected void startPhotoViewerActivity(BaseItemFetcher<?> fetcher, int position) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        fetcher.setPhotoPosition(position);
        Intent photoIntent = new Intent(activity, PhotoViewerActivity.class);
        photoIntent.putExtra("item_type", fetcher.getType());
        photoIntent.putExtra("path", fetcher.getPath());
        photoIntent.putExtra("share_no", fetcher.getShareNo());
        photoIntent.putExtra("owner_id", fetcher.getOwnerId());
        photoIntent.putExtra("owner_idx", fetcher.getOwnerIdx());
        photoIntent.putExtra("owner_idc", fetcher.getOwnerIdc());
        photoIntent.putExtra("ownership", fetcher.getOwnership());
        startActivityForResult(photoIntent, REQUEST_CODE_PHOTO_VIEWER);
    }

    /**
     * Does nothing when NDriveConfig.isNaver() is true, or when there is no activity or platform
     * ActionBar. Show and hide are called only when the bar is not already in that state.
     */
    public void setVisibleActionbar(boolean isShow) {
        if (NDriveConfig.isNaver()) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            ActionBar actionbar = activity.getActionBar();
            if (actionbar == null) {
                return;
            }
            if (isShow) {
                if (!actionbar.isShowing()) {
                    actionbar.show();
                }
            } else {
                if (actionbar.isShowing()) {
                    actionbar.hide();
                }
            }
        }
    }

    public abstract int getTimelineType();

    public abstract int getItemCount();

    public abstract void onCheckAll(boolean all);
}
