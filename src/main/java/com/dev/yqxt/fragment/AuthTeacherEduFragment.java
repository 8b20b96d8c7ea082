package com.dev.yqxt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.http.CertificateRequest;
import com.dev.yqxt.override.ClearEditText;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.ToastUtil;

/**
 * 教师认证－教育经历：学历、毕业院校、所学专业
 */
public class AuthTeacherEduFragment extends BaseV4Fragment implements View.OnClickListener {
    private static final int GET_LEVEL_SUCCESS = 0;
    private static final int GET_EDU_INFO_SUCCESS = 1;
    private static final int EDIT_EDU_INFO_SUCCESS = 2;
    private static final int EDIT_EDU_INFO_ERROR = 3;

    private MyTopTitleLayout title;
    private TextView tvLevel;
    private ClearEditText cetCollege, cetMajor;

    /**
     * 学历列表：{id, name}
     */
    private List<Map<String, Object>> levelList = new ArrayList<Map<String, Object>>();
    /**
     * 已保存的教育信息：educationLvl, graduateCollege, major
     */
    private Map<String, Object> eduInfoMap;
    // 选中的学历编号
    private String educationLvl;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_LEVEL_SUCCESS:
                    showLevelName();
                    break;
                case GET_EDU_INFO_SUCCESS:
                    initViewData();
                    break;
                case EDIT_EDU_INFO_SUCCESS:
                    title.getRightText().setClickable(true);
                    title.getRightText().setEnabled(true);
                    // 通知所在的Activity：进入资格证书
                    ((AuthTeacherActivity) getActivity()).getHandler()
                            .sendEmptyMessage(AuthTeacherActivity.EDUCATION_NEXT);
                    break;
                case EDIT_EDU_INFO_ERROR:
                    title.getRightText().setClickable(true);
                    title.getRightText().setEnabled(true);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_teacher_edu, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
        getLevels();
        getEduInfo();
    }

    @Override
    protected void initView() {
        title = (MyTopTitleLayout) getView().findViewById(R.id.auth_edu_title);
        tvLevel = (TextView) getView().findViewById(R.id.auth_edu_tv_level);
        cetCollege = (ClearEditText) getView().findViewById(R.id.auth_edu_cet_college);
        cetMajor = (ClearEditText) getView().findViewById(R.id.auth_edu_cet_major);
    }

    @Override
    protected void initData() {
        title.setTitleText("教育经历");
        title.getRightText().setText("保存");
        title.getRightText().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        title.getLeftImage().setOnClickListener(this);
        title.getRightText().setOnClickListener(this);
        tvLevel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.my_title_right:
                if (validate()) {
                    title.getRightText().setClickable(false);
                    title.getRightText().setEnabled(false);
                    editEduInfo();
                }
                break;
            case R.id.auth_edu_tv_level:
                showLevelDialog();
                break;
        }
    }

    private void showLevelDialog() {
        if (levelList == null || levelList.size() == 0) {
            return;
        }
        String[] names = new String[levelList.size()];
        for (int i = 0; i < levelList.size(); i++) {
            names[i] = String.valueOf(levelList.get(i).get("name"));
        }
        new AlertDialog.Builder(getActivity()).setTitle("请选择学历")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        educationLvl = String.valueOf(levelList.get(which).get("id"));
                        showLevelName();
                    }
                }).show();
    }

    /**
     * 按学历编号在列表中找到名称显示
     */
    private void showLevelName() {
        if (TextUtils.isEmpty(educationLvl) || levelList == null) {
            return;
        }
        for (Map<String, Object> level : levelList) {
            if (educationLvl.equals(String.valueOf(level.get("id")))) {
                tvLevel.setText(String.valueOf(level.get("name")));
                break;
            }
        }
    }

    private void initViewData() {
        if (eduInfoMap == null) {
            return;
        }
        if (eduInfoMap.get("educationLvl") != null) {
            educationLvl = eduInfoMap.get("educationLvl").toString();
            showLevelName();
        }
        if (eduInfoMap.get("graduateCollege") != null) {
            cetCollege.setText(eduInfoMap.get("graduateCollege").toString());
        }
        if (eduInfoMap.get("major") != null) {
            cetMajor.setText(eduInfoMap.get("major").toString());
        }
    }

    private boolean validate() {
        if (TextUtils.isEmpty(educationLvl)) {
            ToastUtil.showMessageForCenterShort("请选择学历");
            return false;
        }
        if (TextUtils.isEmpty(cetCollege.getText().toString().trim())) {
            ToastUtil.showMessageForCenterShort("毕业院校不能为空");
            cetCollege.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(cetMajor.getText().toString().trim())) {
            ToastUtil.showMessageForCenterShort("所学专业不能为空");
            cetMajor.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 获取学历列表
     */
    private void getLevels() {
        HttpUtil.post(CertificateRequest.educationLvl(), new DataCallback<Map<String, Object>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result != null && result.get("data") != null) {
                    levelList = (List<Map<String, Object>>) result.get("data");
                }
                handler.obtainMessage(GET_LEVEL_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
        });
    }

    /**
     * 获取已保存的教育经历
     */
    private void getEduInfo() {
        HttpUtil.post(CertificateRequest.eduInfo(), new DataCallback<Map<String, Object>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result != null && result.get("data") instanceof Map) {
                    eduInfoMap = (Map<String, Object>) result.get("data");
                }
                handler.obtainMessage(GET_EDU_INFO_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
        });
    }

    /**
     * 保存教育经历
     */
    private void editEduInfo() {
        CertificateRequest request = CertificateRequest.editEduInfo();
        request.setEducationLvl(educationLvl);
        request.setGraduateCollege(cetCollege.getText().toString().trim());
        request.setMajor(cetMajor.getText().toString().trim());
        HttpUtil.post(request, new DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                ToastUtil.showMessageForCenterShort("教育经历保存成功");
                handler.obtainMessage(EDIT_EDU_INFO_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                handler.obtainMessage(EDIT_EDU_INFO_ERROR).sendToTarget();
            }
        });
    }
}
