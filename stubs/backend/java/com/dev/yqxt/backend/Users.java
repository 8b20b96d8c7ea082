// Part of the replacement backend for the yqxt teacher app (not the real server): accounts (random
// prefix, SMS code, register, login, password change) and the teacher's own profile edits.
package com.dev.yqxt.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Users {
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private final State state;
    private final Sms sms;
    private final SecureRandom random = new SecureRandom();

    Users(State state, Sms sms) {
        this.state = state;
        this.sms = sms;
    }

    void register(Backend b) {
        b.api("/sys/randomCode", r -> randomCode());
        b.api("/sys/sendCode", this::sendCode);
        b.api("/sys/register", this::registerUser);
        b.api("/sys/login", this::login);
        b.api("/a/user/updatePassword", this::updatePassword);
        b.api("/a/user/userInfo", r -> userInfo(r.user()));
        b.api("/a/user/myselfInfo", r -> myselfInfo(r.user()));
        b.api("/a/user/editTeacherInfo", this::editTeacherInfo);
        b.api("/a/user/editTeacherRemark", this::editTeacherRemark);
        b.api("/a/user/editTeachingClass", this::editTeachingClass);
        b.api("/a/user/updateTitle", this::updateTitle);
        b.api("/a/user/updatePosition", this::updatePosition);
    }

    // ---- account ----

    private String randomCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        state.randomCodes.add(sb.toString());
        return sb.toString();
    }

    /** Decrypts Base64(AES(prefix + password)) into {prefix, password}, or refuses. */
    private String[] openPassword(String value) {
        String plain = Crypto.decrypt(value, state.aesKey);
        if (plain == null || plain.length() < 6) throw Backend.refuse("密码格式错误");
        return new String[] {plain.substring(0, 6), plain.substring(6)};
    }

    /** Uses up an issued random prefix; refuses one never issued or already used. */
    private void usePrefix(String prefix) {
        if (!state.randomCodes.remove(prefix)) throw Backend.refuse("请求已过期，请重试");
    }

    private Object sendCode(Req r) {
        String mobile = mobile(r);
        boolean known = state.byMobile.containsKey(mobile);
        if ("R".equals(r.p("vcType")) && known) throw Backend.refuse("该手机号已注册");
        if (!"R".equals(r.p("vcType")) && !known) throw Backend.refuse("该手机号未注册");
        sms.send(mobile);
        return Backend.NO_DATA;
    }

    private Object registerUser(Req r) {
        String mobile = mobile(r);
        String[] pw = openPassword(r.need("password", "请输入密码"));
        usePrefix(pw[0]);
        if (pw[1].isEmpty()) throw Backend.refuse("请输入密码");
        if (state.byMobile.containsKey(mobile)) throw Backend.refuse("该手机号已注册");
        if (!sms.check(mobile, r.p("validateCode"))) throw Backend.refuse("验证码错误");
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("mobile", mobile);
        u.put("password", pw[1]);
        u.put("userType", r.p("userType") == null ? "T" : r.p("userType"));
        u.put("userNm", "用户" + mobile.substring(7));
        u.put("authStatus", "0");
        u.put("teachingClass", new ArrayList<String>());
        setPosition(u, r);
        state.addUser(u);
        return State.row("userId", u.get("userId"));
    }

    private Object login(Req r) {
        String name = r.need("username", "请输入手机号");
        String[] pw = openPassword(r.need("password", "请输入密码"));
        usePrefix(pw[0]);
        Map<String, Object> u = state.byMobile.get(name);
        if (u == null || !u.get("password").equals(pw[1])) throw Backend.refuse("用户名或密码错误");
        if ("T".equals(r.p("appFlag")) && !"T".equals(u.get("userType"))) throw Backend.refuse("请使用老师账号登录");
        String session = UUID.randomUUID().toString().replace("-", "");
        state.sessions.put(session, State.str(u, "userId"));
        return State.row("userId", u.get("userId"), "userName", u.get("userNm"), "sessionId", session,
                "imPassword", Crypto.encrypt(State.str(u, "chatPassword"), state.aesKey));
    }

    private Object updatePassword(Req r) {
        Map<String, Object> u = r.user();
        String[] old = openPassword(r.need("password", "请输入原密码"));
        String[] neu = openPassword(r.need("newPswd", "请输入新密码"));
        usePrefix(old[0]);
        if (!neu[0].equals(old[0])) usePrefix(neu[0]);
        if (!u.get("password").equals(old[1])) throw Backend.refuse("原密码错误");
        if (neu[1].length() < 6 || neu[1].length() > 16) throw Backend.refuse("新密码长度应为6-16位");
        u.put("password", neu[1]);
        return Backend.NO_DATA;
    }

    private static String mobile(Req r) {
        String m = r.need("mobileNo", "请输入手机号").trim();
        if (!m.matches("1\\d{10}")) throw Backend.refuse("手机号格式不正确");
        return m;
    }

    // ---- profile ----

    /** The keys UserInfo is built from. */
    private Object userInfo(Map<String, Object> u) {
        Map<String, Object> a1 = state.area1(State.str(u, "area1Id"));
        Map<String, Object> a2 = state.area2(State.str(u, "area2Id"));
        return State.row("userId", u.get("userId"), "userNm", u.get("userNm"),
                "title", state.titleNm(State.str(u, "titleId")), "titleId", u.get("titleId"),
                "sex", sexLabel(State.str(u, "sex")),
                "area1", a1 == null ? null : a1.get("area1Nm"), "area2", a2 == null ? null : a2.get("area2Nm"),
                "remark", u.get("remark"), "teachingClass", teachingClass(u),
                "authStatus", u.get("authStatus"), "avatarUid", u.get("avatarUid"));
    }

    private Object myselfInfo(Map<String, Object> u) {
        return State.row("teachingClass", teachingClass(u));
    }

    static String sexLabel(String code) {
        return "M".equals(code) ? "男" : "F".equals(code) ? "女" : null;
    }

    /** [{id, name}] of the user's courses (ids as strings, like /sys/classType). */
    private List<Map<String, Object>> teachingClass(Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        Object ids = u.get("teachingClass");
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) out.add(State.row("id", String.valueOf(id), "name", state.classNm(String.valueOf(id))));
        }
        return out;
    }

    private Object editTeacherInfo(Req r) {
        Map<String, Object> u = r.user();
        String name = r.need("userNm", "请输入昵称").trim();
        String titleId = r.p("titleId");
        if (titleId != null && state.titleNm(titleId) == null) throw Backend.refuse("头衔不存在");
        String sex = r.p("sex");
        if (sex != null && !sex.equals("M") && !sex.equals("F")) throw Backend.refuse("性别不正确");
        if (r.p("remark") != null && r.p("remark").length() > 500) throw Backend.refuse("简介不能超过500字");
        List<String> classes = classes(r.p("teachingClass"));
        if (r.p("area1Id") != null && state.area1(r.p("area1Id")) == null) throw Backend.refuse("地区不存在");
        if (r.p("area2Id") != null && state.area2(r.p("area2Id")) == null) throw Backend.refuse("地区不存在");
        u.put("userNm", name);
        if (titleId != null) u.put("titleId", titleId);
        if (sex != null) u.put("sex", sex);
        if (r.p("remark") != null) u.put("remark", r.p("remark"));
        if (classes != null) u.put("teachingClass", classes);
        if (r.p("area1Id") != null) {
            u.put("area1Id", r.p("area1Id"));
            u.put("area2Id", r.p("area2Id"));
        }
        return Backend.NO_DATA;
    }

    private Object editTeacherRemark(Req r) {
        Map<String, Object> u = r.user();
        String remark = r.params.getOrDefault("remark", "");
        if (remark.trim().isEmpty()) throw Backend.refuse("简介不能为空");
        if (remark.length() > 500) throw Backend.refuse("简介不能超过500字");
        u.put("remark", remark);
        return Backend.NO_DATA;
    }

    private Object editTeachingClass(Req r) {
        List<String> classes = classes(r.p("teachingClass"));
        r.user().put("teachingClass", classes == null ? new ArrayList<String>() : classes);
        return Backend.NO_DATA;
    }

    /** "3|7" → [3, 7] after checks; null when not given. */
    private List<String> classes(String joined) {
        if (joined == null) return null;
        List<String> ids = new ArrayList<>();
        for (String id : Arrays.asList(joined.split("\\|"))) {
            if (id.trim().isEmpty()) continue;
            if (state.classNm(id.trim()) == null) throw Backend.refuse("课程不存在");
            if (!ids.contains(id.trim())) ids.add(id.trim());
        }
        if (ids.size() > 3) throw Backend.refuse("最多选择3个课程");
        return ids;
    }

    private Object updateTitle(Req r) {
        String titleId = r.need("newTitleId", "请选择头衔");
        if (state.titleNm(titleId) == null) throw Backend.refuse("头衔不存在");
        r.user().put("titleId", titleId);
        return Backend.NO_DATA;
    }

    private Object updatePosition(Req r) {
        Map<String, Object> u = r.user();
        if (r.p("locLatitude") == null || r.p("locLongitude") == null) throw Backend.refuse("位置信息不完整");
        setPosition(u, r);
        return Backend.NO_DATA;
    }

    private static void setPosition(Map<String, Object> u, Req r) {
        try {
            if (r.p("locLatitude") != null && r.p("locLongitude") != null) {
                double lat = Double.parseDouble(r.p("locLatitude").trim());
                double lng = Double.parseDouble(r.p("locLongitude").trim());
                u.put("lat", lat);
                u.put("lng", lng);
            }
        } catch (NumberFormatException e) {
            throw Backend.refuse("位置信息格式不正确");
        }
    }
}
