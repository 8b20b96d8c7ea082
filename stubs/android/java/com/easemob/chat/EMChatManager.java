// Replacement for the Easemob chat SDK (can't be had here): a stand-in for a chat service that
// can't be had. login checks the user against the chat server stand-in at the system property
// easemob.server; conversations are local only.
package com.easemob.chat;

import com.easemob.EMCallBack;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private volatile String currentUserNick;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * 后台线程登录聊天服务器，结果在该线程回调
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        Thread thread = new Thread(() -> {
            int code;
            String message;
            try {
                JSONObject reply = new JSONObject(postLogin(username, password));
                if ("0".equals(String.valueOf(reply.opt("status")))) {
                    callback.onSuccess();
                    return;
                }
                code = reply.optInt("status", -1);
                message = reply.optString("errorMsg", "登录聊天服务器失败");
            } catch (Exception ex) {
                code = -1;
                message = ex.getMessage();
            }
            callback.onError(code, message);
        }, "easemob-login");
        thread.setDaemon(true);
        thread.start();
    }

    private static String postLogin(String username, String password) throws Exception {
        String server = System.getProperty("easemob.server", "http://localhost:8080/chat");
        HttpURLConnection conn = (HttpURLConnection) new URL(server + "/login").openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String form = "username=" + URLEncoder.encode(String.valueOf(username), "UTF-8")
                    + "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status >= 400) {
                throw new java.io.IOException(status + " " + conn.getResponseMessage());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 本地无会话缓存，无需加载
     */
    public void loadAllConversations() {
    }

    /**
     * 记录当前用户昵称
     */
    public boolean updateCurrentUserNick(String nick) {
        currentUserNick = nick;
        return true;
    }
}
