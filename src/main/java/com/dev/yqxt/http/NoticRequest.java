/*
 * Builds parameters for answering an organisation request, updating a notice's status and loading
 * adverts. Each factory joins AppConstant.REQUEST_SERVER_URL with one path, and callers set the
 * fields that call needs.
 */
package com.dev.yqxt.http;

import com.dev.yqxt.common.AppConstant;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

/**
 * 通知处理与广告
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class NoticRequest extends RequestParams {
    /**
     * These are public and not final, and the factories read them on each call.
     */
    public static String REQUEST_ORG_CONFIRMRELATION = "/a/org/confirmRelation";// 处理机构申请
    public static String REQUEST_NOTIC_UPDATE = "/a/notic/update";// 更新通知状态
    public static String REQUEST_SYS_ADV = "/sys/adv";// 广告

    /**
     * Every field is a string, so ids and status codes are held as text.
     */
    private String orgId;
    private String teacherId;
    private String status;
    private String noticNo;
    private String noticType;
    private String guiCode;
    private String locationId;

    /**
     * The constructor is private, so confirmRelation, updateNotic9 and getAdv are the only ways to
     * get an instance.
     */
    private NoticRequest(String url) {
        super(url);
    }

    public static NoticRequest confirmRelation() {
        return new NoticRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_ORG_CONFIRMRELATION);
    }

    /**
     * Builds the request on REQUEST_NOTIC_UPDATE.
     */
    public static NoticRequest updateNotic9() {
        return new NoticRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_NOTIC_UPDATE);
    }

    public static NoticRequest getAdv() {
        return new NoticRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_ADV);
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNoticNo(String noticNo) {
        this.noticNo = noticNo;
    }

    public void setNoticType(String noticType) {
        this.noticType = noticType;
    }

    public void setGuiCode(String guiCode) {
        this.guiCode = guiCode;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }
}
