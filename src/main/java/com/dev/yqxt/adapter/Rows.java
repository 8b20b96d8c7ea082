/*
 * Small helpers shared by the adapters: null-safe text for row fields, and a thumbnail loader
 * keyed by an image uid.
 */
package com.dev.yqxt.adapter;

import android.widget.ImageView;

import com.dev.yqxt.http.FileRequest;

import org.yutils.y;

/**
 * 适配器共用：取行字段文字、显示缩略图
 */
final class Rows {
    private Rows() {
    }

    /**
     * 空值显示为空串
     */
    static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 显示图片键 uid 的缩略图，没有图片键时清空
     */
    static void thumb(ImageView iv, Object uid) {
        // Clearing matters because rows are recycled, and a reused row would otherwise keep the
        // previous item's picture.
        if (uid == null || "".equals(uid)) {
            iv.setImageDrawable(null);
        } else {
            y.image().displayImage(FileRequest.parserThumbImageUrl(uid), iv);
        }
    }
}
