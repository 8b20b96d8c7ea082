/*
 * Orders row maps by their sortLetter as plain strings. A missing letter or "#" is ranked as "~",
 * so those rows sort after the letters A to Z and a to z.
 */
package com.dev.yqxt.utils;

import java.util.Comparator;
import java.util.Map;

/**
 * 按"sortLetter"排序: "#"最后
 */
public class PinyinComparator implements Comparator<Map<String, Object>> {

    @Override
    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
        return rank(o1).compareTo(rank(o2));
    }

    private static String rank(Map<String, Object> row) {
        Object letter = row.get("sortLetter");
        String s = letter == null ? "#" : letter.toString();
        return "#".equals(s) ? "~" : s;
    }
}
