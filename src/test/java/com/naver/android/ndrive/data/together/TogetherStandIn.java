package com.naver.android.ndrive.data.together;

import com.naver.android.ndrive.constants.UrlConstants;

import java.lang.reflect.Field;

import stubs.server.StandInServerRule;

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

}
