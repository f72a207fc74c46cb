/*
 * Lists the user's photo albums and adds a set of photos, given either as photo ids or as album
 * ids, to the album the user taps or to a new album named in a dialog. The static starters put
 * exactly one id list in the intent, and initData reads it back and derives addPhotoCount. Once
 * the CMS domain and login id are present, PhotoAlbumPresenter loads the album list into
 * albumAdapter, and its results return through the PhotoAlbumUI callbacks (progress, completion
 * and failure). Every exit path coded here sets RESULT_OK before finishing.
 */
package com.naver.android.ndrive.ui.photo.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.api.PhotoAlbumNPhotoApiClient;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class AlbumAddImageActivity extends NDriveBaseActivity implements PhotoAlbumUI {
    private static final String TAG = AlbumAddImageActivity.class.getSimpleName();
    public static final int DEFAULT_DISPLAY_COUNT = 100;
    private static final String EXTRA_PHOTOIDS = "photoIds";
    private static final String EXTRA_ALBUMIDS = "albumIds";
    private static final String EXTRA_ADDPHOTO_COUNT = "addPhotoCount";
    public static final int REQUEST_CODE_ADD_ALBUM = 3030;

    private AlbumAdapter albumAdapter;
    private ListView listView;
    private CustomSwipeRefreshLayout refreshLayout;

    private PhotoAlbumPresenter albumPresenter;

    /**
     * Id of an album whose add succeeded but which was not yet in the presenter's list;
     * addCompleteRunnable reads it after the refresh it waits for.
     */
    String addCompleteAlbumId;

    /**
     * Pull-to-refresh reloads the album list through the presenter; hideProgressUI later clears
     * the spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            albumPresenter.refresh();
        }
    };

    /**
     * A tap on the create-new entry opens the name dialog; any other album gets the photos
     * directly, with the album's current image count and addPhotoCount passed along.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            PhotoAlbum albumItem = albumAdapter.getItem(position);
            if (albumItem != null) {
                if (albumItem.isCreateNewAlbumRequest()) {
                    addPhotosWithCreateNewAlbum();
                } else {
                    showProgress();
                    // Album-id sources are checked before photo ids, so if an intent carried both
                    // lists, the album ids would win.
                    if (srcAlbumIds != null) {
                        albumPresenter.addPhotosToSeletedAlbum(Long.toString(albumItem.getAlbumId()), PhotoAlbumNPhotoApiClient.AddImageSourceType.ADDIMAGE_ALBUM, srcAlbumIds, albumItem.getImageCount(), addPhotoCount);
                    } else if (srcPhotoIds != null) {
                        albumPresenter.addPhotosToSeletedAlbum(Long.toString(albumItem.getAlbumId()), PhotoAlbumNPhotoApiClient.AddImageSourceType.ADDIMAGE_PHOTOS, srcPhotoIds, albumItem.getImageCount(), addPhotoCount);
                    } else {
                        hideProgress();
                        showFailMsg(PhotoAlbumUI.FailType.FAIL_ADD_IMAGES, 410);
                    }
                }
            }
        }
    };

    /**
     * Only one of these lists is set by the starters; addPhotoCount is filled from it in initData.
     */
    ArrayList<String> srcPhotoIds;
    ArrayList<String> srcAlbumIds;
    int addPhotoCount;

    /**
     * Nothing is started when the list is null, so a null argument silently does nothing; the
     * caller's flag is added to the intent.
     */
    public static void startActivity(Context context, int flag, ArrayList<String> srcPhotoIds) {
        Intent intent = new Intent(context, AlbumAddImageActivity.class);
        if (srcPhotoIds != null) {
            intent.putStringArrayListExtra(EXTRA_PHOTOIDS, srcPhotoIds);
            intent.addFlags(flag);
            context.startActivity(intent);
        }
    }

    /**
     * The photo count travels as its own extra here, because it cannot be derived from album ids
     * the way it is from photo ids.
     */
    public static void startActivity(Context context, int flag, ArrayList<String> srcAlbumIds, int addPhotoCount) {
        Intent intent = new Intent(context, AlbumAddImageActivity.class);
        if (srcAlbumIds != null) {
            intent.putStringArrayListExtra(EXTRA_ALBUMIDS, srcAlbumIds);
            intent.putExtra(EXTRA_ADDPHOTO_COUNT, addPhotoCount);
            intent.addFlags(flag);
            context.startActivity(intent);
        }
    }

    /**
     * Builds the intent from the application context but launches through the activity, so the
     * result comes back to that activity under requestCode.
     */
    public static void startActivityForResult(Activity activity, int flags, ArrayList<String> srcPhotoIds, int requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), AlbumAddImageActivity.class);
        if (srcPhotoIds != null) {
            intent.putStringArrayListExtra(EXTRA_PHOTOIDS, srcPhotoIds);
            intent.addFlags(flags);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Album-id variant of the result-returning starter; it also carries addPhotoCount, and nothing
     * is launched for a null list.
     */
    public static void startActivityForResult(Activity activity, int flags, ArrayList<String> srcAlbumIds, int addPhotoCount, int requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), AlbumAddImageActivity.class);
        if (srcAlbumIds != null) {
            intent.putStringArrayListExtra(EXTRA_ALBUMIDS, srcAlbumIds);
            intent.putExtra(EXTRA_ADDPHOTO_COUNT, addPhotoCount);
            intent.addFlags(flags);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_album_add_image);

        refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setEnabled(true);


        albumAdapter = new AlbumAdapter(this);
        listView = (ListView) findViewById(R.id.album_listView);
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        // The scroll listener toggles swipe-to-refresh so that a downward drag inside the list
        // scrolls it instead of refreshing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list leaves the refresh layout's enabled state as it was, which
                // onCreate set to true.
                if (view != null && view.getCount() > 0) {
                    // pull-to-refresh only while the list is scrolled to its very top
                    boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
                    // With no child view laid out yet, the list counts as scrolled to the top.
                    boolean topOfFirstItemVisible = view.getChildAt(0) == null ? true : view.getChildAt(0).getTop() == view.getPaddingTop();
                    boolean enable = firstItemVisible && topOfFirstItemVisible;
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(enable);
                    }
                }
            }
        });

        // The presenter is created once and reused by every callback below.
        if (albumPresenter == null) {
            albumPresenter = new PhotoAlbumPresenter(this);
        }

        // The id lists must be read before onResume, because a tap uses them and onResume can
        // start the album fetch.
        initData();
        initActionbar();
    }

    private void initData() {
        Intent intent = getIntent();
        srcPhotoIds = intent.getStringArrayListExtra(EXTRA_PHOTOIDS);
        srcAlbumIds = intent.getStringArrayListExtra(EXTRA_ALBUMIDS);
        if (srcPhotoIds != null) {
            addPhotoCount = srcPhotoIds.size();
        }else {
            // Without photo ids the count comes from the extra and defaults to 1 when it is
            // missing; for example, an album-id start without a count adds as if 1 photo.
            addPhotoCount = intent.getIntExtra(EXTRA_ADDPHOTO_COUNT, 1);
        }
    }

    private void initActionbar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_black_with_close_title_layout);
        actionbar.setListMode(ListMode.NORMAL);
        actionbar.setTitleText(getString(R.string.photo_album_choose_album));
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before login data exists, the fetch is left to onBaseWorkDone, so the fetcher is set up
        // from whichever of the two runs once the data is ready.
        if (isBaseWorkDone()) {
            albumPresenter.initMyAlbumItemFetcher(albumAdapter);
        }
    }

    @Override
    public void onBaseWorkDone() {
        albumPresenter.initMyAlbumItemFetcher(albumAdapter);
    }

    @Override
    public void onBaseWorkFailed() {
        // ignore
    }

    /**
     * Base work counts as done only when the CMS domain is set and the login id is non-empty.
     */
    private boolean isBaseWorkDone() {
        String loginId = LoginManager.getInstance().getLoginId();

        return UrlConstants.isCmsDomainSet() && StringUtils.isNotEmpty(loginId);
    }

    /**
     * Asks for a new album name, then adds the source photos to a newly created album through the
     * presenter.
     */
    public void addPhotosWithCreateNewAlbum() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.photo_album_create_hint_text);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.photo_album_change_title);
        builder.setView(input);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress();
                String name = input.getText().toString();
                // Clears any callback left by an earlier setReservedFetchComplete so that a stale
                // completion action does not run on the next fetch.
                albumPresenter.setReservedFetchComplete(null);
                // A blank entry falls back to the hint, so the album is named with the
                // photo_album_create_hint_text string.
                if (StringUtils.isEmpty(name)) {
                    name = input.getHint().toString();
                }
                if (srcAlbumIds != null) {
                    albumPresenter.addPhotosToNewAlbum(name, PhotoAlbumNPhotoApiClient.AddImageSourceType.ADDIMAGE_ALBUM, srcAlbumIds, addPhotoCount);
                } else if (srcPhotoIds != null) {
                    albumPresenter.addPhotosToNewAlbum(name, PhotoAlbumNPhotoApiClient.AddImageSourceType.ADDIMAGE_PHOTOS, srcPhotoIds, addPhotoCount);
                } else {
                    // Neither id list is present, so the same code-410 failure path as a direct
                    // tap runs, and it ends the activity.
                    showFailMsg(PhotoAlbumUI.FailType.FAIL_ADD_IMAGES, 410);
                }

            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        // The keyboard is requested only once the dialog is shown, when the EditText can receive
        // input.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    @Override
    public Activity getUIActivity() {
        return this;
    }

    /**
     * A new album changes the list, so it is reloaded.
     */
    @Override
    public void doCompleteCreateAlbum(String albumId, String albumName) {
        albumPresenter.refresh();
    }

    @Override
    public void showFailMsg(PhotoAlbumUI.FailType type, String resultCode) {
        showFailMsg(type, NumberUtils.toInt(resultCode));
    }

    @Override
    public void showFailMsg(PhotoAlbumUI.FailType type, int resultCode) {
        String msgString = null;
        if(type == PhotoAlbumUI.FailType.FAIL_ADD_IMAGES){
            switch (resultCode){
                case 410:
                    msgString = getString(R.string.photo_album_error_already_exist_photos);
                    break;
                case 322:
                    msgString = getString(R.string.photo_album_error_duplicated_name);
                    break;
                case 369:
                    msgString = getString(R.string.photo_album_error_too_may_selected);
                    break;
                case 411:
                    msgString = getString(R.string.photo_album_error_create_album);
                    break;
                case 412:
                    msgString = getString(R.string.photo_album_error_nomore_save);
                    break;
                case 367:
                    msgString = getString(R.string.photo_album_error_invalid_target);
                    break;
                default:
                    msgString = getString(R.string.photo_album_error_invalid_photos);
                    break;
            }
        }else if(type == PhotoAlbumUI.FailType.FAIL_CREATE_ALBUM){
            msgString = getString(R.string.photo_album_error_create_album);
        }
        showShortToast(msgString);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showErrorDialogUI(ErrorDialogHelper.ServerType serverType, Object errObj, int dialogId) {
        showErrorDialog(serverType, errObj, dialogId);
    }

    /**
     * The progress dialog is skipped while the swipe spinner is running, so only one indicator
     * shows; hiding first keeps repeated calls from stacking dialogs.
     */
    @Override
    public void showProgressUI() {
        if (!refreshLayout.isRefreshing()) {
            hideProgressUI();
            showProgress();
        }
    }

    @Override
    public void hideProgressUI() {
        // Clears both indicators, since either one may be showing.
        hideProgress();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void notifyDataSetChangedUI() {
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back and close behave the same: both finish with RESULT_OK.
     */
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_back_button) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (v.getId() == R.id.actionbar_close_button) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };

    /**
     * Reports the added count and offers to open the target album; both buttons end the activity,
     * either directly or after a refresh.
     */
    @Override
    public void showCompleteAddImage(final String albumId, String albumName, int count, int addingCount, String firstResizedThumbnailFileId, String firstRgbCode) {
        hideProgress();
        AlertDialog.Builder mAlertDialog;
        mAlertDialog = new AlertDialog.Builder(this);
        String msg = String.format(getResources().getString(R.string.photo_album_add_complete), albumName, addingCount);
        mAlertDialog.setTitle(getString(R.string.photo_album_choose_album));
        mAlertDialog.setMessage(msg);
        mAlertDialog.setPositiveButton(R.string.photo_album_show_contents, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The album id arrives as a string; NumberUtils.toLong gives 0 for bad input, and
                // then the lookup falls to the refresh branch.
                PhotoAlbum album = albumPresenter.getItemById(NumberUtils.toLong(albumId));
                if (album != null) {
                    AlbumImageActivity.startActivity(AlbumAddImageActivity.this, album, true);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // When the album is not yet in the loaded list, the runnable is reserved and
                    // the list refreshed so the album can be found afterwards; the id is kept for
                    // the runnable.
                    albumPresenter.setReservedFetchComplete(addCompleteRunnable);
                    albumPresenter.refresh();
                    addCompleteAlbumId = albumId;
                }
            }
        });
        mAlertDialog.setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        mAlertDialog.show();
    }

    /**
     * Runs after the reserved refresh: it opens the album if it is now found and finishes the
     * activity in either case, so the user is never left on this screen.
     */
    private Runnable addCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            PhotoAlbum album = albumPresenter.getItemById(NumberUtils.toLong(addCompleteAlbumId));
            if (album != null) {
                AlbumImageActivity.startActivity(AlbumAddImageActivity.this, album, true);
            }
            hideProgress();
            setResult(Activity.RESULT_OK);
            finish();
        }
    };
}
