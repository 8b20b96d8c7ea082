package com.dev.yqxt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.fragment.MessageNoticeFragment;
import com.dev.yqxt.fragment.MessageTrendsFragment;
import com.dev.yqxt.override.MyTopTitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息：通知、动态两页
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
    private static final int VIEW_NOTICE = 0;
    private static final int VIEW_TRENDS = 1;

    private MyTopTitleLayout titleLayout;
    private TextView tvNotice, tvTrends;
    private ViewPager viewPager;
    private List<Fragment> pagerList = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.tab_pager_title);
        tvNotice = (TextView) findViewById(R.id.tab_pager_tv_first);
        tvTrends = (TextView) findViewById(R.id.tab_pager_tv_second);
        viewPager = (ViewPager) findViewById(R.id.tab_pager_view_pager);
    }

    @Override
    protected void initData() {
        titleLayout.setTitleText("我的消息");
        tvNotice.setText("通知");
        tvTrends.setText("动态");
        // 每次打开都用新的两页
        MessageNoticeFragment.releaseInstace();
        MessageTrendsFragment.releaseInstance();
        pagerList.add(MessageNoticeFragment.getInstance());
        pagerList.add(MessageTrendsFragment.getInstance());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pagerList.get(position);
            }

            @Override
            public int getCount() {
                return pagerList.size();
            }
        });
        setTabSelection(VIEW_NOTICE);
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        tvNotice.setOnClickListener(this);
        tvTrends.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabSelection(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;
            case R.id.tab_pager_tv_first:
                setTabSelection(VIEW_NOTICE);
                break;
            case R.id.tab_pager_tv_second:
                setTabSelection(VIEW_TRENDS);
                break;
        }
    }

    private void setTabSelection(int position) {
        tvNotice.setSelected(position == VIEW_NOTICE);
        tvTrends.setSelected(position == VIEW_TRENDS);
        viewPager.setCurrentItem(position);
    }
}
