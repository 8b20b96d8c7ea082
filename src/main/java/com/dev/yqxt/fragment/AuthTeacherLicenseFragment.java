/*
 * Fills the certificate step of teacher authentication, one certificate with a type and a name, by
 * giving AuthTeacherStepFragment its views, its three requests and the mapping of the saved
 * fields; the base class does the loading, type picking, checking and saving.
 */
package com.dev.yqxt.fragment;

import com.dev.yqxt.R;
import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.http.LicenseRequest;
import com.dev.yqxt.override.ClearEditText;
import com.dev.yqxt.override.MyTopTitleLayout;

import java.util.Map;

import org.yutils.http.RequestParams;

/**
 * 教师认证－资格证书：证书类型、证书名称（一个证书）
 */
public class AuthTeacherLicenseFragment extends AuthTeacherStepFragment {
    private ClearEditText cetName;

    /**
     * The third text serves as both the type dialog title and the missing-type toast, and
     * LICENSE_NEXT is what the base sends to AuthTeacherActivity after a successful save.
     */
    public AuthTeacherLicenseFragment() {
        super(R.layout.fragment_auth_teacher_license, "资格证书", "请选择证书类型", "资格证书保存成功",
                AuthTeacherActivity.LICENSE_NEXT);
    }

    @Override
    protected void initView() {
        // title and tvType must be set here, because the base calls initData and initListener
        // right after initView and both use them.
        title = (MyTopTitleLayout) getView().findViewById(R.id.auth_license_title);
        tvType = getView().findViewById(R.id.auth_license_tv_type);
        cetName = (ClearEditText) getView().findViewById(R.id.auth_license_cet_name);
    }

    @Override
    protected RequestParams typesRequest() {
        return LicenseRequest.ctfTypes();
    }

    @Override
    protected RequestParams infoRequest() {
        return LicenseRequest.ctfcInfo();
    }

    @Override
    protected RequestParams editRequest() {
        // typeId comes from the dialog or from the loaded info, and the base has already refused
        // to save while it is empty.
        LicenseRequest request = LicenseRequest.editCtfcInfo();
        request.setCtfc1Type(typeId);
        request.setCtfc1Name(cetName.getText().toString().trim());
        return request;
    }

    @Override
    protected void showInfo(Map<String, Object> info) {
        // A missing key leaves the current type or text unchanged.
        if (info.get("ctfc1Type") != null) {
            typeId = info.get("ctfc1Type").toString();
        }
        if (info.get("ctfc1Name") != null) {
            cetName.setText(info.get("ctfc1Name").toString());
        }
    }

    @Override
    protected boolean validateFields() {
        return filled(cetName, "证书名称不能为空");
    }
}
