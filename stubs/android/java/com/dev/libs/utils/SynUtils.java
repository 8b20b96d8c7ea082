// Replacement for the com.dev.libs misc helper (can't be had here): current time text, JPEG quality
// compression to a size in KB, bitmap to file and file delete.
package com.dev.libs.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SynUtils {
    /** 质量压缩的最低质量 */
    private static final int MIN_QUALITY = 10;

    /**
     * 按格式返回当前时间，如 yyyyMMddHHmmss
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 质量压缩：逐步降低 JPEG 质量，直到不超过 size KB（最低质量为止），返回压缩后的图片
     */
    public static Bitmap compreBitmap(Bitmap bitmap, float size) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024f > size && quality > MIN_QUALITY) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        Bitmap result = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
        return result != null ? result : bitmap;
    }

    /**
     * 保存图片到 dir + fileName（自动创建上级目录）；扩展名为 .png 时存 PNG，否则存 JPEG
     */
    public static void bitmapToFile(Bitmap bitmap, String dir, String fileName) throws IOException {
        File file = new File(dir + fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        Bitmap.CompressFormat format = fileName.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.isFile() && !file.delete()) {
                android.util.Log.e("SynUtils", "delete failed: " + path);
            }
        }
    }
}
