// Replacement for the com.dev.libs JSON helper (can't be had here): JSON text to maps and lists
// (Android's org.json), and maps to beans by field name.
package com.dev.libs.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonUtil {
    private static final String TAG = "JsonUtil";

    /**
     * JSON 对象文本转 Map；null 或无法解析时返回 null
     */
    public static Map<String, Object> jsonToMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException ex) {
            Log.e(TAG, "json parse failed: " + ex.getMessage());
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        } else if (value instanceof Number && !(value instanceof Integer || value instanceof Long
                || value instanceof Double)) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    /**
     * Map 转对象：按名称设置类及其父类声明的字段，类型不合的值转换或跳过
     */
    public static <T> T mapToObject(Map<String, Object> map, Class<T> cls) {
        if (map == null || cls == null) {
            return null;
        }
        T bean;
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception ex) {
            Log.e(TAG, "cannot create " + cls.getName(), ex);
            return null;
        }
        Set<String> done = new HashSet<String>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()
                        || !map.containsKey(field.getName()) || !done.add(field.getName())) {
                    continue;
                }
                Object value = convert(map.get(field.getName()), field.getType());
                if (value == null && field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(bean, value);
                } catch (Exception ex) {
                    Log.e(TAG, "cannot set " + field.getName() + ": " + ex.getMessage());
                }
            }
        }
        return bean;
    }

    /**
     * 把值转换为字段类型；无法转换时返回 null
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            return value instanceof String ? value : String.valueOf(value);
        }
        Class<?> boxed = box(type);
        if (boxed.isInstance(value)) {
            return value;
        }
        if (boxed == Boolean.class) {
            String s = String.valueOf(value).trim();
            return "true".equalsIgnoreCase(s) || "1".equals(s) ? Boolean.TRUE
                    : "false".equalsIgnoreCase(s) || "0".equals(s) ? Boolean.FALSE : null;
        }
        if (!Number.class.isAssignableFrom(boxed)) {
            return null;
        }
        Number number;
        if (value instanceof Number) {
            number = (Number) value;
        } else {
            try {
                number = Double.valueOf(String.valueOf(value).trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        if (boxed == Integer.class) {
            return number.intValue();
        } else if (boxed == Long.class) {
            return number.longValue();
        } else if (boxed == Double.class) {
            return number.doubleValue();
        } else if (boxed == Float.class) {
            return number.floatValue();
        } else if (boxed == Short.class) {
            return number.shortValue();
        } else if (boxed == Byte.class) {
            return number.byteValue();
        }
        return null;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }

    public static <T> List<T> listMapToObject(List<Map<String, Object>> list, Class<T> cls) {
        if (list == null) {
            return null;
        }
        List<T> result = new ArrayList<T>(list.size());
        for (Map<String, Object> map : list) {
            result.add(mapToObject(map, cls));
        }
        return result;
    }
}
