/*
 * Drives a paged list of activities for an ActView. loadEvents asks the model for page pageNo of
 * pageSize items, appends each non-empty page to dataList and advances pageNo, then tells the view
 * that loading and refreshing are done. The isLoading and hasMoreData flags let the caller decide
 * whether to request another page, and reset returns to page 1. showRecords opens
 * MyActRecordsActivity with the item the view holds at a position.
 */
package com.dev.yqxt.presenter;

import android.content.Context;
import android.content.Intent;

import com.dev.libs.utils.JsonUtil;
import com.dev.yqxt.R;
import com.dev.yqxt.model.ActModel;
import com.dev.yqxt.model.beans.ActBean;
import com.dev.yqxt.model.impl.ActModelImpl;
import com.dev.yqxt.ui.activity.MyActRecordsActivity;
import com.dev.yqxt.view.ActView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.utils.ToastUtil;
import org.yutils.ex.NetWorkErrorException;

/**
 * 活动模块P层
 */

public class ActPresenter {
    private Context context;
    private ActView view;
    private int pageNo = 1;
    private int pageSize = 10;
    private boolean hasMoreData = true;
    private boolean isLoading = false;
    private List<ActBean> dataList = new ArrayList<>();

    public ActPresenter(Context mContext,ActView view){
        this.context = mContext;
        this.view = view;
    }

    /**
     * 加载活动列表
     */
    public void loadEvents(){
        // Set before the request so callers polling isLoading can avoid an overlapping load; both
        // callbacks clear it again.
        isLoading = true;
        ActModel model = ActModelImpl.eventCommentEvents();
        model.setPageNo(pageNo);
        model.setPageSize(pageSize);
        model.loadData(new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // A missing or null data entry marks the end of the list only from page 2 on; on
                // page 1, hasMoreData stays true and no toast appears.
                if (result.containsKey("data") && result.get("data") != null) {
                    List<ActBean> tmpList = JsonUtil.listMapToObject((List) result.get("data"), ActBean.class);
                    // An empty page adds nothing and keeps pageNo, so the next call requests the
                    // same page again.
                    if (tmpList != null && tmpList.size() > 0) {
                        dataList.addAll(tmpList);
                        // For example, after page 1 returns 10 items, pageNo becomes 2 for the
                        // next call.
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
                // On any error, pageNo and dataList are left as they were, so calling loadEvents
                // again retries the same page.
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

    public boolean hasMoreData() {
        return hasMoreData;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Restores the constructor values, including page size 10 even after setPageSize, so the next
     * loadEvents starts from page 1 with an empty list.
     */
    public void reset() {
        if (dataList != null && dataList.size() > 0)
            dataList.clear();
        pageNo = 1;
        pageSize = 10;
        hasMoreData = true;
        isLoading = false;
    }

    /**
     * The extra is whatever the view returns for this position, not necessarily an entry of
     * dataList.
     */
    public void showRecords(int position) {
        ActBean data = view.getData(position);

        Intent intent = new Intent(context,MyActRecordsActivity.class);
        intent.putExtra("data",data);
        context.startActivity(intent);
    }
}
