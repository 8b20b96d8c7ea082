/*
 * Contract for loading activity data: set paging, eventNo and status, then call loadData.
 */
package com.dev.yqxt.model;

import java.util.Map;

import org.yutils.common.Callback;

/**
 * 活动数据接口
 */
public interface ActModel {
    void setPageNo(int pageNo);

    void setPageSize(int pageSize);

    void setEventNo(String eventNo);

    void setStatus(String status);

    /**
     * 发送请求, 回调收到整个返回对象(读取"data")
     */
    void loadData(Callback.DataCallback<Map<String, Object>> callback);
}
