/*
 * Checks that UrlConstants.getUrl maps each API path to its host. Some hosts are fixed from the
 * start, while file, share and crypto paths need the CMS domain that setCmsDomain receives at
 * sign-in; without it they resolve to null. The domain is static, so the test clears it first and
 * again after setting it.
 */
package com.naver.android.ndrive.constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UrlConstantsTest {

    @Test
    public void answersAUrlForEachApiFamilyOfTheWorksBuild() {
        // The CMS domain is static and may still hold a value from an earlier test in the same
        // JVM.
        UrlConstants.resetCmsDomain();

        // mapi, EMS, office, contact: known from the start
        assertEquals("https://mapi.drive.zalvirix.com/GetRegisterUserInfo.ndrive", UrlConstants.getUrl("/GetRegisterUserInfo.ndrive"));
        assertEquals("https://drive.zalvirix.com/api/noti/appCountIntegratedNoti.nhn", UrlConstants.getUrl("/api/noti/appCountIntegratedNoti.nhn"));
        assertEquals("https://drive.zalvirix.com/api/works/registerIndexedFolderList.nhn", UrlConstants.getUrl(UrlConstants.WORKS_SET_USE_DOC_INDEX));
        assertEquals("https://viewer.drive.zalvirix.com/viewer.nhn", UrlConstants.getUrl(UrlConstants.VIEWER_URL));
        assertEquals("https://api.contact.zalvirix.com/mobile/searchContact.nhn", UrlConstants.getUrl(UrlConstants.MOBILE_SEARCH_CONTACT));

        // file and share APIs come with the CMS domain that sign-in hands over
        assertNull(UrlConstants.getUrl("/GetList.ndrive"));
        UrlConstants.setCmsDomain("cms.drive.zalvirix.com");
        assertEquals("https://cms.drive.zalvirix.com/GetList.ndrive", UrlConstants.getUrl(UrlConstants.GET_LIST));
        assertEquals("https://cms.drive.zalvirix.com/Share/GetList.ndrive", UrlConstants.getUrl(UrlConstants.SHARE_GET_LIST));
        assertEquals("https://cms.drive.zalvirix.com/Works/GetWorksList.ndrive", UrlConstants.getUrl(UrlConstants.GET_WORKS_LIST));
        assertEquals("https://cms.drive.zalvirix.com/Crypto/Decryption.ndrive", UrlConstants.getUrl(UrlConstants.CRYPTO_DECRYPTION));

        // a logout forgets them again
        UrlConstants.resetCmsDomain();
        // After the reset, share paths go back to null like file paths did before sign-in.
        assertNull(UrlConstants.getUrl("/Share/GetList.ndrive"));
    }
}
