/*
 * Checks two NFileUtils helpers: a file-type code chosen by extension regardless of letter case,
 * with 0 for an unknown extension or null, and the last segment of a path, where the overload
 * taking a Context gives the my-folders label for the root.
 */
package com.naver.android.ndrive.utils;

import android.app.Application;

import com.nhn.android.works.drive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NFileUtilsTest {

    @Test
    public void fileTypeFollowsTheExtensionInAnyCase() {
        // JPG gives 1, mp4 gives 2, Mp3 gives 3, hwp gives 4 and zip gives 0; the upper- and
        // mixed-case inputs show that the match ignores case.
        assertEquals(1, NFileUtils.getFileType("JPG"));
        assertEquals(2, NFileUtils.getFileType("mp4"));
        assertEquals(3, NFileUtils.getFileType("Mp3"));
        assertEquals(4, NFileUtils.getFileType("hwp"));
        assertEquals(0, NFileUtils.getFileType("zip"));
        // A null extension gives 0 rather than throwing.
        assertEquals(0, NFileUtils.getFileType(null));

        assertTrue(NFileUtils.isNPhotoSupportedImage("PNG"));
        assertFalse(NFileUtils.isNPhotoSupportedImage("psd"));
    }

    @Test
    public void lastPathNamesTheFolderAndTheRootByItsLabel() {
        Application context = RuntimeEnvironment.getApplication();

        // A trailing slash is ignored, so the folder's own name comes back; the root alone yields
        // the empty string.
        assertEquals("b", NFileUtils.getLastPath("/a/b/"));
        assertEquals("b.txt", NFileUtils.getLastPath("/a/b.txt"));
        assertEquals("", NFileUtils.getLastPath("/"));

        // With a Context, an ordinary path gives the same segment, while both "/" and the empty
        // path give the gnb_child_my_folders string instead of an empty name.
        assertEquals("b", NFileUtils.getLastPath(context, "/a/b/"));
        assertEquals(context.getString(R.string.gnb_child_my_folders), NFileUtils.getLastPath(context, "/"));
        assertEquals(context.getString(R.string.gnb_child_my_folders), NFileUtils.getLastPath(context, ""));
    }
}
