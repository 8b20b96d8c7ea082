// Part of the replacement backend for the yqxt teacher app (not the real server): one request,
// with its parameters (query string and form body, UTF-8), headers, body and the session user.
package com.dev.yqxt.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final String method;
    final String path;
    final Map<String, String> params = new HashMap<>();
    final byte[] body;
    final HttpExchange ex;
    private final State state;

    private Req(HttpExchange ex, State state, byte[] body) {
        this.ex = ex;
        this.state = state;
        this.method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getPath();
        if (p == null || p.isEmpty()) p = "/";
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        this.path = p.replaceAll("/{2,}", "/");
        this.body = body;
    }

    static Req read(HttpExchange ex, State state) throws IOException {
        Req r = new Req(ex, state, ex.getRequestBody().readAllBytes());
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        String type = r.header("Content-Type");
        boolean form = type == null ? !"PUT".equals(r.method) : type.toLowerCase().contains("x-www-form-urlencoded");
        if (form && r.body.length > 0) parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        return r;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(k, v); // a stray % is taken as written
            }
        }
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The parameter, or null when absent or empty. */
    String p(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    /** The parameter, refusing with msg when absent or blank. */
    String need(String name, String msg) {
        String v = p(name);
        if (v == null || v.trim().isEmpty()) throw Backend.refuse(msg);
        return v;
    }

    int num(String name, int def) {
        try {
            return p(name) == null ? def : (int) Double.parseDouble(p(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The session id from "Cookie: JSESSIONID=…", or null. */
    String sessionId() {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String c : h.split(";")) {
                String t = c.trim();
                if (t.startsWith("JSESSIONID=")) return t.substring("JSESSIONID=".length());
            }
        }
        return null;
    }

    /**
     * The acting user: the userId parameter if given (or the operaterId / teacherId that delNote and
     * confirmRelation send instead), else the session's user; refuses without either.
     */
    Map<String, Object> user() {
        String id = p("userId") != null ? p("userId") : p("operaterId") != null ? p("operaterId") : p("teacherId");
        if (id == null) id = state.sessions.get(sessionId());
        if (id == null) throw Backend.refuse("请先登录");
        Map<String, Object> u = state.users.get(id);
        if (u == null) throw Backend.refuse("用户不存在");
        return u;
    }

    /** Like user() but null instead of a refusal (for calls that work logged out). */
    Map<String, Object> userOrNull() {
        try {
            return user();
        } catch (Backend.Refusal e) {
            return null;
        }
    }
}
