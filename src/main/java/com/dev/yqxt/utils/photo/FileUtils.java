/*
 * Deletes a file or a whole directory tree depth-first. listFiles is null for a plain file, so
 * only directories recurse. Null or missing input does nothing.
 */
package com.dev.yqxt.utils.photo;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
