package com.dev.yqxt.adapter;

import android.content.Context;
import android.text.TextUtils;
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
 * 消息通知适配器：发送人、内容，好友/机构申请已处理（status 为 9/10）时显示“已处理”
 */
public class MyMsgNoticeAdapter extends BaseAdapter {
    private final Context context;
    private List<Map<String, Object>> list;

    public MyMsgNoticeAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<Map<String, Object>>() : list;
    }

    /**
     * 用整个列表替换当前数据
     */
    public void updateData(List<Map<String, Object>> data) {
        list = data == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(data);
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = list.get(position);
        String name = Rows.text(map.get("fromUserNm"));
        holder.name.setText(name.isEmpty() ? Rows.text(map.get("fromUserId")) : name);
        String type = Rows.text(map.get("noticType"));
        String content = Rows.text(map.get("content"));
        if (content.isEmpty() && "9".equals(type)) {
            content = context.getString(R.string.item_msg_friend);
        } else if (content.isEmpty() && "10".equals(type)) {
            content = context.getString(R.string.item_msg_org);
        }
        holder.content.setText(content);
        holder.content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        String status = Rows.text(map.get("status"));
        holder.state.setVisibility("9".equals(status) || "10".equals(status) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        final TextView name, content, state;

        ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.item_msg_name);
            content = (TextView) v.findViewById(R.id.item_msg_content);
            state = (TextView) v.findViewById(R.id.item_msg_state);
            state.setText(R.string.item_msg_handled);
        }
    }
}
