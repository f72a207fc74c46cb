/*
 * Retrofit interface for the photo-album endpoints; each method returns void and delivers its
 * result through the Callback. Six add methods share the imageAdd_add.json path and differ only in
 * their parameters. albumName creates a new album while albumId targets an existing one. fileId
 * carries selected photos while sourceAlbumId carries album or folder ids.
 */
package com.naver.android.ndrive.api;

import com.naver.android.ndrive.data.model.photo.PhotoAlbumAddImgsResponse;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumCreateResponse;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumExcludeImgsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 사진첩 > 앨범 관련 Retrofit api
 */
public interface PhotoAlbumNPhotoApis {

    /**
     * Query and form field names shared by the methods below.
     */
    interface Params {
        //앨범 생성 및 추가시 앨범명
        String ALBUM_NAME = "albumName";
        //대상 아이디
        String FILE_ID = "fileId";
        //선택한 앨범
        String SOURCE_ALBUM_ID = "sourceAlbumId";
        //Target 앨범 ID
        String ALBUM_ID = "albumId";
    }

    @GET("/ndrivemobileapps/nphoto/album_create.json")
    void createAlbum(@Query(Params.ALBUM_NAME) String albumName, Callback<PhotoAlbumCreateResponse> callback);

    @GET("/ndrivemobileapps/nphoto/myAlbum_excludeImage.json")
    void excludeAlbumImage(@Query(Params.ALBUM_ID) String targetKey, @Query(Params.FILE_ID) ArrayList<String> objectKeys, Callback<PhotoAlbumExcludeImgsResponse> callback);

    @FormUrlEncoded
    @POST("/ndrivemobileapps/nphoto/imageAdd_add.json")
    void addAlbumImageWithNewAlbum(@Query(Params.ALBUM_NAME) String albumName, @Field(Params.FILE_ID) List<String> fileId, Callback<PhotoAlbumAddImgsResponse> callback);

    @GET("/ndrivemobileapps/nphoto/imageAdd_add.json")
    void addAlbumImageFromAlbumWithNewAlbum(@Query(Params.ALBUM_NAME) String albumName, @Query(Params.SOURCE_ALBUM_ID) ArrayList<String> albumId, Callback<PhotoAlbumAddImgsResponse> callback);

    /**
     * Folder ids are sent under the sourceAlbumId parameter, the same name the album variant uses.
     */
    @GET("/ndrivemobileapps/nphoto/imageAdd_add.json")
    void addAlbumImageFromFolderWithNewAlbum(@Query(Params.ALBUM_NAME) String albumName, @Query(Params.SOURCE_ALBUM_ID) ArrayList<String> dirKey, Callback<PhotoAlbumAddImgsResponse> callback);

    @FormUrlEncoded
    @POST("/ndrivemobileapps/nphoto/imageAdd_add.json")
    void addAlbumImage(@Query(Params.ALBUM_ID) String targetAlbumId, @Field(Params.FILE_ID) List<String> fileId, Callback<PhotoAlbumAddImgsResponse> callback);

    @GET("/ndrivemobileapps/nphoto/imageAdd_add.json")
    void addAlbumImageFromAlbum(@Query(Params.ALBUM_ID) String targetAlbumId, @Query(Params.SOURCE_ALBUM_ID) ArrayList<String> sourceAlbumId, Callback<PhotoAlbumAddImgsResponse> callback);

    @GET("/ndrivemobileapps/nphoto/imageAdd_add.json")
    void addAlbumImageFromFolder(@Query(Params.ALBUM_ID) String targetAlbumId, @Query(Params.SOURCE_ALBUM_ID) ArrayList<String> sourceFolderId, Callback<PhotoAlbumAddImgsResponse> callback);

}
