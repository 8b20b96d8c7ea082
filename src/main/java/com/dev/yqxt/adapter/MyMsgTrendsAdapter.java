package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dev.yqxt.R;

import java.util.List;
import java.util.Map;

/**
 * 消息动态适配器：发送人 + 内容（列表由页面持有，改动后页面通知刷新）
 */
public class MyMsgTrendsAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, Object>> list;

    public MyMsgTrendsAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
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
        MyMsgNoticeAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
            holder = new MyMsgNoticeAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyMsgNoticeAdapter.ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = list.get(position);
        holder.name.setText(Rows.text(map.get("fromUserNm")));
        holder.content.setText(Rows.text(map.get("content")));
        return convertView;
    }
}
