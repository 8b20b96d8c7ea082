// Replacement for the Aliyun OSS upload helper (can't be had here): sends OSSParams through the
// org.yutils http helper with the params' own method.
package com.dev.ali.oss.utils;

import com.dev.ali.oss.http.OSSParams;

import org.yutils.common.Callback;
import org.yutils.y;

import java.util.LinkedHashMap;
import java.util.Map;

public class OSSHttpUtil {

    /**
     * 上传成功时回调 {"status":0, "body":应答文本}
     */
    public static void upload(OSSParams params, final Callback.DataCallback<Map<String, Object>> callback) {
        y.http().request(params.getMethod(), params, new Callback.DataCallback<String>() {
            @Override
            public void onSuccess(String body) {
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("status", 0);
                result.put("body", body);
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex, isOnCallback);
            }
        });
    }
}
