/*
 * Checks the filename, email and phone-number validators against accepted and rejected samples.
 */
package com.naver.android.base.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ValidatorTest {

    @Test
    public void filenames() {
        // Spaces and inner dots are allowed; empty, all-blank and ".." names are not.
        assertTrue(Validator.isFilename("report 2016.final"));
        assertFalse(Validator.isFilename(""));
        assertFalse(Validator.isFilename("   "));
        assertFalse(Validator.isFilename(".."));
        // Each of the nine reserved characters is rejected on its own; the name is the assertion
        // message, so a failure shows which one got through.
        for (String name : new String[] {"a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b"}) {
            assertFalse(name, Validator.isFilename(name));
        }
    }

    @Test
    public void emailAddressesAndPhoneNumbers() {
        assertTrue(Validator.isEmailAddress("first.last+tag@mail.example.com"));
        // A domain without a dot and a space in the local part are rejected, and null gives false
        // rather than an exception.
        assertFalse(Validator.isEmailAddress("user@example"));
        assertFalse(Validator.isEmailAddress("a b@example.com"));
        assertFalse(Validator.isEmailAddress(null));

        assertTrue(Validator.isPhoneNumber("010-1234-5678"));
        assertTrue(Validator.isPhoneNumber("+82 10 1234 5678"));
        // Dash- or space-separated groups and a leading plus pass; too few digits, a doubled
        // separator, a letter or an email address fail.
        assertFalse(Validator.isPhoneNumber("1234-567"));
        assertFalse(Validator.isPhoneNumber("010--1234-5678"));
        assertFalse(Validator.isPhoneNumber("010-1234-567a"));
        assertFalse(Validator.isPhoneNumber("user@example.com"));
    }
}
