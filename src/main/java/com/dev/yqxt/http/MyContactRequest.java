/*
 * Builds parameters for the friend list, the notice list and the answer to a friend request. Each
 * factory joins AppConstant.REQUEST_SERVER_URL with one path, and callers fill in the ids, flag
 * and paging fields they need.
 */
package com.dev.yqxt.http;

import com.dev.yqxt.common.AppConstant;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

/**
 * 联系人与通知
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class MyContactRequest extends RequestParams {
    /**
     * These are public and not final, and each factory reads the current value when called.
     */
    public static String REQUEST_CONTACT_FRIENDS = "/a/contact/friends";// 好友列表
    public static String REQUEST_NOTIC_LIST = "/a/notic/list";// 通知列表
    public static String REQUEST_CONTACT_CONFIRMFRIEND = "/a/contact/confirmFriend";// 处理好友申请

    private String userId;
    private String flag;
    /**
     * Unlike FindRequest, paging is held as text, so callers convert page numbers to strings.
     */
    private String pageNo;
    private String pageSize;
    private String applyUserId;

    /**
     * The constructor is private, so the three factories are the only way to get an instance.
     */
    private MyContactRequest(String url) {
        super(url);
    }

    public static MyContactRequest getFriend() {
        return new MyContactRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_CONTACT_FRIENDS);
    }

    public static MyContactRequest getNotic() {
        return new MyContactRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_NOTIC_LIST);
    }

    public static MyContactRequest confirmFriend() {
        return new MyContactRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_CONTACT_CONFIRMFRIEND);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setApplyUserId(String applyUserId) {
        this.applyUserId = applyUserId;
    }
}
