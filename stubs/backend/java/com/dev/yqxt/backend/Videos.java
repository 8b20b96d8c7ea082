// Part of the replacement backend for the yqxt teacher app (not the real server): videos and other
// notes (posts): lists, one video, a user's uploads, the upload pre-check, deletion and the
// post detail page shown in the app's WebView, and the player's stream.
package com.dev.yqxt.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Videos {
    static final int MAX_VIDEOS = 10;
    private final State state;

    Videos(State state) {
        this.state = state;
    }

    void register(Backend b) {
        b.api("/video/list", this::list);
        b.api("/video/find", this::findVideo);
        b.api("/a/video/userVideos", this::userVideos);
        b.api("/a/video/checkCount", this::checkCount);
        b.api("/a/note/delNote", this::delNote);
        b.raw("/note/detail", this::detailPage);
        b.raw("/video/play", this::play);
    }

    /** The player's stream: a video the server knows plays the file host's short clip. */
    private void play(Req r, HttpExchange ex) throws IOException {
        boolean known;
        synchronized (state) {
            known = video(null, r.p("videoId")) != null;
        }
        if (known) Backend.send(ex, 200, "audio/wav", Files.wav());
        else Backend.send(ex, 404, "text/plain; charset=utf-8", "Not Found");
    }

    /** Published videos (status "2"), newest first; videoType is "E" (精选) or a video type's typeId. */
    private Object list(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String type = r.p("videoType");
        for (Map<String, Object> v : sorted()) {
            if (!"2".equals(v.get("status"))) continue;
            if (type != null && !type.equals(v.get("videoType")) && !type.equals(v.get("typeId"))) continue;
            rows.add(row(v));
        }
        return Backend.page(rows, r, 5);
    }

    private Object findVideo(Req r) {
        Map<String, Object> v = video(r.p("noteId"), r.p("videoId"));
        if (v == null) throw Backend.refuse("视频不存在");
        return row(v);
    }

    /** All the user's videos (any status), newest first. */
    private Object userVideos(Req r) {
        Object me = r.user().get("userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> v : sorted()) if (me.equals(v.get("uploaderId"))) rows.add(row(v));
        return Backend.page(rows, r, 10);
    }

    private Object checkCount(Req r) {
        Map<String, Object> u = r.user();
        if (!"2".equals(u.get("authStatus"))) throw Backend.refuse("您的信息还未认证，暂不能上传视频");
        long count = state.videos.stream().filter(v -> u.get("userId").equals(v.get("uploaderId"))).count();
        if (count >= MAX_VIDEOS) throw Backend.refuse("每位老师最多上传" + MAX_VIDEOS + "个视频，请先删除旧视频");
        return Backend.NO_DATA;
    }

    /** Deletes a video (noteType V); only its uploader (operaterId) may. */
    private Object delNote(Req r) {
        String noteId = r.need("noteId", "帖子编号不能为空");
        String operator = State.str(r.user(), "userId"); // operaterId, else the session's user
        Map<String, Object> note = video(noteId, null);
        if (note == null) throw Backend.refuse("视频不存在");
        if (!operator.equals(note.get("uploaderId"))) throw Backend.refuse("只能删除自己发布的内容");
        state.videos.remove(note);
        return Backend.NO_DATA;
    }

    private List<Map<String, Object>> sorted() {
        List<Map<String, Object>> all = new ArrayList<>(state.videos);
        all.sort(Comparator.comparing((Map<String, Object> v) -> State.str(v, "uploadTime")).reversed());
        return all;
    }

    Map<String, Object> video(String noteId, String videoId) {
        for (Map<String, Object> v : state.videos) {
            if ((noteId != null && noteId.equals(v.get("noteId"))) || (noteId == null && videoId != null && videoId.equals(v.get("videoId")))) return v;
        }
        return null;
    }

    private Map<String, Object> note(String noteId) {
        for (Map<String, Object> n : state.notes) if (noteId.equals(n.get("noteId"))) return n;
        return null;
    }

    /** The row keys of a video. */
    private Map<String, Object> row(Map<String, Object> v) {
        return State.row("noteId", v.get("noteId"), "noteType", "V", "videoId", v.get("videoId"),
                "uploaderId", v.get("uploaderId"), "uploader", state.name(State.str(v, "uploaderId")),
                "status", v.get("status"), "title", v.get("title"), "playTimes", v.get("playTimes"),
                "uploadTime", v.get("uploadTime"), "coverUid", v.get("coverUid"), "videoType", v.get("videoType"),
                "typeId", v.get("typeId"), "typeNm", State.find(state.videoTypes, "typeId", State.str(v, "typeId"), "typeNm"));
    }

    // ---- post detail page ----

    private void detailPage(Req r, HttpExchange ex) throws IOException {
        String html;
        synchronized (state) {
            String id = r.p("noteId");
            Map<String, Object> v = id == null ? null : video(id, null) != null ? video(id, null) : note(id);
            if (v == null) {
                Backend.send(ex, 200, "text/html; charset=utf-8", "{\"status\":\"1\",\"errorMsg\":\"帖子不存在\"}");
                return;
            }
            html = v.containsKey("videoId") ? videoHtml(v) : noteHtml(v);
        }
        Backend.send(ex, 200, "text/html; charset=utf-8", html);
    }

    private String videoHtml(Map<String, Object> v) {
        String body = "<p>上传者：<a href=\"javascript:AndroidScript.viewUserInfo('" + v.get("uploaderId") + "')\">"
                + esc(state.name(State.str(v, "uploaderId"))) + "</a> · " + esc(v.get("uploadTime")) + " · 播放 " + esc(v.get("playTimes")) + "</p>"
                + "<p><a href=\"javascript:AndroidScript.playVideo('" + v.get("videoId") + "')\">"
                + "<img src=\"http://images.example/" + v.get("coverUid") + "\" width=\"100%\" alt=\"封面\"></a></p>";
        return page(State.str(v, "title"), "video", State.str(v, "noteId"), body);
    }

    private String noteHtml(Map<String, Object> n) {
        String body = "<p>作者：" + esc(state.name(State.str(n, "authorId"))) + " · " + esc(n.get("sendTime")) + "</p><p>" + esc(n.get("content")) + "</p>";
        return page(State.str(n, "title"), "note", State.str(n, "noteId"), body);
    }

    private static String page(String title, String cls, String id, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><div class=\"" + cls + "\" id=\"" + esc(id) + "\"><h3>" + esc(title) + "</h3>"
                + body + "</div></body></html>";
    }

    static String esc(Object o) {
        return o == null ? "" : String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
