/*
 * Checks how a comment's sticker id becomes an image address. With no stored resource domain there
 * is no address. Once a domain is stored, an id of three colon-separated parts maps to the domain,
 * then stamp_v with the first part, the second part, android, and second_third.png.
 */
package com.naver.android.ndrive.ui.sticker;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerUtilsTest {

    @Test
    public void findsTheImageOfACommentsStickerUnderTheStoredDomain() {
        Context context = RuntimeEnvironment.getApplication();
        // no sticker refresh has stored a domain yet
        assertNull(StickerUtils.getStickerUrl(context, "1:basic:3"));

        // Only after a domain is stored do the same ids resolve.
        StickerUtils.setResourceDomain(context, "https://res.example/sticker");
        assertEquals("https://res.example/sticker/stamp_v1/basic/android/basic_3.png", StickerUtils.getStickerUrl(context, "1:basic:3"));
        // A first part that is not a number yields version 0 instead of failing.
        assertEquals("https://res.example/sticker/stamp_v0/basic/android/basic_3.png", StickerUtils.getStickerUrl(context, "x:basic:3"));
        // An id with only two parts, like the empty id below, yields no address.
        assertNull(StickerUtils.getStickerUrl(context, "1:basic"));
        assertNull(StickerUtils.getStickerUrl(context, ""));
    }
}
