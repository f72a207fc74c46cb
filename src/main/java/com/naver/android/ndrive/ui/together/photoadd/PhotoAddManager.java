/*
 * Keeps the parameters of a pending photo add in one shared instance: target group, the chosen
 * albums, images or moment, a cover id, a default title, and an exclusion list with a backup copy.
 * Selection screens fill it through either setPhotoAddParam form, and each form first calls
 * clearAll. They then call startPhotoAddActivity, which picks the next screen from the group count
 * and the album count. The getters expose the stored values.
 */
package com.naver.android.ndrive.ui.together.photoadd;

import android.content.Context;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.ui.together.group.GroupListForSharingActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoAddManager {

    private static PhotoAddManager photoAddManager = null;
    private int groupId;
    private int ownerGroupId;
    private long contentId;
    private int contentCount;
    private long coverId;
    private String catalogType;
    private String defalutTitle = "";
    private List<Long> albumList = new ArrayList<>();
    private List<Long> imageList = new ArrayList<>();
    private List<Long> excludeList = new ArrayList<>();
    private List<Long> excludeListBackup = new ArrayList<>();
    private PhotoAlbum albumInfo;
    private PhotoMomentInfo momentInfo;

    private PhotoAddManager() {
        coverId = 0;
    }

    /**
     * The class lock around the null check makes concurrent first calls create a single instance.
     * Every call returns that instance.
     */
    public static PhotoAddManager getInstance() {
        synchronized (PhotoAddManager.class) {
            if (photoAddManager == null) {
                photoAddManager = new PhotoAddManager();
            }
        }
        return photoAddManager;
    }

    /**
     * Each non-null argument sets coverId in turn, so the last one wins. albumList resets it to 0,
     * imageList uses its first id (or 0 if empty), albumInfo uses its cover id, and momentInfo
     * uses the part of its cover file id before ':'. For example, imageList [42, 7] alone gives
     * 42. The lists are copied into the manager's own lists.
     */
    public void setPhotoAddParam(int groupId, String catalogType, List<Long> albumList, List<Long> imageList, PhotoAlbum albumInfo, PhotoMomentInfo momentInfo) {
        clearAll();
        this.groupId = groupId;
        this.catalogType = catalogType;


        if(albumList != null) {
            this.albumList.addAll(albumList);
            coverId = 0;
        }
        if(imageList != null) {
            this.imageList.addAll(imageList);
            if(imageList.size() > 0){
                coverId = imageList.get(0);
            }else{
                coverId = 0;
            }

        }
        if(albumInfo != null) {
            this.albumInfo = albumInfo;
            coverId = albumInfo.getCoverId();
        }
        if(momentInfo != null) {
            this.momentInfo = momentInfo;
            // StringUtils.split returns null for null input, so "123:456" gives 123 and null gives
            // 0. A first token that is not numeric makes Long.parseLong throw
            // NumberFormatException.
            String[] arrayCoverAlbumId = StringUtils.split(momentInfo.getCoverFileId(),':');
            if(arrayCoverAlbumId != null  && arrayCoverAlbumId.length > 0){
                coverId = Long.parseLong(arrayCoverAlbumId[0]);
            }else{
                coverId = 0;
            }
        }
    }

    /**
     * Content-based form: it sets owner group, content id, count and cover directly, and groupId
     * becomes 0 with every list left empty.
     */
    public void setPhotoAddParam(int ownerId, long contentId, long coverId, int contentCount){
        clearAll();
        this.groupId = 0;
        this.ownerGroupId = ownerId;
        this.contentId = contentId;
        this.contentCount = contentCount;
        this.coverId = coverId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public List<Long> getAlbumList() {
        return albumList;
    }

    public List<Long> getImageList() {
        return imageList;
    }

    public int getImageListCount() {
        return imageList.size();
    }

    public String getCatalogType() {
        return catalogType;
    }

    public int getGroupId() {
        return groupId;
    }

    public PhotoAlbum getAlbumInfo() {
        return albumInfo;
    }

    public PhotoMomentInfo getMomentInfo() {
        return momentInfo;
    }

    public List<Long> getExcludeList() {
        return excludeList;
    }

    public int getExcludeListCount() {
        return excludeList.size();
    }

    /**
     * Copies element by element, so later changes to excludeList leave the backup untouched;
     * restoreExcludeList copies back the same way.
     */
    public void backupExcludeList() {
        excludeListBackup.clear();
        for (Long imageId : excludeList) {
            excludeListBackup.add(imageId);
        }
    }

    public void restoreExcludeList() {
        excludeList.clear();
        for (Long imageId : excludeListBackup) {
            excludeList.add(imageId);
        }
    }

    public void clearExcludeList() {
        if (excludeList != null) {
            excludeList.clear();
        }
    }

    public void addExcludeImage(long item) {
        excludeList.add(item);
    }

    /**
     * The caller's list itself is stored. From then on, clearAll or clearExcludeList also empties
     * the caller's list.
     */
    public void setExcludeList(List<Long> list) {
        this.excludeList = list;
    }

    /**
     * The int argument selects List.remove by index, not by value. An index outside the list
     * throws IndexOutOfBoundsException.
     */
    public void excludeImage(int position) {
        imageList.remove(position);
    }

    /**
     * The gate screen opens only when at least one group exists and fewer than two albums are
     * chosen. For example, 3 groups and 1 album open the gate, while 0 groups or 2 albums open the
     * group list in ADD mode.
     */
    public static void startPhotoAddActivity(Context context) {
        int groupListCount = GroupListManager.getInstance(context).getCount();
        if (groupListCount > 0 && PhotoAddManager.getInstance().getAlbumList().size() < 2) {
            TogetherPhotoAddGateActivity.startActivity(context);
        } else {
            GroupListForSharingActivity.startActivity(context, GroupListForSharingActivity.CreateType.ADD);
        }
    }

    public int getOwnerGroupId() {
        return this.ownerGroupId;
    }

    public void setOwnerGroupId(int groupId) {
        this.ownerGroupId = groupId;
    }

    public long getContentId() {
        return contentId;
    }

    public int getContentCount() {
        return contentCount;
    }


    /**
     * defalutTitle becomes null here, so a caller must set the title after any setPhotoAddParam
     * call.
     */
    public void clearAll() {
        this.catalogType = null;
        this.groupId = 0;
        this.ownerGroupId = 0;
        this.contentId = 0;
        this.contentCount = 0;
        albumList.clear();
        imageList.clear();
        excludeList.clear();
        excludeListBackup.clear();
        albumInfo = null;
        momentInfo = null;
        defalutTitle = null;
        coverId = 0;
    }

    /**
     * groupId, catalogType and coverId are not checked, so a manager holding only a group id
     * counts as empty.
     */
    public boolean isContainData() {
        return ownerGroupId != 0 || albumList.size() > 0 || imageList.size() > 0 || albumInfo != null || momentInfo != null;
    }

    public String getDefalutTitle() {
        return defalutTitle;
    }

    public void setDefalutTitle(String defalutTitle) {
        this.defalutTitle = defalutTitle;
    }

    public long getCoverId() {
        return coverId;
    }

    public void setCoverId(long coverId) {
        this.coverId = coverId;
    }


}
