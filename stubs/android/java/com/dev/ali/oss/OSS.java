// Replacement for the Aliyun OSS signing helper (can't be had here): RFC 1123 GMT dates, the
// string to sign and the "OSS id:signature" HMAC-SHA1 authorization value.
package com.dev.ali.oss;

import android.util.Base64;

import org.yutils.http.HttpMethod;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSS {

    /**
     * 如 "Tue, 01 Mar 2016 08:00:00 GMT"
     */
    public static String genGMTDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    /**
     * 待签名字符串：方法、Content-MD5、Content-Type、日期、/资源
     */
    public static String genSignature(HttpMethod method, String contentMd5, String contentType, String date,
                                      String resource) {
        return method.name() + "\n" + (contentMd5 == null ? "" : contentMd5) + "\n" + contentType + "\n"
                + date + "\n/" + resource;
    }

    public static String sign(String accessKeyId, String accessKeySecret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return "OSS " + accessKeyId + ":" + Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException("HmacSHA1 failed: " + ex.getMessage(), ex);
        }
    }
}
