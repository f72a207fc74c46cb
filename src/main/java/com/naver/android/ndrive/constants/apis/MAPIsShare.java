package com.naver.android.ndrive.constants.apis;

/**
 * Share paths of the file API, served by the CMS domain (UrlConstants.addCmsShareApiUrls).
 */
public interface MAPIsShare {
    String SHARE_GET_LIST = "/Share/GetList.ndrive";
}
