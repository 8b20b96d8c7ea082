/*
 * Builds request parameter objects for a teacher-certification flow covering class types,
 * education, identity, teaching experience, auth status and profile edits. Each static factory
 * returns a new instance whose URL is the server base URL from AppConstant joined with one path
 * constant. Callers then fill whichever fields they need through the setters. The private
 * constructor makes the factories the only way to get an instance.
 */
package com.dev.yqxt.http;

import com.dev.yqxt.common.AppConstant;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

@HttpRequest(builder = DefaultParamsBuilder.class)
public class CertificateRequest extends RequestParams {
    /**
     * These paths are public, static and not final, and each factory reads its path when it is
     * called. Any value assigned here beforehand is therefore the one joined to the base URL.
     */
    public static String REQUEST_SYS_CLASSTYPE = "/sys/classType";// 获取班级类型
    public static String REQUEST_USER_EDITTEACHERINFO = "/a/user/editTeacherInfo";// 编辑基本信息
    public static String REQUEST_EDUCATIONLVL = "/sys/educationLvl";// 获取教育程度
    public static String REQUEST_USER_EDITEDUINFO = "/a/user/editeduinfo";// 上传教育经历信息
    public static String REQUEST_SYS_IDTYPES = "/sys/idtypes";// 获取证件类型
    public static String REQUEST_USER_EDITIDINFO = "/a/user/editidinfo";// 上传证件信息
    public static String REQUEST_USER_IDINFO = "/a/user/idinfo";// 获取身份信息
    public static String REQUEST_USER_EDUINFO = "/a/user/eduinfo";// 获取教育信息
    public static String REQUEST_USER_DEITTEACHINGEXP = "/a/user/editteachingexp";// 上传教学经验
    public static String REQUEST_USER_TEACHINGEXPINFO = "/a/user/teachingexpinfo";// 获取教学经验
    public static String REQUEST_TECHER_AUTHSTATUS = "/a/teacher/authstatus";// 获取认证状态
    public static String REQUEST_USER_EDITTEACHINGCLASS = "/a/user/editTeachingClass";// 认证偏好设置
    public static String REQUEST_USER_EDITTEACHERREMARK = "/a/user/editTeacherRemark";// 签名设置

    /**
     * Every field starts as null and stays null unless its setter is called, whichever factory
     * built the object.
     */
    private String userNm;
    private String titleId;// 职业
    private String area1Id;
    private String area2Id;
    private String sex;
    private String remark;
    private String teachingClass;
    private String educationLvl; // 教育程度
    private String graduateCollege; // 毕业院校
    private String major; // 所学专业
    private String atm1Uid; // 毕业证
    private String atm2Uid; // 学位证
    private String atm3Uid; // 职称证

    private String idType;
    private String idNo;
    private String name;
    private String birthday;
    private String exps;

    /**
     * The URL passed in is already complete; it is the base URL plus the path.
     */
    private CertificateRequest(String url) {
        super(url);
    }

    /**
     * 班级类型
     */
    public static CertificateRequest classType() {
        // Every call builds a new object, so values set on one request never carry into the next.
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_CLASSTYPE);
    }

    /**
     * 教育经历字段
     */
    public static CertificateRequest educationLvl() {
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_EDUCATIONLVL);
    }

    /**
     * This factory and the ones below only set the URL, whether the path reads data or edits it;
     * filling the fields is left to the caller.
     */
    public static CertificateRequest idTypes() {
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_IDTYPES);
    }

    public static CertificateRequest authStatus() {
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_TECHER_AUTHSTATUS);
    }

    public static CertificateRequest idInfo() {
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_IDINFO);
    }

    public static CertificateRequest eduInfo() {
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_EDUINFO);
    }

    public static CertificateRequest teachingExpInfo() {
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_TEACHINGEXPINFO);
    }

    public static CertificateRequest editTeacherInfo() {
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_EDITTEACHERINFO);
    }

    public static CertificateRequest editEduInfo() {
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_EDITEDUINFO);
    }

    public static CertificateRequest editIdInfo() {
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_EDITIDINFO);
    }

    public static CertificateRequest editTeacherExp() {
        // This factory uses the path constant spelled REQUEST_USER_DEITTEACHINGEXP, so the factory
        // name and constant name do not match letter for letter.
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_DEITTEACHINGEXP);
    }

    public static CertificateRequest editTeachingClass() {
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_EDITTEACHINGCLASS);
    }

    public static CertificateRequest editTeacherRemark() {
        return new CertificateRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_EDITTEACHERREMARK);
    }

    /**
     * These accessors do no checking, so null and empty strings are stored and returned unchanged.
     */
    public String getUserNm() {
        return userNm;
    }

    public void setUserNm(String userNm) {
        this.userNm = userNm;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getArea1Id() {
        return area1Id;
    }

    public void setArea1Id(String area1Id) {
        this.area1Id = area1Id;
    }

    public String getArea2Id() {
        return area2Id;
    }

    public void setArea2Id(String area2Id) {
        this.area2Id = area2Id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTeachingClass() {
        return teachingClass;
    }

    public void setTeachingClass(String teachingClass) {
        this.teachingClass = teachingClass;
    }

    public String getEducationLvl() {
        return educationLvl;
    }

    public void setEducationLvl(String educationLvl) {
        this.educationLvl = educationLvl;
    }

    public String getGraduateCollege() {
        return graduateCollege;
    }

    public void setGraduateCollege(String graduateCollege) {
        this.graduateCollege = graduateCollege;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getAtm1Uid() {
        return atm1Uid;
    }

    public void setAtm1Uid(String atm1Uid) {
        this.atm1Uid = atm1Uid;
    }

    public String getAtm2Uid() {
        return atm2Uid;
    }

    public void setAtm2Uid(String atm2Uid) {
        this.atm2Uid = atm2Uid;
    }

    public String getAtm3Uid() {
        return atm3Uid;
    }

    public void setAtm3Uid(String atm3Uid) {
        this.atm3Uid = atm3Uid;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getExps() {
        return exps;
    }

    public void setExps(String exps) {
        this.exps = exps;
    }

}
