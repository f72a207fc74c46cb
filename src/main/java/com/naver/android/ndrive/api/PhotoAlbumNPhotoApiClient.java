/*
 * Thin wrapper over the PhotoAlbumNPhotoApis Retrofit interface for creating albums, excluding
 * images and adding images. The add methods pick one of three endpoint methods from
 * AddImageSourceType: selected photos go as file ids, while album and folder sources go as source
 * ids. All calls are asynchronous and report through the Retrofit Callback.
 */
package com.naver.android.ndrive.api;

import android.content.Context;

import com.naver.android.ndrive.data.model.photo.PhotoAlbumAddImgsResponse;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumCreateResponse;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumExcludeImgsResponse;

import java.util.ArrayList;

import retrofit.Callback;

/**
 * 사진첩 > 앨범 관련 Retrofit Client class
 */
public class PhotoAlbumNPhotoApiClient extends NPhotoApiClient<PhotoAlbumNPhotoApis> {

    private static final String TAG = PhotoAlbumNPhotoApiClient.class.getSimpleName();
    /**
     * Tells the add methods what the ids list holds: photo file ids, album ids or folder ids.
     */
    public enum AddImageSourceType
    {
        ADDIMAGE_PHOTOS,
        ADDIMAGE_ALBUM,
        ADDIMAGE_FOLDER
    }

    public PhotoAlbumNPhotoApiClient(Class<PhotoAlbumNPhotoApis> api, Context context) {
        super(api, context);
    }

    public void requestCreateAlbum(String albumName, Callback<PhotoAlbumCreateResponse> callback)
    {
        // Passed straight through with no argument checks, unlike the add methods.
        api.createAlbum(albumName, callback);
    }

    public void requestExcludeImage(String targetAlbumId, ArrayList<String> fileIds, Callback<PhotoAlbumExcludeImgsResponse> callback)
    {
        api.excludeAlbumImage(targetAlbumId,fileIds, callback);
    }

    public void requestAddImageWithCreateAlbum(String newAlbumName, AddImageSourceType sourceType, ArrayList<String> ids, Callback<PhotoAlbumAddImgsResponse> callback)
    {
        // Null or empty arguments return without a request and without calling the callback, so a
        // caller waiting on it gets no result. A null sourceType passes this check and throws
        // NullPointerException at the switch.
        if(newAlbumName==null || ids==null || ids.size()==0 || callback == null ) return;

        switch(sourceType)
        {
            case ADDIMAGE_PHOTOS:
                api.addAlbumImageWithNewAlbum(newAlbumName, ids, callback);
                break;
            case ADDIMAGE_ALBUM:
                api.addAlbumImageFromAlbumWithNewAlbum(newAlbumName, ids, callback);
                break;
            case ADDIMAGE_FOLDER:
                api.addAlbumImageFromFolderWithNewAlbum(newAlbumName, ids, callback);
                break;
        }
    }

    public void requestAddImage(String targetAlbumId, AddImageSourceType sourceType, ArrayList<String> ids, Callback<PhotoAlbumAddImgsResponse> callback)
    {
        // Same checks as above, with the existing album id in place of a new album name.
        if(targetAlbumId==null || ids==null || ids.size()==0 || callback == null ) return;

        switch(sourceType)
        {
            case ADDIMAGE_PHOTOS:
                api.addAlbumImage(targetAlbumId, ids,  callback);
                break;
            case ADDIMAGE_ALBUM:
                api.addAlbumImageFromAlbum(targetAlbumId, ids, callback);
                break;
            case ADDIMAGE_FOLDER:
                api.addAlbumImageFromFolder(targetAlbumId, ids, callback);
                break;
        }
    }
}
