/*
 * Describes one video post, with read-only fields. VideoChoiceAdapter shows its title, uploader or
 * status, play count, upload time and cover thumbnail, and status "2" switches the upload view to
 * the published label.
 */
package com.dev.yqxt.entity;

import org.yutils.db.BaseEntity;

/**
 * 视频帖, 字段名与服务器返回的键一致
 */
public class Video extends BaseEntity<Video> {
    private String noteId;
    private String videoId;
    private String uploaderId;
    private String status;// "2" 已发布
    private String title;
    /**
     * Kept as text; the adapter inserts it into the play-count string as is.
     */
    private String playTimes;
    private String uploader;
    private String uploadTime;
    private String coverUid;// 封面图片

    public String getNoteId() {
        return noteId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUploaderId() {
        return uploaderId;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getPlayTimes() {
        return playTimes;
    }

    public String getUploader() {
        return uploader;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getCoverUid() {
        return coverUid;
    }
}
