/*
 * Hosts two MyActRecordsFragment pages, one per entry in FLAGS, under a tab pager. initData
 * creates the presenter and builds the pages, each from its own deep copy of the launch extras
 * plus a "flag". When the review screen returns RESULT_OK for REQUEST_MARK, load reloads every
 * page whose view has been created.
 */
package com.dev.yqxt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.dev.yqxt.common.TabPagerActivity;
import com.dev.yqxt.presenter.ActRecordsMainPresenter;
import com.dev.yqxt.ui.fragment.MyActRecordsFragment;
import com.dev.yqxt.view.ActRecordsView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动记录：待评审、已评审两页
 */
public class MyActRecordsActivity extends TabPagerActivity implements ActRecordsView {
    /**
     * 两页的"flag"，MyActRecordsFragment 据此查询 待评审（status 0）或 已评审（status 1）
     */
    private static final String[] FLAGS = {"待评审", "已评审"};
    /**
     * 评审页面（EventMarkActivity）的请求码，由 MyActRecordsAdapter 发起
     */
    public static final int REQUEST_MARK = 0;

    private ActRecordsMainPresenter presenter;
    private List<MyActRecordsFragment> pagerList = new ArrayList<MyActRecordsFragment>();

    @Override
    protected void initData() {
        presenter = new ActRecordsMainPresenter(this, this);
        initPager();
    }

    @Override
    public void initPager() {
        pagerList.clear();
        for (String flag : FLAGS) {
            // 每页一份独立的活动数据（"data"），两页各自设置它的 status
            Bundle args = copyExtras();
            args.putString("flag", flag);
            MyActRecordsFragment fragment = MyActRecordsFragment.newInstance();
            fragment.setArguments(args);
            pagerList.add(fragment);
        }
        // The title comes first, then the two tab labels in FLAGS order, then the fragments in the
        // same order.
        setPages("活动记录", FLAGS[0], FLAGS[1], pagerList);
    }

    /**
     * 复制启动参数（经 Parcel 深复制，"data" 不与另一页共用）
     */
    private Bundle copyExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // With no extras, each page still gets its own empty Bundle to hold its flag.
            return new Bundle();
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(extras);
            parcel.setDataPosition(0);
            // Writing to a Parcel and reading back yields a new Bundle with newly created values,
            // so a page changing "data" leaves the other page's copy alone.
            return parcel.readBundle(getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 评审提交成功：两页都重新加载
        if (requestCode == REQUEST_MARK && resultCode == RESULT_OK) {
            load();
        }
    }

    @Override
    public void load() {
        for (MyActRecordsFragment fragment : pagerList) {
            // Skips fragments whose view does not exist yet, so load never touches the views of a
            // fragment that has not been created.
            if (fragment.getView() != null) {
                fragment.load();
            }
        }
    }

    @Override
    public void loadSuccess() {
    }

    @Override
    public void netError(Throwable ex) {
    }

    @Override
    public void dataError(Throwable ex) {
    }
}
