package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import com.dev.yqxt.R;

/**
 * 筛选弹窗左栏（一级区域）：显示 labelKey 字段，选中行白底，其余灰底
 */
public class FindTeacherClassLeftAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, Object>> list;
    private final String labelKey;
    private int selectItem = -1;

    public FindTeacherClassLeftAdapter(Context context, List<Map<String, Object>> list, String labelKey) {
        this.context = context;
        this.list = list;
        this.labelKey = labelKey;
    }

    /**
     * 选中第 position 行，-1 为不选
     */
    public void setSelectItem(int position) {
        selectItem = position;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 行就是一个 TextView，无需另建 ViewHolder
        TextView tv = (TextView) (convertView == null
                ? LayoutInflater.from(context).inflate(R.layout.item_text, parent, false) : convertView);
        tv.setText(Rows.text(list.get(position).get(labelKey)));
        showSelected(tv, position == selectItem);
        return tv;
    }

    protected void showSelected(TextView tv, boolean selected) {
        tv.setBackgroundColor(selected ? 0xFFFFFFFF : 0xFFF2F2F2);
    }
}
