/*
 * Holds a post author's id, name, area and title name; it has setters only, so values are written
 * in but not read back through this class.
 */
package com.dev.yqxt.entity;

/**
 * 用户(帖子作者), 仅示例数据使用
 */
public class Users {
    private String userId;
    private String userNm;
    private String area;
    private String titleNm;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserNm(String userNm) {
        this.userNm = userNm;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setTitleNm(String titleNm) {
        this.titleNm = titleNm;
    }
}
