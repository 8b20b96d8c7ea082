/*
 * Base for pages whose layout is only a title bar. onCreate inflates activity_plain and then calls
 * initView, initData and initListener in that order, because the last two use the title layout
 * found in initView. Subclasses supply a fallback title, or override getTitleText.
 */
package com.dev.yqxt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.override.MyTopTitleLayout;

/**
 * 只有标题栏的页面：标题取 "title" 参数，没有时用 getDefaultTitle()；左侧图标返回
 */
public abstract class BasePlainActivity extends BaseActivity implements View.OnClickListener {
    protected MyTopTitleLayout titleLayout;

    /**
     * 没有 "title" 参数时的标题
     */
    protected abstract String getDefaultTitle();

    /**
     * 显示的标题
     */
    protected String getTitleText() {
        String title = getIntent().getStringExtra("title");
        // An empty or missing extra falls back to the default, so an empty string is never shown
        // as the title.
        return TextUtils.isEmpty(title) ? getDefaultTitle() : title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.plain_title);
    }

    @Override
    protected void initData() {
        titleLayout.setTitleText(getTitleText());
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title bar's left image gets this listener; any other id is ignored.
            case R.id.my_title_image:
                finish();
                break;
        }
    }
}
