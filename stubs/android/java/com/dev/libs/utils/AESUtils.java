// Replacement for the com.dev.libs AES helper (can't be had here): AES/ECB/PKCS5Padding with the
// given key; crypto failures surface as IllegalStateException.
package com.dev.libs.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * 解密并按 UTF-8 还原为文本
     */
    public static String decrypt(byte[] data, byte[] key) {
        return new String(run(Cipher.DECRYPT_MODE, data, key), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException("AES failed: " + ex.getMessage(), ex);
        }
    }
}
