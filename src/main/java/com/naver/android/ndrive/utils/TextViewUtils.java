/*
 * Helpers for text widgets: one builds styled text by wrapping keywords in an HTML font tag of a
 * given color and parsing the result, and two show or hide the soft keyboard for an EditText
 * through the input method service, doing nothing when that service is unavailable.
 */
package com.naver.android.ndrive.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.naver.android.base.utils.apache.commons.lang3.ArrayUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

public class TextViewUtils {

    /**
     * Returns null for null or empty text, and unstyled text when no keywords are given; otherwise
     * each occurrence of each keyword is wrapped before HTML parsing, e.g. text "a cat", keyword
     * "cat" and color 0xFF0000 become a <font color="#ff0000">cat</font>.
     */
    public static Spanned colorText(final String text, final int colorCode, final String... keywords) {
        Spanned result = null;

        if (StringUtils.isEmpty(text)) {
            // pass
        } else if (ArrayUtils.isEmpty(keywords)) {
            result = new SpannableString(text);
        } else {
            String reformedText = text;
            for (String keyword : keywords) {
                String halighedKeyword = String.format("<font color=\"#%s\">%s</font>", Integer.toHexString(colorCode), keyword);
                reformedText = StringUtils.replace(reformedText, keyword, halighedKeyword);
            }
            result = Html.fromHtml(reformedText);
        }

        return result;
    }

    public static void showKeyPad(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) imm.showSoftInput(editText, 0);
    }

    public static void hideKeyPad(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
