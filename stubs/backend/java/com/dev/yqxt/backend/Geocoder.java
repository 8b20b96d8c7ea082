// Part of the replacement backend for the yqxt teacher app (not the real server).
// Stand-in for the map provider's geocoder: /geocoder/geoconv?coords=<lng>,<lat> gives the point
// back as it came; /geocoder/reverse?location=<lat>,<lng> names the nearest seeded province, city
// and district. Replies have the provider's shape {"status":0,"result":…}.
package com.dev.yqxt.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

final class Geocoder {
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
        reply(ex, 0, Collections.singletonList(State.row("x", p[0], "y", p[1])));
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
                "formatted_address", province + (province.equals(city) ? "" : city) + district,
                "sematic_description", ""));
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
}
