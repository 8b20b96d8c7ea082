/*
 * Base for two-tab pages. onCreate inflates activity_tab_pager and runs initView, initData and
 * initListener in that order, and the subclass's initData supplies the title, tab labels and
 * fragments through setPages. Tab clicks and page swipes both go through setTabSelection, which
 * highlights one tab and moves the pager, so the highlighted tab follows the page. A click on the
 * title's left image finishes the activity.
 */
package com.dev.yqxt.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.override.MyTopTitleLayout;

import java.util.List;

/**
 * 标题栏、两个标签与ViewPager的页面基类(activity_tab_pager). 子类在initData中调用setPages
 */
public abstract class TabPagerActivity extends BaseActivity implements View.OnClickListener {
    private MyTopTitleLayout titleLayout;
    private TextView tvFirst, tvSecond;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        // The views must be found first, because setPages (called from initData) and initListener
        // both use them.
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

    /**
     * 标题、两个标签的文字和两页, 选中第一页
     */
    protected void setPages(String title, String first, String second, final List<? extends Fragment> pagerList) {
        titleLayout.setTitleText(title);
        tvFirst.setText(first);
        tvSecond.setText(second);
        // getItem and getCount read pagerList directly, so the list must keep its size while the
        // pager uses it.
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
        // Highlights the first tab and shows page 0 once the adapter is set.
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
                // A swipe updates the tab highlight through the same path as a click.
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

    public void clearSelection() {
        tvFirst.setSelected(false);
        tvSecond.setSelected(false);
    }

    public void setTabSelection(int index) {
        clearSelection();
        if (index == 0) {
            tvFirst.setSelected(true);
        } else {
            tvSecond.setSelected(true);
        }
        viewPager.setCurrentItem(index);
    }
}
