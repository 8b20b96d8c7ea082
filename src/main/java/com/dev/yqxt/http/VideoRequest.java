/*
 * Builds parameters for the video endpoints: the list, a single video, the video types, a user's
 * uploads and the count check before upload. Each factory joins AppConstant.REQUEST_SERVER_URL
 * with one path, and callers then set the type, paging and id fields that call needs.
 */
package com.dev.yqxt.http;

import com.dev.yqxt.common.AppConstant;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

/**
 * 视频: 精选列表, 单个视频, 分类, 我的上传
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class VideoRequest extends RequestParams {
    /**
     * These are public and not final, and the factories read them on each call.
     */
    public static String REQUEST_VIDEO_LIST = "/video/list";// 视频列表
    public static String REQUEST_VIDEO_FIND = "/video/find";// 单个视频
    public static String REQUEST_SYS_VIDEOTYPES = "/sys/videoTypes";// 视频分类
    public static String REQUEST_VIDEO_USERVIDEOS = "/a/video/userVideos";// 我上传的视频
    public static String REQUEST_VIDEO_CHECKCOUNT = "/a/video/checkCount";// 上传前检验数量

    /**
     * The type and id fields are strings, so they are held as text.
     */
    private String videoType;
    /**
     * Boxed, so they are sent only when set.
     */
    private Integer pageNo;
    private Integer pageSize;
    private String userId;
    private String noteType;
    private String noteId;
    private String videoId;

    /**
     * The constructor is private, so the five factories are the only way to get an instance.
     */
    private VideoRequest(String url) {
        super(url);
    }

    public static VideoRequest list() {
        return new VideoRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_VIDEO_LIST);
    }

    public static VideoRequest findVideo() {
        return new VideoRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_VIDEO_FIND);
    }

    public static VideoRequest getTypes() {
        return new VideoRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_VIDEOTYPES);
    }

    public static VideoRequest getUserVideos() {
        return new VideoRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_VIDEO_USERVIDEOS);
    }

    /**
     * Builds the request on REQUEST_VIDEO_CHECKCOUNT.
     */
    public static VideoRequest checkVideoCount() {
        return new VideoRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_VIDEO_CHECKCOUNT);
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    /**
     * Boxes the int into pageNo, which is null until this is called; setPageSize works the same
     * way.
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
