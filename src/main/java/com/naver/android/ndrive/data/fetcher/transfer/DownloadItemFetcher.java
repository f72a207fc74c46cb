/*
 * Holds download entries as MediaData without any server request, because both fetch hooks are
 * empty. Only added entries whose path extension NFileUtils accepts as a supported image are also
 * kept in the photo map, and getHref exposes that same path.
 */
package com.naver.android.ndrive.data.fetcher.transfer;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.utils.NFileUtils;

import org.apache.commons.io.FilenameUtils;

public class DownloadItemFetcher extends BaseItemFetcher<MediaData> {

    @Override
    protected void fetchCount(BaseActivity activity, int startnum) {

    }

    @Override
    protected void fetchList(BaseActivity activity, int startnum) {

    }

    @Override
    protected void addPhotoItem(int position, MediaData item) {
        // The extension is read from getData, the same value getHref returns. A path without an
        // extension gives FilenameUtils' empty extension to test.
        if (item != null) {
            String ext = FilenameUtils.getExtension(item.getData());
            if (NFileUtils.isNPhotoSupportedImage(ext)) {
                removePhotoItem(item);
                photoItems.put(position, item);
            }
        }
    }

    @Override
    public long getResourceNo(int index) {
        return -1L;
    }

    @Override
    public String getResourceType(int index) {
        return null;
    }

    @Override
    public String getOwnerIdx(int index) {
        return ownerIdx;
    }

    @Override
    public String getThumbnailUrl(Context context, int index, String size) {
        return null;
    }

    @Override
    public String getHref(int index) {
        MediaData item = getItem(index);
        return item == null ? null : item.getData();
    }
}
