package com.dev.yqxt;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dev.yqxt.listener.DefinedLocationListener;
import com.umeng.Um;

import org.yutils.common.utils.Log;
import org.yutils.y;

/**
 * 应用入口
 */
public class AppBean extends Application {
    /**
     * 定位结果消息
     */
    public static final int LOCATION_SUCCESS = 784001;
    public static final int LOCATION_FAILED = 784002;

    @Override
    public void onCreate() {
        super.onCreate();
        y.init(this);
        Um.init(this);
    }

    /**
     * 定位: 先取最近的已知位置, 没有则向可用的定位源请求一次(15秒超时).
     * 结果存入CacheBean.location, 向handler发送784001(成功)或784002(失败).
     * A fix counts only with an accuracy above 0, the same test the callers apply.
     */
    public void getLaction(Handler handler) {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && last.getAccuracy() > 0) {
                    CacheBean.location = last;
                    handler.sendEmptyMessage(LOCATION_SUCCESS);
                    return;
                }
            }
            String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
            if (provider == null) {
                handler.sendEmptyMessage(LOCATION_FAILED);
                return;
            }
            DefinedLocationListener.getInstance(lm).request(provider, handler);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e("定位失败: " + e.getMessage(), e);
            DefinedLocationListener.releaseInstance();
            handler.sendEmptyMessage(LOCATION_FAILED);
        }
    }

    /**
     * 把登录会话写入WebView的Cookie
     */
    @SuppressWarnings("deprecation")
    public void synCookies(String url) {
        String sessionId = CacheBean.getClient().getSessionId();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sessionId)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "JSESSIONID=" + sessionId);
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(this).sync();
        }
    }
}
