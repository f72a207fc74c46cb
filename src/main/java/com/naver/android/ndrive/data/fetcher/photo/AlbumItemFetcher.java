/*
 * Loads the user's own photo albums page by page from the photo server. fetchCount records the
 * clamped start and calls fetchList directly, and each reply sets the total count. albumType
 * chooses the request in fetchList, and only ALBUM_TYPE_MY issues one. Albums are reported as
 * collections, with no resource number or href.
 */
package com.naver.android.ndrive.data.fetcher.photo;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.data.bo.photo.AlbumBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumResult;
import com.naver.android.ndrive.data.model.photo.PhotoError;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumItemFetcher extends BaseItemFetcher<PhotoAlbum> {
    private static final String TAG = AlbumItemFetcher.class.getSimpleName();

    public static final int ALBUM_TYPE_MY = 0;
    public static final int ALBUM_TYPE_SHARE = 1;

    /**
     * Chooses the request in fetchList; setAlbumType can change it after construction.
     */
    private int albumType = ALBUM_TYPE_MY;

    public AlbumItemFetcher(int albumType) {
        super();
        this.albumType = albumType;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }
    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        // The start is recorded clamped to 0, while fetchList still gets the raw value so that the
        // Integer.MIN_VALUE case can be detected.
        fetchHistory.add(Math.max(startnum, 0));
        fetchList(activity, startnum);
    }

    @Override
    protected void fetchList(final BaseActivity activity, final int startnum) {
        switch (albumType) {
            case ALBUM_TYPE_MY:
                requestMyAlbumList(activity, startnum);
                break;
            case ALBUM_TYPE_SHARE:
                break;
        }
    }

    private void requestMyAlbumList(final BaseActivity activity, final int startnum) {
        final long startTime = System.currentTimeMillis();
        HashMap<String, Object> params = new HashMap<>();
        // The clamped copy is used for the request and for placing the items; startnum itself is
        // kept for the sentinel check.
        final int startIndex = Math.max(startnum, 0);
        params.put("startIndex", startIndex);
        params.put("displayCount", itemsPerRequestCount);

        AlbumBO.requestMyAlbumList(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object obj) {
                AceHelper.timing(activity.getClass().getSimpleName(),
                        "/ndrivemobileapps/nphoto/myAlbum_getMyAlbumList.xml",
                        "fetch", System.currentTimeMillis() - startTime);

                PhotoAlbumResult result = (PhotoAlbumResult) obj;
                // A missing reply is reported with code -1. A reply whose error object has a
                // non-zero code is reported with that code and no message.
                if (result == null) {
                    notifyFetchError(-1, null);
                } else if (result.getError() != null && result.getError().getErrorCode() != 0) {
                    PhotoError error = result.getError();
                    notifyFetchError(error.getErrorCode(), null);
                } else {
                    setItemCount(result.getTotalCount());

                    ArrayList<PhotoAlbum> list = result.getAlbumList();
                    // A null album list is skipped, but the fetch still completes with the reply's
                    // total count.
                    if (list != null) {
                        addFetchedItems(startIndex, list);
                    }

                    notifyFetchComplete(activity);

                    // start count추출시 전체호출
                    if (startnum == Integer.MIN_VALUE && result.getTotalCount() > itemsPerRequestCount) {
                        // After a first call with Integer.MIN_VALUE, fetchAll follows whenever the
                        // total exceeds one page of itemsPerRequestCount, which this class leaves
                        // at the base value.
                        fetchAll(activity);
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorInputStream) {
                clearFetchHistory();
                notifyFetchError(statusCode, null);
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        });
    }

    @Override
    public long getResourceNo(int position) {
        // Albums have no resource number and always report -1, together with the "collection" type
        // and a null href.
        return -1;
    }

    @Override
    public String getResourceType(int position) {
        return "collection";
    }

    @Override
    public String getOwnerIdx(int position) {
        PhotoAlbum item = getItem(position);
        // A non-zero master index is the owner; otherwise the fetcher's ownerIdx is used.
        return (item == null || item.getMasterIdx() == 0) ? ownerIdx : Long.toString(item.getMasterIdx());
    }

    @Override
    public String getThumbnailUrl(Context context, int position, String type) {
        PhotoAlbum item = getItem(position);
        if (item == null) {
            return null;
        }

        // The album is converted to a PropStat to build its photo server thumbnail URL.
        PropStat propStat = ModelConverter.toPropStat(item);
        Uri thumbnailUri = DriveURLs.getNPhotoThumbnailUrl(context, propStat, type);
        return thumbnailUri.toString();
    }

    @Override
    public String getHref(int position) {
        return null;
    }

    public long getAlbumId(int position) {
        PhotoAlbum item = getItem(position);
        // A missing album gives 0 as its id and null as its name.
        return item == null ? 0 : item.getAlbumId();
    }

    public String getAlbumName(int position) {
        PhotoAlbum item = getItem(position);
        return item == null ? null : item.getAlbumName();
    }
}
