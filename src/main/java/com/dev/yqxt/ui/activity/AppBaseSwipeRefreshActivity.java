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
                    if (prepareRefresh()) {
                        onRefreshStarted();
                    } else {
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
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void showRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    public void hideRefresh() {
        loadDataFinish();
    }

    public boolean isRefreshing() {
        return mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing();
    }
}
