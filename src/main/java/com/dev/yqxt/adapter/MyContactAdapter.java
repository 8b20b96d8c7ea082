/*
 * Contact list adapter over maps carrying sortLetter. onBindViewHolder shows the letter header
 * only on the first row of each letter group. getPositionForSection finds where a letter group
 * starts, and setSelectItem marks one row for highlighting. updateListView swaps in a copy of a
 * filtered list.
 */
package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.AppBaseAdapter;
import com.dev.yqxt.common.AppViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录适配器：按 sortLetter 分组（每组第一行显示字母），行显示 userNm；长按的行高亮
 */
public class MyContactAdapter extends AppBaseAdapter<Map<String, Object>, MyContactAdapter.ViewHolder> {
    private static final int SELECTED_COLOR = 0xFFDDEEFF;
    private int selectItem = -1;

    public MyContactAdapter(List<Map<String, Object>> list, Context context) {
        super(context);
        if (list != null) {
            dataList = list;
        }
    }

    /**
     * 搜索后显示过滤的列表
     */
    public void updateListView(List<Map<String, Object>> data) {
        dataList = data == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /**
     * 高亮第 pos 行，-1 取消
     */
    public void setSelectItem(int pos, String userId, String userNm) {
        // Only pos is stored; the caller must refresh the list for the highlight to show.
        selectItem = pos;
    }

    /**
     * 字母 section（字符值）的第一行位置，没有时 -1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < dataList.size(); i++) {
            String letter = Rows.text(dataList.get(i).get("sortLetter"));
            // section is compared as a character code. For example, section 'B' (66) matches the
            // first row whose sortLetter starts with B; rows with empty letters are skipped.
            if (!letter.isEmpty() && letter.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.item_contact, parent, false);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View convertView, int type) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int type, int position) {
        Map<String, Object> map = dataList.get(position);
        String letter = Rows.text(map.get("sortLetter"));
        // Example: letters A, A, B give headers on rows 0 and 2. If the same letter appears in
        // separate runs, each run gets its own header.
        boolean first = position == 0 || !letter.equals(Rows.text(dataList.get(position - 1).get("sortLetter")));
        holder.letter.setText(letter);
        holder.letter.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.name.setText(Rows.text(map.get("userNm")));
        // Background 0 is transparent, so unselected rows clear any highlight left on a recycled
        // view.
        holder.name.setBackgroundColor(position == selectItem ? SELECTED_COLOR : 0);
    }

    static class ViewHolder extends AppViewHolder {
        TextView letter, name;

        ViewHolder(View convertView) {
            super(convertView);
            letter = findView(letter, R.id.item_contact_letter);
            letter.setBackgroundColor(0xFFEEEEEE);
            name = findView(name, R.id.item_contact_name);
        }
    }
}
