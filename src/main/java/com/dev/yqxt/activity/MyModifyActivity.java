/*
 * Menu screen for editing the user's profile. Five text rows each open their own editing activity,
 * and the title bar's left image closes this screen. initListener registers this activity as the
 * click listener for all six views, and onClick dispatches on the clicked view's id. Each editor
 * is launched with startActivity, so nothing comes back to this screen.
 */
package com.dev.yqxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.override.MyTopTitleLayout;

/**
 * 修改资料：授课科目、头衔、个人简介、位置、密码
 */
public class MyModifyActivity extends BaseActivity implements View.OnClickListener {
    private MyTopTitleLayout titleLayout;
    private TextView tvCourse, tvHtitle, tvIntroduce, tvPosition, tvPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_modify);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.modify_title);
        tvCourse = (TextView) findViewById(R.id.modify_tv_course);
        tvHtitle = (TextView) findViewById(R.id.modify_tv_htitle);
        tvIntroduce = (TextView) findViewById(R.id.modify_tv_introduce);
        tvPosition = (TextView) findViewById(R.id.modify_tv_position);
        // Looked up here so initListener can attach clicks; initView must run first or those calls
        // would hit null fields.
        tvPwd = (TextView) findViewById(R.id.modify_tv_pwd);
    }

    @Override
    protected void initData() {
        titleLayout.setTitleText("修改资料");
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        tvCourse.setOnClickListener(this);
        tvHtitle.setOnClickListener(this);
        tvIntroduce.setOnClickListener(this);
        tvPosition.setOnClickListener(this);
        tvPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title bar's left image reports the id my_title_image, so that case closes the
        // screen; any other id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;
            case R.id.modify_tv_course:
                // Every branch reuses the same intent field and starts its target without extras,
                // so each editor opens in its default mode.
                intent = new Intent(this, MyModifyCourseActivity.class);
                startActivity(intent);
                break;
            case R.id.modify_tv_htitle:
                // 不带"from"：修改模式，直接保存到服务器
                intent = new Intent(this, MyModifyHtitleActivity.class);
                startActivity(intent);
                break;
            case R.id.modify_tv_introduce:
                intent = new Intent(this, MyModifyIntroduceActivity.class);
                startActivity(intent);
                break;
            case R.id.modify_tv_position:
                intent = new Intent(this, MyModifyPositionActivity.class);
                startActivity(intent);
                break;
            case R.id.modify_tv_pwd:
                intent = new Intent(this, MyModifyPwdActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
