/*
 * request registers for updates on the main looper and starts a timer. Whichever comes first, a
 * location or the timer, goes through finish, which sends one message to the caller's handler and
 * then forgets it. Updates stay registered afterward, so later fixes only refresh
 * CacheBean.location.
 */
package com.dev.yqxt.listener;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dev.yqxt.AppBean;
import com.dev.yqxt.CacheBean;

/**
 * 定位监听(单例). 第一个位置或超时通知请求方; 注册到releaseInstance为止, 每个新位置都存入CacheBean.location
 */
public class DefinedLocationListener implements LocationListener {
    /**
     * The value is in milliseconds: after 15000 ms without a fix, the caller gets a failure
     * message.
     */
    private static final long TIMEOUT = 15000;
    private static DefinedLocationListener instance;

    private final LocationManager lm;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> finish(null);
    private Handler target;

    private DefinedLocationListener(LocationManager lm) {
        this.lm = lm;
    }

    /**
     * lm is used only when the instance is created; later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized DefinedLocationListener getInstance(LocationManager lm) {
        if (instance == null) {
            instance = new DefinedLocationListener(lm);
        }
        return instance;
    }

    /**
     * 注销监听并丢弃实例; 未返回的请求不再通知
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    /**
     * 持续接收provider的位置, 第一个结果发给handler(可为null)
     */
    public void request(String provider, Handler handler) throws SecurityException {
        target = handler;
        // Clears any timer left from an earlier call; a handler passed earlier and not yet
        // answered is dropped and never notified.
        timer.removeCallbacks(timeout);
        // A minimum time and distance of 0 ask for every update the provider gives, delivered on
        // the main looper like the timer.
        lm.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        timer.postDelayed(timeout, TIMEOUT);
    }

    private void stop() {
        timer.removeCallbacks(timeout);
        target = null;
        try {
            lm.removeUpdates(this);
        } catch (SecurityException e) {
            // 权限已收回
        }
    }

    private void finish(Location location) {
        Handler handler = target;
        // Clearing target before sending means the caller hears only once, even though updates
        // keep arriving.
        target = null;
        timer.removeCallbacks(timeout);
        if (location != null) {
            CacheBean.location = location;
        }
        if (handler != null) {
            // A fix with accuracy 0, meaning none was reported, is still cached but reported as
            // LOCATION_FAILED; a timeout passes null and also sends LOCATION_FAILED.
            handler.sendEmptyMessage(location != null && location.getAccuracy() > 0
                    ? AppBean.LOCATION_SUCCESS : AppBean.LOCATION_FAILED);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        finish(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
