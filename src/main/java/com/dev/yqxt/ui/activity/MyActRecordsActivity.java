package com.dev.yqxt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.presenter.ActRecordsMainPresenter;
import com.dev.yqxt.ui.fragment.MyActRecordsFragment;
import com.dev.yqxt.view.ActRecordsView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动记录：待评审、已评审两页
 */
public class MyActRecordsActivity extends BaseActivity implements ActRecordsView, View.OnClickListener {
    /**
     * 两页的"flag"，MyActRecordsFragment 据此查询 待评审（status 0）或 已评审（status 1）
     */
    private static final String[] FLAGS = {"待评审", "已评审"};
    /**
     * 评审页面（EventMarkActivity）的请求码，由 MyActRecordsAdapter 发起
     */
    private static final int REQUEST_MARK = 0;

    private MyTopTitleLayout titleLayout;
    private TextView tvFirst, tvSecond;
    private ViewPager viewPager;

    private ActRecordsMainPresenter presenter;
    private List<MyActRecordsFragment> pagerList = new ArrayList<MyActRecordsFragment>();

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
        tvFirst = (TextView) findViewById(R.id.tab_pager_tv_first);
        tvSecond = (TextView) findViewById(R.id.tab_pager_tv_second);
        viewPager = (ViewPager) findViewById(R.id.tab_pager_view_pager);
    }

    @Override
    protected void initData() {
        presenter = new ActRecordsMainPresenter(this, this);
        titleLayout.setTitleText("活动记录");
        tvFirst.setText(FLAGS[0]);
        tvSecond.setText(FLAGS[1]);
        initPager();
        setTabSelection(0);
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        tvFirst.setOnClickListener(this);
        tvSecond.setOnClickListener(this);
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
                setTabSelection(0);
                break;
            case R.id.tab_pager_tv_second:
                setTabSelection(1);
                break;
        }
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
    }

    /**
     * 复制启动参数（经 Parcel 深复制，"data" 不与另一页共用）
     */
    private Bundle copyExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return new Bundle();
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(extras);
            parcel.setDataPosition(0);
            return parcel.readBundle(getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void clearSelection() {
        tvFirst.setSelected(false);
        tvSecond.setSelected(false);
    }

    @Override
    public void setTabSelection(int index) {
        clearSelection();
        if (index == 0) {
            tvFirst.setSelected(true);
        } else {
            tvSecond.setSelected(true);
        }
        viewPager.setCurrentItem(index);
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
