/*
 * Keeps one process-wide registry of item fetchers, looked up by item type, folder path and share
 * number. Every lookup, add and remove turns those three values into the same string key through
 * getKey, so a fetcher is found only with exactly the path and share number it was stored under.
 * The type is also written onto each fetcher when it is added, which lets the bulk remove and
 * history-clearing methods select fetchers by their stored type instead of parsing keys. Overloads
 * without a path or share number stand for the root path "/" and share number 0.
 */
package com.naver.android.ndrive.data.fetcher;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ItemFetchManager {

    private static final String TAG = ItemFetchManager.class.getSimpleName();
    /**
     * Maps a key string from getKey to its fetcher; adding under an existing key replaces the
     * earlier fetcher.
     */
    private HashMap<String, BaseItemFetcher<?>> fetchers;
    private static ItemFetchManager instance;

    private ItemFetchManager() {
        fetchers = new HashMap<>();
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static ItemFetchManager getInstance() {
        if (instance == null) {
            synchronized (ItemFetchManager.class) {
                if (null == instance) {
                    instance = new ItemFetchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Joins the enum name, path and share number with "|", so MY_FOLDER, "/docs" and 12 give
     * "MY_FOLDER|/docs|12"; a null path is appended as the text "null".
     */
    public String getKey(ItemType type, String path, long shareNo) {
        StringBuilder sb = new StringBuilder();
        sb.append(type.toString());
        sb.append("|");
        sb.append(path);
        sb.append("|");
        sb.append(shareNo);
        return sb.toString();
    }

    /**********
     * has
     **********/
    public boolean hasFetcher(ItemType type) {
        return hasFetcher(type, "/", 0);
    }

    public boolean hasFetcher(ItemType type, String path) {
        return hasFetcher(type, path, 0);
    }

    public boolean hasFetcher(ItemType type, String path, long shareNo) {
        // Only this method maps a null or empty path to "/"; getFetcher and removeFetcher pass the
        // path through unchanged, so getFetcher(type, "") builds a key with an empty path and does
        // not see a fetcher stored under "/".
        path = (StringUtils.isEmpty(path)) ? "/" : path;
        return fetchers.containsKey(getKey(type, path, shareNo));
    }

    /**********
     * get
     **********/
    public BaseItemFetcher<?> getFetcher(ItemType type) {
        return fetchers.get(getKey(type, "/", 0));
    }

    public BaseItemFetcher<?> getFetcher(ItemType type, String path) {
        return fetchers.get(getKey(type, path, 0));
    }

    public BaseItemFetcher<?> getFetcher(ItemType type, String path, long shareNo) {
        return fetchers.get(getKey(type, path, shareNo));
    }

    /**********
     * add
     **********/
    public void addFetcher(ItemType type, BaseItemFetcher<?> fetcher) {
        if (fetcher != null) {
            // The type is set before storing because removeAllFetchers(type) and
            // clearAllFetcherHistory(type) match on the fetcher's own type; the key comes from the
            // fetcher's own path and share number.
            fetcher.setType(type);
            fetchers.put(getKey(type, fetcher.getPath(), fetcher.getShareNo()), fetcher);
        }
    }

    public void addFetcher(ItemType type, String path, long shareNo, BaseItemFetcher<?> fetcher) {
        if (fetcher != null) {
            fetcher.setType(type);
            // Here the key uses the given path and share number, which may differ from what the
            // fetcher itself reports.
            fetchers.put(getKey(type, path, shareNo), fetcher);
        }
    }

    /**********
     * remove
     **********/
    public void removeFetcher(ItemType type) {
        fetchers.remove(getKey(type, "/", 0));
    }

    public void removeFetcher(ItemType type, String path) {
        fetchers.remove(getKey(type, path, 0));
    }

    public void removeFetcher(ItemType type, String path, long shareNo) {
        fetchers.remove(getKey(type, path, shareNo));
    }

    public void removeAllFetchers() {
        fetchers.clear();
    }

    public void removeAllFetchers(ItemType type) {
        // Removes through the iterator, because calling remove on the map inside this loop would
        // throw ConcurrentModificationException.
        Iterator<Map.Entry<String, BaseItemFetcher<?>>> it = fetchers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseItemFetcher<?>> entry = it.next();
            BaseItemFetcher<?> fetcher = entry.getValue();
            if (fetcher != null && fetcher.getType() == type) {
                it.remove();
            }
        }
    }

    /**********
     * clear history
     **********/
    public void clearFetcherHistory(ItemType type) {
        // Reaches only the root fetcher for this type (path "/", share number 0);
        // clearAllFetcherHistory(type) covers fetchers stored under other paths.
        if (hasFetcher(type)) {
            BaseItemFetcher<?> fetcher = getFetcher(type);
            if (fetcher != null) {
                fetcher.clearFetchHistory();
            }
        }
    }

    public void clearAllFetcherHistory(ItemType type) {
        Iterator<Map.Entry<String, BaseItemFetcher<?>>> it = fetchers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseItemFetcher<?>> entry = it.next();
            BaseItemFetcher<?> fetcher = entry.getValue();
            if (fetcher != null && fetcher.getType() == type) {
                fetcher.clearFetchHistory();
            }
        }
    }

    public void clearAllFetcherHistory() {
        Iterator<Map.Entry<String, BaseItemFetcher<?>>> it = fetchers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseItemFetcher<?>> entry = it.next();
            BaseItemFetcher<?> fetcher = entry.getValue();
            if (fetcher != null) {
                fetcher.clearFetchHistory();
            }
        }
    }

    /**
     * Constant names become the first part of every registry key through toString, so renaming one
     * changes the key its fetchers are stored under.
     */
    public enum ItemType {

        PHOTO_ULOAD_DATE // 내사진
        , PHOTO_SHOOTING_DATE // 내사진 ( 촬영 날짜 )
        , PHOTO_MY_ALBUM
        , PHOTO_SHARE_ALBUM
        , PHOTO_ALBUM_IMAGE
        , PHOTO_FOLDER
        , PHOTO_MOMENT
        , PHOTO_MOMENT_ADD_TOGETHER
        , PHOTO_MOMENT_IMAGE

        , VIDEO // 동영상 ( 업로드 날짜 )

        , DEVICE_MEDIA

        , MY_FOLDER //  내클라우드 폴더

        , SHARED_ROOT_FOLDER // 받은 파일함
        , SHARING_ROOT_FOLDER // 보낸 파일함
        , SHARED_FOLDER
        , GROUP_DOMAIN_FOLDER // 내그룹 파일함
        , GROUP_FOLDER

        , RECENT
        , PROTECTED
        , MY_DOCS
        , SHARED_DOCS
        , PHONE_DOCS

        , MUSIC_TOTAL
        , MUSIC_ARTIST
        , MUSIC_ALBUM
        , PHONE_MUSIC

        , PHONE

        , TRANSFER_UPLOAD

        , MY_ONLY_FOLDER
        , SHARED_ONLY_FOLDER
        , GROUP_ONLY_FOLDER
        , SHARED_ROOT_FOLDER_WRITE_ONLY

        , SEARCH_PHOTO
        , SEARCH_FILE
        , SEARCH_CONTENT

        , MY_FOLDER_EXTENSION
        , SHARED_FOLDER_EXTENSION
        , GROUP_FOLDER_EXTENSION

        , STORAGE

        , TOGETHER_LIST
        , TOGETHER_IMAGE_LIST
        , TOGETHER_DETAIL_LIST
    }

}
