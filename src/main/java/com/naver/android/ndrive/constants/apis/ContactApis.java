/*
 * Relative contact endpoint paths ending in .nhn; MOBILE_MY_CONTACT_INFO already carries its m
 * query parameter.
 */
package com.naver.android.ndrive.constants.apis;

public interface ContactApis {

    String MOBILE_SEARCH_CONTACT = "/mobile/searchContact.nhn";
    String MOBILE_MY_CONTACT_INFO = "/mobile/contact.nhn?m=myContactInfo";
    String MOBILE_MAIN_CONTACT = "/mobile/mainContact.nhn";

}
