/*
 * Trends list adapter that borrows the notice adapter's item_msg layout and ViewHolder, binding
 * only the sender name and the content. The constructor keeps the caller's list reference, so the
 * page's edits to that list appear once it calls notifyDataSetChanged.
 */
package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dev.yqxt.R;
import com.dev.yqxt.common.AppBaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 消息动态适配器：发送人 + 内容（列表由页面持有，改动后页面通知刷新）
 */
public class MyMsgTrendsAdapter extends AppBaseAdapter<Map<String, Object>, MyMsgNoticeAdapter.ViewHolder> {

    public MyMsgTrendsAdapter(Context context, List<Map<String, Object>> list) {
        super(context);
        dataList = list;
    }

    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.item_msg, parent, false);
    }

    @Override
    protected MyMsgNoticeAdapter.ViewHolder onCreateViewHolder(View convertView, int type) {
        return new MyMsgNoticeAdapter.ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(MyMsgNoticeAdapter.ViewHolder holder, int type, int position) {
        Map<String, Object> map = dataList.get(position);
        holder.name.setText(Rows.text(map.get("fromUserNm")));
        // The handled marker keeps the visibility its layout gives it; this adapter never changes
        // it.
        holder.content.setText(Rows.text(map.get("content")));
    }
}
