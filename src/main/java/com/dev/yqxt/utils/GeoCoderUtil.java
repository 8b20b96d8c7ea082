/*
 * Builds geocoder request URLs on a base that is read from the system property geocoder.url at
 * each call. geoconv takes longitude then latitude, while reverse takes lat then lng in the order
 * they are passed.
 */
package com.dev.yqxt.utils;

import android.location.Location;

/**
 * 地理编码服务地址, 基址取系统属性geocoder.url
 */
public class GeoCoderUtil {

    private static String base() {
        return System.getProperty("geocoder.url", "http://localhost:8080/geocoder");
    }

    /**
     * 坐标转换: 返回result[0].x(经度), result[0].y(纬度)
     */
    public static String initLocationRequestUrl(Location location) {
        return base() + "/geoconv?coords=" + location.getLongitude() + "," + location.getLatitude();
    }

    /**
     * 逆地理编码: 返回result.addressComponent, formatted_address, sematic_description
     */
    public static String getV2RequestUrl(String lat, String lng) {
        return base() + "/reverse?location=" + lat + "," + lng;
    }
}
