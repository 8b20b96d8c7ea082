/*
 * Discover tab with three text entries: one opens FindTeacherActivity and two open
 * FindNearByActivity, which differ only in the "flag" extra. One instance is kept in a static
 * field until releaseInstance clears it. The views are found and wired in onActivityCreated, once
 * the inflated view exists.
 */
package com.dev.yqxt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.activity.FindNearByActivity;
import com.dev.yqxt.activity.FindTeacherActivity;
import com.dev.yqxt.common.BaseVFragment;
import com.dev.yqxt.override.MyTopTitleLayout;

/**
 * 发现：找老师、附近的学生、附近的老师
 */
public class FindFragment extends BaseVFragment implements View.OnClickListener {
    private static FindFragment instance;

    private MyTopTitleLayout title;
    private TextView tvTeacher, tvNearStudent, tvNearTeacher;

    /**
     * Synchronized, so two threads cannot both see null and create two fragments; after
     * releaseInstance the next call makes a new one.
     */
    public static synchronized FindFragment getInstance() {
        if (instance == null) instance = new FindFragment();
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs first because initData and initListener use the views it finds, and
        // getView returns the layout only after onCreateView.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_tv_teacher:
                // intent is the base class field, set again on each tap.
                intent = new Intent(getActivity(), FindTeacherActivity.class);
                startActivity(intent);
                break;
            case R.id.find_tv_near_student:
                intent = new Intent(getActivity(), FindNearByActivity.class);
                // Only the flag value, "学生" here and "老师" below, separates the two nearby entries.
                intent.putExtra("flag", "学生");
                startActivity(intent);
                break;
            case R.id.find_tv_near_teacher:
                intent = new Intent(getActivity(), FindNearByActivity.class);
                intent.putExtra("flag", "老师");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        title = (MyTopTitleLayout) getView().findViewById(R.id.find_title);
        tvTeacher = (TextView) getView().findViewById(R.id.find_tv_teacher);
        tvNearStudent = (TextView) getView().findViewById(R.id.find_tv_near_student);
        tvNearTeacher = (TextView) getView().findViewById(R.id.find_tv_near_teacher);
    }

    @Override
    protected void initData() {
        title.setTitleText("发现");
        // 标签页没有返回
        title.getLeftImage().setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        tvTeacher.setOnClickListener(this);
        tvNearStudent.setOnClickListener(this);
        tvNearTeacher.setOnClickListener(this);
    }
}
