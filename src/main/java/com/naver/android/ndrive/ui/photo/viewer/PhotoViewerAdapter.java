/*
 * Feeds a swipeable photo pager with one PhotoViewerFragment per item of a BaseItemFetcher. Each
 * item becomes fragment arguments: the image URL, its MIME type, any cached file path and, for
 * remote items, three thumbnail URLs. setItemFetcher swaps the source and calls
 * notifyDataSetChanged, which records the fetcher's count. getCount compares that record with the
 * live count and re-notifies when they drift apart. getItem dispatches on the item's runtime type
 * to a matching setPhotoArgs overload, where the photo scale setting chooses between a resized
 * thumbnail and the full download.
 */
package com.naver.android.ndrive.ui.photo.viewer;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.webkit.MimeTypeMap;

import com.naver.android.base.image.ImageCache;
import com.naver.android.base.image.ImageCacheManager;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.ActivityUtils;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImage;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.data.model.together.TogetherImage;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.nhncorp.nelo2.android.NeloLog;

import org.apache.commons.io.FilenameUtils;

public class PhotoViewerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = PhotoViewerAdapter.class.getSimpleName();

    private NDriveBaseActivity activity;
    private BaseItemFetcher<?> fetcher;
    /**
     * The shared image cache from the manager singleton, used only to look up on-disk copies by
     * URL string.
     */
    private ImageCache cache;
    /**
     * The fetcher count at the last successful notify. getCount uses it to spot items added or
     * removed without a notify.
     */
    private int lastFetcherCount;

    public PhotoViewerAdapter(NDriveBaseActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        this.cache = ImageCacheManager.getInstance().getImageCache();
    }

    public void setItemFetcher(BaseItemFetcher<?> fetcher) {
        this.fetcher = fetcher;
        notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    @Override
    public void notifyDataSetChanged() {
        // Notifying while the activity is finishing or destroyed is skipped, and lastFetcherCount
        // is then left unchanged.
        if (ActivityUtils.isFinishingOrDestroyed(activity) ){
            NLog.e(TAG, "notifyDataSetChanged() Activity is finishing or destroyed.");
        } else {
            // A null fetcher counts as empty, so getCount returns 0 and no pages are built.
            if (fetcher == null) {
                lastFetcherCount = 0;
            } else {
                lastFetcherCount = fetcher.getPhotoItemCount();
            }
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int currFetcherCount = 0;
        if (fetcher != null) {
            currFetcherCount = fetcher.getPhotoItemCount();
        }
        // Example: the last notify recorded 20 and the fetcher now reports 23. The mismatch is
        // logged both locally and to the remote log, the adapter re-notifies so the stored count
        // becomes 23, and 23 is returned.
        if (lastFetcherCount != currFetcherCount) {
            NLog.e(TAG, "Count is different. was=%s, is=%s", lastFetcherCount, currFetcherCount);
            NeloLog.error(TAG, String.format("Count is different. was=%s, is=%s", lastFetcherCount, currFetcherCount));
            notifyDataSetChanged();
        }
        return currFetcherCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every old page as gone makes the pager recreate all fragments after each
        // notify, so no page keeps an item from before the list changed.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        NLog.d(TAG, "getItem() position=%s", position);
        PhotoViewerFragment fragment = null;
        // With no fetcher, or a position at or beyond the current count, no fragment is made and
        // null is returned.
        if (fetcher != null && position < getCount()) {
            Bundle args = new Bundle();
            setArguments(args, fetcher.getPhotoItemValue(position));
            fragment = new PhotoViewerFragment();
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * An item of any other type is only logged and leaves args empty, yet getItem still creates a
     * fragment with that empty bundle.
     */
    private void setArguments(Bundle args, Object item) {
        if (item instanceof PropStat) {
            setPhotoArgs(args, (PropStat) item);
        } else if (item instanceof MyPhoto) {
            setPhotoArgs(args, (MyPhoto) item);
        } else if (item instanceof PhotoAlbumImage) {
            setPhotoArgs(args, (PhotoAlbumImage) item);
        } else if (item instanceof PhotoMomentImage) {
            setPhotoArgs(args, (PhotoMomentImage) item);
        } else if (item instanceof TogetherImage) {
            setPhotoArgs(args, (TogetherImage) item);
        } else if (item instanceof TogetherDetailContent) {
            setPhotoArgs(args, (TogetherDetailContent) item);
        } else if (item instanceof MediaData) {
            setPhotoArgs(args, (MediaData) item);
        } else {
            NLog.e(TAG, "ITEM is %s", item);
        }
    }

    /**
     * Scale type 501 selects a resized thumbnail via the "m1280_1280_2" spec, typed as JPEG. Any
     * other value loads the full file, typed from its own extension. The same URL string is the
     * disk cache key, so photo_file_path corresponds to that exact URL.
     */
    private void setPhotoArgs(Bundle args, PropStat item) {
        Uri photoUrl;
        String photoMimeType;
        int scaleType = SettingsPreferences.getInstance(activity).getPhotoViewerScaleType();
        if (scaleType == 501) {
            photoUrl = DriveURLs.getThumbnailUrl(activity, item, "m1280_1280_2");
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        } else {
            photoUrl = DriveURLs.getDownloadUrl(activity, item);
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(item.getExtension());
        }
        args.putString("photo_url", photoUrl.toString());
        args.putString("photo_mime_type", photoMimeType);
        args.putString("photo_file_path", cache.getFilePathFromDiskCache(photoUrl.toString()));

        setThumbnailArgs(args, ModelConverter.toPropStat(item));
    }

    /**
     * The item is first converted to a PropStat. Unlike the PropStat overload, the thumbnail comes
     * from getNPhotoThumbnailUrl and the full file from getMyNDriveDownloadUrl using the href,
     * whose extension also gives the MIME type.
     */
    private void setPhotoArgs(Bundle args, MyPhoto item) {
        PropStat propstat = ModelConverter.toPropStat(item);
        Uri photoUrl;
        String photoMimeType;
        int scaleType = SettingsPreferences.getInstance(activity).getPhotoViewerScaleType();
        if (scaleType == 501) {
            photoUrl = DriveURLs.getNPhotoThumbnailUrl(activity, propstat, "m1280_1280_2");
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        } else {
            photoUrl = DriveURLs.getMyNDriveDownloadUrl(activity, propstat.getHref());
            // MimeTypeMap returns null for an extension it doesn't know, so photo_mime_type can be
            // null here.
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(propstat.getHref()));
        }
        args.putString("photo_url", photoUrl.toString());
        args.putString("photo_mime_type", photoMimeType);
        args.putString("photo_file_path", cache.getFilePathFromDiskCache(photoUrl.toString()));

        setThumbnailArgs(args, ModelConverter.toPropStat(item));
    }

    /**
     * Follows the same steps as the MyPhoto overload, applied to an album image.
     */
    private void setPhotoArgs(Bundle args, PhotoAlbumImage item) {
        PropStat propstat = ModelConverter.toPropStat(item);
        Uri photoUrl;
        String photoMimeType;
        int scaleType = SettingsPreferences.getInstance(activity).getPhotoViewerScaleType();
        if (scaleType == 501) {
            photoUrl = DriveURLs.getNPhotoThumbnailUrl(activity, propstat, "m1280_1280_2");
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        } else {
            photoUrl = DriveURLs.getMyNDriveDownloadUrl(activity, propstat.getHref());
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(propstat.getHref()));
        }
        args.putString("photo_url", photoUrl.toString());
        args.putString("photo_mime_type", photoMimeType);
        args.putString("photo_file_path", cache.getFilePathFromDiskCache(photoUrl.toString()));

        setThumbnailArgs(args, ModelConverter.toPropStat(item));
    }

    /**
     * Follows the same steps as the MyPhoto overload, applied to a moment image.
     */
    private void setPhotoArgs(Bundle args, PhotoMomentImage item) {
        PropStat propstat = ModelConverter.toPropStat(item);
        Uri photoUrl;
        String photoMimeType;
        int scaleType = SettingsPreferences.getInstance(activity).getPhotoViewerScaleType();
        if (scaleType == 501) {
            photoUrl = DriveURLs.getNPhotoThumbnailUrl(activity, propstat, "m1280_1280_2");
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        } else {
            photoUrl = DriveURLs.getMyNDriveDownloadUrl(activity, propstat.getHref());
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(propstat.getHref()));
        }
        args.putString("photo_url", photoUrl.toString());
        args.putString("photo_mime_type", photoMimeType);
        args.putString("photo_file_path", cache.getFilePathFromDiskCache(photoUrl.toString()));

        setThumbnailArgs(args, ModelConverter.toPropStat(item));
    }

    /**
     * Like the MyPhoto overload, except that the full-size URL comes from getDownloadUrl on the
     * converted PropStat rather than from its href.
     */
    private void setPhotoArgs(Bundle args, TogetherImage item) {
        PropStat propstat = ModelConverter.toPropStat(item);
        Uri photoUrl;
        String photoMimeType;
        int scaleType = SettingsPreferences.getInstance(activity).getPhotoViewerScaleType();
        if (scaleType == 501) {
            photoUrl = DriveURLs.getNPhotoThumbnailUrl(activity, propstat, "m1280_1280_2");
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        } else {
            photoUrl = DriveURLs.getDownloadUrl(activity, propstat);
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(propstat.getHref()));
        }
        args.putString("photo_url", photoUrl.toString());
        args.putString("photo_mime_type", photoMimeType);
        args.putString("photo_file_path", cache.getFilePathFromDiskCache(photoUrl.toString()));

        setThumbnailArgs(args, ModelConverter.toPropStat(item));
    }

    /**
     * Follows the same steps as the TogetherImage overload, applied to a detail content item.
     */
    private void setPhotoArgs(Bundle args, TogetherDetailContent item) {
        PropStat propstat = ModelConverter.toPropStat(item);
        Uri photoUrl;
        String photoMimeType;
        int scaleType = SettingsPreferences.getInstance(activity).getPhotoViewerScaleType();
        if (scaleType == 501) {
            photoUrl = DriveURLs.getNPhotoThumbnailUrl(activity, propstat, "m1280_1280_2");
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        } else {
            photoUrl = DriveURLs.getDownloadUrl(activity, propstat);
            photoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(propstat.getHref()));
        }
        args.putString("photo_url", photoUrl.toString());
        args.putString("photo_mime_type", photoMimeType);
        args.putString("photo_file_path", cache.getFilePathFromDiskCache(photoUrl.toString()));

        setThumbnailArgs(args, ModelConverter.toPropStat(item));
    }

    /**
     * The getData string serves both as the file path and as the source of the extension for the
     * MIME type. photo_url is left null and no thumbnail URLs are added.
     */
    private void setPhotoArgs(Bundle args, MediaData item) {
        args.putString("photo_url", null);
        args.putString("photo_mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(item.getData())));
        args.putString("photo_file_path", item.getData());
    }

    /**
     * Adds three thumbnail URL strings under keys suffixed 200, 400 and 600, each built from a
     * spec passed unchanged to getThumbnailUrl. It is called by every overload except the
     * MediaData one.
     */
    private void setThumbnailArgs(Bundle args, PropStat item) {
        args.putString("thumbnail_200", DriveURLs.getThumbnailUrl(activity, item, "f200_200").toString());
        args.putString("thumbnail_400", DriveURLs.getThumbnailUrl(activity, item, "f400_400").toString());
        args.putString("thumbnail_600", DriveURLs.getThumbnailUrl(activity, item, "f600_600").toString());
    }
}
