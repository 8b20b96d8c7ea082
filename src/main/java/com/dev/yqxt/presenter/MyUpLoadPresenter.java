/*
 * Pages through the current user's uploaded videos. loadData posts a request for page mCurrentPage
 * with a fixed size of 10 and the user id from CacheBean.getClient(), appends each non-empty page
 * to dataList and advances the page, then notifies the base presenter's view. isLoading and
 * hasMoreData guide further requests, and reset starts over.
 */
package com.dev.yqxt.presenter;

import android.content.Context;

import com.dev.libs.utils.JsonUtil;
import com.dev.yqxt.CacheBean;
import com.dev.yqxt.R;
import com.dev.yqxt.common.BasePresenter;
import com.dev.yqxt.entity.Video;
import com.dev.yqxt.http.VideoRequest;
import com.dev.yqxt.utils.HttpUtil;
import com.dev.yqxt.view.MyUploadView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.utils.ToastUtil;
import org.yutils.ex.NetWorkErrorException;

/**
 * 个人上传的视频
 */

public class MyUpLoadPresenter extends BasePresenter<MyUploadView<Video>> {
    private boolean hasMoreData = true;
    private boolean isLoading = false;
    private List<Video> dataList = new ArrayList<>();
    private int mCurrentPage = 1;
    private static final int PAGE_SIZE = 10;
    public MyUpLoadPresenter(Context mContext, MyUploadView<Video> view) {
        super(mContext, view);
    }

    public void loadData() {
        isLoading = true;
        VideoRequest request = VideoRequest.getUserVideos();
        // The user id is read through CacheBean.getClient() on every call, not stored in the
        // presenter.
        request.setUserId(CacheBean.getClient().getUserId());
        request.setPageNo(mCurrentPage);
        request.setPageSize(PAGE_SIZE);
        HttpUtil.post(request, new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Absent or null data ends the list only after page 1; an empty page keeps
                // mCurrentPage, so the next call asks for it again.
                if (result.containsKey("data") && result.get("data") != null) {
                    List<Video> tmpList = JsonUtil.listMapToObject((List) result.get("data"), Video.class);
                    if (tmpList != null && tmpList.size() > 0) {
                        dataList.addAll(tmpList);
                        mCurrentPage++;
                    }
                } else if (mCurrentPage > 1) {
                    hasMoreData = false;
                    ToastUtil.showMessageForCenterShort(mContext.getString(R.string.no_more_data));
                }
                // loadDataFinish runs on both success and error, while loadSuccess runs only on
                // success.
                mView.loadSuccess();
                mView.loadDataFinish();
                isLoading = false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors keep mCurrentPage and dataList, so calling loadData again retries that
                // page.
                if (ex instanceof NetWorkErrorException) {
                    mView.netError(ex);
                } else {
                    mView.dataError(ex);
                }
                mView.loadDataFinish();
                isLoading = false;

            }
        });
    }

    public List<Video> getDataList() {
        return dataList;
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Returns to page 1 with an empty list and both flags at their defaults.
     */
    public void reset() {
        if (dataList != null && dataList.size() > 0)
            dataList.clear();
        mCurrentPage = 1;
        hasMoreData = true;
        isLoading = false;
    }

    public boolean canRefresh() {
        // True until a second page has loaded: mCurrentPage is 1 initially and 2 after one
        // non-empty page, but 3 after two, which returns false.
        return this.mCurrentPage <= 2;
    }
}
