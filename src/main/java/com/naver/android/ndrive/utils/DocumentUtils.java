/*
 * Maps a file extension to a small icon drawable and to a description string resource. Icons come
 * from a static map filled once when the class loads. Descriptions come from a chain of string
 * comparisons over the same extensions, so adding a type means updating both places.
 */
package com.naver.android.ndrive.utils;

import com.nhn.android.works.drive.R;

import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;

/**
 * NOTE : 문서 유틸
 */
public class DocumentUtils {

    /**
     * Keys are lowercase extensions without a dot, and lookups are case-sensitive, so "DOCX" gets
     * the generic icon.
     */
    public static Map<String, Integer> fileIconMap;

    static {
        fileIconMap = new HashedMap<String, Integer>();
        fileIconMap.put("docx", R.drawable.icon_doc);
        fileIconMap.put("doc", R.drawable.icon_doc);
        fileIconMap.put("xlsx", R.drawable.icon_xls);
        fileIconMap.put("xls", R.drawable.icon_xls);
        fileIconMap.put("pptx", R.drawable.icon_ppt);
        fileIconMap.put("ppt", R.drawable.icon_ppt);
        fileIconMap.put("ndoc", R.drawable.icon_ndoc);
        fileIconMap.put("nxls", R.drawable.icon_nxls);
        fileIconMap.put("nppt", R.drawable.icon_nppt);
        fileIconMap.put("nfrm", R.drawable.icon_nfrm);
        fileIconMap.put("txt", R.drawable.icon_txt);
        fileIconMap.put("pdf", R.drawable.icon_pdf);
        fileIconMap.put("hwp", R.drawable.icon_hwp);
        fileIconMap.put("gul", R.drawable.icon_gul);
    }

    public static int getSmallFileIconResId(String ext) {
        // Unknown, null or differently cased extensions fall back to the generic file icon.
        return fileIconMap.containsKey(ext) ? fileIconMap.get(ext) : R.drawable.icon_file;
    }

    /**
     * 확장자별 설명 리소스 ID
     */
    public static int getFileTypeStrResId(String ext) {
        int resultResId = R.string.description_file_unknown;
        // ext must be non-null because equals is called on it. Matching is exact and
        // case-sensitive, and anything unmatched keeps the unknown description.
        if (ext.equals("docx") || ext.equals("doc")) {
            resultResId = R.string.description_file_word;
        } else if(ext.equals("xlsx") || ext.equals("xls")) {
            resultResId = R.string.description_file_xls;
        } else if(ext.equals("pptx") || ext.equals("ppt")) {
            resultResId = R.string.description_file_ppt;
        } else if(ext.equals("ndoc")) {
            resultResId = R.string.description_file_ndoc;
        } else if(ext.equals("nxls")) {
            resultResId = R.string.description_file_nxls;
        } else if(ext.equals("nppt")) {
            resultResId = R.string.description_file_nppt;
        } else if(ext.equals("nfrm")) {
            resultResId = R.string.description_file_nfrm;
        } else if(ext.equals("txt")) {
            resultResId = R.string.description_file_txt;
        } else if(ext.equals("pdf")) {
            resultResId = R.string.description_file_pdf;
        } else if(ext.equals("hwp")) {
            resultResId = R.string.description_file_hwp;
        } else if(ext.equals("gul")) {
            resultResId = R.string.description_file_gul;
        }
        return resultResId;
    }

}
