package com.dev.yqxt.common;

import java.nio.charset.StandardCharsets;

/**
 * 全局常量. 服务器地址取系统属性yqxt.server(无结尾"/")
 */
public class AppConstant {
    public static String REQUEST_SERVER_URL = System.getProperty("yqxt.server", "http://localhost:8080");
    public static String REQUEST_SERVER_LOG_URL = REQUEST_SERVER_URL;// 日志服务器
    public static String REQUEST_UUID_GETUUID = "/sys/uuid";// 取文件uuid
    public static String TEST_NETWOREK_SPEED_URL = REQUEST_SERVER_URL + "/speedtest.html";// 测速页面
    /**
     * AES-128 key for passwords and the chat password.
     */
    public static byte[] KEY_BYTES = "yqxt2016teacher!".getBytes(StandardCharsets.UTF_8);
}
