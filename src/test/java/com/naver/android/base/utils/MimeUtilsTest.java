/*
 * Checks extension extraction from file paths and the extension-to-MIME lookup, covering case,
 * unknown and null extensions and document detection.
 */
package com.naver.android.base.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MimeUtilsTest {

    @Test
    public void extensionsAndTypes() {
        // The dot in the directory "a.b" is ignored: the extension comes from the last path
        // segment, keeps its case, and is empty when that segment has no dot.
        assertEquals("JPG", MimeUtils.getExtension("/sdcard/a.b/photo.JPG"));
        assertEquals("", MimeUtils.getExtension("/sdcard/a.b/photo"));
        // The lookup ignores case, so "JPG" resolves like "jpg", and "PDF" is still found to be a
        // document below.
        assertEquals("image/jpeg", MimeUtils.getMimeTypeFromExtension("JPG"));
        assertEquals("video/mp4", MimeUtils.getMimeTypeFromExtension("mp4"));
        assertEquals("application/x-hwp", MimeUtils.getMimeTypeFromExtension("hwp"));
        // Both an unknown extension and null give null rather than throwing.
        assertNull(MimeUtils.getMimeTypeFromExtension("unknown"));
        assertNull(MimeUtils.getMimeTypeFromExtension(null));
        assertTrue(MimeUtils.isDocumentFromExtension("PDF"));
        assertFalse(MimeUtils.isDocumentFromExtension("jpg"));
    }
}
