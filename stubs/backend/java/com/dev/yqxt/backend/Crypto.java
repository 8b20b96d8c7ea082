// Part of the replacement backend for the yqxt teacher app (not the real server): the AES password
// scheme shared with the app (AES/ECB/PKCS5Padding, Base64) and the OSS HMAC-SHA1 signature.
package com.dev.yqxt.backend;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class Crypto {
    private Crypto() {
    }

    /** Base64(AES(plain)) without line breaks. */
    static String encrypt(String plain, String key) {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), key));
    }

    /** Plain text of Base64(AES(…)); tolerant of line breaks and of '+' turned into ' ' by form decoding. Null if broken. */
    static String decrypt(String base64, String key) {
        if (base64 == null) return null;
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64.trim().replace(' ', '+'));
            return new String(aes(Cipher.DECRYPT_MODE, data, key), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] aes(int mode, byte[] data, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return c.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Base64(HMAC-SHA1(secret, data)). */
    static String hmacSha1(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
