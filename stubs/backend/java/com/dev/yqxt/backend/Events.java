// Part of the replacement backend for the yqxt teacher app (not the real server): the activities
// (events) a teacher judges, their entries, and judging one entry (score H or pass/fail P).
package com.dev.yqxt.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Events {
    private final State state;

    Events(State state) {
        this.state = state;
    }

    void register(Backend b) {
        b.api("/a/event/commentEvents", this::commentEvents);
        b.api("/a/event/commentRecords", this::commentRecords);
        b.api("/a/event/precomment", this::preComment);
        b.api("/a/event/commentworks", this::commentWorks);
    }

    /** Events the user judges, with commentedNum / waitCommentNum counted from the entries. */
    private Object commentEvents(Req r) {
        Object me = r.user().get("userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> e : state.events) {
            if (!(e.get("judges") instanceof List) || !((List<?>) e.get("judges")).contains(me)) continue;
            int done = 0, wait = 0;
            for (Map<String, Object> en : State.list(e.get("entries"))) {
                if ("1".equals(en.get("status"))) done++;
                else wait++;
            }
            rows.add(State.row("eventNo", e.get("eventNo"), "title", e.get("title"), "eventStatus", e.get("eventStatus"),
                    "eventStatusName", e.get("eventStatusName"), "ruleType", e.get("ruleType"),
                    "commentedNum", String.valueOf(done), "waitCommentNum", String.valueOf(wait)));
        }
        return Backend.page(rows, r, 10);
    }

    /** Entries of eventNo with status "0" (awaiting review) or "1" (reviewed). */
    private Object commentRecords(Req r) {
        Map<String, Object> e = event(r.need("eventNo", "活动编号不能为空"));
        String status = r.p("status") == null ? "0" : r.p("status");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> en : State.list(e.get("entries"))) {
            if (!status.equals(en.get("status"))) continue;
            Map<String, Object> c = State.map(en.get("comment"));
            rows.add(State.row("eventNo", e.get("eventNo"), "title", en.get("title"), "signerId", en.get("signerId"),
                    "signerNm", state.name(State.str(en, "signerId")), "status", en.get("status"),
                    "commenterId", c.get("commenterId"), "eventStatus", e.get("eventStatus"), "eventStatusName", e.get("eventStatusName")));
        }
        return Backend.page(rows, r, 10);
    }

    /** The entry: ruleType, eventNo, worksRemark, works (sizeX as text) and, once judged, comment. */
    private Object preComment(Req r) {
        Map<String, Object> e = event(r.need("eventNo", "活动编号不能为空"));
        Map<String, Object> en = entry(e, r.need("signerId", "参赛者不能为空"));
        List<Map<String, Object>> works = new ArrayList<>();
        for (Map<String, Object> w : State.list(en.get("works"))) {
            works.add(State.row("worksUid", w.get("worksUid"), "sizeX", State.str(w, "sizeX") == null ? "0" : State.str(w, "sizeX"),
                    "worksType", w.get("worksType")));
        }
        Map<String, Object> out = State.row("ruleType", e.get("ruleType"), "eventNo", e.get("eventNo"), "signerId", en.get("signerId"),
                "title", en.get("title"), "worksRemark", en.get("worksRemark"), "works", works);
        if (en.get("comment") != null) {
            Map<String, Object> c = State.map(en.get("comment"));
            Map<String, Object> judge = state.users.get(State.str(c, "commenterId"));
            out.put("comment", State.row("avatarUid", judge == null ? null : judge.get("avatarUid"),
                    "commenterName", judge == null ? null : judge.get("userNm"), "comment", c.get("comment"),
                    "mark", c.get("mark"), "passFlag", c.get("passFlag")));
        }
        return out;
    }

    /** Stores the judgement (mark for H, passFlag Y/N for P, comment) and moves the entry to status "1". */
    private Object commentWorks(Req r) {
        Map<String, Object> me = r.user();
        Map<String, Object> e = event(r.need("eventNo", "活动编号不能为空"));
        if (!((List<?>) e.get("judges")).contains(me.get("userId"))) throw Backend.refuse("您不是该活动的评委");
        Map<String, Object> en = entry(e, r.need("signerId", "参赛者不能为空"));
        double mark = 0;
        String passFlag = null;
        if ("H".equals(e.get("ruleType"))) {
            try {
                mark = Double.parseDouble(r.need("mark", "请打分").trim());
            } catch (NumberFormatException x) {
                throw Backend.refuse("分数格式不正确");
            }
            if (mark < 0 || mark > 100) throw Backend.refuse("分数应在0-100之间");
        } else {
            passFlag = r.p("passFlag");
            if (!"Y".equals(passFlag) && !"N".equals(passFlag)) throw Backend.refuse("请选择晋级或淘汰");
        }
        String comment = r.p("comment") == null ? "" : r.p("comment").trim();
        en.put("comment", State.row("commenterId", me.get("userId"), "comment", comment, "mark", mark, "passFlag", passFlag));
        en.put("status", "1");
        return Backend.NO_DATA;
    }

    private Map<String, Object> event(String eventNo) {
        for (Map<String, Object> e : state.events) if (eventNo.equals(e.get("eventNo"))) return e;
        throw Backend.refuse("活动不存在");
    }

    private static Map<String, Object> entry(Map<String, Object> e, String signerId) {
        for (Map<String, Object> en : State.list(e.get("entries"))) if (signerId.equals(en.get("signerId"))) return en;
        throw Backend.refuse("参赛作品不存在");
    }
}
