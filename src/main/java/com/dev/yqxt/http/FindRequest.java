/*
 * Builds parameters for the discover endpoints: the hobby types, teacher search and nearby
 * students or teachers. Each static factory gives a FindRequest whose URL is
 * AppConstant.REQUEST_SERVER_URL plus one path. Callers then set the location, paging, hobby and
 * area values that call needs.
 */
package com.dev.yqxt.http;

import com.dev.yqxt.common.AppConstant;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

/**
 * 发现: 找老师, 附近的学生/老师, 兴趣类型
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class FindRequest extends RequestParams {
    /**
     * These paths are public and not final, and each factory reads its path when called, so
     * changing one alters every URL built afterwards.
     */
    public static String REQUEST_SYS_HOBBYTYPE = "/sys/hobbyType";// 兴趣类型
    public static String REQUEST_FIND_SEARCHTEACHERS = "/a/find/searchTeachers";// 找老师
    public static String REQUEST_FIND_NEIGHBORS = "/a/find/neighbors";// 附近的学生
    public static String REQUEST_FIND_NBTEACHERS = "/a/find/nbteachers";// 附近的老师

    /**
     * Coordinates are held as text, not numbers.
     */
    private String latitude;
    private String longitude;
    /**
     * Boxed, so they are sent only when set.
     */
    private Integer pageNo;
    private Integer pageSize;
    private String hobbyId;
    private String area1;
    private String area2;

    /**
     * The constructor is private, so every instance comes from one of the four factories and
     * carries a server URL.
     */
    private FindRequest(String url) {
        super(url);
    }

    public static FindRequest hobbyType() {
        return new FindRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_HOBBYTYPE);
    }

    public static FindRequest searchTeachers() {
        return new FindRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_FIND_SEARCHTEACHERS);
    }

    public static FindRequest neighbors() {
        return new FindRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_FIND_NEIGHBORS);
    }

    public static FindRequest nbteachers() {
        return new FindRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_FIND_NBTEACHERS);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The int is boxed into pageNo, which stays null until this is called; setPageSize works the
     * same way.
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setHobbyId(String hobbyId) {
        this.hobbyId = hobbyId;
    }

    public void setArea1(String area1) {
        this.area1 = area1;
    }

    public void setArea2(String area2) {
        this.area2 = area2;
    }
}
