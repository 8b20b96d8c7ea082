/*
 * Turns Maps, Collections, numbers, booleans, strings and null into JSON text. It first wraps them
 * recursively into org.json values, then renders the result. Any other object becomes its toString
 * text.
 */
package com.dev.yqxt.utils;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对象转JSON文本(列表, Map和基本值)
 */
public class JsonUtil {

    /**
     * @param flag 未使用
     */
    public static String toJson(Object obj, boolean flag) {
        Object json = wrap(obj);
        // A top-level string is quoted by hand because String.valueOf would leave it bare:
        // toJson("a", false) gives "a" with quotes, while toJson(1, false) gives 1.
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    private static Object wrap(Object obj) {
        if (obj == null) {
            return JSONObject.NULL;
        }
        if (obj instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                try {
                    // Keys are stringified, so the key 1 becomes "1".
                    object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                } catch (JSONException e) {
                    // 非法数值(NaN)跳过
                }
            }
            return object;
        }
        if (obj instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) obj) {
                array.put(wrap(item));
            }
            return array;
        }
        if (obj instanceof Number || obj instanceof Boolean || obj instanceof String) {
            return obj;
        }
        return String.valueOf(obj);
    }
}
