/*
 * Callbacks for the outcome of creating an album: new id and name, or error text.
 */
package com.naver.android.ndrive.ui.photo.album;

public interface IAlbumFragment {
    void doCompleteCreateAlbum(String albumId, String albumName);

    void showFailMsgForCreateAlbum(String errorMsg);
}
