package com.dev.yqxt.common;

import android.view.View;

/**
 * 列表行的ViewHolder基类
 */
public class AppViewHolder {
    protected View convertView;

    public AppViewHolder(View convertView) {
        this.convertView = convertView;
    }

    /**
     * The view with that id in the row (callers pass the field it goes into).
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(V field, int id) {
        return (V) convertView.findViewById(id);
    }
}
