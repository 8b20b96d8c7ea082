/*
 * Carries one album image's file path in a public field.
 */
package com.dev.yqxt.utils.photo;

/**
 * 相册中的一张图片
 */
public class ImageItem {
    public String imagePath;
}
