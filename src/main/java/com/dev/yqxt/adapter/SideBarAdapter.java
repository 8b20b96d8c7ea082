package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.yqxt.R;

import java.util.List;

/**
 * 通讯录右侧字母索引适配器
 */
public class SideBarAdapter extends BaseAdapter {
    private final List<String> letters;
    private final Context context;

    public SideBarAdapter(List<String> letters, Context context) {
        this.letters = letters;
        this.context = context;
    }

    @Override
    public int getCount() {
        return letters.size();
    }

    @Override
    public String getItem(int position) {
        return letters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 行就是一个 TextView，无需另建 ViewHolder
        TextView tv = (TextView) (convertView == null
                ? LayoutInflater.from(context).inflate(R.layout.item_letter, parent, false) : convertView);
        tv.setText(letters.get(position));
        return tv;
    }
}
