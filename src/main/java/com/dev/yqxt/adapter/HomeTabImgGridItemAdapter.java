package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dev.yqxt.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 图片网格适配器：每格显示 resourceUid 的缩略图
 */
public class HomeTabImgGridItemAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Map<String, Object>> list;

    public HomeTabImgGridItemAdapter(Context context, ArrayList<Map<String, Object>> list) {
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
        // 格子就是一个 ImageView，无需另建 ViewHolder
        ImageView iv = (ImageView) (convertView == null
                ? LayoutInflater.from(context).inflate(R.layout.item_image, parent, false) : convertView);
        Rows.thumb(iv, list.get(position).get("resourceUid"));
        return iv;
    }
}
