/*
 * Request parameters for certificate data: ctfTypes, ctfcInfo and editCtfcInfo each return a new
 * instance aimed at the server base URL plus one path. The fields form three numbered slots, and
 * each slot holds a type code, a name and two attachment uids. The caller fills only the slots it
 * uses, and the rest stay null.
 */
package com.dev.yqxt.http;

import com.dev.yqxt.common.AppConstant;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

@HttpRequest(builder = DefaultParamsBuilder.class)
public class LicenseRequest extends RequestParams {
    public static String REQUEST_SYS_CTFCTYPES = "/sys/ctfctypes";//获取证件类型
    public static String REQUEST_USER_CTFCINFO = "/a/user/ctfcinfo";//获取证件信息
    public static String REQUEST_USER_EDITCTFCINFO = "/a/user/editctfcinfo";//上传证件信息


    private String ctfc1Type;//证件类型代码
    private String ctfc1Name;//证件名称
    private String ctfc1Atm1Uid;//证件正面
    private String ctfc1Atm2Uid;//证件背面

    /**
     * Slots 2 and 3 repeat the four-field shape of slot 1, as the matching names show.
     */
    private String ctfc2Type;
    private String ctfc2Name;
    private String ctfc2Atm1Uid;
    private String ctfc2Atm2Uid;

    private String ctfc3Type;
    private String ctfc3Name;
    private String ctfc3Atm1Uid;
    private String ctfc3Atm2Uid;

    /**
     * The constructor is private, so instances come only from the three factories, each of which
     * passes a complete URL.
     */
    private LicenseRequest(String url) {
        super(url);
    }
    /**
     * 证件类型
     */
    public static LicenseRequest ctfTypes() {
        return new LicenseRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_CTFCTYPES);
    }

    public static LicenseRequest ctfcInfo() {
        return new LicenseRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_CTFCINFO);
    }

    public static LicenseRequest editCtfcInfo() {
        return new LicenseRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_EDITCTFCINFO);
    }


    /**
     * These plain accessors, one pair per slot field, do no checking, so null and empty values
     * pass through unchanged.
     */
    public String getCtfc1Type() {
        return ctfc1Type;
    }

    public void setCtfc1Type(String ctfc1Type) {
        this.ctfc1Type = ctfc1Type;
    }

    public String getCtfc1Name() {
        return ctfc1Name;
    }

    public void setCtfc1Name(String ctfc1Name) {
        this.ctfc1Name = ctfc1Name;
    }

    public String getCtfc1Atm1Uid() {
        return ctfc1Atm1Uid;
    }

    public void setCtfc1Atm1Uid(String ctfc1Atm1Uid) {
        this.ctfc1Atm1Uid = ctfc1Atm1Uid;
    }

    public String getCtfc1Atm2Uid() {
        return ctfc1Atm2Uid;
    }

    public void setCtfc1Atm2Uid(String ctfc1Atm2Uid) {
        this.ctfc1Atm2Uid = ctfc1Atm2Uid;
    }

    public String getCtfc2Type() {
        return ctfc2Type;
    }

    public void setCtfc2Type(String ctfc2Type) {
        this.ctfc2Type = ctfc2Type;
    }

    public String getCtfc2Name() {
        return ctfc2Name;
    }

    public void setCtfc2Name(String ctfc2Name) {
        this.ctfc2Name = ctfc2Name;
    }

    public String getCtfc2Atm1Uid() {
        return ctfc2Atm1Uid;
    }

    public void setCtfc2Atm1Uid(String ctfc2Atm1Uid) {
        this.ctfc2Atm1Uid = ctfc2Atm1Uid;
    }

    public String getCtfc2Atm2Uid() {
        return ctfc2Atm2Uid;
    }

    public void setCtfc2Atm2Uid(String ctfc2Atm2Uid) {
        this.ctfc2Atm2Uid = ctfc2Atm2Uid;
    }

    public String getCtfc3Type() {
        return ctfc3Type;
    }

    public void setCtfc3Type(String ctfc3Type) {
        this.ctfc3Type = ctfc3Type;
    }

    public String getCtfc3Name() {
        return ctfc3Name;
    }

    public void setCtfc3Name(String ctfc3Name) {
        this.ctfc3Name = ctfc3Name;
    }

    public String getCtfc3Atm1Uid() {
        return ctfc3Atm1Uid;
    }

    public void setCtfc3Atm1Uid(String ctfc3Atm1Uid) {
        this.ctfc3Atm1Uid = ctfc3Atm1Uid;
    }

    public String getCtfc3Atm2Uid() {
        return ctfc3Atm2Uid;
    }

    public void setCtfc3Atm2Uid(String ctfc3Atm2Uid) {
        this.ctfc3Atm2Uid = ctfc3Atm2Uid;
    }
}
