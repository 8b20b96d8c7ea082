package com.dev.yqxt;

import com.dev.yqxt.backend.Backend;

/**
 * Starts the replacement backend once per class loader on a free loopback port and points the
 * app's settings at it (server, geocoder, object store, and the image/audio hosts through
 * the JVM's HTTP proxy settings).
 */
public final class TestServer {
    private static Backend backend;

    private TestServer() {
    }

    public static synchronized Backend get() {
        if (backend == null) {
            backend = Backend.start(0);
            String url = backend.url();
            System.setProperty("yqxt.server", url);
            System.setProperty("geocoder.url", url + "/geocoder");
            System.setProperty("oss.endpoint", url + "/oss");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
        return backend;
    }
}
