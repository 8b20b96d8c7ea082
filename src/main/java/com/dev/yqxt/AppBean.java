/*
 * Application entry point: onCreate initialises two libraries, and the class gives pages two
 * services. getLaction puts a device location into CacheBean.location. geocode then runs two
 * chained HTTP requests to turn that location into coordinates and address fields on the shared
 * CacheBean client, and only after that does the caller's handler get 784001. A failure in the
 * location lookup, in either request or in parsing a response reaches the caller as 784002.
 * synCookies copies the client's session id into the WebView cookie store for a given URL.
 */
package com.dev.yqxt;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dev.yqxt.entity.Client;
import com.dev.yqxt.http.GeoCoderRequest;
import com.dev.yqxt.listener.DefinedLocationListener;
import com.dev.yqxt.utils.GeoCoderUtil;
import com.dev.yqxt.utils.HttpUtil;
import com.umeng.Um;

import java.util.List;
import java.util.Map;

import org.yutils.common.Callback.DataCallback;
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
    /**
     * Sent to the caller's handler in three cases: no fix can be had, a location call throws, or
     * geocoding fails.
     */
    public static final int LOCATION_FAILED = 784002;

    @Override
    public void onCreate() {
        super.onCreate();
        y.init(this);
        Um.init(this);
    }

    /**
     * 定位: 先取最近的已知位置, 没有则等可用定位源的第一个位置(15秒超时).
     * 结果存入CacheBean.location, 向handler发送784001(成功)或784002(失败); 监听一直注册, 之后的新位置都存入CacheBean.location.
     * A fix counts only with an accuracy above 0, the same test the callers apply. Before 784001
     * the fix is geocoded into the client's lat/lng and location text, which MyModifyPositionActivity
     * shows as soon as 784001 arrives.
     */
    public void getLaction(final Handler target) {
        // Intermediate handler on the main thread. A success is held back until geocode has filled
        // the client, so the caller's handler receives 784001 only after geocoding. Every other
        // message is forwarded to target unchanged.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == LOCATION_SUCCESS) {
                geocode(target);
            } else {
                target.sendEmptyMessage(msg.what);
            }
            return true;
        });
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // GPS is preferred when enabled, then the network provider. Null means no provider is
            // enabled, so only a cached fix can succeed.
            String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
            // Cached fixes are checked GPS first, then network, whether or not that provider is
            // currently enabled. The first fix with positive accuracy wins.
            for (String known : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = lm.getLastKnownLocation(known);
                if (last != null && last.getAccuracy() > 0) {
                    CacheBean.location = last;
                    if (provider != null) {
                        // With a cached fix the listener is still registered, but with no handler.
                        // Later fixes keep refreshing CacheBean.location without messaging anyone.
                        DefinedLocationListener.getInstance(lm).request(provider, null);
                    }
                    handler.sendEmptyMessage(LOCATION_SUCCESS);
                    return;
                }
            }
            // No cached fix and no enabled provider: fail at once instead of waiting.
            if (provider == null) {
                handler.sendEmptyMessage(LOCATION_FAILED);
                return;
            }
            // The listener reports to the intermediate handler, not to target, so its first fix
            // also goes through geocode.
            DefinedLocationListener.getInstance(lm).request(provider, handler);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e("定位失败: " + e.getMessage(), e);
            // A missing location permission (SecurityException) or a rejected provider
            // (IllegalArgumentException) ends as 784002, after the listener instance is released.
            DefinedLocationListener.releaseInstance();
            handler.sendEmptyMessage(LOCATION_FAILED);
        }
    }

    /**
     * 坐标转换+逆地理编码, 填好客户端的经纬度(六位小数)和地址; 编码失败时报定位失败
     */
    @SuppressWarnings("unchecked")
    private void geocode(final Handler target) {
        final Client client = CacheBean.getClient();
        // The first request converts CacheBean.location as it stands when geocode runs. The first
        // entry of the result list holds x as longitude and y as latitude.
        HttpUtil.get(new GeoCoderRequest(GeoCoderUtil.initLocationRequestUrl(CacheBean.location)), new Located(target) {
            @Override
            void read(Map<String, Object> data) {
                // A missing or empty result list throws here, and Located reports that as 784002.
                Map<String, Object> point = ((List<Map<String, Object>>) data.get("result")).get(0);
                String lng = sixDecimals(point.get("x")), lat = sixDecimals(point.get("y"));
                // Longitude and latitude are stored before the second request. They stay updated
                // even if reverse geocoding then fails.
                client.setLocLongitude(lng);
                client.setLocLatitude(lat);
                // The second request reverse-geocodes the truncated coordinates, passing latitude
                // first.
                HttpUtil.get(new GeoCoderRequest(GeoCoderUtil.getV2RequestUrl(lat, lng)), new Located(target) {
                    @Override
                    void read(Map<String, Object> data) {
                        Map<String, Object> result = (Map<String, Object>) data.get("result");
                        Map<String, Object> address = (Map<String, Object>) result.get("addressComponent");
                        client.setProvince(String.valueOf(address.get("province")));
                        client.setCity(String.valueOf(address.get("city")));
                        client.setDistinct(String.valueOf(address.get("district")));
                        // The semantic description is appended straight after the formatted
                        // address, with no separator.
                        client.setLocation(String.valueOf(result.get("formatted_address")) + result.get("sematic_description"));
                        // Sent directly to target, not to the intermediate handler, so the result
                        // is not geocoded a second time.
                        target.sendEmptyMessage(LOCATION_SUCCESS);
                    }
                });
            }
        });
    }

    /**
     * Truncates, without rounding, to at most six digits after the point. For example,
     * "118.79671234" has its point at index 3, 3+7=10, giving "118.796712". "31.5" gives
     * min(9,4)=4 and stays "31.5".
     */
    private static String sixDecimals(Object value) {
        String s = String.valueOf(value);
        return s.substring(0, Math.min(s.indexOf(".") + 7, s.length()));
    }

    /** 地理编码应答: read出错或请求失败时报定位失败 */
    private abstract static class Located implements DataCallback<Map<String, Object>> {
        private final Handler target;

        Located(Handler target) {
            this.target = target;
        }

        /**
         * Parses a successful response. Any RuntimeException it throws (bad cast, null map, empty
         * list) is caught in onSuccess and becomes 784002.
         */
        abstract void read(Map<String, Object> data);

        @Override
        public void onSuccess(Map<String, Object> data) {
            try {
                read(data);
            } catch (RuntimeException e) {
                Log.e("地理编码失败: " + e.getMessage(), e);
                target.sendEmptyMessage(LOCATION_FAILED);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Network or server errors report failure the same way whatever isOnCallback says. The
            // message goes straight to target.
            Log.e("地理编码失败: " + ex.getMessage(), ex);
            target.sendEmptyMessage(LOCATION_FAILED);
        }
    }

    /**
     * 把登录会话写入WebView的Cookie
     */
    @SuppressWarnings("deprecation")
    public void synCookies(String url) {
        String sessionId = CacheBean.getClient().getSessionId();
        // Nothing is written unless there is both a URL and a non-empty session id.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sessionId)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "JSESSIONID=" + sessionId);
        // From Lollipop on, flush persists the cookie. Earlier versions sync through a
        // CookieSyncManager created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(this).sync();
        }
    }
}
