package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.yqxt.R;

import java.util.List;
import java.util.Map;

/**
 * 单选列表适配器：显示 labelKey 字段，选中行打勾；开始时选中 valueKey 等于 selectedValue 的行
 */
public class WindowRadioAdapter extends BaseAdapter {
    private final List<Map<String, Object>> data;
    private final Context context;
    private final String labelKey;
    private int selectItem = -1;

    public WindowRadioAdapter(List<Map<String, Object>> data, Context context, String selectedValue,
                              String labelKey, String valueKey) {
        this.data = data;
        this.context = context;
        this.labelKey = labelKey;
        for (int i = 0; selectedValue != null && i < getCount(); i++) {
            if (selectedValue.equals(Rows.text(data.get(i).get(valueKey)))) {
                selectItem = i;
                break;
            }
        }
    }

    /**
     * 选中的行，-1 为未选
     */
    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int position) {
        selectItem = position;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(Rows.text(data.get(position).get(labelKey)));
        holder.mark.setVisibility(position == selectItem ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        final TextView text;
        final ImageView mark;

        ViewHolder(View v) {
            text = (TextView) v.findViewById(R.id.item_check_text);
            mark = (ImageView) v.findViewById(R.id.item_check_mark);
        }
    }
}
