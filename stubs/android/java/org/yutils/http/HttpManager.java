// Replacement for the org.yutils http helper (can't be had here): sends a RequestParams with
// HttpURLConnection on a background executor and calls back on the main thread.
package org.yutils.http;

import android.os.Handler;
import android.os.Looper;

import org.yutils.common.Callback;
import org.yutils.common.utils.Log;
import org.yutils.ex.HttpException;
import org.yutils.ex.NetWorkErrorException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "yutils-http");
        t.setDaemon(true);
        return t;
    });

    public void get(RequestParams params, Callback.DataCallback<String> callback) {
        request(HttpMethod.GET, params, callback);
    }

    public void post(RequestParams params, Callback.DataCallback<String> callback) {
        request(HttpMethod.POST, params, callback);
    }

    /**
     * 后台线程发送请求，回调在主线程执行
     */
    public void request(final HttpMethod method, final RequestParams params,
                        final Callback.DataCallback<String> callback) {
        executor.execute(() -> {
            Throwable error;
            try {
                final String body = send(method == null ? HttpMethod.GET : method, params);
                handler.post(() -> {
                    try {
                        callback.onSuccess(body);
                    } catch (Throwable ex) {
                        Log.e("onSuccess failed: " + ex, ex);
                        callback.onError(ex, true);
                    }
                });
                return;
            } catch (IOException ex) {
                error = new NetWorkErrorException("网络连接失败：" + ex.getMessage());
                error.initCause(ex);
            } catch (Throwable ex) {
                error = ex;
            }
            final Throwable finalError = error;
            handler.post(() -> callback.onError(finalError, false));
        });
    }

    private String send(HttpMethod method, RequestParams params) throws IOException, HttpException {
        Map<String, String> fields = params.getStringParams();
        boolean hasBody = method == HttpMethod.POST || method == HttpMethod.PUT;
        String url = params.getUri();
        if (!hasBody && !fields.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + encodeForm(fields);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(params.getConnectTimeout());
            conn.setReadTimeout(params.getConnectTimeout());
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (hasBody) {
                conn.setDoOutput(true);
                if (params.getFileParts().isEmpty()) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(encodeForm(fields).getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    // 唯一的请求体参数是一个文件: 按原始文件发送, Content-Type取该文件的类型(调用方签名所用)
                    RequestParams.FilePart part = params.getFileParts().get(0);
                    conn.setRequestProperty("Content-Type", part.contentType);
                    try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(part.file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new HttpException(code + " " + (conn.getResponseMessage() == null ? "" : conn.getResponseMessage()));
            }
            try (InputStream in = conn.getInputStream()) {
                return readText(in);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String encodeForm(Map<String, String> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
