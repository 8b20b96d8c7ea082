/*
 * Text-only list for the left column of the filter popup. Each row is the item_text TextView, with
 * its text taken from the map under the labelKey given at construction. The row whose position
 * equals selectItem gets the selected background. setSelectItem does not notify, so the caller
 * must refresh the adapter for the change to show.
 */
package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import com.dev.yqxt.R;
import com.dev.yqxt.common.AppBaseAdapter;
import com.dev.yqxt.common.AppViewHolder;

/**
 * 筛选弹窗左栏（一级区域）：显示 labelKey 字段，选中行白底，其余灰底
 */
public class FindTeacherClassLeftAdapter extends AppBaseAdapter<Map<String, Object>, FindTeacherClassLeftAdapter.ViewHolder> {
    private final String labelKey;
    private int selectItem = -1;

    public FindTeacherClassLeftAdapter(Context context, List<Map<String, Object>> list, String labelKey) {
        super(context);
        dataList = list;
        this.labelKey = labelKey;
    }

    /**
     * 选中第 position 行，-1 为不选
     */
    public void setSelectItem(int position) {
        selectItem = position;
    }

    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.item_text, parent, false);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View convertView, int type) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int type, int position) {
        holder.text.setText(Rows.text(dataList.get(position).get(labelKey)));
        showSelected(holder.text, position == selectItem);
    }

    /**
     * Protected so a subclass can mark selection differently. It runs on every bind, so a recycled
     * row loses the highlight once it no longer holds the selected position.
     */
    protected void showSelected(TextView tv, boolean selected) {
        tv.setBackgroundColor(selected ? 0xFFFFFFFF : 0xFFF2F2F2);
    }

    /** 行就是一个 TextView */
    static class ViewHolder extends AppViewHolder {
        TextView text;

        ViewHolder(View convertView) {
            super(convertView);
            text = (TextView) convertView;
        }
    }
}
