/*
 * Reuses FindTeacherAdapter unchanged, so nearby rows bind the same map keys into the item_person
 * layout.
 */
package com.dev.yqxt.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 附近的学生/老师列表适配器：行与找老师列表相同
 */
public class FindNearByAdapter extends FindTeacherAdapter {
    public FindNearByAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }
}
