// Part of the replacement backend for the yqxt teacher app (not the real server).
// Stand-in for the OSS object store and the image/audio hosts: PUT /oss/<key> checks the OSS
// signature against the request's method, Content-MD5, Content-Type, Date and resource and keeps
// the body; GET /<key> (any Host, "@!style1" stripped) serves
// it back. Seeded image keys are served as a generated solid-colour PNG, seeded audio keys as a
// tiny WAV. Also the plain pages /agreement.html and /speedtest.html.
package com.dev.yqxt.backend;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Files {
    private static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
            + "<div class=\"agreement\"><h3>用户协议</h3><p>欢迎使用教师端。注册即表示您同意遵守本协议。</p>"
            + "<p>一、请妥善保管您的账号和密码，因保管不善造成的损失由您自行承担。</p>"
            + "<p>二、您上传的视频、图片等内容应为原创或已获授权，不得含有违法违规信息。</p>"
            + "<p>三、平台会依法保护您的个人信息，未经您同意不会向第三方提供。</p></div></body></html>";
    private final State state;
    private final Map<String, byte[]> generated = new HashMap<>();
    private final String speedTest;

    Files(State state) {
        this.state = state;
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>speed test</title></head><body><div>");
        while (sb.length() < 20000) sb.append("<p>0123456789 abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ 网络测速数据</p>\n");
        speedTest = sb.append("</div></body></html>").toString();
    }

    void register(Backend b) {
        b.raw("/agreement.html", (r, ex) -> Backend.send(ex, 200, "text/html; charset=utf-8", AGREEMENT));
        b.raw("/speedtest.html", (r, ex) -> Backend.send(ex, 200, "text/html; charset=utf-8", speedTest));
    }

    // ---- upload ----

    void put(Req r, HttpExchange ex) throws IOException {
        String key = r.path.substring("/oss/".length());
        String toSign = r.method + "\n" + header(r, "Content-MD5") + "\n" + header(r, "Content-Type") + "\n"
                + header(r, "Date") + "\n/" + state.oss.get("bucket") + "/" + key;
        String expected = "OSS " + state.oss.get("accessKeyId") + ":" + Crypto.hmacSha1((String) state.oss.get("accessKeySecret"), toSign);
        if (!expected.equals(r.header("Authorization"))) {
            System.out.println("[backend] OSS signature mismatch for " + key);
            Backend.send(ex, 403, "application/xml", "<Error><Code>SignatureDoesNotMatch</Code></Error>");
            return;
        }
        synchronized (state) {
            state.files.put(key, r.body);
        }
        Backend.send(ex, 200, "application/xml", "<PutObjectResult/>");
    }

    private static String header(Req r, String name) {
        return r.header(name) == null ? "" : r.header(name);
    }

    // ---- download ----

    void get(Req r, HttpExchange ex) throws IOException {
        String key = r.path.substring(1);
        int style = key.indexOf("@!");
        if (style >= 0) key = key.substring(0, style);
        byte[] data;
        synchronized (state) {
            data = state.files.get(key);
            if (data == null && state.imageKeys.contains(key)) data = generated.computeIfAbsent(key, Files::png);
            if (data == null && state.audioKeys.contains(key)) data = generated.computeIfAbsent(key, k -> wav());
        }
        if (data == null) {
            Backend.send(ex, 404, "text/plain; charset=utf-8", "Not Found");
            return;
        }
        Backend.send(ex, 200, typeOf(data), data);
    }

    private static String typeOf(byte[] d) {
        if (d.length > 4 && d[0] == (byte) 0x89 && d[1] == 'P') return "image/png";
        if (d.length > 3 && d[0] == (byte) 0xFF && d[1] == (byte) 0xD8) return "image/jpeg";
        if (d.length > 12 && d[0] == 'R' && d[8] == 'W') return "audio/wav";
        return "application/octet-stream";
    }

    /** A small solid-colour PNG whose colour follows the key. */
    private static byte[] png(String key) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** One second of a quiet 440 Hz tone: 8 kHz, 8-bit, mono PCM WAV. */
    static byte[] wav() {
        int n = 8000;
        byte[] w = new byte[44 + n];
        put(w, 0, "RIFF");
        le(w, 4, 36 + n, 4);
        put(w, 8, "WAVEfmt ");
        le(w, 16, 16, 4);
        le(w, 20, 1, 2);      // PCM
        le(w, 22, 1, 2);      // mono
        le(w, 24, 8000, 4);   // sample rate
        le(w, 28, 8000, 4);   // byte rate
        le(w, 32, 1, 2);      // block align
        le(w, 34, 8, 2);      // bits per sample
        put(w, 36, "data");
        le(w, 40, n, 4);
        for (int i = 0; i < n; i++) w[44 + i] = (byte) (128 + 20 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        return w;
    }

    private static void put(byte[] b, int at, String s) {
        System.arraycopy(s.getBytes(StandardCharsets.US_ASCII), 0, b, at, s.length());
    }

    private static void le(byte[] b, int at, int v, int len) {
        for (int i = 0; i < len; i++) b[at + i] = (byte) (v >> (8 * i));
    }
}
