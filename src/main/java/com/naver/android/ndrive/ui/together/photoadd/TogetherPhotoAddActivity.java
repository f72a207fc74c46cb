/*
 * Screen for choosing photos to add to a group: it reads a group id and name from its launch
 * intent, then shows one of four photo browsers (moment, my photo, album, folder) in one
 * container. Album and moment grids are opened by callbacks from those browsers. currentFragment,
 * set only by changeView, detailAlbum and detailMoment, decides what check-all, back, the add
 * button and the count callback do. Fragments are built on first use and reused. Add hands groupId
 * to the current fragment, after which a resume with PhotoAddManager holding no data closes the
 * screen.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveBaseFragment;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.ui.photo.PhotoBaseFragment;
import com.naver.android.ndrive.ui.photo.album.AlbumFragment;
import com.naver.android.ndrive.ui.photo.folder.PhotoFolderFragment;
import com.naver.android.ndrive.ui.photo.moment.MomentFragment;
import com.naver.android.ndrive.ui.photo.my.MyPhotoFragment;
import com.naver.android.ndrive.utils.DateUtil;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

/**
 * Implements the fragment injector interface so the browsers it creates can report counts,
 * check-all state and drill-down selections back to it.
 */
public class TogetherPhotoAddActivity extends NDriveBaseActivity implements PhotoBaseFragment.PhotoFragmentInjector {

    private static final String TAG = TogetherPhotoAddActivity.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult by startActivity, so callers can recognise
     * this screen's result.
     */
    public static final int REQ_CODE = 5298;

    /**
     * Keys for the launch extras; initData requires both and calls finish when either is missing.
     */
    private static final String EXTRA_GROUPNAME = "groupname";
    private static final String EXTRA_GROUPID = "groupId";
    private int groupId;
    private String groupName;

    /**
     * Points at whichever fragment was placed last. It is compared by reference against the cached
     * fragments to choose behaviour, and stays null until the first changeView in onCreate.
     */
    private NDriveBaseFragment currentFragment = null;
    private MomentFragment momentFragment = null;
    private MyPhotoFragment myPhotoFragment = null;
    private AlbumFragment albumFragment = null;
    private PhotoFolderFragment photoFolderFragment = null;



    /**
     * Launches for a result so the caller learns when this screen finishes; groupName is later
     * formatted into the group-name text.
     */
    public static void startActivity(Activity activity, int groupId, String groupName) {
        Intent intent = new Intent(activity, TogetherPhotoAddActivity.class);
        intent.putExtra(EXTRA_GROUPID, groupId);
        intent.putExtra(EXTRA_GROUPNAME, groupName);
        activity.startActivityForResult(intent, REQ_CODE);
    }

    @Bind(R.id.edit_mode_pic_add_button)
    View addButton;
    @Bind(R.id.change_fragment_view)
    View changeFragmentView;
    @Bind(R.id.sort_view)
    View sortView;
    @Bind(R.id.sort_button)
    ImageButton sortButton;
    @Bind(R.id.checkall_button)
    CheckBox checkAllButton;
    @Bind(R.id.title_text)
    TextView titleTextView;
    @Bind(R.id.moment_text)
    TextView momentText;
    @Bind(R.id.my_photo_text)
    TextView myPhotoText;
    @Bind(R.id.album_text)
    TextView albumText;
    @Bind(R.id.folder_text)
    TextView folderText;
    @Bind(R.id.my_photo_sort_shooting_date_check)
    CheckBox sortShooingDate;
    @Bind(R.id.my_photo_sort_upload_date_check)
    CheckBox sortUploadDate;
    @Bind(R.id.group_name_text)
    TextView groupNameText;
    @Bind(R.id.select_fragment)
    ImageView selectFragment;
    @Bind(R.id.close_btn)
    ImageButton closeBtn;
    @Bind(R.id.back_btn)
    ImageButton backBtn;

    /**
     * Toggles the fragment picker overlay and keeps the arrow's pressed state in step with it.
     * GONE becomes VISIBLE with the arrow pressed; any other state becomes GONE and unpressed.
     */
    @OnClick({R.id.title_text, R.id.select_fragment})
    public void selectFragmentClick() {
        if (changeFragmentView.getVisibility() == View.GONE) {
            changeFragmentView.setVisibility(View.VISIBLE);
            selectFragment.setPressed(true);
        } else {
            changeFragmentView.setVisibility(View.GONE);
            selectFragment.setPressed(false);
        }
    }

    /**
     * Close and back both defer to onBackPressed, which decides between finishing and stepping
     * back from a drill-down grid.
     */
    @OnClick(R.id.close_btn)
    public void closeButtonClick() {
        onBackPressed();
    }

    @OnClick(R.id.back_btn)
    public void backButtonClick() {
        onBackPressed();
    }

    @OnClick(R.id.change_moment_layout)
    public void changeMoment() {
        // changeView positions: 0 moment, 1 my photo, 2 album, 3 folder.
        changeView(0);
    }

    @OnClick(R.id.change_my_photo_layout)
    public void changeMyPhoto() {
        changeView(1);
    }

    @OnClick(R.id.change_album_layout)
    public void changeAlbum() {
        changeView(2);
    }

    @OnClick(R.id.change_folder_layout)
    public void changeFolder() {
        changeView(3);
    }

    @OnClick(R.id.sort_button)
    public void onSortClick() {
        // The sort button is visible only while my photo is current, so this panel opens only
        // there.
        if (sortView.getVisibility() == View.GONE) {
            sortView.setVisibility(View.VISIBLE);
        } else {
            sortView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.checkall_button)
    public void onCheckAllClick() {
        // Reads the box state after the tap has toggled it and forwards it to the current
        // fragment. The album and moment grids have separate check and uncheck methods, while the
        // folder fragment takes a flag; other fragments ignore the tap, matching changeView hiding
        // the box for them.
        if (currentFragment != null) {
            if (checkAllButton.isChecked()) {
                if (currentFragment == albumGridFragment) {
                    albumGridFragment.onCheckAll();
                } else if (currentFragment == momentGridFragment) {
                    momentGridFragment.onCheckAll();
                } else if (currentFragment == photoFolderFragment) {
                    photoFolderFragment.onCheckAll(true);
                }
            } else {
                if (currentFragment == albumGridFragment) {
                    albumGridFragment.onUnCheckAll();
                } else if (currentFragment == momentGridFragment) {
                    momentGridFragment.onUnCheckAll();
                } else if (currentFragment == photoFolderFragment) {
                    photoFolderFragment.onCheckAll(false);
                }
            }
        }
    }

    @OnClick(R.id.my_photo_sort_shooting_date_layout)
    public void sortShooingClick() {
        // Ignored unless my photo is current. Mode 0 pairs with the shooting-date box and mode 1
        // with upload-date, and both boxes are set together so only one shows checked before the
        // panel closes.
        if (currentFragment instanceof MyPhotoFragment) {
            ((MyPhotoFragment) currentFragment).changeViewModeFromPhotoAdd(0);
            sortShooingDate.setChecked(true);
            sortUploadDate.setChecked(false);
            sortView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.my_photo_sort_upload_date_layout)
    public void sortUploadDateClick() {
        if (currentFragment instanceof MyPhotoFragment) {
            ((MyPhotoFragment) currentFragment).changeViewModeFromPhotoAdd(1);
            sortShooingDate.setChecked(false);
            sortUploadDate.setChecked(true);
            sortView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.sort_view)
    public void sortViewBackClick() {
        // Tapping the sort panel itself closes it; its date rows have their own handlers.
        sortView.setVisibility(View.GONE);
    }

    @OnClick(R.id.change_fragment_view)
    public void changeFragmentBackClick() {
        changeFragmentView.setVisibility(View.GONE);
        selectFragment.setPressed(false);
    }

    @Override
    public void onBackPressed() {
        // The folder fragment first gets a chance to handle back, and the screen finishes only
        // when it returns false. The album and moment grids return to their list through
        // changeView instead of the fragment back stack, and any other fragment finishes the
        // screen.
        if (currentFragment == photoFolderFragment) {
            // The null check matters when neither fragment exists yet, because the two then
            // compare equal as null.
            if (currentFragment != null && !photoFolderFragment.handleBackPressed()) {
                finish();
            }
        } else if (currentFragment == albumGridFragment) {
            changeView(2);
        } else if(currentFragment == momentGridFragment) {
            changeView(0);
        } else {
            finish();
        }
    }

    private void initActionBar() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: data must be read before initViews puts groupName into the button text,
        // and views must be bound before changeView touches the sort and title views. My photo is
        // the first browser shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.together_photo_add_activity);
        initData();
        initViews();
        changeView(1);
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }

    private void initData() {
        Intent intent = getIntent();
        // When an extra is missing, finish is requested and the fields keep their defaults of 0
        // and null.
        if (intent.hasExtra(EXTRA_GROUPID) && intent.hasExtra(EXTRA_GROUPNAME)) {
            groupId = intent.getIntExtra(EXTRA_GROUPID, 0);
            groupName = intent.getStringExtra(EXTRA_GROUPNAME);
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isStartPhotoAdd turns true only after the add button hands off to a fragment. So a
        // resume after an add has begun, with PhotoAddManager holding no data, closes the screen;
        // before any add it never does.
        if (!PhotoAddManager.getInstance().isContainData() && isStartPhotoAdd) {
            finish();
        }
    }

    private boolean isStartPhotoAdd = false;

    private void initViews() {
        // Must run before any bound view is used; the add button's listener below is set by hand
        // instead of through an annotation.
        ButterKnife.bind(this);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment != null) {
                    // Sends a statistics click whose label depends on the current browser; a list
                    // and its drill-down grid share one label.
                    if (currentFragment == momentFragment || currentFragment == momentGridFragment) {
                        AceHelper.nClick(TAG, "add", "specialadd", null);
                    } else if (currentFragment == myPhotoFragment) {
                        AceHelper.nClick(TAG, "add", "allphotoadd", null);
                    } else if (currentFragment == albumFragment || currentFragment == albumGridFragment) {
                        AceHelper.nClick(TAG, "add", "albumadd", null);
                    } else if (currentFragment == photoFolderFragment) {
                        AceHelper.nClick(TAG, "add", "folderadd", null);
                    }
                    try {
                        // A fragment that does not implement OnAddTogetherPhoto throws
                        // ClassCastException here, which is caught and logged, leaving
                        // isStartPhotoAdd unchanged.
                        OnAddTogetherPhoto addTogetherPhotoListner = (OnAddTogetherPhoto)currentFragment;
                        if (addTogetherPhotoListner != null) {
                            addTogetherPhotoListner.onAddTogetherAction(groupId);
                            isStartPhotoAdd = true;
                        }
                    }
                    catch (Exception e) {
                        NLog.e(TAG, e.getMessage());
                    }
                }
            }
        });
        // The string resource is formatted with the group name and parsed as HTML, so markup in
        // the resource styles the shown text.
        groupNameText.setText(Html.fromHtml(getString(R.string.together_photo_add_btn_text, groupName)));
    }

    /**
     * 变换不同的界面
     */
    private void changeView(long position) {
        // Any position outside 0 to 3 returns at the else branch before touching views or the
        // fragment manager.
        String str = "";
        if (position == 0) {
            AceHelper.nClick(TAG, "add", "special", null);
            if (momentFragment == null) {
                momentFragment = MomentFragment.newInstance((PhotoBaseFragment.PhotoFragmentInjector) this);
            }
            currentFragment = momentFragment;
            str = momentText.getText().toString();
            sortButton.setVisibility(View.GONE);
            checkAllButton.setVisibility(View.GONE);
        } else if (position == 1) {
            AceHelper.nClick(TAG, "add", "allphoto", null);
            if (myPhotoFragment == null) {
                myPhotoFragment = MyPhotoFragment.newInstance((PhotoBaseFragment.PhotoFragmentInjector) this);
                // The shooting-date box is checked only when the my-photo fragment is first
                // created; later switches keep whatever sort was last picked.
                sortShooingDate.setChecked(true);
            }
            currentFragment = myPhotoFragment;
            str = myPhotoText.getText().toString();
            sortButton.setVisibility(View.VISIBLE);
            checkAllButton.setVisibility(View.GONE);
        } else if (position == 2) {
            AceHelper.nClick(TAG, "add", "album", null);
            if (albumFragment == null) {
                albumFragment = AlbumFragment.newInstance((PhotoBaseFragment.PhotoFragmentInjector) this);
            }
            currentFragment = albumFragment;
            str = albumText.getText().toString();
            sortButton.setVisibility(View.GONE);
            checkAllButton.setVisibility(View.GONE);
        } else if (position == 3) {
            AceHelper.nClick(TAG, "add", "folder", null);
            if (photoFolderFragment == null) {
                photoFolderFragment = PhotoFolderFragment.newInstance(makeFolderArgs(), (PhotoBaseFragment.PhotoFragmentInjector) (this));
            }
            currentFragment = photoFolderFragment;
            str = folderText.getText().toString();
            sortButton.setVisibility(View.GONE);
            // Folder is the only top-level browser that shows check-all. For example,
            // changeView(3) hides sort, shows check-all and sets the title to the folder label's
            // text.
            checkAllButton.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        // Top-level browsers show close and hide back; detailAlbum and detailMoment do the
        // opposite.
        closeBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.GONE);
        if (sortView.getVisibility() == View.VISIBLE) {
            sortView.setVisibility(View.GONE);
        }
        // Each switch replaces the container content and is pushed on the back stack without a
        // name; onBackPressed never pops it and decides navigation itself.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.photo_add_view, currentFragment);
        transaction.addToBackStack(null);
        titleTextView.setText(str);
        changeFragmentView.setVisibility(View.GONE);
        selectFragment.setPressed(false);
        transaction.commit();
    }

    @Override
    public void onBaseWorkDone() {
    }

    @Override
    public void onBaseWorkFailed() {
    }

    @Override
    public boolean onCountChanged(int countChanged) {
        int length = countChanged;
        boolean rnt = true;
        // Only the moment list reacts: a count of 0 returns false, and any other count resets the
        // title to the moment label. Every other fragment gets true whatever the count.
        if (currentFragment == momentFragment) {
            if (length == 0) {
                rnt = false;
            } else {
                titleTextView.setText(momentText.getText().toString());
            }
        }
        return rnt;
    }

    @Override
    public void onCheckAll(boolean check) {
        // The box is null before binding or after unbind, in which case the callback does nothing.
        if (checkAllButton != null) {
            checkAllButton.setChecked(check);
        }
    }

    PhotoAddAlbumImageFragment albumGridFragment = null;
    @Override
    public void detailAlbum(PhotoAlbum info) {
        // Created on the first drill-down and reused after that, with setAlbumInfo pointing it at
        // the newly chosen album.
        if (albumGridFragment == null) {
            albumGridFragment = PhotoAddAlbumImageFragment.newInstance((PhotoBaseFragment.PhotoFragmentInjector) this, info);
        } else {
            albumGridFragment.setAlbumInfo(info);
        }
        currentFragment = albumGridFragment;
        String str = albumText.getText().toString();
        sortButton.setVisibility(View.GONE);
        checkAllButton.setVisibility(View.VISIBLE);
        if (sortView.getVisibility() == View.VISIBLE) {
            sortView.setVisibility(View.GONE);
        }
        // Back replaces close here, and onBackPressed sends this grid back to the album list via
        // changeView(2).
        closeBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.photo_add_view, currentFragment);
        transaction.addToBackStack(null);
        titleTextView.setText(str);
        changeFragmentView.setVisibility(View.GONE);
        selectFragment.setPressed(false);
        transaction.commit();
    }

    PhotoAddMomentImageFragment momentGridFragment = null;
    @Override
    public void detailMoment(PhotoMomentInfo momentInfo) {
        String headerTitle;
        // The header is the start date's simple text with the album name appended directly, with
        // no separator, when the name is non-empty. With an empty name only the date text is used.
        if (momentInfo.getAlbumName().length() > 0) {
            headerTitle = DateUtil.getSimpleDateText(momentInfo.getAlbumStartDate()) + momentInfo.getAlbumName();
        } else {
            headerTitle = DateUtil.getSimpleDateText(momentInfo.getAlbumStartDate());
        }
        if (momentGridFragment == null) {
            momentGridFragment = PhotoAddMomentImageFragment.newInstance((PhotoBaseFragment.PhotoFragmentInjector) this, momentInfo.getAlbumId(), momentInfo.getCatalogType(), headerTitle);
        } else {
            momentGridFragment.setAlbumInfo(momentInfo.getAlbumId(), momentInfo.getCatalogType(), headerTitle);
        }
        currentFragment = momentGridFragment;
        String str = momentText.getText().toString();
        sortButton.setVisibility(View.GONE);
        checkAllButton.setVisibility(View.VISIBLE);
        if (sortView.getVisibility() == View.VISIBLE) {
            sortView.setVisibility(View.GONE);
        }
        // As with albums, back here returns to the moment list through changeView(0).
        closeBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.photo_add_view, currentFragment);
        transaction.addToBackStack(null);
        titleTextView.setText(str);
        changeFragmentView.setVisibility(View.GONE);
        selectFragment.setPressed(false);
        transaction.commit();
    }

    protected Bundle makeFolderArgs() {
        // Arguments for the folder fragment's first creation: root path and a root flag. Later
        // visits reuse that fragment and never rebuild these.
        Bundle b = new Bundle();
        b.putString("path", "/");
        b.putBoolean("is_root", true);
        return b;
    }

    /**
     * Implemented by fragments that can add their selected photos to a group; the add button casts
     * the current fragment to it and passes groupId.
     */
    public interface OnAddTogetherPhoto {
        public void onAddTogetherAction(int group_id);
    }
}
