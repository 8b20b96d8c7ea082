/*
 * Notice list adapter for item_msg rows showing the sender, the content and a handled marker. The
 * marker's text is set once per holder. Its visibility, like the content's, is set on every bind,
 * so recycled rows do not keep another row's state.
 */
package com.dev.yqxt.adapter;

import android.content.Context;
import android.text.TextUtils;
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
 * 消息通知适配器：发送人、内容，好友/机构申请已处理（status 为 9/10）时显示“已处理”
 */
public class MyMsgNoticeAdapter extends AppBaseAdapter<Map<String, Object>, MyMsgNoticeAdapter.ViewHolder> {

    public MyMsgNoticeAdapter(Context context, List<Map<String, Object>> list) {
        super(context);
        if (list != null) {
            dataList = list;
        }
    }

    /**
     * 用整个列表替换当前数据
     */
    public void updateData(List<Map<String, Object>> data) {
        // Copies the list so the caller's later edits do not change the adapter; null becomes an
        // empty list.
        dataList = data == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.item_msg, parent, false);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View convertView, int type) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int type, int position) {
        Map<String, Object> map = dataList.get(position);
        String name = Rows.text(map.get("fromUserNm"));
        // Falls back to the sender's id when no name text is present.
        holder.name.setText(name.isEmpty() ? Rows.text(map.get("fromUserId")) : name);
        String content = Rows.text(map.get("content"));
        holder.content.setText(content);
        // Empty content hides the content view, so the row shrinks to the name line.
        holder.content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        String status = Rows.text(map.get("status"));
        // status is matched as text against "9" and "10"; any other value hides the handled
        // marker.
        holder.state.setVisibility("9".equals(status) || "10".equals(status) ? View.VISIBLE : View.GONE);
    }

    static class ViewHolder extends AppViewHolder {
        TextView name, content, state;

        ViewHolder(View convertView) {
            super(convertView);
            name = findView(name, R.id.item_msg_name);
            content = findView(content, R.id.item_msg_content);
            state = findView(state, R.id.item_msg_state);
            state.setText(R.string.item_msg_handled);
        }
    }
}
