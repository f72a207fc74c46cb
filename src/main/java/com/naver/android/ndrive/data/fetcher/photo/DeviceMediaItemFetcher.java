/*
 * Holds media taken from the device instead of a server. Both fetch methods do nothing, so this
 * class never loads items itself.
 */
package com.naver.android.ndrive.data.fetcher.photo;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.utils.NFileUtils;

import org.apache.commons.io.FilenameUtils;

public class DeviceMediaItemFetcher extends BaseItemFetcher<MediaData> {

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        // Nothing
    }

    @Override
    protected void fetchList(final BaseActivity activity, final int startnum) {
        // Nothing
    }

    @Override
    protected void addPhotoItem(int position, MediaData media) {
        // Null media and negative positions are ignored, and only files whose extension NFileUtils
        // accepts as a supported image become photo items.
        if (media == null || position < 0) {
            return;
        }

        String ext = FilenameUtils.getExtension(media.getData());
        if (NFileUtils.isNPhotoSupportedImage(ext)) {
            // Any earlier entry for the same media is cleared before it is stored at the new
            // position.
            removePhotoItem(media);
            photoItems.put(position, media);
        }
    }

    @Override
    public long getResourceNo(int position) {
        return -1;
    }

    @Override
    public String getResourceType(int position) {
        return null;
    }

    @Override
    public String getOwnerIdx(int position) {
        return ownerIdx;
    }

    @Override
    public String getThumbnailUrl(Context context, int position, String type) {
        return null;
    }

    @Override
    public String getHref(int position) {
        MediaData item = getItem(position);
        // The href is the media's data string, the same value whose extension addPhotoItem checks.
        return item == null ? null : item.getData();
    }
}
