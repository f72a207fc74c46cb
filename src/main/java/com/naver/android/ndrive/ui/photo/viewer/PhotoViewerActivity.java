/*
 * Shows a swipeable full-screen viewer over the images held by a cached item fetcher, covering
 * both server-side items and files on the device. The caller sends only the fetcher's key (type,
 * path, share number and owner fields) in the intent; initData and restoreData read that key back,
 * the fetcher is looked up in the ItemFetchManager singleton, and onBaseWorkDone attaches the
 * adapter and pager to it. The fetcher and the pager number items separately: getPhotoItemPosition
 * and getFetcherItemPosition convert between the two, and currPhotoPosition stores the pager
 * index. Each page change rebuilds the overlay buttons for the current item from a boolean config
 * flag, device or server source, fetch type, write permission and sharing state. Each action
 * button dispatches on the item's runtime class to a rename, delete, send, protect, edit, rotate,
 * info, transfer, album, comment or copy-to-cloud flow, and most flows report back through
 * setResult with a refresh flag.
 */
package com.naver.android.ndrive.ui.photo.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.MimeUtils;
import com.naver.android.base.utils.PackageUtils;
import com.naver.android.base.utils.Validator;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.SettingsConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.photo.PhotoBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.fetcher.folder.ProtectedItemFetcher;
import com.naver.android.ndrive.data.fetcher.photo.AlbumImageItemFetcher;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.ImageGetInfo;
import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImage;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.data.model.together.TogetherImage;
import com.naver.android.ndrive.export.SendHelper;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DeleteFileActionHelper;
import com.naver.android.ndrive.helper.DeleteImageActionHelper;
import com.naver.android.ndrive.helper.DeleteTogetherDetailContentActionHelper;
import com.naver.android.ndrive.helper.DeleteTogetherImageActionHelper;
import com.naver.android.ndrive.helper.DownloadFileActionHelper;
import com.naver.android.ndrive.helper.DownloadTempFileActionHelper;
import com.naver.android.ndrive.helper.ExcludeAlbumImageActionHelper;
import com.naver.android.ndrive.helper.ProtectFileActionHelper;
import com.naver.android.ndrive.helper.RenameFileActionHelper;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.GalleryPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.DownloadWorker;
import com.naver.android.ndrive.transfer.UploadWorker;
import com.naver.android.ndrive.ui.common.FindFolderActivity;
import com.naver.android.ndrive.ui.dialog.DialogHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.album.AlbumAddImageActivity;
import com.naver.android.ndrive.ui.storage.LocalFileDeleteWorker;
import com.naver.android.ndrive.ui.together.TogetherCommentActivity;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.NetworkStateUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.ndrive.utils.TempFileUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

/**
 * 포토뷰어 액티비티
 *   - 클라우드 이미지와 로컬 이미지를 뷰잉한다.
 *
 *   - 실행
 *     . 클라우드 사진목록과 동일하게, 실행 예약정보를 캐쉬(ItemFetchManager)에 저장
 *     . fetchType, fetchPath, share_no
 *           위 키정보로, 실제 파일정보를 조회하기 위한 fetcher 인스턴스를 가져옴
 *
 *   - 주요특징
 *     . 이미지는 PhotoViewerFragment 에서, 이미지로딩 처리한다.
 */
public class PhotoViewerActivity extends NDriveBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = PhotoViewerActivity.class.getSimpleName();

    /**
     * Request codes for screens this viewer starts itself; onActivityResult switches on them, so
     * they must stay distinct from each other and from REQUEST_CODE_FIND_FOLDER and
     * TogetherCommentActivity.REQ_CODE_COMMENT.
     */
    private static final int REQCODE_INFO = 2937;
    private static final int REQCODE_DECO_LOCAL_FILE = 4378;
    /**
     * Edits of server images return under this code and trigger doDecoUpload, while edits of
     * device files return under the code above and only redraw the pager.
     */
    private static final int REQCODE_DECO_SERVER_FILE = 9854;

    /**
     * Both short startActivity overloads use this code, so callers receive the viewer's refresh
     * flag under it.
     */
    public static final int REQ_CODE = 9893; // 의미는 없습니다. 다른 액티비티 requestCode 와 겹치지만 않으면 됩니다.

    /**
     * Its result is handled by folderChangeResult, which fills the save-target fields that
     * ndriveSave reads.
     */
    private static final int REQUEST_CODE_FIND_FOLDER = 100;//복사폴더선택
    /**
     * Holds a pager index, not a fetcher index; convert it with getFetcherItemPosition before
     * calling any fetcher item method such as getItem or removeItem.
     */
    private int currPhotoPosition = 0; // 현재 선택된 이미지의 포지션
    private ViewPager pager;
    private PhotoViewerAdapter adapter;

    /**
     * Looked up from the ItemFetchManager singleton by fetchType, fetchPath and fetchShareNo
     * rather than passed in, so removeItem, setChecked and setPhotoPosition calls here act on that
     * cached instance.
     */
    private BaseItemFetcher<?> fetcher; // 해당 폴더의 리소스

    private String fetchPath; // 위와 같은 조건으로, 설정
    private ItemFetchManager.ItemType fetchType; // 타입이 달리 설정되면, 다른 fetcher가 할당된다.
    /**
     * Owner fields travel in both the intent and the saved state; fetchOwnerId and fetchOwnerIdx
     * also form the copy source in ndriveSave, and fetchOwnership hides protect, edit and delete
     * whenever Ownership.canRead reports it as read-only.
     */
    private long fetchShareNo;
    private String fetchOwnerId;
    private String fetchOwnerIdx;
    private String fetchOwnerIdc;
    private String fetchOwnership;

    private View overlay;
    private TextView titleView;
    private View optionButton;

    private View optionMenu;
    private View addAlbumButton;
    private View protectButton;
    private View protectIcon;
    private View decoButton;
    private View rotateButton;
    private View attachDataButton;
    private View infoButton;
    private View togetherButton;
    private View deleteButton;
    private View sendButton;
    private View ndriveButton;
    private ImageView transferButton;   // 다운로드/업로드 아이콘을 바꿔 표시
    private View commentLayout;
    private TextView commentTextView;

    /**
     * Server item whose temp copy was handed to the external editor; it is saved in the instance
     * state so the REQCODE_DECO_SERVER_FILE result can still upload the edited file beside the
     * original after the activity is recreated.
     */
    private PropStat decoItem;
    /**
     * Path the editor was told to write its output to; doDecoUpload uploads this file, not the
     * downloaded temp original.
     */
    private String decoFilePath;

    /**
     * Builds the launch key from an existing fetcher so the viewer finds that same cached fetcher
     * again instead of creating a new one.
     */
    public static void startActivity(Context context, BaseItemFetcher<?> fetcher) {
        startActivity(context, REQ_CODE, fetcher.getType(), fetcher.getPath(), fetcher.getShareNo(),
                fetcher.getOwnerId(), fetcher.getOwnerIdx(), fetcher.getOwnerIdc(), fetcher.getOwnership());
    }

    /**
     * Launches with share number 0 and null owner fields, which suits fetchers keyed by type and
     * path alone.
     */
    public static void startActivity(Context context, ItemFetchManager.ItemType fetchType, String fetchPath) {
        startActivity(context, REQ_CODE, fetchType, fetchPath, 0, null, null, null, null);
    }

    /**
     * Only the key is sent; the fetcher must already be registered in ItemFetchManager under it,
     * or setItemFetcher finishes the viewer right after setup. A null context starts nothing.
     */
    public static void startActivity(Context context, int reqCode, ItemFetchManager.ItemType fetchType, String fetchPath,
                long fetchShareNo, String fetchOwnerId, String fetchOwnerIdx, String fetchOwnerIdc, String fetchOwnership) {
        if (context != null) {
            Intent intent = new Intent(context, PhotoViewerActivity.class);
            intent.putExtra("item_type", fetchType);
            intent.putExtra("path", fetchPath);
            intent.putExtra("share_no", fetchShareNo);
            intent.putExtra("owner_id", fetchOwnerId);
            intent.putExtra("owner_idx", fetchOwnerIdx);
            intent.putExtra("owner_idc", fetchOwnerIdc);
            intent.putExtra("ownership", fetchOwnership);
            // From an activity the viewer returns its refresh flag through onActivityResult under
            // reqCode; from any other context there is no result channel, and starting an activity
            // from a non-activity context needs the new-task flag.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, reqCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d(TAG, "requestCode=%s, resultCode=%s", requestCode, resultCode);
        switch (requestCode) {
            case REQUEST_CODE_FIND_FOLDER:
            {
                folderChangeResult(requestCode,resultCode,data);
            }
            break;

            case REQCODE_DECO_LOCAL_FILE:
                if (resultCode == RESULT_OK) {
                    // A local edit writes a new file on the device, so only the pages are redrawn
                    // and the current position re-applied.
                    refresh();
                }
                break;

            case REQCODE_DECO_SERVER_FILE:
                if (resultCode == RESULT_OK) {
                    // decoItem is set by startLineCameraApp(PropStat) or restored from saved
                    // state; without it the edited file would have no destination folder, so
                    // nothing is uploaded.
                    if (decoItem != null) {
                        doDecoUpload(decoItem);
                    }
                }
                break;

            case TogetherCommentActivity.REQ_CODE_COMMENT: // 댓글 화면
                if (resultCode == RESULT_OK) {
                    // The comment screen reports the new total, which is written into the cached
                    // item so the badge updates without refetching the list.
                    int count = data.getIntExtra("comment_count", 0);
                    if (fetcher != null) {
                        // currPhotoPosition is a pager index, so it is mapped to the fetcher index
                        // that getItem and updateCommentLayout expect.
                        int position = fetcher.getFetcherItemPosition(currPhotoPosition);
                        Object item = fetcher.getItem(position);
                        if (item instanceof TogetherImage) {
                            ((TogetherImage) item).setCommentCount(count);
                        } else if (item instanceof TogetherDetailContent) {
                            ((TogetherDetailContent) item).setCommentsTotalCount(count);
                        }
                        updateCommentLayout(position);
                    }
                    // Flags the caller to refresh once the viewer closes, since item data changed
                    // here.
                    setResult(RESULT_OK, new Intent().putExtra("refresh", true));
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_viewer_activity);

        initViews();
        initData();

        restoreData(savedInstanceState);
    }

    @Override
    public void onBaseWorkDone() {
        if (isServerFile() && !NetworkStateUtils.isNetworkAvailable(this)) {
            showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, -2000, null);
        } else {
            setAdapter();
            if (adapter.getCount() <= 0) {
                setItemFetcher();
            }
        }
    }

    @Override
    public void onBaseWorkFailed() {
        showDialog(DialogType.CantUseService);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (fetcher != null) {
            fetcher.setCallback(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (fetcher != null && adapter != null && adapter.getCount() > 0) {
            fetcher.setCallback(fetchCallback);
        }
    }

    /**
     * Both a finished fetch and a count change rerun refresh, which redraws the pages and
     * re-applies the current position through the fetcher; fetch errors and the fetch-all signal
     * are ignored here.
     */
    private final BaseItemFetcher.OnFetchCallback fetchCallback = new BaseItemFetcher.OnFetchCallback() {
        @Override
        public void onFetchComplete() {
            refresh();
        }

        @Override
        public void onFetchAllComplete() {
        }

        @Override
        public void onFetchError(int errorCode, String errorMessage) {
        }

        @Override
        public void onCountChange(int count) {
            refresh();
        }
    };

    /**
     * Finds every overlay control and routes all their clicks to onClick, and makes this activity
     * the pager's page listener. The update methods dereference these fields, so this must run
     * before any overlay update.
     */
    private void initViews() {
        overlay = findViewById(R.id.overlay);

        View backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(this);
        optionButton = findViewById(R.id.option);
        optionButton.setOnClickListener(this);

        optionMenu = findViewById(R.id.option_menu);

        addAlbumButton = findViewById(R.id.add_album);
        addAlbumButton.setOnClickListener(this);
        protectButton = findViewById(R.id.protect);
        protectButton.setOnClickListener(this);
        protectIcon = findViewById(R.id.protect_icon);
        decoButton = findViewById(R.id.deco);
        decoButton.setOnClickListener(this);
        rotateButton = findViewById(R.id.rotate);
        rotateButton.setOnClickListener(this);
        attachDataButton = findViewById(R.id.attach_data);
        attachDataButton.setOnClickListener(this);
        infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(this);
        togetherButton = findViewById(R.id.together);
        togetherButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        ndriveButton = findViewById(R.id.ndrive);
        ndriveButton.setOnClickListener(this);
        transferButton = (ImageView) findViewById(R.id.transfer);
        transferButton.setOnClickListener(this);
        commentLayout = findViewById(R.id.comment_layout);
        commentLayout.setOnClickListener(this);
        commentTextView = (TextView) findViewById(R.id.comment_count);

        pager = (ViewPager) findViewById(R.id.photo_viewer_pager);
        pager.setOnPageChangeListener(this);
    }

    /**
     * 인텐트에서 fetch 타입을 확인해서, 해당 fetcher 를 설정
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            fetchType = (ItemFetchManager.ItemType) intent.getSerializableExtra("item_type");
            if (intent.hasExtra("path")) {
                fetchPath = intent.getStringExtra("path");
            } else {
                fetchPath = "/";
            }
            fetchShareNo = intent.getLongExtra("share_no", 0);
            fetchOwnerId = intent.getStringExtra("owner_id");
            fetchOwnerIdx = intent.getStringExtra("owner_idx");
            fetchOwnerIdc = intent.getStringExtra("owner_idc");
            fetchOwnership = intent.getStringExtra("ownership");
        }
        NLog.i(TAG, "fetchType=%s, fetchPath=%s", fetchType, fetchPath);
    }

    /**
     * Each key is restored only when present, so values read from the intent remain when the
     * bundle lacks them. It runs from onCreate and again from onRestoreInstanceState with the same
     * bundle, so repeating it must be harmless.
     */
    protected void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("item_type")) {
                fetchType = (ItemFetchManager.ItemType) savedInstanceState.getSerializable("item_type");
            }
            if (savedInstanceState.containsKey("path")) {
                fetchPath = savedInstanceState.getString("path");
            }
            if (savedInstanceState.containsKey("share_no")) {
                fetchShareNo = savedInstanceState.getLong("share_no", 0);
            }
            if (savedInstanceState.containsKey("owner_id")) {
                fetchOwnerId = savedInstanceState.getString("owner_id");
            }
            if (savedInstanceState.containsKey("owner_idx")) {
                fetchOwnerIdx = savedInstanceState.getString("owner_idx");
            }
            if (savedInstanceState.containsKey("owner_idc")) {
                fetchOwnerIdc = savedInstanceState.getString("owner_idc");
            }
            if (savedInstanceState.containsKey("ownership")) {
                fetchOwnership = savedInstanceState.getString("ownership");
            }
            if (savedInstanceState.containsKey("position")) {
                // Restores the pager index, which setItemFetcher later overrides with the
                // fetcher's stored photo position if it runs.
                currPhotoPosition = savedInstanceState.getInt("position");
            }
            if (savedInstanceState.containsKey("deco_item")) {
                decoItem = savedInstanceState.getParcelable("deco_item");
            }
            if (savedInstanceState.containsKey("deco_filepath")) {
                decoFilePath = savedInstanceState.getString("deco_filepath");
            }

            // Reached only with saved state; on a first launch the fetcher is looked up in
            // setItemFetcher instead. A fetcher that is no longer cached or holds no images closes
            // the viewer.
            fetcher = ItemFetchManager.getInstance().getFetcher(fetchType, fetchPath, fetchShareNo);
            if (fetcher == null) {
                NeloLog.error(TAG, String.format("Fetcher is null. restore(%s/%s/%s)", fetchType, fetchPath, fetchShareNo));
                NLog.e(TAG, "Fetcher is null.");
                finish();
            } else if (fetcher.getPhotoItemCount() <= 0) {
                NLog.e(TAG, "Fetcher has no images.");
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("item_type", fetchType);
        outState.putString("path", fetchPath);
        outState.putLong("share_no", fetchShareNo);
        outState.putString("owner_id", fetchOwnerId);
        outState.putString("owner_idx", fetchOwnerIdx);
        outState.putString("owner_idc", fetchOwnerIdc);
        outState.putString("ownership", fetchOwnership);
        outState.putInt("position", currPhotoPosition);
        outState.putParcelable("deco_item", decoItem);
        outState.putString("deco_filepath", decoFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        restoreData(savedInstanceState);
    }

    /**
     * Creates the adapter once and attaches it to the pager once, so repeated onBaseWorkDone calls
     * do not replace existing pages.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new PhotoViewerAdapter(this, getSupportFragmentManager());
        }
        if (pager != null && pager.getAdapter() == null) {
            pager.setAdapter(adapter);
        }
    }

    /**
     * 클라우드 폴더 목록조회에서 예약된 캐쉬를 가져옴
     * fetcher 가 없다면, 오류처리
     */
    private void setItemFetcher() {
        fetcher = ItemFetchManager.getInstance().getFetcher(fetchType, fetchPath, fetchShareNo);
        if (fetcher == null) {
            NeloLog.error(TAG, String.format("Fetcher is null. set(%s/%s/%s)", fetchType, fetchPath, fetchShareNo));
            NLog.e(TAG, "Fetcher is null.");
            finish();
        } else if (fetcher.getPhotoItemCount() <= 0) {
            NLog.e(TAG, "Fetcher has no images.");
            finish();
        } else {
            // The callback is registered only after the fetcher is known to hold images, so fetch
            // completions redraw a populated pager.
            fetcher.setCallback(fetchCallback);

            if (adapter == null) {
                NLog.e(TAG, "Adapter is null.");
                finish();
            } else {
                if (adapter != null) {
                    adapter.setItemFetcher(fetcher);
                }
                // Jumps to the item the fetcher last recorded through setPhotoPosition, which is a
                // fetcher index, not a pager index.
                setPosition(fetcher.getPhotoPosition());
            }
        }
    }

    /**
     * Takes a fetcher index and converts it to the pager index first, because the two number items
     * separately; a negative result closes the viewer. The overlay is updated with the fetcher
     * index, since every update method reads items from the fetcher.
     */
    private void setPosition(int fetcherPosition) {
        int photoPosition = fetcher.getPhotoItemPosition(fetcherPosition);
        if (photoPosition < 0) {
            NLog.e(TAG, "FetcherPosition=%d, PhotoPosition=%d", fetcherPosition, photoPosition);
            finish();
        } else {
            updateOverlayInfo(fetcherPosition);
            currPhotoPosition = photoPosition;

            if (pager != null) {
                pager.setCurrentItem(photoPosition);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        int fetcherPosition = fetcher.getFetcherItemPosition(position);
        if (fetcherPosition < 0) {
            NLog.e(TAG, "PhotoPosition=%d, FetcherPosition=%d", position, fetcherPosition);
            finish();
        } else {
            updateOverlayInfo(fetcherPosition);

            // The swipe direction comes from comparing against the previous pager index, so
            // currPhotoPosition must be updated only after this check.
            if (currPhotoPosition > position) {
                fetcher.fetch(this, Math.max(fetcherPosition - 50, 0));
                // Click statistics are sent only when the config flag is false.
                if (!NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "pvw", "prev", null);
                }
            } else {
                // Clamped to getItemCount so the fetch request never starts past the end of the
                // list.
                fetcher.fetch(this, Math.min(fetcherPosition + 50, fetcher.getItemCount()));
                if (!NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "pvw", "next", null);
                }
            }

            // 마지막으로 본 사진의 위치 기억
            fetcher.setPhotoPosition(fetcherPosition);

            currPhotoPosition = position;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // no op
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        hideOptionMenu();
    }

    @Override
    public void onDialogClick(DialogType type, int id) {
        switch (type) {
            case NoNetworkConnection:
                finish();
                break;

            case ServerFileDeleteConfirm:
            case DeviceFileDeleteConfirm:
            case DevicePhotoFileDeleteConfirm:
            case TogetherFileDeleteConfirm:
            case ExcludeImageConfirm:
                // Some confirmations label their positive button yes and others ok, so either id
                // counts as confirmation.
                if (id == R.string.dialog_button_yes || id == R.string.dialog_button_ok) {
                    doDelete();
                }
                break;

            case InstallLineCameraApp:
                if ( id == R.string.dialog_button_install) {
                    PackageUtils.startAppStore(this, getString(R.string.line_camera_app_package_name));
                }
                break;

            case TogetherCopyErrorDuplicatedFileName:
                // Retries the copy with the source remembered in preSource: overwrite sends Y for
                // both flags and skip sends P for both. savePath may by now already hold the
                // composed share target written by ndriveSave.
                if (id == R.string.dialog_button_single_overwrite_confirm_possitive){
                    // 덮어쓰기.
                    requestCopyMyCloud(preSource, savePath, "Y", "Y");
                }else if(id==R.string.dialog_button_skip){
                    // 건너뛰고 다음파일.
                    requestCopyMyCloud(preSource, savePath, "P", "P");
                }
                break;

            default:
                super.onDialogClick(type, id);
        }
    }

    @Override
    public void onDialogCancel(DialogType type) {
        switch (type) {
            case NoNetworkConnection:
                finish();
                break;

            default:
                super.onDialogCancel(type);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.back) {
            finish();

        } else if (viewId == R.id.photo_view) {
            toggleOverlay();

        } else if (viewId == R.id.option) {
            toggleOptionMenu();

        } else if (viewId == R.id.title) {
            doRename();

        } else if (viewId == R.id.delete) {
            // Chooses the confirmation by source: together lists, album images (which are excluded
            // from the album through ExcludeAlbumImageActionHelper), other server files, and
            // device files. The answer comes back through onDialogClick.
            if (isServerFile()) {
                if (fetchType == ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST
                        || fetchType == ItemFetchManager.ItemType.TOGETHER_IMAGE_LIST) {
                    showDialog(DialogType.TogetherFileDeleteConfirm, "1");
                } else if (fetchType == ItemFetchManager.ItemType.PHOTO_ALBUM_IMAGE) {
                    showDialog(DialogType.ExcludeImageConfirm);
                } else {
                    showDialog(DialogType.ServerFileDeleteConfirm, "1");
                }
            } else {
                showDialog(DialogType.DevicePhotoFileDeleteConfirm, "1");
            }

        } else if (viewId == R.id.send) {
            doSend();

        } else if (viewId == R.id.protect) {
            doProtect();

        } else if (viewId == R.id.deco) {
            doDeco();

        } else if (viewId == R.id.attach_data) {
            doAttachData();

        } else if (viewId == R.id.info) {
            doInfo();

        } else if (viewId == R.id.rotate) {
            doRotate();

        } else if (viewId == R.id.transfer) {
            // Device-backed types upload the current file and every other type downloads it, in
            // both cases after checking whether transfers are allowed on the current network.
            if (fetchType == ItemFetchManager.ItemType.DEVICE_MEDIA
                    || fetchType == ItemFetchManager.ItemType.STORAGE
                    || fetchType == ItemFetchManager.ItemType.PHONE) {
                //앨범에서 볼때는 업로드 처리
                checkMobileNetworkForUpload();
            } else {
                checkMobileNetworkForDownload();
            }

        } else if (viewId == R.id.add_album) {
            AceHelper.nClick(getClass().getSimpleName(), "pvw", "album", null);
            doAddAlbum();

        } else if (viewId == R.id.together) {
            AceHelper.nClick(getClass().getSimpleName(), "pvw", "together", null);
            doShareTogether();

        } else if (viewId == R.id.ndrive) {
            AceHelper.nClick(getClass().getSimpleName(), "pvw", "naverdown", null);
            doSaveNDrive();

        } else if (viewId == R.id.comment_layout) {
            AceHelper.nClick(getClass().getSimpleName(), "pvw", "reply", null);
            doComment();

        }
    }

    /**
     * The pager index is mapped to a fetcher index under the current data and handed to
     * setPosition, which maps it back, updates the overlay and finishes the viewer if it no longer
     * resolves; after a delete the same pager slot now holds the following image, if there is one.
     */
    private void refresh() {
        if (fetcher == null) {
            NeloLog.error(TAG, String.format("Fetcher is null. refresh(%s/%s/%s)", fetchType, fetchPath, fetchShareNo));
            NLog.e(TAG, "Fetcher is null.");
            finish();
        } else {
            notifyDataSetChanged();

            int fetcherPosition = fetcher.getFetcherItemPosition(currPhotoPosition);
            setPosition(fetcherPosition);
        }
    }

    private void notifyDataSetChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /* ----------------------------------------------------------------------
     * 현재 이미지의 상태에 따라, 화면 레이아웃 환경설정을 업데이트
     * 각종 버튼 셋팅은 여기서 한다고 보면 됨..
     ---------------------------------------------------------------------- */
    private void updateOverlayInfo(int position) {
        if (fetcher == null) {
            finish();
        } else {
            titleView.setText(fetcher.getName(position));
            updateAddAlbumButton(position);
            updateProtectButton(position);
            updateDecoButton(position);
            updateRotateButton(position);
            updateAttachAsButton(position);
            updateInfoButton(position);
            updateTogetherButton(position);
            updateDeleteButton(position);
            updateSendButton(position);
            updateSaveNdriveButton(position);
            updateFileTransferButton(position);
            updateCommentLayout(position);

            optionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Album adding is hidden when the config flag is false, for device files, in shared and group
     * folders, and whenever the fetcher or the item is shared.
     */
    private void updateAddAlbumButton(int position) {
        if (!NDriveConfig.isNaver()) {
            addAlbumButton.setVisibility(View.GONE);
        } else if (isDeviceFile()) {
            addAlbumButton.setVisibility(View.GONE);
        } else if (fetchType == ItemFetchManager.ItemType.SHARED_FOLDER || fetchType == ItemFetchManager.ItemType.GROUP_FOLDER) {
            addAlbumButton.setVisibility(View.GONE);
        } else if (fetcher.isShared(this) || fetcher.isShared(this, position)) {
            addAlbumButton.setVisibility(View.GONE);
        } else {
            addAlbumButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike most buttons, protect is hidden when the config flag is true. Otherwise it shows for
     * writable, non-read-only server items outside moment and together lists, with the icon
     * activated when the item is already protected.
     */
    private void updateProtectButton(int position) {
        if (NDriveConfig.isNaver()) {
            protectButton.setVisibility(View.GONE);
        } else if (isDeviceFile()) {
            protectButton.setVisibility(View.GONE);
        } else if (fetchType == ItemFetchManager.ItemType.PHOTO_MOMENT_IMAGE) {
            protectButton.setVisibility(View.GONE);
        } else if (fetchType == ItemFetchManager.ItemType.TOGETHER_IMAGE_LIST || fetchType == ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST) {
            protectButton.setVisibility(View.GONE);
        } else if (!fetcher.canWrite() || ItemProperties.Ownership.canRead(fetchOwnership)) {
            protectButton.setVisibility(View.GONE);
        } else {
            if (fetcher.isProtected(position)) {
                protectIcon.setActivated(true);
            } else {
                protectIcon.setActivated(false);
            }
            protectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Device files can be edited whenever the flag allows, since the result is written locally;
     * server items need write permission, a non-read-only ownership and, in together lists, an
     * item that is not shared.
     */
    private void updateDecoButton(int position) {
        if (!NDriveConfig.isNaver()) {
            decoButton.setVisibility(View.GONE);
        } else if (isDeviceFile()) {
            decoButton.setVisibility(View.VISIBLE);
        } else if (!fetcher.canWrite() || ItemProperties.Ownership.canRead(fetchOwnership)
                || ((fetchType == ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST || fetchType == ItemFetchManager.ItemType.TOGETHER_IMAGE_LIST)
                && (fetcher.isShared(this) || fetcher.isShared(this, position)))) {
            decoButton.setVisibility(View.GONE);
        } else {
            decoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Device images can be turned on screen (see doRotate), so rotation is offered for them;
     * shared server items do not get the button.
     */
    private void updateRotateButton(int position) {
        if (!NDriveConfig.isNaver()) {
            rotateButton.setVisibility(View.GONE);
        } else if (isDeviceFile()) {
            rotateButton.setVisibility(View.VISIBLE);
        } else if (fetcher.isShared(this) || fetcher.isShared(this, position)) {
            rotateButton.setVisibility(View.GONE);
        } else {
            rotateButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateAttachAsButton(int position) {
        attachDataButton.setVisibility(View.VISIBLE);

    }

    /**
     * Device files show info whatever the flag, since it is read from EXIF on the device; server
     * items show it only when the config flag is true.
     */
    private void updateInfoButton(int position) {
        if (isDeviceFile()) {
            infoButton.setVisibility(View.VISIBLE);
        } else if (!NDriveConfig.isNaver()) {
            infoButton.setVisibility(View.GONE);
        } else {
            infoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the same hiding rules as the album button: flag off, device files, shared or group
     * folders, or any sharing.
     */
    private void updateTogetherButton(int position) {
        if (!NDriveConfig.isNaver()) {
            togetherButton.setVisibility(View.GONE);
        } else if (isDeviceFile()) {
            togetherButton.setVisibility(View.GONE);
        } else if (fetchType == ItemFetchManager.ItemType.SHARED_FOLDER || fetchType == ItemFetchManager.ItemType.GROUP_FOLDER) {
            togetherButton.setVisibility(View.GONE);
        } else if (fetcher.isShared(this) || fetcher.isShared(this, position)) {
            togetherButton.setVisibility(View.GONE);
        } else {
            togetherButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Device files are deletable; server items need write permission and non-read-only ownership,
     * moment lists never offer delete, and together lists offer it only for items that are not
     * shared.
     */
    private void updateDeleteButton(int position) {
        if (isDeviceFile()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else if (!fetcher.canWrite() || ItemProperties.Ownership.canRead(fetchOwnership)) {
            deleteButton.setVisibility(View.GONE);
        } else if (fetchType == ItemFetchManager.ItemType.PHOTO_MOMENT_IMAGE) {
            deleteButton.setVisibility(View.GONE);
        } else if ((fetchType == ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST || fetchType == ItemFetchManager.ItemType.TOGETHER_IMAGE_LIST)
                && (fetcher.isShared(this) || fetcher.isShared(this, position))) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateSendButton(int position) {
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Saving to the user's cloud is offered only for shared items in together lists, and only when
     * the config flag is true.
     */
    private void updateSaveNdriveButton(int position) {
        if (!NDriveConfig.isNaver()) {
            ndriveButton.setVisibility(View.GONE);
        } else if ((fetchType == ItemFetchManager.ItemType.TOGETHER_IMAGE_LIST || fetchType == ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST)
                && (fetcher.isShared(this) || fetcher.isShared(this, position))) {
            ndriveButton.setVisibility(View.VISIBLE);
        } else {
            ndriveButton.setVisibility(View.GONE);
        }
    }

    /**
     * The same button downloads server items and uploads device files; its icon and accessibility
     * text switch accordingly, download also needs the user's download permission and upload needs
     * the config flag.
     */
    private void updateFileTransferButton(int position) {
        if (isServerFile()) {
            transferButton.setImageResource(R.drawable.btn_viewer_down_selector);
            transferButton.setContentDescription(getString(R.string.description_download));
            transferButton.setVisibility(View.VISIBLE);
            if (!UserPreferences.getInstance(this).hasDownloadAuth()) {
                transferButton.setVisibility(View.GONE);
            }
        } else {
            transferButton.setImageResource(R.drawable.btn_viewer_up_selector);
            transferButton.setContentDescription(getString(R.string.description_upload));
            transferButton.setVisibility(View.VISIBLE);
            if (!NDriveConfig.isNaver()) {
                transferButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In together lists the badge shows the item's comment count and is hidden at zero, while the
     * layout stays visible so the user can still open the comment screen in write mode.
     */
    private void updateCommentLayout(int position) {
        if (!NDriveConfig.isNaver()) {
            commentLayout.setVisibility(View.GONE);
        } else if (fetchType == ItemFetchManager.ItemType.TOGETHER_IMAGE_LIST || fetchType == ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST) {
            int count = 0;
            Object item = fetcher.getItem(position);
            if (item instanceof TogetherImage) {
                count = ((TogetherImage) item).getCommentCount();
            } else if (item instanceof TogetherDetailContent) {
                count = ((TogetherDetailContent) item).getCommentsTotalCount();
            }
            if (count > 0) {
                commentTextView.setText(Integer.toString(count));
                commentTextView.setVisibility(View.VISIBLE);
            } else {
                commentTextView.setText(null);
                commentTextView.setVisibility(View.GONE);
            }
            commentLayout.setVisibility(View.VISIBLE);
        } else {
            commentLayout.setVisibility(View.GONE);
        }
    }

    /* ----------------------------------------------------------------------
     * 오버레이 레이아웃 영역 관리 (상,하단)
     ---------------------------------------------------------------------- */
    private void toggleOverlay() {
        if (overlay.getVisibility() == View.VISIBLE) {
            hideOverlay();
        } else {
            showOverlay();
        }
    }

    private void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the overlay also closes the option menu so the menu is not left visible without its
     * bar.
     */
    private void hideOverlay() {
        overlay.setVisibility(View.GONE);
        hideOptionMenu();
    }

    /* ----------------------------------------------------------------------
     * 옵션 버튼 영역 관리
     ---------------------------------------------------------------------- */
    private void toggleOptionMenu() {
        if (optionMenu.getVisibility() == View.GONE) {
            showOptionMenu();
        } else {
            hideOptionMenu();
        }
    }


    /**
     * Recomputes the overlay for the current item before showing, so the buttons reflect changes
     * made since the page was selected, such as a protect toggle.
     */
    private void showOptionMenu() {
        if (fetcher == null) {
            finish();
        } else {
            int position = fetcher.getFetcherItemPosition(currPhotoPosition);

            updateOverlayInfo(position);
            optionButton.setActivated(true);
            optionMenu.setVisibility(View.VISIBLE);
        }
    }

    private void hideOptionMenu() {
        optionButton.setActivated(false);
        optionMenu.setVisibility(View.GONE);
    }

    /* ----------------------------------------------------------------------
     * 상단, 하단 레이아웃 버튼에 대한 메소드들
     ---------------------------------------------------------------------- */
    private boolean isServerFile() {
        if (fetchType == ItemFetchManager.ItemType.DEVICE_MEDIA
                || fetchType == ItemFetchManager.ItemType.STORAGE
                || fetchType == ItemFetchManager.ItemType.PHONE) {
            return false;
        }
        return true;
    }

    private boolean isDeviceFile() {
        return !isServerFile();
    }

    // 이름바꾸기
    private void doRename() {
        hideOptionMenu();

        int position = fetcher.getFetcherItemPosition(currPhotoPosition);
        Object item = fetcher.getItem(position);
        if (item instanceof PropStat) {
            doRename((PropStat) item, item);
        } else if (item instanceof MyPhoto) {
            doRename(ModelConverter.toPropStat((MyPhoto) item), item);
        } else {
            return;
        }
        AceHelper.nClick(getClass().getSimpleName(), "pvw", "rename", null);
    }

    private void doRename(PropStat item, final Object origItem) {
        // The rename request addresses the file by href, so an item without one is only logged.
        if (StringUtils.isEmpty(item.getHref())) {
            NLog.e(TAG, "HREF is empty. item=%s", item);
            return;
        }

        final String filename = item.getName();
        final String basename = FilenameUtils.getBaseName(filename);
        final String extension = FilenameUtils.getExtension(filename);

        final EditText input = new EditText(PhotoViewerActivity.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Files are edited without their extension, which is appended again on OK so the user
        // cannot drop it by accident; folders edit their full name.
        if (item.isFolder()) {
            input.setText(filename);
            input.setSelection(filename.length());
        } else {
            input.setText(basename);
            input.setSelection(basename.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoViewerActivity.this);
        builder.setTitle(R.string.dialog_title_rename);
        builder.setView(input);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: editing photo.jpg to trip yields trip.jpg and a rename request, while
                // submitting photo unchanged yields photo.jpg, equal to the old name, so no
                // request is sent.
                String dstname = input.getText().toString();
                if (!Validator.isFilename(dstname)) {
                    showShortToast(getString(R.string.dialog_message_invalid_character));
                } else {
                    String dstFilename = dstname;
                    if (item.isFile() && StringUtils.isNotEmpty(extension)) {
                        dstFilename += "." + extension;
                    }
                    if (!StringUtils.equals(filename, dstFilename)) {
                        showProgress();

                        RenameFileActionHelper helper = new RenameFileActionHelper(PhotoViewerActivity.this);
                        helper.setTargetName(dstFilename);
                        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                            @Override
                            public void onSuccess(PropStat item) {
                                if (origItem instanceof MyPhoto) {
                                    ((MyPhoto) origItem).setHref(item.getHref());
                                }
                            }

                            @Override
                            public void onError(PropStat item, int errorCode) {
                                hideProgress();
                                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, null);
                            }

                            @Override
                            public void onComplete(int successCount, final int errorCount) {
                                hideProgress();
                                // onComplete follows success and error alike, so the pager is
                                // redrawn and the caller is told to reload in both cases.
                                refresh();
                                setResult(RESULT_OK, new Intent().putExtra("refresh", true));

                            }
                        });
                        helper.performAction(item);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        // Opens the soft keyboard once the dialog is on screen, so the name field can be typed
        // into at once.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    // 이미지 삭제
    private void doDelete() {
        if (fetcher == null) {
            finish();
        } else {
            hideOptionMenu();

            int position = fetcher.getFetcherItemPosition(currPhotoPosition);
            Object item = fetcher.getItem(position);
            if (item instanceof PropStat) {
                doDelete((PropStat) item, position);
            } else if (item instanceof MyPhoto) {
                doDelete((MyPhoto) item, position);
            } else if (item instanceof PhotoAlbumImage) {
                doDelete((PhotoAlbumImage) item, position);
            } else if (item instanceof TogetherDetailContent) {
                doDelete((TogetherDetailContent) item, position);
            } else if (item instanceof TogetherImage) {
                doDelete((TogetherImage) item, position);
            } else if (item instanceof MediaData) {
                doDelete((MediaData) item, position);
            } else {
                return;
            }

            AceHelper.nClick(getClass().getSimpleName(), "pvw", "del", null);
        }
    }

    /**
     * A not-found error means the file is already gone on the server, so it is removed locally
     * too; unknown errors get a toast with the file name and code. Phone and upload-transfer
     * viewers close once the delete finishes.
     */
    private void doDelete(PropStat item, final int position) {
        if (StringUtils.isEmpty(item.getHref())) {
            NLog.e(TAG, "HREF is empty. item=%s", item);
            return;
        }

        showProgress();

        DeleteFileActionHelper helper = new DeleteFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onSuccess(PropStat item) {
                fetcher.removeItem(position);
                notifyDataSetChanged();
            }

            @Override
            public void onError(PropStat item, int errorCode) {
                if (errorCode == ApiResultCode.FILE_INFOMATION_NOT_FOUND) {
                    fetcher.removeItem(position);
                    notifyDataSetChanged();
                }

                DialogType dialogType = showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode);
                if (dialogType == DialogType.UnknownError) {
                    String message = getString(R.string.dialog_message_delete_fail, FilenameUtils.getName(item.getHref()),
                            Integer.toString(errorCode));
                    showShortToast(message);
                }
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
                if (successCount > 0) {
                    showShortToast(getString(R.string.dialog_message_delete_complete, Integer.toString(successCount)));
                }
                // The refresh flag is set whether or not anything was deleted, so the caller
                // reloads in either case.
                setResult(RESULT_OK, new Intent().putExtra("refresh", true));
                if (fetchType == ItemFetchManager.ItemType.PHONE
                        || fetchType == ItemFetchManager.ItemType.TRANSFER_UPLOAD) {
                    finish();
                }
            }
        });
        helper.performAction(item);
    }

    /**
     * Deletes a photo-library image; any error toasts the file name and code, and the completion
     * toast reports the success count.
     */
    private void doDelete(MyPhoto item, final int position) {
        showProgress();

        DeleteImageActionHelper helper = new DeleteImageActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<MyPhoto>() {
            @Override
            public void onSuccess(MyPhoto item) {
                fetcher.removeItem(position);
                notifyDataSetChanged();
            }

            @Override
            public void onError(MyPhoto item, int errorCode) {
                String message = getString(R.string.dialog_message_delete_fail, FilenameUtils.getName(item.getHref()),
                        Integer.toString(errorCode));
                showShortToast(message);
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
                showShortToast(getString(R.string.dialog_message_delete_complete, Integer.toString(successCount)));
                setResult(RESULT_OK, new Intent().putExtra("refresh", true));
            }
        });
        helper.performAction(item);
    }

    /**
     * The album id comes from casting the fetcher, so album images here are expected to come from
     * an AlbumImageItemFetcher; the image is excluded from that album through the exclude helper.
     */
    private void doDelete(PhotoAlbumImage item, final int position) {
        showProgress();

        final long albumId = ((AlbumImageItemFetcher) fetcher).getAlbumId();
        ExcludeAlbumImageActionHelper helper = new ExcludeAlbumImageActionHelper(this, albumId);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PhotoAlbumImage>() {
            @Override
            public void onSuccess(PhotoAlbumImage item) {
                fetcher.removeItem(position);
                notifyDataSetChanged();
            }

            @Override
            public void onError(PhotoAlbumImage item, int errorCode) {
                String message = getString(R.string.dialog_message_delete_fail, FilenameUtils.getName(item.getHref()),
                        Integer.toString(errorCode));
                showShortToast(message);
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
                showShortToast(getString(R.string.dialog_message_delete_complete, Integer.toString(successCount)));
                setResult(RESULT_OK, new Intent().putExtra("refresh", true));
            }
        });
        helper.performAction(item);
    }

    /**
     * Deletes a together detail entry with the same success, error and completion handling as the
     * other server variants.
     */
    private void doDelete(TogetherDetailContent item, final int position) {
        showProgress();

        DeleteTogetherDetailContentActionHelper helper = new DeleteTogetherDetailContentActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<TogetherDetailContent>() {
            @Override
            public void onSuccess(TogetherDetailContent item) {
                fetcher.removeItem(position);
                notifyDataSetChanged();
            }

            @Override
            public void onError(TogetherDetailContent item, int errorCode) {
                String message = getString(R.string.dialog_message_delete_fail, FilenameUtils.getName(item.getHref()),
                        Integer.toString(errorCode));
                showShortToast(message);
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
                showShortToast(getString(R.string.dialog_message_delete_complete, Integer.toString(successCount)));
                setResult(RESULT_OK, new Intent().putExtra("refresh", true));
            }
        });
        helper.performAction(item);
    }

    /**
     * Deletes a together image with the same success, error and completion handling as the other
     * server variants.
     */
    private void doDelete(TogetherImage item, final int position) {
        showProgress();

        DeleteTogetherImageActionHelper helper = new DeleteTogetherImageActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<TogetherImage>() {
            @Override
            public void onSuccess(TogetherImage item) {
                fetcher.removeItem(position);
                notifyDataSetChanged();
            }

            @Override
            public void onError(TogetherImage item, int errorCode) {
                String message = getString(R.string.dialog_message_delete_fail, FilenameUtils.getName(item.getHref()),
                        Integer.toString(errorCode));
                showShortToast(message);
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
                showShortToast(getString(R.string.dialog_message_delete_complete, Integer.toString(successCount)));
                setResult(RESULT_OK, new Intent().putExtra("refresh", true));
            }
        });
        helper.performAction(item);
    }

    /**
     * Deletes a device file on a background worker; only completion is handled, and the toast
     * reports a count of one since a single file is passed.
     */
    private void doDelete(MediaData item, final int position) {
        showProgress();

        LocalFileDeleteWorker worker = new LocalFileDeleteWorker(this, item);
        worker.setListener(new BaseWorkerListener() {
            @Override
            public void onCompleted() {
                hideProgress();
                fetcher.removeItem(position);
                notifyDataSetChanged();
                showShortToast(getString(R.string.dialog_message_delete_complete, Integer.toString(1)));
                setResult(RESULT_OK, new Intent().putExtra("refresh", true));
            }
        });
        WorkerManager.getInstance().executeWorker(worker);
    }

    // 이미지 보내기
    private void doSend() {
        if (fetcher == null) {
            finish();
        } else {
            hideOptionMenu();

            int position = fetcher.getFetcherItemPosition(currPhotoPosition);
            Object item = fetcher.getItem(position);
            SparseArray<PropStat> items = new SparseArray<PropStat>();
            if (item instanceof PropStat) {
                items.put(position, (PropStat) item);
            } else if (item instanceof MyPhoto) {
                items.put(position, ModelConverter.toPropStat((MyPhoto) item));
            } else if (item instanceof PhotoAlbumImage) {
                items.put(position, ModelConverter.toPropStat((PhotoAlbumImage) item));
            } else if (item instanceof PhotoMomentImage) {
                items.put(position, ModelConverter.toPropStat((PhotoMomentImage) item));
            } else if (item instanceof TogetherImage) {
                items.put(position, ModelConverter.toPropStat((TogetherImage) item));
                if (fetcher.isShared(this) || fetcher.isShared(this, position)) {
                    SendHelper.sendToOtherApps(this, items);
                    AceHelper.nClick(PhotoViewerActivity.class.getSimpleName(), "snd", "2apps", null);
                    return;
                }
            } else if (item instanceof TogetherDetailContent) {
                items.put(position, ModelConverter.toPropStat((TogetherDetailContent) item));
                if (fetcher.isShared(this) || fetcher.isShared(this, position)) {
                    SendHelper.sendToOtherApps(this, items);
                    AceHelper.nClick(PhotoViewerActivity.class.getSimpleName(), "snd", "2apps", null);
                    return;
                }
            } else if (item instanceof MediaData) {
                doSend((MediaData) item);
                return;
            } else {
                return;
            }

            AceHelper.nClick(getClass().getSimpleName(), "pvw", "send", null);
            String[] list;
            // When the config flag is false, users without download permission can only mail the
            // image; others choose from the shorter list.
            if (!NDriveConfig.isNaver()) {
                if (!UserPreferences.getInstance(this).hasDownloadAuth()) {
                    SendHelper.sendToMailApp(this, items);
                    AceHelper.nClick(PhotoViewerActivity.class.getSimpleName(), "snd", "2mail", null);
                    return;
                } else {
                    list = getResources().getStringArray(R.array.send_to_list_for_nworks);
                }
            } else {
                list = getResources().getStringArray(R.array.send_to_list);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, list);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.send_to_title);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The cases 0 to 4 and 0 to 1 must follow the order of the string arrays
                    // chosen above; reordering an array requires reordering its cases.
                    if (NDriveConfig.isNaver()) {
                        switch (which) {
                            case 0: // 카페로 보내기
                                SendHelper.sendToCafeApp(PhotoViewerActivity.this, items);
                                AceHelper.nClick(PhotoViewerActivity.class.getSimpleName(), "snd", "2cafe", null);
                                break;
                            case 1: // 블로그로 보내기
                                SendHelper.sendToBlogApp(PhotoViewerActivity.this, items);
                                AceHelper.nClick(PhotoViewerActivity.class.getSimpleName(), "snd", "2blog", null);
                                break;
                            case 2: // 메일로 보내기
                                SendHelper.sendToMailApp(PhotoViewerActivity.this, items);
                                AceHelper.nClick(PhotoViewerActivity.class.getSimpleName(), "snd", "2mail", null);
                                break;
                            case 3: // 포토로 보내기
                                SendHelper.sendToPholarApp(PhotoViewerActivity.this, items);
                                AceHelper.nClick(PhotoViewerActivity.class.getSimpleName(), "snd", "2pholar", null);
                                break;
                            case 4: // 다른 앱으로 보내기
                                SendHelper.sendToOtherApps(PhotoViewerActivity.this, items);
                                AceHelper.nClick(PhotoViewerActivity.class.getSimpleName(), "snd", "2apps", null);
                                break;
                        }
                    } else {
                        switch (which) {
                            case 0: // 메일로 보내기
                                SendHelper.sendToMailApp(PhotoViewerActivity.this, items);
                                AceHelper.nClick(PhotoViewerActivity.class.getSimpleName(), "snd", "2mail", null);
                                break;
                            case 1: // 다른 앱으로 보내기
                                SendHelper.sendToOtherApps(PhotoViewerActivity.this, items);
                                AceHelper.nClick(PhotoViewerActivity.class.getSimpleName(), "snd", "2apps", null);
                                break;
                        }
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The MIME type comes from the platform map, falling back to MimeUtils for extensions it does
     * not know; the file goes as both data and EXTRA_STREAM, and with no matching app a toast is
     * shown instead.
     */
    private void doSend(MediaData item) {
        String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getData()));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (StringUtils.isEmpty(mimeType)) {
            mimeType = MimeUtils.getMimeTypeFromExtension(extension);
        }
        File file = new File(item.getData());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        try {
            startActivity(intent);
        } catch (Exception ex) {
            showShortToast(getString(R.string.dialog_message_no_link_app));
            NLog.e(TAG, ex, ex.toString());
        }
    }

    /**
     * Protect toggles apply to PropStat, MyPhoto and album images; the refresh flag and statistics
     * are set as soon as the request starts, before its outcome is known.
     */
    private void doProtect() {
        hideOptionMenu();

        int position = fetcher.getFetcherItemPosition(currPhotoPosition);
        Object item = fetcher.getItem(position);
        if (item instanceof PropStat) {
            doProtect((PropStat) item, item);
        } else if (item instanceof MyPhoto) {
            doProtect(ModelConverter.toPropStat((MyPhoto) item), item);
        } else if (item instanceof PhotoAlbumImage) {
            doProtect(ModelConverter.toPropStat((PhotoAlbumImage) item), item);
        } else {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("refresh", true));
        AceHelper.nClick(getClass().getSimpleName(), "pvw", "favorite", null);
    }

    /**
     * An item without an href is only logged, since the protect request addresses the file by it.
     */
    private void doProtect(PropStat item, final Object origItem) {
        if (StringUtils.isEmpty(item.getHref())) {
            NLog.e(TAG, "HREF is empty. item=%s", item);
            return;
        }

        showProgress();

        ProtectFileActionHelper helper = new ProtectFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onSuccess(PropStat item) {
                if (item != null) {
                    protectIcon.setActivated(item.isProtected());

                    if(item.isProtected()){ // 즐겨찾기 설정됐을 때
                        AppFirstRunPreferences.showProtectToastMessageIfNeeded(getApplicationContext());
                    }

                    // The helper works on the converted PropStat, so the new flag is copied back
                    // into the cached original object.
                    if (origItem instanceof MyPhoto) {
                        ((MyPhoto) origItem).setProtectYN(item.getProtect());
                    } else if (origItem instanceof PhotoAlbumImage) {
                        ((PhotoAlbumImage) origItem).setProtectYN(item.getProtect());
                    }

                    // In the protected-items list an unprotected file no longer belongs there, so
                    // it is removed and the pager redrawn; otherwise the cached protected list is
                    // dropped so it is rebuilt when next opened.
                    if (!item.isProtected() && fetcher instanceof ProtectedItemFetcher) {
                        ((ProtectedItemFetcher) fetcher).removeItem(item);
                        refresh();
                    } else {
                        ItemFetchManager.getInstance().removeFetcher(ItemFetchManager.ItemType.PROTECTED);
                    }
                }
            }

            @Override
            public void onError(PropStat item, int errorCode) {
                DialogType dialogType = showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode);
                if (dialogType == DialogType.UnknownError) {
                    DialogHelper.showShortToast(PhotoViewerActivity.this, getString(R.string.dialog_message_unknown_error_code, Integer.toString(errorCode)));
                }
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
            }

        });
        // Requests the opposite of the current state, which makes the button a toggle.
        helper.setProtect(!item.isProtected());
        helper.performAction(item);
    }

    /**
     * Needs the external editing app whose package name comes from resources, and offers its store
     * page otherwise. Server items are first downloaded to a temp file; device files are handed
     * over directly.
     */
    private void doDeco() {
        if (!PackageUtils.isPackageInstalled(this, getString(R.string.line_camera_app_package_name))) {
            showDialog(DialogType.InstallLineCameraApp);
        } else {
            hideOptionMenu();

            int position = fetcher.getFetcherItemPosition(currPhotoPosition);
            Object item = fetcher.getItem(position);
            if (item instanceof PropStat) {
                doDeco((PropStat) item);
            } else if (item instanceof MyPhoto) {
                doDeco(ModelConverter.toPropStat((MyPhoto) item));
            } else if (item instanceof PhotoAlbumImage) {
                doDeco(ModelConverter.toPropStat((PhotoAlbumImage) item));
            } else if (item instanceof PhotoMomentImage) {
                doDeco(ModelConverter.toPropStat((PhotoMomentImage) item));
            } else if (item instanceof TogetherDetailContent) {
                doDeco(ModelConverter.toPropStat((TogetherDetailContent) item));
            } else if (item instanceof TogetherImage) {
                doDeco(ModelConverter.toPropStat((TogetherImage) item));
            } else if (item instanceof MediaData) {
                startLineCameraApp((MediaData) item);
            } else {
                return;
            }
            AceHelper.nClick(getClass().getSimpleName(), "pvw", "deco", null);
        }
    }

    /**
     * The editor is started from onSuccess once the temp file exists; progress is hidden in
     * onComplete after success or failure.
     */
    private void doDeco(PropStat item) {
        if (StringUtils.isEmpty(item.getHref())) {
            NLog.e(TAG, "HREF is empty. item=%s", item);
            return;
        }

        showProgress();

        DownloadTempFileActionHelper helper = new DownloadTempFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onSuccess(PropStat item) {
                startLineCameraApp(item);
            }

            @Override
            public void onError(PropStat item, int errorCode) {
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, null);
                NLog.e(TAG, "onError(%s, %s)", item.getHref(), errorCode);
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
            }
        });
        helper.performAction(item);
    }

    /**
     * 방금 편집한 파일을 업로드함.
     *
     * @param item 업로드되기 전 파일의 상대경로가 들어가 있음. 업로드와 요청을 생성하기 위해 필요한 파라미터가 있다.
     */
    private void doDecoUpload(PropStat item) {
        if (item != null) {
            // Wraps the edited path in a MediaData because UploadWorker takes device media
            // entries.
            MediaData mediaData = new MediaData();
            mediaData.setData(decoFilePath);

            ArrayList<MediaData> items = new ArrayList<MediaData>();
            items.add(mediaData);
            UploadWorker uploadWorker = new UploadWorker(this, items);
            uploadWorker.setMode(2);
            // The destination folder is the item's href with the file name cut off, so the edited
            // copy lands beside the original; the share path is trimmed the same way. Example:
            // href /a/b/pic.jpg with name pic.jpg gives /a/b/.
            uploadWorker.setDstResource(StringUtils.removeEnd(item.getHref(), item.getName()));
            uploadWorker.setShareInfo(StringUtils.removeEnd(item.getSubPath(), item.getName()),
                    item.getShareNo(), item.getOwnerId(), item.getOwnerIdx(),  item.getOwnerIdc(), null);
            uploadWorker.setListener(new BaseWorkerListener() {
                @Override
                public void onCompleted() {
                    // Once the upload worker completes, the user is taken to the upload list.
                    Intent i = new Intent(PhotoViewerActivity.this, UploadListActivity.class);
                    startActivity(i);
                }
            });
            WorkerManager.getInstance().executeWorker(uploadWorker);
        }
    }

    /**
     * Opens the downloaded temp copy in the editor and asks it to write a new file beside it. Any
     * earlier _edit suffix is stripped before a free name is searched: pic.jpg gives pic_edit.jpg,
     * then pic_edit1.jpg, pic_edit2.jpg and so on if those exist, and editing pic_edit1.jpg again
     * also starts from pic_edit.jpg.
     */
    private void startLineCameraApp(PropStat item) {
        if (item != null) {
            File tempFile = TempFileUtils.getFile(this, item.getHref());
            if (tempFile != null) {
                String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                String tempFilePath = tempFile.getAbsolutePath();
                String editedFileBasename = StringUtils.removePattern(FilenameUtils.getBaseName(item.getHref()), "_edit[0-9]*$");
                String editedFilePath = FilenameUtils.getFullPath(tempFilePath) + editedFileBasename + "_edit." + extension;
                File editedFile = new File(editedFilePath);
                int i=0;
                while (editedFile != null && editedFile.exists()) {
                    editedFilePath = FilenameUtils.getFullPath(tempFilePath) + editedFileBasename + "_edit" + (++i) + "." + extension;
                    editedFile = new File(editedFilePath);
                }
                Intent intent = new Intent(getString(R.string.line_camera_app_action_edit));
                intent.setDataAndType(Uri.fromFile(tempFile), mimeType);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(editedFile));
                // Stored before launching so the result handler, even after recreation, knows
                // which server folder to upload decoFilePath into.
                decoItem = item;
                decoFilePath = editedFilePath;
                NLog.d(TAG, "startLineCameraApp() intent=%s\nextras=%s", intent, intent.getExtras());
                try {
                    startActivityForResult(intent, REQCODE_DECO_SERVER_FILE);
                } catch (Exception ex) {
                    showShortToast(getString(R.string.dialog_message_no_link_app));
                    NLog.e(TAG, ex, ex.toString());
                }
            }
        }
    }

    /**
     * Same naming scheme as the server variant, but the output goes beside the original device
     * file and no upload state is kept; the result only triggers refresh.
     */
    private void startLineCameraApp(MediaData item) {
        String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getData()));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        File originalFile = new File(item.getData());
        String editedFileBasename = StringUtils.removePattern(FilenameUtils.getBaseName(item.getData()), "_edit[0-9]*$");
        String editedFilePath = FilenameUtils.getFullPath(item.getData()) + editedFileBasename + "_edit." + extension;
        File editedFile = new File(editedFilePath);
        int i=0;
        while (editedFile != null && editedFile.exists()) {
            editedFilePath = FilenameUtils.getFullPath(item.getData()) + editedFileBasename + "_edit" + (++i) + "." + extension;
            editedFile = new File(editedFilePath);
        }
        Intent intent = new Intent(getString(R.string.line_camera_app_action_edit));
        intent.setDataAndType(Uri.fromFile(originalFile), mimeType);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(editedFile));
        try {
            startActivityForResult(intent, REQCODE_DECO_LOCAL_FILE);
        } catch (Exception ex) {
            showShortToast(getString(R.string.dialog_message_no_link_app));
            NLog.e(TAG, ex, ex.toString());
        }
    }

    /**
     * Device images, and server images when the fit-width scale type is set, are turned on screen
     * only, through the current page fragment. Other server images send a rotate request with a
     * file id; for folder items the id is resourceNo:userIdx, using the owner's idx for shared
     * items and the signed-in user's otherwise.
     */
    private void doRotate() {
        int position = fetcher.getFetcherItemPosition(currPhotoPosition);
        Object item = fetcher.getItem(position);

        int scaleType = SettingsPreferences.getInstance(this).getPhotoViewerScaleType();
        if (item instanceof MediaData || scaleType == SettingsConstants.PHOTO_VIEWER_SCALE_TYPE_FIT_WIDTH) { // 로컬 이미지이거나 해당 보기 설정이면 화면에서만 회전.
            // instantiateItem is bracketed by startUpdate and finishUpdate as the PagerAdapter
            // contract requires, to reach the fragment at the current pager index.
            adapter.startUpdate(pager);
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, currPhotoPosition);
            adapter.finishUpdate(pager);
            if (fragment != null) {
                fragment.rotateImage();
            }

        } else { // 서버 이미지라면
            String fileId = null;
            if (item instanceof PropStat) {
                String resourceNo = ((PropStat) item).getResourceNoString();
                if (StringUtils.isEmpty(resourceNo)) {
                    return;
                }

                String userIdx = null;
                if (fetcher.isShared(this, position)) {
                    userIdx = fetcher.getOwnerIdx(position);
                } else {
                    userIdx = UserPreferences.getInstance(this).getUserIdx();
                }

                if (StringUtils.isEmpty(userIdx)) {
                    return;
                }

                // Example: resource number 123 for user idx 45 gives the file id 123:45.
                fileId = resourceNo + ":" + userIdx;
                requestImageRotate(fileId);

            } else if (item instanceof MyPhoto) {
                fileId = ((MyPhoto) item).getFileId();
                requestImageRotate(fileId);

            } else if (item instanceof PhotoAlbumImage) {
                fileId = ((PhotoAlbumImage) item).getFileId();
                requestImageRotate(fileId);

            } else if (item instanceof PhotoMomentImage) {
                fileId = ((PhotoMomentImage) item).getFileId();
                requestImageRotate(fileId);

            } else if (item instanceof TogetherDetailContent) {
                fileId = ((TogetherDetailContent) item).getFileId();
                requestImageRotate(fileId);

            } else if (item instanceof TogetherImage) {
                fileId = ((TogetherImage) item).getFileId();
                requestImageRotate(fileId);

            } else {
                return;
            }
            AceHelper.nClick(getClass().getSimpleName(), "pvw", "rotate", null);
        }
    }

    /**
     * Does nothing when the config flag is false. Sends angleOption -90 for the file id; on
     * success the visible page is turned and its cached image dropped so it is not reused, and the
     * caller is told to refresh.
     */
    private void requestImageRotate(String fileId) {
        if (NDriveConfig.isNaver()) {
            showProgress();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("fileId", fileId);
            params.put("angleOption", -90);

            PhotoBO.requestRotateImage(this, params, new HttpListener() {

                @Override
                public void onSuccess(Object result) {
                    hideProgress();

                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, result, BaseNPhotoResult.class)) {
                        setResult(RESULT_OK, new Intent().putExtra("refresh", true));

                        adapter.startUpdate(pager);
                        PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, currPhotoPosition);
                        adapter.finishUpdate(pager);
                        if (fragment != null) {
                            fragment.rotateImage();
                            fragment.removeImageCache();
                            setResult(RESULT_OK, new Intent().putExtra("refresh", true));
                        }

                    } else {
                        showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, result);
                    }
                }

                @Override
                public void onError(int statusCode, InputStream errorStream) {
                    hideProgress();
                    showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, null, statusCode);
                }

                @Override
                public void onCancel() {
                    hideProgress();
                }
            }, true);
        }
    }

    /**
     * Hands the image to the system attach-data chooser; server items are downloaded to a temp
     * file first, device files are passed directly.
     */
    private void doAttachData() {
        hideOptionMenu();

        int position = fetcher.getFetcherItemPosition(currPhotoPosition);
        Object item = fetcher.getItem(position);
        if (item instanceof PropStat) {
            doAttachData((PropStat) item);
        } else if (item instanceof MyPhoto) {
            doAttachData(ModelConverter.toPropStat((MyPhoto) item));
        } else if (item instanceof PhotoAlbumImage) {
            doAttachData(ModelConverter.toPropStat((PhotoAlbumImage) item));
        } else if (item instanceof PhotoMomentImage) {
            doAttachData(ModelConverter.toPropStat((PhotoMomentImage) item));
        } else if (item instanceof TogetherDetailContent) {
            doAttachData(ModelConverter.toPropStat((TogetherDetailContent) item));
        } else if (item instanceof TogetherImage) {
            doAttachData(ModelConverter.toPropStat((TogetherImage) item));
        } else if (item instanceof MediaData) {
            startAttachDataActivity((MediaData) item);
        } else {
            return;
        }
        AceHelper.nClick(getClass().getSimpleName(), "pvw", "setas", null);
    }

    /**
     * An item without an href is only logged; otherwise the chooser opens from onSuccess once the
     * temp file exists.
     */
    private void doAttachData(PropStat item) {
        if (StringUtils.isEmpty(item.getHref())) {
            NLog.e(TAG, "HREF is empty. item=%s", item);
            return;
        }

        showProgress();

        DownloadTempFileActionHelper helper = new DownloadTempFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onSuccess(PropStat item) {
                startAttachDataActivity(item);
            }

            @Override
            public void onError(PropStat item, int errorCode) {
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, null);
                NLog.e(TAG, "onError(%s, %s)", item.getHref(), errorCode);
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
            }
        });
        helper.performAction(item);
    }

    /**
     * Grants read permission on the file URI and also passes the MIME type as an extra; if no app
     * accepts ACTION_ATTACH_DATA a toast is shown.
     */
    private void startAttachDataActivity(PropStat item) {
        if (item != null) {
            File tempFile = TempFileUtils.getFile(this, item.getHref());
            if (tempFile != null) {
                String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(Uri.fromFile(tempFile), mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("mimeType", mimeType);

                NLog.d(TAG, "startAttachDataActivity() intent=%s\nextras=%s", intent, intent.getExtras());
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                    showShortToast(getString(R.string.dialog_message_no_link_app));
                    NLog.e(TAG, ex, ex.toString());
                }
            }
        }
    }

    private void startAttachDataActivity(MediaData item) {
        String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getData()));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        File tempfile = new File(item.getData());

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(Uri.fromFile(tempfile), mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempfile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("mimeType", mimeType);

        NLog.d(TAG, "startAttachDataActivity() intent=%s", intent);
        try {
            startActivity(intent);
        } catch (Exception ex) {
            showShortToast(getString(R.string.dialog_message_no_link_app));
            NLog.e(TAG, ex, ex.toString());
        }
    }

    /**
     * Device files get their info from local EXIF; every other item asks the server.
     */
    private void doInfo() {
        hideOptionMenu();

        int position = fetcher.getFetcherItemPosition(currPhotoPosition);
        Object item = fetcher.getItem(position);
        if (item instanceof MediaData) {
            loadExif((MediaData) item);
        } else {
            requestImageInfo();
        }

        AceHelper.nClick(getClass().getSimpleName(), "pvw", "info", null);
    }

    /**
     * Builds the same ImageGetInfo model the server returns so PhotoInfoActivity can show either;
     * missing EXIF tags stay null, while a read failure shows a toast and opens nothing.
     */
    private void loadExif(MediaData item) {
        String path = item.getData();
        if (!StringUtils.isEmpty(path)) {
            ImageGetInfo info = new ImageGetInfo();
            info.setFilePath(FilenameUtils.getPath(path));
            info.setFileName(FilenameUtils.getName(path));
            info.setFileSize(Long.toString(item.getFileSize()));

            try {
                ExifInterface exifInterface = new ExifInterface(path);
                info.setImageWidth(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                info.setImageHeight(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                info.setMake(exifInterface.getAttribute(ExifInterface.TAG_MAKE));
                info.setModel(exifInterface.getAttribute(ExifInterface.TAG_MODEL));
                info.setOrientation(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
                info.setExposureTime(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
                info.setFNumber(exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER));
                info.setIsoSpeed(exifInterface.getAttribute(ExifInterface.TAG_ISO));
                info.setDateTimeOriginal(exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
                info.setFocalLength(exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
                info.setLatitudeRef(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                info.setLatitude(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                info.setLongitudeRef(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
                info.setLongitude(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                info.setAltitudeRef(exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
                info.setAltitude(exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));

            } catch (Exception e) {
                NLog.d(TAG, "ExifInterface exception", e);
                showShortToast("EXIF read error.");
                return;
            }

            startPhotoInfoActivity(info);
        }
    }

    /**
     * Builds request parameters per item class: each class sends a different catalogType value
     * with its fileId, album images add the fetcher's albumId and together items their groupId,
     * and shared folder items also send their share path and owner.
     */
    private void requestImageInfo() {
        showProgress();

        final int position = fetcher.getFetcherItemPosition(currPhotoPosition);
        final Object item = fetcher.getItem(position);

        HashMap<String, Object> params = new HashMap<String, Object>();

        if (item instanceof PropStat) {
            PropStat propstat = (PropStat) item;
            String resourceNo = propstat.getResourceNoString();
            // Progress is shown before validation, so each early return hides it again.
            if (StringUtils.isEmpty(resourceNo)) {
                hideProgress();
                return;
            }

            String userIdx = null;
            if (fetcher.isShared(this, position)) {
                userIdx = fetcher.getOwnerIdx(position);
                params.put("subPath", fetcher.getSubPath(position));
                params.put("shareNo", fetcher.getShareNo(position));
                params.put("ownerIdx", fetcher.getOwnerIdx(position));
                params.put("ownerId", fetcher.getOwnerId(position));
            } else {
                userIdx = UserPreferences.getInstance(this).getUserIdx();
            }

            if (StringUtils.isEmpty(userIdx)) {
                hideProgress();
                return;
            }

            params.put("fileId", resourceNo + ":" + userIdx);
            params.put("catalogType", "folder");

        } else if (item instanceof MyPhoto) {
            params.put("fileId", ((MyPhoto) item).getFileId());
            params.put("catalogType", "all");

        } else if (item instanceof PhotoAlbumImage) {
            PhotoAlbumImage albumImage = (PhotoAlbumImage) item;
            params.put("albumId", ((AlbumImageItemFetcher) fetcher).getAlbumId());
            params.put("fileId", albumImage.getFileId());
            params.put("catalogType", "my");

        } else if (item instanceof PhotoMomentImage) {
            params.put("fileId", ((PhotoMomentImage) item).getFileId());
            params.put("catalogType", "event");

        } else if (item instanceof TogetherDetailContent) {
            TogetherDetailContent togetherDetailContent = (TogetherDetailContent) item;
            params.put("fileId", togetherDetailContent.getFileId());
            params.put("groupId", togetherDetailContent.getGroupId());
            params.put("catalogType", "sharegroup");

        } else if (item instanceof TogetherImage) {
            TogetherImage togetherImage = (TogetherImage) item;
            params.put("fileId", togetherImage.getFileId());
            params.put("groupId", togetherImage.getGroupId());
            params.put("catalogType", "sharegroup");

        }

        PhotoBO.requestImageInfo(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, result, ImageGetInfo.class)) {
                    // 공유 파일이면 공유 폴더 기준 경로로 변경
                    if (item instanceof PropStat && ((PropStat) item).isShared(PhotoViewerActivity.this)) {
                        // Example: share name Trip and subPath /a/pic.jpg give the file path
                        // /Trip/a/.
                        String shareRootName = StringUtils.prependIfMissing(fetcher.getShareName(), "/");
                        String sharedPath = StringUtils.prependIfMissing(FilenameUtils.getPath(((PropStat) item).getSubPath()), "/");
                        ((ImageGetInfo) result).setFilePath(shareRootName + sharedPath);
                    }

                    startPhotoInfoActivity((ImageGetInfo) result);
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, result);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, null, statusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        }, true);
    }

    /**
     * Opens the info screen without a transition animation.
     */
    private void startPhotoInfoActivity(ImageGetInfo info) {
        Intent intent = new Intent(this, PhotoInfoActivity.class);
        intent.putExtra("info", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, REQCODE_INFO);
    }

    /**
     * Uploads at once when the transfer settings allow the current network; otherwise the
     * mobile-network dialog is shown and the upload starts from its click listener.
     */
    private void checkMobileNetworkForUpload() {
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getApplicationContext());

        if (isTransferNetworkAvailable) {
            doUpload();

        } else {
            SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doUpload();
                }
            });
        }
    }

    /**
     * Uploads only device media, into the upload folder stored in GalleryPreferences, and sets the
     * item's status once the worker completes.
     */
    private void doUpload() {
        if (fetcher == null) {
            finish();
        } else {
            int position = fetcher.getFetcherItemPosition(currPhotoPosition);
            final Object item = fetcher.getItem(position);
            if (item instanceof MediaData) {
                showProgress();

                ArrayList<MediaData> items = new ArrayList<MediaData>();
                items.add((MediaData) item);
                UploadWorker uploadWorker = new UploadWorker(this, items);
                uploadWorker.setMode(2);
                uploadWorker.setDstResource(GalleryPreferences.getInstance(this).getUploadFolderPath());
                uploadWorker.setListener(new BaseWorkerListener() {
                    @Override
                    public void onCompleted() {
                        hideProgress();
                        showShortToast(getString(R.string.dialog_message_upload));
                        ((MediaData) item).setStatus(2);
                    }
                });
                WorkerManager.getInstance().executeWorker(uploadWorker);
                AceHelper.nClick(getClass().getSimpleName(), "pdv", "up", null);
            }
        }
    }

    /**
     * Downloads at once when the transfer settings allow the current network; otherwise the
     * mobile-network dialog is shown and the download starts from its click listener.
     */
    private void checkMobileNetworkForDownload() {
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getApplicationContext());

        if (isTransferNetworkAvailable) {
            doDownload();

        } else {
            SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doDownload();
                }
            });
        }
    }

    /**
     * Folder items go through the file helper; photo-catalog and together items reuse the
     * fetcher's selection instead: all checks are cleared, only the current item is checked, and a
     * DownloadWorker reads that selection from the fetcher, which also drops any selection the
     * list screen had made.
     */
    private void doDownload() {
        if (fetcher == null) {
            finish();
        } else {
            int position = fetcher.getFetcherItemPosition(currPhotoPosition);
            final Object item = fetcher.getItem(position);
            if (item instanceof PropStat) {
                doDownload((PropStat) item);

            } else if (item instanceof MyPhoto) {
                fetcher.clearCheckedItems();
                fetcher.setChecked(position, true);
                DownloadWorker<?> worker = new DownloadWorker<>(this, fetcher);
                WorkerManager.getInstance().executeWorker(worker);
                showShortToast(getString(R.string.dialog_message_download));

            } else if (item instanceof PhotoAlbumImage) {
                fetcher.clearCheckedItems();
                fetcher.setChecked(position, true);
                DownloadWorker<?> worker = new DownloadWorker<>(this, fetcher);
                WorkerManager.getInstance().executeWorker(worker);
                showShortToast(getString(R.string.dialog_message_download));

            } else if (item instanceof PhotoMomentImage) {
                fetcher.clearCheckedItems();
                fetcher.setChecked(position, true);
                DownloadWorker<?> worker = new DownloadWorker<>(this, fetcher);
                WorkerManager.getInstance().executeWorker(worker);
                showShortToast(getString(R.string.dialog_message_download));

            } else if (item instanceof TogetherDetailContent) {
                fetcher.clearCheckedItems();
                fetcher.setChecked(position, true);
                DownloadWorker<?> worker = new DownloadWorker<>(this, fetcher);
                WorkerManager.getInstance().executeWorker(worker);
                showShortToast(getString(R.string.dialog_message_download));

            } else if (item instanceof TogetherImage) {
                fetcher.clearCheckedItems();
                fetcher.setChecked(position, true);
                DownloadWorker<?> worker = new DownloadWorker<>(this, fetcher);
                WorkerManager.getInstance().executeWorker(worker);
                showShortToast(getString(R.string.dialog_message_download));

            } else {
                return;
            }
            AceHelper.nClick(getClass().getSimpleName(), "pvw", "down", null);
        }
    }

    /**
     * Does nothing without the user's download permission; the completion toast appears only when
     * no error occurred.
     */
    private void doDownload(final PropStat item) {
        if (item != null && UserPreferences.getInstance(this).hasDownloadAuth()) {
            if (StringUtils.isEmpty(item.getHref())) {
                NLog.e(TAG, "HREF is empty. item=%s", item);
                return;
            }

            showProgress();

            DownloadFileActionHelper helper = new DownloadFileActionHelper(this);
            helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                @Override
                public void onSuccess(PropStat result) {
                    // no op
                }

                @Override
                public void onError(PropStat result, int errorCode) {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, null);
                    NLog.e(TAG, "onError(%s, %s)", result.getHref(), errorCode);
                }

                @Override
                public void onComplete(int successCount, int errorCount) {
                    hideProgress();

                    if (errorCount == 0) {
                        showShortToast(getString(R.string.dialog_message_download));
                    }
                }
            });
            helper.performAction(item);
        }
    }

    /**
     * Needs the user's share agreement first. Otherwise the current item's file id is collected,
     * composed as resourceNo:userIdx for folder items as in doRotate, and the album picker opens
     * with no animation.
     */
    private void doAddAlbum() {
        ArrayList<String> ids = new ArrayList<String>();

        if (!UserPreferences.getInstance(this).isShareAgree()) {
            startShareAgreementActivity();

        } else {
            hideOptionMenu();

            int position = fetcher.getFetcherItemPosition(currPhotoPosition);
            Object item = fetcher.getItem(position);
            if (item instanceof PropStat) {
                String resourceNo = ((PropStat) item).getResourceNoString();
                if (StringUtils.isEmpty(resourceNo)) {
                    return;
                }

                ((PropStat) item).getOwnerIdx();

                String userIdx = null;
                if (fetcher.isShared(this, position)) {
                    userIdx = fetcher.getOwnerIdx(position);
                } else {
                    userIdx = UserPreferences.getInstance(this).getUserIdx();
                }

                if (StringUtils.isEmpty(userIdx)) {
                    return;
                }

                ids.add(resourceNo + ":" + userIdx);

            } else if (item instanceof MyPhoto) {
                MyPhoto photo = (MyPhoto) item;
                ids.add(photo.getFileId());

            } else if (item instanceof PhotoAlbumImage) {
                ids.add(((PhotoAlbumImage) item).getFileId());

            } else if (item instanceof PhotoMomentImage) {
                ids.add(((PhotoMomentImage) item).getFileId());

            } else if (item instanceof TogetherDetailContent) {
                ids.add(((TogetherDetailContent) item).getFileId());

            } else if (item instanceof TogetherImage) {
                ids.add(((TogetherImage) item).getFileId());

            } else {
                return;
            }

            int itentFlag = Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            AlbumAddImageActivity.startActivity(this,itentFlag, ids);
        }
    }

    /**
     * Passes only the current item's resource number to the together photo-add flow; the other
     * parameters are left at zero, empty or null.
     */
    private void doShareTogether() {
        int position = fetcher.getFetcherItemPosition(currPhotoPosition);

        long resourceNo = fetcher.getResourceNo(position);

        ArrayList<Long> imageList = new ArrayList<>();
        imageList.add(resourceNo);
        PhotoAddManager.getInstance().setPhotoAddParam(0, "", null, imageList, null, null);

        PhotoAddManager.startPhotoAddActivity(this);
    }

    /**
     * With no comments yet the comment screen opens in write mode; its result updates the count in
     * onActivityResult.
     */
    private void doComment() {
        int position = fetcher.getFetcherItemPosition(currPhotoPosition);
        Object item = fetcher.getItem(position);
        if (item instanceof TogetherImage) {
            int groupId = ((TogetherImage) item).getGroupId();
            long contentId = ((TogetherImage) item).getContentId();
            if (((TogetherImage) item).getCommentCount() > 0) {
                TogetherCommentActivity.startActivity(this, groupId, contentId);
            } else {
                TogetherCommentActivity.startActivity(this, groupId, contentId, "write");
            }

        } else if (item instanceof TogetherDetailContent) {
            int groupId = ((TogetherDetailContent) item).getGroupId();
            long contentId = ((TogetherDetailContent) item).getContentId();
            if (((TogetherDetailContent) item).getCommentsTotalCount() > 0) {
                TogetherCommentActivity.startActivity(this, groupId, contentId);
            } else {
                TogetherCommentActivity.startActivity(this, groupId, contentId, "write");
            }

        } else {
            return;
        }
        AceHelper.nClick(getClass().getSimpleName(), "pvw", "comment", null);
    }

    @Override
    public void onBackPressed() {
        if (optionMenu.getVisibility() == View.VISIBLE) {
            hideOptionMenu();
        } else {
            super.onBackPressed();
        }
    }


    // 클라우드 저장 다이얼로그. 저장 위치 변경 버튼으로 폴더를 선택한다.
    public void showNdriveSaveDialog(){
        // Resets the save target to the root of the user's own storage each time the dialog opens;
        // folderChangeResult may replace it while the dialog is still open.
        itemType = null;
        savePath = "/";
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ndrive_save_dialog,(ViewGroup) findViewById(R.id.layout_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        RelativeLayout folderChangeBtn = (RelativeLayout)layout.findViewById(R.id.icon_change_layout);
        ImageView closeBtn         = (ImageView)layout.findViewById(R.id.popup_close_btn);
        Button    saveConfirm      = (Button)layout.findViewById(R.id.save_confirm);
        // Kept in a field so folderChangeResult can update the shown folder name after the folder
        // picker returns.
        folderPosition      = (TextView) layout.findViewById(R.id.folder_position);
        folderPosition.setText(NFileUtils.getLastPath(getApplicationContext(),""));

        saveConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
                 public void onClick(View v) {
                ndriveSave();
                alertDialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
            alertDialog.dismiss();
        }
        });

        folderChangeBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                doFolderChange();
            }
        });
    }

    /*
  * show dialog not enough space
  * */
    public void showSpaceShortageDialog(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.space_shortage_dialog,(ViewGroup) findViewById(R.id.layout_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button spaceAddBtn = (Button) layout.findViewById(R.id.space_add_btn);
        ImageView closeBtn = (ImageView) layout.findViewById(R.id.popup_close_btn);
        TextView spaceShortageText = (TextView) layout.findViewById(R.id.space_shortage_text);
        TextView oneTBAddText = (TextView) layout.findViewById(R.id.one_tb_add_description);

        spaceShortageText.setText(Html.fromHtml(getString(R.string.together_space_add_description)));
        oneTBAddText.setText(Html.fromHtml(getString(R.string.together_space_add_description2)));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        spaceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpaceUtils.openUpgradeSpaceUrl(getApplicationContext());
                alertDialog.dismiss();
            }
        });
    }

    /*
   * show dialog not enough space for 1TB user
   * */
    public void showSpaceShortageDialogFor1TBUser(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.space_shortage_dialog_for_1tb_user,(ViewGroup) findViewById(R.id.layout_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button spaceAddBtn = (Button) layout.findViewById(R.id.space_add_btn);
        ImageView closeBtn = (ImageView) layout.findViewById(R.id.popup_close_btn);
        TextView spaceShortageText = (TextView) layout.findViewById(R.id.space_shortage_text);
        spaceShortageText.setText(Html.fromHtml(getString(R.string.together_space_add_description)));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        spaceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void doSaveNDrive(){
        showNdriveSaveDialog();
    }


    /**
     * Copies the current together item into the user's cloud storage. The source is
     * G:ownerId:ownerIdx:groupId:contentId built from the viewer's owner fields; the target is
     * savePath, composed as ownerId:ownerIdx:shareNo:path when a shared folder was picked.
     */
    public void ndriveSave(){
        int position = fetcher.getFetcherItemPosition(currPhotoPosition);
        Object item = fetcher.getItem(position);
        int groupId;
        long contentId;
        if (item instanceof TogetherImage) {
            groupId = ((TogetherImage) item).getGroupId();
            contentId = ((TogetherImage) item).getContentId();
        } else if (item instanceof TogetherDetailContent) {
            groupId = ((TogetherDetailContent) item).getGroupId();
            contentId = ((TogetherDetailContent) item).getContentId();
        } else {
            return;
        }

        String source = makeSourceParamParttern(fetchOwnerId, fetchOwnerIdx, groupId, contentId);

        // itemType stays null for the user's own folders, so savePath is then sent as a plain
        // path; the composed value is written back into savePath.
        if(itemType != null){
            savePath = makeTargetParamParttern(shareNo,ownerId,ownerIdx,savePath);
        }

        requestCopyMyCloud(source, savePath, null, null);
    }

    /**
     * Share details of the folder chosen in FindFolderActivity; they are read only when itemType
     * is non-null.
     */
    long shareNo   ;
    String ownerId   ;
    String ownerIdx  ;
    String savePath = "/" ;
    // 공유일 경우에 생성하는 타겟 패턴
    public  String makeTargetParamParttern(long shareNo, String ownerId,
                                       String ownerIdx, String target) {
        StringBuilder resultParttern = new StringBuilder();

        resultParttern.append(ownerId).append(":")
                .append(ownerIdx).append(":").append(shareNo).append(":")
                .append(target);
        return resultParttern.toString();
    }

    /**
     * [Description]저장할 공유폴더 선택 세팅
     */
    ItemFetchManager.ItemType itemType = null;
    TextView folderPosition;
    /*
     * folder change
     * */
    private void doFolderChange(){
        Intent intent = new Intent(this, FindFolderActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FIND_FOLDER);
    }

    /**
     * Reads the picked folder and its share info. The label shows the share name when a shared
     * folder's root was picked, otherwise the last path segment; a result without a share number
     * or owner idx is treated as a plain own-storage path by clearing itemType.
     */
    private void folderChangeResult(int requestCode, int resultCode, Intent data){
        if ( resultCode == RESULT_OK && data != null) {
            itemType = (ItemFetchManager.ItemType) data.getSerializableExtra("item_type");
            savePath = data.getStringExtra("fetch_path");
            String share_name = data.getStringExtra("share_name");
            shareNo         = data.getLongExtra("share_no", 0);
            ownerId         = data.getStringExtra("owner_id");
            ownerIdx        = data.getStringExtra("owner_idx");
            if (itemType == ItemFetchManager.ItemType.MY_ONLY_FOLDER) {
                folderPosition.setText(NFileUtils.getLastPath(getApplicationContext(),savePath));
            } else {
                if ("/".equals(savePath)) {
                    folderPosition.setText(share_name);
                } else {
                    folderPosition.setText(NFileUtils.getLastPath(getApplicationContext(),savePath));
                }
            }

            if (shareNo == 0 || ownerIdx == null) {
                itemType = null;
            }
        }
    }
    // source파라미터 생성
    public  String makeSourceParamParttern(String userId, String userIdx,
                                       int groupId, long ContentId) {
        StringBuilder resultParttern = new StringBuilder();

        resultParttern.append("G").append(":").append(userId).append(":")
                .append(userIdx).append(":").append(groupId).append(":")
                .append(ContentId);
        return resultParttern.toString();
    }

    /**
     * Last copy source sent, kept so the duplicate-name dialog can retry the same copy with
     * overwrite or skip flags.
     */
    String preSource;
    /**
     * Sends one source to the copy API through the XML converter. Success shows a toast; the
     * over-quota result code opens the shortage dialog matching paid or unpaid users; other result
     * codes and HTTP errors open the error dialog.
     */
    public void requestCopyMyCloud(String source, String target, String overwriteYN, String protectYN) {
        TogetherNphotoApiClient client = new TogetherNphotoApiClient(this, TogetherNphotoApis.class);
        client.changeConvert(new SimpleXMLConverter());
        ArrayList<String> list = new ArrayList<String>();
        list.add(source);
        client.requestCopyMyCloud(list, target, overwriteYN, protectYN, new retrofit.Callback<BaseNPhotoResult>() {
            @Override
            public void success(BaseNPhotoResult baseNPhotoResult, Response response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, baseNPhotoResult, BaseNPhotoResult.class)) {
                    showShortToast(R.string.together_ndrive_save_complete);
                } else if (baseNPhotoResult.getResultCode() == ApiResultCode.OVER_UPLOAD_QUOTA_COPY_MY_CLOUD) {
                    if (UserPreferences.getInstance(getApplicationContext()).isPaidUser()){
                        showSpaceShortageDialogFor1TBUser();
                    } else {
                        showSpaceShortageDialog();
                    }

                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, baseNPhotoResult.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A socket timeout shows the same completion toast as success, while a response
                // with a status shows that status in the error dialog.
                if (error.getCause() instanceof SocketTimeoutException) {
                    showShortToast(R.string.together_ndrive_save_complete);
                } else if (error.getResponse() != null) {
                    showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, null, error.getResponse().getStatus());
                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, -2000, null);
                }
            }
        });
        // Recorded after the request is queued; the retry from onDialogClick reads it.
        preSource = source;
    }
}
