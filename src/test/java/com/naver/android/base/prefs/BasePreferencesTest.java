/*
 * Uses GalleryPreferences to check that BasePreferences stores a string, a long and a boolean, and
 * returns defaults where nothing is stored.
 */
package com.naver.android.base.prefs;

import android.app.Application;

import com.naver.android.ndrive.prefs.GalleryPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasePreferencesTest {

    @Test
    public void storesByTypeAndFallsBackToTheDefault() {
        GalleryPreferences prefs = GalleryPreferences.getInstance(RuntimeEnvironment.getApplication());

        // These are the defaults before any write: the "/" path, a null owner id and photo upload
        // enabled.
        assertEquals("/", prefs.getUploadFolderPath());
        assertNull(prefs.getUploadFolderOwnerId());
        assertTrue(prefs.getPhotoPhoneEnable());

        prefs.setUploadFolderPath("/photos");
        prefs.setUploadFolderShareNo(42L);
        prefs.setPhotoPhoneEnable(false);
        assertEquals("/photos", prefs.getUploadFolderPath());
        assertEquals(42L, prefs.getUploadFolderShareNo());
        assertFalse(prefs.getPhotoPhoneEnable());

        // Setting null reads back the "/" default, not null.
        prefs.setUploadFolderPath(null);
        assertEquals("/", prefs.getUploadFolderPath());
    }
}
