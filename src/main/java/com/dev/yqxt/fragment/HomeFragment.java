/*
 * Home tab that shows the plain layout with the title "首页" and the back image hidden. Like
 * FindFragment, it keeps one instance in a static field until releaseInstance clears it.
 */
package com.dev.yqxt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseVFragment;
import com.dev.yqxt.override.MyTopTitleLayout;

/**
 * 首页
 */
public class HomeFragment extends BaseVFragment {
    private static HomeFragment instance;

    private MyTopTitleLayout title;

    /**
     * Creates the fragment on the first call or after releaseInstance; synchronized so calls that
     * arrive together still share one instance.
     */
    public static synchronized HomeFragment getInstance() {
        if (instance == null) instance = new HomeFragment();
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_plain, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        title = (MyTopTitleLayout) getView().findViewById(R.id.plain_title);
    }

    @Override
    protected void initData() {
        title.setTitleText("首页");
        // 标签页没有返回
        title.getLeftImage().setVisibility(View.GONE);
    }

    /**
     * Nothing on this screen takes clicks, so there are no listeners to set.
     */
    @Override
    protected void initListener() {
    }
}
