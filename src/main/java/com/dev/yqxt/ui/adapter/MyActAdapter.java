/*
 * Turns a list of ActBean records into list rows that show a title, a status line, a commented
 * count and a waiting-to-comment count. Records come in through update, which appends to the
 * inherited dataList, or through updateWithClear, which replaces it; both then refresh the list.
 * The overridden hooks inflate a row, wrap it in a ViewHolder and fill it from the record at that
 * position. The status text uses the record's status name, or, when that is empty, the numeric
 * status as an index into STATUS.
 */
package com.dev.yqxt.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.AppBaseAdapter;
import com.dev.yqxt.common.AppViewHolder;
import com.dev.yqxt.model.beans.ActBean;
import com.umeng.socialize.utils.Log;

import java.util.List;

/**
 * 主要功能：我的活动适配器
 */
public class MyActAdapter extends AppBaseAdapter<ActBean, MyActAdapter.ViewHolder>{
    /**
     * Four labels indexed by the numeric event status, so a status string of "2" selects the third
     * entry; only "0" to "3" are valid.
     */
    private static final String STATUS[] = {"待发布","进行中","已结束","已取消"};
    public MyActAdapter(Context context) {
        super(context);
    }
    
    public ActBean getData(int pos){
        return dataList != null? dataList.get(pos):null;
    }
    
    /**
     * Clears first and then appends through update, so the list ends up holding exactly tmpList.
     */
    public void updateWithClear(List<ActBean> tmpList) {
        if (dataList != null) 
            dataList.clear();
        
        update(tmpList);
    }
    
    /**
     * Appends rather than replaces; when dataList is null nothing is added, but the list is still
     * told to redraw.
     */
    public void update(List<ActBean> tmpList) {
        if (dataList != null)
            dataList.addAll(tmpList);
        
        notifyDataSetChanged();
    }
    
    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_act_list_item, null);
    }
    
    @Override
    protected ViewHolder onCreateViewHolder(View convertView, int type) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(final ViewHolder holder, int type, int position) {
        // A null entry is only logged, and its row keeps whatever text its views already had.
        final ActBean data = dataList.get(position);

        if (data == null) {
            Log.e("第" + position + "条数据为空!");
        } else {
            // Each field is written only when non-empty, so an empty value leaves the view's
            // previous text in place instead of blanking it.
            if (!TextUtils.isEmpty(data.getTitle())){
                holder.title.setText(data.getTitle());
            }
            
            if (!TextUtils.isEmpty(data.getEventStatusName())){
                holder.statusName.setText(ctx.getString(R.string.event_act_status)+data.getEventStatusName());
            }
            
            // This fallback runs only when the status name is empty; the status must parse as an
            // integer within STATUS, or valueOf or the array access throws.
            if (TextUtils.isEmpty(data.getEventStatusName()) && !TextUtils.isEmpty(data.getEventStatus())){
                int index = Integer.valueOf(data.getEventStatus());
                holder.statusName.setText(ctx.getString(R.string.event_act_status)+STATUS[index]);
            }
            
            if (!TextUtils.isEmpty(data.getCommentedNum())){
                holder.commentedNum.setText(ctx.getString(R.string.event_act_commented)+data.getCommentedNum());
            }
            if (!TextUtils.isEmpty(data.getWaitCommentNum())){
                holder.waitCommentNum.setText(ctx.getString(R.string.event_act_waitComment)+data.getWaitCommentNum());
            }
        }
    }
    
    //-----------------------------------------------------ViewHolder定义
    
    class ViewHolder extends AppViewHolder{
        public TextView title,statusName,commentedNum,waitCommentNum;
        /**
         * Looks up the four text views once, when the row view is created, so binding does not
         * search the layout again.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            title = findView(title, R.id.act_item_title);
            statusName = findView(statusName, R.id.act_item_status_name);
            commentedNum = findView(commentedNum, R.id.act_item_commented);
            waitCommentNum = findView(waitCommentNum, R.id.act_item_waitComment);
        }
    }

}
