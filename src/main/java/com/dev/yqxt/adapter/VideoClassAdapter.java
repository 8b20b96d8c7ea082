/*
 * Fills the video category grid. Each VideoTypes item becomes an item_video_class cell showing its
 * name and the thumbnail for its icon uid, bound on every getView call from AppBaseAdapter.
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
import com.dev.yqxt.entity.VideoTypes;

import java.util.List;

/**
 * 视频分类网格适配器：图标 + 分类名
 */
public class VideoClassAdapter extends AppBaseAdapter<VideoTypes, VideoClassAdapter.ViewHolder> {

    public VideoClassAdapter(Context context, List<VideoTypes> list) {
        super(context);
        // The caller's list itself is kept, so changes to it show after notifyDataSetChanged; null
        // gives zero cells.
        dataList = list;
    }

    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.item_video_class, parent, false);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View convertView, int type) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int type, int position) {
        VideoTypes videoType = dataList.get(position);
        holder.name.setText(Rows.text(videoType.getTypeNm()));
        // Rows.thumb clears the icon when the uid is null or empty, so a recycled cell never keeps
        // another category's picture.
        Rows.thumb(holder.icon, videoType.getIconUid());
    }

    static class ViewHolder extends AppViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder(View convertView) {
            super(convertView);
            icon = findView(icon, R.id.item_class_icon);
            name = findView(name, R.id.item_class_name);
        }
    }
}
