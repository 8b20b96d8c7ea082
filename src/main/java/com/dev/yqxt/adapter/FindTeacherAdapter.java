/*
 * Binds person maps to item_person rows through AppBaseAdapter's hooks. onInflateView inflates a
 * row, onCreateViewHolder looks up its five views once, and onBindViewHolder fills them from the
 * map at that position. Data comes either from the constructor list or from updateData, which
 * swaps in a copy and refreshes.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 找老师列表适配器：头像(avatarUid)、姓名(userNm)、头衔(title)、区域(area1 area2)、距离(distance，原样显示)
 */
public class FindTeacherAdapter extends AppBaseAdapter<Map<String, Object>, FindTeacherAdapter.ViewHolder> {

    public FindTeacherAdapter(Context context, List<Map<String, Object>> list) {
        super(context);
        // A null list keeps whatever dataList the base class set instead of replacing it.
        if (list != null) {
            dataList = list;
        }
    }

    /**
     * 用整个列表替换当前数据
     */
    public void updateData(List<Map<String, Object>> data) {
        // Copies the caller's list, so later changes to that list do not reach the adapter until
        // updateData is called again. null becomes an empty list.
        dataList = data == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.item_person, parent, false);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View convertView, int type) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int type, int position) {
        Map<String, Object> map = dataList.get(position);
        holder.name.setText(Rows.text(map.get("userNm")));
        holder.title.setText(Rows.text(map.get("title")));
        // trim drops the joining space when either part comes out as empty text, so a row with
        // only area1 shows no trailing space.
        holder.area.setText((Rows.text(map.get("area1")) + " " + Rows.text(map.get("area2"))).trim());
        holder.distance.setText(Rows.text(map.get("distance")));
        Rows.thumb(holder.avatar, map.get("avatarUid"));
    }

    static class ViewHolder extends AppViewHolder {
        ImageView avatar;
        TextView name, title, area, distance;

        ViewHolder(View convertView) {
            super(convertView);
            avatar = findView(avatar, R.id.item_person_avatar);
            name = findView(name, R.id.item_person_name);
            title = findView(title, R.id.item_person_title);
            area = findView(area, R.id.item_person_area);
            distance = findView(distance, R.id.item_person_distance);
        }
    }
}
