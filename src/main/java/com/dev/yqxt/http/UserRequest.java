/*
 * Builds parameters for the user endpoints: area and title lists, title and position updates, the
 * password prefix and password change, SMS codes, registration, login and user info. Each of the
 * eleven factories joins AppConstant.REQUEST_SERVER_URL with one path constant. No factory sets a
 * field itself, so callers set whichever of the thirteen string fields the call needs.
 */
package com.dev.yqxt.http;

import com.dev.yqxt.common.AppConstant;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

/**
 * 用户相关请求: 登录注册, 密码, 个人信息
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class UserRequest extends RequestParams {
    /**
     * These are public and not final, and each factory reads its path when called, so changing one
     * affects only requests built afterwards.
     */
    public static String REQUEST_SYS_AREAINFO = "/sys/areaInfo";// 地区
    public static String REQUEST_SYS_TITLELIST = "/sys/titleList";// 头衔列表
    public static String REQUEST_USER_UPDATETITLE = "/a/user/updateTitle";
    public static String REQUEST_USER_UPDATEPOSITION = "/a/user/updatePosition";
    public static String REQUEST_SYS_RANDOMCODE = "/sys/randomCode";// 密码前缀
    public static String REQUEST_USER_UPDATEPASSWORD = "/a/user/updatePassword";
    public static String REQUEST_SYS_SENDCODE = "/sys/sendCode";// 短信验证码
    public static String REQUEST_SYS_REGISTER = "/sys/register";
    public static String REQUEST_SYS_LOGIN = "/sys/login";
    public static String REQUEST_USER_USERINFO = "/a/user/userInfo";
    public static String REQUEST_USER_MYSELFINFO = "/a/user/myselfInfo";

    /**
     * All fields are strings, including the ids, types and coordinates, so callers convert numbers
     * to text before setting them.
     */
    private String userId;
    private String userType;
    private String newTitleId;
    private String locLatitude;
    private String locLongitude;
    /**
     * password and newPswd are stored exactly as passed; nothing in this class transforms them.
     */
    private String password;
    private String newPswd;
    private String mobileNo;
    private String vcType;
    private String validateCode;
    private String username;
    private String appFlag;
    private String clientType;

    /**
     * The constructor is private, so an instance always comes from one of the factories and has a
     * server URL.
     */
    private UserRequest(String url) {
        super(url);
    }

    public static UserRequest getAreaInfo() {
        return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_AREAINFO);
    }

    public static UserRequest getTitleList() {
        return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_TITLELIST);
    }

    /**
     * Builds the request on the updateTitle path, which callers pair with newTitleId.
     */
    public static UserRequest updateTitle() {
        return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_UPDATETITLE);
    }

    /**
     * Builds the request on the updatePosition path, alongside the locLatitude and locLongitude
     * setters.
     */
    public static UserRequest updatePosition() {
        return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_UPDATEPOSITION);
    }

    /**
     * Builds the request on REQUEST_SYS_RANDOMCODE.
     */
    public static UserRequest getRandomCode() {
        return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_RANDOMCODE);
    }

    /**
     * Builds the request on the updatePassword path, next to the password and newPswd fields.
     */
    public static UserRequest updatePassword() {
        return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_UPDATEPASSWORD);
    }

    /**
     * Builds the SMS code request on REQUEST_SYS_SENDCODE.
     */
    public static UserRequest sendCode() {
        return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_SENDCODE);
    }

    public static UserRequest register() {
        return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_REGISTER);
    }

    /**
     * Builds the login request on REQUEST_SYS_LOGIN.
     */
    public static UserRequest login() {
        return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_LOGIN);
    }

    public static UserRequest getUserInfo() {
        return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_USERINFO);
    }

    /**
     * Builds the request on REQUEST_USER_MYSELFINFO, a separate path from getUserInfo.
     */
    public static UserRequest getMyselfInfo() {
        return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_MYSELFINFO);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setNewTitleId(String newTitleId) {
        this.newTitleId = newTitleId;
    }

    public void setLocLatitude(String locLatitude) {
        this.locLatitude = locLatitude;
    }

    public void setLocLongitude(String locLongitude) {
        this.locLongitude = locLongitude;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPswd(String newPswd) {
        this.newPswd = newPswd;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setVcType(String vcType) {
        this.vcType = vcType;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAppFlag(String appFlag) {
        this.appFlag = appFlag;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
