/*
 * Photo helpers that chain in order. readPictureDegree turns the EXIF orientation into degrees,
 * rotateBitmap applies that angle, and saveImage writes the result as JPEG.
 */
package com.dev.yqxt.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

import org.yutils.common.utils.Log;

/**
 * 图片处理: 读取旋转角度, 旋转, 保存
 */
public class BitmapUtil {

    /**
     * 照片EXIF中的旋转角度(0/90/180/270)
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped or transposed orientations and a missing tag all map to 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * 旋转图片; 原图被回收, 使用返回值
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bm) {
        // Multiples of 360 skip the work: 360 returns bm itself, while 450 rotates by the same
        // amount as 90.
        if (bm == null || degree % 360 == 0) {
            return bm;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        // createBitmap can return the source itself, and recycling it then would destroy the
        // result. In every other case bm is recycled, so callers must use only the return value.
        if (rotated != bm) {
            bm.recycle();
        }
        return rotated;
    }

    /**
     * 以JPEG保存(覆盖原文件)
     */
    public static void saveImage(Bitmap bm, String path, int quality) {
        if (bm == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            Log.e(e.getMessage(), e);
        }
    }
}
