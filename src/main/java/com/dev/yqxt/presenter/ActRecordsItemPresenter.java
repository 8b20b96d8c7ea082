/*
 * Loads paged comment records of one activity for an ActRecView. loadCommentRecords sends the
 * activity's number and status with the current page, appends each non-empty page to dataList and
 * advances pageNo, then tells the view that loading finished. isLoading and hasMoreData guide
 * whether another page may be requested, and reset returns to page 1.
 */
package com.dev.yqxt.presenter;

import android.content.Context;

import com.dev.libs.utils.JsonUtil;
import com.dev.yqxt.R;
import com.dev.yqxt.model.ActModel;
import com.dev.yqxt.model.beans.ActBean;
import com.dev.yqxt.model.impl.ActModelImpl;
import com.dev.yqxt.view.ActRecView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;
import org.yutils.ex.NetWorkErrorException;

/**
 * 活动记录的子页面
 */

public class ActRecordsItemPresenter {
    private Context context;
    private ActRecView view;
    private int pageNo = 1;
    private int pageSize = 10;
    private boolean hasMoreData = true;
    private boolean isLoading = false;
    private List<ActBean> dataList = new ArrayList<>();
    public ActRecordsItemPresenter(Context mContext, ActRecView view) {
        this.context = mContext;
        this.view = view;
    }

    /**
     * 加载活动记录
     */
    public void loadCommentRecords(ActBean event){
        // A null event is only logged: isLoading is not set and no view callback runs, so
        // refreshComplete is not called either.
        if (event == null) {
            Log.e("活动不存在");
            return;
        }

        isLoading = true;

        ActModel model = ActModelImpl.eventCommentRecords();
        // Number and status are read from the event on each call, so switching to another event
        // without reset would continue the old page count and append to the old list.
        model.setEventNo(event.getEventNo());
        model.setStatus(event.getStatus());
        model.setPageNo(pageNo);
        model.setPageSize(pageSize);
        model.loadData(new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Absent or null data ends the list only from page 2 on; an empty page instead
                // keeps pageNo, so the same page is requested again.
                if (result.containsKey("data") && result.get("data") != null) {
                    List<ActBean> tmpList = JsonUtil.listMapToObject((List) result.get("data"), ActBean.class);
                    if (tmpList != null && tmpList.size() > 0) {
                        dataList.addAll(tmpList);
                        pageNo++;
                    }
                } else if (pageNo > 1) {
                    hasMoreData = false;
                    ToastUtil.showMessageForCenterShort(context.getString(R.string.no_more_data));
                }
                view.loadSuccess();
                view.refreshComplete();
                isLoading = false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors leave pageNo and dataList untouched, so a new call retries the same page.
                if (ex instanceof NetWorkErrorException) {
                    view.netError(ex);
                } else {
                    view.dataError(ex);
                }
                view.refreshComplete();
                isLoading = false;
            }
        });
    }

    /**
     * Returns the live list that reset clears, not a copy.
     */
    public List<ActBean> getDataList() {
        return dataList;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean hasMoreData(){
        return hasMoreData;
    }
    public boolean isLoading(){
        return isLoading;
    }

    public void reset(){
        if (dataList != null && dataList.size() > 0)
            dataList.clear();
        pageNo = 1;
        pageSize = 10;
        hasMoreData = true;
        isLoading = false;
    }
}
