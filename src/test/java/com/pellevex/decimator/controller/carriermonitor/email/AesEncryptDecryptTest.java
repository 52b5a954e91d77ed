/*
 * Round-trips an empty password and a non-ASCII password through AesEncryptDecrypt, requiring
 * encrypted text that is never empty and never contains the plain password.
 */
package com.pellevex.decimator.controller.carriermonitor.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class AesEncryptDecryptTest {

    @Test
    void testPasswordsRoundTripAsTextThatHidesThem() throws Exception {
        for (String password : new String[] {"", "s3cret pässword"}) {
            String encrypted = AesEncryptDecrypt.encrypt(password);
            assertFalse(encrypted.isEmpty());
            assertFalse(encrypted.contains("s3cret"));
            assertEquals(password, AesEncryptDecrypt.decrypt(encrypted));
        }
    }
}
