/*
 * Persists the auto-upload destination and two photo-phone flags in the "ngallery" store through
 * BasePreferences' put/get, behind one lazily created shared instance. The destination is split
 * across several keys (path, owner id/idx/idc, share number, sub path, type) that callers write
 * and read one by one. reset clears that whole group together and leaves the photo-phone flags as
 * they are.
 */
package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;

public class GalleryPreferences extends BasePreferences
{
    private final static String PREF_NAME = "ngallery";
    /**
     * Created on the first getInstance call and reused afterwards; the Context passed on that
     * first call builds the store, and later Context arguments are ignored.
     */
    private static GalleryPreferences instance;
    private final static String KEY_UPLOAD_FOLDER_PATH = "upload_folder_path"; // 자동 업로드시 파일을 올릴 경로
    private final static String KEY_SELECTED_BUCKET_ID_LIST = "selected_bucket_id_list"; // 자동 업로드시 선택된 버킷들
    private final static String KEY_UPLOAD_FOLDER_OWNER_ID = "upload_folder_owner_id";
    private final static String KEY_UPLOAD_FOLDER_OWNER_IDX = "upload_folder_owner_idx";
    private final static String KEY_UPLOAD_FOLDER_OWNER_IDC = "upload_folder_owner_idc_num";
    private final static String KEY_UPLOAD_FOLDER_SHARE_NO = "upload_folder_share_no";
    private final static String KEY_UPLOAD_FOLDER_SUB_PATH = "upload_folder_sub_path";
    private final static String KEY_UPLOAD_FOLDER_TYPE = "upload_folder_type";

    private final static String KEY_PHOTO_PHONE_ENABLE = "photo_phone_enable";
    private final static String KEY_IS_SHOW_PHOTO_PHONE_GUIDE = "is_show_photo_phone_guide";

    public static GalleryPreferences getInstance(Context context)
    {
        if(instance == null) {
            instance = new GalleryPreferences(context, PREF_NAME);
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain this store.
     */
    private GalleryPreferences(Context context, String name)
    {
        super(context, name);
    }

    public void setUploadFolderPath(String folderPath)
    {
        put(KEY_UPLOAD_FOLDER_PATH, folderPath);
    }
    
    public String getUploadFolderPath()
    {
        // Falls back to "/" when no path has been stored, so callers get the root rather than
        // having to handle a missing entry.
        return (String)get(KEY_UPLOAD_FOLDER_PATH, "/");
    }

    public void setSelectedBucketIdList(String selectedBucketList)
    {
        put(KEY_SELECTED_BUCKET_ID_LIST, selectedBucketList);
    }

    public String getSelectedBucketIdList()
    {
        // No default is passed, so an unset key yields whatever the single-argument get of
        // BasePreferences returns; the same holds for the other single-argument getters here.
        return (String)get(KEY_SELECTED_BUCKET_ID_LIST);
    }

    public void setUploadFolderOwnerId(String userId)
    {
        put(KEY_UPLOAD_FOLDER_OWNER_ID, userId);
    }

    public String getUploadFolderOwnerId()
    {
        return (String)get(KEY_UPLOAD_FOLDER_OWNER_ID);
    }

    public void setUploadFolderOwnerIdx(String userIdx)
    {
        put(KEY_UPLOAD_FOLDER_OWNER_IDX, userIdx);
    }

    public String getUploadFolderOwnerIdx()
    {
        return (String)get(KEY_UPLOAD_FOLDER_OWNER_IDX);
    }

    public void setUploadFolderOwnerIdc(String userIdc)
    {
        put(KEY_UPLOAD_FOLDER_OWNER_IDC, userIdc);
    }

    public String getUploadFolderOwnerIdc()
    {
        return (String)get(KEY_UPLOAD_FOLDER_OWNER_IDC);
    }

    public void setUploadFolderShareNo(long shareNo)
    {
        put(KEY_UPLOAD_FOLDER_SHARE_NO, shareNo);
    }

    public long getUploadFolderShareNo()
    {
        // Stored through put as a boxed Long, which the cast unboxes; 0L is both the default and
        // the value reset writes, so a reset share number and one never set read the same.
        return (Long)get(KEY_UPLOAD_FOLDER_SHARE_NO, 0L);
    }

    public void setUploadFolderSubPath(String subPath)
    {
        put(KEY_UPLOAD_FOLDER_SUB_PATH, subPath);
    }

    public String getUploadFolderSubPath()
    {
        return (String)get(KEY_UPLOAD_FOLDER_SUB_PATH);
    }

    public void setUploadFolderType(String type)
    {
        put(KEY_UPLOAD_FOLDER_TYPE, type);
    }

    public String getUploadFolderType()
    {
        return (String)get(KEY_UPLOAD_FOLDER_TYPE);
    }

    public void setPhotoPhoneEnable(boolean enable){
        put(KEY_PHOTO_PHONE_ENABLE, enable);
    }

    public boolean getPhotoPhoneEnable(){
        // Both photo-phone flags read as true until a value is stored.
        return (boolean)get(KEY_PHOTO_PHONE_ENABLE, true);
    }

    public void setShowPhotoPhoneGuide(boolean enable){
        put(KEY_IS_SHOW_PHOTO_PHONE_GUIDE, enable);
    }

    public boolean isShowPhotoPhoneGuide(){
        return (boolean)get(KEY_IS_SHOW_PHOTO_PHONE_GUIDE, true);
    }

    /**
     * Clears every upload-destination key in one pass; the photo-phone enable and guide flags are
     * not touched, so they survive a reset.
     */
    public void reset()
    {
        put(KEY_UPLOAD_FOLDER_PATH, null);
        put(KEY_SELECTED_BUCKET_ID_LIST, null);
        
        put(KEY_UPLOAD_FOLDER_OWNER_ID, null);
        put(KEY_UPLOAD_FOLDER_OWNER_IDX, null);
        put(KEY_UPLOAD_FOLDER_OWNER_IDC, null);
        put(KEY_UPLOAD_FOLDER_SHARE_NO, 0L);
        put(KEY_UPLOAD_FOLDER_SUB_PATH, null);
        put(KEY_UPLOAD_FOLDER_TYPE, null);
    }
}
