/*
 * Loads a photo folder's contents in two stages: its subfolders first, then the images directly
 * inside it. fetchCount records the start index and fetchList picks the stage. While the item
 * count is still unset, a request from the start goes to requestPreloadFolderList, which pages
 * through subfolders, drops empty ones, hands the rest to the base class as preloaded items and
 * then chains into requestPhotoList. The field visibleFolderCount is shared by the folder callback
 * and removeEmptyFolders, and tracks how many folders survive filtering. The remaining methods
 * read per-position fields from the loaded PropStat items and keep check state apart for files and
 * folders.
 */
package com.naver.android.ndrive.data.fetcher.photo;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.photo.PhotoBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.PhotoFolderInfo;
import com.naver.android.ndrive.data.model.photo.PhotoFolderResult;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;

public class PhotoFolderItemFetcher extends BaseItemFetcher<PropStat> {

    private static final String TAG = PhotoFolderItemFetcher.class.getSimpleName();

    private String folderPath;

    /**
     * Number of non-empty subfolders. It is -1 until the first folder page arrives, is set to the
     * server's folder count on that page, and is then lowered by removeEmptyFolders for each
     * dropped entry.
     */
    private int visibleFolderCount = -1;

    public PhotoFolderItemFetcher(String path) {
        type = ItemFetchManager.ItemType.PHOTO_FOLDER;
        this.path = path;
        // folderPath is sent as the request parameter and is also the prefix of each photo's href.
        folderPath = path;
    }

    @Override
    protected void fetchCount(BaseActivity activity, int startnum) {

        // Negative start indexes are clamped to 0 before being recorded and passed on.
        fetchHistory.add(Math.max(startnum, 0));

        fetchList(activity, Math.max(startnum, 0));
    }

    @Override
    protected void fetchList(BaseActivity activity, int startnum) {

        NLog.d(TAG, "fetchList(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        // Folders are loaded only for a request from the beginning while the item count is below
        // zero; every later page, and any refetch once the count is known, goes straight to the
        // image list.
        if (startnum <= 0 && itemCount < 0) {
            requestPreloadFolderList(activity, startnum);
        } else {
            requestPhotoList(activity, startnum);
        }
    }

    /**
     * 폴더 preload
     * @param activity
     * @param startnum
     */
    private void requestPreloadFolderList(final BaseActivity activity, final int startnum) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("folderPath", folderPath);
        params.put("startIndex", Math.max(startnum, 0));
        params.put("displayCount", itemsPerRequestCount);
        params.put("sort", "N");
        params.put("order", "A");

        final long startTime = System.currentTimeMillis();

        PhotoBO.requestPhotoFolder_FolderList(activity, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {

                AceHelper.timing(activity.getClass().getSimpleName(), "/ndrivemobileapps/nphoto/ndriveFolder_getNdriveFolderList.xml", "fetch",
                        System.currentTimeMillis() - startTime);

                // These defaults survive a failed result: responseCount 0 and folderCount -1 make
                // the continuation check below false, so control moves on to the image list.
                int responseCount = 0;
                int folderCount = -1;

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, PhotoFolderResult.class)) {

                    PhotoFolderResult photoResult = (PhotoFolderResult) response;
                    ArrayList<PhotoFolderInfo> photoFolderInfoList = photoResult.getInfo();
                    folderCount = photoResult.getFolderCount();

                    // Only the first folder page seeds visibleFolderCount; later pages keep the
                    // value already lowered by earlier removals.
                    if (startnum == 0) {
                        visibleFolderCount = folderCount;
                    }

                    if (CollectionUtils.isNotEmpty(photoFolderInfoList)) {
                        responseCount = photoFolderInfoList.size();
                        // Computed before this page is filtered, so folderCount -
                        // visibleFolderCount counts folders dropped on earlier pages, and kept
                        // folders are packed without gaps. Example: 10 folders, the page at 0
                        // returns 5 with 2 empty, so visibleFolderCount becomes 8; the page at
                        // startnum 5 then inserts at 5 - (10 - 8) = 3, right after the three kept
                        // folders.
                        int insertPos = Math.max(startnum, 0) - (folderCount - visibleFolderCount);

                        ArrayList<PropStat> photoFolderList = removeEmptyFolders(photoFolderInfoList);

                        if ( photoFolderList.size() > 0 ) {
                            // The preloaded count is the filtered total for all folders, not only
                            // the ones loaded so far.
                            setPreloadedItemCount(visibleFolderCount);
                            addPreloadedItems(insertPos, photoFolderList);
                        }
                    }
                }

                // Folder pages keep chaining while the server reports folders past this page.
                // After that the image list is requested, with Integer.MIN_VALUE during a
                // fetch-all so the image callback can go on into fetchAll.
                if(visibleFolderCount >0 && folderCount > startnum + responseCount ) {
                    /*append Items*/
                    requestPreloadFolderList(activity, Math.max(startnum, 0) + responseCount);
                } else if( isFetchingAll ) {
                    requestPhotoList(activity, Integer.MIN_VALUE);
                } else {
                    requestPhotoList(activity, 0);
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream responseBody) {
                // An HTTP failure ends the chain without requesting images, and the fetch history
                // is cleared.
                clearFetchHistory();
                notifyFetchError(httpStatusCode, null);
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        }, false);
    }

    /* 하위폴더 중 빈 폴더 삭제 */
    private ArrayList<PropStat> removeEmptyFolders(ArrayList<PhotoFolderInfo> photofolderInfoList){
        // Keeps entries that are folders with at least one image. Every other non-null entry
        // lowers visibleFolderCount by one, while null entries are skipped without changing it.
        ArrayList<PropStat> photoFolderList = new ArrayList<>();

        for (PhotoFolderInfo photoFolderInfo : photofolderInfoList ) {

            if (photoFolderInfo == null)
                continue;

            if (photoFolderInfo.isFolder() && photoFolderInfo.getImageCount() > 0) {
                photoFolderList.add(photoFolderInfo);
            } else {
                visibleFolderCount--;
            }
        }

        return photoFolderList;
    }

    /**
     * Requests the images directly in folderPath, excluding subfolders. startnum is either a page
     * index or Integer.MIN_VALUE, which marks the first page of a fetch-all and is sent as index
     * 0.
     */
    private void requestPhotoList(final BaseActivity activity, final int startnum) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("folderPath", folderPath);
        params.put("includeFolder", "N");
        params.put("startIndex", Math.max(startnum, 0));
        params.put("displayCount", itemsPerRequestCount);
        params.put("sort", "U");
        params.put("order", "D");

        final long startTime = System.currentTimeMillis();

        PhotoBO.requestPhotoFolder_PhotoList(activity, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {

                AceHelper.timing(activity.getClass().getSimpleName(), "/ndrivemobileapps/nphoto/ndriveFolder_getList.xml", "fetch",
                        System.currentTimeMillis() - startTime);

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, PhotoFolderResult.class)) {
                    PhotoFolderResult photoResult = (PhotoFolderResult) response;

                    ArrayList<PhotoFolderInfo> photoFolderInfoList = photoResult.getInfo();
                    ArrayList<PropStat> photoList = new ArrayList<>();

                    if (CollectionUtils.isNotEmpty(photoFolderInfoList)) {

                        for (PhotoFolderInfo photoFolderInfo : photoFolderInfoList ) {

							if (photoFolderInfo == null)
								continue;

                            if ( photoFolderInfo.isFile() ) {
                                // The href is folderPath followed directly by the file name, with
                                // no separator added.
                                photoFolderInfo.setHref(folderPath + photoFolderInfo.getFileName());
                                photoList.add(photoFolderInfo);
                            }
                        }
                    }

                    // The item count is set from the server's image total, not from the size of
                    // the filtered list.
                    setItemCount(photoResult.getImageCount());

                    if (photoList.size() > 0) {
                        addFetchedItems(Math.max(startnum, 0), photoList);
                    }

                    // After the first page of a fetch-all, fetchAll runs only when more images
                    // remain than one page holds, and it starts before notifyFetchComplete.
                    if (startnum == Integer.MIN_VALUE && photoResult.getImageCount() > itemsPerRequestCount) {
                        fetchAll(activity);
                    }

                    notifyFetchComplete(activity);

                } else {
                    // A response that fails the result check reports the server's code and message
                    // but, unlike the HTTP error path, leaves the fetch history in place.
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream responseBody) {
                clearFetchHistory();
                notifyFetchError(httpStatusCode, null);
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        }, false);
    }

    /**
     * add dummy-folder (for folder list)
     *
     * @param folderCount
     */
    private void addDummyFolderItem(int folderCount) {

        //folder갯수가 3의 배수가 되도록 folder 추가
        if (folderCount % 3 != 0) {

            // Pads the preloaded count up to the next multiple of three; for example 7 folders
            // gives 7 % 3 = 1, a lack of 2, and a preloaded count of 9. A count already divisible
            // by three is left unchanged.
            int lackCount = 3 - (folderCount % 3);
            setPreloadedItemCount(folderCount + lackCount);
        }
    }

    @Override
    protected void addPhotoItem(int pos, PropStat photo) {
        // Only non-null file entries are stored as photos, so folders never occupy photoItems.
        if (photo != null && photo.isFile()) {
            photoItems.put(pos, photo);
        }
    }

    @Override
    public long getResourceNo(int pos) {
        PropStat item = getItem(pos);

        return item == null ? -1 : item.getResourceNo();
    }

    @Override
    public String getResourceType(int pos) {
        PropStat item = getItem(pos);

        // Positions with no loaded item report the type "property" instead of null.
        return item == null ? "property" : item.getResourceType();
    }

    @Override
    public String getOwnerIdx(int pos) {
        PropStat item = getItem(pos);

        // Falls back to the fetcher's own ownerIdx when the position is empty or the item carries
        // no owner.
        if (item == null || StringUtils.isEmpty(item.getOwnerIdx())) {
            return ownerIdx;
        } else {
            return item.getOwnerIdx();
        }
    }

    @Override
    public String getThumbnailUrl(Context context, int pos, String type) {
        PropStat item = getItem(pos);
        String url = null;

        // A URL is built only for files that have a thumbnail; folders and empty positions yield
        // null.
        if (item != null && isFile(pos) && item.hasThumbnail()) {
            Uri uri = DriveURLs.getThumbnailUrl(context, item, type);
            url = uri.toString();
        }

        return url;
    }

    @Override
    public String getHref(int pos) {
        PropStat item = getItem(pos);

        return item == null ? null : item.getHref();
    }

    @Override
    public long getFileSize(int pos) {
        PropStat item = getItem(pos);

        return item == null ? 0 : item.getContentLength();
    }

    @Override
    protected String getThumbnail(int pos) {
        PropStat item = getItem(pos);

        return item == null ? super.getThumbnail(pos) : item.getThumbnail();
    }

    @Override
    protected String getProtect(int pos) {
        PropStat item = getItem(pos);

        return item == null ? super.getProtect(pos) : item.getProtect();
    }

    @Override
    protected String getFileLink(int pos) {
        PropStat item = getItem(pos);

        return item == null ? super.getFileLink(pos) : item.getFileLink();
    }

    /**
     * Sets every loaded file to the requested check state and always unchecks folders, so
     * selecting all never includes a folder. Positions without a loaded item are left as they are.
     */
    public void putCheckOnFiles(boolean checked) {
        int count = getItemCount();
        for (int cc=0; cc<count; cc++) {
            PropStat item = getItem(cc);

            if ( item == null )
                continue;

            if (item.isFile()) {
                if ( isChecked(cc) ) {
                    if (!checked) {
                        checkedItems.remove(cc);
                    }
                } else {
                    if (checked) {
                        checkedItems.put(cc, item);
                    }
                }
            } else {
                if ( isChecked(cc) ) {
                    checkedItems.remove(cc);
                }
            }
        }
    }

    /**
     * Returns true only when at least one loaded file exists, every loaded file is checked and no
     * folder is checked; a list with only folders, or an empty one, gives false.
     */
    public boolean isAllFilesChecked() {
        boolean ret = false;
        int count = getItemCount();
        for (int cc=0; cc<count; cc++) {
            PropStat item = getItem(cc);

            if ( item == null )
                continue;

            if (item.isFile()) {
                if (!isChecked(cc)) {
                    return false;
                } else {
                    ret = true;
                }
            } else {
                if ( isChecked(cc) ) {
                    return false;
                }
            }
        }

        return ret;
    }

    /**
     * Walks the loaded items rather than checkedItems, and counts the folders found among the
     * checked values.
     */
    public int getCheckedFolderCount(){

        int folderCount = 0;

        for( PropStat item : items){
            if (item == null )
                continue;

            if( item.isFolder() && checkedItems.indexOfValue(item) >= 0 )
                folderCount++;
        }

        return folderCount;
    }

    /**
     * Same walk as getCheckedFolderCount, counting checked files instead of folders.
     */
    public int getCheckedPictureCount(){

        int pictureCount = 0;
        for( PropStat item : items){

            if (item == null )
                continue;

            if( item.isFile() && checkedItems.indexOfValue(item) >= 0 )
                pictureCount++;
        }

        return pictureCount;
    }

}
