/*
 * Hosts a single contact list screen. onCreate sets the shared host layout, then runs initView,
 * initData and initListener in that order, because the later two use titleLayout, which initView
 * looks up. initData puts a ContactStudentFragment in the host content area, and the title bar's
 * left image closes the screen.
 */
package com.dev.yqxt.activity;

import android.os.Bundle;
import android.view.View;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.fragment.ContactStudentFragment;
import com.dev.yqxt.override.MyTopTitleLayout;

/**
 * 我的联系人
 */
public class MyContactActivity extends BaseActivity implements View.OnClickListener {
    private MyTopTitleLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.host_title);
    }

    @Override
    protected void initData() {
        titleLayout.setTitleText("我的联系人");
        // replace rather than add, so the content area holds one fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.host_content, new ContactStudentFragment())
                .commit();
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;
        }
    }
}
