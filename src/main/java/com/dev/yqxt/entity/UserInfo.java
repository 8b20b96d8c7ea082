/*
 * Keeps the logged-in user's profile as one shared instance, with fields matching the server's
 * getUserInfo keys. getInstance, registerInstance and releaseInstance are all synchronized on the
 * class, so they agree on one instance. registerInstance installs a profile, and releaseInstance
 * clears it so that the next getInstance starts over with an empty one.
 */
package com.dev.yqxt.entity;

import java.util.List;
import java.util.Map;

/**
 * 登录用户的个人资料(单例), 字段名与服务器getUserInfo返回的键一致
 */
public class UserInfo {
    private static UserInfo instance;

    private String userId;
    private String userNm;
    private String title;// 头衔
    private String titleId;
    private String sex;// 服务器给的原值(男/女, 或M/F)
    private String area1;
    private String area2;
    private String remark;
    private List<Map<String, Object>> teachingClass;// [{id, name}]
    private String authStatus;// "2" 已认证
    private String avatarUid;

    /**
     * Never null: an empty profile stands in until one is registered.
     */
    public static synchronized UserInfo getInstance() {
        // Creates an empty profile on first use, so callers need no null check on the instance,
        // though its fields stay null.
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public static synchronized void registerInstance(UserInfo userInfo) {
        // A null argument installs an empty profile instead of leaving none.
        instance = userInfo != null ? userInfo : new UserInfo();
    }

    public static synchronized void releaseInstance() {
        // Nulling the field defers creating the empty profile to the next getInstance call.
        instance = null;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNm() {
        return userNm;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getSex() {
        return sex;
    }

    public String getArea1() {
        return area1;
    }

    public String getArea2() {
        return area2;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<Map<String, Object>> getTeachingClass() {
        // Returns the stored list itself, so changes made through it change this profile.
        return teachingClass;
    }

    public void setTeachingClass(List<Map<String, Object>> teachingClass) {
        this.teachingClass = teachingClass;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public String getAvatarUid() {
        return avatarUid;
    }
}
