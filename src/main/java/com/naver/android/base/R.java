package com.naver.android.base;

/**
 * Base Library 내부의 리소스 참조용 클래스.
 */
public final class R {

	public static final class style {
		public static final int ProgressDialog = 0x7f0900b1;
		public static final int TransparentProgressDialog = 0x7f0900f8;
	}

	public static final class string {
		public static final int finish_application = 0x7f0701c7;
	}

}
