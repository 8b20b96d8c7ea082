/*
 * Holds the post paths and builds the delete request, whose URL is AppConstant.REQUEST_SERVER_URL
 * plus REQUEST_NOTE_DELNOTE; callers set the note type, the note id and operaterId.
 */
package com.dev.yqxt.http;

import com.dev.yqxt.common.AppConstant;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

/**
 * 帖子: 详情网页地址, 删除
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class NoteRequest extends RequestParams {
    /**
     * Only REQUEST_NOTE_DELNOTE is used by a factory in this class.
     */
    public static String REQUEST_NOTE_DETAIL = "/note/detail";// 帖子详情网页
    public static String REQUEST_NOTE_DELNOTE = "/a/note/delNote";// 删除帖子

    private String noteType;
    private String noteId;
    private String operaterId;

    /**
     * The constructor is private, so delNote is the only way to build an instance.
     */
    private NoteRequest(String url) {
        super(url);
    }

    public static NoteRequest delNote() {
        return new NoteRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_NOTE_DELNOTE);
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setOperaterId(String operaterId) {
        this.operaterId = operaterId;
    }
}
