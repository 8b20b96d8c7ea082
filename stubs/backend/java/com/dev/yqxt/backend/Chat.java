// Part of the replacement backend for the yqxt teacher app (not the real server).
// Stand-in for the chat server's login: POST /chat/login with username (= userId) and password
// (= the chat password that the app login hands out encrypted as imPassword). Envelope status 0
// when they match, else status 1.
package com.dev.yqxt.backend;

import java.util.Map;

final class Chat {
    private final State state;

    Chat(State state) {
        this.state = state;
    }

    void register(Backend b) {
        b.api("/chat/login", this::login);
    }

    private Object login(Req r) {
        Map<String, Object> u = state.users.get(r.need("username", "用户名不能为空"));
        if (u == null || !u.get("chatPassword").equals(r.p("password"))) throw Backend.refuse("聊天服务器登录失败：用户名或密码错误");
        return Backend.NO_DATA;
    }
}
