/*
 * Holds a named group of image items and a separate count field.
 */
package com.dev.yqxt.utils.photo;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
