/*
 * Checks that AESCrypt.encrypt turns text into something unlike its input, gives the same output
 * for the same input, and that decrypt restores the original, while decrypting text that was never
 * encrypted throws.
 */
package com.naver.android.ndrive.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AESCryptTest {

    @Test
    public void passcodeIsStoredUnreadableAndReadBack() throws Exception {
        String stored = AESCrypt.encrypt("1234");

        assertNotEquals("1234", stored);
        // Encryption must be repeatable: the same input gives the same stored text each time.
        assertEquals(stored, AESCrypt.encrypt("1234"));
        assertEquals("1234", AESCrypt.decrypt(stored));
    }

    @Test(expected = Exception.class)
    public void textThatWasNotEncryptedIsRefused() throws Exception {
        // Plain "1234" is not encrypted text, so decrypt must throw; the test accepts any
        // Exception type.
        AESCrypt.decrypt("1234");
    }
}
