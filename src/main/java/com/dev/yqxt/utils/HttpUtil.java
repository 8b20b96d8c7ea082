/*
 * Sends GET or POST through y.http() after a connectivity check, and attaches the login session as
 * a JSESSIONID cookie. The string reply is parsed into a map for the caller. A reply counts as
 * success only if it parses and its status is absent or "0"; otherwise the caller's onError gets
 * an HttpException.
 */
package com.dev.yqxt.utils;

import android.text.TextUtils;

import com.dev.libs.utils.JsonUtil;
import com.dev.yqxt.CacheBean;

import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.utils.SignalUtil;
import org.yutils.ex.HttpException;
import org.yutils.ex.NetWorkErrorException;
import org.yutils.http.HttpMethod;
import org.yutils.http.RequestParams;
import org.yutils.y;

/**
 * 网络请求: 带登录会话, 解析返回的JSON对象并检查status
 */
public class HttpUtil {

    public static void get(RequestParams params, Callback.DataCallback<Map<String, Object>> callback) {
        send(HttpMethod.GET, params, callback);
    }

    public static void post(RequestParams params, Callback.DataCallback<Map<String, Object>> callback) {
        send(HttpMethod.POST, params, callback);
    }

    private static void send(HttpMethod method, RequestParams params,
                             final Callback.DataCallback<Map<String, Object>> callback) {
        // With no connection, onError fires at once with isOnCallback false and no request is
        // made.
        if (!SignalUtil.isNetworkConnected()) {
            callback.onError(new NetWorkErrorException("网络连接失败，请检查网络"), false);
            return;
        }
        String sessionId = CacheBean.getClient().getSessionId();
        // A null or empty session id, as before login, sends no cookie.
        if (!TextUtils.isEmpty(sessionId)) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        Callback.DataCallback<String> inner = new Callback.DataCallback<String>() {
            @Override
            public void onSuccess(String text) {
                Map<String, Object> result = JsonUtil.jsonToMap(text);
                if (result == null) {
                    callback.onError(new HttpException("数据解析失败"), false);
                    return;
                }
                // status缺省或为0表示成功, 其他值用errorMsg报错
                Object status = result.get("status");
                // Comparing String.valueOf(status) with "0" accepts both the string "0" and an
                // Integer 0. For example, status 1 with errorMsg "x" reports x, and with a missing
                // or empty errorMsg it reports 请求失败.
                if (status != null && !"0".equals(String.valueOf(status))) {
                    Object msg = result.get("errorMsg");
                    callback.onError(new HttpException(msg == null || "".equals(msg) ? "请求失败" : String.valueOf(msg)), false);
                    return;
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors pass through unchanged, keeping the library's isOnCallback
                // flag.
                callback.onError(ex, isOnCallback);
            }
        };
        if (method == HttpMethod.GET) {
            y.http().get(params, inner);
        } else {
            y.http().post(params, inner);
        }
    }
}
