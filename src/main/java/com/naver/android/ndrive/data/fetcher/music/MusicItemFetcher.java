/*
 * Pages through the user's music list from the NDrive server and feeds it into the shared fetcher
 * base. A count request runs first, and it starts the list fetch only when the count is positive.
 * Each list page is then sorted by creation date, artist or album, as set by setSort. For the
 * artist and album sorts, titleMap keeps the position of the item that heads each group, and that
 * head carries the group's size in its item count. addMusicFetchedItems builds those counts and
 * removeMusicItem keeps them in step when an item is deleted.
 */
package com.naver.android.ndrive.data.fetcher.music;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.music.MusicListBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.music.MusicList;
import com.naver.android.ndrive.data.model.music.MusicListCount;
import com.naver.android.ndrive.data.model.music.MusicPropStat;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MusicItemFetcher extends BaseItemFetcher<MusicPropStat> {
    private static final String TAG = MusicItemFetcher.class.getSimpleName();

    public static final int SORT_NONE = 0;
    public static final int SORT_ARTIST = 1;
    public static final int SORT_ALBUM = 2;

    /**
     * fetchList reads this for the sort parameters, and addMusicFetchedItems and removeMusicItem
     * read it to choose the grouping key; SORT_NONE turns grouping off.
     */
    private int sortType = SORT_NONE;

    /**
     * Maps an artist or album name to the position of the item heading that group, with an empty
     * string for a missing name. Neither setSort nor a fetch clears it, so it carries over across
     * pages and sort changes; clearTitleMap is the only way to empty it.
     */
    private HashMap<String, Integer> titleMap = new HashMap<>();

    public void clearTitleMap() {
        titleMap.clear();
    }

    public void setSort(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public void setChecked(int position, boolean checked) {
        // Positions that are not checkable are ignored; checked items are kept in checkedItems
        // keyed by position, holding the item found there at that moment.
        if (isCheckable(position)) {
            if (checked) {
                checkedItems.put(position, getItem(position));
            } else {
                checkedItems.remove(position);
            }
        }
    }

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tagtype", 0);

        // The count request and the list request send the same tagtype value of 0.
        MusicListBO.requestMusicTotalListCount(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object object) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, object, MusicListCount.class)) {
                    MusicListCount data = (MusicListCount) object;
                    int count = data.getFileCount();
                    setItemCount(count);

                    // A zero count ends the fetch without any list request; a positive count goes
                    // on to fetch the page at startnum.
                    if (count > 0) {
                        fetch(activity, startnum);
                    } else {
                        notifyFetchComplete(activity);
                    }
                } else {
                    notifyFetchError(ApiHelper.getResultCode(object), ApiHelper.getResultMessage(object));
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorInputStream) {
                notifyFetchError(statusCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        });
    }

    @Override
    protected void fetchList(final BaseActivity activity, final int startnum) {
        HashMap<String, Object> params = new HashMap<>();
        // The artist and album sorts ask for ascending order by that field; any other sortType
        // falls back to newest creation date first.
        if (sortType == SORT_ARTIST) {
            params.put("sort", "artist");
            params.put("order", "asc");
        } else if (sortType == SORT_ALBUM) {
            params.put("sort", "album");
            params.put("order", "asc");
        } else {
            params.put("sort", "crdate");
            params.put("order", "desc");
        }
        params.put("startnum", startnum);
        // pagingrow is the page size, and startnum is the absolute position of the first item
        // requested.
        params.put("pagingrow", itemsPerRequestCount);
        params.put("tagtype", 0);

        MusicListBO.requestMusicTotalList(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object obj) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, obj, MusicList.class)) {
                    MusicList result = (MusicList) obj;
                    // A null property list still completes the fetch and leaves the item count
                    // from fetchCount unchanged.
                    if (result.getPropStat() != null) {
                        // Grouping applies only to the artist and album sorts; the default sort
                        // stores items through the base addFetchedItems and never touches
                        // titleMap.
                        if (sortType != SORT_NONE) {
                            addMusicFetchedItems(startnum, result.getPropStat());
                        } else {
                            addFetchedItems(startnum, result.getPropStat());
                        }
                    }
                    notifyFetchComplete(activity);
                } else {
                    notifyFetchError(ApiHelper.getResultCode(obj), ApiHelper.getResultMessage(obj));
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorInputStream) {
                notifyFetchError(statusCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        });
    }

    /**
     * Stores one page of sorted items so that each group's head item holds the group size. Example
     * with an empty titleMap, startnum 0, no preloaded items and artists A, A, B: the first A
     * becomes head at position 0 with a count of one. The second A finds that head and raises it
     * to two, provided position 0 lies inside items. B then heads a new group at position 2.
     */
    protected final void addMusicFetchedItems(int startnum, final List<MusicPropStat> propStatList) {
        if (propStatList == null || propStatList.isEmpty()) {
            return;
        }

        // Page positions are shifted by preloadedItemCount, so items land after any preloaded
        // ones.
        int newPosition = startnum + preloadedItemCount;
        for (MusicPropStat item : propStatList) {
            String keyName = null;
            if (sortType == SORT_ARTIST) {
                keyName = item.getArtist();
            } else if (sortType == SORT_ALBUM) {
                keyName = item.getAlbum();
            }

            // Items with no artist or album all fall into a single group under the empty-string
            // key.
            if (keyName == null) {
                keyName = "";
            }

            if (titleMap.containsKey(keyName)) {
                int titlePosition = titleMap.get(keyName);
                // A recorded head beyond the current items cannot be read, so this item becomes
                // the group's head again with a fresh count.
                if (titlePosition >= items.size()) {
                    item.addItemCnt();
                    titleMap.put(keyName, newPosition);
                    this.setFetchedItem(newPosition, item);
                    newPosition++;
                    continue;
                }

                MusicPropStat titleItem = items.get(titlePosition);

                // Here the recorded head lies after this item, as when an earlier page arrives
                // after a later one. This item takes over as head with the old head's count plus
                // one, and the old head's count drops to zero.
                if (newPosition < titlePosition) { // was matched old title
                    item.setItemCnt(titleItem.getItemCnt() + 1);
                    titleMap.put(keyName, newPosition);
                    titleItem.setItemCnt(0);
                } else { // found matched title
                    titleItem.addItemCnt();
                }
            } else { // new title
                item.addItemCnt();
                titleMap.put(keyName, newPosition);
            }

            this.setFetchedItem(newPosition, item);
            newPosition++;
        }

        // When the page ran past the known count, the count is raised to the last written
        // position. It is also set to that position whenever fewer than one page of items is held.
        // In both cases listeners are told.
        if (newPosition > itemCount || items.size() < itemsPerRequestCount) {
            itemCount = newPosition;
            notifyCountChange(itemCount);
        }
    }

    @Override
    public long getResourceNo(int position) {
        // A missing item yields -1 here, "property" from getResourceType, a null href and a size
        // of zero.
        MusicPropStat item = getItem(position);
        return item == null ? -1 : item.getResourceNo();
    }

    @Override
    public String getResourceType(int position) {
        MusicPropStat item = getItem(position);
        return item == null ? "property" : item.getResourceType();
    }

    @Override
    public String getOwnerIdx(int position) {
        MusicPropStat resource = getItem(position);
        // The item is converted to a PropStat for the owner and thumbnail checks; an empty or
        // missing owner falls back to the fetcher's own ownerIdx.
        PropStat item = ModelConverter.toPropStat(resource);
        return  (item == null || StringUtils.isEmpty(item.getOwnerIdx())) ? ownerIdx : item.getOwnerIdx();
    }

    @Override
    public String getThumbnailUrl(Context context, int position, String type) {
        MusicPropStat resource = getItem(position);
        PropStat item = ModelConverter.toPropStat(resource);
        // No URL is built for a missing item, for a position that is not a file, or for an item
        // without a thumbnail.
        if (item == null || !isFile(position) || !item.hasThumbnail()) {
            return null;
        }

        Uri thumbnailUri = DriveURLs.getThumbnailUrl(context, item, type);
        return thumbnailUri.toString();
    }

    @Override
    public String getHref(int index) {
        MusicPropStat item = getItem(index);
        return item == null ? null : item.getHref();
    }

    @Override
    public long getFileSize(int position) {
        MusicPropStat item = getItem(position);
        return item == null ? 0 : item.getFileSize();
    }

    @Override
    public String getThumbnail(int position) {
        MusicPropStat item = getItem(position);
        // From here on, a missing item defers to the base class value, except in getTitle and
        // getArtist, which return an empty string.
        return item == null ? super.getThumbnail(position) : item.getThumbnailPath();
    }

    @Override
    public String getUploadStatus(int position) {
        MusicPropStat item = getItem(position);
        return item == null ? super.getUploadStatus(position) : item.getFileUploadStatus();
    }

    @Override
    public String getVirusStatus(int position) {
        MusicPropStat item = getItem(position);
        return item == null ? super.getVirusStatus(position) : item.getVirusStatus();
    }

    @Override
    public String getProtect(int position) {
        MusicPropStat item = getItem(position);
        return item == null ? super.getProtect(position) : item.getProtect();
    }

    @Override
    public String getCopyright(int position) {
        MusicPropStat item = getItem(position);
        return item == null ? super.getCopyright(position) : item.getCopyright();
    }

    @Override
    public String getCreationDate(int position) {
        MusicPropStat item = getItem(position);
        // Server dates are reformatted by DateConverter before they are returned.
        return item == null ? super.getCreationDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getCreationDate());
    }

    @Override
    public String getLastModifiedDate(int position) {
        MusicPropStat item = getItem(position);
        return item == null ? super.getLastModifiedDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastModified());
    }

    public String getTitle(int position) {
        MusicPropStat item = getItem(position);
        return item == null ? "" : item.getTitle();
    }

    public String getArtist(int position) {
        MusicPropStat item = getItem(position);
        return item == null ? "" : item.getArtist();
    }

    /**
     * Removes the first held item whose resource number matches the given item's, skipping empty
     * slots, and adjusts the group counts before removing it. Only one item is removed, because
     * the loop breaks after the first match.
     */
    public final void removeMusicItem(MusicPropStat item) {
        for (Iterator<MusicPropStat> iterator = items.iterator(); iterator.hasNext(); ) {
            MusicPropStat fetchItem = iterator.next();
            if (fetchItem == null || fetchItem.getResourceNo() != item.getResourceNo()) {
                continue;
            }

            int position = items.indexOf(fetchItem);

            String keyName = null;
            if (sortType == SORT_ARTIST) {
                keyName = item.getArtist();
            } else if (sortType == SORT_ALBUM) {
                keyName = item.getAlbum();
            }

            if (keyName == null) {
                keyName = "";
            }

            // When the removed item heads a group of more than one, the next item inherits the
            // count minus one; otherwise the group's recorded head loses one. Both the count and
            // the key come from the passed item, not the held one.
            if (item.getItemCnt() > 1) { // was matched old title
                MusicPropStat titleItem = position + 1 < items.size() ? items.get(position + 1) : null;
                if (titleItem != null) {
                    titleItem.setItemCnt(item.getItemCnt() - 1);
                }
            } else if (titleMap.containsKey(keyName)) { // found matched title
                int titlePosition = titleMap.get(keyName);
                // The recorded head is changed only when its position lies inside the list.
                if (titlePosition >= 0 && titlePosition < items.size()) {
                    MusicPropStat titleItem = items.get(titlePosition);
                    titleItem.setItemCnt(titleItem.getItemCnt() - 1);
                }
            }

            // Removing through the iterator keeps the loop from failing with a concurrent
            // modification.
            iterator.remove();

            itemCount--;
            // Removing an item that sits before the preload boundary also shrinks that boundary,
            // so later page positions still line up.
            if (position < preloadedItemCount) {
                preloadedItemCount--;
            }

            notifyCountChange(itemCount);
            // Every later position has moved down by one, so the record of requested start
            // positions is cleared.
            clearFetchHistory();
            break;
        }
    }
}
