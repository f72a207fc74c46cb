/*
 * Presents upload entries as PropStat records, again with empty fetch hooks, so no request is
 * issued. Most per-index getters look up the item and read the matching PropStat field. When the
 * index has no item, they fall back to the base implementation or to a fixed default such as -1, 0
 * or null. Date fields are converted from the NDrive format by DateConverter before being
 * returned.
 */
package com.naver.android.ndrive.data.fetcher.transfer;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;

import org.apache.commons.io.FilenameUtils;

public class UploadItemFetcher extends BaseItemFetcher<PropStat> {

    @Override
    protected void fetchCount(BaseActivity activity, int startnum) {

    }

    @Override
    protected void fetchList(BaseActivity activity, int startnum) {

    }

    @Override
    protected void addPhotoItem(int position, PropStat item) {
        // Folders never enter the photo map, and files enter it only when the extension of their
        // href is a supported image. For example, a href ending in .jpg hands jpg to the check.
        if (item != null && !item.isFolder()) {
            String ext = FilenameUtils.getExtension(item.getHref());
            if (NFileUtils.isNPhotoSupportedImage(ext)) {
                removePhotoItem(item);
                photoItems.put(position, item);
            }
        }
    }

    @Override
    public long getResourceNo(int index) {
        PropStat item = getItem(index);
        return (item == null) ? -1 : item.getResourceNo();
    }

    @Override
    public String getResourceType(int index) {
        // Every upload entry is reported as a single property, whatever its index.
        return "property";
    }

    @Override
    public String getOwnerIdx(int index) {
        PropStat item = getItem(index);
        // A null or empty owner on the item falls back to the fetcher-wide ownerIdx.
        return (item != null && !StringUtils.isEmpty(item.getOwnerIdx())) ? item.getOwnerIdx() : ownerIdx;
    }

    @Override
    public String getThumbnailUrl(Context context, int index, String size) {
        PropStat item = getItem(index);
        String thumbUrl = null;
        // A URL is built only for a file that reports a thumbnail. Folders and thumbnail-less
        // files give null.
        if (item != null && isFile(index) && item.hasThumbnail()) {
            Uri uri = DriveURLs.getThumbnailUrl(context, item, size);
            thumbUrl = uri.toString();
        }

        return thumbUrl;
    }

    @Override
    public String getHref(int index) {
        PropStat item = getItem(index);
        return item == null ? null : item.getHref();
    }

    @Override
    public long getFileSize(int index) {
        PropStat item = getItem(index);
        // A missing item reports size 0 instead of delegating to the base class.
        return item == null ? 0 : item.getContentLength();
    }

    @Override
    protected String getThumbnail(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getThumbnail(index) : item.getThumbnail();
    }

    @Override
    protected String getUploadStatus(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getUploadStatus(index) : item.getFileUploadStatus();
    }

    @Override
    protected String getVirusStatus(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getVirusStatus(index) : item.getVirusStatus();
    }

    @Override
    protected String getProtect(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getProtect(index) : item.getProtect();
    }

    @Override
    public String getCopyright(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getCopyright(index) : item.getCopyright();
    }

    @Override
    protected String getFileLink(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getFileLink(index) : item.getFileLink();
    }

    @Override
    public long getShareNo(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getShareNo(index) : item.getShareNo();
    }

    @Override
    public String getSharedInfo(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getSharedInfo(index) : item.getSharedInfo();
    }

    @Override
    public int getShareUserCount(int index) {
        PropStat item = getItem(index);
        // Unlike the neighbouring share getters, a missing item gives 0 directly rather than the
        // base value.
        return item == null ? 0 : item.getShareUserCount();
    }

    @Override
    public String getCreationDate(int index) {
        PropStat item = getItem(index);
        // The stored NDrive date string is converted to the default display format. The two date
        // getters below do the same for their fields.
        return item == null ? super.getCreationDate(index) : DateConverter.getDefaultDateTimeFromNDrive(item.getCreationDate());
    }

    @Override
    public String getLastModifiedDate(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getLastModifiedDate(index) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastModifiedDate());
    }

    @Override
    public String getLastAccessedDate(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getLastAccessedDate(index) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastAccessedDate());
    }
}
