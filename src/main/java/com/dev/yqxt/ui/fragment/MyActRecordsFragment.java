/*
 * Shows the comment records for one activity record passed in the fragment's arguments, as a
 * pull-to-refresh list that fetches more rows when scrolled to the end. After the view is
 * inflated, onActivityCreated runs initView, initData and initListener in that order, because data
 * setup uses the list view and the listeners use the adapter and presenter. All fetching goes
 * through the presenter: load resets it and requests the first page. The presenter reports back
 * through loadSuccess, dataError, netError and refreshComplete, which switch the loading-state
 * display or hand the fetched rows to the adapter. The loading-state callback's onStarted and
 * onLoading each call load, which starts the first fetch.
 */
package com.dev.yqxt.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.model.beans.ActBean;
import com.dev.yqxt.presenter.ActRecordsItemPresenter;
import com.dev.yqxt.ui.adapter.MyActRecordsAdapter;
import com.dev.yqxt.view.ActRecView;

import org.yutils.common.Callback;
import org.yutils.common.utils.Log;

/**
 * 主要功能：我的活动记录
 */
public class MyActRecordsFragment extends BaseV4Fragment implements View.OnClickListener,ActRecView {

    private SwipeRefreshLayout refreshView;

    private ListView lvContent;
    
    /**
     * Last visible adapter position; onScroll writes it and onScrollStateChanged reads it to
     * decide whether to fetch another page.
     */
    private int visibleLastIndex = 0;
    
    private ActRecordsItemPresenter presenter;
    
    private MyActRecordsAdapter adapter;
    
    private Callback.LoadCallback<Object> loadCallback;
    
    /**
     * Record from the arguments, passed to every fetch; its status is set from the flag argument.
     */
    private ActBean bean;
    
    /**
     * Compared with the "flag" argument: a match sets the record's status to "0", anything else
     * sets it to "1".
     */
    private String flag="待评审";

    public MyActRecordsFragment() {
        super();
    }
    
    /**
     * No arguments are attached here, but initData reads "data" and "flag" from getArguments, so
     * the caller must set a bundle before the fragment is shown.
     */
    public static MyActRecordsFragment newInstance(){
        MyActRecordsFragment fragment = new MyActRecordsFragment();
        return fragment;
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_act_records_item,
                                        container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: initData calls setAdapter on lvContent, which initView assigns, and
        // initListener reads the adapter and presenter that initData creates.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    protected void initView() {
        mErrorHintView = (ErrorHintView) getView().findViewById(R.id.act_records_hint);
        // The content container and the refresh layout share one id, so both fields refer to the
        // same SwipeRefreshLayout view.
        mContent = getView().findViewById(R.id.act_records_content);
        refreshView = (SwipeRefreshLayout) getView().findViewById(R.id.act_records_content);
        lvContent = (ListView) getView().findViewById(R.id.act_records_list);
    }

    @Override
    protected void initData() {
        // A missing argument bundle throws here; a missing "data" entry leaves bean null, and null
        // is then passed to every fetch without a status being set.
        bean = (ActBean)getArguments().get("data");
        if(bean!=null && flag.equals((String) getArguments().get("flag"))){
            bean.setStatus("0");
        }else if(bean!=null){
            bean.setStatus("1");
        }
        presenter = new ActRecordsItemPresenter(getActivity(),this);
        adapter = new MyActRecordsAdapter(getActivity());
        lvContent.setAdapter(adapter);
        // Success and finish do nothing here; the presenter's view callbacks below handle results,
        // and errors and cancellations are only logged.
        loadCallback = new Callback.LoadCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage());
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(cex.getMessage());
            }
            
            @Override
            public void onStarted() {
                MyActRecordsFragment.this.load();
            }
            
            @Override
            public void onLoading() {
                MyActRecordsFragment.this.load();
            }
        };
        
        // Sets the initial loading state; the actual fetch begins when this callback's onStarted
        // or onLoading calls load.
        showLoading(5, loadCallback);
    }

    @Override
    protected void initListener() {
        //刷新
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
                                            android.R.color.holo_red_light,
                                            android.R.color.holo_orange_light,
                                            android.R.color.holo_green_light);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MyActRecordsFragment.this.load();
            }
        });
        //监听加载(适合数据量大的清空下)
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // For example, with 20 rows lastIndex is 19, so a fetch starts once position 19 is
                // visible and scrolling stops; with no rows lastIndex is -1, so any idle state can
                // trigger a fetch.
                int itemsLastIndex = adapter.getCount() - 1;
                int lastIndex = itemsLastIndex;

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && visibleLastIndex >= lastIndex
                    && !presenter.isLoading()
                    && presenter.hasMoreData()) {
                    // Unlike load, this does not reset the presenter before fetching.
                    presenter.loadCommentRecords(bean);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, first visible 15 with 5 visible rows gives 19.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                
                // getChildAt counts visible children while firstVisibleItem is an adapter
                // position; the two match only when firstVisibleItem is 0, which is the only case
                // where firstView is used.
                View firstView = view.getChildAt(firstVisibleItem);
                // Pull-to-refresh is enabled only while the list sits at its very top, so a
                // downward drag further down the list scrolls the list instead of refreshing.
                if(firstVisibleItem == 0 &&       //当第1个条目可见时(顺带加了个是否为空的判断)
                (firstView == null || firstView.getTop() == 0)){
                    refreshView.setEnabled(true); //此时启用下拉刷新功能(否则不启用)
                }else{
                    refreshView.setEnabled(false);
                }
            }
        });
        
    }

    @Override
    public void loadSuccess() {
        // A non-empty result selects state 1, and a null or empty one selects state 4.
        if(presenter.getDataList()!=null && presenter.getDataList().size()>0){
            showLoading(1, loadCallback);
        }else{
            showLoading(4, loadCallback);
        }
    }

    @Override
    public void dataError(Throwable ex) {
        showLoading(3, loadCallback);
    }

    @Override
    public void netError(Throwable ex) {
        showLoading(2, loadCallback);
    }

    @Override
    public void load() {
        // Resetting first makes every refresh and the initial fetch start again from the first
        // page.
        presenter.reset();
        presenter.loadCommentRecords(bean);
    }

    @Override
    public void refreshComplete() {
        // Replaces the adapter's rows with the presenter's full list, then stops the refresh
        // spinner.
        adapter.updateWithClear(presenter.getDataList());
        refreshView.setRefreshing(false);
    }

    @Override
    public MyActRecordsAdapter getAdapter() {
        return adapter;
    }
}
