/*
 * Grid adapter whose cells are bare ImageViews from item_image; each map's resourceUid goes to
 * Rows.thumb for the picture. The list given to the constructor is used directly as dataList.
 */
package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.AppBaseAdapter;
import com.dev.yqxt.common.AppViewHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 * 图片网格适配器：每格显示 resourceUid 的缩略图
 */
public class HomeTabImgGridItemAdapter extends AppBaseAdapter<Map<String, Object>, HomeTabImgGridItemAdapter.ViewHolder> {

    public HomeTabImgGridItemAdapter(Context context, ArrayList<Map<String, Object>> list) {
        super(context);
        dataList = list;
    }

    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.item_image, parent, false);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View convertView, int type) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int type, int position) {
        // Reloaded on every bind, because holders are reused for other positions.
        Rows.thumb(holder.image, dataList.get(position).get("resourceUid"));
    }

    /** 格子就是一个 ImageView */
    static class ViewHolder extends AppViewHolder {
        ImageView image;

        ViewHolder(View convertView) {
            super(convertView);
            // The cast needs item_image's root view to be an ImageView; any other root throws
            // ClassCastException here.
            image = (ImageView) convertView;
        }
    }
}
