/*
 * Builds the two paged review-event requests and posts them. Each static factory pairs the server
 * base URL with one path. The setters store paging, event number and status on the instance, and
 * loadData hands the object itself to HttpUtil.post with the caller's callback. Set the fields
 * before calling loadData. The private constructor leaves the two factories as the only way to get
 * an instance.
 */
package com.dev.yqxt.model.impl;

import com.dev.yqxt.common.AppConstant;
import com.dev.yqxt.model.ActModel;
import com.dev.yqxt.utils.HttpUtil;

import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

/**
 * 活动评审请求: 我评审的活动, 某个活动的参赛记录
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class ActModelImpl extends RequestParams implements ActModel {
    public static String REQUEST_EVENT_COMMENTEVENTS = "/a/event/commentEvents";// 评审的活动
    public static String REQUEST_EVENT_COMMENTRECORDS = "/a/event/commentRecords";// 活动的评审记录

    private int pageNo;
    private int pageSize;
    private String eventNo;
    private String status;

    /**
     * Receives the full URL, server base plus path, and passes it to RequestParams unchanged.
     */
    private ActModelImpl(String url) {
        super(url);
    }

    public static ActModel eventCommentEvents() {
        return new ActModelImpl(AppConstant.REQUEST_SERVER_URL + REQUEST_EVENT_COMMENTEVENTS);
    }

    public static ActModel eventCommentRecords() {
        return new ActModelImpl(AppConstant.REQUEST_SERVER_URL + REQUEST_EVENT_COMMENTRECORDS);
    }

    @Override
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void setEventNo(String eventNo) {
        this.eventNo = eventNo;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void loadData(Callback.DataCallback<Map<String, Object>> callback) {
        HttpUtil.post(this, callback);
    }
}
