// Replacement for the Aliyun OSS request parameters (can't be had here): a RequestParams aimed at
// the storage endpoint (system property oss.endpoint) plus the object path.
package com.dev.ali.oss.http;

import org.yutils.http.RequestParams;

public class OSSParams extends RequestParams {

    private OSSParams(String uri) {
        super(uri);
    }

    /**
     * @param path "/" + 对象键
     */
    public static OSSParams putObject(String path) {
        return new OSSParams(System.getProperty("oss.endpoint", "http://localhost:8080/oss") + path);
    }
}
