// Replacement for the org.yutils bitmap helper (can't be had here): decodes a stream with a sample
// size chosen so the bitmap stays within a share of the app's memory class.
package org.yutils.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapFactory {
    /** 一张图片最多占用内存级别的 1/8 */
    private static final int MEMORY_SHARE = 8;

    /**
     * @param maxMemMB 应用内存级别（MB），如 ActivityManager.getMemoryClass()
     */
    public static Bitmap getBitmap(InputStream in, long maxMemMB) throws IOException {
        return getBitmap(in, 1, maxMemMB);
    }

    /**
     * 以不小于 inSampleSize 的采样率解码，超出内存预算时继续加倍采样率
     */
    public static Bitmap getBitmap(InputStream in, int inSampleSize, long memClass) throws IOException {
        byte[] data = readAll(in);
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        long budget = memClass > 0 ? memClass * 1024L * 1024L / MEMORY_SHARE : Long.MAX_VALUE;
        int sample = Math.max(1, inSampleSize);
        while (bounds.outWidth > 0 && bounds.outHeight > 0
                && 4L * (bounds.outWidth / sample) * (bounds.outHeight / sample) > budget) {
            sample *= 2;
        }
        return decode(data, sample, null);
    }

    static Bitmap decode(byte[] data, int sample, Bitmap.Config config) throws IOException {
        android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
        opts.inSampleSize = sample;
        if (config != null) {
            opts.inPreferredConfig = config;
        }
        Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) {
            throw new IOException("图片解码失败");
        }
        return bitmap;
    }

    /**
     * 读完并关闭输入流
     */
    static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("图片输入流为空");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
