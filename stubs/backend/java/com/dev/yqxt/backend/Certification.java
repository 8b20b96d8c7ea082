// Part of the replacement backend for the yqxt teacher app (not the real server): the teacher
// certification steps (real name, education, certificates, teaching experience) and their status.
// What an edit call stores is what the matching info call answers; nothing saved → no data key.
package com.dev.yqxt.backend;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Certification {
    private final State state;

    Certification(State state) {
        this.state = state;
    }

    void register(Backend b) {
        b.api("/a/teacher/authstatus", this::authStatus);
        b.api("/a/user/idinfo", r -> saved(r, "idInfo"));
        b.api("/a/user/eduinfo", r -> saved(r, "eduInfo"));
        b.api("/a/user/ctfcinfo", r -> saved(r, "ctfcInfo"));
        b.api("/a/user/teachingexpinfo", r -> saved(r, "exps"));
        b.api("/a/user/editidinfo", this::editIdInfo);
        b.api("/a/user/editeduinfo", this::editEduInfo);
        b.api("/a/user/editctfcinfo", this::editCtfcInfo);
        b.api("/a/user/editteachingexp", this::editTeachingExp);
    }

    /** {idStatus, eduStatus, ctfStatus}: strings ("0" pending, "1" approved, "2" rejected) or null before a submission. */
    private Object authStatus(Req r) {
        Map<String, Object> a = State.auth(r.user());
        return State.row("idStatus", a.get("idStatus"), "eduStatus", a.get("eduStatus"), "ctfStatus", a.get("ctfStatus"));
    }

    private Object saved(Req r, String key) {
        Object v = r.user().get(key);
        return v == null ? Backend.NO_DATA : v;
    }

    /** Stores a submission, marks its step pending, and the account as under review unless already certified. */
    private Object submit(Req r, String key, Object value, String statusKey) {
        Map<String, Object> u = r.user();
        u.put(key, value);
        if (statusKey != null) State.auth(u).put(statusKey, "0");
        if (!"2".equals(u.get("authStatus"))) u.put("authStatus", "1");
        return Backend.NO_DATA;
    }

    private Object editIdInfo(Req r) {
        String idType = r.need("idType", "请选择证件类型");
        String idTypeNm = State.find(state.idTypes, "idType", idType, "idName");
        if (idTypeNm == null) throw Backend.refuse("证件类型不存在");
        String idNo = r.need("idNo", "请输入证件号码").trim();
        if ("01".equals(idType) && !idNo.matches("\\d{17}[\\dXx]")) throw Backend.refuse("身份证号码格式不正确");
        String birthday = r.p("birthday");
        if (birthday != null && !birthday.matches("\\d{8}")) throw Backend.refuse("出生日期格式不正确");
        Map<String, Object> info = State.row("idType", idType, "idTypeNm", idTypeNm, "idNo", idNo,
                "name", r.need("name", "请输入真实姓名").trim(), "birthday", birthday,
                "atm1Uid", r.p("atm1Uid"), "atm2Uid", r.p("atm2Uid"), "vstatus", "0");
        return submit(r, "idInfo", info, "idStatus");
    }

    private Object editEduInfo(Req r) {
        String lvl = r.need("educationLvl", "请选择学历");
        String lvlNm = State.find(state.eduLevels, "id", lvl, "name");
        if (lvlNm == null) throw Backend.refuse("学历不存在");
        Map<String, Object> info = State.row("educationLvl", lvl, "educationLvlNm", lvlNm,
                "graduateCollege", r.need("graduateCollege", "请输入毕业院校"), "major", r.p("major"),
                "atm1Uid", r.p("atm1Uid"), "atm2Uid", r.p("atm2Uid"), "atm3Uid", r.p("atm3Uid"));
        return submit(r, "eduInfo", info, "eduStatus");
    }

    private Object editCtfcInfo(Req r) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (int n = 1; n <= 3; n++) {
            String type = r.p("ctfc" + n + "Type");
            if (type == null) continue;
            String typeNm = State.find(state.ctfcTypes, "id", type, "name");
            if (typeNm == null) throw Backend.refuse("证书类型不存在");
            info.put("ctfc" + n + "Type", type);
            info.put("ctfc" + n + "TypeNm", typeNm);
            for (String f : new String[] {"Name", "Atm1Uid", "Atm2Uid"}) info.put("ctfc" + n + f, r.p("ctfc" + n + f));
        }
        if (info.isEmpty()) throw Backend.refuse("请至少填写一个证书");
        return submit(r, "ctfcInfo", info, "ctfStatus");
    }

    /** exps = JSON text [{dateFrom, dateTo, expDesc}], at most 5, dates starting with yyyyMM. */
    private Object editTeachingExp(Req r) {
        List<Map<String, Object>> exps;
        try {
            exps = Backend.GSON.fromJson(r.need("exps", "请填写教学经历"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        } catch (JsonParseException e) {
            throw Backend.refuse("教学经历格式不正确");
        }
        if (exps == null || exps.isEmpty()) throw Backend.refuse("请填写教学经历");
        if (exps.size() > 5) throw Backend.refuse("最多填写5段教学经历");
        List<Map<String, Object>> saved = new ArrayList<>();
        for (Map<String, Object> e : exps) {
            String from = State.str(e, "dateFrom"), to = State.str(e, "dateTo"), desc = State.str(e, "expDesc");
            if (from == null || to == null || !from.matches("\\d{6}.*") || !to.matches("\\d{6}.*")) throw Backend.refuse("请填写正确的起止年月");
            if (from.substring(0, 6).compareTo(to.substring(0, 6)) > 0) throw Backend.refuse("开始时间不能晚于结束时间");
            if (desc == null || desc.trim().isEmpty()) throw Backend.refuse("请填写经历描述");
            saved.add(State.row("dateFrom", from, "dateTo", to, "expDesc", desc));
        }
        return submit(r, "exps", saved, null);
    }
}
