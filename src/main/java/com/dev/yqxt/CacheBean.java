package com.dev.yqxt;

import android.location.Location;

import com.dev.yqxt.entity.Client;

/**
 * 内存缓存: 当前客户端(登录信息)和最近一次定位结果
 */
public class CacheBean {
    private static final Client client = new Client();

    /**
     * 最近一次定位, 可能为null
     */
    public static Location location;

    /**
     * Never null; status 0 while logged out.
     */
    public static Client getClient() {
        return client;
    }
}
