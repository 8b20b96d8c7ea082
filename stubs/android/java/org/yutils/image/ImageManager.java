// Replacement for the org.yutils image loader (can't be had here): loads an http(s) URL or a local
// file off the main thread, decodes it sampled to the wanted size and sets it on the main thread.
package org.yutils.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import org.yutils.common.utils.Log;
import org.yutils.y;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManager {
    private static final int TIMEOUT = 15000;
    private static final ImageOptions DEFAULT_OPTIONS = new ImageOptions.Builder().build();

    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "yutils-image");
        t.setDaemon(true);
        return t;
    });
    /** 每个控件最后一次请求的地址，旧请求的结果不再显示 */
    private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public void displayImage(String url, ImageView view) {
        displayImage(url, view, null);
    }

    public void displayImage(final String url, final ImageView view, ImageOptions options) {
        if (view == null) {
            return;
        }
        final ImageOptions opts = options == null ? DEFAULT_OPTIONS : options;
        if (TextUtils.isEmpty(url)) {
            pending.remove(view);
            y.task().autoPost(() -> showFailure(view, opts));
            return;
        }
        pending.put(view, url);
        y.task().autoPost(() -> {
            if (opts.loadingDrawableId != 0) {
                view.setImageResource(opts.loadingDrawableId);
            }
        });
        final int reqWidth = opts.width > 0 ? opts.width : view.getWidth();
        final int reqHeight = opts.height > 0 ? opts.height : view.getHeight();
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = load(url, reqWidth, reqHeight, opts.config);
            } catch (Exception | OutOfMemoryError ex) {
                Log.e("图片加载失败：" + url, ex);
            }
            final Bitmap result = bitmap;
            y.task().post(() -> {
                if (!url.equals(pending.get(view))) {
                    return;
                }
                pending.remove(view);
                if (result != null) {
                    view.setImageBitmap(result);
                } else {
                    showFailure(view, opts);
                }
            });
        });
    }

    private static void showFailure(ImageView view, ImageOptions opts) {
        if (opts.failureDrawableId != 0) {
            view.setImageResource(opts.failureDrawableId);
        }
    }

    private static Bitmap load(String url, int reqWidth, int reqHeight, Bitmap.Config config) throws IOException {
        byte[] data;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                int code = conn.getResponseCode();
                if (code >= 400) {
                    throw new IOException(code + " " + conn.getResponseMessage());
                }
                data = BitmapFactory.readAll(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        } else {
            String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
            InputStream in = new FileInputStream(path);
            data = BitmapFactory.readAll(in);
        }
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        return BitmapFactory.decode(data, sample, config);
    }
}
