/*
 * Turns the app's photo, album, shared-content, music and header items into PropStat objects, and
 * two shared-content types into MyPhoto, so other code can handle them alike. Each single-item
 * converter returns null for a null input; otherwise it builds a fresh PropStat from the fields
 * that source type has and sets the thumbnail flag, mostly to Y. The SparseArray converters walk
 * the input by index, skip null values, keep each key and delegate to the matching single-item
 * overload.
 */
package com.naver.android.ndrive.data.model;

import android.util.SparseArray;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.music.MusicPropStat;
import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImage;
import com.naver.android.ndrive.data.model.photo.PhotoFolderInfo;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.data.model.together.TogetherImage;
import com.naver.android.ndrive.ui.photo.HeaderData;

public class ModelConverter {

    /**
     * Returns the given instance itself, not a copy, so changes to the result also change the
     * argument.
     */
    public static PropStat toPropStat(PropStat item) {
        return item;
    }

    public static PropStat toPropStat(MyPhoto item) {
        PropStat propStat;

        if (item == null) {
            propStat = null;
        } else {
            propStat = new PropStat();
            // The resource number is the file id text before the first colon: an id of 123:456
            // gives 123, and an id with no colon is used whole.
            propStat.setResourceNo(StringUtils.substringBefore(item.getFileId(), ":"));
            // Single files are marked as property, while the album converter uses collection.
            propStat.setResourceType("property");
            propStat.setOwnerIdx(null);
            propStat.setHref(item.getHref());
            propStat.setContentLength(item.getFileSize());
            propStat.setProtect(item.getProtectYN());
            propStat.setFileLink(item.getFileLink());
            propStat.setThumbnail("Y");
        }
        return propStat;
    }

    public static PropStat toPropStat(PhotoAlbum item) {
        PropStat propStat;

        if (item == null) {
            propStat = null;
        } else {
            propStat = new PropStat();
            // An album maps to its cover id with a collection type. The master's nickname, id and
            // index and the album token become the owner and auth data.
            propStat.setResourceNo(item.getCoverId());
            propStat.setResourceType("collection");
            propStat.setOwner(item.getMasterNick());
            propStat.setOwnerId(item.getMasterId());
            propStat.setOwnerIdx(Long.toString(item.getMasterIdx()));
            propStat.setAuthToken(item.getToken());
            propStat.setThumbnail("Y");
        }
        return propStat;
    }

    public static PropStat toPropStat(PhotoAlbumImage item) {
        PropStat propStat;

        if (item == null) {
            propStat = null;
        } else {
            propStat = new PropStat();
            propStat.setResourceNo(StringUtils.substringBefore(item.getFileId(), ":"));
            propStat.setResourceType("property");
            propStat.setHref(item.getHref());
            propStat.setContentLength(item.getFileSize());
            propStat.setProtect(item.getProtectYN());
            propStat.setFileLink(item.getFileLink());
            propStat.setOwner(item.getOwnerNick());
            propStat.setOwnerId(item.getOwnerId());
            propStat.setOwnerIdx(Long.toString(item.getOwnerIdx()));
            // Album images also carry the owner's idc number as text; this is the only converter
            // that sets it.
            propStat.setOwnerIdc(Long.toString(item.getIdcNo()));
            propStat.setAuthToken(item.getToken());
            propStat.setThumbnail("Y");
        }
        return propStat;
    }

    public static PropStat toPropStat(PhotoFolderInfo item) {
        PropStat propStat;

        if (item == null) {
            propStat = null;
        } else {
            propStat = new PropStat();
            // Folder info already holds PropStat-style values, so the resource number, type and
            // owner index are copied as they are rather than derived from a file id.
            propStat.setResourceNo(item.getResourceNo());
            propStat.setResourceType(item.getResourceType());
            propStat.setOwnerIdx(item.getOwnerIdx());
            propStat.setHref(item.getHref());
            propStat.setContentLength(item.getFileSize());
            propStat.setProtect(item.getProtect());
            propStat.setFileLink(item.getFileLink());
            propStat.setThumbnail("Y");
        }
        return propStat;
    }

    public static PropStat toPropStat(PhotoMomentImage item) {
        PropStat propStat;

        if (item == null) {
            propStat = null;
        } else {
            propStat = new PropStat();
            // Moment images set only the number, href, size and thumbnail flag; no protect or file
            // link values are copied.
            propStat.setResourceNo(StringUtils.substringBefore(item.getFileId(), ":"));
            propStat.setResourceType("property");
            propStat.setOwnerIdx(null);
            propStat.setHref(item.getHref());
            propStat.setContentLength(item.getFileSize());
            propStat.setThumbnail("Y");
        }
        return propStat;
    }

    public static PropStat toPropStat(TogetherImage item) {
        PropStat propStat;

        if (item == null) {
            propStat = null;
        } else {
            propStat = new PropStat();
            propStat.setResourceNo(StringUtils.substringBefore(item.getFileId(), ":"));
            propStat.setResourceType("property");
            propStat.setOwnerIdx(Long.toString(item.getUserIdx()));
            propStat.setAuthToken(item.getToken());
            propStat.setHref(item.getHref());
            // The href also becomes the sub path only when a download token is present, so a null
            // or empty token leaves the sub path unset. The href and token are always copied as
            // the photo download path and token.
            if (StringUtils.isNotEmpty(item.getDownloadToken())) {
                propStat.setSubPath(item.getHref());
            }
            propStat.setContentLength(item.getFileSize());
            propStat.setPhotoDownloadPath(item.getHref());
            propStat.setPhotoDownloadToken(item.getDownloadToken());
            propStat.setThumbnail("Y");
        }
        return propStat;
    }

    /**
     * Mirrors the TogetherImage converter field for field, reading the same getters from the
     * detail content.
     */
    public static PropStat toPropStat(TogetherDetailContent item) {
        PropStat propStat;

        if (item == null) {
            propStat = null;
        } else {
            propStat = new PropStat();
            propStat.setResourceNo(StringUtils.substringBefore(item.getFileId(), ":"));
            propStat.setResourceType("property");
            propStat.setOwnerIdx(Long.toString(item.getUserIdx()));
            propStat.setAuthToken(item.getToken());
            propStat.setHref(item.getHref());
            if (StringUtils.isNotEmpty(item.getDownloadToken())) {
                propStat.setSubPath(item.getHref());
            }
            propStat.setContentLength(item.getFileSize());
            propStat.setPhotoDownloadPath(item.getHref());
            propStat.setPhotoDownloadToken(item.getDownloadToken());
            propStat.setThumbnail("Y");
        }
        return propStat;
    }

    public static PropStat toPropStat(MusicPropStat item) {
        PropStat propStat;

        if (item == null) {
            propStat = null;
        } else {
            propStat = new PropStat();
            propStat.setResourceNo(item.getResourceNo());
            propStat.setResourceType("property");
            propStat.setOwnerIdx(null);
            propStat.setHref(item.getHref());
            propStat.setContentLength(item.getFileSize());
            propStat.setProtect(item.getProtect());
            // Music items are the only source whose thumbnail field is set to the item's thumbnail
            // path rather than Y.
            propStat.setThumbnail(item.getThumbnailPath());
        }
        return propStat;
    }

    public static PropStat toPropStat(HeaderData item) {
        PropStat propStat = null;

        if (item != null) {
            // The cover file id is split on colons, with empty parts dropped by StringUtils.split.
            // The first part becomes the resource number and the second the content length, so
            // 123:4096 gives number 123 and length 4096.
            String[] token = StringUtils.split(item.getCoverFileId(), ':');
            // A null or empty cover id leaves the result null. An id with no colon gives a
            // PropStat with only the resource number and thumbnail set.
            if(token != null && token.length != 0 ) {
                propStat = new PropStat();
                if (token.length > 0) {
                    propStat.setResourceNo(token[0]);
                }
                if (token.length > 1) {
                    propStat.setContentLength(token[1]);
                }
                propStat.setThumbnail("Y");
            }
        }
        return propStat;
    }

    /**
     * Input keys are copied to the output, so positions stay sparse. For example, entries at keys
     * 2 and 7 with a null value at key 5 give a result with keys 2 and 7 only.
     */
    public static SparseArray<PropStat> toPropStats(SparseArray<MyPhoto> items) {
        SparseArray<PropStat> propStats;

        if (items == null) {
            propStats = null;
        } else {
            propStats = new SparseArray<>();
            for (int i = 0; i < items.size(); i++) {
                MyPhoto item = items.valueAt(i);
                if (item != null) {
                    int key = items.keyAt(i);
                    propStats.put(key, toPropStat(item));
                }
            }
        }
        return propStats;
    }

    /**
     * Uses the same walk as toPropStats, applying the album image overload to each entry.
     */
    public static SparseArray<PropStat> albumImageToPropStats(SparseArray<PhotoAlbumImage> items) {
        SparseArray<PropStat> propStats;

        if (items == null) {
            propStats = null;
        } else {
            propStats = new SparseArray<>();
            for (int i = 0; i < items.size(); i++) {
                PhotoAlbumImage item = items.valueAt(i);
                if (item != null) {
                    int key = items.keyAt(i);
                    propStats.put(key, toPropStat(item));
                }
            }
        }
        return propStats;
    }

    public static SparseArray<PropStat> momentImageToPropStats(SparseArray<PhotoMomentImage> items) {
        SparseArray<PropStat> propStats;

        if (items == null) {
            propStats = null;
        } else {
            propStats = new SparseArray<>();
            for (int i = 0; i < items.size(); i++) {
                PhotoMomentImage item = items.valueAt(i);
                if (item != null) {
                    int key = items.keyAt(i);
                    propStats.put(key, toPropStat(item));
                }
            }
        }
        return propStats;
    }

    /**
     * The shared image and detail content batch converters keep the same keys, so lookups by key
     * against the source array still line up.
     */
    public static SparseArray<PropStat> togetherImageToPropStats(SparseArray<TogetherImage> items) {
        SparseArray<PropStat> propStats;

        if (items == null) {
            propStats = null;
        } else {
            propStats = new SparseArray<>();
            for (int i = 0; i < items.size(); i++) {
                TogetherImage item = items.valueAt(i);
                if (item != null) {
                    int key = items.keyAt(i);
                    propStats.put(key, toPropStat(item));
                }
            }
        }
        return propStats;
    }

    public static SparseArray<PropStat> togetherDetailContentToPropStats(SparseArray<TogetherDetailContent> items) {
        SparseArray<PropStat> propStats;

        if (items == null) {
            propStats = null;
        } else {
            propStats = new SparseArray<>();
            for (int i = 0; i < items.size(); i++) {
                TogetherDetailContent item = items.valueAt(i);
                if (item != null) {
                    int key = items.keyAt(i);
                    propStats.put(key, toPropStat(item));
                }
            }
        }
        return propStats;
    }

    /**
     * Builds a MyPhoto holding only the file id of the shared detail content, with no other fields
     * copied. A null input gives null.
     */
    public static MyPhoto toMyPhoto(TogetherDetailContent item) {
        MyPhoto myPhoto;

        if (item == null) {
            myPhoto = null;
        } else {
            myPhoto = new MyPhoto();
            myPhoto.setFileId(item.getFileId());
        }
        return myPhoto;
    }

    /**
     * Same as the detail content version but for a shared image: only the file id is copied.
     */
    public static MyPhoto toMyPhoto(TogetherImage item) {
        MyPhoto myPhoto;

        if (item == null) {
            myPhoto = null;
        } else {
            myPhoto = new MyPhoto();
            myPhoto.setFileId(item.getFileId());
        }
        return myPhoto;
    }
}
