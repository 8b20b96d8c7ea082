/*
 * Base for the app's list adapters. getView inflates a row only when no recycled view is given,
 * stores the subclass's holder in the view's tag, and then binds the row on every call. Subclasses
 * supply inflation, holder creation and binding, and the items live in dataList, which they may
 * replace.
 */
package com.dev.yqxt.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 子类负责生成行视图, ViewHolder和绑定数据
 */
public abstract class AppBaseAdapter<T, VH extends AppViewHolder> extends BaseAdapter {
    protected Context ctx;
    protected LayoutInflater inflater;
    protected List<T> dataList = new ArrayList<>();

    public AppBaseAdapter(Context context) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract View onInflateView(int type, int position, ViewGroup parent);

    protected abstract VH onCreateViewHolder(View convertView, int type);

    protected abstract void onBindViewHolder(VH holder, int type, int position);

    @Override
    public int getCount() {
        // A null dataList counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when rows move.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        VH holder;
        if (convertView == null) {
            convertView = onInflateView(type, position, parent);
            holder = onCreateViewHolder(convertView, type);
            // The tag carries the holder so a recycled view skips the lookups. Binding runs on
            // both paths, so onBindViewHolder must set every field of the row.
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        onBindViewHolder(holder, type, position);
        return convertView;
    }
}
