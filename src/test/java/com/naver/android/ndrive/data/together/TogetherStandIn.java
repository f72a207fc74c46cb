package com.naver.android.ndrive.data.together;

import com.naver.android.ndrive.constants.UrlConstants;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServerRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the together tests. The works build sets no photo domain (UrlConstants.photoDomain stays null, only
 * the other build sets it), so these tests point it at the server stand-in's first host, and put it back after.
 */
public final class TogetherStandIn {
    private static String saved;

    private TogetherStandIn() {
    }

    public static void pointPhotoDomain(StandInServerRule server) throws Exception {
        UrlConstants.init();
        saved = (String) photoDomain().get(null);
        photoDomain().set(null, "https://" + server.account().settings.getProperty("server.hosts").trim().split("\\s+")[0]);
    }

    public static void restorePhotoDomain() throws Exception {
        photoDomain().set(null, saved);
    }

    private static Field photoDomain() throws NoSuchFieldException {
        Field field = UrlConstants.class.getDeclaredField("photoDomain");
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs the main looper (Retrofit's callbacks, posted and delayed work, its clock moving on with the wait) until
     * done holds, for at most ten seconds.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
