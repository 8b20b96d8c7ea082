// Replacement for the Umeng social platform config (can't be had here): keeps each platform's
// app key and secret in a static map.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> CONFIGS = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

    public static synchronized void setWeixin(String appId, String appSecret) {
        CONFIGS.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
    }

    public static synchronized void setSinaWeibo(String appKey, String appSecret) {
        CONFIGS.put(SHARE_MEDIA.SINA, new String[]{appKey, appSecret});
    }

    public static synchronized void setQQZone(String appId, String appKey) {
        CONFIGS.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
    }
}
