package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.yqxt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录适配器：按 sortLetter 分组（每组第一行显示字母），行显示 userNm；长按的行高亮
 */
public class MyContactAdapter extends BaseAdapter {
    private static final int SELECTED_COLOR = 0xFFDDEEFF;
    private final Context context;
    private List<Map<String, Object>> list;
    private int selectItem = -1;

    public MyContactAdapter(List<Map<String, Object>> list, Context context) {
        this.context = context;
        this.list = list == null ? new ArrayList<Map<String, Object>>() : list;
    }

    /**
     * 搜索后显示过滤的列表
     */
    public void updateListView(List<Map<String, Object>> data) {
        list = data == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /**
     * 高亮第 pos 行，-1 取消
     */
    public void setSelectItem(int pos, String userId, String userNm) {
        selectItem = pos;
    }

    /**
     * 字母 section（字符值）的第一行位置，没有时 -1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            String letter = Rows.text(list.get(i).get("sortLetter"));
            if (!letter.isEmpty() && letter.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return list.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = list.get(position);
        String letter = Rows.text(map.get("sortLetter"));
        boolean first = position == 0 || !letter.equals(Rows.text(list.get(position - 1).get("sortLetter")));
        holder.letter.setText(letter);
        holder.letter.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.name.setText(Rows.text(map.get("userNm")));
        holder.name.setBackgroundColor(position == selectItem ? SELECTED_COLOR : 0);
        return convertView;
    }

    private static class ViewHolder {
        final TextView letter, name;

        ViewHolder(View v) {
            letter = (TextView) v.findViewById(R.id.item_contact_letter);
            letter.setBackgroundColor(0xFFEEEEEE);
            name = (TextView) v.findViewById(R.id.item_contact_name);
        }
    }
}
