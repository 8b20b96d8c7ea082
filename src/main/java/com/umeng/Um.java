/*
 * Registers share-platform credentials with PlatformConfig and lists the share targets to display.
 * Registration happens in the static block, so it runs once on class initialization; init has an
 * empty body, but calling it forces that initialization first.
 */
package com.umeng;

import android.content.Context;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Umeng分享帮助类
 *
 */

public class Um{
    public final static SHARE_MEDIA[] DISPLAY_LIST = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ
    };
    //微信分享相关信息
    public final static String WX_APP_ID = "YOUR_WX_APP_ID";
    public final static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    //微博分享相关信息
    public final static String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    public final static String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";
    //qq分享相关信息
    public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public final static String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";

    public static void init(Context context){}

    static {
        // Each setter takes an id or key, then a secret; the QQ pair is passed to setQQZone.
        PlatformConfig.setWeixin(WX_APP_ID, WX_APP_SECRET);
        PlatformConfig.setSinaWeibo(SINA_APP_KEY, SINA_APP_SECRET);
        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_SECRET);
    }

}
