package com.dev.yqxt;

import com.dev.yqxt.backend.Backend;
import java.lang.reflect.Proxy;
import java.util.*;

/**
 * Test-side access to the replacement backend's in-memory data: keeps a copy of some of its
 * tables and puts them back after a test that changes them, and changes a row as another client
 * of the server would.
 */
public final class BackendData {
    private BackendData() {
    }

    static Object state(Backend b) {
        return Screens.get(b, Backend.class, "state");
    }

    @SuppressWarnings("unchecked")
    static <T> T table(Backend b, String name) {
        Object s = state(b);
        return (T) Screens.get(s, s.getClass(), name);
    }

    /** Copies the named tables now; the returned Runnable puts the copies back. */
    @SuppressWarnings("unchecked")
    public static Runnable keep(Backend b, String... names) {
        Object s = state(b);
        Map<String, Object> copies = new LinkedHashMap<>();
        synchronized (s) {
            for (String n : names) copies.put(n, copy(table(b, n)));
        }
        return () -> {
            synchronized (s) {
                for (String n : names) {
                    Object t = table(b, n), c = copy(copies.get(n));
                    if (t instanceof Collection) {
                        ((Collection<Object>) t).clear();
                        ((Collection<Object>) t).addAll((Collection<Object>) c);
                    } else {
                        ((Map<Object, Object>) t).clear();
                        ((Map<Object, Object>) t).putAll((Map<Object, Object>) c);
                    }
                }
            }
        };
    }

    /** Sets key = value on the row of table whose idKey equals id (as an edit on the server). */
    public static void set(Backend b, String table, String idKey, String id, String key, Object value) {
        synchronized (state(b)) {
            row(b, table, idKey, id).put(key, value);
        }
    }

    /** Keeps this API's answers back until the returned Runnable runs; other requests are answered meanwhile. */
    @SuppressWarnings("unchecked")
    public static Runnable hold(Backend b, String path) {
        Map<String, Object> apis = (Map<String, Object>) Screens.get(b, Backend.class, "apis");
        Object s = state(b), api = apis.get(path);
        boolean[] held = {true};
        apis.put(path, Proxy.newProxyInstance(api.getClass().getClassLoader(), api.getClass().getInterfaces(), (p, m, a) -> {
            synchronized (s) {
                while (held[0]) s.wait(); // lets go of the state while waiting
            }
            m.setAccessible(true);
            return m.invoke(api, a);
        }));
        return () -> {
            synchronized (s) {
                held[0] = false;
                s.notifyAll();
            }
            apis.put(path, api);
        };
    }

    /** Answers requests for this path with a server error, as an object store failing one upload. */
    @SuppressWarnings("unchecked")
    public static void fail(Backend b, String path) {
        Map<String, Object> raws = (Map<String, Object>) Screens.get(b, Backend.class, "raws");
        Object any = raws.values().iterator().next();
        raws.put(path, Proxy.newProxyInstance(any.getClass().getClassLoader(), any.getClass().getInterfaces(), (p, m, a) -> {
            throw new java.io.IOException("store down");
        }));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(Backend b, String table, String idKey, String id) {
        Object t = table(b, table);
        Collection<?> rows = t instanceof Map ? ((Map<?, ?>) t).values() : (Collection<?>) t;
        for (Object r : rows) if (id.equals(((Map<String, Object>) r).get(idKey))) return (Map<String, Object>) r;
        throw new IllegalArgumentException("no row " + id + " in " + table);
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object o) {
        if (o instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put(e.getKey(), copy(e.getValue()));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) o) l.add(copy(x));
            return l;
        }
        if (o instanceof Set) {
            Set<Object> s = new LinkedHashSet<>();
            for (Object x : (Set<?>) o) s.add(copy(x));
            return s;
        }
        return o;
    }
}
