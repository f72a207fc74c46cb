package com.naver.android.stats;

public final class R {
    public static final class style {
        public static final int ProgressDialog = 0x7F0900B1;
        public static final int TransparentProgressDialog = 0x7F0900F8;
    }

    public static final class string {
        public static final int finish_application = 0x7F0701C7;
    }
}
