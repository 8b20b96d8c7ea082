package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.yqxt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 找老师列表适配器：头像(avatarUid)、姓名(userNm)、头衔(title)、区域(area1 area2)、距离(distance，原样显示)
 */
public class FindTeacherAdapter extends BaseAdapter {
    private final Context context;
    private List<Map<String, Object>> list;

    public FindTeacherAdapter(Context context, List<Map<String, Object>> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_person, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = list.get(position);
        holder.name.setText(Rows.text(map.get("userNm")));
        holder.title.setText(Rows.text(map.get("title")));
        holder.area.setText((Rows.text(map.get("area1")) + " " + Rows.text(map.get("area2"))).trim());
        holder.distance.setText(Rows.text(map.get("distance")));
        Rows.thumb(holder.avatar, map.get("avatarUid"));
        return convertView;
    }

    private static class ViewHolder {
        final ImageView avatar;
        final TextView name, title, area, distance;

        ViewHolder(View v) {
            avatar = (ImageView) v.findViewById(R.id.item_person_avatar);
            name = (TextView) v.findViewById(R.id.item_person_name);
            title = (TextView) v.findViewById(R.id.item_person_title);
            area = (TextView) v.findViewById(R.id.item_person_area);
            distance = (TextView) v.findViewById(R.id.item_person_distance);
        }
    }
}
