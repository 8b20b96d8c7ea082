/*
 * Base for list pages with pull-to-refresh. onCreate looks up the SwipeRefreshLayout, colors it,
 * and routes a pull through prepareRefresh to either onRefreshStarted or an immediate
 * loadDataFinish. The loading flag ties the calls together: showRefresh spins only while a load is
 * in progress, and loadDataFinish clears the flag and stops the spinner. Every method tolerates a
 * layout without the refresh view.
 */
package com.dev.yqxt.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;

/**
 * 带下拉刷新的列表页面基类。子类在 super.onCreate 之前 setContentView，
 * 布局中要有 id 为 swipe_refresh_layout 的 SwipeRefreshLayout。
 *
 * @param <P> 页面的 Presenter 类型
 */
public abstract class AppBaseSwipeRefreshActivity<P> extends BaseActivity implements View.OnClickListener {

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * 是否有加载在进行：首次加载随页面创建开始，下拉时开始，loadDataFinish 时结束。
     * 加载已结束时 showRefresh 不再转圈（如延时调用的 showRefresh 晚于加载结果到达）。
     */
    private boolean loading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
            // 下拉：准备好了才开始刷新，否则收起
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Set before the hooks run, so a showRefresh called from onRefreshStarted
                    // still shows the spinner.
                    loading = true;
                    if (prepareRefresh()) {
                        onRefreshStarted();
                    } else {
                        // When not prepared, the gesture ends at once and the spinner collapses.
                        loadDataFinish();
                    }
                }
            });
        }
    }

    /**
     * 开始刷新（由下拉触发）
     */
    protected abstract void onRefreshStarted();

    /**
     * 刷新前的准备，返回 true 才继续刷新
     */
    protected abstract boolean prepareRefresh();

    /**
     * 加载结束，收起刷新动画
     */
    public void loadDataFinish() {
        loading = false;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void showRefresh() {
        if (loading && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    public void hideRefresh() {
        // Same effect as loadDataFinish, so it also marks the load as over.
        loadDataFinish();
    }

    public boolean isRefreshing() {
        return mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing();
    }
}
