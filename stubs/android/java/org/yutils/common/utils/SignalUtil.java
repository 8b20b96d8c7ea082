// Replacement for the org.yutils signal helper (can't be had here): network and location-provider
// state read through the application context.
package org.yutils.common.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.yutils.y;

public class SignalUtil {

    /**
     * 是否有可用网络连接
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) y.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * GPS 或网络定位（AGPS）是否打开
     */
    public static boolean checkGpsOrAGps() {
        LocationManager lm = (LocationManager) y.app().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
