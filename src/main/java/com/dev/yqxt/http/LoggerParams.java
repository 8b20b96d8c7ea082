/*
 * Request parameters for log upload. They are aimed at the log server URL from AppConstant rather
 * than the main server URL. The fields are public, so callers set them directly, and loggerNote
 * returns a new instance with all of them null.
 */
package com.dev.yqxt.http;

import com.dev.yqxt.common.AppConstant;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

/**
 * 日志实体类
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class LoggerParams extends RequestParams {
    public static String REQUEST_SEND_LOG = "/sys/sendLog";

    public String devId;
    public String devType;
    public String appVersion;
    public String appName;
    public String logLv;
    public String logCause;
    public String logMsg;

    private LoggerParams() {
        super(AppConstant.REQUEST_SERVER_LOG_URL + REQUEST_SEND_LOG);
    }

    public static LoggerParams loggerNote() {
        return new LoggerParams();
    }
}
