/*
 * Feeds the contact list's letter index. Each string in the list becomes one item_letter row whose
 * single TextView shows it, and AppBaseAdapter handles view recycling.
 */
package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.AppBaseAdapter;
import com.dev.yqxt.common.AppViewHolder;

import java.util.List;

/**
 * 通讯录右侧字母索引适配器
 */
public class SideBarAdapter extends AppBaseAdapter<String, SideBarAdapter.ViewHolder> {

    public SideBarAdapter(List<String> letters, Context context) {
        super(context);
        // The caller's list is kept, not copied; a null list makes getCount return 0.
        dataList = letters;
    }

    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.item_letter, parent, false);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View convertView, int type) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int type, int position) {
        holder.letter.setText(dataList.get(position));
    }

    /** 行就是一个 TextView */
    static class ViewHolder extends AppViewHolder {
        TextView letter;

        ViewHolder(View convertView) {
            super(convertView);
            // The cast requires the root view of item_letter to be a TextView.
            letter = (TextView) convertView;
        }
    }
}
