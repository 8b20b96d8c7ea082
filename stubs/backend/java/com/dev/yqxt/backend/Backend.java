// Part of the replacement backend for the yqxt teacher app (not the real server): HTTP plumbing,
// routing, the reply envelope and the start/stop entry points used by tests and by main().
package com.dev.yqxt.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

    /** An API call: answers the envelope's data, or NO_DATA to leave the key out. */
    interface Api {
        Object call(Req r);
    }

    /** A call that writes its own answer (pages, files, stand-ins with other formats). */
    interface Raw {
        void serve(Req r, HttpExchange ex) throws IOException;
    }

    /** A readable refusal: envelope status 1 with this errorMsg. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String msg) {
            super(msg);
        }
    }

    static final Object NO_DATA = new Object();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final State state;
    private final Sms sms;
    private final Files files;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Raw> raws = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;

    private Backend(int port) throws IOException {
        state = new State();
        sms = new Sms();
        files = new Files(state);
        new Sys(state).register(this);
        new Users(state, sms).register(this);
        new Certification(state).register(this);
        new People(state).register(this);
        new Videos(state).register(this);
        new Events(state).register(this);
        new Geocoder(state).register(this);
        files.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::dispatch);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: the last SMS code sent to this mobile (null when none). */
    public String lastSmsCode(String mobile) {
        return sms.last(mobile);
    }

    /** Test hook: the bytes stored under an object key by an OSS upload (null when none). */
    public byte[] storedFile(String key) {
        synchronized (state) {
            return state.files.get(key);
        }
    }

    /** Test hook: approves every certification step of a user (authStatus "2"), as a reviewer would. */
    public void certify(String userId) {
        synchronized (state) {
            Map<String, Object> u = state.users.get(userId);
            if (u == null) throw new IllegalArgumentException("no user " + userId);
            u.put("authStatus", "2");
            for (String k : new String[] {"idStatus", "eduStatus", "ctfStatus"}) State.auth(u).put(k, "1");
            if (u.get("idInfo") != null) State.map(u.get("idInfo")).put("vstatus", "1");
        }
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] replacement backend listening on " + b.url());
    }

    void api(String path, Api a) {
        apis.put(path, a);
    }

    void raw(String path, Raw r) {
        raws.put(path, r);
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange ex) {
        try {
            Req r = Req.read(ex, state);
            Api a = apis.get(r.path);
            Raw raw = raws.get(r.path);
            if (a != null) {
                answerApi(r, a, ex);
            } else if (raw != null) {
                raw.serve(r, ex);
            } else if (r.path.startsWith("/oss/") && "PUT".equals(r.method)) {
                files.put(r, ex);
            } else if ("GET".equals(r.method) || "HEAD".equals(r.method)) {
                files.get(r, ex);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found");
            }
        } catch (Exception e) {
            System.out.println("[backend] " + ex.getRequestURI() + " failed: " + e);
            try {
                send(ex, 500, "text/plain; charset=utf-8", "Server Error");
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private void answerApi(Req r, Api a, HttpExchange ex) throws IOException {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("status", 0);
        env.put("errorCode", "");
        env.put("errorMsg", "");
        String json;
        synchronized (state) {
            try {
                if (r.path.startsWith("/a/") && !r.path.startsWith("/a/find/")) r.user(); // needs a user (searches also work logged out)
                Object data = a.call(r);
                if (data != NO_DATA) env.put("data", data);
            } catch (Refusal f) {
                env.put("status", 1);
                env.put("errorCode", "1");
                env.put("errorMsg", f.getMessage());
                System.out.println("[backend] " + r.path + " refused: " + f.getMessage());
            }
            json = GSON.toJson(env);
        }
        send(ex, 200, "application/json; charset=utf-8", json);
    }

    // ---- helpers shared by the concerns ----

    static Refusal refuse(String msg) {
        return new Refusal(msg);
    }

    /** One page of rows (pageNo from 1); a page past the end of a non-empty first page is NO_DATA. */
    static Object page(List<?> rows, Req r, int defaultSize) {
        int pageNo = Math.max(1, r.num("pageNo", 1));
        int size = r.num("pageSize", defaultSize);
        if (size <= 0) size = defaultSize;
        int from = (pageNo - 1) * size;
        if (pageNo > 1 && from >= rows.size()) return NO_DATA;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }
}
