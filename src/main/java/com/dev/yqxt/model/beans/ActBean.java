/*
 * Serializable holder for one activity or activity record, with string fields read through
 * getters; only status has a setter.
 */
package com.dev.yqxt.model.beans;

import java.io.Serializable;

/**
 * 活动 / 活动记录
 */
public class ActBean implements Serializable {
    /**
     * Kept fixed so that a serialized bean still reads back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String eventStatus;// "0"-"3"
    private String eventStatusName;
    /**
     * Counts are held as strings, so callers parse them before doing arithmetic.
     */
    private String commentedNum;
    private String waitCommentNum;
    private String eventNo;
    private String signerId;
    private String status;// "0" 待评审, "1" 其他
    private String commenterId;

    public String getTitle() {
        return title;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public String getEventStatusName() {
        return eventStatusName;
    }

    public String getCommentedNum() {
        return commentedNum;
    }

    public String getWaitCommentNum() {
        return waitCommentNum;
    }

    public String getEventNo() {
        return eventNo;
    }

    public String getSignerId() {
        return signerId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
