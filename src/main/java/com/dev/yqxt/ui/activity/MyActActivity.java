/*
 * Lists the events the user reviews. An ActPresenter fetches pages and reports back through the
 * ActView methods, and an adapter shows presenter.getDataList. Pulls and loadCallback's start
 * hooks call load, which resets the presenter before fetching. Scrolling to the end fetches the
 * next page without a reset. Each result picks a showLoading state, and refreshComplete puts the
 * whole presenter list into the adapter.
 */
package com.dev.yqxt.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.model.beans.ActBean;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.presenter.ActPresenter;
import com.dev.yqxt.ui.adapter.MyActAdapter;
import com.dev.yqxt.view.ActView;

import org.yutils.common.Callback;
import org.yutils.common.utils.Log;

/**
 * 我的活动：我参与评审的活动列表
 */
public class MyActActivity extends BaseActivity implements ActView, View.OnClickListener {
    private MyTopTitleLayout titleLayout;
    private SwipeRefreshLayout refreshView;
    private ListView lvContent;

    private ActPresenter presenter;
    private MyActAdapter adapter;
    private Callback.LoadCallback<Object> loadCallback;
    /**
     * Last visible list position, updated on every scroll and read when scrolling stops.
     */
    private int visibleLastIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_act);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.my_act_title);
        // Fills the inherited mErrorHintView and mContent fields; mContent and refreshView are the
        // same view.
        mErrorHintView = (ErrorHintView) findViewById(R.id.my_act_hint);
        mContent = findViewById(R.id.my_act_srlyt);
        refreshView = (SwipeRefreshLayout) findViewById(R.id.my_act_srlyt);
        lvContent = (ListView) findViewById(R.id.my_act_list);
    }

    @Override
    protected void initData() {
        titleLayout.setTitleText("我的活动");
        presenter = new ActPresenter(this, this);
        adapter = new MyActAdapter(this);
        lvContent.setAdapter(adapter);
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

            // 首次加载与重新加载都从第一页开始
            @Override
            public void onStarted() {
                load();
            }

            @Override
            public void onLoading() {
                load();
            }
        };
        // This class starts no fetch on creation except through loadCallback's onStarted or
        // onLoading.
        showLoading(5, loadCallback);
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always goes through load, so pages already loaded are reset.
                load();
            }
        });
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停在列表末尾时加载下一页
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex >= adapter.getCount() - 1
                        && !presenter.isLoading() && presenter.hasMoreData()) {
                    // Example: with 13 rows and visibleLastIndex 12, this fetches the next page.
                    // The isLoading and hasMoreData checks prevent overlapping or pointless
                    // requests.
                    presenter.loadEvents();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem 8 with 5 visible rows gives 12.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                // 只有列表在顶部时才允许下拉刷新
                View firstView = view.getChildAt(0);
                // Enabled only when row 0 is first and its top touches the list top, or when there
                // are no rows. Pulling down mid-list then scrolls instead of refreshing.
                refreshView.setEnabled(firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0));
            }
        });
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.showRecords(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;
        }
    }

    @Override
    public void loadSuccess() {
        // A non-empty presenter list selects state 1; an empty or null one selects state 4.
        if (presenter.getDataList() != null && presenter.getDataList().size() > 0) {
            showLoading(1, loadCallback);
        } else {
            showLoading(4, loadCallback);
        }
    }

    @Override
    public void netError(Throwable ex) {
        // Network and data failures select different states, 2 and 3; the exception itself is not
        // used here.
        showLoading(2, loadCallback);
    }

    @Override
    public void dataError(Throwable ex) {
        showLoading(3, loadCallback);
    }

    @Override
    public void load() {
        // Every full reload calls reset before loadEvents, unlike the scroll path, which calls
        // loadEvents alone.
        presenter.reset();
        presenter.loadEvents();
    }

    @Override
    public void refreshComplete() {
        // 列表显示 Presenter 中的全部数据
        adapter.updateWithClear(presenter.getDataList());
        // Stops the pull spinner whether the load came from a pull, a start hook or scrolling.
        refreshView.setRefreshing(false);
    }

    @Override
    public ActBean getData(int i) {
        // Reads from the adapter, so it reflects the list as of the last refreshComplete.
        return adapter.getData(i);
    }
}
