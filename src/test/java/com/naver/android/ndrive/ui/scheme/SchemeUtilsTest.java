/*
 * Checks the static SchemeUtils helpers that choose which files an attach request may return. Each
 * test calls them directly with fixed inputs and shares no state with the others. The file()
 * helper builds the PropStat entries that the type and size checks read, giving each one only an
 * href, a resource type and a length.
 */
package com.naver.android.ndrive.ui.scheme;

import android.util.SparseArray;

import com.naver.android.ndrive.data.model.PropStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that choose the files an attach request may return: the file types it permits, what the server is asked
 * for, and the count and size limits.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeUtilsTest {

    @Test
    public void thePermittedFileTypesAreReadInDecimalOrHexAndAnythingElseMeansAll() {
        // The 0x prefix selects base 16, so 0x3f is 3*16+15 = 63, while a plain string such as 20
        // is read in base 10.
        assertEquals(63, SchemeUtils.parsePermissionFileType("0x3f"));
        assertEquals(20, SchemeUtils.parsePermissionFileType("20"));
        // A word that parses in neither base falls back to the all-types value instead of
        // throwing, and so does null.
        assertEquals(SchemeUtils.PERMISSION_FILE_TYPE_ALL, SchemeUtils.parsePermissionFileType("photos"));
        assertEquals(SchemeUtils.PERMISSION_FILE_TYPE_ALL, SchemeUtils.parsePermissionFileType(null));
    }

    @Test
    public void onlyFilesOfThePermittedTypesMayBeAttached() {
        int photoOrDocument = SchemeUtils.PERMISSION_FILE_TYPE_PHOTO | SchemeUtils.PERMISSION_FILE_TYPE_DOCUMENT;
        // The type comes from the extension regardless of case, so the upper-case JPG still counts
        // as a photo.
        assertTrue(SchemeUtils.isPermissionFile(photoOrDocument, file("/a/cat.JPG", 1)));
        assertTrue(SchemeUtils.isPermissionFile(photoOrDocument, file("/a/plan.pdf", 1)));
        assertFalse(SchemeUtils.isPermissionFile(photoOrDocument, file("/a/song.mp3", 1)));
        assertTrue(SchemeUtils.isPermissionFile(SchemeUtils.PERMISSION_FILE_TYPE_MOVIE, file("/a/trip.mp4", 1)));
        assertFalse(SchemeUtils.isPermissionFile(SchemeUtils.PERMISSION_FILE_TYPE_MUSIC, file("/a/trip.mp4", 1)));
        // A mask of 0 lets every file through, here a music file that no set bit names.
        assertTrue(SchemeUtils.isPermissionFile(0, file("/a/song.mp3", 1)));
    }

    @Test
    public void theServerIsAskedForOneFileTypeOnlyWhenJustOneIsPermitted() {
        // With no extension list (null or empty) and exactly one type bit, the query names that
        // type; two bits give filetype|all instead.
        assertEquals("filetype|1", SchemeUtils.getExtensionType(null, SchemeUtils.PERMISSION_FILE_TYPE_DOCUMENT));
        assertEquals("filetype|2", SchemeUtils.getExtensionType("", SchemeUtils.PERMISSION_FILE_TYPE_PHOTO));
        assertEquals("filetype|3", SchemeUtils.getExtensionType(null, SchemeUtils.PERMISSION_FILE_TYPE_MOVIE));
        assertEquals("filetype|4", SchemeUtils.getExtensionType(null, SchemeUtils.PERMISSION_FILE_TYPE_MUSIC));
        assertEquals("filetype|all", SchemeUtils.getExtensionType(null,
                SchemeUtils.PERMISSION_FILE_TYPE_PHOTO | SchemeUtils.PERMISSION_FILE_TYPE_DOCUMENT));
        // A non-empty extension list is returned as given and wins over the photo bit.
        assertEquals("gpx|kml", SchemeUtils.getExtensionType("gpx|kml", SchemeUtils.PERMISSION_FILE_TYPE_PHOTO));
    }

    @Test
    public void theCountAndTotalSizeLimitsHoldAndZeroMeansNoLimit() {
        // The count check is strict: 6 against a limit of 5 exceeds, 5 of 5 does not, and a limit
        // of 0 never exceeds.
        assertTrue(SchemeUtils.isExceedAttachmentCount(6, 5));
        assertFalse(SchemeUtils.isExceedAttachmentCount(5, 5));
        assertFalse(SchemeUtils.isExceedAttachmentCount(6, 0));

        // Keys 0 and 3 leave a gap, so the total must be summed over the stored entries rather
        // than positions 0 and 1: 600 + 500 = 1100 exceeds 1000 but not 1100.
        SparseArray<PropStat> checked = new SparseArray<>();
        checked.put(0, file("/a.txt", 600));
        checked.put(3, file("/b.txt", 500));
        assertTrue(SchemeUtils.isExceedAttachmentTotalFileSize(checked, 1000));
        assertFalse(SchemeUtils.isExceedAttachmentTotalFileSize(checked, 1100));
        assertFalse(SchemeUtils.isExceedAttachmentTotalFileSize(checked, 0));
    }

    /**
     * The size checks read the length set here, and the type checks read the href's extension.
     */
    private static PropStat file(String href, long size) {
        PropStat file = new PropStat();
        file.setHref(href);
        file.setResourceType("property");
        file.setContentLength(size);
        return file;
    }
}
