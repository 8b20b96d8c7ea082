// Part of the replacement backend for the yqxt teacher app (not the real server).
// Stand-in for the map provider's geocoder: /geocoder/geoconv?coords=<lng>,<lat> shifts a GPS
// (WGS84) point by the usual GCJ-02 style offset; /geocoder/reverse?location=<lat>,<lng> names the
// nearest seeded city. Replies have the provider's shape {"status":0,"result":…}.
package com.dev.yqxt.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

final class Geocoder {
    private static final double A = 6378245.0, EE = 0.00669342162296594323;
    private final State state;

    Geocoder(State state) {
        this.state = state;
    }

    void register(Backend b) {
        b.raw("/geocoder/geoconv", this::geoconv);
        b.raw("/geocoder/reverse", this::reverse);
    }

    private void geoconv(Req r, HttpExchange ex) throws IOException {
        double[] p = pair(r.p("coords"));
        if (p == null) {
            reply(ex, 1, null);
            return;
        }
        double lng = p[0], lat = p[1];
        double x = 0, y = 0;
        if (lng > 72.004 && lng < 137.8347 && lat > 0.8293 && lat < 55.8271) { // inside China
            double dLat = shiftLat(lng - 105.0, lat - 35.0), dLng = shiftLng(lng - 105.0, lat - 35.0);
            double rad = Math.toRadians(lat), magic = 1 - EE * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
            y = dLat * 180.0 / ((A * (1 - EE)) / (magic * sq) * Math.PI);
            x = dLng * 180.0 / (A / sq * Math.cos(rad) * Math.PI);
        }
        reply(ex, 0, Collections.singletonList(State.row("x", decimal(lng + x), "y", decimal(lat + y))));
    }

    private void reverse(Req r, HttpExchange ex) throws IOException {
        double[] p = pair(r.p("location"));
        if (p == null) {
            reply(ex, 1, null);
            return;
        }
        Map<String, Object> best = null, bestArea = null;
        double bestD = Double.MAX_VALUE;
        synchronized (state) {
            for (Map<String, Object> a : state.areas) {
                for (Map<String, Object> c : State.list(a.get("area2"))) {
                    double d = People.distance(p[0], p[1], State.dbl(c, "lat"), State.dbl(c, "lng"));
                    if (d < bestD) {
                        bestD = d;
                        best = c;
                        bestArea = a;
                    }
                }
            }
        }
        String province = State.str(bestArea, "area1Nm"), city = State.str(best, "area2Nm"), district = State.str(best, "district");
        reply(ex, 0, State.row("addressComponent", State.row("province", province, "city", city, "district", district),
                "formatted_address", province + (province.equals(city) ? "" : city) + district + "人民路1号",
                "sematic_description", district + "政府附近"));
    }

    private static void reply(HttpExchange ex, int status, Object result) throws IOException {
        Map<String, Object> m = State.row("status", status);
        if (result != null) m.put("result", result);
        else m.put("message", "参数错误");
        Backend.send(ex, 200, "application/json; charset=utf-8", Backend.GSON.toJson(m));
    }

    /** "a,b" → {a, b}; null when malformed. */
    private static double[] pair(String s) {
        try {
            String[] t = s.split(",");
            return new double[] {Double.parseDouble(t[0].trim()), Double.parseDouble(t[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 8 decimals, the last never 0, so a reader always finds at least 6 decimals. */
    private static BigDecimal decimal(double v) {
        String s = String.format(Locale.ROOT, "%.8f", v);
        if (s.endsWith("0")) s = s.substring(0, s.length() - 1) + "1";
        return new BigDecimal(s);
    }

    private static double shiftLat(double x, double y) {
        double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return r;
    }

    private static double shiftLng(double x, double y) {
        double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return r;
    }
}
