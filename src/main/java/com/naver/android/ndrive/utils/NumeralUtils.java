/*
 * Turns a count into display text capped at one of four fixed limits, where each cap constant
 * serves both as the selector and as the text shown once the count passes it.
 */
package com.naver.android.ndrive.utils;

public class NumeralUtils {

	public static final String FIFTY = "50+";
	public static final String HUNDRED = "99+";
	public static final String THOUSAND = "999+";
	public static final String TEN_THOUSAND = "9999+";

    /**
     * Counts at or below the limit come back as plain digits, above it as the cap: with HUNDRED,
     * 99 gives "99" and 100 gives "99+"; FIFTY caps at 50, so 51 gives "50+". Any other
     * maxCountStr, null included, returns null.
     */
    public static String getMaxCount(int count, String maxCountStr){
        String countStr = null;
        if(FIFTY.equals(maxCountStr))
        {
            countStr = (count > 50) ? FIFTY : Integer.toString(count);
        }
        else if(HUNDRED.equals(maxCountStr))
        {
            countStr = (count > 99) ? HUNDRED : Integer.toString(count);
        }
        else if(THOUSAND.equals(maxCountStr))
        {
            countStr = (count > 999) ? THOUSAND : Integer.toString(count);
        }
        else if(TEN_THOUSAND.equals(maxCountStr))
        {
            countStr = (count > 9999) ? TEN_THOUSAND : Integer.toString(count);
        }
        return countStr;
    }
}
