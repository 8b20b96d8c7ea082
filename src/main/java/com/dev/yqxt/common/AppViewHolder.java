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
     * Returns field when already found, else the view with that id in the row.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(V field, int id) {
        return field != null ? field : (V) convertView.findViewById(id);
    }
}
