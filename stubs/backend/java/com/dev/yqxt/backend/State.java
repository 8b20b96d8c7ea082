// Part of the replacement backend for the yqxt teacher app (not the real server): the in-memory
// state, seeded at start from the classpath file /backend-data.json, and small lookups over it.
package com.dev.yqxt.backend;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {
    final String aesKey;
    final Map<String, Object> oss;
    final List<Map<String, Object>> areas, titles, classTypes, idTypes, eduLevels, ctfcTypes, hobbies, videoTypes;
    final Map<String, Object> ads;
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> byMobile = new HashMap<>();
    final List<Map<String, Object>> videos, notes, notices, events;
    final Map<String, Set<String>> friends = new HashMap<>();
    final Map<String, Map<String, String>> orgRelations = new HashMap<>(); // teacherId → orgId → "1"/"2"
    final Map<String, String> sessions = new HashMap<>();                 // sessionId → userId
    final Set<String> randomCodes = new HashSet<>();                      // issued, unused prefixes
    final Map<String, byte[]> files = new HashMap<>();                    // uploaded objects by key
    final Set<String> imageKeys = new HashSet<>(), audioKeys = new HashSet<>(); // seeded keys served as PNG / WAV
    private long nextUserId = 1000000100L;

    State() {
        Map<String, Object> d = load();
        aesKey = (String) d.get("aesKey");
        oss = map(d.get("oss"));
        areas = list(d.get("areas"));
        titles = list(d.get("titles"));
        classTypes = list(d.get("classTypes"));
        idTypes = list(d.get("idTypes"));
        eduLevels = list(d.get("eduLevels"));
        ctfcTypes = list(d.get("ctfcTypes"));
        hobbies = list(d.get("hobbies"));
        videoTypes = list(d.get("videoTypes"));
        ads = map(d.get("ads"));
        videos = list(d.get("videos"));
        notes = list(d.get("notes"));
        notices = list(d.get("notices"));
        events = list(d.get("events"));
        for (Map<String, Object> u : list(d.get("users"))) addUser(u);
        for (Map.Entry<String, Object> e : map(d.get("friends")).entrySet()) {
            for (Object other : (List<?>) e.getValue()) befriend(e.getKey(), (String) other);
        }
        for (Map<String, Object> v : videos) {
            v.putIfAbsent("noteType", "V");
            v.putIfAbsent("videoType", "E");
            v.putIfAbsent("coverUid", "cover_" + v.get("noteId"));
            imageKeys.add(str(v, "coverUid"));
        }
        for (Map<String, Object> t : videoTypes) imageKeys.add(str(t, "iconUid"));
        for (Object l : ads.values()) for (Map<String, Object> a : list(l)) imageKeys.add(str(a, "imageUid"));
        for (Map<String, Object> u : users.values()) if (u.get("avatarUid") != null) imageKeys.add(str(u, "avatarUid"));
        for (Map<String, Object> ev : events) {
            for (Map<String, Object> en : list(ev.get("entries"))) {
                for (Map<String, Object> w : list(en.get("works"))) {
                    ("A".equals(w.get("worksType")) ? audioKeys : imageKeys).add(str(w, "worksUid"));
                }
            }
        }
    }

    private static Map<String, Object> load() {
        InputStream in = State.class.getResourceAsStream("/backend-data.json");
        if (in == null) throw new IllegalStateException("backend-data.json is not on the classpath");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(r, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users ----

    void addUser(Map<String, Object> u) {
        String id = str(u, "userId");
        if (id == null) {
            id = String.valueOf(nextUserId++);
            u.put("userId", id);
        }
        u.putIfAbsent("password", "123456");
        u.putIfAbsent("chatPassword", "im" + id);
        users.put(id, u);
        if (u.get("mobile") != null) byMobile.put(str(u, "mobile"), u);
    }

    void befriend(String a, String b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    /** The user's certification status map (idStatus, eduStatus, ctfStatus), created on first use. */
    static Map<String, Object> auth(Map<String, Object> u) {
        Object a = u.get("auth");
        if (!(a instanceof Map)) {
            a = new LinkedHashMap<String, Object>();
            u.put("auth", a);
        }
        return map(a);
    }

    String name(String userId) {
        Map<String, Object> u = users.get(userId);
        return u == null ? null : str(u, "userNm");
    }

    // ---- reference lookups ----

    String titleNm(String titleId) {
        return find(titles, "titleId", titleId, "titleNm");
    }

    String classNm(String id) {
        return find(classTypes, "id", id, "name");
    }

    Map<String, Object> area1(String area1Id) {
        for (Map<String, Object> a : areas) if (a.get("area1Id").equals(area1Id)) return a;
        return null;
    }

    Map<String, Object> area2(String area2Id) {
        for (Map<String, Object> a : areas) {
            for (Map<String, Object> c : list(a.get("area2"))) if (c.get("area2Id").equals(area2Id)) return c;
        }
        return null;
    }

    static String find(List<Map<String, Object>> rows, String key, String value, String want) {
        if (value == null) return null;
        for (Map<String, Object> r : rows) if (value.equals(String.valueOf(r.get(key)))) return str(r, want);
        return null;
    }

    // ---- small helpers ----

    static String str(Map<String, ?> m, String k) {
        Object v = m.get(k);
        return v == null ? null : String.valueOf(v);
    }

    static double dbl(Map<String, ?> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).doubleValue() : Double.NaN;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
    }

    /** A row from key/value pairs, in order. */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A copy of each row with only the given keys. */
    static List<Map<String, Object>> pick(List<Map<String, Object>> rows, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : keys) m.put(k, r.get(k));
            out.add(m);
        }
        return out;
    }
}
