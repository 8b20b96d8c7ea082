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
import com.dev.yqxt.http.LicenseRequest;
import com.dev.yqxt.override.ClearEditText;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.ToastUtil;

/**
 * 教师认证－资格证书：证书类型、证书名称（一个证书）
 */
public class AuthTeacherLicenseFragment extends BaseV4Fragment implements View.OnClickListener {
    private static final int GET_TYPE_SUCCESS = 0;
    private static final int GET_CTFC_INFO_SUCCESS = 1;
    private static final int EDIT_CTFC_INFO_SUCCESS = 2;
    private static final int EDIT_CTFC_INFO_ERROR = 3;

    private MyTopTitleLayout title;
    private TextView tvType;
    private ClearEditText cetName;

    /**
     * 证书类型列表：{id, name}
     */
    private List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();
    /**
     * 已保存的证书信息：ctfc1Type, ctfc1Name
     */
    private Map<String, Object> ctfcInfoMap;
    // 选中的证书类型代码
    private String ctfcType;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TYPE_SUCCESS:
                    showTypeName();
                    break;
                case GET_CTFC_INFO_SUCCESS:
                    initViewData();
                    break;
                case EDIT_CTFC_INFO_SUCCESS:
                    title.getRightText().setClickable(true);
                    title.getRightText().setEnabled(true);
                    // 通知所在的Activity：进入教学经历
                    ((AuthTeacherActivity) getActivity()).getHandler()
                            .sendEmptyMessage(AuthTeacherActivity.LICENSE_NEXT);
                    break;
                case EDIT_CTFC_INFO_ERROR:
                    title.getRightText().setClickable(true);
                    title.getRightText().setEnabled(true);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_teacher_license, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
        getTypes();
        getCtfcInfo();
    }

    @Override
    protected void initView() {
        title = (MyTopTitleLayout) getView().findViewById(R.id.auth_license_title);
        tvType = (TextView) getView().findViewById(R.id.auth_license_tv_type);
        cetName = (ClearEditText) getView().findViewById(R.id.auth_license_cet_name);
    }

    @Override
    protected void initData() {
        title.setTitleText("资格证书");
        title.getRightText().setText("保存");
        title.getRightText().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        title.getLeftImage().setOnClickListener(this);
        title.getRightText().setOnClickListener(this);
        tvType.setOnClickListener(this);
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
                    editCtfcInfo();
                }
                break;
            case R.id.auth_license_tv_type:
                showTypeDialog();
                break;
        }
    }

    private void showTypeDialog() {
        if (typeList == null || typeList.size() == 0) {
            return;
        }
        String[] names = new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            names[i] = String.valueOf(typeList.get(i).get("name"));
        }
        new AlertDialog.Builder(getActivity()).setTitle("请选择证书类型")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ctfcType = String.valueOf(typeList.get(which).get("id"));
                        showTypeName();
                    }
                }).show();
    }

    /**
     * 按类型代码在列表中找到名称显示
     */
    private void showTypeName() {
        if (TextUtils.isEmpty(ctfcType) || typeList == null) {
            return;
        }
        for (Map<String, Object> type : typeList) {
            if (ctfcType.equals(String.valueOf(type.get("id")))) {
                tvType.setText(String.valueOf(type.get("name")));
                break;
            }
        }
    }

    private void initViewData() {
        if (ctfcInfoMap == null) {
            return;
        }
        if (ctfcInfoMap.get("ctfc1Type") != null) {
            ctfcType = ctfcInfoMap.get("ctfc1Type").toString();
            showTypeName();
        }
        if (ctfcInfoMap.get("ctfc1Name") != null) {
            cetName.setText(ctfcInfoMap.get("ctfc1Name").toString());
        }
    }

    private boolean validate() {
        if (TextUtils.isEmpty(ctfcType)) {
            ToastUtil.showMessageForCenterShort("请选择证书类型");
            return false;
        }
        if (TextUtils.isEmpty(cetName.getText().toString().trim())) {
            ToastUtil.showMessageForCenterShort("证书名称不能为空");
            cetName.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 获取证书类型列表
     */
    private void getTypes() {
        HttpUtil.post(LicenseRequest.ctfTypes(), new DataCallback<Map<String, Object>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result != null && result.get("data") != null) {
                    typeList = (List<Map<String, Object>>) result.get("data");
                }
                handler.obtainMessage(GET_TYPE_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
        });
    }

    /**
     * 获取已保存的证书信息
     */
    private void getCtfcInfo() {
        HttpUtil.post(LicenseRequest.ctfcInfo(), new DataCallback<Map<String, Object>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result != null && result.get("data") instanceof Map) {
                    ctfcInfoMap = (Map<String, Object>) result.get("data");
                }
                handler.obtainMessage(GET_CTFC_INFO_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
        });
    }

    /**
     * 保存证书信息
     */
    private void editCtfcInfo() {
        LicenseRequest request = LicenseRequest.editCtfcInfo();
        request.setCtfc1Type(ctfcType);
        request.setCtfc1Name(cetName.getText().toString().trim());
        HttpUtil.post(request, new DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                ToastUtil.showMessageForCenterShort("资格证书保存成功");
                handler.obtainMessage(EDIT_CTFC_INFO_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                handler.obtainMessage(EDIT_CTFC_INFO_ERROR).sendToTarget();
            }
        });
    }
}
