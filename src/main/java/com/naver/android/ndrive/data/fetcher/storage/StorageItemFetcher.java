/*
 * Holds local media entries for the shared fetcher interface without making any requests, since
 * both fetch hooks are empty. Entries arrive only through addPhotoItem, which keeps only image
 * types that NFileUtils supports. The accessors report no server resource number, type or
 * thumbnail, and use each entry's data path as its href.
 */
package com.naver.android.ndrive.data.fetcher.storage;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.utils.NFileUtils;

import org.apache.commons.io.FilenameUtils;

public class StorageItemFetcher extends BaseItemFetcher<MediaData> {

    @Override
    protected void fetchCount(BaseActivity activity, int startnum) {
    }

    @Override
    protected void fetchList(BaseActivity activity, int startnum) {
    }

    @Override
    protected void addPhotoItem(int position, MediaData item) {
        if(item!=null) {
            // The extension is taken from the data path after the last dot, so "a/b.jpg" gives
            // "jpg". Null items and unsupported types are dropped without error.
            String ext = FilenameUtils.getExtension(item.getData());
            if (NFileUtils.isNPhotoSupportedImage(ext)) {

                // remove any existing entry for this item before adding it again
                removePhotoItem(item);

                photoItems.put(position, item);
            }
        }
    }

    @Override
    public long getResourceNo(int position) {
        // Local entries have no server resource, so every position reports -1.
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
    public String getHref(int index) {
        MediaData item = getItem(index);
        return item == null?null:item.getData();
    }
}
