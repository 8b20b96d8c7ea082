/*
 * Shows Video items as item_video rows for the featured list and for the user's uploads. The mode
 * string picks the second line: upload mode shows a published or unpublished label from the
 * status, and any other mode shows the uploader's name. One bind method fills a row.
 * AppBaseAdapter's getView uses it, and so does refreshSingleRow, which redraws a single visible
 * row in place without a full notifyDataSetChanged.
 */
package com.dev.yqxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.AppBaseAdapter;
import com.dev.yqxt.common.AppViewHolder;
import com.dev.yqxt.entity.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表适配器（精选列表、我的上传）
 */
public class VideoChoiceAdapter extends AppBaseAdapter<Video, VideoChoiceAdapter.ViewHolder> {
    /** 我的上传：显示发布状态而不是上传者 */
    private static final String MODE_UPLOAD = "uploadVideo";
    /**
     * Compared with MODE_UPLOAD in bind; null or any other value gives the uploader line.
     */
    private final String mode;

    /**
     * 保留传入的列表：调用者往里加数据后只通知刷新
     */
    public VideoChoiceAdapter(Context context, List<Video> list) {
        this(context, list, null);
    }

    public VideoChoiceAdapter(Context context, List<Video> list, String mode) {
        super(context);
        // A null list leaves the base class's empty ArrayList in place.
        if (list != null) {
            dataList = list;
        }
        this.mode = mode;
    }

    /**
     * 用整个列表替换当前数据
     */
    public void update(List<Video> data) {
        // Copies the input, so later changes to the caller's list do not reach the adapter; null
        // gives an empty list.
        dataList = data == null ? new ArrayList<Video>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void updateData(List<Video> data) {
        update(data);
    }

    /**
     * 替换第 index 条数据，并重绘该行（若可见）；列表头部的行数另算
     */
    public void refreshSingleRow(ListView listView, Video video, int index) {
        if (index < 0 || index >= dataList.size()) {
            return;
        }
        dataList.set(index, video);
        // Adapter positions count header rows. With 2 headers, index 3 is list position 5, and if
        // the first visible position is 4 the row is child 1 of the ListView.
        int position = index + listView.getHeaderViewsCount();
        int first = listView.getFirstVisiblePosition();
        if (position >= first && position <= listView.getLastVisiblePosition()) {
            View row = listView.getChildAt(position - first);
            // Only rows whose tag holds this adapter's ViewHolder are rebound; an off-screen row
            // picks up the new item the next time getView binds it.
            if (row != null && row.getTag() instanceof ViewHolder) {
                bind((ViewHolder) row.getTag(), video);
            }
        }
    }

    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.item_video, parent, false);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View convertView, int type) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int type, int position) {
        bind(holder, dataList.get(position));
    }

    private void bind(ViewHolder holder, Video video) {
        holder.title.setText(Rows.text(video.getTitle()));
        if (MODE_UPLOAD.equals(mode)) {
            // Status "2" shows the published label; any other value, null included, shows
            // unpublished.
            holder.uploader.setText("2".equals(video.getStatus())
                    ? R.string.item_video_published : R.string.item_video_unpublished);
        } else {
            holder.uploader.setText(Rows.text(video.getUploader()));
        }
        holder.play.setText(ctx.getString(R.string.item_video_play, Rows.text(video.getPlayTimes())));
        holder.time.setText(Rows.text(video.getUploadTime()));
        Rows.thumb(holder.cover, video.getCoverUid());
    }

    static class ViewHolder extends AppViewHolder {
        ImageView cover;
        TextView title, uploader, play, time;

        ViewHolder(View convertView) {
            super(convertView);
            cover = findView(cover, R.id.item_video_cover);
            title = findView(title, R.id.item_video_title);
            uploader = findView(uploader, R.id.item_video_uploader);
            play = findView(play, R.id.item_video_play);
            time = findView(time, R.id.item_video_time);
        }
    }
}
