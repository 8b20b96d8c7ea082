/*
 * Right column of the filter popup. It keeps the same rows and selection state as the left
 * adapter, but overrides showSelected to show selection by text colour instead of background.
 */
package com.dev.yqxt.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 筛选弹窗右栏（二级区域、兴趣类型）：选中行文字变蓝
 */
public class FindTeacherClassRightAdapter extends FindTeacherClassLeftAdapter {
    public FindTeacherClassRightAdapter(Context context, List<Map<String, Object>> list, String labelKey) {
        super(context, list, labelKey);
    }

    @Override
    protected void showSelected(TextView tv, boolean selected) {
        tv.setTextColor(selected ? 0xFF2196F3 : 0xFF333333);
    }
}
