/*
 * Builds image URLs by appending a resource id to a fixed image host, and the thumbnail form also
 * appends a style suffix; a null id becomes the text "null".
 */
package com.dev.yqxt.http;

public class FileRequest {
    private static String REQUEST_IMAGE_DOWNLOAD = "http://images.example/";
    private static String REQUEST_IMAGE_DOWNLOAD_SUFFIX = "@!style1";// 图片样式常量字符串

    public static String parserImageUrl(Object resId) {
        return REQUEST_IMAGE_DOWNLOAD + resId;
    }

    public static String parserThumbImageUrl(Object resId) {
        return REQUEST_IMAGE_DOWNLOAD + resId + REQUEST_IMAGE_DOWNLOAD_SUFFIX;
    }
}
