/*
 * Three list display states, each with a boolean check that is true only for its own constant.
 */
package com.naver.android.ndrive.constants;

public enum ListMode {

    NORMAL(),
    EDIT(),
    PHOTO_ADD();

    public boolean isNormalMode() {
        return this == NORMAL;
    }

    public boolean isEditMode() {
        return this == EDIT;
    }

    public boolean isAddTogetherPhotoMode() {
        return this == PHOTO_ADD;
    }
}
