package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.entity.VideoTypes;

import java.util.List;

/**
 * 视频分类网格适配器：图标 + 分类名
 */
public class VideoClassAdapter extends BaseAdapter {
    private final Context context;
    private final List<VideoTypes> list;

    public VideoClassAdapter(Context context, List<VideoTypes> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public VideoTypes getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_class, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoTypes type = list.get(position);
        holder.name.setText(Rows.text(type.getTypeNm()));
        Rows.thumb(holder.icon, type.getIconUid());
        return convertView;
    }

    private static class ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.item_class_icon);
            name = (TextView) v.findViewById(R.id.item_class_name);
        }
    }
}
