/*
 * Backs a single-choice list of map rows. Each row shows the value under labelKey, and a check
 * mark is visible only on the row at selectItem. The constructor scans the rows once to preselect
 * the first row whose valueKey entry, turned to text, equals selectedValue. Callers change the
 * choice later through setSelectItem.
 */
package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.AppBaseAdapter;
import com.dev.yqxt.common.AppViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 单选列表适配器：显示 labelKey 字段，选中行打勾；开始时选中 valueKey 等于 selectedValue 的行
 */
public class WindowRadioAdapter extends AppBaseAdapter<Map<String, Object>, WindowRadioAdapter.ViewHolder> {
    private final String labelKey;
    /**
     * -1 means nothing is checked, since no row position equals it.
     */
    private int selectItem = -1;

    public WindowRadioAdapter(List<Map<String, Object>> data, Context context, String selectedValue,
                              String labelKey, String valueKey) {
        super(context);
        dataList = data;
        this.labelKey = labelKey;
        // The loop stops at the first match, and a null selectedValue skips it and leaves -1.
        // Values are compared as text, so an Integer 3 matches "3".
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
        // Only stores the position; the marks change when rows are next bound, for example after
        // notifyDataSetChanged.
        selectItem = position;
    }

    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.item_check, parent, false);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View convertView, int type) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int type, int position) {
        holder.text.setText(Rows.text(dataList.get(position).get(labelKey)));
        // INVISIBLE rather than GONE keeps the mark's space in the row layout.
        holder.mark.setVisibility(position == selectItem ? View.VISIBLE : View.INVISIBLE);
    }

    static class ViewHolder extends AppViewHolder {
        TextView text;
        ImageView mark;

        ViewHolder(View convertView) {
            super(convertView);
            text = findView(text, R.id.item_check_text);
            mark = findView(mark, R.id.item_check_mark);
        }
    }
}
