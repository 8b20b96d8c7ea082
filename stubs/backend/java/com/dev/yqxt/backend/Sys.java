// Part of the replacement backend for the yqxt teacher app (not the real server): the /sys reference
// lists (areas, titles, class types, ID types, education levels, certificate types, hobbies, video
// types), ads and file ids (/sys/uuid).
package com.dev.yqxt.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Sys {
    private final State state;

    Sys(State state) {
        this.state = state;
    }

    void register(Backend b) {
        b.api("/sys/areaInfo", r -> areaInfo());
        b.api("/sys/titleList", r -> state.titles);
        b.api("/sys/classType", r -> state.classTypes);
        b.api("/sys/idtypes", r -> state.idTypes);
        b.api("/sys/educationLvl", r -> state.eduLevels);
        b.api("/sys/ctfctypes", r -> state.ctfcTypes);
        b.api("/sys/hobbyType", r -> state.hobbies);
        b.api("/sys/videoTypes", r -> state.videoTypes);
        b.api("/sys/adv", this::adv);
        b.api("/sys/uuid", this::uuid);
    }

    /** [{area1Id, area1Nm, area2: [{area2Id, area2Nm}]}] (the cities' coordinates stay inside). */
    private Object areaInfo() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : state.areas) {
            out.add(State.row("area1Id", a.get("area1Id"), "area1Nm", a.get("area1Nm"),
                    "area2", a.get("area2") == null ? null : State.pick(State.list(a.get("area2")), "area2Id", "area2Nm")));
        }
        return out;
    }

    /** Ads of guiCode/locationId. */
    private Object adv(Req r) {
        return State.list(state.ads.get(r.p("guiCode") + "/" + r.p("locationId")));
    }

    /** data.uuid = `number` fresh ids joined by commas. */
    private Object uuid(Req r) {
        int n = Math.min(Math.max(r.num("number", 1), 1), 50);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) sb.append(',');
            sb.append(UUID.randomUUID().toString().replace("-", ""));
        }
        return State.row("uuid", sb.toString());
    }
}
