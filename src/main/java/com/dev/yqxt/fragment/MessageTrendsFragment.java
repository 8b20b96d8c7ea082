/*
 * Shows the user's activity items in a pull-to-refresh list, using the same paging flags and
 * scroll handling as the notice screen. trendsList is given to the adapter itself, so a change to
 * it appears after notifyDataSetChanged. getTrendData sends no request: it picks a content state
 * from trendsList and then ends the refresh. The load callback, the pull-to-refresh listener and
 * the bottom-of-list check all go through getTrendData.
 */
package com.dev.yqxt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqxt.R;
import com.dev.yqxt.adapter.MyMsgTrendsAdapter;
import com.dev.yqxt.common.BaseV4Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.utils.Log;
import org.yutils.y;

/**
 * 描述:我的动态界面
 */
public class MessageTrendsFragment extends BaseV4Fragment {
    /**
     * Holds the object that getInstance returns, kept until releaseInstance clears it.
     */
    private static MessageTrendsFragment instance;
    View baseView;
    private ListView listView;

    /**
     * The adapter holds this same list, so clearing or changing it alters the shown rows at the
     * next notifyDataSetChanged.
     */
    List<Map<String,Object>> trendsList = new ArrayList<Map<String, Object>>();

    private SwipeRefreshLayout refreshView;

    private MyMsgTrendsAdapter trendsAdapter;

    /**
     * Passed to showLoading; both onStarted and onLoading clear the list and run getTrendData
     * again.
     */
    private Callback.LoadCallback<Object> loadCallback;

    //定义一个变量保存最后可视列表条目的索引
    private int visibleLastIndex = 0;
    //警告提示：没有更多了
    private boolean	isNotMoreData = false;
    //加载提示：正在加载
    private boolean	isLoading = false;

    public MessageTrendsFragment(){
        super();
    }

    public static MessageTrendsFragment getInstance() {
        if (instance == null) {
            instance = new MessageTrendsFragment();
        }
        return instance;
    }

    public static void releaseInstance() {
        instance= null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData and initListener, which use listView, trendsAdapter
        // and refreshView.
        baseView = inflater.inflate(R.layout.fragment_my_message_trends, container, false);

        initView();
        initData();
        initListener();
        return baseView;
    }

    @Override
    protected void initView() {
        listView = (ListView) baseView.findViewById(R.id.msg_trends_main_list);
        // refreshView and mContent are the same view.
        refreshView = (SwipeRefreshLayout) baseView.findViewById(R.id.msg_trends_main);
        mErrorHintView = (ErrorHintView) baseView.findViewById(R.id.msg_trends_view_item_hint);
        mContent = baseView.findViewById(R.id.msg_trends_main);
    }

    @Override
    protected void initData() {
        trendsAdapter = new MyMsgTrendsAdapter(getActivity(),trendsList);
        listView.setAdapter(trendsAdapter);

        //初始化回调函数，当加载出错能重新加载
        loadCallback = new Callback.LoadCallback<Object>() {
            @Override
            public void onStarted() {
                clearData();
                getTrendData();
            }

            @Override
            public void onLoading() {
                clearData();
                getTrendData();
            }

            @Override
            public void onSuccess(Object result) {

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
            public void onFinished() {

            }
        };

        // Starts in state 5 with the load callback attached.
        showLoading(5, loadCallback);
    }

    @Override
    protected void initListener() {
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        //下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //加载数据
                clearData();// 控制
                // 数据加载
                getTrendData();
            }
        });

        //滚动条状态改变
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            /**
             * 滚动状态改变时回调
             * 当屏幕停止滚动时为0；当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；
             * 由于用户的操作，屏幕产生惯性滑动时为2
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //获取Adapter数据的项数
                int itemsLastIndex = trendsAdapter.getCount() -1;
                //最后一项的索引，可见到此表明滚动到底部，可以加载更多数据了
                int lastIndex = itemsLastIndex;

                // Same bottom-of-list rule as the notice screen: scrolling idle, last row visible,
                // end not reached and no load running. refreshComplete, inside getTrendData,
                // clears isLoading again.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex >= lastIndex && !isNotMoreData && !isLoading){
                    //加载更多
                    isLoading = true;
                    getTrendData();
                    view.setSelection(trendsAdapter.getCount());
                }
            }

            /**
             * 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
             * 当前ListView正在被触碰滚动时调用
             * firstVisibleItem:当前屏幕显示在最顶部的item的position
             * visibleItemCount:当前屏幕显示了多少个条目总数
             * totalItemCount:ListView的总条目总数
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //计算最后可见条目的索引
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

                //获取第一个可视条目
                View firstView = view.getChildAt(firstVisibleItem);
                //所示条目是第一个，同时没有隐藏的时候允许刷新，否则禁止刷新。避免误操作
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    // Refresh is allowed only when row 0 sits flush at the top, or when no child
                    // exists yet.
                    refreshView.setEnabled(true);
                } else {
                    refreshView.setEnabled(false);
                }
            }
        });
    }

    //获取数据
    private void getTrendData(){
        // State 1 when trendsList has rows and 4 when it is empty. After clearData, as on the
        // refresh and load-callback paths, the list is empty, so 4 is chosen.
        if (trendsList != null && trendsList.size() > 0) {
            // 成功
            showLoading(1, loadCallback);
        } else {
            // 空时候
            showLoading(4, loadCallback);
        }
        // Ends the load at once, so the spinner stops and isLoading is reset.
        refreshComplete();
    }

    // 清空消息列表
    private void clearData() {
        // Resets only the list and the flags; this screen keeps no page counter.
        if (trendsList != null && trendsList.size() > 0) {
            trendsList.clear();
        }
        //重置控制变量
        visibleLastIndex = 0;
        isNotMoreData = false;
        isLoading = false;
    }

    /**
     * Clears isLoading at once, then uses y.task().autoPost to refresh the adapter and stop the
     * spinner.
     */
    private void refreshComplete(){
        isLoading = false;
        y.task().autoPost(new Runnable() {
            @Override
            public void run() {
                if(trendsAdapter != null){
                    trendsAdapter.notifyDataSetChanged();
                }
                refreshView.setRefreshing(false);
            }
        });
    }

}
