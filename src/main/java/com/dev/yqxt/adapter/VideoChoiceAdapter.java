package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.entity.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表适配器（精选列表、我的上传）
 */
public class VideoChoiceAdapter extends BaseAdapter {
    /** 我的上传：显示发布状态而不是上传者 */
    private static final String MODE_UPLOAD = "uploadVideo";
    private final Context context;
    private final String mode;
    private List<Video> list;

    /**
     * 保留传入的列表：调用者往里加数据后只通知刷新
     */
    public VideoChoiceAdapter(Context context, List<Video> list) {
        this(context, list, null);
    }

    public VideoChoiceAdapter(Context context, List<Video> list, String mode) {
        this.context = context;
        this.list = list == null ? new ArrayList<Video>() : list;
        this.mode = mode;
    }

    /**
     * 用整个列表替换当前数据
     */
    public void update(List<Video> data) {
        list = data == null ? new ArrayList<Video>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void updateData(List<Video> data) {
        update(data);
    }

    /**
     * 替换第 index 条数据，并重绘该行（若可见）；列表头部的行数另算
     */
    public void refreshSingleRow(ListView listView, Video video, int index) {
        if (index < 0 || index >= list.size()) {
            return;
        }
        list.set(index, video);
        int position = index + listView.getHeaderViewsCount();
        int first = listView.getFirstVisiblePosition();
        if (position >= first && position <= listView.getLastVisiblePosition()) {
            View row = listView.getChildAt(position - first);
            if (row != null && row.getTag() instanceof ViewHolder) {
                bind((ViewHolder) row.getTag(), video);
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Video getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bind(holder, list.get(position));
        return convertView;
    }

    private void bind(ViewHolder holder, Video video) {
        holder.title.setText(Rows.text(video.getTitle()));
        if (MODE_UPLOAD.equals(mode)) {
            holder.uploader.setText("2".equals(video.getStatus())
                    ? R.string.item_video_published : R.string.item_video_unpublished);
        } else {
            holder.uploader.setText(Rows.text(video.getUploader()));
        }
        holder.play.setText(context.getString(R.string.item_video_play, Rows.text(video.getPlayTimes())));
        holder.time.setText(Rows.text(video.getUploadTime()));
        Rows.thumb(holder.cover, video.getCoverUid());
    }

    private static class ViewHolder {
        final ImageView cover;
        final TextView title, uploader, play, time;

        ViewHolder(View v) {
            cover = (ImageView) v.findViewById(R.id.item_video_cover);
            title = (TextView) v.findViewById(R.id.item_video_title);
            uploader = (TextView) v.findViewById(R.id.item_video_uploader);
            play = (TextView) v.findViewById(R.id.item_video_play);
            time = (TextView) v.findViewById(R.id.item_video_time);
        }
    }
}
