/*
 * Turns ActBean records into rows that show only a title; tapping a title opens EventMarkActivity
 * for that record's event and signer. List contents are managed the same way as in the other
 * adapter: update appends, updateWithClear replaces, and both refresh the list. The click handler
 * casts the adapter's context to MyActRecordsActivity, so the adapter must be built with that
 * activity.
 */
package com.dev.yqxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.activity.EventMarkActivity;
import com.dev.yqxt.common.AppBaseAdapter;
import com.dev.yqxt.common.AppViewHolder;
import com.dev.yqxt.model.beans.ActBean;
import com.dev.yqxt.ui.activity.MyActRecordsActivity;

import java.util.List;

import org.yutils.common.utils.Log;

public class MyActRecordsAdapter extends AppBaseAdapter<ActBean, MyActRecordsAdapter.ViewHolder>{
    
    public MyActRecordsAdapter(Context context) {
        super(context);
    }
    
    public ActBean getData(int pos){
        return dataList != null? dataList.get(pos):null;
    }
    
    /**
     * Empties the list before appending, so the result holds only tmpList.
     */
    public void updateWithClear(List<ActBean> tmpList) {
        if (dataList != null) 
            dataList.clear();
        
        update(tmpList);
    }
    
    /**
     * Appends to the current rows; with a null dataList nothing is added, but the view still
     * redraws.
     */
    public void update(List<ActBean> tmpList) {
        if (dataList != null)
            dataList.addAll(tmpList);
        
        notifyDataSetChanged();
    }
    
    @Override
    protected View onInflateView(int type, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_fragment_act_records_item_list, null);
    }
    
    @Override
    protected ViewHolder onCreateViewHolder(View convertView, int type) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(final ViewHolder holder, int type, int position) {
        // A null record is only logged, and no click listener is set for that row.
        final ActBean data = dataList.get(position);

        if (data == null) {
            Log.e("第" + position + "条数据为空!");
        } else {
            if (!TextUtils.isEmpty(data.getTitle())){
                holder.title.setText(data.getTitle());
            }

            // A new listener is set on every bind, so the handler captures this position's record
            // and not one left over from an earlier bind of the same view.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both ids are required; when either is null, the tap does nothing.
                    if (data.getEventNo()!=null && data.getSignerId()!=null ){
                        // Started for a result through MyActRecordsActivity with REQUEST_MARK, so
                        // the reply comes back to that activity; any other context type makes the
                        // cast throw.
                        Intent intent = new Intent(ctx, EventMarkActivity.class);
                        intent.putExtra("eventNo", data.getEventNo());
                        intent.putExtra("signerId", data.getSignerId());
                        ((MyActRecordsActivity)ctx).startActivityForResult(intent, MyActRecordsActivity.REQUEST_MARK);
                    }
                }
            });

        }
    }
    
    //-----------------------------------------------------ViewHolder定义
    
    class ViewHolder extends AppViewHolder{
        public TextView title;
        public ViewHolder(View convertView) {
            super(convertView);
            title = findView(title, R.id.act_item_title);
        }
    }

}
