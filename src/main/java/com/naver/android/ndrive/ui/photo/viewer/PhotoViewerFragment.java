/*
 * Shows one photo in a zoomable, tiled image view inside the photo viewer screen. Each time the
 * fragment starts, it reads the photo's URL, local file path, MIME type and three thumbnail keys
 * from its arguments. It then opens the local file directly, or downloads the URL through an HTTP
 * worker whose response processor stores the image in the shared image cache, and shows the
 * resulting cached file. The loading spinner is hidden when the view reports a loaded tile, or
 * when the download fails or is cancelled. The same string keys are used for arguments and for
 * saved instance state, and onDestroy cancels a pending download.
 */
package com.naver.android.ndrive.ui.photo.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.naver.android.base.image.ImageCache;
import com.naver.android.base.image.ImageCacheManager;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.ImageCacheResponseProcessor;
import com.naver.android.ndrive.core.NDriveBaseFragment;
import com.naver.android.ndrive.prefs.GlideCachePreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.widget.subscaleview.SubsamplingScaleImageView;
import com.nhn.android.works.drive.R;

import java.io.InputStream;

/**
 * 사진상세보기에서 이미지 하나를 표시하기 위한 Fragment
 */
public class PhotoViewerFragment extends NDriveBaseFragment {
    private static final String TAG = PhotoViewerFragment.class.getSimpleName();
    private String photoUrl;
    private String photoMimeType;
    private String photoFilePath;
    private String thumbnail200;
    private String thumbnail400;
    private String thumbnail600;

    private ProgressBar loading;
    private SubsamplingScaleImageView imageView;

    /**
     * Taken from the shared cache manager when the fragment is constructed; it is used both to
     * find a restored URL's file on disk and as the store the download writes into.
     */
    private ImageCache cache = ImageCacheManager.getInstance().getImageCache();

    /**
     * Kept so onDestroy can cancel an unfinished download; each call to downloadPhoto replaces it
     * with a new worker.
     */
    private HttpWorker worker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);

        loading = view.findViewById(R.id.loading);
        imageView = view.findViewById(R.id.photo_view);
        // -1: orientation from EXIF
        imageView.setOrientation(-1);
        // Taps are forwarded only when the host activity is a PhotoViewerActivity; under any other
        // host they are ignored.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if(activity instanceof PhotoViewerActivity) {
                    ((PhotoViewerActivity) activity).onClick(v);
                }
            }
        });
        // The download success path never hides the spinner itself, so this callback, fired after
        // setImageFile, is what removes it.
        imageView.setOnTileLoadListener(new SubsamplingScaleImageView.OnTileLoadListener() {
            @Override
            public void onTileLoad() {
                hideLoading();
            }
        });

        // Each field is restored only while it is still empty, so values already set on this
        // instance win; a restored non-empty URL also looks up its file path in the disk cache
        // instead of using the saved path.
        if(savedInstanceState != null) {
            if(StringUtils.isEmpty(photoUrl) && savedInstanceState.containsKey("photo_url")) {
                photoUrl = savedInstanceState.getString("photo_url");
                if (StringUtils.isNotEmpty(photoUrl)) {
                    photoFilePath = cache.getFilePathFromDiskCache(photoUrl);
                }
                NLog.d(TAG, "SAVED photoUrl=%s", photoUrl);
            }
            // The saved file path is used only when no URL was restored and the disk-cache lookup
            // left the path empty.
            if(StringUtils.isEmpty(photoUrl) && StringUtils.isEmpty(photoFilePath)&& savedInstanceState.containsKey("photo_file_path")) {
                photoFilePath = savedInstanceState.getString("photo_file_path");
                NLog.d(TAG, "SAVED photoFilePath=%s", photoFilePath);
            }
            if(StringUtils.isEmpty(photoMimeType) && savedInstanceState.containsKey("photo_mime_type")) {
                photoMimeType = savedInstanceState.getString("photo_mime_type");
            }
            if(StringUtils.isEmpty(thumbnail200) && savedInstanceState.containsKey("thumbnail_200")) {
                thumbnail200 = savedInstanceState.getString("thumbnail_200");
            }
            if(StringUtils.isEmpty(thumbnail400) && savedInstanceState.containsKey("thumbnail_400")) {
                thumbnail400 = savedInstanceState.getString("thumbnail_400");
            }
            if(StringUtils.isEmpty(thumbnail600) && savedInstanceState.containsKey("thumbnail_600")) {
                thumbnail600 = savedInstanceState.getString("thumbnail_600");
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("photo_url", photoUrl);
        outState.putString("photo_file_path", photoFilePath);
        outState.putString("photo_mime_type", photoMimeType);
        outState.putString("thumbnail_200", thumbnail200);
        outState.putString("thumbnail_400", thumbnail400);
        outState.putString("thumbnail_600", thumbnail600);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Arguments are read on every start and overwrite anything restored above; a missing key
        // yields null, which can clear a restored value.
        Bundle args = getArguments();
        if(args != null) {
            photoUrl = args.getString("photo_url");
            photoFilePath = args.getString("photo_file_path");
            photoMimeType = args.getString("photo_mime_type");
            thumbnail200 = args.getString("thumbnail_200");
            thumbnail400 = args.getString("thumbnail_400");
            thumbnail600 = args.getString("thumbnail_600");
        }

        // A stored scale setting of 502 selects minimum scale type 4; every other value selects 1.
        if(SettingsPreferences.getInstance(getActivity()).getPhotoViewerScaleType() == 502) {
            imageView.setMinimumScaleType(4);
        }
        else {
            imageView.setMinimumScaleType(1);
        }

        // Orientation is reset to the EXIF-based value on every start, replacing any angle set
        // earlier through rotateImage.
        imageView.setOrientation(-1);

        // image download, disk cache

        showLoading();

        // A local file path takes priority over the URL; with neither, only an error is logged and
        // the spinner shown just above stays visible.
        if(StringUtils.isNotEmpty(photoFilePath)) {
            imageView.setImageFile(photoFilePath, photoMimeType);
        }
        else if(StringUtils.isNotEmpty(photoUrl)) {
            downloadPhoto();
        }
        else {
            NLog.e(TAG, "Photo URL & File path is null.");
        }
    }

    private void showLoading() {
        if(loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if(loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    private void downloadPhoto() {
        showLoading();

        worker = HttpWorker.createWorker();
        worker.setUrl(photoUrl);
        // The processor writes the response into the cache under photoUrl, which is why onSuccess
        // can look the file up with the same key.
        worker.setResponseProcessor(new ImageCacheResponseProcessor(cache, photoUrl));
        worker.addListener(new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                // onDestroy nulls photoUrl, so a callback arriving after destruction does nothing.
                if (!StringUtils.isEmpty(photoUrl)) {
                    ImageCache cache = ImageCacheManager.getInstance().getImageCache();
                    // Overwrites photoFilePath, so a later save of instance state stores the
                    // downloaded file's path.
                    photoFilePath = cache.getFilePathFromDiskCache(photoUrl);
                    NLog.d(TAG, "DOWNLOAD photoUrl=%s", photoUrl);
                    NLog.d(TAG, "DOWNLOAD photoFilePath=%s", photoFilePath);

                    if (PhotoViewerFragment.this.imageView != null) {
                        PhotoViewerFragment.this.imageView.setImageFile(photoFilePath, photoMimeType);
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                hideLoading();
                // The HTTP status code is passed on so the error dialog can describe the failure
                // for the NDRIVE server type.
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
        WorkerManager.getInstance().executeWorker(worker);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the URL, path and MIME type are cleared; the thumbnail keys are kept.
        photoUrl = null;
        photoFilePath = null;
        photoMimeType = null;

        if(worker != null) worker.cancel();
    }

    public void rotateImage() {
        if(imageView != null) {
            // Adding 270 modulo 360 steps the angle back by 90 degrees: 0 becomes 270, 90 becomes
            // 0, 270 becomes 180.
            imageView.setOrientation((imageView.getAppliedOrientation() + 270) % 360);
        }
    }

    /**
     * Evicts the full-size image from the shared cache and marks the URL and each non-empty
     * thumbnail key as modified in the Glide cache preferences; empty keys are skipped.
     */
    public void removeImageCache() {
        if(StringUtils.isNotEmpty(photoUrl)) {
            ImageCacheManager.getInstance().removeCache(photoUrl);
            GlideCachePreferences.getInstance(getContext()).setModifyGlideCache(photoUrl);
        }

        if(StringUtils.isNotEmpty(thumbnail200)) {
            GlideCachePreferences.getInstance(getContext()).setModifyGlideCache(thumbnail200);
        }

        if(StringUtils.isNotEmpty(thumbnail400)) {
            GlideCachePreferences.getInstance(getContext()).setModifyGlideCache(thumbnail400);
        }

        if(StringUtils.isNotEmpty(thumbnail600)) {
            GlideCachePreferences.getInstance(getContext()).setModifyGlideCache(thumbnail600);
        }

        // The cached file was just evicted, so the stored path is cleared rather than left
        // pointing at it.
        photoFilePath = null;
    }
}// end of PhotoViewerFragment
