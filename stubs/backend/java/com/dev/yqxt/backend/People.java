// Part of the replacement backend for the yqxt teacher app (not the real server): finding people
// (teacher search, nearby students / teachers by distance), contacts (friends), notices and the
// friend / organisation requests they carry.
package com.dev.yqxt.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class People {
    private final State state;

    People(State state) {
        this.state = state;
    }

    void register(Backend b) {
        b.api("/a/find/searchTeachers", r -> Backend.page(find(r, "T"), r, 10));
        b.api("/a/find/nbteachers", r -> Backend.page(find(r, "T"), r, 10));
        b.api("/a/find/neighbors", r -> Backend.page(find(r, "S"), r, 10));
        b.api("/a/contact/friends", this::friends);
        b.api("/a/contact/confirmFriend", this::confirmFriend);
        b.api("/a/org/confirmRelation", this::confirmRelation);
        b.api("/a/notic/list", this::notices);
        b.api("/a/notic/update", this::updateNotice);
    }

    // ---- find ----

    /** Users of a type, filtered by hobbyId / area1 / area2, nearest first from latitude/longitude. */
    private List<Map<String, Object>> find(Req r, String type) {
        Map<String, Object> me = r.userOrNull();
        double lat = parse(r.p("latitude")), lng = parse(r.p("longitude"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> u : state.users.values()) {
            if (!type.equals(u.get("userType")) || u == me) continue;
            if (r.p("hobbyId") != null && !(u.get("hobbyIds") instanceof List && ((List<?>) u.get("hobbyIds")).contains(r.p("hobbyId")))) continue;
            if (r.p("area1") != null && !r.p("area1").equals(u.get("area1Id"))) continue;
            if (r.p("area2") != null && !r.p("area2").equals(u.get("area2Id"))) continue;
            found.add(u);
        }
        found.sort(Comparator.comparingDouble(u -> {
            double d = distance(lat, lng, State.dbl(u, "lat"), State.dbl(u, "lng"));
            return Double.isNaN(d) ? Double.MAX_VALUE : d;
        }));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : found) {
            Map<String, Object> row = person(u);
            row.put("distance", distanceText(distance(lat, lng, State.dbl(u, "lat"), State.dbl(u, "lng"))));
            rows.add(row);
        }
        return rows;
    }

    /** The row keys shown for a person in lists. */
    private Map<String, Object> person(Map<String, Object> u) {
        Map<String, Object> a1 = state.area1(State.str(u, "area1Id"));
        Map<String, Object> a2 = state.area2(State.str(u, "area2Id"));
        List<String> classes = new ArrayList<>();
        if (u.get("teachingClass") instanceof List) for (Object id : (List<?>) u.get("teachingClass")) classes.add(state.classNm(String.valueOf(id)));
        Map<String, Object> row = State.row("userId", u.get("userId"), "userNm", u.get("userNm"), "userType", u.get("userType"),
                "avatarUid", u.get("avatarUid"), "sex", Users.sexLabel(State.str(u, "sex")),
                "area1", a1 == null ? null : a1.get("area1Nm"), "area2", a2 == null ? null : a2.get("area2Nm"), "remark", u.get("remark"));
        if ("T".equals(u.get("userType"))) {
            row.put("title", state.titleNm(State.str(u, "titleId")));
            row.put("titleId", u.get("titleId"));
            row.put("teachingClass", String.join(" ", classes));
            row.put("authStatus", u.get("authStatus"));
        }
        return row;
    }

    private static double parse(String s) {
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in metres (NaN when a point is unknown). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        if (Double.isNaN(lat1 + lng1 + lat2 + lng2)) return Double.NaN;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String distanceText(double m) {
        if (Double.isNaN(m)) return "";
        return m < 1000 ? Math.round(m) + "m" : String.format(java.util.Locale.ROOT, "%.1fkm", m / 1000);
    }

    // ---- contacts ----

    /** Friends of the user; flag "S" students only, "T" teachers only, otherwise all. Not paged. */
    private Object friends(Req r) {
        String flag = r.p("flag");
        boolean byType = "S".equals(flag) || "T".equals(flag);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : state.friends.getOrDefault(State.str(r.user(), "userId"), java.util.Collections.emptySet())) {
            Map<String, Object> u = state.users.get(id);
            if (u == null || (byType && !flag.equals(u.get("userType")))) continue;
            rows.add(person(u));
        }
        return rows;
    }

    /** flag "1" agrees (both become friends), "0" refuses; needs a friend request from applyUserId. */
    private Object confirmFriend(Req r) {
        String me = State.str(r.user(), "userId");
        String applicant = r.need("applyUserId", "申请人不能为空");
        if (!state.users.containsKey(applicant)) throw Backend.refuse("用户不存在");
        if (request(me, applicant, "9") == null) throw Backend.refuse("没有该好友申请");
        String flag = r.need("flag", "请选择同意或拒绝");
        if (!flag.equals("1") && !flag.equals("0")) throw Backend.refuse("操作不正确");
        if (flag.equals("1")) state.befriend(me, applicant);
        return Backend.NO_DATA;
    }

    /** status "1" joins the organisation, "2" refuses; needs an organisation request from orgId. */
    private Object confirmRelation(Req r) {
        String teacher = State.str(r.user(), "userId");
        String org = r.need("orgId", "机构不能为空");
        Map<String, Object> o = state.users.get(org);
        if (o == null || !"O".equals(o.get("userType"))) throw Backend.refuse("机构不存在");
        if (request(teacher, org, "10") == null) throw Backend.refuse("没有该机构申请");
        String status = r.need("status", "请选择同意或拒绝");
        if (!status.equals("1") && !status.equals("2")) throw Backend.refuse("操作不正确");
        state.orgRelations.computeIfAbsent(teacher, k -> new java.util.HashMap<>()).put(org, status);
        return Backend.NO_DATA;
    }

    private Map<String, Object> request(String to, String from, String type) {
        for (Map<String, Object> n : state.notices) {
            if (to.equals(n.get("toUserId")) && from.equals(n.get("fromUserId")) && type.equals(n.get("noticType"))) return n;
        }
        return null;
    }

    // ---- notices ----

    private Object notices(Req r) {
        String me = State.str(r.user(), "userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> n : state.notices) {
            if (!me.equals(n.get("toUserId"))) continue;
            rows.add(State.row("noticNo", n.get("noticNo"), "noticType", n.get("noticType"),
                    "noteId", n.get("noteId"), "noteType", n.get("noteType"), "status", n.get("status"),
                    "fromUserId", n.get("fromUserId"), "fromUserNm", state.name(State.str(n, "fromUserId")),
                    "content", n.get("content"), "sendTime", n.get("sendTime")));
        }
        return Backend.page(rows, r, 10);
    }

    /** Marks a friend (9) or organisation (10) request handled: its status becomes its type. */
    private Object updateNotice(Req r) {
        String no = r.need("noticNo", "消息编号不能为空");
        String type = r.need("noticType", "消息类型不能为空");
        if (!type.equals("9") && !type.equals("10")) throw Backend.refuse("消息类型不正确");
        for (Map<String, Object> n : state.notices) {
            if (no.equals(n.get("noticNo"))) {
                if (!type.equals(n.get("noticType"))) throw Backend.refuse("消息类型不匹配");
                n.put("status", type);
                return Backend.NO_DATA;
            }
        }
        throw Backend.refuse("消息不存在");
    }
}
