// Replacement for the org.yutils IO helper (can't be had here): recursive delete and quiet close.
package org.yutils.common.utils;

import android.database.Cursor;

import java.io.File;

public class IOUtil {

    /**
     * 删除文件或整个目录
     */
    public static void deleteFileOrDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDir(child);
            }
        }
        if (!file.delete()) {
            Log.e("delete failed: " + file);
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
                // 关闭失败无需处理
            }
        }
    }
}
