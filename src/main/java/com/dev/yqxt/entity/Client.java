/*
 * Holds the current client's login account, session, chat password and location as plain fields
 * with accessors. BaseActivity and BaseV4Fragment check the status field through
 * CacheBean.getClient() and open the login page when it is 0.
 */
package com.dev.yqxt.entity;

/**
 * 当前客户端信息(登录账号, 会话, 位置)
 */
public class Client {
    private String userId = "";// 未登录时为空串, 不为null(视频列表长按时与上传者比较)
    private String username;
    private String password;
    private String name;
    private String sessionId;
    private String imPassword;// 聊天密码(AES加密后的Base64)
    private String avatarUid;
    /**
     * Coordinates are held as strings, not numbers.
     */
    private String locLongitude;
    private String locLatitude;
    private String location;// 可读地址
    /**
     * Province, city and distinct have setters only, so they are written here but not read back
     * through this class.
     */
    private String province;
    private String city;
    private String distinct;
    /**
     * Stays 0 by default, so a new Client counts as logged out until setStatus is called.
     */
    private int status;// 0 未登录, 7 已登录

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getImPassword() {
        return imPassword;
    }

    public void setImPassword(String imPassword) {
        this.imPassword = imPassword;
    }

    public String getAvatarUid() {
        return avatarUid;
    }

    public void setAvatarUid(String avatarUid) {
        this.avatarUid = avatarUid;
    }

    public String getLocLongitude() {
        return locLongitude;
    }

    public void setLocLongitude(String locLongitude) {
        this.locLongitude = locLongitude;
    }

    public String getLocLatitude() {
        return locLatitude;
    }

    public void setLocLatitude(String locLatitude) {
        this.locLatitude = locLatitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistinct(String distinct) {
        this.distinct = distinct;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
