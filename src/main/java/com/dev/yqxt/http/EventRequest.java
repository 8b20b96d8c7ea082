/*
 * Request parameters for two event paths: preComment and commentWorks each return a new instance
 * aimed at the server base URL plus their path. The caller fills the event, signer, round, mark,
 * pass flag and comment values through setters.
 */
package com.dev.yqxt.http;

import com.dev.yqxt.common.AppConstant;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

@HttpRequest(builder = DefaultParamsBuilder.class)
public class EventRequest extends RequestParams {
    public static String REQUEST_EVENT_PRECOMMENT = "/a/event/precomment";
    public static String REQUEST_EVENT_COMMENTWORKS = "/a/event/commentworks";

    private String eventNo;
    private String signerId;
    /**
     * As primitives, rounds stays 0 and mark stays 0.0 unless set, while the String fields stay
     * null.
     */
    private int rounds;
    private float mark;
    private String passFlag;
    private String comment;

    private EventRequest(String url) {
        super(url);
    }

    public static EventRequest preComment() {
        return new EventRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_EVENT_PRECOMMENT);
    }

    public static EventRequest commentWorks() {
        return new EventRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_EVENT_COMMENTWORKS);
    }

    public String getEventNo() {
        return eventNo;
    }

    public void setEventNo(String eventNo) {
        this.eventNo = eventNo;
    }

    public String getSignerId() {
        return signerId;
    }

    public void setSignerId(String signerId) {
        this.signerId = signerId;
    }

    public int getRounds() {
        return rounds;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    public float getMark() {
        return mark;
    }

    public void setMark(float mark) {
        this.mark = mark;
    }

    public String getPassFlag() {
        return passFlag;
    }

    public void setPassFlag(String passFlag) {
        this.passFlag = passFlag;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
